/*
 * Request body for AlertsService.modifyAlert, which serializes it with Json.toJson into a single
 * parameter. It names an account and lists ModifiedSubscription entries. Each entry carries a
 * subscription id, a subscription type id, an AlertDevice list and a Threshold holding a value and
 * a threshold id.
 */
package com.braletec.sig.android.service.alerts;

import com.braletec.sig.android.domain.AlertDevice;

import java.io.Serializable;
import java.util.List;

public class ModifyAlertsRequest implements Serializable {
	private String accountId;
	private List<ModifiedSubscription> subscriptions;

	public String getAccountId() {
		return this.accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public List<ModifiedSubscription> getSubscriptions() {
		return this.subscriptions;
	}

	public void setSubscriptions(List<ModifiedSubscription> subscriptions) {
		this.subscriptions = subscriptions;
	}


	/**
	 * A non-static inner class, so instances need an enclosing ModifyAlertsRequest; Threshold
	 * likewise needs an enclosing ModifiedSubscription.
	 */
	public class ModifiedSubscription implements Serializable {
		private String subscriptionId;
		private String subscriptionTypeId;
		private List<AlertDevice> devices;
		/**
		 * Left null unless setThreshold is called, in which case the serialized entry carries no
		 * threshold values.
		 */
		private Threshold threshold;

		public class Threshold implements Serializable {

			private String value;
			private String thresholdId;

			public String getValue() {
				return this.value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public String getThresholdId() {
				return this.thresholdId;
			}

			public void setThresholdId(String thresholdId) {
				this.thresholdId = thresholdId;
			}
		}

		public String getSubscriptionId() {
			return this.subscriptionId;
		}

		public void setSubscriptionId(String subscriptionId) {
			this.subscriptionId = subscriptionId;
		}

		public String getSubscriptionTypeId() {
			return this.subscriptionTypeId;
		}

		public void setSubscriptionTypeId(String subscriptionTypeId) {
			this.subscriptionTypeId = subscriptionTypeId;
		}

		public List<AlertDevice> getDevices() {
			return this.devices;
		}

		public void setDevices(List<AlertDevice> devices) {
			this.devices = devices;
		}

		public Threshold getThreshold() {
			return this.threshold;
		}

		public void setThreshold(Threshold threshold) {
			this.threshold = threshold;
		}
	}


}
