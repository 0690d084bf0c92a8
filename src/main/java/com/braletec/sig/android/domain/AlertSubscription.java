package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * The alert subscription an alert history item was sent for.
 */
public class AlertSubscription implements Serializable {

	private String desc;

	public String getDesc() {
		return desc;
	}
}
