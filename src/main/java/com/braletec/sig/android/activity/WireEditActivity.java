/*
 * Edit screen for an existing wire transfer. onAuthenticatedCreate builds a DetailView of rows
 * from the WireTransaction in the intent and gives each row a string id. getTransaction,
 * isVerificationRequired and resetForm later find those rows by id through indexOfRow, so the ids
 * and row types must stay in step. GetEarliestWirePaymentDateTask fills earliestPaymentDate, which
 * getMinDate returns and which survives recreation as a formatted string.
 * SubmitWireVerificationTask supplies a wire service and, from the server response, either shows
 * errors or opens WireEditVerifyActivity with the transaction, request flags and queued errors.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.activity.listeners.ToggleRowsVisibilityListener;
import com.braletec.sig.android.activity.wire.WireEditVerifyActivity;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceError;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CheckBoxAndEditTextState;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.CalendarButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextCheckBoxDetailRow;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.LegacyFrequencyDetailRow;
import com.braletec.sig.android.view.detail.RemainingOccurencesDetailRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

@MoveMoneyFlow
public class WireEditActivity extends AbstractEditActivity<WireTransaction> {

	/**
	 * Starts as null. The date task first sets it to the current time, then replaces it with the
	 * matching payee's delivery date when one is found. It can also be parsed from saved state.
	 */
	private Date earliestPaymentDate = null;

	/**
	 * Visible while the three message rows are hidden. Its visibility is the only record of that
	 * state that onSaveInstanceState keeps.
	 */
	Button toggleMemoButton;

	@Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

		super.onAuthenticatedCreate(savedInstanceState);

		setTitle(R.string.edit_button_text);

		// This flag decides both whether the toggle button is shown and whether the three message
		// rows start out hidden.
		boolean memoFieldsVisible = BundleUtil.getBoolean(
				savedInstanceState, "memo_fields_visible");

		toggleMemoButton = (Button) findViewById(R.id.toggle_memo_button);

		// The button is made visible only when the rows start hidden; otherwise it keeps the
		// visibility set in the layout.
		if (!memoFieldsVisible) {
			toggleMemoButton.setVisibility(View.VISIBLE);
		}

		// The listener is built with the ids of the three message rows, and super.onClick acts on
		// them. The button is then hidden, so it cannot be used again until resetForm shows it.
		toggleMemoButton.setOnClickListener(new ToggleRowsVisibilityListener(
				(DetailView) findViewById(com.braletec.sig.android.R.id.detail_view),
				"MESSAGE_TO_RECIPIENT", "TO_RECIPIENT_BANK", "MEMO") {

			@Override
			public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);

				super.onClick(view);
				toggleMemoButton.setVisibility(View.GONE);
			}
		});

		// The intent carries the transaction being edited, and getTransaction reads the same extra
		// again.
		WireTransaction wire = (WireTransaction) (Transaction) getIntent()
				.getSerializableExtra("transaction_object");

		DetailView detailView = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);

		// The ids given by withId ("AMOUNT", "DATE" and the others) are the keys that the rest of
		// the activity uses to find rows.
		AmountDetailRow amountRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.label_amount_2),
				wire.getAmount())
				.withId("AMOUNT");
		amountRow.textChangeMode = 12;

		ButtonDetailRow dateRow = (ButtonDetailRow) new CalendarButtonDetailRow(
				getString(R.string.label_memo),
				StringUtil.toDisplayDate(wire.getDeliverByDate()))
				.withId("DATE");
		dateRow.clickListener = new ShowDialogListener(this, -2000);

		EditTextDetailRow recipientMessageRow = ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(
				getString(R.string.label_memo_4),
				StringUtil.normalize(
						wire.getRecipientMessage()))
				.withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional)))
				.withId("MESSAGE_TO_RECIPIENT"))
				.withFormat(7);
		// Character limits are 140 for the recipient message and 100 for both the bank message and
		// the memo.
		recipientMessageRow.maxLength = 140;

		EditTextDetailRow bankMessageRow = ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(
				getString(R.string.label_memo_3),
				StringUtil.normalize(
						wire.getBankMessage()))
				.withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional)))
				.withId("TO_RECIPIENT_BANK"))
				.withFormat(7);
		bankMessageRow.maxLength = 100;

		EditTextDetailRow memoRow = (EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(
				getString(com.braletec.sig.android.quickpay.R.string.memo),
				StringUtil.normalize(wire.getMemo()))
				.withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional)))
				.withId("MEMO");
		memoRow.maxLength = 100;

		// When only a single occurrence is edited, the frequency and remaining-occurrence rows are
		// hidden. The three message rows stay hidden unless memoFieldsVisible is true.
		detailView.setRows(new AbstractDetailRow[] {
				new AccountNameMaskDetailRow(
						getString(com.braletec.sig.android.quickpay.R.string.recipient),
						wire.getPayeeNickName(), wire.getToAccountMask())
						.withSeparator(),

				new AccountNameMaskDetailRow(
						getString(R.string.label_pay_from),
						wire.getFromAccountNickname(), wire.getFromAccountMask())
						.withSeparator(),

				amountRow.withHint(R.string.hint_amount_2),

                dateRow,

                ((JPSpinnerDetailRow) ((JPSpinnerDetailRow) (wire.getGwoFrequency() != null
                        ? new LegacyFrequencyDetailRow(
                                getString(R.string.frequency_label_id), wire.getFrequency(),
                                wire.getGwoFrequency())
                        : new LegacyFrequencyDetailRow(
                                getString(R.string.frequency_label_id), wire.getFrequency()))
                        .withId("FREQUENCY"))
                        .withHint(getString(R.string.frequency_label_id)))
                        .hideIf(isEditSingle()),

				((EditTextCheckBoxDetailRow) new RemainingOccurencesDetailRow(
						getString(R.string.label_memo_2),
						new CheckBoxAndEditTextState().withCheckedState(
								wire.isOpenEnded()).withTextValue(
								wire.getRemainingInstancesOrBlank())

                        )
						.withId("REMAINING")).hideIf(isEditSingle()),

				recipientMessageRow.hideIf(!memoFieldsVisible),

				bankMessageRow.hideIf(!memoFieldsVisible),

				memoRow.withFormat(7)
						.hideIf(!memoFieldsVisible) });

		// Get the earliest date we are allowed to use to deliver a payment.
		if (BundleUtil.hasKey(savedInstanceState, "earliest_payment_date")) {
			// Restoring the saved date skips the payee lookup when the activity is recreated.
			earliestPaymentDate = StringUtil.parseDate(savedInstanceState
					.getString("earliest_payment_date"));
		} else {
			// The wire is passed in so the task can match the payee id against the fetched payees.
			executeTask(GetEarliestWirePaymentDateTask.class, new WireTransaction[] { wire });
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Visibility of the message rows is saved as the inverse of whether the toggle button is
		// set visible.
		outState.putBoolean("memo_fields_visible", toggleMemoButton
				.getVisibility() != View.VISIBLE);
		// The date is saved only once it is known; otherwise the recreated activity runs the
		// lookup again.
		if (earliestPaymentDate != null) {
			outState.putString("earliest_payment_date",
					StringUtil.formatDate(earliestPaymentDate));
		}
	}

	@Override
	protected final WireTransaction getTransaction() {
		// Starts from the intent's transaction and overwrites fields with the current row values.
		// Fields that have no row keep the values the intent carried.
		final WireTransaction source = (WireTransaction) (Transaction) getIntent()
				.getSerializableExtra("transaction_object");

		DetailView detailView = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		source.setAmount((Dollar) detailView.getFlatRows()[detailView.indexOfRow("AMOUNT")].getValue());

		DetailView detailView1 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);

		// The date row holds display text, which is parsed into a Date and then formatted in the
		// request format.
		source.setDeliverByDate(StringUtil.formatDateForRequest(StringUtil.parseDate((String) (detailView1.getFlatRows()[detailView1.indexOfRow("DATE")].getValue())
				)));
		DetailView detailView2 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		source.setRecipientMessage(StringUtil.normalize(detailView2.getFlatRows()[detailView2.indexOfRow("MESSAGE_TO_RECIPIENT")].getStringValue()));
		DetailView detailView3 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		source.setBankMessage(StringUtil.normalize(detailView3.getFlatRows()[detailView3.indexOfRow("TO_RECIPIENT_BANK")].getStringValue()));
		DetailView detailView4 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		source.setMemo(StringUtil.normalize(detailView4.getFlatRows()[detailView4.indexOfRow("MEMO")].getStringValue()));

		// Recurrence fields are read only when the whole series is edited, which matches the rows
		// hidden by isEditSingle.
		if (!isEditSingle()) {
			DetailView detailView5 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
			int openEndedIndex = detailView5.indexOfRow("REMAINING");
			// The open-ended flag is stored as the string "true" or "false", taken from the row's
			// checkbox.
			source.setOpenEnded(((RemainingOccurencesDetailRow) (detailView5.rows != null && openEndedIndex >= 0
					? detailView5.getFlatRows()[openEndedIndex] : null)).getCheckBox().isChecked() ? "true" : "false");
			DetailView detailView6 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
			int remainingIndex = detailView6.indexOfRow("REMAINING");
			source.setRemainingInstances(((RemainingOccurencesDetailRow) (detailView6.rows != null && remainingIndex >= 0
					? detailView6.getFlatRows()[remainingIndex] : null)).getValueView().getText().toString());
			DetailView detailView7 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
			int frequencyIndex = detailView7.indexOfRow("FREQUENCY");
			LegacyFrequencyDetailRow frequencyDetailRow = (LegacyFrequencyDetailRow) (detailView7.rows != null && frequencyIndex >= 0
					? detailView7.getFlatRows()[frequencyIndex] : null);
			// The frequency value comes from labeledValues at the spinner's selected position, so
			// the spinner's items must stay in the same order as labeledValues.
			source.setFrequency(frequencyDetailRow.labeledValues.get(JPSpinnerDetailRow.getSpinner(frequencyDetailRow.new RowSpinnerAdapter().outer).getSelectedItemPosition()).getValue());
		}

		return source;
	}

	@Override
	protected final boolean isVerificationRequired() {
		// The result is true only when the amount is valid and, for a series edit, the
		// remaining-occurrence row is either checked or valid. Errors are cleared first so earlier
		// marks don't remain, and each row that fails gets resetRowStyle.
		boolean intrinsicValuesValid = true;
		super.clearErrors((ViewGroup) findViewById(com.braletec.sig.android.R.id.verify));

		DetailView detailView = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		int amountIndex = detailView.indexOfRow("AMOUNT");
		AmountDetailRow amountRow = (AmountDetailRow) (detailView.rows != null && amountIndex >= 0
				? detailView.getFlatRows()[amountIndex] : null);


		if (!amountRow.amountView.isValidAmount()) {
			intrinsicValuesValid = false;

			DetailView detailView1 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
			detailView1.resetRowStyle(detailView1.indexOfRow("AMOUNT"));
		}

		if (!isEditSingle()) {
			DetailView detailView2 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
			int remainingIndex = detailView2.indexOfRow("REMAINING");
			RemainingOccurencesDetailRow remainingRow = (RemainingOccurencesDetailRow) (detailView2.rows != null
					&& remainingIndex >= 0 ? detailView2.getFlatRows()[remainingIndex] : null);

			// A checked box skips the count check, so an empty count is accepted when the series
			// is open-ended.
			if (!remainingRow.getCheckBox().isChecked() && !remainingRow.isValid()) {
				intrinsicValuesValid = false;
				DetailView detailView3 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
				detailView3.resetRowStyle(detailView3.indexOfRow("REMAINING"));
			}
		}

		return intrinsicValuesValid;
	}

	@Override
	protected final Class<SubmitWireVerificationTask> getVerificationTaskClass() {
		return SubmitWireVerificationTask.class;
	}

	@Override
	protected final Class<? extends JPActivity> getConfirmationActivityClass() {
		return WireEditVerifyActivity.class;
	}

	@Override
    protected final Date getMinDate() {
		// Returns null until the lookup finishes or a saved value is restored.
		return earliestPaymentDate;
	}

	/**
	 * After the base reset, the three message rows are hidden again and the toggle button is
	 * shown. Every row is then restyled.
	 */
	@Override
	public final void resetForm() {
		super.resetForm();

		DetailView detailView = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		int messageIndex = detailView.indexOfRow("MESSAGE_TO_RECIPIENT");
		(detailView.rows != null && messageIndex >= 0 ? detailView.getFlatRows()[messageIndex] : null).hideIf(true);
		DetailView detailView1 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		int bankMessageIndex = detailView1.indexOfRow("TO_RECIPIENT_BANK");
		(detailView1.rows != null && bankMessageIndex >= 0 ? detailView1.getFlatRows()[bankMessageIndex] : null).hideIf(true);
		DetailView detailView2 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		int memoIndex = detailView2.indexOfRow("MEMO");
		(detailView2.rows != null && memoIndex >= 0 ? detailView2.getFlatRows()[memoIndex] : null).hideIf(true);

		toggleMemoButton.setVisibility(View.VISIBLE);

		DetailView detailView3 = (DetailView) findViewById(com.braletec.sig.android.R.id.detail_view);
		for (int i = 0; i < detailView3.getFlatRows().length; i++) {
			detailView3.styleRow(i);
		}
	}

	public static class GetEarliestWirePaymentDateTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... args) {
			// args[0] is the wire passed in by onAuthenticatedCreate.
			WireTransaction wire = (WireTransaction) args[0];


			((WireEditActivity) activity).earliestPaymentDate = new Date();
			((WireEditActivity) activity).getApplication();
			ChaseApplication.getServiceRegistry();
			Context ctx = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();
			// Each run creates a new wire service instead of using one kept in the registry.
			WireService wireService = JPServiceRegistry.createWireService(ctx, app);
			Hashtable<String, String> params = WireService.getDefaultParams(wireService.applicationInfo);

			if (!TextUtils.isEmpty(null)) {
				params.put("payeeId", null);
			}

			// Every payee is checked, and the last one whose id equals the wire's payee id sets
			// the date. With no match, the current time set above remains.
			for (Payee p : wireService.fetchPayees(params).getPayees()) {
				if (p.getPayeeId().equals(wire.getPayeeId())) {
					((WireEditActivity)activity).earliestPaymentDate = p.getEarliestPaymentDeliveryDateObject();
				}
			}
			// Nothing is returned, because the result is written straight into the activity's
			// field.
			return null;
		}
	}

	/**
	 * Provides the service and processes the response for the inherited transaction-verification
	 * task.
	 */
	public static class SubmitWireVerificationTask extends
			SubmitTransactionVerificationTask<WireTransaction> {

		@Override
		protected final WireService getWireService() {
			((AbstractEditActivity)activity).getApplication();
			ChaseApplication.getServiceRegistry();
			Context ctx = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();
			return JPServiceRegistry.createWireService(ctx, app);
		}

		@Override
		protected final void onResponseReady(ServiceResponse result) {
			WireTransaction wire = (WireTransaction) transaction;
			wire.setFormId(result.getFormId());
		}

		@Override
		protected final void handleResponse(ServiceResponse result) {

		  /*
			 * Get the data used to populate the WireEditVerify activity.
			 */
			boolean iat = result.hasErrorCode("70011");

			// Builds a replacement error list with one non-fatal entry under code 70011 and a
			// display message. The verify screen receives it only when the response contains that
			// code.
			String message = ((AbstractEditActivity)activity).getString(R.string.disclaimer_error_msg);
			List<ServiceError> queuedErrors = new ArrayList<ServiceError>();
			queuedErrors.add(new ServiceError("70011", message, false));

			WireTransaction wire = (WireTransaction) transaction;
			wire.setFormId(result.getFormId());

			// An error dialog appears when the response has fatal errors without code 70011, or
			// has code 70011 while a whole series is edited. For example, 70011 on a
			// single-occurrence edit still moves on to verification with the replacement list.
			if ((!iat && result.hasFatalErrors()) || (iat && !((AbstractEditActivity)activity).isEditSingle())) {

				UiHelper.showErrorListDialog(
						(AbstractEditActivity<WireTransaction>) activity, result.getErrorMessages());
			} else {

				// FLAG_ACTIVITY_CLEAR_TOP means that, when this intent is launched, an existing
				// accounts screen comes back and the activities above it close.
				Intent accountsScreen = new Intent(((AbstractEditActivity)activity).getApplicationContext(), AccountsActivity.class);
				accountsScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CustomerTransactionManager.startTransaction(accountsScreen);

				Intent verifyIntent = new Intent(((AbstractEditActivity)activity).getBaseContext(),
						WireEditVerifyActivity.class);
				// The verify screen receives the transaction extra as this activity received it.
				// The request flag is UPDATE_SINGLE when edit_single is true, and UPDATE_MODEL
				// when it is false or absent.
				verifyIntent.putExtra("transaction_object", (Transaction) ((AbstractEditActivity)activity).getIntent().getSerializableExtra("transaction_object"));
				verifyIntent.putExtra("request_flags",
						((AbstractEditActivity)activity).getIntent().getBooleanExtra("edit_single", false) ? RequestFlags.UPDATE_SINGLE
								: RequestFlags.UPDATE_MODEL);

				// With code 70011, the verify screen shows the replacement message instead of the
				// server's error messages.
				if (iat) {
					verifyIntent.putExtra("queued_errors",
							(Serializable) queuedErrors);
				} else {
					verifyIntent.putExtra("queued_errors",
							(Serializable) result.getErrorMessages());
				}


				((AbstractEditActivity)activity).startActivity(verifyIntent);
			}
		}
	}
}
