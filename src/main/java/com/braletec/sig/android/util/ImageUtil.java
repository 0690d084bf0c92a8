package com.braletec.sig.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.braletec.sig.android.activity.QuickDepositCaptureActivity;

import java.io.ByteArrayOutputStream;

/**
 * Helper for any generic image tasks.
 */
public class ImageUtil {
	/**
     * Rotate and scale bitmap
     * @param bitmap Bitmap to modify
     * @param rotation Rotation in degrees
     * @return Modified bitmap
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, int rotation) {
        // Rotation is applied first, then wider images are scaled to 1600 keeping the aspect
        // ratio. For example, 3200x2400 gives xScale 0.5, scaledHeight 1200 and yScale 0.5. The
        // width test uses the unrotated width.
        final int targetWidth = 1600;
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        if (bitmap.getWidth() > targetWidth) {
            float xScale = (float) targetWidth / bitmap.getWidth();

            int scaledHeight = (targetWidth * bitmap.getHeight()) / bitmap.getWidth();
            float yScale = (float) scaledHeight / bitmap.getHeight();

            matrix.postScale(xScale, yScale);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Read image from camera, resize, and rotate as requested
     *
     * @param activity The activity that requested the image
     * @param jpegData  Compressed image from camera
     * @return JPEG bytes of the rotated and scaled image
     */
    public static byte[] compressCaptureImage(QuickDepositCaptureActivity activity, byte[] jpegData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16 * 1024];
        // RGB_565 uses half the memory of ARGB_8888 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;

        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int rotation = QuickDepositCameraUtil.getCameraRotation(displayRotation);

        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        Bitmap rotatedBitmap = rotateAndScale(bitmap, rotation);

        ByteArrayOutputStream jpegBytesOut = new ByteArrayOutputStream();
        // Both bitmaps are recycled only after the bytes are copied out, so this order must stay.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, jpegBytesOut);

        byte[] compressedBytes = jpegBytesOut.toByteArray();

        //destroy the bitmaps in memory
        rotatedBitmap.recycle();
        bitmap.recycle();

        return compressedBytes;
    }
}
