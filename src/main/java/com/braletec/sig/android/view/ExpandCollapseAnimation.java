/*
 * Animates a RelativeLayout's height: mode 1 grows it from 0 to targetHeight and mode 0 shrinks it
 * from targetHeight to 0. The final frame fixes the end state and shows or hides an optional
 * heading.
 */
package com.braletec.sig.android.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExpandCollapseAnimation extends Animation {

    private RelativeLayout layout;
    private TextView textView = null;
    private int targetHeight;
    private int expandMode;

    public ExpandCollapseAnimation(RelativeLayout v, int targetHeight, int duration, int expandMode, TextView disappearingHeading) {
        setDuration(duration);
        layout = v;
        textView = disappearingHeading;
        this.targetHeight = targetHeight;
        this.expandMode = expandMode;
        // Starting an expansion at height 0 keeps the first frame from showing the layout at full
        // size.
        if(this.expandMode == 1){
            layout.getLayoutParams().height = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if(expandMode == 1){
                // Example: targetHeight 200 at interpolatedTime 0.25 gives 50 when expanding and
                // 150 when collapsing.
                layout.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
            }else{
                layout.getLayoutParams().height = targetHeight- (int) (targetHeight * interpolatedTime);
            }
            layout.requestLayout();
        } else {
            // A collapse ends by hiding the layout with GONE and the heading with INVISIBLE; any
            // other mode ends at exactly targetHeight, not a rounded fraction of it, and shows the
            // heading.
            if(expandMode == 0){
                layout.requestLayout();
                layout.setVisibility(View.GONE);
                if(textView != null)
                    textView.setVisibility(View.INVISIBLE);
            }else{
                layout.getLayoutParams().height = targetHeight;
                layout.requestLayout();
                if(textView != null)
                    textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
