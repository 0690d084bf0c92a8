package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of deleting a QuickPay recipient.
 */
public class QuickPayDeleteRecipientResponse extends JPResponse {
}
