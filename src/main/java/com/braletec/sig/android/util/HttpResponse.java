/*
 * Holds the result of an HTTP request as text or raw bytes, plus an optional header map, and
 * reports its content type from that map.
 */
package com.braletec.sig.android.util;

import java.util.List;
import java.util.Map;

public class HttpResponse {

	public String content;
	public byte[] bytes;
	public Map<String, List<String>> headers;
	private static String contentTypeHeader = "Content-Type";
	public static String defaultContentType = "application/octet-stream";
	// charset of text content whose Content-Type names none
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	public HttpResponse( String content ) {
		this.content = content;
	}
	
	public HttpResponse( byte[] bytes ) {
		this.bytes = bytes;
	}
	
	public final String getContentType() {
		// Without headers or a Content-Type key, the octet-stream default is returned; otherwise
		// only the first header value counts.
		if (headers == null) return defaultContentType;
		
		if (!headers.containsKey(contentTypeHeader)) {
			return defaultContentType;
		}
		
		return headers.get(contentTypeHeader).get(0);
	}
}
