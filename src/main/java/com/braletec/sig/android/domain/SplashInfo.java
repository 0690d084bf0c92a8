package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * The splash (maintenance) information: its name and the message to show.
 */
public class SplashInfo implements Serializable {

	private String name;
	private String message;

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}
}
