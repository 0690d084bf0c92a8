/*
 * Runs a sweeping shimmer on a ShimmerTextView by animating its gradientX property from 0 to the
 * view's width. start does nothing while an animation is running. If the view's gradient is not
 * ready, start registers a setup callback and the animation begins later. When the animation ends,
 * the listener turns shimmering off, requests a redraw and clears the animator so start can run
 * again.
 */
package com.braletec.sig.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Shimmer {
	public int repeatCount;
	public long duration;
	private long startDelay;
	ObjectAnimator animator;

	private int unusedFlag;

	public Shimmer() {
		super();
		// -1 equals ValueAnimator.INFINITE, so by default the sweep repeats until cancelled. Each
		// sweep lasts duration milliseconds.
		this.repeatCount = -1;
		this.duration = 1000;
		this.startDelay = 0;
		this.unusedFlag = 0;
	}

	public final <V extends ShimmerTextView> void start(final V view) {
		boolean animationCheck;
		if (this.animator != null && this.animator.isRunning()) {
			animationCheck = true;
		} else {
			animationCheck = false;
		}
		if (animationCheck) {
			return;
		} else {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					view.setShimmering(true);
					float width = view.getWidth();
					// The width is read when the runnable runs, after the gradient is ready. The
					// animator sets gradientX on the view by property name.
					animator = ObjectAnimator.ofFloat(view, "gradientX", new float[] { 0.0f, width });
					animator.setRepeatCount(repeatCount);
					animator.setDuration(duration);
					animator.setStartDelay(0);
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							view.setShimmering(false);
							// postInvalidateOnAnimation exists only from Jelly Bean on, so earlier
							// versions fall back to postInvalidate.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								view.postInvalidate();
							} else {
								view.postInvalidateOnAnimation();
							}
							animator = null;
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.start();
				}
			};
			if (!view.gradientReady) {
				view.setAnimationSetupCallback(new ShimmerTextView.AnimationSetupCallback() {
					@Override
					public final void onAnimationSetup() {
						runnable.run();
					}
				});
			} else {
				runnable.run();
			}
		}
	}
}
