/*
 * Serializable response holding a single boolean, anyECDAccepted, which is false until its setter
 * is called.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;

public class CustomerStatusResponse extends JPResponse implements Serializable {
    private boolean anyECDAccepted;

    private static final long serialVersionUID = 1L;

    public boolean isAnyECDAccepted() {
        return anyECDAccepted;
    }

    public void setAnyECDAccepted(boolean anyECDAccepted) {
        this.anyECDAccepted = anyECDAccepted;
    }
}
