package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of changing the QuickPay primary account.
 */
public class QuickPayPrimaryAccountUpdateResponse extends JPResponse {
}
