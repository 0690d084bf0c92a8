/*
 * Static bitmap helpers: a native stack blur with a fixed radius, PNG save and load in app-private
 * storage, cropping a top strip and scaling it to the screen's width or height in
 * density-independent units, and a decode sample size computed against a fixed 140-pixel target
 * height. Each method works only on its arguments and shares no state.
 */
package com.braletec.sig.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.enrique.stackblur.NativeBlurProcess;
import com.enrique.stackblur.StackBlurManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageBlurUtil {
  /**
   * The manager wraps the input image, and the native blur result is stored in its _result field
   * and returned.
   */
  public static Bitmap applyBlur(Bitmap inputBitmap) {
    StackBlurManager stackBlurManager = new StackBlurManager(inputBitmap);
    new NativeBlurProcess();
    stackBlurManager._result = new NativeBlurProcess().blur(stackBlurManager._image, 20f); // blur radius of 20 px
    return stackBlurManager._result;
  }

  /**
   * MODE_PRIVATE replaces any existing file of the same name; PNG is lossless, so the quality
   * argument of 50 has no effect on the output.
   */
  public static void saveBitmap(Bitmap bitmap, String filename, Context context) {
    FileOutputStream out = null;
    try {
      out = context.openFileOutput(filename, Context.MODE_PRIVATE);
      bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
    } catch (FileNotFoundException e) { //something went wrong
      e.getMessage();
    } finally {
      try {
        if (out != null)
          out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when the file cannot be opened or BitmapFactory cannot decode its contents.
   */
  public static Bitmap loadBitmap(String filename, Context context) {
    Bitmap bitmap = null;
    FileInputStream in = null;
    try {
      in = context.openFileInput(filename);
      bitmap = BitmapFactory.decodeStream(in);
    } catch (FileNotFoundException e) {
      e.getMessage();
    } finally {
      try {
        if (in != null)
          in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }

  /**
   * Scale to bitmap
   *
   * @param bitmap the bitmap to scale
   * @param context The current context
   */
  public static Bitmap scaleToScreenWidth(Bitmap bitmap, Context context) {
    // Cut and scale bitmap
    final DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
    // Width is converted to density-independent units, e.g. 1080 px at density 3.0 gives 360.
    final int screenWidth = (int) (displayMetric.widthPixels / displayMetric.density);
    final int bitmapWidth = bitmap.getWidth();
    int topPadding = 0;
    final int desiredHeight = 140;
    // The crop height is chosen so the scaled strip ends up 140 units tall: bitmapWidth 720 and
    // screenWidth 360 give rectHeight 720*140/360 = 280 and scaledHeight 360*280/720 = 140; the
    // bitmap must be at least rectHeight tall, or createBitmap throws.
    final int rectHeight = bitmapWidth*desiredHeight/screenWidth;
    final int scaledHeight = screenWidth*rectHeight/bitmapWidth;
    bitmap = Bitmap.createBitmap(bitmap, 0, topPadding, bitmapWidth, rectHeight);
    return Bitmap.createScaledBitmap(bitmap, screenWidth, scaledHeight, true);
  }

  /**
   * Scale to bitmap
   *
   * @param bitmap the bitmap to scale
   * @param context The current context
   */
  public static Bitmap scaleToScreenHeight(Bitmap bitmap, Context context) {
    // Cut and scale bitmap
    final DisplayMetrics displayMetric = context.getResources().getDisplayMetrics();
    final int screenHeight = (int) (displayMetric.heightPixels / displayMetric.density);
    final int bitmapWidth = bitmap.getWidth();
    int topPadding = 0;
    final int desiredHeight = 140;
    // The screen height plays the role of the output width here: heightPixels 1920 at density 3.0
    // gives 640, so for bitmapWidth 720, rectHeight = 100800/640 = 157 and scaledHeight =
    // 100480/720 = 139 after integer truncation, with output width 640.
    final int rectHeight = bitmapWidth*desiredHeight/screenHeight;
    final int scaledHeight = screenHeight*rectHeight/bitmapWidth;
    bitmap = Bitmap.createBitmap(bitmap, 0, topPadding, bitmapWidth, rectHeight);
    return Bitmap.createScaledBitmap(bitmap, screenHeight, scaledHeight, true);
  }


  /**
   * options must already hold outWidth and outHeight, typically from a bounds-only decode;
   * landscape images divide by the fixed target height and others by targetWidth, so 4000x3000
   * gives round(3000/140) = 21 and 1000x2000 with targetWidth 500 gives 2.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    final int targetHeight = 140;
    int inSampleSize = 1;

    if (height > targetHeight || width > targetWidth) {
      // Calculate ratios of height and width to requested height and width
      if (width > height) {
        inSampleSize = Math.round((float) height / (float) targetHeight);
      } else {
        // This can round to 0, e.g. width 100 and height 1000 with targetWidth 500 gives
        // round(0.2) = 0, which BitmapFactory treats like 1.
        inSampleSize = Math.round((float) width / (float) targetWidth);
      }
    }

    return inSampleSize;
  }

}
