/*
 * Drives a form for sending or requesting money, which subclasses specialise through
 * isRequestForMoney and createDetailRows. onAuthenticatedCreate restores state, and the rows are
 * built only after LoadReferenceDetails stores a reference response, because most methods read it
 * without a null check. Submitting validates the rows, builds a transaction and sends it to the
 * verify service. Depending on the result, that leads to error or warning dialogs, a duplicate
 * dialog (id 4), a duplicate-recipient dialog (id 5), or goToVerify. Warning dialogs can reload
 * the recipient by e-mail and resubmit with warnings suppressed. AvailableDatesTask refreshes the
 * recurring-date list, and the static recurrenceDatesPending flag tells it when to keep the chosen
 * date.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ClearFieldsListener;
import com.braletec.sig.android.activity.task.WaitSpinnerTask;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionVerifyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.service.AvailableDatesResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceRequest;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.CalendarButtonDetailRow;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.EditDetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@MoveMoneyFlow
public abstract class QuickPaySendTransactionActivity extends AuthenticatedNavDrawerActivity implements
		ResettableForm, CanRetrieveAvailableDatesActivity {
	/**
	 * Memo and date held while detailView is null, so getMemoText and getSendOnDate have a value
	 * before the rows exist.
	 */
	private String savedMemo;
	private String savedDate;
	/**
	 * Working copy of the transaction; onAuthenticatedCreate makes sure it is non-null, and
	 * buildTransaction copies ids, tokens and flags from it.
	 */
	protected QuickPayTransaction quickPayTransaction;
	protected QuickPayRecipient recipient;

	/**
	 * Cached recipient list, passed to the chooser screen so it need not refetch; set to null
	 * after a new recipient is chosen.
	 */
	public QuickPayRecipientListResponse recipientListResponse;

	protected EditDetailView detailView;
	protected EditTransactionScheduleDetailRowGroup scheduleRowGroup;
	/**
	 * Result of LoadReferenceDetails; buildDetailRows, getSendOnText, getMessageText and
	 * getAmountValue all dereference it, so it must be loaded first.
	 */
	protected QuickPayReferenceResponse referenceResponse;
	/**
	 * Last verify result; the dialog builders and goToVerify read it, and it is set to null once a
	 * dialog is dismissed or the verify screen is opened.
	 */
	QuickPaySendTransactionVerifyResponse verifyResponse;
	/**
	 * Taken from the verified recipient and written onto the recipient by buildTransaction, so a
	 * resubmit carries it.
	 */
	String universalPayeeId;
	/**
	 * Contact shown under the recipient name and sent with the transaction; getRecipientDisplay
	 * fills it from the recipient's e-mail or mobile number when blank.
	 */
	public String preferredNotificationValue = null;
	private boolean showNickname = false;
	private String pendingMessage = null;
	private Bundle args;

	protected boolean isEditing = false;
	/**
	 * True when only a single occurrence of a recurring payment is edited; it hides frequency
	 * options and limits the reference request to the transaction id.
	 */
	protected boolean editOneePayment = false;
	/**
	 * Set by LoadReferenceDetails when the reference call returned errors; saved and restored with
	 * the instance state.
	 */
	protected boolean referenceResponseCalled = false;
	private List<String> availableDates;
	private String defaultDate;

	/**
	 * Cut-off footnote text; once non-blank, applyCutOff will not show the footnote again.
	 */
	protected String slidingFootnoteMsg = null;
	/**
	 * Used by AvailableDatesTask to block submission while dates are loading.
	 */
	public final void setSubmitEnabled(boolean b) {
		findViewById(R.id.bottom_submit).setEnabled(b);
	}

	/**
	 * Request codes for startActivityForResult; onActivityResult does not check them and tells the
	 * two results apart by their extras.
	 */
	public static int recipientDetailsRequestCode = 12;
	public static int recipientChooserRequestCode = 14;

	/**
	 * Static, so it is shared by every instance. refreshDetails and onSaveInstanceState set it,
	 * and the next successful AvailableDatesTask clears it instead of resetting the chosen date.
	 */
	private static boolean recurrenceDatesPending = false;

	@Override
	public void onAuthenticatedCreate(Bundle savedInstanceState) {
		setContentLayout(R.layout.detail_edit_activity);

		// Every field below is read from this bundle. The same keys are written by
		// onSaveInstanceState, so a restored activity gets back its transaction, reference
		// response, flags and dates.
		args = BundleUtil.getBundle(this, savedInstanceState);

		if (args != null) {
			this.quickPayTransaction = (QuickPayTransaction)args.getSerializable("quick_pay_transaction");
			this.referenceResponse = (QuickPayReferenceResponse)args.getSerializable("qp_pay_edit_reference_details");
			this.referenceResponseCalled = args.getBoolean("reference_response_called", false);
			this.recipient = (QuickPayRecipient)args.getSerializable("recipient");
			this.recipientListResponse = (QuickPayRecipientListResponse)args.getSerializable("recipients");
			this.savedDate = args.getString("saved date");
			this.savedMemo = args.getString("MEMO");
			this.verifyResponse = (QuickPaySendTransactionVerifyResponse)args.getSerializable("quick pay verify response");
			this.availableDates = (List<String>)args.getSerializable("available_dates");

			showNickname = args.getBoolean("show nickname", false);
			preferredNotificationValue = args.getString("preferred_notification_value");
			// A blank restored contact falls back to the one stored on the transaction.
			if (StringUtil.isBlank(preferredNotificationValue) && quickPayTransaction != null) {
				preferredNotificationValue = quickPayTransaction.getPreferredNotificationValue();
			}
			isEditing = args.getBoolean("is_editing", false);
			editOneePayment = args.getBoolean("qp_edit_one_payment", false);
			slidingFootnoteMsg = args.getString("sliding_footnote_msg");
		}

		// A fresh transaction keeps later calls such as getRecipient and isInvoiceRequest from
		// failing on null.
		if (quickPayTransaction == null) {
			quickPayTransaction = new QuickPayTransaction();
			quickPayTransaction.setIsEditing(isEditing);
		}

		if (recipient == null) {
			recipient = this.quickPayTransaction.getRecipient();
		}

		// For a request received from someone, the person to pay is the transaction's sender, not
		// its recipient.
		if (recipient == null && this.quickPayTransaction != null && quickPayTransaction.getType() != null &&
				quickPayTransaction.getType().equalsIgnoreCase("RequestReceived")) {
			recipient = this.quickPayTransaction.getSender();
		}

		((Button) findViewById(R.id.bottom_submit)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The verify call runs only when every row validates; validateForm marks the
				// invalid rows.
				if (validateForm()) {
					startTask(SubmitQuickPaySendTransactionVerify.class, new Void[0]);
				}
			}
		});

		((Button) findViewById(R.id.bottom_clear)).setOnClickListener(new ClearFieldsListener(this));
		// detailView is set only by buildDetailRows, so at this point the call has no effect
		// unless rows already exist.
		updateNicknameRow();
		// A restored warning response is shown again so the user can still act on it after
		// recreation.
		if (verifyResponse != null && verifyResponse.isWarning()) {
			showErrorDialogs();
		}

	}

	/**
	 * Sends the schedule group's current recurrence to AvailableDatesTask, which replaces
	 * availableDates when it finishes.
	 */
	@Override
	public final void retrieveAvailableDates() {
		this.startTask(AvailableDatesTask.class, new Recurrence[]{this.scheduleRowGroup.getRecurrence()});
	}

	protected abstract boolean isRequestForMoney();

	/**
	 * Called by LoadReferenceDetails after a successful load; referenceResponse must be set. For
	 * example, with default dates "a" and "b", defaultDate becomes "a" formatted, and the schedule
	 * group starts on getSendOnText's date. Then the seven rows are set and the submit and clear
	 * buttons are revealed.
	 */
	public final void buildDetailRows() {
		detailView = (EditDetailView) findViewById(R.id.detail_view);
		boolean isInvoiceRequest = quickPayTransaction.isInvoiceRequest();

		Recurrence recurrence = referenceResponse.getRecurrence();
		String subFrequency1 = null;
		String subFrequency2 = null;
		String frequency = null;

		// When only one occurrence is edited, the recurrence's frequency values are dropped, so
		// the schedule group starts without repeat settings.
		if (recurrence != null && !editOneePayment) {
			subFrequency1 = recurrence.getSubFrequency1();
			subFrequency2 = recurrence.getSubFrequency2();
			frequency = recurrence.getFrequency();
		}

		int toggleTextOffId = 0, toggleTextOnId = 0;
		String sendOnDate = "";

		// Requests use the request label for both toggle states. Sends use a repeat label that
		// differs between editing a series and creating a new payment.
		toggleTextOnId = isRequestForMoney() ? R.string.qp_request_money_label : R.string.qp_send_money_label;
		if (isRequestForMoney()) {
			toggleTextOffId = R.string.qp_request_money_label;
		} else if (isEditing && !editOneePayment) {
			toggleTextOffId = R.string.qp_send_money_repeat_label;
		} else {
			toggleTextOffId = R.string.qp_repeat_send_button_label;
		}
		sendOnDate = getSendOnText();

		List<String> dates = referenceResponse.getDefaultAvailableDates();
		defaultDate = dates != null && dates.size() > 0 ?
				StringUtil.formatDateString(dates.get(0)) : null;

		// With no frequency options, editing a single occurrence cannot be switched into a
		// repeating payment.
		List<CharSequence> freqOpts = editOneePayment ? null : referenceResponse.getFrequencyOptions();
		List<CharSequence> subFreqOpts = referenceResponse.getSubFrequencyOptions();
		scheduleRowGroup = new EditTransactionScheduleDetailRowGroup(QuickPaySendTransactionActivity.this, recurrence,
				subFrequency1, subFrequency2, freqOpts, subFreqOpts, frequency, StringUtil.formatDateString(sendOnDate), sendOnDate);
		scheduleRowGroup.defaultDate = defaultDate;
		scheduleRowGroup = (EditTransactionScheduleDetailRowGroup) scheduleRowGroup.withToggleLabels(toggleTextOnId, toggleTextOffId).withId("SCHEDULE_ROW");

		detailView.setRows(
				createDetailRows(
						isInvoiceRequest,
						new Dollar(getAmountValue()),
						getMessageText()
						));

		int[] visibleItems = { R.id.bottom_submit, R.id.bottom_clear };
		for (int itemId : visibleItems) {
			View view = findViewById(itemId);
			if (view != null) view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reference response's message wins; for example, a null reference message with
	 * transaction message "rent" returns "rent". Null comes back only when neither has one.
	 */
	private String getMessageText() {
		if (referenceResponse.getMessage() != null) {
			return referenceResponse.getMessage();
		} else if (quickPayTransaction != null) {
			return quickPayTransaction.getMessage();
		}
		return null;
	}

	/**
	 * Returns exactly seven rows in this order: recipient, nickname, CVV, invoice, amount,
	 * schedule group, memo. Other methods look the rows up by the ids set here.
	 */
	protected AbstractDetailRow[] createDetailRows(boolean isInvoiceRequest,
	                                               Dollar amount,
	                                               String message) {
		int resId = isRequestForMoney() ? R.string.qp_request_tofrom_label : R.string.qp_tofrom_label;

		AbstractDetailRow[] rows = new AbstractDetailRow[7];
		// When sending in answer to a request, the recipient is fixed and shown as plain text. No
		// "recipient_row_editable" row exists then, which refreshDetails and validateForm allow
		// for.
		if (getIntent().getBooleanExtra("send_money_for_request", false)) {
			rows[0] = new DetailRow(getString(resId), getRecipientDisplay()).allowMultiLineText(true);
		} else {
			ButtonDetailRow recipientRow = new ButtonDetailRow(resId, getRecipientDisplay());
			recipientRow.clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent i;
					// While editing, tapping opens the details screen for the current payee.
					// Otherwise it opens the chooser with the transaction and any cached list.
					// Both results come back through onActivityResult.
					if (isEditing) {
						i = new Intent(QuickPaySendTransactionActivity.this, QuickPayRecipientDetailsActivity.class);
						i.putExtra("quick_pay_manage_recipient", false);
						i.putExtra("qp_pay_edit_reference_details", referenceResponse);
						i.putExtra("preferred_notification_value", preferredNotificationValue);
						startActivityForResult(i, recipientDetailsRequestCode);
					} else {
						i = new Intent(QuickPaySendTransactionActivity.this, QuickPayChooseRecipientActivity.class);
						i.putExtra("isRequestForMoney", isRequestForMoney());
						i.putExtra("quick_pay_transaction", quickPayTransaction);
						if (recipientListResponse != null) {
							i.putExtra("recipients", recipientListResponse);
						}
						startActivityForResult(i, recipientChooserRequestCode);
					}
				}
			};
			rows[0] = ((ButtonDetailRow) ((ButtonDetailRow) ((ButtonDetailRow) recipientRow.withId("recipient_row_editable"))
					.withHint(getString(R.string.qp_hint_who_its_going_to))).isRequired()).allowMultiLineText(true);
		}

		EditTextDetailRow nicknameRow = (EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(R.string.qp_nickname_label)
				.withId("nickname")).withHint("Please Add");
		nicknameRow.inputType = 8;
		// The nickname row is created but hidden unless showNickname was restored as true or
		// dialog 5's edit button reveals it.
		rows[1] = nicknameRow.hideIf(!showNickname);

		EditTextDetailRow cvvRow = new EditTextDetailRow(R.string.qp_cvv);
		cvvRow.maxLength = 4;
		cvvRow.inputType = 1;
		// The CVV row is always hidden here.
		rows[2] = ((EditTextDetailRow) cvvRow.withId("cvv_row")).hideIf(true);

		// Shows the view-invoice label followed by " - " and the invoice id, and only for invoice
		// requests.
		rows[3] = (new DetailRow(getString(R.string.qp_invoice_label), String.format(getString(R.string.qp_view_invoice_message) + " - %s", quickPayTransaction.getInvoiceId()))).hideIf(!isInvoiceRequest);

		AmountDetailRow amountRow = (AmountDetailRow) ((AmountDetailRow) new AmountDetailRow(getString(R.string.qp_sendlist_screen_amount_label),
				amount == null ? new Dollar("") : amount).withHint(R.string.qp_hint_amount)).withId("amount_row");
		// Request amounts allow 11 characters, send amounts 12.
		amountRow.maxLength = isRequestForMoney() ? 11 : 12;
		rows[4] = amountRow.isRequired();

		rows[5] = scheduleRowGroup;

		EditTextDetailRow messageRow = (EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailRow(R.string.qp_memo_label, message)
				.withHint(R.string.qp_hint_memo)).withId("message_row");
		// The memo accepts up to 200 characters and grows from 1 to 10 lines.
		messageRow.maxLength = 200;
		messageRow.showButtonsBar = false;
		messageRow.minLines = 1;
		messageRow.maxLines = 10;
		messageRow.inputType = 6;
		rows[6] = messageRow;
		return rows;
	}

	/**
	 * Only RESULT_OK results change anything, and detailView must exist because the recipient row
	 * is updated. The chooser returns a whole transaction; the details screen returns reference
	 * details whose payee becomes the recipient.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			ButtonDetailRow recipientRow = (ButtonDetailRow) detailView.getRow("recipient_row_editable");
			if (data.hasExtra("quick_pay_transaction")) {
				quickPayTransaction = (QuickPayTransaction)data.getSerializableExtra("quick_pay_transaction");
				recipient = quickPayTransaction.getRecipient();
			} else {
				referenceResponse = (QuickPayReferenceResponse)data.getSerializableExtra("qp_pay_edit_reference_details");
				recipient = referenceResponse.getQuickPayPayee().convertToQuickPayRecipient();
				quickPayTransaction.setRecipient(recipient);
			}
			// The cached list is dropped so the chooser is not handed a list from before the
			// change.
			recipientListResponse = null;
			preferredNotificationValue = data.getStringExtra("preferred_notification_value");
			recipientRow.setValue(getRecipientDisplay());
		}
	}

	/**
	 * Builds HTML as name, a line break, then the contact in the resource colour. substring(3)
	 * drops the first three characters of the colour string (for an #AARRGGBB value, the hash and
	 * alpha). With no recipient and no usable payee, it returns the choose-recipient label.
	 */
	private String getRecipientDisplay() {
		String resStr = "<font color=\"#" + getResources().getString(R.color.jpm_left_nav_trans_row2_text).substring(3) + "\">%s</font>";
		String format = "%s<br/>" + resStr;
		// With no recipient yet, the reference response's payee is shown, preferring
		// preferredNotificationValue over the payee's default contact.
		if ((recipient == null) &&
				(referenceResponse.getQuickPayPayee() != null)) {
			QuickPayPayee payee = referenceResponse.getQuickPayPayee();
			String contactInfo;
			if (StringUtil.isNotBlank(preferredNotificationValue)) {
				contactInfo = preferredNotificationValue;
				return String.format(format, payee.getName(), contactInfo);
			} else if (payee.getDefaultContact() != null) {
				contactInfo = payee.getDefaultContact().getData();
				return String.format(format, payee.getName(), contactInfo);
			}
		}

		String name;
		if (recipient == null) {
			name = getString(R.string.qp_choose_recipient_label);
			return name;
		} else {
			name = recipient.getName();
			// fall back to the recipient's e-mail, then mobile number, and remember the choice
			if (StringUtil.isBlank(preferredNotificationValue)) {
				String email = recipient.getEmail();
				preferredNotificationValue = StringUtil.isBlank(email) ?
						StringUtil.formatPhoneNumber(recipient.getMobileNumber()) : email;
			}
			return String.format(format, name, preferredNotificationValue);
		}
	}

	/**
	 * Fills the nickname row only when the recipient has a non-blank nickname, the transaction is
	 * not a response to a request, and the rows exist.
	 */
	private void updateNicknameRow() {
		String recipientNickname = null;
		if (recipient != null) {
			recipientNickname = recipient.getNickname();
		}
		if (StringUtil.isNotBlank(recipientNickname) && !(quickPayTransaction.isResponseToARequest()) && detailView != null) {
			EditTextDetailRow nicknameRow = (EditTextDetailRow) detailView.getRow("nickname");
			nicknameRow.hideIf(!showNickname);
			nicknameRow.setValue(recipientNickname);
		}
	}

	/**
	 * When editing, the stored send-on date is used, with the earliest due date as the fallback.
	 * New payments use the earliest due date. If neither is set, the required-field label is
	 * returned instead of a date.
	 */
	private String getSendOnText() {
		String sendOnDate;
		if (isEditing) {
			sendOnDate = referenceResponse.getSendOn();
		} else {
			sendOnDate = referenceResponse.getEarliestDueDate();
		}
		if (sendOnDate == null) {
			sendOnDate = referenceResponse.getEarliestDueDate();
		}
		if (sendOnDate == null) {
			return getString(R.string.qp_required_label);
		}

		return sendOnDate;
	}

	/**
	 * Puts the form back to the reference response's values: amount, date, memo, recipient and
	 * contact, schedule reset and errors cleared.
	 */
	@Override
	public void refreshDetails() {
		if (quickPayTransaction == null) {
			// Only editing or answering a request takes the transaction from the launching intent;
			// anything else gets a new, empty one.
			quickPayTransaction = isEditing || getIntent().getBooleanExtra("send_money_for_request", false) ?
					(QuickPayTransaction)getIntent().getSerializableExtra("quick_pay_transaction") : null;
			if (quickPayTransaction == null) {
				quickPayTransaction = new QuickPayTransaction();
			}
		}

		((AmountDetailRow) detailView.getRow("amount_row")).setValue(getAmountValue());
		// savedDate and savedMemo are refreshed too, so later saves and reads without rows match
		// the reset form.
		savedDate = getSendOnText();
		savedMemo = referenceResponse.getMessage();

		scheduleRowGroup.reset();
		scheduleRowGroup.resetDate(savedDate);
		scheduleRowGroup.defaultDate = defaultDate;
		// The default date list replaces any list fetched for a recurrence.
		availableDates = referenceResponse.getDefaultAvailableDates();

		if (detailView.containsRow("recipient_row_editable")) {
			this.recipient = this.quickPayTransaction == null ? null : this.quickPayTransaction.getRecipient();

			if (this.recipient == null && quickPayTransaction != null && quickPayTransaction.getType() != null &&
					quickPayTransaction.getType().equalsIgnoreCase("RequestReceived")) {
				this.recipient = quickPayTransaction.getSender();
			}

			// the payee of the reference details replaces the recipient
			this.recipient = referenceResponse.getQuickPayPayee() != null ?
					referenceResponse.getQuickPayPayee().convertToQuickPayRecipient()
					: null;

			// The contact whose id is the response's default contact id wins; otherwise the
			// payee's default contact is used, and if neither exists the previous value stays.
			if (StringUtil.isNotBlank(referenceResponse.getDefaultContactId()) && referenceResponse.getQuickPayPayee() != null && referenceResponse.getQuickPayPayee().getPayeeContact(referenceResponse.getDefaultContactId()) != null) {
				preferredNotificationValue = referenceResponse.getQuickPayPayee().getPayeeContact(referenceResponse.getDefaultContactId()).getData();
			} else if (referenceResponse.getQuickPayPayee() != null && referenceResponse.getQuickPayPayee().getDefaultContact() != null) {
				preferredNotificationValue = referenceResponse.getQuickPayPayee().getDefaultContact().getData();
			}
			((ButtonDetailRow) detailView.getRow("recipient_row_editable")).setValue(getRecipientDisplay());
		}
		((EditTextDetailRow) detailView.getRow("message_row")).setValue(getMessageText());
		clearFormErrors();

		updateNicknameRow();
		// If the repeat toggle is on, the next AvailableDatesTask result keeps the reset date
		// instead of jumping to the first available date.
		if (scheduleRowGroup.repeatToggled) {
			recurrenceDatesPending = true;
		}
	}

	/**
	 * Writes every key read back in onAuthenticatedCreate. The nickname flag comes from the row's
	 * real visibility, so a row revealed by dialog 5 stays visible after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("MEMO", getMemoText());
		outState.putString("saved date", StringUtil.formatDate(getSendOnDate()));
		outState.putSerializable("recipient", recipient);
		outState.putSerializable("quick_pay_transaction", quickPayTransaction);
		outState.putSerializable("quick pay verify response", verifyResponse);
		outState.putBoolean("show nickname", detailView == null ? showNickname : detailView.getRow("nickname").getRowView().getVisibility() == View.VISIBLE);
		outState.putString("preferred_notification_value", preferredNotificationValue);
		outState.putSerializable("qp_pay_edit_reference_details", referenceResponse);
		outState.putBoolean("reference_response_called", referenceResponseCalled);
		outState.putSerializable("available_dates", (Serializable) availableDates);
		outState.putBoolean("is_editing", isEditing);
		outState.putBoolean("qp_edit_one_payment", editOneePayment);
		if (recipientListResponse != null) {
			outState.putSerializable("recipients", recipientListResponse);
		}
		// A repeating schedule makes the next AvailableDatesTask keep the restored date.
		if (scheduleRowGroup != null && scheduleRowGroup.isRepeating()) {
			recurrenceDatesPending = true;
		}
		if (StringUtil.isNotBlank(slidingFootnoteMsg)) {
			outState.putString("sliding_footnote_msg", slidingFootnoteMsg);
		}
		super.onSaveInstanceState(outState);
	}

	protected static void acknowledgeDateSelection() {
	}

	/**
	 * Writes the picked date into the schedule group when it exists, and directly into the "DATE"
	 * row otherwise.
	 */
	private CalendarDialog.OnDateSelectListener calendarDateListener = new CalendarDialog.OnDateSelectListener() {
		@Override
		public final void onDateSelected(CalendarDialog dialog, Date date) {
			if (scheduleRowGroup != null) {
				scheduleRowGroup.setDate(StringUtil.formatDate(date));
			} else {
				((ButtonDetailRow) detailView.getRow("DATE")).setValue(StringUtil.formatDate(date));
			}
		}
	};

	private final CalendarDialog.OnDateSelectListener resetDateListener = new CalendarDialog.OnDateSelectListener() {
		@Override
		public final void onDateSelected(CalendarDialog dialog, Date date) {
			((ButtonDetailRow) detailView.getRow("DATE")).setValue(StringUtil.formatDate(date));
			acknowledgeDateSelection();
		}
	};

	/**
	 * Builds a new transaction from the form for the verify call and goToVerify. Ids and tokens
	 * come from the current transaction; amount, date and memo come from the rows. For recurring
	 * payments, the repeating id and token from the schedule's recurrence replace the copied ones.
	 */
	protected QuickPayTransaction buildTransaction() {
		QuickPayTransaction tx = new QuickPayTransaction();

		if (verifyResponse != null) {
			tx.setAccountName(verifyResponse.getAccountName());
		}
		tx.setTransactionId(quickPayTransaction.getTransactionId());
		tx.setRepeatingId(quickPayTransaction.getRepeatingId());
		tx.setToken(quickPayTransaction.getToken());
		tx.setRepeatingToken(quickPayTransaction.getRepeatingToken());

		AmountDetailRow amountRow = (AmountDetailRow) detailView.getRow("amount_row");
		// The amount is sent as a plain decimal string, with no exponent.
		tx.setAmount(amountRow.amountField.getDollarAmount().toPlainString());
		tx.setSendOnDate(getSendOnDate());
		String memoText = getMemoText();
		tx.setMessage(memoText);
		tx.setResponseToARequest(this.quickPayTransaction.isResponseToARequest());
		tx.setInvoiceRequest(this.quickPayTransaction.isInvoiceRequest());
		tx.setAccountTypeIndicator(this.quickPayTransaction.getAccountTypeIndicator());
		if (recipient != null) {
			// This sets the nickname and universal payee id on the shared recipient object itself,
			// not on a copy, so they persist on this activity's recipient.
			String nickname = ((EditTextDetailRow)(detailView.getRow("nickname"))).getStringValue();
			this.recipient.setNickname(StringUtil.isBlank(nickname) ? null : nickname);
			//set the UniversalPayeeId that we got in the verifyResponse
			this.recipient.setUniversalPayeeId(StringUtil.isBlank(universalPayeeId) ? null : universalPayeeId);
			tx.setRecipient(recipient);
		}

		// A blank contact here falls back to the one already on the transaction.
		if (StringUtil.isBlank(preferredNotificationValue)) {
			tx.setPreferredNotificationValue(quickPayTransaction.getPreferredNotificationValue());
		} else {
			tx.setPreferredNotificationValue(preferredNotificationValue);
		}
		boolean isRecurring = scheduleRowGroup.isRepeating();
		tx.setRepeating(isRecurring);
		if (isRecurring) {
			Recurrence recurrence = scheduleRowGroup.getRecurrence();
			tx.setRepeatingId(recurrence.getId());
			tx.setRepeatingToken(recurrence.getToken());
			tx.setNumberOfRemainingPayments(recurrence.getRemainingPayments());
			tx.setUnlimited(recurrence.isOpenEnded());
			tx.setFrequency(scheduleRowGroup.frequencySelector.getSelectedValue());
			tx.setSubFrequency1(recurrence.getSubFrequency1());
			tx.setSubFrequency2(recurrence.getSubFrequency2());
		}
		return tx;
	}

	/**
	 * Reads the "DATE" row once rows exist, and parses savedDate before then.
	 */
	protected final Date getSendOnDate() {
		return detailView != null ?
				((CalendarButtonDetailRow) detailView.getRow("DATE")).getDate() : StringUtil.toDate(savedDate);
	}

	private String getMemoText() {
		return detailView == null ?
				savedMemo : detailView.getRow("message_row").getStringValue();
	}

	/**
	 * Ends any customer transaction begun by goToVerify each time the screen resumes, then shows
	 * the cut-off footnote if it is still due.
	 */
	@Override
	protected final void onResumeData() {
		super.onResumeData();
		CustomerTransactionManager.endTransaction();
		applyCutOff();
	}

	/**
	 * Shows the cut-off footnote at most once, since slidingFootnoteMsg stays set and is carried
	 * through saved state.
	 */
	public final void applyCutOff() {
		if (StringUtil.isBlank(slidingFootnoteMsg) &&
				referenceResponse != null &&
				StringUtil.isNotBlank(referenceResponse.getCutOff())) {
			slidingFootnoteMsg = referenceResponse.getCutOff();
			showSlidingFootnote(R.string.qp_cutoff_message, slidingFootnoteMsg);
		}
	}

	/**
	 * Opens one dialog per error message. Done clears verifyResponse and reloads the recipient by
	 * e-mail, which leads to a resubmit with warnings suppressed; cancelling just clears
	 * verifyResponse.
	 */
	public final void showErrorDialogs() {
		List<IServiceError> messages = verifyResponse.getErrorMessages();

		for (IServiceError serviceError : messages) {
			final String recipientEmail = this.verifyResponse.getRecipient()
					.getEmail();
			JPDialog.Builder b = new JPDialog.Builder(this);

			b.setMessage(serviceError.getMessage())
					.setPositiveButton(R.string.qp_done_button_label, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
						                    int whichButton) {
							verifyResponse = null;
							loadRecipientByEmail();
						}
					}).setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							verifyResponse = null;
						}
					});
			b.create().show();
		}

	}

	/**
	 * Skips the start if the task is already running, so repeated taps on Done start at most one
	 * lookup. recipient must be non-null here.
	 */
	protected final void loadRecipientByEmail() {
		LoadSingleRecipientByEmailTask singleRecipientTask = this.taskManager
				.getTask(LoadSingleRecipientByEmailTask.class);
		if (!singleRecipientTask.isRunning()) {
			singleRecipientTask.execute(new String[]{recipient.getEmail()});
		}
	}

	/**
	 * Sets the calendar's range on every showing. For sends with a repeat schedule, the range runs
	 * from the first available date to the day after the last, and only listed dates can be
	 * picked. Other sends allow 365 days from the earliest due date, and requests 90 days.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case -2000:
				final CalendarDialog calendarDialog = (CalendarDialog) dialog;
				Calendar earliestDate = Calendar.getInstance();
				Calendar latestDate = Calendar.getInstance();

				earliestDate.setTime(
						StringUtil.parseDate(referenceResponse.getEarliestDueDate()));
				latestDate.setTime(
						StringUtil.parseDate(referenceResponse.getEarliestDueDate()));

				if (!isRequestForMoney()) {
					if (scheduleRowGroup.isRepeating()) {
						// availableDates must be non-null and non-empty here, because its first
						// and last entries are read.
						String[] availableDates = QuickPaySendTransactionActivity.this.availableDates.toArray(new String[QuickPaySendTransactionActivity.this.availableDates.size()]);
						earliestDate.setTime(
								StringUtil.parseDate(availableDates[0]));
						latestDate.setTime(
								StringUtil.parseDate(availableDates[availableDates.length - 1]));
						latestDate.add(Calendar.DATE, 1);
						calendarDialog.setAvailableDates(QuickPaySendTransactionActivity.this.availableDates);
					} else {
						latestDate.add(Calendar.DATE, 365);
						calendarDialog.setAvailableDates((List<String>) null);
					}
				} else {
					latestDate.add(Calendar.DATE, 90);
					calendarDialog.setAvailableDates(
							(List<String>) null);
				}

				calendarDialog.minDate = earliestDate;
				calendarDialog.maxDate = latestDate;
				calendarDialog.setSelectedDate(
						StringUtil.toDate(scheduleRowGroup.getDateText()));
				break;
		}
	}

	/**
	 * Dialogs are built with the verifyResponse current at the time. Ids 4 and 5 call removeDialog
	 * on every exit, so the next showDialog builds them again with fresh text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		JPDialog.Builder builder = new JPDialog.Builder(this);

		switch (id) {
			case -2000:
				// For a single-occurrence edit, the earliest date is the earliest due date when
				// one is given, and today otherwise. The latest date counts from today: 91 days
				// for requests, 365 for sends.
				if (editOneePayment) {
					String firstPayDate = referenceResponse.getEarliestDueDate();

					CalendarDialog.OnDateSelectListener onDateSelectedListener = calendarDateListener;
					boolean isEmoney = isRequestForMoney();

					Calendar earliestDate = Calendar.getInstance();
					Calendar latestDate = Calendar.getInstance();
					if (StringUtil.isNotBlank(firstPayDate)) {
						earliestDate.setTime(StringUtil.parseDate(firstPayDate));
					}
					latestDate.add(Calendar.DATE, isEmoney ? 91 : 365);
					dialog = new CalendarDialog(QuickPaySendTransactionActivity.this,
							onDateSelectedListener,
							false,
							false,
							earliestDate,
							latestDate,
							false,
							null).setSelectedDate(StringUtil.toDate(detailView.getRow("DATE").getStringValue()));
				} else {
					String[] availableDates;
					// Calendar restrictions apply only when the reference has a recurrence, and
					// then availableDates must already be set.
					if (referenceResponse.getRecurrence() != null) {
						availableDates = QuickPaySendTransactionActivity.this.availableDates.toArray(new String[QuickPaySendTransactionActivity.this.availableDates.size()]);
					} else {
						availableDates = null;
					}
					dialog = createCalendarDialog(availableDates,
							calendarDateListener, isRequestForMoney(), true)
							.setSelectedDate(StringUtil.toDate(detailView.getRow("DATE").getStringValue()));
				}
				break;
			// Duplicate-transaction dialog: cancelling drops verifyResponse, while the verify
			// button proceeds to goToVerify anyway.
			case 4:
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verifyResponse = null;
						removeDialog(4);
					}
				});
				builder.setPositiveButton(R.string.button_quickpay_verify, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToVerify();
						removeDialog(4);
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						verifyResponse = null;
						removeDialog(4);
					}
				});
				builder.setMessage(verifyResponse.getDuplicateMessage());
				dialog = builder.create();
				break;
			// Duplicate-recipient dialog: edit reveals and focuses the nickname row. Continue
			// takes the verified recipient's universal payee id and submits again, so
			// buildTransaction carries the id.
			case 5:
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.jp_edit_nick_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(5);
						EditTextDetailRow nicknameRow = (EditTextDetailRow) detailView.getRow("nickname");
						nicknameRow.hideIf(false);
						nicknameRow.getRowView().setVisibility(View.VISIBLE);
						nicknameRow.getEditText().requestFocus();
					}
				});
				builder.setNeutralButton(R.string.qp_recipient_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(5);
						if (verifyResponse.getRecipient() != null) {

							universalPayeeId = verifyResponse.getRecipient().getUniversalPayeeId();

						}
						startTask(SubmitQuickPaySendTransactionVerify.class, new Void[0]);
					}
				});
				builder.setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(5);
					}

				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(5);
					}
				});
				builder.setTitle(verifyResponse.getDuplicateRecipientFoundTitle());
				builder.setMessage(verifyResponse.getDuplicateRecipientFoundMsg());
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	/**
	 * If saved dialogs exist but the detail view does not, they are dropped before the superclass
	 * restores them. Recreating the calendar dialog reads the "DATE" row through detailView, which
	 * would be null then.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Bundle b = savedInstanceState.getBundle("android:savedDialogs");
		if ((EditDetailView)findViewById(R.id.detail_view) == null && b != null) {
			savedInstanceState.remove("android:savedDialogs");
			savedInstanceState.putBoolean("navigate_home", true);
		}
		slidingFootnoteMsg = savedInstanceState.getString("sliding_footnote_msg");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void loadReferenceDetails(QuickPayReferenceRequest quickPayReferenceRequest) {
		this.startTask(LoadReferenceDetails.class, new QuickPayReferenceRequest[]{quickPayReferenceRequest});
	}

	/**
	 * Editing needs args, since it is read without a check. The request gets the transaction id,
	 * and also the recurrence id unless only one occurrence is edited. For new payments with a
	 * transaction id, invoice requests set requestTransactionId and others set sendTransactionId;
	 * otherwise the request stays empty.
	 */
	protected final QuickPayReferenceRequest buildReferenceRequest() {
		QuickPayReferenceRequest request = new QuickPayReferenceRequest();

		String txId = args != null ? args.getString("transaction_id") : null;

		if (isEditing) {
			String recurrenceId = args.getString("recurrence_id");
			request.transactionId = txId;
			if (!editOneePayment) {
				request.recurrenceId = recurrenceId;
			}
		} else if (StringUtil.isNotBlank(quickPayTransaction.getTransactionId())) {
			if (quickPayTransaction.isInvoiceRequest()) {
				request.requestTransactionId = quickPayTransaction.getTransactionId();
			} else {
				request.sendTransactionId = quickPayTransaction.getTransactionId();
			}
		}
		return request;
	}

	private String getAmountValue() {
		return referenceResponse.getAmount() == null ?
				quickPayTransaction.getAmount() : referenceResponse.getAmount().getValue();
	}

	/**
	 * Fills the list from the reference response only when no list has been loaded yet.
	 */
	public final void ensureAvailableDates() {
		this.availableDates = this.availableDates == null ? referenceResponse.getDefaultAvailableDates() : this.availableDates;
	}

	/**
	 * Loads the recipient list and then the reference details in the background. On success, it
	 * stores the response, builds the rows and applies the cut-off.
	 */
	public static class LoadReferenceDetails extends PleaseWaitTask {

		@Override
		protected final Object doInBackground(Object... arguments) {
			QuickPayReferenceRequest[] requests = (QuickPayReferenceRequest[]) arguments;
			// The editing flag passed to the service comes from the transaction, not from the
			// activity's isEditing field.
			boolean isEditing = ((QuickPaySendTransactionActivity) activity).quickPayTransaction.isEditing();

			QuickPayRecipientListResponse response;
			if (((QuickPaySendTransactionActivity) activity).isEditing ||
					((QuickPaySendTransactionActivity) activity).recipient != null) {
				response = ((QuickPaySendTransactionActivity) activity).getServiceFactory().getQuickPayRecipientService(
						ChaseApplication.getInstance().getApplicationContext(),
						ChaseApplication.getInstance()).getRecipients();

				if (!(response.hasErrors())) {
					((QuickPaySendTransactionActivity) activity).recipientListResponse = response;
					ArrayList<QuickPayRecipient> recips = response.getRecipients();
					// When the list holds exactly one recipient, that recipient becomes the
					// current one.
					if (recips.size() == 1) {
						((QuickPaySendTransactionActivity) activity).recipient = recips.get(0);
					}
				}
			}

			return ((QuickPaySendTransactionActivity) activity).getServiceFactory().
					getQuickPayTransactionService(ChaseApplication.getInstance().getApplicationContext(),
							ChaseApplication.getInstance())
					.getReferenceDetails(isEditing, requests);
		}

		@Override
		protected final void onPostExecute(Object result) {
			QuickPayReferenceResponse response = (QuickPayReferenceResponse) result;
			super.onPostExecute(response);
			// On error the rows are never built, so detailView stays null and only
			// referenceResponseCalled records that the call was made.
			if (response.hasErrors()) {
				((QuickPaySendTransactionActivity) activity).referenceResponseCalled = true;
				((QuickPaySendTransactionActivity) activity).showServiceErrors(response.getErrors());
			} else {
				((QuickPaySendTransactionActivity) activity).referenceResponse = response;
				((QuickPaySendTransactionActivity) activity).referenceResponse.parseDetails();
				((QuickPaySendTransactionActivity) activity).availableDates = response.getDefaultAvailableDates();
				((QuickPaySendTransactionActivity) activity).buildDetailRows();
				((QuickPaySendTransactionActivity) activity).applyCutOff();
			}
		}

	}

	/**
	 * Fetches the dates available for a recurrence, disabling submit and marking the schedule as
	 * loading while the spinner shows.
	 */
	public static class AvailableDatesTask extends WaitSpinnerTask {

		@Override
		protected final Object doInBackground(Object... parameters) {
			Recurrence recurrence = ((Recurrence[]) parameters)[0];

			return ((QuickPaySendTransactionActivity) activity).getServiceFactory()
					.getAvailableDatesService(ChaseApplication.getInstance().getApplicationContext(),
							ChaseApplication.getInstance()).getAvailableDates(recurrence);
		}

		@Override
		protected final void onPostExecute(Object result) {
			AvailableDatesResponse response = (AvailableDatesResponse) result;
			if (response.hasErrors()) {
				((QuickPaySendTransactionActivity) activity).showServiceErrors(response.getErrors());
			} else {
				((QuickPaySendTransactionActivity) activity).availableDates = response.getAvailableDates();
				// A pending flag is consumed here, so only the first result after it keeps the
				// current date. Later results reset the date to the first available one.
				if (QuickPaySendTransactionActivity.recurrenceDatesPending) {
					QuickPaySendTransactionActivity.recurrenceDatesPending = false;
					return;
				}
				((QuickPaySendTransactionActivity) activity).scheduleRowGroup.resetDate((String) response.getAvailableDates().get(0));
			}
		}

		@Override
		public final void onSpinnerHide() {
			((QuickPaySendTransactionActivity) activity).scheduleRowGroup.setLoading(false);
			((QuickPaySendTransactionActivity) activity).setSubmitEnabled(true);
		}

		@Override
		public final void onSpinnerShow() {
			((QuickPaySendTransactionActivity) activity).scheduleRowGroup.setLoading(true);
			((QuickPaySendTransactionActivity) activity).setSubmitEnabled(false);
		}

	}

	/**
	 * Fetches all recipients and opens the notification chooser for the one whose id matches the
	 * given string, ignoring case. The recipient extra is null when none matches.
	 */
	public static class LoadSingleRecipientTask extends PleaseWaitTask {
		protected String email;

		@Override
		protected final Object doInBackground(Object... parameters) {
			this.email = ((String[]) parameters)[0];
			return ((QuickPaySendTransactionActivity) activity).getServiceFactory()
					.getQuickPayRecipientService(ChaseApplication.getInstance().getApplicationContext(),
							ChaseApplication.getInstance()).getRecipients();
		}

		@Override
		protected final void onPostExecute(Object result) {
			QuickPayRecipientListResponse response = (QuickPayRecipientListResponse) result;
			showRecipientChooser(response);
		}

		protected void showRecipientChooser(QuickPayRecipientListResponse result) {
			if (result.hasErrors()) {
				((QuickPaySendTransactionActivity)this.activity).showServiceErrors(
						result.getErrorMessages());
			} else {
				Intent reviewRecipientIntent = new Intent(this.activity,
						QuickPayChooseRecipientNotificationActivity.class);
				reviewRecipientIntent.putExtra("recipient",
						findRecipientById(result));
				reviewRecipientIntent.putExtra("saved_recipient",
						((QuickPaySendTransactionActivity)this.activity).recipient);
				reviewRecipientIntent.putExtra("quick_pay_transaction",
						((QuickPaySendTransactionActivity)this.activity).buildTransaction());
				reviewRecipientIntent.putExtra("isRequestForMoney",
						((QuickPaySendTransactionActivity) this.activity).isRequestForMoney());

				((QuickPaySendTransactionActivity)this.activity).startActivity(reviewRecipientIntent);
			}
		}

		/**
		 * A null search string is treated as empty, so it matches only a recipient whose id equals
		 * "" ignoring case.
		 */
		protected QuickPayRecipient findRecipientById(QuickPayRecipientListResponse response) {
			for (QuickPayRecipient recipient : response.getRecipients()) {
				if (Strings.nullToEmpty(this.email).equalsIgnoreCase(
						recipient.getId())) {
					return recipient;
				}
			}
			return null;
		}
	}

	/**
	 * Looks the recipient up by any of its e-mail addresses instead of by id. It then resubmits
	 * the verify call with warnings suppressed, without opening a chooser.
	 */
	public static class LoadSingleRecipientByEmailTask extends LoadSingleRecipientTask {
		@Override
		protected final QuickPayRecipient findRecipientById(QuickPayRecipientListResponse response) {
			List<QuickPayRecipient> recipients = response.getRecipients();

			// The first recipient with a matching address wins; with none, the recipient becomes
			// null.
			for (QuickPayRecipient recipient : recipients) {
				List<Email> emails = recipient.getEmails();
				String email = this.email;
				boolean found = false;
				for (Email e : emails) {
					if (Strings.nullToEmpty(email).equalsIgnoreCase(e.getEmail())) {
						found = true;
						break;
					}
				}
				if (found) {
					return recipient;
				}
			}
			return null;
		}

		@Override
		protected final void showRecipientChooser(QuickPayRecipientListResponse result) {
			if (result.hasErrors()) {
				((QuickPaySendTransactionActivity)this.activity).showServiceErrors(result.getErrorMessages());
			} else {
				((QuickPaySendTransactionActivity)this.activity).recipient = findRecipientById(result);

				SubmitQPSendTransactionVerifyWithoutDuplicateWarning submitSendVerifyTask =
						((QuickPaySendTransactionActivity)this.activity).taskContext
								.getTask(SubmitQPSendTransactionVerifyWithoutDuplicateWarning.class);
				if (!submitSendVerifyTask.isRunning()) {
					submitSendVerifyTask.execute(new Void[0]);
				}
			}
		}
	}

	/**
	 * The schedule group's result sets the starting value, and each later check can only turn it
	 * false. For example, a valid schedule with no recipient and a bad amount marks both rows and
	 * returns false.
	 */
	public boolean validateForm() {
		boolean valid = true;
		clearFormErrors();
		valid = scheduleRowGroup.validate(detailView);
		// Recipient checks are skipped when editing or paying a received request, since those rows
		// may be fixed or absent.
		if (!isEditing && !(quickPayTransaction.getType() != null && quickPayTransaction.getType().equalsIgnoreCase("RequestReceived"))) {
			if (recipient == null) {
				detailView.markInvalid("recipient_row_editable");
				valid = false;
			}
			// A row still showing the choose-recipient label counts as empty even if a recipient
			// object is set.
			if (!getIntent().getBooleanExtra("send_money_for_request", false) &&
					((ButtonDetailRow) detailView.getRow("recipient_row_editable")).getStringValue().equals(getString(R.string.qp_choose_recipient_label))) {
				detailView.markInvalid("recipient_row_editable");
				valid = false;
			}
		}

		if (!((AmountDetailRow) detailView.getRow("amount_row")).isValid()) {
			detailView.markInvalid("amount_row");
			valid = false;
		}
		return valid;
	}

	/**
	 * Marks warnings as suppressed instead of showing them, so a warning response continues to the
	 * duplicate checks or goToVerify. It also stores the response before the shared handling runs.
	 */
	public static class SubmitQPSendTransactionVerifyWithoutDuplicateWarning extends SubmitQuickPaySendTransactionVerify {
		@Override
		public final void showWarningIfNeeded(QuickPaySendTransactionVerifyResponse response) {
			warningSuppressed = true;
		}

		@Override
		protected final void handleVerifyResult(QuickPaySendTransactionVerifyResponse response) {
			((QuickPaySendTransactionActivity)activity).verifyResponse = response;
			super.handleVerifyResult(response);
		}
	}

	/**
	 * Sends the transaction from buildTransaction to the verify service and routes the result.
	 */
	public static class SubmitQuickPaySendTransactionVerify extends PleaseWaitTask {
		protected boolean warningSuppressed;

		@Override
		protected final Object doInBackground(Object... parameters) {
			return ((QuickPaySendTransactionActivity) activity).getServiceFactory().getQuickPayTransactionService(
					ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance())
					.verifyTransaction(((QuickPaySendTransactionActivity) activity).buildTransaction());
		}

		@Override
		protected final void onPostExecute(Object result) {
			QuickPaySendTransactionVerifyResponse response = (QuickPaySendTransactionVerifyResponse) result;
			handleVerifyResult(response);
		}

		/**
		 * With errors, a nickname match shows an alert, a warning goes to showWarningIfNeeded, and
		 * anything else shows the error messages. The method stops there unless warnings were
		 * suppressed. Otherwise a duplicate opens dialog 4, a duplicate-recipient message opens
		 * dialog 5, and the rest go to goToVerify.
		 */
		protected void handleVerifyResult(QuickPaySendTransactionVerifyResponse response) {
			((QuickPaySendTransactionActivity) activity).verifyResponse = response;
			if (response.hasErrors()) {
				if (response.isNickNameMatched()) {
					((QuickPaySendTransactionActivity) activity).showAlert(
							StringUtil.getFormattedString(((QuickPaySendTransactionActivity) activity).getBaseContext(),
									R.string.nickname_error, response.getRecipient().getName(),
									response.getRecipient().getEmail()));
				} else if (response.isWarning()) {
					showWarningIfNeeded(response);
				} else {
					((QuickPaySendTransactionActivity) activity).
							showErrorMessages(response.getErrorMessages());
				}
				if (!warningSuppressed) {
					return;
				}
			}
			if (response.getIsDuplicate()) {
				((QuickPaySendTransactionActivity) activity).showDialog(4);
			} else if (StringUtil.isNotBlank(response.getDuplicateRecipientFoundMsg())) {
				((QuickPaySendTransactionActivity) activity).showDialog(5);
			} else {
				((QuickPaySendTransactionActivity) activity).goToVerify();
			}
		}

		public void showWarningIfNeeded(QuickPaySendTransactionVerifyResponse response) {
			if (response.isWarning()) {
				((QuickPaySendTransactionActivity) activity).showErrorDialogs();
			}
		}
	}

	/**
	 * Before leaving, it starts a customer transaction whose end target is the accounts screen
	 * with FLAG_ACTIVITY_CLEAR_TOP; onResumeData ends it. The transaction passed on is the form's,
	 * with the verified recipient, form id, SMS data and amount laid over it.
	 */
	public final void goToVerify() {
		Intent backToAccounts = new Intent(getBaseContext(), AccountsActivity.class);
		backToAccounts.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		CustomerTransactionManager.startTransaction(backToAccounts);

		Intent i = new Intent(this, QuickPaySendMoneyVerifyActivity.class);
		if (verifyResponse.getRecipient() != null) {

			universalPayeeId = verifyResponse.getRecipient().getUniversalPayeeId();

		}
		QuickPayTransaction transaction = buildTransaction();
		transaction.setRecipient(verifyResponse.getRecipient());
		transaction.setFormId(verifyResponse.getFormId());
		transaction.setSmsReason(verifyResponse.getSmsReason());
		transaction.setSmsEligible(verifyResponse.isSmsEligible());
		transaction.setAmount(verifyResponse.getAmount());
		transaction.setInvoiceId(quickPayTransaction.getInvoiceId());

		// The outbound send-on date is used when present, and the inbound due date otherwise.
		if (verifyResponse.getOutboundSendOnDate() != null) {
			transaction.setSentOn(verifyResponse.getOutboundSendOnDate());
		} else {
			transaction.setSentOn(verifyResponse.getInboundDueDate());
		}

		// The first non-blank of memo, inbound memo and outbound memo wins. When all are blank,
		// the memo typed into the form stays.
		if (StringUtil.isNotBlank(verifyResponse.getMemo())) {
			transaction.setMessage(verifyResponse.getMemo());
		} else if (StringUtil.isNotBlank(verifyResponse.getInboundMemo())) {
			transaction.setMessage(verifyResponse.getInboundMemo());
		} else if (StringUtil.isNotBlank(verifyResponse.getOutboundMemo())) {
			transaction.setMessage(verifyResponse.getOutboundMemo());
		}
		transaction.setRepeating(verifyResponse.isRepeatingPayment());

		if (verifyResponse.isRepeatingPayment()) {
			transaction.setFrequencyLabel(verifyResponse.getFrequencyLabel());
			transaction.setPayOnDescription(verifyResponse.getPayOnDescription());
			transaction.setDuration(verifyResponse.getDuration());
		}
		if (isEditing) {
			transaction.setToken(String.valueOf(referenceResponse.getToken()));
			i.putExtra("is_editing", true);
		}
		i.putExtra("FOOTNOTE", verifyResponse.getFeeDisclaimer());
		i.putExtra("sendTransaction", transaction);

		if (isEditing) {
			i.putExtra("is_editing", true);
		}
		// The one-payment flag is passed for a single-occurrence edit, and for a new payment that
		// the verify response does not mark as repeating.
		if ((isEditing && editOneePayment) ||
				(!isEditing && !verifyResponse.isRepeatingPayment())) {
			i.putExtra("qp_edit_one_payment", true);
		}
		// The response is cleared before leaving so a warning is not shown again when this screen
		// is recreated.
		verifyResponse = null;
		startActivity(i);
	}

}
