/*
 * Callbacks FoundUserIdFragment uses: it binds the activity, then reports a confirmed user, a
 * cancel or a continue.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.User;

public interface IMediatorFoundUser extends Parcelable {

    void setActivity(Activity activity);

    void onUserConfirmed(User user);

    void onCancel();

    void onContinue();


}
