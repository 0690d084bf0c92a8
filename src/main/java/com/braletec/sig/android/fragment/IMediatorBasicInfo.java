/*
 * Parcelable mediator that receives the host JPActivity and the located customer response.
 */
package com.braletec.sig.android.fragment;

import android.os.Parcelable;

import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.LocateCustomerResponse;

public interface IMediatorBasicInfo extends Parcelable {

    void setActivity(JPActivity activity);

    void setCustomerResponse(LocateCustomerResponse lcr);
}
