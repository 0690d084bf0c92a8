package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The alert subscription an alert history item was sent for.
 */
public class AlertSubscription implements Serializable {

	private String desc;
	private String subscriptionId;
	private String subscriptionTypeId;
	private List<AlertDevice> devices;
	private AlertThreshold threshold;

	public String getDesc() {
		return desc;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public String getSubscriptionTypeId() {
		return subscriptionTypeId;
	}

	public List<AlertDevice> getDevices() {
		return devices;
	}

	/**
	 * Null for alerts that have no amount to trigger on.
	 */
	public AlertThreshold getThreshold() {
		return threshold;
	}
}
