package com.braletec.sig.android.activity;

import android.content.Context;
import android.net.Uri;

import com.braletec.sig.android.util.ChaseCertificatePinningManager;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Picasso downloader of the logon screen's ad image: https images are fetched over a connection
 * pinned to the bank's certificates, others as Picasso would.
 */
public class AdImageDownloader extends UrlConnectionDownloader {
    private final String imageUrl;

    public AdImageDownloader(HomeActivity activity, Context context, String imageUrl) {
        super(context);
        this.imageUrl = imageUrl;
    }

    @Override
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            return super.openConnection(uri);
        }
        try {
            return ChaseCertificatePinningManager.getCertificatePinningManager().openPinnedConnection(uri.toString());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot open a pinned connection to " + this.imageUrl, e);
        }
    }
}
