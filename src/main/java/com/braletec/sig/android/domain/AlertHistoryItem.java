package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * One alert that was sent: when, for which account and subscription, and to which device.
 */
public class AlertHistoryItem implements Serializable {

	private Account account;
	private String dateSent;
	private AlertDevice device;
	private AlertSubscription subscription;

	public Account getAccount() {
		return account;
	}

	public String getDateSent() {
		return dateSent;
	}

	public AlertDevice getDevice() {
		return device;
	}

	public AlertSubscription getSubscription() {
		return subscription;
	}
}
