/*
 * Loads a named properties file from the app assets into a public Properties object during
 * construction, for subclasses to read.
 */
package com.braletec.android.mobilecorelib.util.properties;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class BaseProperties {
    private Context context;
    private String fileName;
    public Properties properties;

    public BaseProperties(Context context, String fileNameToOpen) {
        this.context = context;
        this.fileName = fileNameToOpen;
        // try-with-resources closes the asset stream after loading, including when load throws.
        try (InputStream inputStream = this.context.getAssets().open(this.fileName)) {
            if (this.properties == null) {
                this.properties = new Properties();
            }
            this.properties.load(inputStream);
        } catch (Exception e) {
        }
    }
}
