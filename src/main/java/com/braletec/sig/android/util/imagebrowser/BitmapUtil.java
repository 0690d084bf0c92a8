/*
 * Decodes images into bitmaps reduced by a power-of-two sample factor so they are not much larger
 * than a requested size. The source is either a byte array or a content URI. Both public methods
 * first do a bounds-only decode, pass the measured size to calculateInSampleSize, then decode
 * again with that factor. The URI path opens the stream twice and closes each one with
 * closeQuietly.
 */
package com.braletec.sig.android.util.imagebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * A doubling is kept only while the image divided by the new factor would still exceed the
     * request on both sides. Example: 4000x3000 with a request of 1000x800 gives halves of 2000
     * and 1500. Factor 2 then leaves 1000 and 750, and 750 is not above 800, so 2 is returned and
     * the decode is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight &&
                    (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decode and sample down a bitmap from a byte array to fit in the requested size.
     */
    public static Bitmap decodeSampledBytes(byte[] bytes, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the
        // same options object is reused for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        options.inDither = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * @return a bitmap that fits within the requested size or null if the resource is not found
     */
    public static Bitmap loadSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(imageStream, null, options);
            } finally {
                closeQuietly(imageStream);
            }

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            //reset the stream
            imageStream = context.getContentResolver().openInputStream(uri);

            options.inJustDecodeBounds = false;
            try {
                return BitmapFactory.decodeStream(imageStream, null, options);
            } finally {
                closeQuietly(imageStream);
            }
        } catch (FileNotFoundException e) {
            // Only a missing resource ends here; a stream that cannot be decoded makes
            // decodeStream return null as well.
            return null;
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
