/*
 * Shows a read-only summary of a new wire, taken from the intent extra "transaction_object", and
 * submits it once the customer confirms. If the session profile has transfers enabled, the primary
 * button first opens an agreement warning dialog. That dialog's button events arrive through the
 * @Subscribe handlers: negative submits, positive calls
 * CustomerTransactionManager.showCancelWarning, and neutral shows the agreement text. Otherwise
 * the primary button submits at once. SubmitWireTask rereads the transaction from the same intent
 * in the background, submits it, and then opens WireAddCompleteActivity or an error list.
 */
package com.braletec.sig.android.activity.wire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Locale;

@MoveMoneyFlow
public class WireAddVerifyActivity extends AuthenticatedNavDrawerActivity {
	/**
	 * Agreement text shown by the neutral handler; when it is blank the text is fetched through
	 * ShowWireAddAgreementTask instead. It is kept across recreation under the saved-state key
	 * "AGREEMENT".
	 */
	private String agreement = "";

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.activity_transfer_verify);
		setTitle(R.string.title_wire_add_verify);
		// The intent must carry a WireTransaction under "transaction_object"; every row below
		// dereferences it, so a missing extra ends in a NullPointerException here.
		WireTransaction givenTransfer = (WireTransaction) getIntent()
				.getSerializableExtra("transaction_object");
		DetailView confirmDetailView = ((DetailView) findViewById(R.id.confirm_detail_view));
		// Rows appear in this order: recipient, paying account, amount, the deliver-by date
		// formatted by StringUtil, the recipient and bank messages, and the memo; only the three
		// free-text rows may wrap over several lines.
		confirmDetailView.setRows(
				new AccountNameMaskDetailRow(getString(com.braletec.sig.android.quickpay.R.string.recipient),
						givenTransfer.getPayeeNickName(),
						givenTransfer.getToAccountMask()).withSeparator(),
				new AccountNameMaskDetailRow(getString(R.string.label_pay_from),
						givenTransfer.getFromAccountNickname(),
						givenTransfer.getFromAccountMask()).withSeparator(),
				new DetailRow(getString(R.string.label_amount),
						givenTransfer.getAmount().formatted()).withSeparator(),
				new DetailRow(getString(R.string.label_memo),
						StringUtil.formatDate(givenTransfer.getDeliverByDate()))
						.withSeparator(),
				new DetailRow(getString(R.string.label_memo_4),
						givenTransfer.getRecipientMessage()).withSeparator()
						.allowMultiLineText(true),
				new DetailRow(getString(R.string.label_memo_3),
						givenTransfer.getBankMessage()).withSeparator()
						.allowMultiLineText(true),
				new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo),
						givenTransfer.getMemo()).withSeparator()
						.allowMultiLineText(true));

		// On recreation the previously held agreement text is put back, so the neutral handler can
		// show it again without another fetch.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("AGREEMENT")) {
			agreement = savedInstanceState.getString("AGREEMENT");
		}

		((Button) findViewById(R.id.primary_button))
				.setText(R.string.wire_add_verify_text_2);

		// A null session is replaced with a new Session before its profile is read, so the check
		// below never dereferences a null session.
		ChaseApplication application = (ChaseApplication) getApplication();
		if (application.session == null) {
			application.session = new Session();
		}
		// with the speedbump, submitting first shows the agreement warning
		if (application.session.profile.isTransferEnabled()) {
			final WireAddVerifyActivity activity = this;
			View.OnClickListener agreementPrimaryButton = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(view);

					// The positive label is picked by language: a default locale whose language is
					// "es" (for example es_US) gets positive_text, and any other language gets
					// fall_back_username.
					String positiveText = getString(R.string.fall_back_username);
					if (Locale.getDefault().getLanguage()
							.equalsIgnoreCase("ES")) {
						positiveText = getString(R.string.positive_text);
					}

					// The warning body is the wire_add_verify_text string run through
					// createIndentedText, which turns each line break into an HTML break and
					// indents every line.
					ChaseDialogFragment.show(
							TransfersDialogUtil.agreementWarningDialog(
									String.valueOf(WireAgreementHelper.createIndentedText(getString(R.string.wire_add_verify_text))),
									positiveText),
							activity);
				}
			};

			Button primaryButton = (Button) findViewById(R.id.primary_button);
			if (primaryButton != null) {
				primaryButton.setOnClickListener(agreementPrimaryButton);
			}
		}
		else {
			final WireAddVerifyActivity activity = this;
			View.OnClickListener primaryButton = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BehaviorAnalyticsAspect.getInstance().trackViewClick(
							view);
					// Without the warning step a tap submits straight away; SubmitWireTask is
					// created by executeTask and takes no parameters.
					activity.executeTask(SubmitWireTask.class, new Void[0]);
				}
			};

			Button primaryButton1 = (Button) findViewById(R.id.primary_button);
			if (primaryButton1 != null) {
				primaryButton1.setOnClickListener(primaryButton);
			}
		}
		((Button) findViewById(R.id.cancel_button_2))
				.setText(R.string.button_cancel);

		// The runnable handed to the cancel listener finishes this activity.
		RequestTransactionCancelListener cancelListener = new RequestTransactionCancelListener(this,
				new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
		Button secondaryButton = (Button) findViewById(R.id.cancel_button_2);
		if (secondaryButton != null) {
			secondaryButton.setOnClickListener(cancelListener);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The agreement text is written after the superclass has stored its own state, under the
		// same key onAuthenticatedCreate reads back.
		outState.putString("AGREEMENT", agreement);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		// "android:savedDialogs" is the key under which Activity keeps its managed dialogs. When
		// the confirm detail view cannot be found, so the content layout is not in place, those
		// dialogs are dropped and a navigate_home flag is set before the superclass restores
		// state, so no saved dialog comes back over a screen without its content.
		Bundle savedDialogs = savedInstanceState
				.getBundle("android:savedDialogs");
		DetailView confirmDetailView = ((DetailView) findViewById(R.id.confirm_detail_view));
		if (confirmDetailView == null && savedDialogs != null) {
			savedInstanceState.remove("android:savedDialogs");
			savedInstanceState.putBoolean("navigate_home", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		// Only the agreement warning's positive button is acted on; positive events from dialogs
		// with other tags are ignored.
		if (event.tag.contentEquals("AgreementWarningDialog")) {
			CustomerTransactionManager.showCancelWarning(this);
		}
	}

	/**
	 * Only the agreement warning's negative button submits the wire.
	 */
	@Subscribe
	public void onNegativeButtonClick(
			AlertDialogNegativeEvent alertDialogNegativeEvent) {
		if (alertDialogNegativeEvent.tag.contentEquals("AgreementWarningDialog")) {
			executeTask(SubmitWireTask.class, new Void[0]);
		}
	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		// Every neutral-button event shows the agreement. A blank cached text triggers a fetch
		// through ShowWireAddAgreementTask; otherwise the cached text goes straight into a wire
		// agreement dialog.
		if (StringUtil.isBlank(agreement)) {
			executeTask(ShowWireAddAgreementTask.class, new Void[0]);
		} else {
			ChaseDialogFragment.show(
					TransfersDialogUtil.wireAgreementDialog(agreement), this);
		}
	}

	public static class ShowWireAddAgreementTask extends
			WireAgreementHelper.ShowWireAgreementTask<WireAddVerifyActivity> {
	}

	/**
	 * Submits the wire and moves to the completion screen. runInBackground must finish before
	 * onTaskComplete, because it fills the transaction field that the success path forwards.
	 */
	public static class SubmitWireTask extends PleaseWaitTask {
		/**
		 * Read from the activity's intent in runInBackground, then updated with the payment id and
		 * status from the service response.
		 */
		private WireTransaction transaction;

		@Override
		@SuppressWarnings("PMD.DefaultPackage")
		protected final Object runInBackground(final Object... params) {
			// A new wire service is built from the application's service registry for each
			// submission.
			WireService service = ((ChaseApplication) activity
					.getApplication()).getServiceRegistry().createWireService(
					ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance());
			transaction = (WireTransaction) this.activity
					.getIntent().getSerializableExtra("transaction_object");

			// The request is sent with the ADD_NO_VALIDATION flag; the response carries the new
			// payment id, the status and any error messages.
			ServiceResponse response = service.submitGeneratedRequest(
					transaction, RequestFlags.ADD_NO_VALIDATION);

			// The id and status are copied into the transaction so the completion screen receives
			// them along with the rest of the wire details.
			transaction.setTransactionId(response.getPaymentId());
			transaction.setStatus(response.getStatus());

			((WireAddVerifyActivity) this.activity).onAcceptMoneyVerified();
			return response;
		}

		@Override
		@SuppressWarnings("PMD.DefaultPackage")
		protected final void onTaskComplete(final Object result) {
			ServiceResponse response = (ServiceResponse) result;

			// Fatal errors keep the customer on this screen with an error list. Otherwise the
			// completion screen gets the updated transaction, plus the non-fatal messages under
			// "queued_errors"; that list must be Serializable for the cast to succeed.
			if (response.hasFatalErrors()) {
				UiHelper.showErrorListDialog(
						(WireAddVerifyActivity) this.activity,
						response.getErrorMessages());
			} else {
				Intent intent = new Intent(this.activity, WireAddCompleteActivity.class);
				intent.putExtra("transaction_object", transaction);
				intent.putExtra("queued_errors",
						(Serializable) response.getErrorMessages());
				this.activity.startActivity(intent);

			}
			// The please-wait dialog is dismissed on both paths.
			UiHelper.dismissPleaseWaitDialog((WireAddVerifyActivity) this.activity);
		}
	}
}
