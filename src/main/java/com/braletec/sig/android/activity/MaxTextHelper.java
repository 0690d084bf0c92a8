package com.braletec.sig.android.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Keeps a title and the text beside it on one line: once laid out, the title is limited to the
 * width its parent leaves after the second text, and is cut with an ellipsis when longer.
 */
public class MaxTextHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final TextView title;
    private final TextView trailing;

    public MaxTextHelper(TextView title, TextView trailing) {
        this.title = title;
        this.trailing = trailing;
    }

    @Override
    public void onGlobalLayout() {
        View parent = (View) title.getParent();
        int available = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight() - trailing.getWidth();
        // Until the parent has a width there is nothing to limit; the next layout pass comes back.
        if (parent.getWidth() > 0 && available > 0 && title.getMaxWidth() != available) {
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setMaxWidth(available);
        }
    }
}
