/*
 * Response type for the alert subscription call; it adds a list of AlertSubscriptionInfo to what
 * JPResponse carries.
 */
package com.braletec.sig.android.service.alerts;

import com.braletec.sig.android.domain.AlertSubscriptionInfo;
import com.braletec.sig.android.service.JPResponse;

import java.util.ArrayList;

public class AlertSubscriptionResponse extends JPResponse {
	ArrayList<AlertSubscriptionInfo> alertSubscriptions;

	public ArrayList<AlertSubscriptionInfo> getAlertSubscriptions() {
		return alertSubscriptions;
	}

	public void setAlertSubscriptions(
			ArrayList<AlertSubscriptionInfo> alertSubscriptions) {
		this.alertSubscriptions = alertSubscriptions;
	}

}
