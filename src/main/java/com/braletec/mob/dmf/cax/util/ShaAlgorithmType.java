/*
 * Pairs each SHA algorithm with an int code and a name; the helper passes SHA256.type() to
 * MessageDigest.getInstance.
 */
package com.braletec.mob.dmf.cax.util;

public  enum ShaAlgorithmType {

	SHA1(0, "SHA1"), 
	SHA256(1, "SHA256"),
	SHA512(2, "SHA512");
	
	
	
	private int code;
	private String type;

	private ShaAlgorithmType(int code, String type) {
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
