/*
 * Parcelable mediator that supplies the user and token flags to IdentificationNotFoundFragment and
 * handles next, cancel and reset.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.User;

public interface IMediatorIdentification extends Parcelable {

    User getUser();

    boolean isHardTokenUser();

    void setActivity(Activity activity);

    void reset();

    void onNext();

    void onCancel();
    
    boolean requiresTokenCode();
}
