/*
 * Read-only holder for a warning's code and content text.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class WarningMessage implements Serializable {
	private String code;
	private String content;
	
	public String getCode() {
		return code;
	}
	
	public String getContent() {
		return content;
	}
}
