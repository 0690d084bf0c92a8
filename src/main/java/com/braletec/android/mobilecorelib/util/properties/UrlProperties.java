/*
 * Lazily created, synchronized singleton over the url_config.properties asset. The first Context
 * passed is used to load it, and later ones are ignored.
 */
package com.braletec.android.mobilecorelib.util.properties;

import android.content.Context;

public class UrlProperties extends BaseProperties {
    private static UrlProperties instance;

    public static synchronized UrlProperties getInstance(Context context) {
        if (instance == null) {
            instance = new UrlProperties(context, "url_config.properties");
        }
        return instance;
    }

    private UrlProperties(Context context, String fileNameToOpen) {
        super(context, fileNameToOpen);
    }
}
