/*
 * Lists fingerprint encodings, each with an int code and a label. The BASE16_HEX code selects hex
 * encoding in the helper; the other codes are Android Base64 flag constants, passed to
 * Base64.encodeToString.
 */
package com.braletec.mob.dmf.cax.util;

import android.util.Base64;

public enum StackTraceFingerPrintEncodingType {

	BASE16_HEX(16,"BASE16_HEX"),	
	
	BASE64_DEFAULT(Base64.DEFAULT,"BASE64_DEFAULT"), 
	BASE64_NO_PADDING(Base64.NO_PADDING,"BASE64_NO_PADDING"), 
	BASE64_NO_WRAP(Base64.NO_WRAP,"BASE64_NO_WRAP"), 
	BASE64_URL_SAFE(Base64.URL_SAFE,"BASE64_URL_SAFE"),
	BASE64_CRLF(Base64.CRLF,"BASE64_NO_WRAP");
	
	private int code;
	private String type;

	private StackTraceFingerPrintEncodingType(int code, String type) {
		this.code = code;
		this.type = type;
	}
	
	
	public final int code(){
		return this.code;
	}
	
	public final String type(){
		return this.type;
	}
	
}
