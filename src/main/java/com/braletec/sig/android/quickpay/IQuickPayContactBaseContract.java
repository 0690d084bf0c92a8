/*
 * Base contact-list hooks that reload contacts and report whether selection is enabled; the
 * settings contract extends it.
 */
package com.braletec.sig.android.quickpay;

public interface IQuickPayContactBaseContract {

    void reloadContacts();

    boolean isContactSelectionEnabled();
}
