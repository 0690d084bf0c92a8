/*
 * Draws a segmented progress bar. The width is split into totalSteps segments: the first
 * currentStep are filled in the completed colour, the rest in the pending colour, and each is
 * followed by a separator bar. Sizes come from onSizeChanged and steps from setProgress. Both step
 * values survive configuration changes through a Bundle that wraps the superclass state. Each draw
 * also refreshes the content description with the current and total step counts.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.braletec.sig.android.R;
import com.braletec.sig.android.util.StringUtil;

public class StepProgressView extends View {

    private Paint completedPaint = new Paint();
    private Paint separatorPaint = new Paint();
    private Context context;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int currentStep = 1;
    private int totalSteps = 5;
    private int completedColor;
    private int separatorColor;
    private int pendingColor;
    private int separatorWidth;

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.StepProgressBar);
        // Attribute indices 1, 0, 2 and 3 feed the completed, separator and pending colours and
        // the separator width; missing values fall back to the literal colours and a dimension
        // resource.
        completedColor = styleAttributes.getColor(1, -15569979);
        separatorColor = styleAttributes.getColor(0, -1);
        pendingColor = styleAttributes.getColor(2, -7237231);
        separatorWidth = styleAttributes.getDimensionPixelSize(3, context.getResources().getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.step_seperator_width));
        styleAttributes.recycle();
    }

    public void setProgress(int current, int length) {
        currentStep = current;
        totalSteps = length;
        invalidate();
    }
    
    public void setColor( int color) {
    	// Does not invalidate; the new colour is used on the next draw.
    	completedColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic happens before the float cast: a separator width of 4 gives 100/100 =
        // 1, so difference becomes 4 - 1 = 3.
        float difference = (separatorWidth * 25) / 100;
        difference = (float)separatorWidth - difference;
        // viewWidth/totalSteps is integer division and throws when totalSteps is 0; with width 300
        // and 5 steps a segment is 60 - 3 = 57 pixels.
        int segmentWidth = (int)(viewWidth/totalSteps - difference);
        int previousWidth = 0;

        separatorPaint.setColor(separatorColor);

        for(int i = 0; i < totalSteps; i++) {
            if(i < currentStep) {
                completedPaint.setColor(completedColor);
            }
            else {
                completedPaint.setColor(pendingColor);
            }

            // A single-step bar draws its separator in the completed colour.
            if (totalSteps == 1) {
                separatorPaint.setColor(completedColor);
            }

            canvas.drawRect(previousWidth, 0, (previousWidth + segmentWidth), (viewHeight + 0), completedPaint);

            // Holds for every loop index, so a separator follows every segment, the last included,
            // and previousWidth advances by segment plus separator.
            if (i <= totalSteps - 1) {
                canvas.drawRect((segmentWidth + previousWidth), 0, (segmentWidth + previousWidth +
                                                                      separatorWidth), (viewHeight + 0), separatorPaint);
                previousWidth = segmentWidth + previousWidth + separatorWidth;
            }
        }

        setContentDescription(StringUtil.getString(context, R.string.cd_step_progress_view, currentStep, totalSteps));
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("current_step", currentStep);
        bundle.putInt("total_steps", totalSteps);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentStep = bundle.getInt("current_step");
            totalSteps = bundle.getInt("total_steps");
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
