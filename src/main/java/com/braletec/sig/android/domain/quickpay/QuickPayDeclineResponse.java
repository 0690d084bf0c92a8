package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of declining a QuickPay request.
 */
public class QuickPayDeclineResponse extends JPResponse {
}
