/*
 * Builds the detail panel for a QuickPay activity by inflating a fixed layout and filling its item
 * container with titled rows for one transaction. Each public constructor first runs the private
 * constructor, which sets up the inflater and the layout, and then picks the rows and their order
 * from the transaction's kind and state. The create helpers return a row view, or null when a row
 * does not apply. addViews appends the non-null rows in array order and adjusts each row's button
 * bar so that only the final row hides it. Callers get the panel through getView.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.quickpay.IQuickPayDisplayableTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickPayLegacyDetailView extends LinearLayout {
    /**
     * Holds the result of inflating with attachToRoot true, which LayoutInflater returns as the
     * root, so this is the view itself with the layout's children added to it.
     */
    private final View rootView;
    private final ChaseApplication application;
    /**
     * Kept so that createDeclineItem can inflate the decline button layout after construction.
     */
    private LayoutInflater inflater;

    /**
     * Every public constructor chains here first, so the inflater and rootView exist before any
     * row is built or added. A JPActivity context supplies its own layout inflater, and any other
     * context uses LayoutInflater.from.
     */
    private QuickPayLegacyDetailView(Context context, ChaseApplication application) {
        super(context, null);
        if (context instanceof JPActivity) {
            inflater = ((JPActivity) context).getLayoutInflater();
        } else {
            inflater = LayoutInflater.from(context);
        }

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        rootView = inflater.inflate(R.layout.quick_pay_activity_detail, this, true);

        this.application = application;
    }

    /**
     * The RequestReceived and MoneyReceived checks produce the same five rows: recipient, amount,
     * invoice, message and decline. When the type matches neither, no rows are added and the panel
     * stays empty. isRecipient decides whether the last row shows a decline reason or a decline
     * button.
     */
    public QuickPayLegacyDetailView(Context context, QuickPayDeclineTransaction transaction, boolean isRecipient, ChaseApplication application) {
        this(context, application);

        if (QuickPayActivityType.RequestReceived.isSameType(transaction.getType())) {
            addViews(new View[]{
                    createRecipientItem((IQuickPayDisplayableTransaction) transaction),
                    createAmountItem((IQuickPayDisplayableTransaction) transaction),
                    createInvoiceItem(transaction),
                    createMessageItem((IQuickPayDisplayableTransaction) transaction),
                    createDeclineItem(transaction, isRecipient)});
        }

        if (QuickPayActivityType.MoneyReceived.isSameType(transaction.getType())) {
            addViews(new View[]{
                    createRecipientItem((IQuickPayDisplayableTransaction) transaction),
                    createAmountItem((IQuickPayDisplayableTransaction) transaction),
                    createInvoiceItem(transaction),
                    createMessageItem((IQuickPayDisplayableTransaction) transaction),
                    createDeclineItem(transaction, isRecipient)});
        }
    }

    public QuickPayLegacyDetailView(Context context, QuickPayAcceptMoneyTransaction transaction, ChaseApplication application) {
        this(context, application);

        // A submitted transaction lists the transaction row first and adds a status row only when
        // an accepted-on date exists. That status row carries the raw status and a sub-line built
        // from the accepted-on title and the formatted date.
        if (transaction.isSubmitted()) {
            View acceptedOn = null;

            if (transaction.getAcceptedOn() != null) {
                String acceptedOnTitle = context.getString(R.string.qp_accepted_on_jpqpv4);
                String acceptedOnDate = StringUtil.formatDate(transaction.getAcceptedOn());
                String status = transaction.getStatusValue();
                QuickPayActivityDetailItem item = createDetailItem(context
                        .getString(R.string.qp_status_title_jpqpv4), status);
                item.addSubItem(acceptedOnTitle + " " + acceptedOnDate);
                acceptedOn = item;
            }

            addViews(new View[]{
                    createTransactionItem((IQuickPayDisplayableTransaction) transaction),
                    createAmountItem((IQuickPayDisplayableTransaction) transaction),
                    createRecipientItem((IQuickPayDisplayableTransaction) transaction),
                    createInvoiceItem(transaction),
                    createAccountItem(getContext().getString(R.string.pay_to), transaction),
                    createSentOnItem(transaction),
                    createMessageItem((IQuickPayDisplayableTransaction) transaction),
                    acceptedOn});
        } else {
            // When the transaction is not submitted, the status row depends on the status text. A
            // blank status gives no row. "expired", in any letter case, shows the expired string
            // plus the expiry date when one is set. "declined" shows the raw status. Any other
            // status shows the raw status with an expiry sub-line when an expiry date exists.
            View statusTitle = null;
            String status = transaction.getStatusValue();
            if (StringUtil.isBlank(status)) {
                statusTitle = null;
            } else if (status.equalsIgnoreCase("expired")) {
                if (transaction.getExpiredDateValue() == null) {
                    statusTitle = createDetailItem(getContext().getString(R.string.qp_status_title_jpqpv4),
                            getContext().getString(R.string.qp_status_expired_jpqpv4));
                } else {
                    statusTitle = createDetailItem(getContext().getString(R.string.qp_status_title_jpqpv4), getContext().getString(R.string.qp_status_expired_jpqpv4) + " " + transaction.getExpiredDateValue());
                }
            } else if (status.equalsIgnoreCase("declined")) {
                statusTitle = createDetailItem(getContext().getString(R.string.qp_status_title_jpqpv4), transaction.getStatusValue());
            } else {
                QuickPayActivityDetailItem item = createDetailItem(getContext().getString(
                        R.string.qp_status_title_jpqpv4), transaction.getStatusValue());
                if (transaction.getExpiredDateValue() != null) {
                    item.addSubItem(getContext().getString(R.string.qp_expired_jpqpv4) + " " + transaction.getExpiredDateValue());
                }

                statusTitle = item;
            }

            addViews(new View[]{
                    createAmountItem((IQuickPayDisplayableTransaction) transaction),
                    createRecipientItem((IQuickPayDisplayableTransaction) transaction),
                    createInvoiceItem(transaction),
                    createAccountItem(getContext().getString(R.string.pay_to), transaction),
                    createSentOnItem(transaction),
                    statusTitle,
                    createMessageItem((IQuickPayDisplayableTransaction) transaction)
            });
        }
    }

    public QuickPayLegacyDetailView(Context context, QuickPayPendingTransaction transaction, ChaseApplication application) {
        this(context, application);

        if (StringUtil.isBlank(transaction.getFrequencyLabel())) {
            transaction.setFrequencyLabel(transaction.getFrequencyLabel());
        }

        // A confirmation display reuses buildPendingViews with a null pending status. A null
        // status only matters when every payment is cancelled, and then createDetailItem shows the
        // blank string instead.
        if (transaction.isDisplayConfirmation()) {
            addViews(buildPendingViews(transaction, null));
        } else {
            // The contact row prefers the transaction's nickname and falls back to the recipient's
            // name. The preferred notification value is added as a sub-line only when it is not
            // blank.
            String nickName = transaction.getNicknameValue();
            if (StringUtil.isBlank(nickName)) {
                nickName = transaction.getRecipient().getName();
            }
            QuickPayActivityDetailItem contactDetails = createDetailItem(getContext().getString(
                    R.string.qp_detail_contact_jpqpv4), nickName);
            if (StringUtil.isNotBlank(transaction.getPreferredNotificationValue())) {
                contactDetails.addSubItem(transaction.getPreferredNotificationValue());
            }
            addViews(new View[]{
                    contactDetails,
                    createAmountItem((IQuickPayDisplayableTransaction) transaction),
                    createAccountItem(getContext().getString(R.string.qp_account_title_jpqpv4), transaction),
                    createFrequencyItem(transaction),
                    createRemainingPaymentsItem(transaction),
                    createSendOnItem(transaction),
                    createMessageItem((IQuickPayDisplayableTransaction) transaction),
                    createStatusItem(transaction)});
        }
    }

    /**
     * Always builds the pending layout. pendingStatus is shown only when the transaction reports
     * all payments cancelled, in place of the send-on row.
     */
    public QuickPayLegacyDetailView(Context context, QuickPayPendingTransaction transaction, ChaseApplication application, String pendingStatus) {
        this(context, application);

        addViews(buildPendingViews(transaction, pendingStatus));
    }

    /**
     * Returns rows in display order with nulls left in place, because addViews skips nulls. The
     * contact row is built first but dropped when the recipient name is blank. Otherwise it gains
     * the first contact's value as a sub-line when that value is present.
     */
    private View[] buildPendingViews(QuickPayPendingTransaction transaction, String pendingStatus) {
        QuickPayRecipient recipient = transaction.getRecipient();
        String recipientName = recipient.getName();
        QuickPayActivityDetailItem contactItem = createDetailItem(getContext().getString(
                R.string.qp_detail_contact_jpqpv4), recipientName);
        String contactValue = getRecipientContactValue(recipient);

        if (StringUtil.isBlank(recipientName)) {
            contactItem = null;
        } else if (StringUtil.isNotBlank(contactValue)) {
            contactItem.addSubItem(contactValue);
        }
        return new View[]{
                createTransactionItem((IQuickPayDisplayableTransaction) transaction),
                contactItem,
                createAmountItem((IQuickPayDisplayableTransaction) transaction),
                createAccountItem(getContext().getString(R.string.qp_account_title_jpqpv4), transaction),
                createFrequencyItem(transaction),
                createRemainingPaymentsItem(transaction),
                !transaction.isAllCancelled() ? createSendOnItem(transaction) : createDetailItem(
                        getContext().getString(R.string.qp_pending_detail_status_jpqpv4), pendingStatus),
                createMessageItem((IQuickPayDisplayableTransaction) transaction),
                createStatusItem(transaction)};
    }

    /**
     * A row appears only for a repeating transaction whose remaining-payment count is not null. An
     * unlimited series shows the no-end-date string instead of the count.
     */
    private View createRemainingPaymentsItem(QuickPayTransaction transaction) {
        View remainingPayments = null;

        if (transaction.isRepeating() && transaction.getNumberOfRemainingPayments() != null) {
            if (!transaction.isUnlimited()) {
                remainingPayments = createDetailItem(getContext().getString(
                        R.string.qp_remaining_jpqpv4), transaction.getNumberOfRemainingPayments());
            } else {
                remainingPayments = createDetailItem(getContext().getString(
                        R.string.qp_remaining_jpqpv4), getContext().getString(R.string.qp_no_end_date_jpqpv4));
            }
        }

        return remainingPayments;
    }

    private View createFrequencyItem(QuickPayTransaction transaction) {
        View frequency = null;

        // Uses the same gate as the remaining-payments row, so a repeating transaction with a null
        // remaining count shows neither the frequency row nor the remaining row.
        if (transaction.isRepeating() && transaction.getNumberOfRemainingPayments() != null) {
            frequency = createDetailItem(getContext().getString(R.string.qp_modify_frequency),
                    transaction.getFrequencyLabel());
        }

        return frequency;
    }

    /**
     * With a send-on date, the title is chosen by kind: a request gets the date title, a one-off
     * payment gets send-on, and a repeating payment gets first-send-on. Without a send-on date,
     * the row falls back to the formatted due date under the date title.
     */
    private View createSendOnItem(QuickPayTransaction transaction) {
        Date sendOnDate = transaction.getSendOnDate();
        if (sendOnDate != null) {
            String sendOn = StringUtil.formatDate(sendOnDate);
            Resources resources = getResources();
            if (transaction.isRequest()) {
                return createDetailItem(resources.getString(R.string.qp_date_jpqpv4),
                        sendOn);
            } else if (!transaction.isRepeating()) {
                return createDetailItem(resources.getString(R.string.qp_send_on_jpqpv4), sendOn);
            } else {
                boolean isEditing = transaction.isEditing();
                String title = "";
                if (isEditing) {
                    title = resources.getString(R.string.qp_first_send_on_jpqpv4);
                } else {
                    title = resources.getString(R.string.qp_first_send_on_jpqpv4);
                }
                return createDetailItem(title, sendOn);
            }

        } else {
            return createDetailItem(getContext().getString(R.string.qp_date_jpqpv4), StringUtil.formatDate(transaction.getDueDate()));
        }
    }

    /**
     * An invoice request that answers a request gets a reference row. Its value is the invoice
     * string followed by " - " and the id; for an id A12 the value reads "<invoice> - A12". Any
     * other transaction gets an invoice-id row only when the id is not blank, and otherwise no
     * row.
     */
    private View createInvoiceItem(QuickPayTransaction transaction) {
        View invoice = null;

        if (transaction.isInvoiceRequest() && transaction.isResponseToARequest()) {
            invoice = createDetailItem(getContext().getString(R.string.reference), String.format(getContext().getString(R.string.invoice) + " - %s", transaction.getInvoiceId()));
        } else if (StringUtil.isNotBlank(transaction.getInvoiceId())) {
            invoice = createDetailItem(getContext().getString(R.string.qp_invoice_id_jpqpv4), transaction.getInvoiceId());
        }

        return invoice;
    }

    /**
     * When decline is true, a row appears only if a decline reason exists, and otherwise null is
     * returned. When decline is false, the decline button layout is inflated without a parent, so
     * addViews can attach it.
     */
    private View createDeclineItem(QuickPayDeclineTransaction transaction, boolean decline) {
        if (decline) {
            if (StringUtil.isNotBlank(transaction.getDeclineReason())) {
                return createDetailItem(getContext().getString(R.string.qp_decline_reason_jpqpv4), transaction.getDeclineReason());
            }
        } else {
            return inflater.inflate(R.layout.quick_pay_activity_item_decline_button, null);
        }

        return null;
    }

    private View createAccountItem(String title, IQuickPayDisplayableTransaction transaction) {
        QuickPayActivityDetailItem accountDetail = null;
        String fullName = transaction.getAccountNameValue();
        // A null or empty account name yields no row. A whitespace-only name passes this check but
        // fails the blank check below, so nickNameAndNumber stays null and no row is built either.
        if (fullName != null && fullName.length() > 0) {
            String firstLine = null;
            String secondLine = null;
            String[] nickNameAndNumber = null;

            if (!StringUtil.isBlank(fullName)) {
                // Splits a trailing masked account number such as "(...1234)" from the nickname
                Pattern p = Pattern.compile("\\(\\.+\\d\\d\\d\\d\\)$");
                Matcher m = p.matcher(fullName);

                // For "Checking (...1234)", the match is "(...1234)", the first line becomes
                // "Checking" after the match is removed and the result trimmed, and the second
                // line is "(...1234)". A name with no trailing masked number keeps the whole name
                // on the first line and leaves the second empty.
                if (m.find()) {
                    String acctNumber = m.group();
                    String acctNickName = fullName.replace(acctNumber, "").trim();
                    nickNameAndNumber = new String[]{acctNickName, acctNumber};
                } else {
                    nickNameAndNumber = new String[]{fullName, ""};
                }
            }

            if (nickNameAndNumber != null) {
                firstLine = nickNameAndNumber[0];
                secondLine = nickNameAndNumber[1];
                accountDetail = new QuickPayActivityDetailItem(this.getContext(), title, firstLine, secondLine);
            }
        }

        return accountDetail;
    }

    /**
     * Uses the sender or the recipient that the transaction reports, titles the row with the
     * recipient title, and adds the first contact's value as a sub-line when one exists.
     */
    private View createRecipientItem(IQuickPayDisplayableTransaction transaction) {
        QuickPayRecipient recipient = transaction.getSenderOrRecipient();
        String contactValue = getRecipientContactValue(recipient);

        QuickPayActivityDetailItem item = createDetailItem(getContext().getString(
                R.string.qp_recipient_title_jpqpv4), recipient.getName());

        if (StringUtil.isNotBlank(contactValue)) {
            item.addSubItem(contactValue);
        }

        return item;
    }

    /**
     * Looks only at the first contact. It returns null when the list is null or empty, when that
     * contact is null, or when its value is blank, so callers can skip the sub-line.
     */
    private static String getRecipientContactValue(QuickPayRecipient recipient) {
        ArrayList<QuickPayContact> contacts = recipient.getContacts();
        if (contacts != null && contacts.size() > 0) {
            QuickPayContact contact = recipient.getContacts().get(0);
            if (contact != null
                    && StringUtil.isNotBlank(contact.getValue())) {
                return contact.getValue();
            }
        }

        return null;
    }

    private View createAmountItem(IQuickPayDisplayableTransaction transaction) {
        if (transaction.isInvoiceRequest()) {
            // An invoice request is titled as the amount to be paid, and any other transaction
            // uses the plain amount title. Both format the raw amount value through Dollar.
            return createDetailItem(getContext().getString(R.string.amount_to_be_paid), new Dollar(transaction.getAmountValue()).formatted());
        }
        return createDetailItem(getContext().getString(R.string.qp_amount_title_jpqpv4), new Dollar(transaction.getAmountValue()).formatted());
    }

    private View createTransactionItem(IQuickPayDisplayableTransaction transaction) {
        QuickPayActivityDetailItem transactionItem = createDetailItem(getResources().getString(
                R.string.qp_transaction_jpqpv4), transaction.getTransactionValue());
        // The transaction value is drawn in the calendar_header colour, which sets it apart from
        // the other rows built with the default value colour.
        transactionItem.setValueColor(getResources().getColor(R.color.calendar_header));

        return transactionItem;
    }

    /**
     * Rows are placed in the quick_pay_activity_detail_items container, not directly in this view.
     * The bar on the current last child is made visible before appending, since that child will no
     * longer be last. After the loop, the newest non-null item's bar is hidden, so only the final
     * row lacks the bar across repeated calls.
     */
    private void addViews(View[] views) {
        View lastView = null;

        final ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.quick_pay_activity_detail_items);
        if (layout.getChildCount() > 0) {
            View child = layout.getChildAt(layout.getChildCount() - 1);
            if (child instanceof QuickPayActivityDetailItem) {
                View subItemButtonBar = ((QuickPayActivityDetailItem) child).view
                        .findViewById(R.id.quick_pay_activity_detail_item_button_bar);
                subItemButtonBar.setVisibility(VISIBLE);
            }
        }

        // Null entries are skipped, which lets callers build fixed-order arrays and leave out rows
        // that do not apply.
        for (View view : views) {
            if (view != null) {
                layout.addView(view);
                lastView = view;
            }
        }

        // The bar is hidden only when the last added view is a detail item. An inflated decline
        // button has no such bar and is left unchanged.
        if (lastView != null && lastView instanceof QuickPayActivityDetailItem) {
            View subItemButtonBar = ((QuickPayActivityDetailItem) lastView).view.findViewById(R.id.quick_pay_activity_detail_item_button_bar);
            subItemButtonBar.setVisibility(GONE);
        }
    }

    /**
     * Unlike createDetailItem, this passes the message value through as is, so a null or empty
     * message does not get the blank placeholder here.
     */
    private QuickPayActivityDetailItem createMessageItem(IQuickPayDisplayableTransaction transaction) {
        return new QuickPayActivityDetailItem(this.getContext(), getContext().getString(R.string.qp_message_jpqpv4), transaction.getMessageValue(), null);
    }

    /**
     * Returns null for a blank status, so the status row is simply omitted by addViews.
     */
    private QuickPayActivityDetailItem createStatusItem(IQuickPayDisplayableTransaction transaction) {
        String statusString = transaction.getStatusValue();
        if (StringUtil.isNotBlank(statusString)) {
            return new QuickPayActivityDetailItem(this.getContext(), getContext().getString(
                    R.string.qp_status_title_jpqpv4), statusString, null);
        }

        return null;
    }

    /**
     * A null sent-on date passes an empty string, which createDetailItem turns into the blank
     * placeholder, so the sent-on row is always present.
     */
    private QuickPayActivityDetailItem createSentOnItem(IQuickPayDisplayableTransaction transaction) {
        return transaction.getSentOnValue() == null ?
                createDetailItem(getContext().getString(R.string.qp_sent_on), "")
                : createDetailItem(getContext().getString(R.string.qp_sent_on),
                StringUtil.formatDate(transaction.getSentOnValue()));
    }

    /**
     * A null or empty value is replaced with the blank string resource, so the row shows that text
     * rather than nothing. Every row built here has no sub-line until addSubItem is called.
     */
    private QuickPayActivityDetailItem createDetailItem(String title, String value) {
        return new QuickPayActivityDetailItem(this.getContext(), title, value == null || value.equals("") ? getContext().getString(R.string.blank) : value, null);
    }

    /**
     * Returns the inflated root, which is this layout holding all rows added by the constructor.
     */
    public View getView() {
        return rootView;
    }
}
