/*
 * Supplies the activity class used as the target of a decline flow.
 */
package com.braletec.sig.android.quickpay;

public interface IQuickPayDeclineVerifyContractor {
    Class getDeclineTargetClass();
}
