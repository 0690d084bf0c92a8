/*
 * Runs a two-stage flip between two image views. flipViews builds an exit animator on the outgoing
 * view and an enter animator on the incoming one from a FlipBuilder's settings, and chains them so
 * the enter stage starts only when the exit stage ends.
 */
package com.braletec.sig.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.braletec.sig.android.view.TouchImageView;

public class ChaseAnimationUtil {

	public static void flipViews(FlipBuilder flipBuilder, final TouchImageView fromView, final TouchImageView toView) {
		ObjectAnimator exitAnimator;
		// A null or empty holder array falls back to turning the view edge-on, rotationY from 0 to
		// -90 degrees.
		if (flipBuilder.exitValues != null && flipBuilder.exitValues.length > 0) {
			exitAnimator = ObjectAnimator.ofPropertyValuesHolder(fromView, flipBuilder.exitValues);
		} else {
			exitAnimator = ObjectAnimator.ofFloat(fromView, "rotationY", 0, -90);
		}
		exitAnimator.setDuration(flipBuilder.exitDuration);
		exitAnimator.setInterpolator(flipBuilder.exitInterpolator);

		ObjectAnimator enterAnimator;
		// The default enter turn mirrors the exit, going from 90 back to 0, so the new view
		// appears to finish the same rotation.
		if (flipBuilder.enterValues != null && flipBuilder.enterValues.length > 0) {
			enterAnimator = ObjectAnimator.ofPropertyValuesHolder(toView, flipBuilder.enterValues);
		} else {
			enterAnimator = ObjectAnimator.ofFloat(toView, "rotationY", 90, 0);
		}
		enterAnimator.setDuration(flipBuilder.enterDuration);
		enterAnimator.setInterpolator(flipBuilder.enterInterpolator);

		exitAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Hiding the old view before showing the new one keeps both from being visible at
				// once. The enter animator starts here rather than alongside the exit, so the two
				// halves run in sequence.
				fromView.setVisibility(View.GONE);
				enterAnimator.start();
				toView.setVisibility(View.VISIBLE);
			}
		});

		exitAnimator.start();
	}

	/**
	 * Builder class for flip animations(exit and enter), when instantiated it provides default animation
	 *    values from {@link LayoutTransition}
	 * 
	 */
	public static class FlipBuilder {
		public AccelerateInterpolator exitInterpolator = new AccelerateInterpolator();
		public DecelerateInterpolator enterInterpolator = new DecelerateInterpolator();
		public long exitDuration = 380;
		public long enterDuration = 380;
		public PropertyValuesHolder[] exitValues;
		public PropertyValuesHolder[] enterValues;

		/**
		 * Replaces the 380 ms field defaults with the disappearing and appearing durations of a
		 * fresh LayoutTransition.
		 */
		public FlipBuilder() {
			LayoutTransition lt = new LayoutTransition();
			exitDuration = lt.getDuration(LayoutTransition.DISAPPEARING);
			enterDuration = lt.getDuration(LayoutTransition.APPEARING);
		}
	}
}
