/*
 * Hooks for viewing a to-do item's details: handle the launching intent, render a detail response
 * into a container with a request-enabled flag, show a service error or a message tied to a
 * reference id, and open action or review screens.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.widget.LinearLayout;

import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.service.IServiceError;

public interface IQuickPayTodoViewDetailsContract {

    void handleDetailsIntent(Intent activityIntent);

    void showActivityDetails(LinearLayout detailContainer, QuickPayActivityDetailResponse response, boolean isRequestEnabled);

    void showDetailsError(IServiceError receivedServiceError);

    void showDetailsMessage(String referenceId, String message);

    void openDetailAction(Intent actionIntent);

    void openDetailReview(Intent reviewIntent);
}
