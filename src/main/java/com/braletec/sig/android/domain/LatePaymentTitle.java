/*
 * Lists two late-payment titles, each holding a key string; getName and getTitle both return that
 * same string.
 */
package com.braletec.sig.android.domain;

/*
 * Enum with late payment titles
 */
public enum LatePaymentTitle {

	CC_PAYMENT_LATE("accounts_cc_payment_late"),
	CC_PAYMENT_PAST_DUE("accounts_cc_payment_past_due");

    private final String title;

    private LatePaymentTitle(final String title) {
        this.title = title;
    }

    public final String getName() {
        return title;
    }

    public final String getTitle() {
        return title;
    }
}
