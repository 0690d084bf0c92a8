/*
 * Lets ImageView measure normally, then replaces only the measured height with one scaled from the
 * measured width.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height, unless fixed by the layout, follows the width in the image's own aspect
 * ratio.
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();
        // Skipped when there is no drawable, when its intrinsic width is unknown (-1) or zero (so
        // there is no division by zero), and when the parent fixed the height exactly.
        if (drawable != null && drawable.getIntrinsicWidth() > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            // Integer math truncates; for example, a width of 300 with a 200x100 image gives a
            // height of 150.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        }
    }
}
