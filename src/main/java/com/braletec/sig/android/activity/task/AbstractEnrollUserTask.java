/*
 * Base for a task that requests an ATM mobile-auth enrollment code for a device nickname. The
 * background step returns the service response, or null for an empty nickname. Completion either
 * calls the subclass's onEnrolled or shows errors and passes the accounts screen to start
 * afterwards.
 */
package com.braletec.sig.android.activity.task;

import android.content.Intent;
import android.text.TextUtils;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.AtmMobileAuthStepUpUtil;
import com.braletec.sig.android.domain.AtmMobileAuthEnrollmentResponse;
import com.braletec.sig.android.service.AtmMobileAuthService;
import com.braletec.sig.android.service.IServiceError;

import java.util.List;

public abstract class AbstractEnrollUserTask extends PleaseWaitTask {

    public abstract void onEnrolled();

    @Override
    protected final Object runInBackground(Object... args) {
        AtmMobileAuthService service = new AtmMobileAuthService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
        // The nickname is the first argument turned into text, so a null argument becomes the
        // string "null" and is sent; only an empty string skips the request, which then ends in
        // the generic error.
        String deviceNickname = String.valueOf(((Object[]) args)[0]);
        if (TextUtils.isEmpty(deviceNickname)) return null;
        else return service.getAtmEnrollmentOtp(deviceNickname);
    }

    @Override
    protected final void onTaskComplete(Object result) {
        AtmMobileAuthEnrollmentResponse response = (AtmMobileAuthEnrollmentResponse) result;
        // Both error paths receive this intent to start after the error is shown; on success,
        // navigation is left to onEnrolled.
        Intent intent = new Intent(activity, AccountsActivity.class);
        if (response == null)
            AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", activity.getString(R.string.generic_error_message), intent);
        else if (response.hasErrors()) {
            List<IServiceError> errors = response.getErrorMessages();
            AtmMobileAuthStepUpUtil.showErrorListThenStart(activity, errors, intent);
        } else
            onEnrolled();
    }
}
