/*
 * Builds the rows of a Quick Pay detail screen and hands them, in display order, to a DetailView
 * through setRows. One constructor reads an activity-detail response and picks a row set by
 * activity type: money received, request received, money sent once or repeating, or request sent.
 * The other reads a transaction and picks its row set by whether the transaction repeats. Each row
 * is built as a local that stays null when its data is blank or its case does not apply. Three
 * static helpers build the account, date and amount rows for both constructors.
 */
package com.braletec.sig.android.view;

import android.content.Context;

import com.braletec.sig.android.activity.quickpay.QuickPaySendMoneyConfirmationActivity;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.PayeeContactDetailRow;
import com.braletec.sig.android.view.detail.PayeeNameContactDetailRow;
import com.braletec.sig.android.view.detail.StatusDateDetailRow;

public class QuickPayDetailView {

	/**
	 * All candidate rows are built first, and then each activity-type branch makes one setRows
	 * call that picks which rows appear. isCancelledOrDeclined hides the ID, invoice and
	 * decline-reason rows. In the money-received branch, the same flag is the condition that turns
	 * the sent-on row on.
	 */
	public QuickPayDetailView(DetailView detailView, QuickPayActivityDetailResponse response,
			boolean isCancelledOrDeclined) {
		Context context = detailView.getContext();

		// ID
		DetailRow idRow;
		String idRowLabel = context.getString(R.string.tm_id);
		String idRowValue = StringUtil.nullToEmpty(response.getId());

		if (isCancelledOrDeclined == true) {
			idRow = null;
		} else {
			idRow = new DetailColoredValueRow(idRowLabel, idRowValue).withSeparator();
		}

		// Invoice number
		DetailRow invoiceRow;
		// Concatenation means this is never a Java null. A null invoice number becomes the text
		// "null", which StringUtil.E answers false for, so no row shows.
		String invoiceNumberRowValue = "" + response.getInvoiceNumber();

		if (StringUtil.isNotBlankOrNullText(invoiceNumberRowValue) && isCancelledOrDeclined != true) {
			String invoiceRowLabel = context.getString(R.string.invoice_number);
			invoiceRow = new DetailRow(invoiceRowLabel, invoiceNumberRowValue).toggleBold().withSeparator();
		} else {
			invoiceRow = null;
		}

		// Quick Pay
		amountDetailRow(context, false, response.getAmount().getLabel(), response.getAmount().getValue());

		String requestedFromTitle = context.getString(R.string.quickpay_requested_from);
		QuickPayRecipient fromPayee = response.getFromPayee();
		AbstractDetailRow requestedFrom = null;
		// The requested-from row exists only when the response names a payer, and only the
		// request-received branch shows it.
		if (fromPayee != null) {
			String name = fromPayee.getName();
			String nickname = null;
			QuickPayContact defaultContact = fromPayee.getDefaultContact();
			// The contact shown beside the name falls back from the default contact to the first
			// listed contact, and stays null if neither has a non-blank value. Without a usable
			// default contact, getContacts() must return a list, even an empty one.
			if ((defaultContact != null) && StringUtil.isNotBlank(defaultContact.getValue())) {
				nickname = defaultContact.getValue();
			} else if ((fromPayee.getContacts().size() > 0)
					&& StringUtil.isNotBlank(fromPayee.getContacts().get(0).getValue())) {
				nickname = fromPayee.getContacts().get(0).getValue();
			}

			requestedFrom = new PayeeNameContactDetailRow(requestedFromTitle, name, nickname).withSeparator();
		}
		String status;
		// The expiry date serves as the completion or due date in the combined status row below.
		String completionOrDueDate = response.getExpiredDate();

		status = response.getStatus();

		AbstractDetailRow quickpayStatusDate;
		// This row is built only when both the expiry date and the status are present. Example:
		// status "EXPIRED" matches case-insensitively and gets the fixed status-date label.
		// "Declined" gets an empty label and date. Any other status, such as "Pending", uses the
		// response's own expiry-date label.
		if (StringUtil.isBlank(completionOrDueDate) || StringUtil.isBlank(status)) {
			quickpayStatusDate = null;
		} else {
			String quickpayStatusDateTitle = context.getString(R.string.status);
			String quickpayStatusDateLabel = context.getString(R.string.quickpay_status_date_label);

			if (status.equalsIgnoreCase("expired")) {
				quickpayStatusDate = new StatusDateDetailRow(quickpayStatusDateTitle, status,
						quickpayStatusDateLabel, StringUtil.formatDate(completionOrDueDate)).withSeparator();
			} else if (status.equalsIgnoreCase("declined")) {
				quickpayStatusDate = new StatusDateDetailRow(quickpayStatusDateTitle, status, "", "").withSeparator();
			}
			else {
				quickpayStatusDate = new StatusDateDetailRow(quickpayStatusDateTitle, status,
						response.getExpiredDateLabel(), StringUtil.formatDate(completionOrDueDate)).withSeparator();
			}
		}

		DetailRow declineReason;
		String declineReasonLabel = context.getString(R.string.reason_for_decline);
		String declineReasonValue = response.getDeclineReason();

		// The row is omitted when the item is cancelled or declined, or when no reason is given.
		if (isCancelledOrDeclined == true || StringUtil.isBlank(declineReasonValue)) {
			declineReason = null;
		} else {
			declineReason = new DetailRow(declineReasonLabel, declineReasonValue).toggleBold().withSeparator();
		}

		// Memo
		DetailRow memo;
		String memoTitle = context.getString(R.string.memo);
		String memoLabel = response.getMemo();

		// The memo row is always built, even for a blank memo. The cast below relies on the
		// chained calls returning the DetailColoredValueRow built here.
		memo = new DetailColoredValueRow(memoTitle, memoLabel).toggleBold().withSeparator()
				.allowMultiLineText(true);
		((DetailColoredValueRow) memo).setItalicText(true);

		String statusLabel = context.getString(R.string.status);
		DetailRow sendOnDate;
		// Despite its name, this is a plain status row. It is built when the expiry date is blank
		// and the status is present and is not "New" in any letter case. quickpayStatusDate needs
		// an expiry date, so the two status rows are not built for the same response.
		if (!StringUtil.isNotBlank(response.getExpiredDate()) && StringUtil.isNotBlank(response.getStatus())
				&& !response.getStatus().equalsIgnoreCase("New")) {
			sendOnDate = new DetailRow(statusLabel, response.getStatus()).toggleBold().withSeparator();
		} else {
			sendOnDate = null;
		}

		String toAccountRowLabel;
		String toAccountRowNickNameValue;
		String toAccountRowAccountValue;
		String toAccountRowAccountMask;
		AbstractDetailRow toAccount;
		String receivedOnRowLabel;
		String receivedOnRowValue;
		DetailRow receivedOn;
		AbstractDetailRow fromAccount;
		DetailRow sendOn;
		// Money Received
		if (QuickPayActivityType.MoneyReceived == response.getActivityType()) {
			// Account
			toAccountRowLabel = context.getString(R.string.deposit_into);
			toAccountRowNickNameValue = "";
			// For received money, getToAccount() must be non-null. With an empty nickname,
			// accountDetailRow shows the account only when both name and mask are present.
			toAccountRowAccountValue = response.getToAccount().getName();
			toAccountRowAccountMask = response.getToAccount().getMask();
			toAccount = accountDetailRow(toAccountRowLabel, toAccountRowNickNameValue, toAccountRowAccountValue,
					toAccountRowAccountMask);

			// Received On
			receivedOnRowLabel = context.getString(R.string.qp_received_on);
			receivedOnRowValue = response.getReceivedOn();
			// The row is skipped for to-do items and for a received-on value that is blank or does
			// not parse as a date. formatDate is therefore reached only with a parseable value.
			if (response.isTodoItem() || !StringUtil.isNotBlank(receivedOnRowValue)
					|| (StringUtil.parseDate(receivedOnRowValue) == null)) {
				receivedOn = null;
			} else {
				receivedOn = new DetailRow(receivedOnRowLabel, StringUtil.formatDate(receivedOnRowValue)).toggleBold()
						.withSeparator();
			}

			// Sent on
			String sendOnLabel = context.getString(R.string.sent_on);
			String dateRowValue = response.getSendOnDate();

			// Passing isCancelledOrDeclined as the condition means the sent-on row appears only
			// for cancelled or declined items.
			sendOn = dateDetailRow(isCancelledOrDeclined == true, sendOnLabel, dateRowValue);

			// accepted on and status
			String acceptedOnRowLabel;
			String acceptedOnRowValue;
			acceptedOnRowValue = response.getAcceptedOn();

			AbstractDetailRow acceptedOn;
			// The accepted-on row pairs the status with the accepted date. To-do items and blank
			// dates get no such row.
			if (response.isTodoItem() || StringUtil.isBlank(acceptedOnRowValue)) {
				acceptedOn = null;
			} else {
				acceptedOnRowLabel = context.getString(R.string.accepted_on_row_label);
				String statusTitleRowValue = context.getString(R.string.status);
				acceptedOn = new StatusDateDetailRow(statusTitleRowValue, status, acceptedOnRowLabel,
						StringUtil.formatDate(acceptedOnRowValue));

			}
			// An accepted-on row already shows the status, so the plain status row is passed only
			// when acceptedOn is null, which keeps the status from showing twice.
			detailView.setRows(idRow, invoiceRow, toAccount, receivedOn, sendOn, declineReason, memo, acceptedOn,
					quickpayStatusDate, acceptedOn == null ? sendOnDate : null);
		} else if (QuickPayActivityType.RequestReceived == response.getActivityType()) {
			String dueDateLabel = context.getString(R.string.due_date);
			// The due date is formatted before the blank check, so a value that formats to blank
			// also drops the row.
			String dueDateRowValue = StringUtil.formatDate(response.getDueDate());
			DetailRow dueDate;
			if (!StringUtil.isNotBlank(dueDateRowValue)) {
				dueDate = null;
			} else {
				dueDate = new DetailRow(dueDateLabel, dueDateRowValue).toggleBold().withSeparator();
			}
			// Received requests show who asked and no account row.
			detailView.setRows(idRow, invoiceRow, requestedFrom, dueDate, sendOnDate, memo, declineReason);

		} else {
			// Handle sent
			String fromAccountRowLabel = context.getString(R.string.quickpay_withdraw_from);
			// Sent money and sent requests share this branch. The withdraw-from row is null when
			// the response carries no source account.
			Account account = response.getFromAccount();
			if (account != null) {
				fromAccount = accountDetailRow(fromAccountRowLabel, "", account.getName(), account.getMask());
			} else {
				fromAccount = null;
			}

			// if money sent is not already a recurring
			// payment
			if (QuickPayActivityType.MoneySent == response.getActivityType() && !response.isRepeating()) {
				// A one-time payment always shows the sent-on row. A blank send date gives an
				// empty value rather than no row.
				sendOn = dateDetailRow(true, context.getString(R.string.sent_on), response.getSendOnDate());
				detailView.setRows(idRow, invoiceRow, fromAccount, sendOn, quickpayStatusDate, declineReason,
						sendOnDate, memo);
			} else if (QuickPayActivityType.MoneySent == response.getActivityType() && response.isRepeating()) {

				// Frequency
				DetailRow frequency;
				String frequencyTitle = context.getString(R.string.frequency);
				// For repeating payments, getRecurrence() must be non-null. Each recurrence row is
				// dropped when its text is blank.
				String frequencyValue = response.getRecurrence().getFrequencyLabel();

				if (!StringUtil.isNotBlank(frequencyValue)) {
					frequency = null;
				} else {
					frequency = new DetailRow(frequencyTitle, frequencyValue).toggleBold().withSeparator();
				}

				DetailRow payOn;
				String payOnTitle = context.getString(R.string.pay_on);
				String payOnValue = response.getRecurrence().getPayOnDescription();

				if (!StringUtil.isNotBlank(payOnValue)) {
					payOn = null;
				} else {
					payOn = new DetailRow(payOnTitle, payOnValue).toggleBold().withSeparator();
				}
				// Among the recurrence rows, only the pay-on row allows several lines of text.
				if (payOn != null) {
					payOn.allowMultiLineText(true);
				}

				String durationTitle = context.getString(R.string.duration);
				String durationValue = response.getRecurrence().getDuration();
				DetailRow duration;

				if (!StringUtil.isNotBlank(durationValue)) {
					duration = null;
				} else {
					duration = new DetailRow(durationTitle, durationValue).toggleBold().withSeparator();
				}

				// Create date
				DetailRow createdOnDate;
				String createdOnTitle = context.getString(R.string.created_on);
				String createdOnValue = response.getSendOnDate();
				// For a repeating payment, the send-on date is labelled as the creation date and
				// is always shown.
				createdOnDate = dateDetailRow(true, createdOnTitle, createdOnValue);
				detailView.setRows(idRow, invoiceRow, fromAccount, frequency, payOn, duration, createdOnDate,
						quickpayStatusDate, declineReason, sendOnDate, memo);
			} else if (QuickPayActivityType.RequestSent == response.getActivityType()) {
				// Sent requests show the due date and the plain status row, but no withdraw-from
				// account.
				String dueDateLabel = context.getString(R.string.due_date);
				String dueDateRowValue = StringUtil.formatDate(response.getDueDate());
				DetailRow dueDate;
				if (!StringUtil.isNotBlank(dueDateRowValue)) {
					dueDate = null;
				} else {
					dueDate = new DetailRow(dueDateLabel, dueDateRowValue).toggleBold().withSeparator();
				}
				detailView.setRows(idRow, invoiceRow, dueDate, sendOnDate, memo, declineReason);
			}
		}
	}

	// QuickPay View Transaction
	/**
	 * Constructor for QuickPayDetailView, used when displaying a detail row
	 * with a transfer item from Quick Pay.
	 */
	public QuickPayDetailView(Context context, DetailView detailView, QuickPayTransaction transaction,
			boolean showMemo, final QuickPaySendMoneyConfirmationActivity activity) {

		// The ID row is shown only once the transaction is submitted.
		boolean isTransaction = transaction.isSubmitted() ? false : true;

		// ID
		DetailRow idRow;
		String idRowLabel = context.getString(R.string.tm_id);
		String idRowValue = transaction.getTransactionId();

		if (isTransaction) {
			idRow = null;
		} else {
			idRow = new DetailColoredValueRow(idRowLabel, idRowValue).withSeparator();
		}

		// Recipient
		PayeeContactDetailRow recipient = null;
		// Requests label the other party as requested-from, and payments as requested-to.
		String title = context.getString((transaction.isRequest()) ? R.string.quickpay_requested_from
				: R.string.quickpay_requested_to);
		QuickPayRecipient detailRowObject = transaction.getRecipient();
		// Along with the activity, the recipient row also receives the settlement message type and
		// the settlement message.
		String transactionId = transaction.getQPSettlementMsgType();
		String pickType = transaction.getQPSettlementMsg();

		if (detailRowObject == null) {
			recipient = null;
		} else {
			// The display name falls back from the recipient's name to the nickname, then to an
			// empty string, so any non-null recipient yields a row.
			String name = "";
			if (StringUtil.isNotBlank(detailRowObject.getName()))
				name = detailRowObject.getName();
			else if (StringUtil.isNotBlank(detailRowObject.getNickname()))
				name = detailRowObject.getNickname();
			recipient = new PayeeContactDetailRow(title, name, transactionId, pickType, activity).withSeparator();
		}

		// Account
		AbstractDetailRow account = null;
		String accountRowLabel = context.getString(R.string.quickpay_withdraw_from);
		String accountRowNickNameValue = transaction.getAccountNameValue();
		String accountRowAccountValue = "";
		String accountRowAccountMask = "";
		// Only the account nickname is passed, with a blank name and mask, so the row shows the
		// nickname or is null.
		account = accountDetailRow(accountRowLabel, accountRowNickNameValue, accountRowAccountValue,
				accountRowAccountMask);

		// Invoice number
		DetailRow invoiceNumber = null;
		String invoiceNumberLabel = "";
		String invoiceNumberValue = "" + transaction.getInvoiceId();
		// The invoice wording changes only for an invoice request that answers an earlier request.
		boolean isResponseToInvoice = transaction.isInvoiceRequest() && transaction.isResponseToARequest();

		if (StringUtil.isNotBlankOrNullText(invoiceNumberValue)) {
			if (isResponseToInvoice) {
				invoiceNumberLabel = context.getString(R.string.invoice_number_label);
				// Example: invoice ID 123 becomes the prepended request text, then " - ", then
				// 123, under the alternate invoice-number label.
				invoiceNumberValue = String
						.format("%s - %s", context.getString(R.string.quickpay_invoice_number_prepend_request),
								invoiceNumberValue);
			} else {
				invoiceNumberLabel = context.getString(R.string.invoice_number);
			}

			invoiceNumber = new DetailRow(invoiceNumberLabel, invoiceNumberValue).toggleBold().withSeparator();
		}

		// Quick Pay
		amountDetailRow(context, transaction.isInvoiceRequest(), context.getString(R.string.amount),
				transaction.getAmount());

		DetailRow sendOnDate;
		String dateRowLabel;
		// Requests label the date as the due date. Payments use sent-on, but when showMemo is
		// false the label becomes created-on while editing and send-on otherwise.
		if (transaction.isRequest()) {
			dateRowLabel = context.getString(R.string.due_date);
		} else {
			dateRowLabel = context.getString(R.string.sent_on);
			if (transaction.isEditing() && !showMemo) {
				dateRowLabel = context.getString(R.string.created_on);
			} else if (!transaction.isEditing() && !showMemo) {
				dateRowLabel = context.getString(R.string.send_on);
			}
		}

		String dateRowValue = transaction.getSentOn();

		// The date row is always built, and a blank date gives an empty value.
		sendOnDate = dateDetailRow(true, dateRowLabel, dateRowValue);

		// Status
		DetailRow status = null;
		String statusLabel = context.getString(R.string.status);
		String statusValue = transaction.getStatusValue();
		// The status row is hidden when the status is blank or equals "New" in any letter case.
		if (StringUtil.isNotBlank(statusValue) && !statusValue.equalsIgnoreCase("New")) {
			status = new DetailRow(statusLabel, statusValue).toggleBold().withSeparator();
		} else {
			status = null;
		}

		// Message
		DetailRow memo = null;
		String memoLabel = context.getString(R.string.memo);
		String memoValue = transaction.getMessage();
		// As in the response constructor, the memo row is always built and is cast back to
		// DetailColoredValueRow to make its text italic.
		memo = new DetailColoredValueRow(memoLabel, memoValue).toggleBold().withSeparator().allowMultiLineText(true);
		((DetailColoredValueRow) memo).setItalicText(true);

		if (transaction.isRepeating()) {
			// Create date
			DetailRow frequency;
			// The pay-on row is labelled pay-on while editing and paid-on otherwise.
			String createdOnLabel = transaction.isEditing() ? context.getString(R.string.pay_on)
					: context.getString(R.string.paid_on);
			String frequencyTitle = context.getString(R.string.frequency);
			String frequencyValue = transaction.getFrequencyLabel();

			if (!StringUtil.isNotBlank(frequencyValue)) {
				frequency = null;
			} else {
				frequency = new DetailRow(frequencyTitle, frequencyValue).toggleBold().withSeparator();
			}

			DetailRow payOn;
			String payOnValue = transaction.getPayOnDescription();
			if (!StringUtil.isNotBlank(payOnValue)) {
				payOn = null;
			} else {
				payOn = new DetailRow(createdOnLabel, payOnValue).toggleBold().withSeparator();
			}
			if (payOn != null) {
				payOn.allowMultiLineText(true);
			}
			String durationTitle = context.getString(R.string.duration);
			String durationValue = transaction.getDuration();

			DetailRow duration;
			if (!StringUtil.isNotBlank(durationValue)) {
				duration = null;
			} else {
				duration = new DetailRow(durationTitle, durationValue).toggleBold().withSeparator();
			}

			// Repeating transactions include the account row even when the transaction is a
			// request.
			detailView.setRows(idRow, recipient, account, invoiceNumber, frequency, payOn, duration, sendOnDate, status,
					memo);
		} else {
			// One-time requests omit the withdraw-from row. The date row always appears.
			detailView.setRows(idRow, recipient, !transaction.isRequest() ? account : null, invoiceNumber, sendOnDate,
					status, memo);
		}
	}

	/**
	 * Chooses the account row by precedence. A non-blank nickname wins as a plain row; otherwise
	 * both name and mask are needed. Example: nickname "", name "Checking", mask "1234" gives a
	 * bold name-and-mask row, and the same input with a blank mask gives null.
	 */
	private static AbstractDetailRow accountDetailRow(String accountRowLabel, String nickName, String accountName,
			String accountMask) {
		AbstractDetailRow account;
		if (StringUtil.isNotBlank(nickName)) {
			account = new DetailRow(accountRowLabel, nickName).withSeparator();
		} else if (StringUtil.isBlank(accountName)) {
			account = null;
		} else if (StringUtil.isNotBlank(accountMask)) {
			account = new AccountNameMaskDetailRow(accountRowLabel, accountName, accountMask).toggleBold()
					.withSeparator();
		} else {
			account = null;
		}
		return account;
	}

	/**
	 * Returns null when condition is false. Otherwise it returns a bold row holding the formatted
	 * date, or an empty value for a blank date, so formatDate never receives a blank value.
	 */
	private static DetailRow dateDetailRow(boolean condition, String dateRowLabel, String dateRowValue) {
		DetailRow sendOnDate;
		if (condition) {
			sendOnDate = new DetailRow(dateRowLabel, StringUtil.isBlank(dateRowValue) ? "" : StringUtil.formatDate(dateRowValue))
					.toggleBold().withSeparator();
		} else {
			sendOnDate = null;
		}
		return sendOnDate;
	}

	/**
	 * Formats the raw amount through Dollar. With isRequest, the passed label is replaced by the
	 * invoice-amount label and the row is bold. Otherwise the given label is used and the row is
	 * not bold.
	 */
	private static DetailRow amountDetailRow(Context context, boolean isRequest, String toAccountRowLabel,
			String toAccountRowAccountValue) {
		DetailRow account;
		if (isRequest) {
			account = new DetailRow(context.getString(R.string.invoice_amount),
					new Dollar(toAccountRowAccountValue).formatted()).toggleBold().withSeparator();
		} else {
			account = new DetailRow(toAccountRowLabel, new Dollar(toAccountRowAccountValue).formatted())
					.withSeparator();
		}
		return account;
	}
}
