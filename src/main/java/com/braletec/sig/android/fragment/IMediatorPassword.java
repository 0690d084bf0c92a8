package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.PrimaryContacts;

/**
 * Parcelable so a fragment can keep it in a saved Bundle across recreation; setActivity supplies
 * the current Activity.
 */
public interface IMediatorPassword extends Parcelable {

    void setActivity(Activity activity);

    void setPrimaryContacts(PrimaryContacts primaryContacts);

    boolean isValid();

    boolean isEnabled();

    String getPassword();

    String getUserId();

    PrimaryContacts getContacts();

    boolean isLocked();

    void reset();

    boolean isSubmitted();

    void onNext();

    String getConfirmPassword();

    String getHint();

    String getError();


}
