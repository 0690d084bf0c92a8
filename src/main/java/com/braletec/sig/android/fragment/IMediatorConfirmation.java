/*
 * IMediator for a confirmation screen that gives validity, primary contacts and the paperless
 * response, and takes the activity.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;

import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.PrimaryContacts;

public interface IMediatorConfirmation extends IMediator {

    boolean isValid();

    void setActivity(Activity activity);

    PrimaryContacts getPrimaryContacts();

     PaperlessResponse getPaperlessResponse();
}
