/*
 * IMediator for a paperless screen: it takes the activity, reports title, paperless, enrolled,
 * eligible and changed flags, holds the PaperlessResponse, and saves it.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.os.Parcelable;

import com.braletec.sig.android.domain.PaperlessResponse;

public interface IMediatorPaperless extends IMediator, Parcelable {
    void setActivity(Activity activity);
    String getTitle();
    boolean isPaperless();
    boolean isEnrolled();
    boolean isEligible();
    boolean isChanged();
    PaperlessResponse getResponse();
    void setPaperlessResponse(PaperlessResponse paperlessResponse);
    void save();
}
