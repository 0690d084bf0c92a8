/*
 * Shows a read-only summary of an edited payee, asks the payee service to verify the edit, and
 * submits it when the user confirms. onAuthenticatedCreate takes the payee from saved state or the
 * intent, starts a customer transaction aimed at AccountsActivity, and fills the DetailView. It
 * then either runs VerifyPayee or redraws from a saved edit response. VerifyPayee stores its
 * response in editResponse, and UpdatePayeeTask later sends that response's form id with the payee
 * token, so confirming needs a verify response first. Dialog answers arrive through the otto
 * @Subscribe handler, keyed by dialog tag.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayPayeeEditResponse;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AddressDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

/**
 * Edit Payee verify page
 */
public class BillPayPayeeEditVerifyActivity extends AuthenticatedNavDrawerActivity {
	/**
	 * Payee being edited; both background tasks read it through the activity reference, and it is
	 * written to saved state so it survives recreation.
	 */
	Payee payee;
	/**
	 * Response from the verify call, whose form id the modify call needs; it is saved in
	 * onSaveInstanceState so the verify call is not repeated after recreation.
	 */
	private BillPayPayeeEditResponse editResponse;
	private DetailView detailView;
	/**
	 * Errors from a failed verify, kept so the "dialogError" positive handler can return them to
	 * the caller in the result intent.
	 */
	private List<IServiceError> errors;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {

		setTitle(R.string.title_bill_pay_payee_edit_verify);
		inflateContentWithToolbar(R.layout.activity_bill_pay_payee_edit_verify);

		// The transaction is started with an AccountsActivity intent flagged CLEAR_TOP; it is
		// ended only when a modify comes back with status Active.
		Intent newIntent = new Intent(getApplicationContext(), AccountsActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomerTransactionManager.startTransaction(newIntent);

		final Bundle bundle = getIntent().getExtras();
		// Saved state is checked before the intent extras so a recreated activity keeps its own
		// copy; with no payee the rows cannot be built, so the activity finishes and returns
		// before touching any view.
		if (BundleUtil.hasKey(savedInstanceState, "payee")) {
			payee = (Payee) BundleUtil.getValue(savedInstanceState, "payee");
		} else if (BundleUtil.hasKey(bundle, "payee")) {
			payee = (Payee) BundleUtil.getValue(bundle, "payee");
		} else {
			finish();
			return;
		}

		// When no saved response is found this is null, and the verify request runs at the end of
		// this method.
		editResponse = (BillPayPayeeEditResponse) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "edit_payee_response");

		detailView = (DetailView) findViewById(R.id.details_container);
		findViewById(R.id.ivCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
				// Cancelling goes through the transaction manager, with CancelButtonHandler passed
				// as the callback that returns to the payees list.
				CustomerTransactionManager.cancelTransaction(BillPayPayeeEditVerifyActivity.this, new CancelButtonHandler());
			}
		});

		((Button) findViewById(R.id.BillPayPayeeConfirmVerifyButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
				// Submits the modify call, which reads editResponse's form id and so depends on a
				// verify response being present.
				executeTask(UpdatePayeeTask.class, new Void[0]);
			}
		});

		// Rows given ids are looked up later by updateRowsFromResponse. Merchants show the full
		// account number and a row from the default_account extra; other payees show the masked
		// number, and their intent row has a null value and is hidden. Nickname and phone rows are
		// hidden when empty, and delivery method shows "--" until a response fills it.
		detailView.setRows(
				new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.payee_name), payee.getName()).withSeparator(),
				new DetailRow(getString(R.string.label_payee_nickname), payee.getNickName()).withId("PAYEE_NICKNAME").hideIf(StringUtil.isEmpty(payee.getNickName())).withSeparator(),
				new DetailRow(getString(R.string.label_account_number), payee.isMerchant() ? payee.getAccountNumber() : payee.getMaskedAccountNumber())
						.withId("ACCOUNT_NUMBER").withSeparator(),
				new DetailRow(getString(R.string.label_intent), payee.isMerchant() ? BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "default_account").toString() : null)
						.hideIf(!payee.isMerchant()).withSeparator(),
				new AddressDetailRow(getString(R.string.label_address1), payee.getAddress().getAddressLine1(), StringUtil
						.nullToEmpty(payee.getAddress().getAddressLine2())).withSeparator().withId("ADDRESS"),
				new DetailRow(getString(R.string.label_city), payee.getAddress().getCity()).withId("CITY").withSeparator(),
				new DetailRow(getString(R.string.label_state), payee.getAddress().getState().toString()).withId("STATE").withSeparator(),
				new DetailRow(getString(R.string.label_zip_code), payee.getAddress().getPostalCode()).withId("ZIP_CODE").withSeparator(),
				new DetailRow(getString(R.string.label_phone_number), payee.getAddress().getPhoneNumber()).withId("PHONE_NUMBER").hideIf(StringUtil.isEmpty(payee.getAddress().getPhoneNumber())).withSeparator(),
				new DetailRow(getString(R.string.label_billpay_message), StringUtil.isEmpty(payee.getMemo()) ? "" : payee.getMemo())
						.withId("BILLPAY_MESSAGE").withSeparator(),
				new DetailRow(getString(R.string.label_delivery_method), "--").withId("DELIVERY_METHOD").withSeparator());

		if (editResponse == null) {
			executeTask(VerifyPayee.class, new String[0]);
		} else {
			updateRowsFromResponse(editResponse);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both values lets onAuthenticatedCreate skip the verify call and redraw the rows
		// straight from the saved response.
		outState.putSerializable("edit_payee_response", editResponse);
		outState.putSerializable("payee", payee);
	}

	/**
	 * The title is a format string with two slots: the given name, then " (mask)" or an empty
	 * string. For example, "%s%s" with "Rent" and mask "X1234" gives "Rent (X1234)", and with no
	 * mask it gives "Rent".
	 */
	final String formatTitle(final String title, final String nicknameOrName) {
		return String.format(title, nicknameOrName, StringUtil.hasValue(payee.getMaskedAccountNumber()) ? String.format(" (%s)", payee.getMaskedAccountNumber()) : "");
	}

	/**
	 * The delivery text comes from the lead time, and non-merchants get the response's mask in
	 * place of the local one. When the response mask is empty, the account row is hidden and the
	 * message row shown; otherwise it is the reverse, so exactly one of the two is visible.
	 */
	private void updateRowsFromResponse(final BillPayPayeeEditResponse response) {
		((DetailRow) detailView.getRowById("DELIVERY_METHOD")).getValueView().setText(getLeadTimeText(response.getLeadTime()));
		detailView.setVisibility(View.VISIBLE);

		DetailRow accountNumberRow = (DetailRow) detailView.getRowById("ACCOUNT_NUMBER");
		if (!payee.isMerchant()) {
			accountNumberRow.getValueView().setText(response.getAccountNumberMask());
		}
		DetailRow billpayMessageRow = (DetailRow) detailView.getRowById("BILLPAY_MESSAGE");
		if (StringUtil.isEmpty(response.getAccountNumberMask())) {
			accountNumberRow.getRowView().setVisibility(View.GONE);
			billpayMessageRow.getRowView().setVisibility(View.VISIBLE);
		} else {
			accountNumberRow.getRowView().setVisibility(View.VISIBLE);
			billpayMessageRow.getRowView().setVisibility(View.GONE);
		}
	}

	/**
	 * Only lead times 0, 1, 2 and 5 have labels; any other value yields an empty delivery text.
	 */
	private String getLeadTimeText(final int leadTime) {
		String deliveryDate = "";
		switch (leadTime) {
			case 0:
				deliveryDate = getString(R.string.delivery_date_3);
				break;
			case 1:
				deliveryDate = getString(R.string.delivery_date_2);
				break;
			case 2:
				deliveryDate = getString(R.string.delivery_date_4);
				break;
			case 5:
				deliveryDate = getString(R.string.delivery_date);
				break;
		}
		return deliveryDate;
	}

	/**
	 * "AddPayeeDialog" and "FraudPayeeDialog" open the payees list, "duplicatePayeeDialog"
	 * finishes with result 20, and "dialogError" finishes with result 25 carrying the error list.
	 * Any other tag is ignored.
	 */
	@Subscribe
	public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
		String dialogTag = event.dialogTag;
		if (dialogTag.contentEquals("AddPayeeDialog")) {
			BillPayPayeesListActivity.launch(this, true, true);
		} else if (dialogTag.contentEquals("FraudPayeeDialog")) {
			BillPayPayeesListActivity.launch(this, true, true);
		} else if (dialogTag.contentEquals("duplicatePayeeDialog")) {
			setResult(20);
			finish();
		} else if (dialogTag.contentEquals("dialogError")) {
			Intent intent = getIntent();
			intent.putExtra("errors", (Serializable) errors);
			setResult(25, intent);
			finish();
		}
	}

	/**
	 * Callback for the cancel button; takes the user to the payees list.
	 */
	private class CancelButtonHandler implements CustomerTransactionManager.CustomerTransactionCallbackHandler {

		@Override
		public void onTransactionCancelled() {
			BillPayPayeesListActivity.launch(BillPayPayeeEditVerifyActivity.this, false, true);
		}


	}

	/**
	 * Submits the verified edit by form id and payee token with ADD_NO_VALIDATION, then shows a
	 * success or fraud dialog depending on the returned status.
	 */
	public static class UpdatePayeeTask extends PleaseWaitTask {

		@Override
		protected final Object doInBackground(final Object... params) {
			((BillPayPayeeEditVerifyActivity) activity).getApplication();
			ChaseApplication.getInstance();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).modifyPayee(
					((BillPayPayeeEditVerifyActivity) activity).editResponse.getFormId(),
					((BillPayPayeeEditVerifyActivity) activity).payee.getToken(),
					RequestFlags.ADD_NO_VALIDATION);
		}

		@Override
		protected final void onTaskComplete(final Object response) {
			BillPayPayeeEditResponse editResponse = (BillPayPayeeEditResponse) response;
			// On errors the transaction stays open and the user stays on this screen.
			if (editResponse.hasErrors()) {
				UiHelper.showServiceErrorsDialog((BillPayPayeeEditVerifyActivity) activity, editResponse.getErrorMessages());
				return;
			}

			final BillPayPayeeEditVerifyActivity billPayPayeesUpdateVerifyActivity = (BillPayPayeeEditVerifyActivity) activity;
			// Only an Active status ends the transaction, and it stores the returned mask on the
			// payee before the title is built, so formatTitle shows the new mask.
			if ("Active".equalsIgnoreCase(editResponse.getStatus())) {
				CustomerTransactionManager.endTransaction();
				billPayPayeesUpdateVerifyActivity.payee.setAccountNumberMask(editResponse.getAccountNumberMask());
			}

			String header;
			final String nickname;
			String body;

			if ("Active".equalsIgnoreCase(editResponse.getStatus())) {
				header = billPayPayeesUpdateVerifyActivity.getString(R.string.bill_pay_payee_edit_verify_text_2);
				body = billPayPayeesUpdateVerifyActivity.getString(R.string.bill_pay_payee_edit_verify_text_3);
				header =
						billPayPayeesUpdateVerifyActivity
								.formatTitle(header, StringUtil.hasValue(billPayPayeesUpdateVerifyActivity.payee.getNickName())
										? billPayPayeesUpdateVerifyActivity.payee.getNickName()
										: billPayPayeesUpdateVerifyActivity.payee.getName());
				ChaseDialogFragment.show(BillPayDialogUtil.createPayeeDialogWithTitle(header, body), billPayPayeesUpdateVerifyActivity);
				return;
			}
			// fraud dialog
			header = billPayPayeesUpdateVerifyActivity.getString(R.string.bill_pay_payee_edit_verify_text);
			// Any status other than Active lands here. The title uses the nickname alone, while
			// the Active branch falls back to the name.
			nickname = billPayPayeesUpdateVerifyActivity.payee.getNickName();
			header = billPayPayeesUpdateVerifyActivity.formatTitle(header, nickname);
			ChaseDialogFragment.show(BillPayDialogUtil.fraudPayeeDialogWithMessage(header), billPayPayeesUpdateVerifyActivity);
		}
	}

	/**
	 * Sends the whole payee to the update endpoint; on success it stores the response and redraws
	 * the rows.
	 */
	public static class VerifyPayee extends PleaseWaitTask {

		@Override
		protected final Object doInBackground(final Object... params) {
			((BillPayPayeeEditVerifyActivity) activity).getApplication();
			ChaseApplication.getInstance();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).updatePayee(
					((BillPayPayeeEditVerifyActivity) activity).payee);
		}

		@Override
		protected final void onTaskComplete(final Object response) {
			BillPayPayeeEditResponse editResponse = (BillPayPayeeEditResponse) response;
			if (editResponse.hasErrors()) {
				((BillPayPayeeEditVerifyActivity) activity).errors = editResponse.getErrorMessages();
				// Errors are stored first. Code 50057 gets a dialog tagged "duplicatePayeeDialog",
				// which leads to result 20; any other error shows the first error under
				// "dialogError", which leads to result 25 with the full list.
				if (editResponse.hasErrorCode("50057")) {
					UiHelper.showNavDrawerErrorDialog
							((BillPayPayeeEditVerifyActivity) activity, "duplicatePayeeDialog", editResponse.getErrorWithCode("50057"));
				} else {
					UiHelper.showFirstErrorDialog(
							(BillPayPayeeEditVerifyActivity) activity, "dialogError",
							((BillPayPayeeEditVerifyActivity) activity).errors);
				}
				return;
			}

			((BillPayPayeeEditVerifyActivity) activity).editResponse = editResponse;
			((BillPayPayeeEditVerifyActivity) activity).updateRowsFromResponse(editResponse);
		}
	}
}
