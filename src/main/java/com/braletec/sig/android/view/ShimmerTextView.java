/*
 * Draws its text through a horizontal gradient that runs from the base colour to the shimmer
 * colour and back, so a bright band can slide across the text. onSizeChanged builds the gradient,
 * installs it as the paint's shader and fires the setup callback once. A driver then turns
 * shimmering on and feeds positions through setGradientX. onDraw converts each position into a
 * shader translation, or removes the shader so the text draws plainly.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.braletec.sig.android.R;

public class ShimmerTextView extends TextView {

    /**
     * Set on the first size change so the setup callback fires once; a callback registered after
     * that is not called from here.
     */
    boolean gradientReady;

    public interface AnimationSetupCallback {
        void onAnimationSetup();
    }

    private TextPaint paint;
    private LinearGradient gradient;
    private Matrix matrix;
    private int shimmerColor;
    private int baseColor;
    private boolean shimmering;
    private float gradientX;
    private AnimationSetupCallback animationSetupCallback;

    public ShimmerTextView(Context context) {
        this(context, null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = this.getPaint();
        baseColor = this.getCurrentTextColor();
        // Default shimmer colour, kept when the layout supplies no ShimmerView colour.
        shimmerColor = -1;


        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShimmerView,0,0);
            if (a != null) {
                try {
                    // Index 0 of the ShimmerView styleable; a failure is logged, the default
                    // stays, and recycle runs in every case.
                    shimmerColor = a.getColor(0, shimmerColor);

                } catch (Exception e) {
                    Log.e("ShimmerTextView", "Error while creating the view:",
                            e);
                } finally {
                    a.recycle();
                }
            }
        }

        matrix = new Matrix();
    }

    public void setGradientX(float x) {
        this.gradientX = x;
        invalidate();
    }

    public void setShimmering(boolean shimmering) {
        // Does not invalidate, so the switch only shows on the next redraw.
        this.shimmering = shimmering;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.animationSetupCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Spans x from -width to 0, so without translation the bright middle sits one view width
        // left of the text and CLAMP paints the text in the base colour.
        gradient = new LinearGradient(-getWidth(), 0, 0, 0, new int[] {
                baseColor, shimmerColor, baseColor }, new float[] { 0, 0.5f, 1
        }, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        if (!gradientReady) {
            gradientReady = true;
            if (animationSetupCallback != null) {
                animationSetupCallback.onAnimationSetup();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
       if (shimmering) {
            // The shader is cleared while not shimmering
            if (paint.getShader() == null) {
                // Restore shimmer shader
                paint.setShader(gradient);
            }
            // Shifts the band by twice gradientX; with width 200 and gradientX 100 the span
            // becomes 0..200 and the shimmer peak lands at x=100, the middle of the view.
            matrix.setTranslate(gradientX * 2, 0);
            gradient.setLocalMatrix(matrix);
       } else {
           paint.setShader(null);
       }

        super.onDraw(canvas);
    }
}
