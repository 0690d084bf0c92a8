/*
 * Base for a task that refreshes the signed-in session's profile and then calls the subclass's
 * onProfileLoaded. The background step makes sure the registry holds a login service, which needs
 * a profile service. It then ensures the application has a session and asks the login service to
 * update it from that session's authentication. Completion shows errors and then starts the
 * accounts screen, or calls onProfileLoaded on success.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;
import android.content.Intent;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.AtmMobileAuthStepUpUtil;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.AbstractProfileResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;

import java.util.List;

public abstract class AbstractProfileTask extends PleaseWaitTask {

    public abstract void onProfileLoaded();

    @Override
    protected final Object runInBackground(Object... args) {
        activity.getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication jpApplication = ChaseApplication.getInstance();
        // The login service is built with the profile service, so the profile service is created
        // first when it is missing; an existing login service is reused as it is.
        if (registry.loginService == null) {
            if (registry.profileService == null) {
                registry.profileService = new ProfileService(applicationContext, jpApplication);
            }
            ProfileService profileService = registry.profileService;
            registry.loginService = new LoginService(applicationContext, jpApplication, profileService);
        }
        LoginService loginService = registry.loginService;
        ChaseApplication application = (ChaseApplication) activity.getApplication();
        // A missing session is replaced with a new one, so reading its authentication cannot fail
        // on a null session.
        if (application.session == null) {
            application.session = new Session();
        }
        return loginService.updateSession(application.session.authentication, false);
    }

    @Override
    protected final void onTaskComplete(Object result) {
        AbstractProfileResponse response = (AbstractProfileResponse) result;
        Intent intent = new Intent(activity, AccountsActivity.class);
        // A null response shows the generic message and a response with errors shows its list;
        // both then go to the accounts screen through this intent.
        if (response == null)
            AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", activity.getString(R.string.generic_error_message), intent);
        else if (response.hasErrors()) {
            List<IServiceError> errors = response.getErrorMessages();
            AtmMobileAuthStepUpUtil.showErrorListThenStart(activity, errors, intent);
        } else onProfileLoaded();
    }
}
