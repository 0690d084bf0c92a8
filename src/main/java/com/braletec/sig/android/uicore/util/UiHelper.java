/*
 * Builds dialogs through CoreDialogUtil and hands each one to the dialog fragment helper's show
 * method along with the hosting activity. Every public method is therefore a single show call or a
 * loop of them. The string passed right after the activity selects the dialog kind, such as
 * "dialogError", "dialogErrorFinishActivity", "dialogErrorFinishStartActivity" or
 * "dialogErrorCallable"; in a few methods a caller string fills that slot instead. Service errors
 * go through showServiceErrorDialogOfType, which looks for a customer service phone attribute to
 * choose between a callable dialog and a plain message. The list methods either show only the
 * first error or show one dialog per error.
 */
package com.braletec.sig.android.uicore.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.DeviceCodeLoginActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.ServiceErrorAttribute;
import com.braletec.sig.android.uicore.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Consolidates the code for the tasks which directly affect the UI, such as showing and dismissing dialogs.
 */
public class UiHelper {

    public static void showPleaseWaitDialog(Activity activity, boolean isFullView) {
        ChaseDialogFragment.show(CoreDialogUtil.createPleaseWait(activity, isFullView), activity);
    }

    public static void dismissPleaseWaitDialog(Activity activity) {
        // The lookup uses the tag "dialogPleaseWait", so it only finds a please-wait dialog that
        // was added under that tag. When none is showing, the lookup yields null and nothing
        // happens. dismissAllowingStateLoss lets this run even after the activity has saved its
        // state.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogPleaseWait");
        if (dialog != null) dialog.dismissAllowingStateLoss();
    }

    public static void showSimpleDialog(Activity activity, String message) {
        ChaseDialogFragment.show(CoreDialogUtil.createOkDialog(activity, "dialogSimple", null, message, true), activity);
    }

    public static void showErrorFinishActivityDialog(Activity activity, String message) {
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogErrorFinishActivity", null, message), activity);
    }

    public static void showErrorDialogWithTitle(JPActivity activity, String title, String error) {
         ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogErrorFinishActivity", title, error), activity);
    }

    public static void showErrorFinishActivityResDialog(Activity activity, int message) {
        // The resource id is turned into text here, so an id that is not a string resource fails
        // before any dialog is built.
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogErrorFinishActivity", null, activity.getString(message)), activity);
    }

    public static void showErrorDialog(Activity activity, int message) {
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogError", null, activity.getString(message)), activity);
    }

    public static void showErrorDialogWithTitleRes(JPActivity activity, int title, int message) {
        // Both the title and the message are resource ids, resolved through the activity.
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogError", activity.getString(title), activity.getString(message)), activity);
    }

    public static void showDeviceCodeLoginDialog(DeviceCodeLoginActivity devCodeLoginAct, String phone) {
        // The phone string goes in the position the other calls use for the dialog kind. The title
        // is R.string.marketing_call_confirmation and the message is R.string.marketing_call_us.
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(devCodeLoginAct, phone, devCodeLoginAct.getString(R.string.marketing_call_confirmation), devCodeLoginAct.getString(R.string.marketing_call_us)), devCodeLoginAct);
    }

    public static void showServiceErrorDialog(Activity activity, IServiceError error) {
        showServiceErrorDialogOfType(activity, error, "dialogError");
    }

    private static void showServiceErrorDialogOfType(
            Activity activity, IServiceError error, String type) {
        // There are three outcomes: a phone attribute gives a callable dialog with title, message
        // and number; otherwise a blank title gives an untitled message and a non-blank title
        // gives a titled one. For example, attributes [{key "lang"}, {key "custSvcPhone", value
        // "P"}] select the callable dialog with "P". Attributes with no such key make
        // buildCustSvcPhoneMap return null, so control drops to the title check rather than to the
        // inner else.
        if (error.getAttributes() != null && error.getAttributes().size() > 0 && buildCustSvcPhoneMap(error.getAttributes()) != null) {
            Map customerServicePhoneMap = buildCustSvcPhoneMap(error.getAttributes());
            if (customerServicePhoneMap != null && customerServicePhoneMap.containsKey("custSvcPhone")) {
                String custPhoneNumber = (String) customerServicePhoneMap.get("custSvcPhone");
                // The callable variant always uses the "dialogErrorCallable" kind, whatever type
                // was passed in.
                ChaseDialogFragment.show(CoreDialogUtil
                        .createWithCall(activity, "dialogErrorCallable",
                                error.getTitle(), error.getMessage(), custPhoneNumber), activity);
            } else {
                ChaseDialogFragment.show(CoreDialogUtil
                        .createMessage(activity, type,
                                null, error.getMessage()), activity);
            }
        } else if (StringUtil.isBlank(error.getTitle())) {
            ChaseDialogFragment.show(CoreDialogUtil
                    .createMessage(activity, type,
                            null, error.getMessage()), activity);
        } else {
            ChaseDialogFragment.show(CoreDialogUtil
                    .createMessage(activity, type,
                            error.getTitle(), error.getMessage()), activity);
        }
    }

    /**
     * Scans every attribute and returns null unless some attribute's key equals "custSvcPhone".
     * Each match replaces the map, so with values "A" then "B" the result holds "B". Attributes
     * with a null key are skipped. Every element is cast to ServiceErrorAttribute, so any other
     * element type throws ClassCastException.
     */
    private static HashMap buildCustSvcPhoneMap(List attrList) {
        HashMap custSvcPhoneHash = null;
        for(int i=0; i < attrList.size(); i++) {
            if(((ServiceErrorAttribute)attrList.get(i)).getKey()!=null && ((ServiceErrorAttribute)attrList.get(i)).getKey().contentEquals("custSvcPhone")) {
                    custSvcPhoneHash = new HashMap();
                    custSvcPhoneHash.put("custSvcPhone", ((ServiceErrorAttribute)attrList.get(i)).getValue());
            }
        }
        return custSvcPhoneHash;
    }

    public static void showNavDrawerErrorDialog(AuthenticatedNavDrawerActivity activity, String type, IServiceError error) {
        // The caller picks the dialog kind, and the error's title is not passed on.
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, type, null, error.getMessage()), activity);
    }

    public static void showTitledErrorDialog(JPActivity activity, String title, String error) {
            // The title argument goes into the dialog-kind position, while the title slot is left
            // null and the error text is the message.
            ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, title, null, error), activity);
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        // Same shape as showTitledErrorDialog, but it accepts any Activity.
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, title, null, message), activity);
    }


    public static void showFirstErrorDialog(JPActivity activity, String dialogType,
            List errors) {
        // Only index 0 produces a dialog, so a list of three errors shows just the first message
        // with the caller's dialogType. An empty list shows nothing, and a null list throws
        // NullPointerException.
        int i = 0;

        for (int size = errors.size(); i < size; ++i) {
            IServiceError error = (IServiceError) errors.get(i);
            if (i == 0) {
                ChaseDialogFragment.show(CoreDialogUtil
                        .createMessage(activity, dialogType,
                                null, error.getMessage()), activity);
            }
        }
    }


    public static void showServiceErrorsDialog(Activity activity, List<IServiceError> errors) {
        // The first error gets a titled finish-activity dialog. Every later error goes through
        // showServiceErrorDialogOfType as "dialogError", so three errors produce three dialogs.
        int i = 0;

        for (int size = errors.size(); i < size; ++i) {
            IServiceError error = errors.get(i);
            if (i == 0) {
                ChaseDialogFragment.show(CoreDialogUtil
                        .createMessage(activity,
                                "dialogErrorFinishActivity",
                                error.getTitle(), error.getMessage()), activity);
            } else {
                showServiceErrorDialogOfType(activity, error, "dialogError");
            }
        }
    }

    public static void showErrorListDialog(Activity activity, List<IServiceError> errors) {
        showErrorListDialogOfType(activity, errors, "dialogError");
    }

    public static void showErrorListDialogOfType(Activity activity, List<IServiceError> errors, final String type) {
        // A null list is ignored. The try around each error stops one failing error from blocking
        // the dialogs for the rest.
        if (errors == null) return;

        for (IServiceError error : errors) {
            try {
                showServiceErrorDialogOfType(activity, error, type);
            } catch (Exception e) {
            }
        }
    }

    public static void showUnableToConnectFinishDialog(Activity activity) {
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogErrorFinishActivity", null, activity.getString(R.string.error_unable_to_connect)), activity);
    }

    public static void showUnableToConnectDialog(Activity activity) {
        ChaseDialogFragment.show(CoreDialogUtil.createMessage(activity, "dialogError", null, activity.getString(R.string.error_unable_to_connect)), activity);
    }

    public static void showServiceErrorStartActivityDialog(Activity callingActivity,
                                                           IServiceError error,
                                                           Intent startActivity) {
        // The intent is handed to the dialog together with the "dialogErrorFinishStartActivity"
        // kind and the error's title and message.
        ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(callingActivity, "dialogErrorFinishStartActivity", error.getTitle(), error.getMessage(), startActivity), callingActivity);
    }

    public static void showErrorStartActivityDialog(JPActivity activity, String title, String error, Intent intent) {
        ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(activity, "dialogErrorFinishStartActivity", title, error, intent), activity);
    }

    public static void showFirstErrorStartActivityDialog(JPActivity activity,
                                                         List errors, Intent intent) {
        // The first error gets the intent-carrying dialog and later ones get plain "dialogError"
        // dialogs. An empty list shows nothing.
        int i = 0;


        for (int size = errors.size(); i < size; ++i) {
            IServiceError error = (IServiceError) errors.get(i);
            if (i == 0) {
                showServiceErrorStartActivityDialog(activity, error, intent);
            } else {
                showServiceErrorDialogOfType(activity, error, "dialogError");
            }
        }
    }

}
