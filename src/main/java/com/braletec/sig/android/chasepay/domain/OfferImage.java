package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

/**
 * Image of an opt-in offer. Gson fills it; no field is read by the app.
 */
public class OfferImage implements Serializable {
}
