/*
 * Builds a list of label/value rows that describes one QuickPay transaction, choosing which rows
 * appear and in what order from the transaction's kind and state. Each public constructor first
 * runs the private base constructor to inflate the shared layout. It then creates rows through the
 * build helpers and hands them in one array to addItemViews, which appends them to the items
 * container. Helpers return null for rows that do not apply, and addItemViews skips those, so a
 * slot may be empty without disturbing the order of the rest. Empty or null values mostly fall
 * back to the localized not-applicable string.
 */
package com.braletec.sig.android.quickpay.view;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content is fixed at construction and there are no setters, so showing another transaction means
 * building a new instance.
 */
public class QuickPayLegacyDetailView extends LinearLayout {

    /**
     * Reused by the helpers that inflate standalone row layouts.
     */
    private LayoutInflater inflater;
    /**
     * The inflate call attaches to this view and so returns it, which makes this the view itself;
     * addItemViews looks up the items container through it.
     */
    private final View rootView;
    private final BaseApplication application;

    /**
     * Must run before any row is built, since addItemViews needs rootView; every public
     * constructor chains here first.
     */
    private QuickPayLegacyDetailView(Activity context, BaseApplication application) {
        super(context, null);
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        rootView = inflater.inflate(R.layout.qp_activity_detail_view, this, true);
        this.application = application;
    }

    /**
     * Shows a received request or received money being declined; fromActivity decides whether the
     * decline reason appears as a read-only row or as an inflated text field layout.
     */
    public QuickPayLegacyDetailView(Activity context, QuickPayDeclineTransaction transaction, boolean fromActivity, BaseApplication application) {
        this(context, application);

        // Both type branches build the same four rows. For a transaction of any other type no rows
        // are added and only the empty layout remains.
        if (QuickPayActivityType.RequestReceived.isSameType(transaction.getType())) {
            String messageValue = transaction.getMessageValue();
            // A null or empty message becomes the not-applicable string, and the row is switched
            // to italic text just below.
            QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message), messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
            messageItem.setItalicText();
            // The first slot is the inflated header with sender, contact and amount; a null
            // invoice or decline-reason slot is dropped by addItemViews.
            View[] views = {
                    buildRecipientView(transaction),
                    buildInvoiceItem((QuickPayTransaction) transaction),
                    messageItem,
                    buildDeclineReasonView(transaction, fromActivity)
            };
            addItemViews(views);
        }
        if (QuickPayActivityType.MoneyReceived.isSameType(transaction.getType())) {
            String messageValue = transaction.getMessageValue();
            QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message),
                    messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
            messageItem.setItalicText();
            View[] views = {
                    buildRecipientView(transaction),
                    buildInvoiceItem((QuickPayTransaction) transaction),
                    messageItem,
                    buildDeclineReasonView(transaction, fromActivity)
            };
            addItemViews(views);
        }
    }

    public QuickPayLegacyDetailView(Activity context, QuickPayAcceptMoneyTransaction transaction, BaseApplication application) {
        this(context, application);
        // Submitted transactions show the accepted outcome with a send-on row and an accepted-on
        // status, while unsubmitted ones show the current status instead.
        if (transaction.isSubmitted()) {
            // Stays null, and so is skipped by addItemViews, when no accepted-on time is present.
            QuickPayActivityDetailItem acceptedItem = null;
            if (transaction.getAcceptedOn() != null) {
                String statusValue = transaction.getStatusValue();
                acceptedItem = new QuickPayActivityDetailItem(getContext(), context.getString(R.string.status), statusValue != null && !statusValue.equals("") ? statusValue : getContext().getString(R.string.not_applicable), null);
                // The sub item joins the accepted-on label and the formatted date-time with one
                // space.
                acceptedItem.addSubItem(context.getString(R.string.qp_accepted_on) + " " + StringUtil.formatDateTime(transaction.getAcceptedOn()));
            }
            String messageValue = transaction.getMessageValue();
            QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message), messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
            messageItem.setItalicText();
            // Only the send-on, amount, sender, sent-on and message slots are always filled;
            // invoice, pay-to account and accepted slots may be null.
            View[] views = {
                    buildSendOnItem(transaction),
                    buildAmountItem((QuickPayTransaction) transaction),
                    buildSenderItem(transaction),
                    buildInvoiceItem((QuickPayTransaction) transaction),
                    buildAccountItem(getContext().getString(R.string.pay_to), transaction),
                    buildSentOnItem(transaction),
                    acceptedItem,
                    messageItem
            };
            addItemViews(views);
        } else {
            // Null when the status is empty, which leaves the status row out.
            QuickPayActivityDetailItem statusItem = null;
            String status = transaction.getStatusValue();

            if (StringUtil.isNullOrEmpty(status)) {
                statusItem = null;
            } else if (status.equalsIgnoreCase("expired")) {
                if (transaction.getExpiredDateValue() == null) {
                    String expired = getContext().getString(R.string.qp_expired);
                    statusItem = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.status), expired != null && !expired.equals("") ? expired : getContext().getString(R.string.not_applicable), null);
                } else {
                    // The expiration value is appended after a single space exactly as the
                    // transaction holds it, with no date formatting.
                    String expired = getContext().getString(R.string.qp_expired) + " " + transaction.getExpiredDateValue();
                    statusItem = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.status), expired != null && !expired.equals("") ? expired : getContext().getString(R.string.not_applicable), null);
                }
            } else if (status.equalsIgnoreCase("declined")) {
                String statusValue = transaction.getStatusValue();
                statusItem = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.status), statusValue != null && !statusValue.equals("") ? statusValue : getContext().getString(R.string.not_applicable), null);
            } else {
                String statusValue = transaction.getStatusValue();
                statusItem = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.status), statusValue != null && !statusValue.equals("") ? statusValue : getContext().getString(R.string.not_applicable), null);
                // Any other status gets an expires sub item when an expiration value exists.
                if (transaction.getExpiredDateValue() != null) {
                    statusItem.addSubItem(getContext().getString(R.string.qp_expires) + " " + transaction.getExpiredDateValue());
                }
            }

            String messageValue = transaction.getMessageValue();
            QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message), messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
            messageItem.setItalicText();
            // Same rows as the submitted case, except that the send-on and accepted rows give way
            // to the single status row placed after sent-on.
            View[] views = {
                    buildAmountItem((QuickPayTransaction) transaction),
                    buildSenderItem(transaction),
                    buildInvoiceItem((QuickPayTransaction) transaction),
                    buildAccountItem(getContext().getString(R.string.pay_to), transaction),
                    buildSentOnItem(transaction),
                    statusItem,
                    messageItem
            };
            addItemViews(views);
        }
    }

    /**
     * Shows a pending outgoing payment. Confirmation screens reuse the shared pending row set,
     * while other screens build a to row from nickname or name.
     */
    public QuickPayLegacyDetailView(Activity context, QuickPayPendingTransaction transaction, BaseApplication application) {
        this(context, application);

        if (StringUtil.isNullOrEmpty(transaction.getFrequencyLabel())) {
            transaction.setFrequencyLabel(transaction.getFrequencyLabel());
        }

        // Because the value passed is null, an all-cancelled transaction shows not applicable in
        // the send-notification row.
        if (transaction.isDisplayConfirmation()) {
            addItemViews(buildPendingDetailViews(transaction, null));
            return;
        }

        // Prefer the nickname, fall back to the recipient's name
        String statusValue = transaction.getNicknameValue();
        // transaction.getRecipient() must be non-null whenever the nickname is empty.
        statusValue = StringUtil.isNullOrEmpty(statusValue) ? transaction.getRecipient().getName() : statusValue;

        QuickPayActivityDetailItem toItem = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.to), statusValue != null && !statusValue.equals("") ? statusValue : getContext().getString(R.string.not_applicable), null);
        // The preferred notification value goes under the name as a sub item only when it is
        // non-empty.
        if (StringUtil.isNotNullOrEmpty(transaction.getPreferredNotificationValue())) {
            toItem.addSubItem(transaction.getPreferredNotificationValue());
        }

        String messageValue = transaction.getMessageValue();
        QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message), messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
        messageItem.setItalicText();

        // Frequency and number-of-payments appear only for repeating transactions with a
        // remaining-payments value, so a one-time payment shows at most six of these eight slots.
        View[] views = {
                toItem,
                buildAmountItem((QuickPayTransaction) transaction),
                buildAccountItem(getContext().getString(R.string.pay_from), transaction),
                buildFrequencyItem(transaction),
                buildNumberOfPaymentsItem(transaction),
                buildSendOnItem(transaction),
                buildStatusItem(transaction),
                messageItem
        };
        addItemViews(views);
    }

    /**
     * value is used only when every payment is cancelled, where it fills the send-notification-on
     * row in place of the send-on date.
     */
    public QuickPayLegacyDetailView(Activity context, QuickPayPendingTransaction transaction, BaseApplication application, String value) {
        this(context, application);
        addItemViews(buildPendingDetailViews(transaction, value));
    }

    /**
     * Fixed order: transaction number, recipient, amount, pay-from account, frequency, number of
     * payments, send-on or send-notification, status, message. Both pending constructors rely on
     * this order through this method.
     */
    private View[] buildPendingDetailViews(QuickPayPendingTransaction transaction, String value) {
        String messageValue = transaction.getMessageValue();
        QuickPayActivityDetailItem messageItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.message), messageValue != null && !messageValue.equals("") ? messageValue : getContext().getString(R.string.not_applicable), null);
        messageItem.setItalicText();
        View[] views = {
                buildTransactionNumberItem((QuickPayTransaction) transaction),
                buildRecipientItem(transaction),
                buildAmountItem((QuickPayTransaction) transaction),
                buildAccountItem(getContext().getString(R.string.pay_from), transaction),
                buildFrequencyItem(transaction),
                buildNumberOfPaymentsItem(transaction),
                !transaction.isAllCancelled() ? buildSendOnItem(transaction) : new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.qp_send_notification_on), value != null && !value.equals("") ? value : getContext().getString(R.string.not_applicable), null),
                buildStatusItem(transaction),
                messageItem
        };
        return views;
    }

    /**
     * Returns null unless the transaction repeats and has a remaining-payments value; an unlimited
     * series shows the unlimited label instead of a count.
     */
    private QuickPayActivityDetailItem buildNumberOfPaymentsItem(QuickPayPendingTransaction transaction) {
        if (transaction.isRepeating() && transaction.getNumberOfRemainingPayments() != null) {
            if (transaction.isUnlimited()) {
                String unlimited = getContext().getString(R.string.unlimited);
                return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.number_of_payments), unlimited != null && !unlimited.equals("") ? unlimited : getContext().getString(R.string.not_applicable), null);
            }
            // The remaining count is shown as the transaction's string, such as "3", and an empty
            // string falls back to not applicable.
            String remaining = transaction.getNumberOfRemainingPayments();
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.number_of_payments), remaining != null && !remaining.equals("") ? remaining : getContext().getString(R.string.not_applicable), null);
        }
        return null;
    }

    /**
     * Uses the same guard as buildNumberOfPaymentsItem, which keeps the two rows paired.
     */
    private QuickPayActivityDetailItem buildFrequencyItem(QuickPayPendingTransaction transaction) {
        if (transaction.isRepeating() && transaction.getNumberOfRemainingPayments() != null) {
            String frequencyLabel = transaction.getFrequencyLabel();
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.frequency), frequencyLabel != null && !frequencyLabel.equals("") ? frequencyLabel : getContext().getString(R.string.not_applicable), null);
        }
        return null;
    }

    /**
     * With a send-on date, the label follows the transaction: requests use due date, one-time
     * payments use send on, and repeating payments use next payment whether or not they are being
     * edited. Without a send-on date the due date is shown under the due-date label, so this never
     * returns null.
     */
    private QuickPayActivityDetailItem buildSendOnItem(QuickPayTransaction transaction) {
        Date date = transaction.getSendOnDate();
        if (date != null) {
            Resources resources = getResources();
            String formattedDate = StringUtil.formatDate(date);
            String value = formattedDate != null && !formattedDate.equals("") ? formattedDate : getContext().getString(R.string.not_applicable);
            if (transaction.isRequest()) {
                return new QuickPayActivityDetailItem(getContext(), resources.getString(R.string.due_date), value, null);
            } else if (!transaction.isRepeating()) {
                return new QuickPayActivityDetailItem(getContext(), resources.getString(R.string.send_on), value, null);
            } else if (transaction.isEditing()) {
                return new QuickPayActivityDetailItem(getContext(), resources.getString(R.string.qp_next_payment), value, null);
            } else {
                return new QuickPayActivityDetailItem(getContext(), resources.getString(R.string.qp_next_payment), value, null);
            }
        }
        // A null or empty formatted result shows not applicable.
        String formattedDueDate = StringUtil.formatDate(transaction.getDueDate());
        return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.due_date), formattedDueDate != null && !formattedDueDate.equals("") ? formattedDueDate : getContext().getString(R.string.not_applicable), null);
    }

    /**
     * An invoice request that answers a request gets a type row, for example "<invoice label> -
     * 42" for id 42. Otherwise any non-empty invoice id gets its own invoice-number row, and with
     * neither case the row is left out.
     */
    private QuickPayActivityDetailItem buildInvoiceItem(QuickPayTransaction transaction) {
        if (transaction.isInvoiceRequest() && transaction.isResponseToARequest()) {
            // The resource text is concatenated into the format pattern before the id replaces %s.
            String invoiceType = String.format(getContext().getString(R.string.invoice) + " - %s", transaction.getInvoiceId());
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.type), invoiceType != null && !invoiceType.equals("") ? invoiceType : getContext().getString(R.string.not_applicable), null);
        } else if (StringUtil.isNotNullOrEmpty(transaction.getInvoiceId())) {
            String invoiceId = transaction.getInvoiceId();
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.invoice_number), invoiceId != null && !invoiceId.equals("") ? invoiceId : getContext().getString(R.string.not_applicable), null);
        }
        return null;
    }

    /**
     * In activity mode this returns a reason row, or null when no reason exists.
     */
    private View buildDeclineReasonView(QuickPayDeclineTransaction transaction, boolean fromActivity) {
        if (fromActivity) {
            if (StringUtil.isNotNullOrEmpty(transaction.getDeclineReason())) {
                String declineReason = transaction.getDeclineReason();
                return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.qp_decline_reason_label), declineReason != null && !declineReason.equals("") ? declineReason : getContext().getString(R.string.not_applicable), null);
            }
            return null;
        } else {
            // Inflated without a parent so that addItemViews can attach it to the container.
            return inflater.inflate(R.layout.qp_decline_reason_text_field, null);
        }
    }

    /**
     * The header joins the received-from label, a space and the sender name, then shows the
     * primary contact and the formatted amount. A null contact is displayed by TextView as empty
     * text.
     */
    private View buildRecipientView(QuickPayDeclineTransaction transaction) {
        // Inflated with no parent so that it can be added to the items container later.
        View detailView = inflater.inflate(R.layout.qp_recipient_detail_view, null);

        ((TextView) detailView.findViewById(R.id.qp_recipient_name)).setText(getContext().getString(R.string.qp_received_from) + " " + transaction.getSenderOrRecipient().getName());
        ((TextView) detailView.findViewById(R.id.qp_recipient_email)).setText(getPrimaryContactValue(transaction.getSenderOrRecipient()));
        ((TextView) detailView.findViewById(R.id.qp_amount_value)).setText(new Dollar(transaction.getAmountValue()).formatted());
        return detailView;
    }

    /**
     * Returns null when the account name is empty. Otherwise the split name becomes the row value
     * and the account-number suffix is passed as the fourth argument.
     */
    private QuickPayActivityDetailItem buildAccountItem(String title, QuickPayTransaction transaction) {
        String accountName = transaction.getAccountNameValue();
        if (accountName != null && accountName.length() > 0) {

            String[] splitAcctData = QuickPayLegacyDetailView.splitAccountName(accountName);
            if (splitAcctData != null) {
                return new QuickPayActivityDetailItem(getContext(), title, splitAcctData[0], splitAcctData[1]);
            }
        }
        return null;
    }

    /**
     * Separates a trailing parenthesized account-number suffix from the name. For "Checking
     * (...1234)" the match "(...1234)" is removed and the rest trimmed, giving ["Checking",
     * "(...1234)"]. Without a match, as with "Savings", the result is ["Savings", ""]. The result
     * is null only for null or empty input.
     */
    private static String[] splitAccountName(String accountData) {
        if (StringUtil.isNullOrEmpty(accountData)) {
            return null;
        }
        String accountInfo = accountData;
        String accountNum = "";

        // The match needs an opening parenthesis, one or more literal dots, exactly four digits
        // and a closing parenthesis at the very end of the string.
        Matcher m = Pattern.compile("\\(\\.+\\d\\d\\d\\d\\)$").matcher(accountData);
        if (m.find()) {
            accountNum = m.group();
            // String.replace removes every occurrence of the matched text, not only the trailing
            // one.
            accountInfo = accountInfo.replace(accountNum, "");
            accountInfo = accountInfo.trim();
            return new String[]{accountInfo, accountNum};
        }
        return new String[]{accountInfo, ""};
    }

    /**
     * Returns null when the recipient has no name, so the to row is omitted rather than shown as
     * not applicable.
     */
    private QuickPayActivityDetailItem buildRecipientItem(QuickPayPendingTransaction transaction) {
        QuickPayRecipient recipient = transaction.getRecipient();

        String recipientName = recipient.getName();
        QuickPayActivityDetailItem item = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.to), recipientName != null && !recipientName.equals("") ? recipientName : getContext().getString(R.string.not_applicable), null);
        String primaryValue = getPrimaryContactValue(recipient);

        // The row built above is discarded for an empty name; otherwise the primary contact is
        // added under the name when it exists.
        if (StringUtil.isNullOrEmpty(recipientName)) {
            item = null;
        } else if (StringUtil.isNotNullOrEmpty(primaryValue)) {
            item.addSubItem(primaryValue);
        }
        return item;
    }

    /**
     * Unlike buildRecipientItem, this always returns a row and shows not applicable for a missing
     * sender name.
     */
    private QuickPayActivityDetailItem buildSenderItem(QuickPayAcceptMoneyTransaction transaction) {
        QuickPayRecipient sender = transaction.getSenderOrRecipient();
        String primaryValue = getPrimaryContactValue(sender);
        String senderName = sender.getName();
        QuickPayActivityDetailItem item = new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.from), senderName != null && !senderName.equals("") ? senderName : getContext().getString(R.string.not_applicable), null);

        if (StringUtil.isNotNullOrEmpty(primaryValue)) {
            item.addSubItem(primaryValue);
        }
        return item;
    }

    /**
     * Returns the first contact's value, or null when the list is null or empty, the first entry
     * is null, or its value is empty. Later contacts are never consulted, and recipient must be
     * non-null.
     */
    private static String getPrimaryContactValue(QuickPayRecipient recipient) {
        String primaryValue = null;
        ArrayList<QuickPayContact> contacts = recipient.getContacts();

        if (contacts != null && contacts.size() > 0) {
            final QuickPayContact c = recipient.getContacts().get(0);

            if (c != null && StringUtil.isNotNullOrEmpty(c.getValue())) {
                primaryValue = c.getValue();
            }
        }
        return primaryValue;
    }

    /**
     * The label is invoice amount for invoice requests and plain amount otherwise; the value is
     * the Dollar-formatted amount either way.
     */
    private QuickPayActivityDetailItem buildAmountItem(QuickPayTransaction transaction) {
        String amount = new Dollar(transaction.getAmountValue()).formatted();
        if (transaction.isInvoiceRequest()) {
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.invoice_amount), amount != null && !amount.equals("") ? amount : getContext().getString(R.string.not_applicable), null);
        }
        return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.amount), amount != null && !amount.equals("") ? amount : getContext().getString(R.string.not_applicable), null);
    }

    /**
     * Always returns a row, with its value colored primary_neutral_dark.
     */
    private QuickPayActivityDetailItem buildTransactionNumberItem(QuickPayTransaction transaction) {
        String transactionValue = transaction.getTransactionValue();
        QuickPayActivityDetailItem detailItem = new QuickPayActivityDetailItem(getContext(), getResources().getString(R.string.transaction_number), transactionValue != null && !transactionValue.equals("") ? transactionValue : getContext().getString(R.string.not_applicable), null);
        detailItem.setValueColor(getResources().getColor(R.color.primary_neutral_dark));
        return detailItem;
    }

    /**
     * Null entries are skipped and array order becomes display order.
     */
    private void addItemViews(View[] items) {
        ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.items_container);

        // Before appending, the separator of the container's current last row is made visible,
        // dividing earlier rows from the new batch. This applies only when that child is a detail
        // item, so an inflated header or text field is left unchanged.
        if (itemsContainer.getChildCount() > 0) {
            View lastItem = itemsContainer.getChildAt(itemsContainer.getChildCount() - 1);
            if (lastItem instanceof QuickPayActivityDetailItem) {
                ((QuickPayActivityDetailItem) lastItem).detailView.findViewById(R.id.qp_detail_pay_separator).setVisibility(View.VISIBLE);
            }
        }

        for (View detailItem : items) {
            if (detailItem != null) {
                itemsContainer.addView(detailItem);
            }
        }
    }

    /**
     * Shows the raw status with no fallback; a null or empty status leaves the row out.
     */
    private QuickPayActivityDetailItem buildStatusItem(QuickPayPendingTransaction t) {
        String status = t.getStatusValue();

        if (!StringUtil.isNotNullOrEmpty(status)) {
            return null;
        } else {
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.status), status, null);
        }
    }

    private QuickPayActivityDetailItem buildSentOnItem(QuickPayAcceptMoneyTransaction transaction) {
        // A missing sent-on value still produces a row, and that row shows the not-applicable
        // string; otherwise the value is formatted as a date-time.
        if (transaction.getSentOnValue() == null) {
            return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.qp_sent_on), "".equals("") ? getContext().getString(R.string.not_applicable) : "", null);
        }
        String sentOn = StringUtil.formatDateTime(transaction.getSentOnValue());
        return new QuickPayActivityDetailItem(getContext(), getContext().getString(R.string.qp_sent_on), sentOn != null && !sentOn.equals("") ? sentOn : getContext().getString(R.string.not_applicable), null);
    }

}
