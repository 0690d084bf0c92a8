package com.braletec.sig.android.domain.quickpay;

/**
 * The kinds of QuickPay activity. The name is what the server is sent and sends back.
 */
public enum QuickPayActivityType {
	MoneyReceived,
	MoneySent,
	RequestReceived,
	RequestSent;

	/**
	 * Whether the given type name is this type, without regard to case.
	 */
	public boolean isSameType(String type) {
		return name().equalsIgnoreCase(type);
	}
}
