package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of enrolling in ATM mobile authentication.
 */
public class AtmMobileAuthEnrollmentResponse extends JPResponse {
}
