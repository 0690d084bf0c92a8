package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.braletec.sig.android.quickpay.R;

/**
 * Handles creating separators across different scenarios.
 */
public class SeparatorView extends View {

	/**
	 * Holds a color resource ID, not a color value, because onDraw resolves it through
	 * getResources().getColor.
	 */
	private int dividerColor;

	public SeparatorView(Context context) {
		// dividerColor stays 0 here, so setDividerColor must supply a valid resource ID before the
		// view draws.
		super(context);
	}

	/**
	 * this is the standard inflation method.
	 */
	public SeparatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, com.braletec.sig.android.R.styleable.SeparatorView);

		// Falls back to separator_line when the attribute is not set.
		int bg = a.getResourceId(0, R.color.separator_line);
		a.recycle();
		dividerColor = bg;
	}

	/**
	 * in case we want to set the divider color programatically.
	 */
	public void setDividerColor(int color) {
		// Expects a color resource ID, not an ARGB value.
		this.dividerColor = color;
	}

	/**
	 * Draws a rectangle on the canvas of the appropriate dimensions
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// take up all of the space that the parent gives
		ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
		mDrawable.getPaint().setColor(getResources().getColor(dividerColor));
		// Fills the whole canvas, so the layout size decides the line thickness.
		mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		mDrawable.draw(canvas);
	}
}
