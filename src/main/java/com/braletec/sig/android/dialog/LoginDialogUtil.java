/*
 * Builds preconfigured dialog builders for two login failures: a fingerprint error with only an OK
 * button, and a too-many-attempts notice with reset-password and no buttons. All text comes from
 * string resources through one application reference that is read once, when the class loads.
 * Before building the attempts dialog, the code checks whether any activity can dial. Only if one
 * can does it pick the longer message and add a call button.
 */
package com.braletec.sig.android.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class LoginDialogUtil {

    /**
     * Read once when the class loads and never reassigned, so the application instance must
     * already exist by then; every builder method depends on it.
     */
    private static final ChaseApplication chaseApplication = ChaseApplication.getInstance();

    public static ChaseDialogBuilder createFingerprintCriticalDialog() {
        ChaseDialogBuilder chaseDialogBuilder = new ChaseDialogBuilder();
        chaseDialogBuilder.tag = "dialogForFingerprintCritical";
        chaseDialogBuilder.title = chaseApplication.getString(R.string.fp_alert_title);
        chaseDialogBuilder.message = chaseApplication.getString(R.string.fp_alert_exceptionmsg);
        chaseDialogBuilder.cancelable = false;

        chaseDialogBuilder.positiveButtonText = chaseApplication.getString(R.string.ok);
        return chaseDialogBuilder;
    }


    public static ChaseDialogBuilder createTooManyAttemptsDialog() {
        ChaseDialogBuilder chaseDialogBuilder = new ChaseDialogBuilder();
        chaseDialogBuilder.tag = "dialogForToManyLoginAttempts";
        chaseDialogBuilder.layoutResId = R.layout.login_retry_exceeded_dialog_layout;
        chaseDialogBuilder.buttonsInLayout = true;
        chaseDialogBuilder.title = chaseApplication.getString(R.string.user_max_tries_exceeded_title);
        chaseDialogBuilder.positiveButtonText = chaseApplication.getString(R.string.reset_password);
        chaseDialogBuilder.negativeButtonText = chaseApplication.getString(R.string.no);

        // With a dialer present, the message and the neutral call button are set together; without
        // one, no neutral button text is set.
        if (isPhoneEnabled()) {
            chaseDialogBuilder.message = chaseApplication.getString(R.string.user_max_tries_exceeded_two);
            chaseDialogBuilder.neutralButtonText = chaseApplication.getString(R.string.user_max_tries_call);
        } else {
            chaseDialogBuilder.message = chaseApplication.getString(R.string.user_max_tries_exceeded_one);
        }

        return chaseDialogBuilder;
    }

    private static boolean isPhoneEnabled() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:18005550199"));
        // This will return a list of all of the available software components
        // that can handle dialing
        final PackageManager packageManager = chaseApplication.getPackageManager();
        // An empty match list, as on a device with no dialer, gives false.
        return packageManager.queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
