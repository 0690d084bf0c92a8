/*
 * Static factories for the quick pay dialogs. Each returns a new dialog builder that is not yet
 * shown, already set with a tag, a message, cancel behaviour and button labels resolved from
 * string resources, for the caller to adjust and show. The three-way choices use the vertical
 * buttons layout with the buttons inside it. A few ask for a customized view, which the caller
 * fills.
 */
package com.braletec.sig.android.quickpay.util;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.quickpay.QuickPayEditSettingsFragment;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

public class QuickPayDialogUtil {

	/**
	 * Read once when the class is first used, so BaseApplication.getInstance must already return
	 * the application by then.
	 */
	private static final BaseApplication baseApplication = BaseApplication.getInstance();

	/**
	 * Positive confirms the cancel and negative keeps the payment. Because it is cancelable, back
	 * or an outside touch can dismiss it.
	 */
	public static ChaseDialogBuilder cancelPaymentDialog(String tag, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.button_cancel_payment);
		builder.negativeButtonText = baseApplication.getString(R.string.button_do_not_cancel);
		return builder;
	}

	/**
	 * Not cancelable, so the user has to pick one of the two buttons.
	 */
	public static ChaseDialogBuilder cancelAllPaymentsDialog(String tag, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.cancelable = false;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.qp_cancel_all_payments_button);
		builder.negativeButtonText = baseApplication.getString(R.string.button_do_not_cancel);
		return builder;
	}

	/**
	 * Offers three choices: positive skips this one payment, neutral cancels all payments, and
	 * negative changes nothing. The vertical layout holds the buttons.
	 */
	public static ChaseDialogBuilder skipOrCancelPaymentDialog(String tag, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.layoutResId = R.layout.qp_vertical_buttons_dialog;
		builder.buttonsInLayout = true;
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.skip_this_payment);
		builder.negativeButtonText = baseApplication.getString(R.string.button_no_change);
		builder.neutralButtonText = baseApplication.getString(R.string.cancel_all_payments);

		return builder;
	}

	/**
	 * Positive skips the payment and negative keeps it. Unlike the skip-or-cancel dialog, it has
	 * no cancel-all option.
	 */
	public static ChaseDialogBuilder pendingSkipPaymentDialog(String tag, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.skip_this_payment);
		builder.negativeButtonText = baseApplication.getString(R.string.qp_pending_do_not_skip_button);

		return builder;
	}

	/**
	 * Needs only a tag, because its message comes from resources. Positive edits this bill pay,
	 * neutral edits all of them, and negative changes nothing.
	 */
	public static ChaseDialogBuilder editRepeatingBillPayDialog(String tag) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.layoutResId = R.layout.qp_vertical_buttons_dialog;
		builder.buttonsInLayout = true;
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_edit_repeating_bill_pay_dialog_message);
		builder.positiveButtonText = baseApplication.getString(R.string.qp_edit_this_bill_pay_button);
		builder.negativeButtonText = baseApplication.getString(R.string.button_no_change);
		builder.neutralButtonText = baseApplication.getString(R.string.qp_edit_all_bill_pay_button);

		return builder;
	}

	/**
	 * Caller's message with a single positive OK button.
	 */
	public static ChaseDialogBuilder okDialog(String tag, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = tag;
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.button_ok);

		return builder;
	}

	/**
	 * Uses a fixed tag, so callers match the dialog by that string. It is not cancelable, so the
	 * user must choose add nickname, update existing or cancel.
	 */
	public static ChaseDialogBuilder duplicatePayeeDialog(String title, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "duplicatePayeeDialog";
		builder.title = title;
		builder.layoutResId = R.layout.qp_vertical_buttons_dialog;
		builder.cancelable = false;
		builder.buttonsInLayout = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.duplicate_payee_add_nickname);
		builder.neutralButtonText = baseApplication.getString(R.string.duplicate_payee_update_existing);
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);

		return builder;
	}

	/**
	 * The button roles are swapped compared with most dialogs here: positive is Cancel and
	 * negative performs the delete, so the delete handling belongs on the negative callback.
	 */
	public static ChaseDialogBuilder deleteRecipientWarningDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogDeleteRecipientWarning";
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_delete_recipient_message);
		builder.positiveButtonText = baseApplication.getString(R.string.button_cancel);
		builder.negativeButtonText = baseApplication.getString(R.string.qp_delete_recipient_button_title);

		return builder;
	}

	/**
	 * Confirms a finished delete with one OK button.
	 */
	public static ChaseDialogBuilder deleteRecipientSuccessDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogDeleteRecipientSuccess";
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_delete_recipient_success_message);
		builder.positiveButtonText = baseApplication.getString(R.string.button_ok);

		return builder;
	}

	/**
	 * Positive exits enrollment and negative continues it.
	 */
	public static ChaseDialogBuilder enrollmentCancelDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogQPEnrollmentCancel";
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_enrollment_cancel_notification_message);
		builder.positiveButtonText = baseApplication.getString(R.string.button_exit);
		builder.negativeButtonText = baseApplication.getString(R.string.button_continue);

		return builder;
	}

	/**
	 * cancelable is never set here, so it keeps the builder's starting value.
	 */
	public static ChaseDialogBuilder duplicateIdDialog(String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "DuplicateDialogId";
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.button_ok);

		return builder;
	}

	/**
	 * Positive sends the money despite the duplicate warning, and negative cancels.
	 */
	public static ChaseDialogBuilder duplicateTransactionDialog(String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogDuplicateTransaction";
		builder.cancelable = true;
		builder.message = message;
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);
		builder.positiveButtonText = baseApplication.getString(R.string.quick_pay_send_money);

		return builder;
	}

	/**
	 * Like duplicatePayeeDialog but cancelable: positive adds a nickname, neutral uses the
	 * existing recipient, and negative cancels.
	 */
	public static ChaseDialogBuilder duplicateRecipientDialog(String title, String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogDuplicateRecipient";
		builder.title = title;
		builder.layoutResId = R.layout.qp_vertical_buttons_dialog;
		builder.buttonsInLayout = true;
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.qp_add_recipient_nickname_button);
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);
		builder.neutralButtonText = baseApplication.getString(R.string.qp_use_existing_recipient_button);

		return builder;
	}

	/**
	 * Shows the qp_oobe layout as a custom layout with its buttons inside and lockOrientation set.
	 * It has no message.
	 */
	public static ChaseDialogBuilder oobeEnrolledDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogQpOobeEnrolled";
		builder.layoutResId = R.layout.qp_oobe;
		builder.cancelable = true;
		builder.customLayout = true;
		builder.lockOrientation = true;
		builder.buttonsInLayout = true;
		builder.positiveButtonText = baseApplication.getString(R.string.oobe_activate_button);
		builder.negativeButtonText = "";

		return builder;
	}

	/**
	 * Asks for a customized view of the recipient list layout, which the caller must fill. Only a
	 * cancel button is labeled.
	 */
	public static ChaseDialogBuilder recipientListDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "QuickPayRecipientListDialog";
		builder.layoutResId = R.layout.qp_recipient_contact_list;
		builder.customizeView = true;
		builder.cancelable = true;
		builder.buttonsInLayout = true;
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);

		return builder;
	}

	/**
	 * Customized verification layout with a cancel button and a send-now button, both labeled from
	 * resources.
	 */
	public static ChaseDialogBuilder verificationDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "QuickPayVerificationDialog";
		builder.layoutResId = R.layout.qp_send_request_verification;
		builder.customizeView = true;
		builder.cancelable = true;
		builder.buttonsInLayout = true;
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);
		builder.positiveButtonText = baseApplication.getString(R.string.quick_pay_send_it_now);

		return builder;
	}

	/**
	 * isRequest picks the positive label: true gives the request label, and false gives the
	 * send-it-now label.
	 */
	public static ChaseDialogBuilder singleVerificationDialog(boolean isRequest) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "QPSendRequestSingleVerificationDialog";
		builder.layoutResId = R.layout.qp_send_request_single_verification;
		builder.customizeView = true;
		builder.cancelable = true;
		builder.buttonsInLayout = true;
		builder.negativeButtonText = baseApplication.getString(R.string.button_cancel);
		builder.positiveButtonText = (isRequest) ? baseApplication.getString(R.string.quick_pay_request) : baseApplication
								.getString(R.string.quick_pay_send_it_now);

		return builder;
	}

	/**
	 * Fixed message about the mobile number setting, with one OK button.
	 */
	public static ChaseDialogBuilder phoneNumberDisableInfoDialog() {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogPhoneNumberDisableInfo";
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_settings_mobile_number_disable);
		builder.positiveButtonText = baseApplication.getString(R.string.button_ok);

		return builder;
	}

	/**
	 * The payload travels with the builder so the button handler can get the contact and position
	 * chosen for deletion. Negative is No and positive is Yes.
	 */
	public static ChaseDialogBuilder deleteContactDialog(QuickPayEditSettingsFragment.ContactAndPosition payload) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "deleteContactDialog";
		builder.cancelable = true;
		builder.message = baseApplication.getString(R.string.qp_settings_delete_contact);
		builder.negativeButtonText = baseApplication.getString(R.string.button_no);
		builder.positiveButtonText = baseApplication.getString(R.string.button_yes);
		builder.payload = payload;

		return builder;
	}

	/**
	 * Shows the caller's settlement message with a single got-it button.
	 */
	public static ChaseDialogBuilder settlementMessageInfoDialog(String message) {
		ChaseDialogBuilder builder = new ChaseDialogBuilder();
		builder.tag = "dialogSettlementMessageInfo";
		builder.cancelable = true;
		builder.message = message;
		builder.positiveButtonText = baseApplication.getString(R.string.button_got_it);

		return builder;
	}
}
