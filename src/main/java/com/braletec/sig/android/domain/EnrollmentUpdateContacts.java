package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

/**
 * Response of updating the contacts during enrollment.
 */
public class EnrollmentUpdateContacts extends GenericResponse {
}
