package com.braletec.sig.android.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Carries the stream and boundary of a multipart/form-data body; JSONClient writes the fields and
 * files onto output, each part opened by "--" + boundary.
 */
public class MultiPartFormOutputStream {
	public final DataOutputStream output;
	public final String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		this.output = new DataOutputStream(os);
		this.boundary = boundary;
	}

	/** A boundary unlikely to occur in the body: dashes and the current time in hex. */
	public static String generateBoundary() {
		return "--------------------" + Long.toString(System.currentTimeMillis(), 16);
	}

	/** The value of the Content-Type header for a body using boundary. */
	public static String createContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** A connection that writes a body (so HTTP sends it as POST), reads the answer and skips caches. */
	public static URLConnection openConnection(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		return connection;
	}
}
