/*
 * Key names and the Android push device-type value used in alert analytics.
 */
package com.braletec.sig.analytics;

public interface IAlertsAnalytics {

	String DEVICE_TYPE_VALUE_PUSH_ANDROID = "pushAndroid";
	String TYPE = "type";
	String DEVICE_TYPE = "deviceType";
	String ACCOUNT_ID = "accountId";
	String SUBSCRIPTION_ID = "subscriptionId";

}
