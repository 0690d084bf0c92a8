/*
 * Builds quick-deposit dialogs as pre-filled builders, with one fresh builder per call and labels
 * and text read through a static application reference. Most factories set a fixed tag.
 * customDialog and confirmDialog take the tag from the caller, so one configuration can serve
 * under several tags. The layout-based dialogs set builder flags such as customLayout,
 * customizeView, lockOrientation and buttonsInLayout instead of a message.
 */
package com.braletec.sig.android.fragment.dialogs;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class QuickDepositDialogUtil {
    /**
     * Captured once from getInstance when the class initialises, then used for every resource
     * lookup in this file.
     */
    private static final ChaseApplication application = ChaseApplication.getInstance();

    /**
     * Cancelable success notice with a resource title, a resource message and a done button.
     */
    public static ChaseDialogBuilder successfulEnrollmentDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "qDSuccessfulEnrollmentDialog";
        builder.cancelable = true;
        builder.title = application.getString(R.string.dialog_succ_enrl_title);
        builder.message = application.getString(R.string.dialog_succ_enrl_message);
        builder.positiveButtonText = application.getString(R.string.button_done);
        return builder;
    }

    /**
     * The caller's message is shown with only a close button, and the dialog can be dismissed.
     */
    public static ChaseDialogBuilder limitErrorDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "DialogQDLimitError";
        builder.message = message;
        builder.cancelable = true;
        builder.positiveButtonText = application.getString(R.string.button_close);
        return builder;
    }

    /**
     * No message is set. The body comes from dialog_qd_tool_tip_body with customLayout and
     * buttonsInLayout on. Positive carries the back label and negative carries the next label.
     */
    public static ChaseDialogBuilder toolTipDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogQdToolTip";
        builder.layoutResId = R.layout.dialog_qd_tool_tip_body;
        builder.cancelable = true;
        builder.customLayout = true;
        builder.buttonsInLayout = true;
        builder.positiveButtonText = application.getString(R.string.dialogerror_back);
        builder.negativeButtonText = application.getString(R.string.dialog_cardbottomshape_next);
        return builder;
    }

    /**
     * Sets no title, message or positive label. The builder holds the caller's tag, the
     * custom_alert_dialog layout and the customizeView, customLayout, lockOrientation and
     * buttonsInLayout flags.
     */
    public static ChaseDialogBuilder customDialog(String tag) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = tag;
        builder.layoutResId = R.layout.custom_alert_dialog;
        builder.customizeView = true;
        builder.cancelable = true;
        builder.customLayout = true;
        builder.lockOrientation = true;
        builder.buttonsInLayout = true;
        builder.negativeButtonText = "";
        return builder;
    }

    /**
     * Quit prompt under a caller-chosen tag, using the same button labels as verifyDialog:
     * dialogerror_ok is positive and alert_exit is negative.
     */
    public static ChaseDialogBuilder confirmDialog(String tag) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = tag;
        builder.cancelable = true;
        builder.message = application.getString(R.string.text_for_quit_prompt);
        builder.positiveButtonText = application.getString(R.string.dialogerror_ok);
        builder.negativeButtonText = application.getString(R.string.alert_exit);
        return builder;
    }

    /**
     * Fixed tag dialogQDVerify with a resource title and the caller's message. Setting the title
     * before the tag has no effect on the result, because each field is assigned independently.
     */
    public static ChaseDialogBuilder verifyDialog(String message) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.title = application.getString(R.string.verification_dialog_title);
        builder.tag = "dialogQDVerify";
        builder.cancelable = true;
        builder.message = message;
        builder.positiveButtonText = application.getString(R.string.dialogerror_ok);
        builder.negativeButtonText = application.getString(R.string.alert_exit);
        return builder;
    }

}
