/*
 * Holds one merchant logo URL and its size label; Gson fills URL from the JSON field
 * "merchantLogo".
 */
package com.braletec.sig.android.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MerchantLogo implements Serializable {

	@SerializedName("merchantLogo")
	private String URL;
	private String size;
	
	public String getURL() {
		try {
			if (URL == null) {
				return null;
			}
			// Decodes on every call, so "a%20b" gives "a b"; URLDecoder also turns "+" into a
			// space.
			return URLDecoder.decode(URL, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			return URL;
		}
	}
	
	public void setURL(String URL) {
		this.URL = URL;
	}
	
	public String getSize() {
		return size;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
}
