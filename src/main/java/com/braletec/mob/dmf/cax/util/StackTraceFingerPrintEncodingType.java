package com.braletec.mob.dmf.cax.util;

/**
 * Codes other than BASE16_HEX are passed to android.util.Base64 as flags, so they must keep those
 * flag values. 16 selects hex instead.
 */
public enum StackTraceFingerPrintEncodingType {

	BASE16_HEX(16,"BASE16_HEX"),	
	
	BASE64_DEFAULT(0,"BASE64_DEFAULT"), 
	BASE64_NO_PADDING(1,"BASE64_NO_PADDING"), 
	BASE64_NO_WRAP(2,"BASE64_NO_WRAP"), 
	BASE64_URL_SAFE(8,"BASE64_URL_SAFE"),
	BASE64_CRLF(4,"BASE64_NO_WRAP");
	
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
