/*
 * Sends every touch event to a ScaleGestureDetector whose listener builds up the zoom in one
 * matrix shared across pinches. On the first pinch that matrix starts as a copy of the current
 * image matrix, and the view then switches to matrix scaling.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView the user can zoom with two fingers, between the fitted size and four times it.
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total scale, e.g. 3.5 times a factor of 1.5 gives 5.25, held at 4.
                float newScale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                if (getScaleType() != ScaleType.MATRIX) {
                    zoom.set(getImageMatrix());
                }
                // Scales by the ratio of new to old total (4 / 3.5 in that example) around the
                // fingers' focus point.
                zoom.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }
}
