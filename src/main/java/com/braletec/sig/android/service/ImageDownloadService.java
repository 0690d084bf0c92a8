/*
 * Downloads an image over HTTP and decodes it into a Bitmap carried by an ImageDownloadResponse.
 * downloadImage gets the raw response through JSONClient.requestResponse and decodes the bytes
 * when any arrived. A failed request or read is recorded as a generic fatal error on the response
 * instead of being thrown. A text body that reports a failed cache retrieval returns the shared
 * CACHE_EXPIRED response instead.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.ImageDownloadResponse;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.JSONClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ImageDownloadService extends JPService {
  public ImageDownloadService(Context context, ChaseApplication applicationInfo) {
    super(context, applicationInfo);
  }

  public final ImageDownloadResponse downloadImage(String url, HashMap<String, String> headers) {
    ImageDownloadResponse response = new ImageDownloadResponse();

    try {
      HttpResponse httpResponse = JSONClient.requestResponse(applicationInfo, url, headers);

      if (httpResponse == null) {
        // The fresh Exception is not a PinningException, so JPResponse files this failure under
        // the generic temporarily-unable code.
        response.addGenericFatalError(new Exception(), "Failed to download image", context,
            applicationInfo);
        return response;
      }

      InputStream is;
      if (httpResponse.bytes != null) {
        is = new ByteArrayInputStream(httpResponse.bytes);
        try {
          // BitmapFactory returns null for bytes it cannot decode, and that null is stored without
          // adding an error.
          Bitmap bitmap = BitmapFactory.decodeStream(is);
          response.setBitmap(bitmap);
        } finally {
          if (is != null) {
            is.close();
          }
        }
      } else if (httpResponse.content != null
          && httpResponse.content.contains("Cache retrieval failed")) {
        // Returns the shared CACHE_EXPIRED object, not the response built above.
        return ImageDownloadResponse.CACHE_EXPIRED;
      }
    } catch (ChaseException e) {
      response.addGenericFatalError(e, "Unable to load image", context, applicationInfo);
    } catch (IOException e) {
      // In this block only closing the byte stream can throw IOException.
      response.addGenericFatalError(e, "Unable to read image", context, applicationInfo);
    }

    // Reached with no bitmap and no error when the body had neither bytes nor the cache-failure
    // text.
    return response;
  }
}
