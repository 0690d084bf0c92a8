/*
 * Shows one sort choice as an image, a label and a separator line, inflated from a layout into
 * this LinearLayout. Each constructor calls initView, so the child views exist before setLabel,
 * setImage or setSelected are used. Selection recolors the separator, bolds the label and updates
 * its spoken description.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;

public class AccountSearchSort extends LinearLayout {
    private ImageView imageView;
    private TextView label;
    private View separator;

    public AccountSearchSort(Context context) {
        super(context);
        initView();
    }

    public AccountSearchSort(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccountSearchSort(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ua_search_sort, this);

        imageView = (ImageView) findViewById(R.id.search_sort_image);
        label = (TextView) findViewById(R.id.label);
        separator = findViewById(R.id.separator);
    }

    public void setLabel(int stringId) {
        label.setText(stringId);
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * A selected view appends "Selected" to the label's description with no space, so a label
     * "Date" reads "DateSelected". Unselecting restores the plain label text.
     */
    @Override
    public void setSelected(boolean selected) {

        if (selected) {
            separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.btn_path_active));
            label.setTypeface(null, Typeface.BOLD);
            String text = String.valueOf(label.getText());
            getResources();
            label.setContentDescription(text + "Selected");
        } else {
            separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lo_v2_link_and_checkbox_blue));
            label.setTypeface(null, Typeface.NORMAL);
            label.setContentDescription(label.getText());
        }
        separator.invalidate();
    }
}
