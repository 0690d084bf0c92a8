package com.braletec.sig.android.domain;

import android.graphics.Bitmap;

import com.braletec.sig.android.service.JPResponse;

/**
 * A downloaded image. CACHE_EXPIRED is answered when the server's image cache has expired.
 * The bitmap is not written when the response is serialized.
 */
public class ImageDownloadResponse extends JPResponse {

	public static final ImageDownloadResponse CACHE_EXPIRED = new ImageDownloadResponse();

	private transient Bitmap bitmap;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
