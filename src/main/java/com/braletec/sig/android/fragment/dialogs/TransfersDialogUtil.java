/*
 * Builds transfer and scheduled-payment dialogs as pre-filled builders, with one fresh builder per
 * call and labels read through a static application reference. Three factories take int string
 * resource ids for the message and button labels and resolve them here, so one dialog shape can
 * carry different wording chosen by the caller. The other factories take caller text or fixed
 * resources. Messages that may hold HTML markup are reduced to plain text before being stored.
 */
package com.braletec.sig.android.fragment.dialogs;

import android.text.Html;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class TransfersDialogUtil {

    /**
     * Read once at class initialisation. Each factory resolves its strings through it on every
     * call.
     */
    private static final ChaseApplication application = ChaseApplication.getInstance();

    /**
     * Caller message with a positive dialogerror_ok and a negative alert_exit, the same labels
     * verificationDialog uses.
     */
    public static ChaseDialogBuilder duplicateIdDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DuplicateDialogId";
        builder.cancelable = true;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.dialogerror_ok);
        builder.negativeButtonText = application.getString(R.string.alert_exit);
        return builder;
    }

    /**
     * Close-only, cancelable notice. cancelAllConfirmDialog, cutOffTimeDialog,
     * disclaimerMessageDialog and transferErrorDialog have the same shape and differ only in tag.
     */
    public static ChaseDialogBuilder transfersWarningDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogTransfersWarning";
        builder.cancelable = true;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    public static ChaseDialogBuilder beforeToAccountDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogBeforeToAccount";
        builder.cancelable = true;
        String message = application.getString(R.string.dialog_text_select_to_account_first);
        // Guarded HTML-to-plain-text conversion of a resource string, so markup in the resource is
        // stripped and a null result stays null.
        builder.message = message == null ? null : Html.fromHtml(message).toString();
        // The only button set is neutral; no positive or negative label is assigned.
        builder.neutralButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Each int is a string resource id looked up through getString when the builder is made, not
     * when it is shown. message fills the body, skip the positive label and delete the negative
     * label.
     */
    public static ChaseDialogBuilder oneTimeCancelOptionsDialog(int message, int skip, int delete) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogCancelOptionsOneTime";
        builder.cancelable = true;
        builder.message = application.getString(message);
        builder.positiveButtonText = application.getString(skip);
        builder.negativeButtonText = application.getString(delete);
        return builder;
    }

    /**
     * Three-button form of oneTimeCancelOptionsDialog on the extended layout with buttonsInLayout.
     * skip goes to the positive slot, cancel to the negative slot and skipAndCancelAll to the
     * neutral slot, so the all-series choice arrives on the neutral button.
     */
    public static ChaseDialogBuilder repeatingCancelOptionsDialog(int message, int skip, int cancel,
        int skipAndCancelAll) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogCancelOptionsRepeating";
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.buttonsInLayout = true;
        builder.cancelable = true;
        builder.message = application.getString(message);
        builder.positiveButtonText = application.getString(skip);
        builder.negativeButtonText = application.getString(cancel);
        builder.neutralButtonText = application.getString(skipAndCancelAll);
        return builder;
    }

    /**
     * Same layout and slot mapping as repeatingCancelOptionsDialog with edit wording: edit is
     * positive, cancel is negative and editAll is neutral.
     */
    public static ChaseDialogBuilder editRepeatingDialog(int message, int edit, int cancel, int editAll) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogEditRepeating";
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.buttonsInLayout = true;
        builder.cancelable = true;
        builder.message = application.getString(message);
        builder.positiveButtonText = application.getString(edit);
        builder.negativeButtonText = application.getString(cancel);
        builder.neutralButtonText = application.getString(editAll);
        return builder;
    }

    public static ChaseDialogBuilder cancelAllConfirmDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogCancelAllConfirm";
        builder.cancelable = true;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * The caller supplies message, then title. The dialog is cancelable with a single close
     * button.
     */
    public static ChaseDialogBuilder skipConfirmDialog(String message, String title) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogSkipConfirm";
        builder.cancelable = true;
        builder.message = message;
        builder.title = title;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Fixed resource message with no title. It is not cancelable, so the close button is the only
     * exit.
     */
    public static ChaseDialogBuilder mustFillOutFieldsDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogMustFillOutFieldsBeforeMemo";
        builder.cancelable = false;
        builder.message = application.getString(R.string.zelle_error_message_memo_field_max);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Caller message under a fixed wireagreement_dialog_title, with one close button.
     */
    public static ChaseDialogBuilder wireAgreementDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "wireAgreementDialog";
        builder.cancelable = true;
        builder.message = message;
        builder.title = application.getString(R.string.wireagreement_dialog_title);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Three-button agreement prompt that is not cancelable. The disagree label goes in the
     * positive slot, the agree label in the neutral slot, and the caller's label in the negative
     * slot.
     */
    public static ChaseDialogBuilder agreementWarningDialog(String message, String negativeButtonText) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "AgreementWarningDialog";
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.buttonsInLayout = true;
        builder.cancelable = false;
        // Markup in the message is flattened to text, so "Read <i>terms</i>" becomes "Read terms".
        // A null message stays null.
        builder.message = message == null ? null : Html.fromHtml(message).toString();
        builder.positiveButtonText = application.getString(R.string.zelle_button_disagree);
        builder.negativeButtonText = negativeButtonText;
        builder.neutralButtonText = application.getString(R.string.zelle_button_agree);
        return builder;
    }

    /**
     * Sets no title or message. It uses the dialog_verification layout with customizeView and
     * buttonsInLayout on, and the labels are alert_exit for negative and dialogerror_ok for
     * positive.
     */
    public static ChaseDialogBuilder verificationDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "TransfersVerificationDialog";
        builder.layoutResId = R.layout.dialog_verification;
        builder.customizeView = true;
        builder.cancelable = true;
        builder.buttonsInLayout = true;
        builder.negativeButtonText = application.getString(R.string.alert_exit);
        builder.positiveButtonText = application.getString(R.string.dialogerror_ok);
        return builder;
    }

    public static ChaseDialogBuilder cutOffTimeDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogCutOffTIme";
        builder.message = message;
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    public static ChaseDialogBuilder disclaimerMessageDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogDisclaimerTextMessage";
        builder.message = message;
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Same shape as transfersWarningDialog; only the tag string tells the two apart.
     */
    public static ChaseDialogBuilder transferErrorDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "trasnferDialogError";
        builder.message = message;
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }
}
