/*
 * Parcelable callbacks that let a screen reset its flow or report it finished.
 */
package com.braletec.sig.android.fragment;

import android.os.Parcelable;

public interface IMediator extends Parcelable {

    void reset();

    void onFinished();

}
