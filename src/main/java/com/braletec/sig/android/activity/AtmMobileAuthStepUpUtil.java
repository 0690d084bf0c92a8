/*
 * Static helpers that check the signed-in profile before the ATM mobile authentication step-up,
 * then send the user to a dialog, to AtmMobileAuthActivity, or to an error. launchAtmMobileAuth is
 * the entry point. It requires the "mobile_eatm_rjm_allow" feature, then shows the best-practices
 * dialog through showAtmAuthDialog when hasMobileEatmAccess holds, and otherwise starts the auth
 * activity. A profile without the feature always ends in showRjmError, whose task-root path goes
 * through showErrorThenStart to reach AccountsActivity. Each method replaces a null application
 * session with an empty Session before it reads the profile.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.List;

public class AtmMobileAuthStepUpUtil {
    /**
     * The profile id is sent as the dialog payload. The session is ensured on the singleton before
     * the feature check, and again on the activity's own application object before it is read.
     */
    public static void launchAtmMobileAuth(JPActivity activity) {
        ChaseApplication application = ChaseApplication.getInstance();
        if(application.session == null) {
            application.session = new Session();
        }

        if(application.session.profile.hasFeature("mobile_eatm_rjm_allow")) {
            ChaseApplication activityApplication = (ChaseApplication) activity.getApplication();
            if(activityApplication.session == null) {
                activityApplication.session = new Session();
            }

            Session session = activityApplication.session;
            if(AtmMobileAuthStepUpUtil.hasMobileEatmAccess()) {
                AtmMobileAuthStepUpUtil.showAtmAuthDialog(activity, session.profile.getProfileId());
            } else {
                activity.startActivity(new Intent(activity, AtmMobileAuthActivity.class));
            }
        } else {
            AtmMobileAuthStepUpUtil.showRjmError(activity);
        }
    }

    public static void showAtmAuthDialog(JPActivity activity, String message) {
        ChaseApplication application = ChaseApplication.getInstance();
        if(application.session == null) {
            application.session = new Session();
        }

        if(application.session.profile.hasFeature("mobile_eatm_rjm_allow")) {
            // Precedence groups this as (access && AccountsActivity) || AtmMobileAuthActivity.
            // Within the feature branch, an AtmMobileAuthActivity gets the dialog, an
            // AccountsActivity gets it only with access, and any other activity is sent to
            // AtmMobileAuthActivity.
            if((AtmMobileAuthStepUpUtil.hasMobileEatmAccess()) && (activity instanceof AccountsActivity) || (activity instanceof AtmMobileAuthActivity)) {
                ChaseDialogBuilder builder = new ChaseDialogBuilder();
                builder.tag = "atm_auth_best_pratices_dialog";
                builder.positiveButtonText = activity.getResources().getString(R.string.button_positive_4);
                builder.payload = message;
                builder.title = activity.getResources().getString(R.string.title_atm_mobile_auth_step_up_util);
                builder.message = activity.getResources().getString(R.string.message_atm_mobile_auth_step_up_util);
                // The builder's tag is also the fragment tag, so the shown dialog can be found
                // under that name in the fragment manager.
                ChaseDialogFragment.newInstance(builder).show(activity.getFragmentManager(), builder.tag);
            } else {
                activity.startActivity(new Intent(activity, AtmMobileAuthActivity.class));
            }
        } else {
            AtmMobileAuthStepUpUtil.showRjmError(activity);
        }
    }

    /**
     * A non-root activity other than AtmMobileAuthOobeActivity shows the error in place. A task
     * root, or the OOBE screen, goes through showErrorThenStart with an empty title and an
     * AccountsActivity intent.
     */
    public static void showRjmError(JPActivity activity) {
        if (!activity.isTaskRoot() && (!(activity instanceof AtmMobileAuthOobeActivity))) {
            UiHelper.showErrorDialog(activity, R.string.rjm_error_message);
        } else {
            AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", activity.getString(R.string.rjm_error_message), new Intent(activity, AccountsActivity.class));
        }
    }

    /**
     * True only when a profile exists, foreign use is enabled and enrollment is not enabled. For
     * example, foreign=true with enrollment=false gives true, while any other mix or a null
     * profile gives false. The session is ensured again before each profile read.
     */
    public static boolean hasMobileEatmAccess() {
        ChaseApplication application = ChaseApplication.getInstance();
        if(application.session == null) {
            application.session = new Session();
        }

        if(application.session.profile != null) {
            ChaseApplication eligibilityApplication = ChaseApplication.getInstance();
            if(eligibilityApplication.session == null) {
                eligibilityApplication.session = new Session();
            }

            if(eligibilityApplication.session.profile.isForeignEnabled()) {
                ChaseApplication restrictionApplication = ChaseApplication.getInstance();
                if(restrictionApplication.session == null) {
                    restrictionApplication.session = new Session();
                }

                if(!restrictionApplication.session.profile.isEnrollmentEnabled()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * False when the profile is null, or when foreign use and enrollment are both disabled; every
     * other profile gives true. For example, foreign=false with enrollment=true returns true, and
     * foreign=true returns true whatever enrollment is.
     */
    public static boolean isRjmSessionValid() {
        ChaseApplication application = ChaseApplication.getInstance();
        if(application.session == null) {
            application.session = new Session();
        }

        if(application.session.profile != null) {
            ChaseApplication eligibilityApplication = ChaseApplication.getInstance();
            if(eligibilityApplication.session == null) {
                eligibilityApplication.session = new Session();
            }

            if(!eligibilityApplication.session.profile.isForeignEnabled()) {
                ChaseApplication restrictionApplication = ChaseApplication.getInstance();
                if(restrictionApplication.session == null) {
                    restrictionApplication.session = new Session();
                }

                if(!restrictionApplication.session.profile.isEnrollmentEnabled()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * A non-root activity without the ATM mobile auth flow flag gets a plain titled error and stays put.
     * Otherwise the flag is cleared before the dialog starts the intent, so it forces
     * navigation only once.
     */
    public static void showErrorThenStart(JPActivity from, String title, String copy, Intent intent) {
        if (!from.isTaskRoot()) {
            ChaseApplication.getInstance();
            if (!ChaseApplication.isAtmMobileAuthFlow()) {
                UiHelper.showErrorDialogWithTitle(from, title, copy);
                return;
            }
        }

        ChaseApplication.getInstance();
        ChaseApplication.setAtmMobileAuthFlow(false);
        UiHelper.showErrorStartActivityDialog(from, title, copy, intent);
    }

    /**
     * Routes the same way as showErrorThenStart, but for a list of service errors. The whole list
     * goes to UiHelper.showServiceErrorsDialog in the in-place case; otherwise the flow flag is
     * cleared and the list goes with the intent to showFirstErrorStartActivityDialog.
     */
    public static void showErrorListThenStart(JPActivity from, List errors, Intent intent) {
        if (!from.isTaskRoot()) {
            ChaseApplication.getInstance();
            if (!ChaseApplication.isAtmMobileAuthFlow()) {
                UiHelper.showServiceErrorsDialog(from, errors);
                return;
            }
        }

        ChaseApplication.getInstance();
        ChaseApplication.setAtmMobileAuthFlow(false);
        UiHelper.showFirstErrorStartActivityDialog(from, errors, intent);
    }
}
