package com.braletec.sig.android.view;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the disclosure and agreement lists: each row shows the "title" of its map.
 */
public class DisclosuresSimpleAdapter extends SimpleAdapter {

    public DisclosuresSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
