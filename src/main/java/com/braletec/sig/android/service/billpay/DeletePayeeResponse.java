/*
 * Marker response type that adds no fields or behaviour to JPResponse.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.service.JPResponse;

public class DeletePayeeResponse extends JPResponse {
}
