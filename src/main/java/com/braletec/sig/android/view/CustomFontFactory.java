package com.braletec.sig.android.view;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's typefaces by font name, each mapped onto the matching weight of the system sans-serif
 * family.
 */
public class CustomFontFactory {
    public final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public CustomFontFactory() {
        typefaces.put("OpenSans-Regular", Typeface.create("sans-serif", Typeface.NORMAL));
        typefaces.put("OpenSans-Semibold", Typeface.create("sans-serif-medium", Typeface.NORMAL));
        typefaces.put("OpenSans-Bold", Typeface.create("sans-serif", Typeface.BOLD));
    }
}
