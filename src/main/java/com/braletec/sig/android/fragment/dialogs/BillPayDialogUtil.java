/*
 * Builds the bill-pay and payee dialogs as pre-filled builders. Each static factory creates a
 * fresh builder and sets its tag, cancel flag, text and button labels, then returns it so the
 * caller can show it and handle its buttons. Fixed text comes from string resources read through
 * one application instance held in a static field. Text supplied by the caller is stored as given.
 * A few factories start from another factory and then overwrite fields, so addManagePayeeDialog,
 * createPayeeDialogWithTitle and fraudPayeeDialogWithMessage keep everything from their base
 * except what they replace.
 */
package com.braletec.sig.android.fragment.dialogs;

import android.text.Html;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class BillPayDialogUtil {
    /**
     * Captured once from getInstance when the class is initialised. Every factory below then
     * resolves its resource strings through this same instance on each call, so no text is cached
     * between calls and each call returns an independent builder.
     */
    private static final ChaseApplication application = ChaseApplication.getInstance();

    /**
     * Two-button confirmation that can be dismissed. The positive slot carries the
     * button_skip_payments label and the negative slot carries button_no, so a result handler must
     * treat the positive button as the skip choice.
     */
    public static ChaseDialogBuilder cancelPaymentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "CancelPaymentDialog";
        builder.cancelable = true;
        builder.message = application.getString(R.string.transaction_cancel_warning);
        builder.positiveButtonText = application.getString(R.string.button_skip_payments);
        builder.negativeButtonText = application.getString(R.string.button_no);
        return builder;
    }

    /**
     * Not cancelable and with only a positive close button, so that button is the only exit this
     * builder sets up.
     */
    public static ChaseDialogBuilder canceledRepeatingPaymentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "CanceledRepeatingPaymentDialog";
        builder.cancelable = false;
        builder.message = application.getString(R.string.dialog_canceledrepeatingpayment);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Three-choice dialog that switches to the extended_dialog_contents layout with
     * buttonsInLayout set, the pairing both three-button factories in this file use. Positive maps
     * to dialog_option_textgroup_all, neutral to dialog_button_onetime and negative to
     * button_back, so a handler tells the all-series choice from the one-time choice by slot.
     */
    public static ChaseDialogBuilder cancelRepeatingPaymentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "CancelRepeatingPaymentDialog";
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.buttonsInLayout = true;
        builder.cancelable = true;
        builder.message = application.getString(R.string.dialog_cancelrepeatingpayment);
        builder.positiveButtonText = application.getString(R.string.dialog_option_textgroup_all);
        builder.negativeButtonText = application.getString(R.string.button_back);
        builder.neutralButtonText = application.getString(R.string.dialog_button_onetime);
        return builder;
    }

    /**
     * Same shape and slot mapping as cancelRepeatingPaymentDialog, with edit labels: positive is
     * button_repeating_edit, neutral is button_onetime_edit and negative is button_back.
     */
    public static ChaseDialogBuilder editRepeatingPaymentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "EditRepeatingPaymentDialog";
        builder.layoutResId = R.layout.extended_dialog_contents;
        builder.buttonsInLayout = true;
        builder.cancelable = true;
        builder.message = application.getString(R.string.dialog_editrepeatingpayment);
        builder.positiveButtonText = application.getString(R.string.button_repeating_edit);
        builder.negativeButtonText = application.getString(R.string.button_back);
        builder.neutralButtonText = application.getString(R.string.button_onetime_edit);
        return builder;
    }

    /**
     * The caller's message is stored exactly as given, with no HTML conversion, unlike
     * optionalProductFeeDialog and notEnrolledNoOnUsDialog.
     */
    public static ChaseDialogBuilder skippedSinglePaymentDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "SkippedSinglePaymentDialog";
        builder.cancelable = false;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Fixed resource title with a caller-supplied message. It is not cancelable, so the positive
     * close button is its only exit.
     */
    public static ChaseDialogBuilder deletePayeeConfirmDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DeletePayeeConfirmDialog";
        builder.cancelable = false;
        builder.title = application.getString(R.string.dialog_payee_deleted_title);
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Destructive confirmation with the delete label in the positive slot and cancel in the
     * negative slot. The cancel flag is false, so one of these two buttons must be chosen.
     */
    public static ChaseDialogBuilder deletePayeeAlertDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DeletePayeeAlertDialog";
        builder.cancelable = false;
        builder.message = application.getString(R.string.dialog_deletepayee);
        builder.positiveButtonText = application.getString(R.string.button_delete_text);
        builder.negativeButtonText = application.getString(R.string.button_cancel);
        return builder;
    }

    /**
     * Both title and message come from the caller. A null argument is stored as is and is not
     * replaced by any default text.
     */
    public static ChaseDialogBuilder duplicateUnivPayeeDialog(String title, String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DuplicateUnivPayeeDialog";
        builder.cancelable = true;
        builder.title = title;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.dialog_duplicatepayee_positivebutton);
        builder.negativeButtonText = application.getString(R.string.button_cancel);
        return builder;
    }

    /**
     * Starts from addPayeeDialog, so it keeps that dialog's title, OK positive button, caller
     * message and non-cancelable flag. It then replaces only the tag and adds a negative
     * button_add_payee label. Any change made to addPayeeDialog therefore also changes this
     * dialog.
     */
    public static ChaseDialogBuilder addManagePayeeDialog(String message) {
        ChaseDialogBuilder builder = addPayeeDialog(message);
        builder.tag = "AddManagePayeeDialog";
        builder.negativeButtonText = application.getString(R.string.button_add_payee);
        return builder;
    }

    /**
     * Base payee dialog. addManagePayeeDialog and createPayeeDialogWithTitle call it first and
     * then overwrite fields on the builder it returns.
     */
    public static ChaseDialogBuilder addPayeeDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "AddPayeeDialog";
        builder.cancelable = false;
        builder.title = application.getString(R.string.dialog_findpayee_title);
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.button_ok);
        return builder;
    }

    /**
     * Replaces only the title of addPayeeDialog. The tag stays AddPayeeDialog, so both dialogs
     * share one tag. Note that the arguments come in the order message, then title.
     */
    public static ChaseDialogBuilder createPayeeDialogWithTitle(String message, String title) {
        ChaseDialogBuilder builder = addPayeeDialog(message);
        builder.title = title;
        return builder;
    }

    /**
     * Fully resource-driven and not cancelable. fraudPayeeDialogWithMessage starts from this
     * builder.
     */
    public static ChaseDialogBuilder fraudPayeeDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "FraudPayeeDialog";
        builder.cancelable = false;
        builder.title = application.getString(R.string.dialog_payee_fraud_title);
        builder.message = application.getString(R.string.dialog_payee_fraud_message);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Keeps the FraudPayeeDialog tag, the fraud title and the close button, and swaps in the
     * caller's message. Both fraud variants therefore share one tag.
     */
    public static ChaseDialogBuilder fraudPayeeDialogWithMessage(String message) {
        ChaseDialogBuilder builder = fraudPayeeDialog();
        builder.message = message;
        return builder;
    }

    public static ChaseDialogBuilder optionalProductFeeDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "OptionalProductFeeDialog";
        // Html.fromHtml parses the markup and toString keeps only the text, so "<b>Fee</b>
        // applies" becomes "Fee applies" and the bold styling is lost. The null check keeps a null
        // message null instead of handing it to the parser.
        builder.message = message == null ? null : Html.fromHtml(message).toString();
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.skyr_continue_download);
        builder.negativeButtonText = application.getString(R.string.button_cancel);
        return builder;
    }

    /**
     * Title and message are both caller text used unchanged, and the dialog is cancelable.
     */
    public static ChaseDialogBuilder creditCardLegalAgreementDialog(String message, String title) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "CreditCardLegalAgreementDialog";
        builder.message = message;
        builder.cancelable = true;
        builder.title = title;
        builder.positiveButtonText = application.getString(R.string.button_cancel);
        builder.negativeButtonText = application.getString(R.string.ios_card_agree);
        return builder;
    }

    public static ChaseDialogBuilder notEnrolledNoOnUsDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "NotEnrolledNoOnUsDialog";
        builder.cancelable = false;
        String message = application.getString(R.string.dialog_notenrolled_noonus);
        // The resource string goes through the same guarded HTML-to-plain-text conversion as
        // optionalProductFeeDialog, so any markup in the resource does not reach the dialog as
        // tags.
        builder.message = message == null ? null : Html.fromHtml(message).toString();
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * cancelable is never set here, so this dialog keeps whatever default the builder starts with.
     * The positive slot carries the retake label and the negative slot carries cancel.
     */
    public static ChaseDialogBuilder retakeImagePayeeDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "RetakeImagePayeeDialog";
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.dialogerror_retakevideo);
        builder.negativeButtonText = application.getString(R.string.dialogerror_cancel);
        return builder;
    }

    /**
     * The caller supplies message, then title. The dialog is cancelable and has a single OK
     * button.
     */
    public static ChaseDialogBuilder paymentStatusDialog(String message, String title) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogPaymentStatus";
        builder.cancelable = true;
        builder.message = message;
        builder.title = title;
        builder.positiveButtonText = application.getString(R.string.button_ok);
        return builder;
    }

    /**
     * Fixed-text, cancelable notice with a single OK button, built entirely from resources.
     */
    public static ChaseDialogBuilder invalidAmountDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogInvalidAmount";
        builder.cancelable = true;
        builder.message = application.getString(R.string.dialog_detail_invalid_signed_amount);
        builder.positiveButtonText = application.getString(R.string.button_ok);
        return builder;
    }

}
