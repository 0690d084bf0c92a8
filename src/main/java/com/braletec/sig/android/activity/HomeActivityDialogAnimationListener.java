/*
 * Drives the views of HomeActivity around one animation that this listener is attached to. When
 * that animation starts, the login box and some related views are made visible, the toggle image
 * may fade in, and then either the login box slides up from below the screen or the header image
 * shrinks from double size. When it ends and shimmer was requested, the activity's intro animation
 * is finished and another view fades in. Once that fade ends, on Honeycomb or later, a single
 * two-second shimmer runs on the shimmer text view. The two booleans fixed at construction choose
 * every branch, and the activity is read for its views and its hasAnimated and showSecondToken
 * flags.
 */
package com.braletec.sig.android.activity;

import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.braletec.sig.android.R;
import com.braletec.sig.android.view.Shimmer;
import com.braletec.sig.android.view.ShimmerTextView;

class HomeActivityDialogAnimationListener
    implements Animation.AnimationListener
{

    /**
     * Used only for its height, which sets how far below its final place the login box starts
     * sliding.
     */
    private final Display display;
    private HomeActivity homeActivity;
    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (showShimmer)
        {
            // Only the showShimmer case finishes the intro animation here, so with showShimmer
            // false this listener does nothing at the end.
            homeActivity.finishIntroAnimation(true);
            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            // Fill-after keeps the view at full opacity once the 400 ms fade ends; without it the
            // view would snap back to its pre-animation state.
            fadeIn.setDuration(400L);
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation1)
                {
                    // Shimmer is limited to API 11 and above, so older devices still get the fade
                    // but no shimmer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        Shimmer shimmer = new Shimmer();
                        shimmer.repeatCount = 1;
                        shimmer.duration = 2000L;
                        shimmer.start((ShimmerTextView) homeActivity.findViewById(R.id.home_shimmer_text_view));
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation1)
                {
                }

                @Override
                public void onAnimationStart(Animation animation1)
                {
                }
            });
            // The fade is skipped once homeActivity.hasAnimated is true, so the shimmer
            // listener never runs in that case.
            if (!homeActivity.hasAnimated)
                homeActivity.findViewById(R.id.home_view_7).startAnimation(fadeIn);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        homeActivity.getLoginBox().setVisibility(View.VISIBLE);
        homeActivity.findViewById(R.id.home_view_6).setVisibility(View.VISIBLE);
        // The extra view is shown only on the scale path; on the slide-up path it stays as it was.
        if (!translateLogin)
            homeActivity.findViewById(R.id.home_view_8).setVisibility(View.VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(400L);
        fadeIn.setFillAfter(true);
        // The toggle image fades in unless both showSecondToken and translateLogin are true; for
        // example, showSecondToken true with translateLogin false still shows it.
        if (!homeActivity.showSecondToken || !translateLogin)
        {
            homeActivity.toggleImage.setVisibility(View.VISIBLE);
            homeActivity.toggleImage.startAnimation(fadeIn);
        }
        if (translateLogin)
        {
            // The Y delta goes from the full display height to 0, so the box starts one screen
            // height below its place and ends in its layout position after 500 ms.
            Animation slideUp = new TranslateAnimation(0.0F, 0.0F, display.getHeight(), 0.0F);
            slideUp.setDuration(500L);
            slideUp.setFillAfter(true);
            homeActivity.getLoginBox().startAnimation(slideUp);
            return;
        } else
        {
            homeActivity.updateHeaderImageMatrix();
            // The parameter variable is reused for a new 2x-to-1x scale pivoted at the left edge
            // and the vertical middle; this listener is not attached to it.
            animation = new ScaleAnimation(2.0F, 1.0F, 2.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setDuration(500L);
            homeActivity.headerImage.startAnimation(animation);
            return;
        }
    }

    /**
     * Read only in onAnimationEnd: when false, nothing happens at the end.
     */
    private final boolean showShimmer;
    /**
     * Chooses the slide-up path (true) or the header-scale path (false) in onAnimationStart, and
     * also gates the view shown on the scale path.
     */
    private final boolean translateLogin;

    /**
     * Note the argument order: translateLogin comes before the display and showShimmer after it.
     */
    HomeActivityDialogAnimationListener(HomeActivity activity, boolean translateLogin, Display display, boolean showShimmer)
    {
        homeActivity = activity;
        this.translateLogin = translateLogin;
        this.display = display;
        this.showShimmer = showShimmer;
    }
}
