/*
 * Parcelable mediator that takes the host activity and the found users and handles continuing.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.User;

import java.util.ArrayList;

public interface IMediatorForgetUserId extends Parcelable {

    void setActivity(Activity activity);

    void onContinue();

    void setUsers(ArrayList<User> users);
}
