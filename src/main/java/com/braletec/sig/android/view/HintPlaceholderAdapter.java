/*
 * Spinner adapter that shows a hint as its first row. The constructor inserts a row carrying the
 * hint label into the caller's list, and both view methods style any row whose label equals the
 * hint differently from real choices. The label's original text size is saved in its tag the first
 * time hint styling is applied, so a recycled view can be set back to that size.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HintPlaceholderAdapter extends SimpleAdapter {

    private Context context;
    private ArrayList items;
    private String hintLabel = "";
    private int horizontalPadding;
    private int verticalPadding;

    public HintPlaceholderAdapter(Context context, ArrayList items, String[] from, int[] to, String hintLabel) {
        super(context, items, R.layout.alert_edit_spinner_item, from, to);
        this.context = context;
        this.items = items;
        this.hintLabel = hintLabel;

        Map hash = new HashMap();
        hash.put("label", hintLabel);
        hash.put("value", "");
        // Changes the list passed in: the caller's list grows by one and index 0 becomes the hint,
        // so building two adapters on one list inserts two hints.
        items.add(0, hash);

        Resources res = context.getResources();
        // Read once here and applied to every closed-spinner view in getView.
        horizontalPadding = res.getDimensionPixelSize(R.dimen.spinner_selected_item_horiz_padding);
        verticalPadding = res.getDimensionPixelSize(R.dimen.spinner_selected_item_vert_padding);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Map map = (Map) items.get(position);
        String label = (String) map.get("label");

        // Every row needs a non-null label or this throws; a real choice whose label equals the
        // hint is styled as the hint.
        if (label.equals(hintLabel)) {
            TextView text = (TextView) view.findViewById(R.id.label);
            context.getResources();
            text.setTextColor(0xFF999999);
            // getTextSize returns pixels while setTextSize(14) uses scaled pixels, so the pixel
            // value is saved and the restore below must pass COMPLEX_UNIT_PX.
            if (text.getTag() == null) text.setTag(text.getTextSize());
            text.setTextSize(14);
        } else {
            TextView text = (TextView) view.findViewById(R.id.label);
            context.getResources();
            text.setTextColor(0xFF126BC5);
            // No Float tag means hint styling never touched this view, so its size is left alone.
            Object size = text.getTag();
            if (size instanceof Float) text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) size);
        }

        String note = (String) map.get("note");
        // A non-blank note makes the value view visible.
        if (StringUtil.isNotBlank(note)) {
            view.findViewById(R.id.value).setVisibility(View.VISIBLE);
        }
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built with super.getView and get the same hint styling, but not the
        // padding or note handling.
        View view = super.getView(position, convertView, parent);
        Map map = (Map) items.get(position);
        String label = (String) map.get("label");
        if (label.equals(hintLabel)) {
            TextView text = (TextView) view.findViewById(R.id.label);
            context.getResources();
            text.setTextColor(0xFF999999);
            if (text.getTag() == null) text.setTag(text.getTextSize());
            text.setTextSize(14);
        } else {
            TextView text = (TextView) view.findViewById(R.id.label);
            context.getResources();
            text.setTextColor(0xFF126BC5);
            Object size = text.getTag();
            if (size instanceof Float) text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) size);
        }
        return view;
    }
}
