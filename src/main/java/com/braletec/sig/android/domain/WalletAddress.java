package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An address of a wallet funding account. Gson fills it; no field is read by the app.
 */
public class WalletAddress implements Serializable {
}
