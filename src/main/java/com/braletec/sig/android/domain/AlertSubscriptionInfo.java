/*
 * Serializable pair that ties an alert subscription to an account, with a plain getter and setter
 * for each.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class AlertSubscriptionInfo implements Serializable {
    private static final long serialVersionUID = 2868574299410865995L;
    private AlertSubscription alertSubscription;
    private Account account;

    public AlertSubscription getAlertSubscription() {
        return alertSubscription;
    }

    public void setAlertSubscription(AlertSubscription alertSubscription) {
        this.alertSubscription = alertSubscription;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
