package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A ChasePay wallet profile agreement. Gson fills it; no field is read by the app.
 */
public class ChasePayAgreement implements Serializable {
}
