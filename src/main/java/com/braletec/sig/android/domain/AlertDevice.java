package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A device that alerts are delivered to.
 */
public class AlertDevice implements Serializable {

	private String nickname;

	public String getNickname() {
		return nickname;
	}
}
