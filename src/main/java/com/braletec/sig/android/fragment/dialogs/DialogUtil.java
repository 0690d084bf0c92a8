/*
 * Builds general account, enrollment, sign-in and fingerprint dialogs as pre-filled builders, with
 * one fresh builder per call carrying tag, text, cancel flag and button labels. Several titles and
 * messages are written as string literals in the code rather than looked up as resources. Button
 * labels and the remaining text come from string resources through a static application reference.
 * userLockedDialog is the only factory that takes its tag from the caller, so the same text can
 * appear under different tags.
 */
package com.braletec.sig.android.fragment.dialogs;

import android.text.Html;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class DialogUtil {
    /**
     * Obtained once at class initialisation and used by every factory here for button labels and
     * resource text.
     */
    private static final ChaseApplication application = ChaseApplication.getInstance();

    /**
     * Caller message with a fixed resource title. The dialog is cancelable and has a single close
     * button.
     */
    public static ChaseDialogBuilder userRecordUpdateDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogUpdateUserRecord";
        builder.message = message;
        builder.cancelable = true;
        builder.title = application.getString(R.string.dialog_update_user_record_title);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * cancelable is not set, so the builder's default applies to this dialog.
     */
    public static ChaseDialogBuilder accountNumberInfoDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogAccountNumberInformation";
        // The HTML literal is flattened to plain text: tags are dropped and each <br> becomes a
        // line break. For example, "<b>Account Number </b><br>" yields "Account Number " followed
        // by a newline. Because toString is called, the bold styling does not survive.
        builder.message = Html.fromHtml(
            "<b>Account Number </b><br>"
                + " You can find your account number at the bottom of any of your checks or on your statement.<br><br>"
                + " <b>Debit/Credit Card Number </b><br> You'll find your debit/credit card number on your card.<br><br>"
                + " Note: If you have more than one account, you'll only need to choose one of them. You'll see all other available accounts when you log in using your new User ID and Password.")
            .toString();
        builder.title = application.getString(R.string.manage_your_accounts);
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Two buttons: the negative slot uses button_cancel_text and the positive slot uses
     * dialogerror_ok. The dialog can also be dismissed, since cancelable is true.
     */
    public static ChaseDialogBuilder fingerPrintSwitchOverDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogSwitchOverFingerPrintToCurrentUser";
        builder.message = application.getString(R.string.dialog_touch_id_switch_over_message);
        builder.cancelable = true;
        builder.negativeButtonText = application.getString(R.string.button_cancel_text);
        builder.positiveButtonText = application.getString(R.string.dialogerror_ok);
        return builder;
    }

    public static ChaseDialogBuilder fingerPrintNotEnrolledDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogFingerPrintNotEnroll";
        builder.message = application.getString(R.string.dialog_touch_id_not_enroll_error_message);
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    public static ChaseDialogBuilder duplicateEnrollmentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogDuplicateEnrollment";
        builder.cancelable = false;
        // Title and message are literals rather than resources. The \n in the message splits it
        // into two lines.
        builder.title = "You've already enrolled your accounts";
        builder.message = "Our records indicate that you already have a User ID.\n"
            + "If you need help logging in, please tap \"Forgot User ID or Password?\" on the Log in screen.";
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * Not cancelable. The literal message is one sentence pair joined across two source lines with
     * a space and no line break between them.
     */
    public static ChaseDialogBuilder invalidTokenCodeDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogInvalidTokenCode";
        builder.cancelable = false;
        builder.message = "You've entered an incorrect Identification Code or Token Code. "
            + "Please verify the code and your password and try again";
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    public static ChaseDialogBuilder invalidCodeDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogInvalidCode";
        builder.cancelable = false;
        // The \n in the concatenated literal puts the retry instruction on its own line below the
        // heading text.
        builder.message = "Invalid Identification Code" + "\nPlease check the code you received and try again.";
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * The tag comes from the caller, and a null tag is stored unchanged. The locked-user title and
     * message are literals, and the dialog is not cancelable, so the close button is the only
     * exit.
     */
    public static ChaseDialogBuilder userLockedDialog(String tag) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = tag;
        builder.title = "Your User ID is locked";
        builder.message = "You've exceeded the maximum number of verification attempts. "
            + "As a result, we've disabled your User ID and Password to protect your confidential financial information. "
            + "Please tap \"Forgot User ID or Password?\" on the log in screen.";

        builder.cancelable = false;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

}
