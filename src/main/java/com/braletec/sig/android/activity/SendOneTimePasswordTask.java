/*
 * Requests a one-time passcode for the contact the caller chose, and on success shows any service
 * errors or moves on. The caller passes the chosen contact as params[0] and the full contact list
 * as params[1], which is kept for onTaskComplete. Only when started from
 * DeviceCodeNotFoundActivity does success open DeviceCodeLoginActivity, carrying the contact list
 * and any notification_flow marker.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.widget.Toast;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.OneTimePasswordService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Cast;

import java.io.Serializable;
import java.util.List;

public class SendOneTimePasswordTask extends PleaseWaitTask {
    // One Time Password Contacts.
    private List<OneTimePasswordContact> contacts;

    /**
     * Invokes the request code service.
     */
    @Override
    protected final Object runInBackground(Object... params) {
        // params[0] must be the chosen contact and params[1] the full list, in that order.
        final OneTimePasswordContact chosenContact = (OneTimePasswordContact) params[0];
        this.contacts = (List) Cast.cast(params[1]);

        final OneTimePasswordService service = new OneTimePasswordService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
		// Ensures a session exists, since the request below takes the application's session.
		ChaseApplication application = (ChaseApplication) activity.getApplication();
	    if(application.session == null)
	    	application.session = new Session();
	    
		return service.requestCode(application.session, chosenContact.getMethod(), chosenContact.getId(), null, "2", true);
    }
    
    @Override
    protected final void onTaskComplete(Object resultObj) {
        final JPResponse response = (JPResponse) resultObj;

        if (response.hasErrors()) {
            UiHelper.showServiceErrorsDialog(activity, response.getErrors());
        } else {
            // Only continue to the code login screen when started from the device code not found screen
            if (activity.getClass().equals(DeviceCodeNotFoundActivity.class)) {
                Toast.makeText(activity, R.string.message_code_sent, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(activity, DeviceCodeLoginActivity.class);
                // Set only in runInBackground. It is cast to Serializable, so the caller's list
                // must be a serializable implementation such as ArrayList.
                intent.putExtra("otp_contacts", (Serializable) contacts);

                final boolean hasNotificationFlow = this.activity.getIntent() != null &&
                        this.activity.getIntent().hasExtra("notification_flow");

                // The marker is passed on only when the starting activity's own intent carried it.
                if (hasNotificationFlow) {
                    intent.putExtra("notification_flow", true);
                }

                activity.startActivity(intent);
            }
        }
    }
}
