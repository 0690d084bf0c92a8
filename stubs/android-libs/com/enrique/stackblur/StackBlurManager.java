// Stand-in for StackBlurManager of the StackBlur library (com.enrique.stackblur), which no package
// registry serves; written from its caller ImageBlurUtil. Holds the image to blur and the result.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
    /** The image to blur. */
    public final Bitmap _image;
    /** The last blurred result. */
    public Bitmap _result;

    public StackBlurManager(final Bitmap image) {
        _image = image;
    }
}
