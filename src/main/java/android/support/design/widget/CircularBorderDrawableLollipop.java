/*
 * Adds tinting and an oval outline to the circular border drawable. Setting the tint list or the
 * tint mode combines both into one PorterDuff color filter, and draw lends that filter to the
 * shared paint for one super.draw pass. The tint color is taken from the drawable state at the
 * moment a setter runs. The mode starts as SRC_IN.
 */
package android.support.design.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

class CircularBorderDrawableLollipop extends CircularBorderDrawable {
    private PorterDuffColorFilter tintFilter;
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    @Override
    public void draw(Canvas canvas) {
        boolean clearColorFilter;
        // A filter already on mPaint wins. The tint filter is applied only when the paint has
        // none, so draw never replaces a filter set elsewhere.
        if (this.tintFilter == null || this.mPaint.getColorFilter() != null) {
            clearColorFilter = false;
        } else {
            this.mPaint.setColorFilter(this.tintFilter);
            clearColorFilter = true;
        }
        super.draw(canvas);
        // Removing the lent filter after drawing keeps mPaint free of it, so the check above still
        // sees only filters set elsewhere.
        if (clearColorFilter) {
            this.mPaint.setColorFilter(null);
        }
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        PorterDuff.Mode mode = this.tintMode;
        PorterDuffColorFilter filter;
        if (tint != null && mode != null) {
            // The color comes from the current drawable state, with 0 when no state matches. A
            // null tint or mode clears the filter.
            filter = new PorterDuffColorFilter(tint.getColorForState(getState(), 0), mode);
        } else {
            filter = null;
        }
        this.tintFilter = filter;
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        ColorStateList tint = this.tintList;
        PorterDuffColorFilter filter;
        if (tint != null && tintMode != null) {
            filter = new PorterDuffColorFilter(tint.getColorForState(getState(), 0), tintMode);
        } else {
            filter = null;
        }
        this.tintFilter = filter;
        invalidateSelf();
    }

    @Override
    public void getOutline(Outline outline) {
        // Copying the bounds into mRect makes the outline the oval inscribed in them, so
        // non-square bounds give an ellipse.
        copyBounds(this.mRect);
        outline.setOval(this.mRect);
    }
}
