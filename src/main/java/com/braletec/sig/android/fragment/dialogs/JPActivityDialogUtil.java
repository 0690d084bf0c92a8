/*
 * Builds dialogs bound to a particular activity. Unlike the other dialog utilities, it holds no
 * static application reference and resolves each resource string through the activity passed in.
 * Each factory returns a fresh builder with tag, layout, text and buttons set, and leaves display
 * and button handling to the caller. Some button labels are Spanish literals written in the code
 * rather than resources.
 */
package com.braletec.sig.android.fragment.dialogs;

import android.app.Activity;

import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.util.StringUtil;

public class JPActivityDialogUtil {

    /**
     * The body comes from the dialog_spanish_disclaimer layout and no message is set, only a
     * resource title and a literal positive label. The activity is used only to read the title.
     */
    public static ChaseDialogBuilder spanishDisclaimerDialog(JPActivity activity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogSpanishDisclaimer";
        builder.layoutResId = R.layout.dialog_spanish_disclaimer;
        builder.cancelable = true;
        builder.title = activity.getString(R.string.spanish_disclaimer_red_text);
        builder.positiveButtonText = "Continuar";
        return builder;
    }

    /**
     * Three-button dialog that is not cancelable, on the extended layout with buttonsInLayout.
     * Positive is rate now, neutral is later and negative is no thanks, so a listener must handle
     * all three slots.
     */
    public static ChaseDialogBuilder rateAppDialog(JPActivity activity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogRateApp";
        builder.title = activity.getString(R.string.rate_app_title);
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.cancelable = false;
        builder.buttonsInLayout = true;
        builder.positiveButtonText = activity.getString(R.string.rate_app_rate_now);
        builder.neutralButtonText = activity.getString(R.string.rate_app_later);
        builder.negativeButtonText = activity.getString(R.string.rate_app_no_thanks);
        // The message comes from StringUtil.getFormattedString, given the activity, the
        // rate_app_message id and the already-resolved app_name string.
        builder.message = StringUtil.getFormattedString(activity, R.string.rate_app_message, activity.getString(R.string.app_name));
        return builder;
    }

    /**
     * Shares its title, message and literal labels with languageSpeedbumpDialog, with "Cancelar"
     * in the positive slot and "Continuar" in the negative slot in both. It adds a neutral
     * okay_message button and the extended layout.
     */
    public static ChaseDialogBuilder languageSpeedbumpLinkDialog(JPActivity activity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogLanguageSpeedbumpLink";
        builder.title = activity.getString(R.string.language_speedbump_title);
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.cancelable = false;
        builder.buttonsInLayout = true;
        builder.positiveButtonText = "Cancelar";
        builder.negativeButtonText = "Continuar";
        builder.neutralButtonText = activity.getString(R.string.okay_message);
        builder.message = activity.getString(R.string.language_speed_bump_message);
        return builder;
    }

    /**
     * Accepts any Activity because it needs only getString. It is the two-button form of
     * languageSpeedbumpLinkDialog, with no layout or buttonsInLayout set.
     */
    public static ChaseDialogBuilder languageSpeedbumpDialog(Activity activity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogLanguageSpeedbump";
        builder.cancelable = false;
        builder.title = activity.getString(R.string.language_speedbump_title);
        builder.message = activity.getString(R.string.language_speed_bump_message);
        builder.positiveButtonText = "Cancelar";
        builder.negativeButtonText = "Continuar";
        return builder;
    }

    /**
     * Generic OK/cancel dialog whose tag and message both come from the caller. It is not
     * cancelable, so its two buttons are the only exits.
     */
    public static ChaseDialogBuilder createActivityDialog(Activity activity, String tag, String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = tag;
        builder.cancelable = false;
        builder.message = message;
        builder.positiveButtonText = activity.getString(R.string.ok);
        builder.negativeButtonText = activity.getString(R.string.button_cancel);
        return builder;
    }

    /**
     * Cancelable alert whose title, message and close label are all read through the given
     * activity.
     */
    public static ChaseDialogBuilder secondaryUserAlertsDialog(AccountsActivity accountsActivity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogAlertsSecondaryUser";
        builder.cancelable = true;
        builder.title = accountsActivity.getString(R.string.alerts_stop);
        builder.message = accountsActivity.getString(R.string.alerts_secondary_signer);
        builder.positiveButtonText = accountsActivity.getString(R.string.button_close);

        return builder;
    }


}
