package com.braletec.sig.android.activity;

import android.net.Uri;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Picasso downloader that adds a fixed Referer header to every image connection it opens.
 */
public class HomeActivity$9 extends UrlConnectionDownloader
{

    @Override
    protected final HttpURLConnection openConnection(Uri uri)
        throws IOException
    {
        HttpURLConnection connection = super.openConnection(uri);
        // Set on the connection returned by super.openConnection, so every request carries the
        // header.
        connection.setRequestProperty("Referer", referer);
        return connection;
    }

    private final String referer;
    private HomeActivity homeActivity;

    HomeActivity$9(HomeActivity activity, HomeActivity context, String s)
    {
        super(context);
        homeActivity = activity;
        referer = s;
    }
}
