/*
 * Parcelable mediator for a password screen: it takes the activity and contacts, supplies hint,
 * instruction and button texts and the token, enabled, locked and submitted flags, and is told
 * when the password is saved or the flow moves on.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.PrimaryContacts;

public interface IMediatorPassword extends Parcelable {

    void setActivity(Activity activity);

    void setPrimaryContacts(PrimaryContacts primaryContacts);

    boolean isHardTokenUser();

    boolean isEnabled();

    String getPasswordHint();

    String getConfirmPasswordHint();

    PrimaryContacts getContacts();

    boolean isLocked();

    void onPasswordSaved();

    boolean isSubmitted();

    void onNext();

    String getInstructionText();

    String getHint();

    String getContinueButtonText();


}
