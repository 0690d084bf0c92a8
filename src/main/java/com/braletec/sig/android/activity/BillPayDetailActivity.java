/*
 * Shows the details of one bill payment and lets the user cancel or edit it. Details come either
 * from the saved-state bundle or from a background fetch keyed by the product code and payment id
 * extras. In both cases showDetails stores the response, builds product-specific rows and sets up
 * the cancel and edit buttons. Button clicks open dialogs, and their answers arrive as bus events
 * that start the cancel or edit-reference tasks. The cancelModel flag passes the user's choice
 * between cancelling one occurrence and the whole series from the dialog to the cancel task and
 * its completion handler.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.PaymentDetails;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayActivityDetailResponse;
import com.braletec.sig.android.service.billpay.BillPayEditReferenceResponse;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two screen keys in the annotation both map to this activity, so pending-approval payments
 * and ordinary bill payments share one detail screen.
 */
@ScreenDetail(values = {"billpay/payment/detail", "payment/pendingapproval/detail"})
public class BillPayDetailActivity extends AbstractDetailActivity {
    // True means the whole repeating series is cancelled, false means only this occurrence. The
    // neutral and positive answers of the repeating-cancel dialog set it, PendingBillPayCancelTask
    // reads it, and it is saved and restored with the instance state so a rotation keeps the
    // choice.
    protected boolean cancelModel;
    // Holds the fetched details and is read by every row builder, both button listeners and the
    // three nested tasks, so it must be set before any of them runs. showDetails is the only place
    // shown that assigns it.
    private BillPayActivityDetailResponse transactionDetails;
    // Found in onAuthenticatedCreate before showDetails can run, because showDetails fills and
    // reveals this view.
    private DetailView detailView;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Builds a fixed ten-slot row array for a Payment in a set order: id, payee, pay-from, amount,
    // process date, deliver-by, status, frequency, remaining instances, memo. Slots 7 and 8 are
    // left null when their text is blank, so the array length stays ten however many rows have
    // values.
    @Override
    protected final void populateDetailView(DetailView view,
            Transaction transaction) {
        Payment payment = (Payment) transaction;
        AbstractDetailRow[] rows = new AbstractDetailRow[10];
        rows[0] = new DetailColoredValueRow(getString(R.string.label_id), payment.getTransactionId());
        // The nickname and account number are appended with no separator between them, so the
        // value is exactly the two strings joined, for example "Rent" and "-1234" give
        // "Rent-1234".
        rows[1] = new DetailColoredValueRow(getString(R.string.label_account_number_mask), (new StringBuilder()).append(payment.getToAccountNickname()).append(payment.getToAccountNumber()).toString());
        rows[2] = new DetailColoredValueRow(getString(R.string.label_pay_from), (new StringBuilder()).append(payment.getFromAccountNickname()).append(payment.getFromAccountMask()).toString());
        rows[3] = new DetailColoredValueRow(getString(R.string.label_amount), payment.getAmount().formatted());
        rows[4] = new DetailColoredValueRow(getString(R.string.label_process_date), StringUtil.formatDate(payment.getProcessDate()));
        rows[5] = new DetailColoredValueRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), StringUtil.formatDate(payment.getDeliverByDate()));
        rows[6] = new DetailColoredValueRow(getString(R.string.label_status), payment.getStatus());
        String label = getString(R.string.frequency_label_id);
        String frequency = getFrequencyLabel(payment.getFrequency());
        if(StringUtil.isBlank(frequency))
            rows[7] = null;
        else
            rows[7] = new DetailColoredValueRow(label, frequency);
        label = getString(R.string.bill_pay_detail_text_3);
        String remaining;
        // The literal "Unlimited" from the payment is swapped for a localized resource string; any
        // other value, such as "4", is shown as it is.
        if(payment.getRemainingInstances().equals("Unlimited"))
            remaining = getString(R.string.remaining);
        else
            remaining = payment.getRemainingInstances();
        if(StringUtil.isBlank(remaining))
            rows[8] = null;
        else
            rows[8] = new DetailColoredValueRow(label, remaining);
        // Multi-line text is enabled so a long memo wraps instead of being cut to one line.
        DetailColoredValueRow memoRow = new DetailColoredValueRow(getString(com.braletec.sig.android.quickpay.R.string.memo), payment.getMemo());
        memoRow.allowMultiLineText(true);
        rows[9] = memoRow;
        view.setRows(rows);
    }

    // Two ways in: after recreation the saved bundle supplies the details and cancelModel, and no
    // network call is made; on a fresh start the details are fetched with the two extras. If
    // neither the bundle nor both extras are present, nothing is loaded.
    @Override
    public final void onAuthenticatedCreate(Bundle bundle) {
        super.onAuthenticatedCreate(bundle);
        // The content view must be inflated before findViewById below, or the detail view lookup
        // finds nothing.
        inflateContentWithToolbar(R.layout.activity_bill_pay_detail);
        setTitle(R.string.title_bill_pay_detail);
        detailView = (DetailView)findViewById(R.id.confirm_detail_view);
        if(bundle != null) {
            // showDetails re-parses the saved response and rebuilds the rows and buttons, because
            // views are not restored from the response itself.
            if(bundle.containsKey("bill_pay_transaction_details"))
                showDetails((BillPayActivityDetailResponse)BundleUtil.getValue(bundle, "bill_pay_transaction_details"));
            if(bundle.containsKey("cancelModelKey"))
                cancelModel = bundle.getBoolean("cancelModelKey");
        } else if(BundleUtil.hasKey(extras, "product_code") && BundleUtil.hasKey(extras, "payment_id")) {
            String productCode = (String)BundleUtil.getValue(extras, "product_code");
            String paymentId = (String)BundleUtil.getValue(extras, "payment_id");
            // The task comes from the shared task context, not a new instance. Checking for
            // RUNNING avoids a second execute on a task already in flight, which AsyncTask rejects
            // with an exception.
            GetTransactionDetailsTask task = (GetTransactionDetailsTask)taskContext.getTask(GetTransactionDetailsTask.class);
            if(task.getStatus() != AsyncTask.Status.RUNNING)
                task.execute(new String[] {
                    productCode, paymentId
                });
        }
        setDrawerKey("bill_pay");
    }

    // Writes out the fields that onAuthenticatedCreate and the base class read back. The
    // "bill_pay_transaction_details" and "cancelModelKey" keys must match the ones checked on
    // restore, or the screen would fetch again and lose the cancel choice.
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(transaction != null)
            bundle.putSerializable("transaction_object", transaction);
        if(frequencyList != null)
            bundle.putSerializable("frequency_list", frequencyList);
        bundle.putInt("alert_type", alertType);
        bundle.putBoolean("cancelModelKey", cancelModel);
        if(transactionDetails != null)
            bundle.putSerializable("bill_pay_transaction_details", transactionDetails);
    }

    // Builds a new bill-pay service from the application context on every call instead of caching
    // one.
    @Override
    protected final MoveMoneyService<Payment> getMoveMoneyService() {
        getApplication();
        ChaseApplication.getServiceRegistry();
        return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
    }

    // Maps each DetailResource to a string resource id for the base detail flow and for the edit
    // button in setupButtons. Any value without a case returns 0, which is not a valid resource
    // id, so a caller must not pass it to setText.
    @Override
    public final int getButtonText(DetailResource resource) {
        switch(resource) {
        case CANCEL_BUTTON_TEXT:
            return R.string.button_cancel;

        case DO_NOT_CANCEL_BUTTON_TEXT:
            return R.string.do_not_cancel_button_text;

        case CANCEL_SINGLE_WARNING:
            return com.braletec.sig.android.quickpay.R.string.transaction_cancel_warning;

        case CANCEL_REOCURRING_WARNING:
            return R.string.cancel_reocurring_warning;

        case SKIP_BUTTON_TEXT:
            return R.string.skip_button_text;

        case CANCEL_ALL_BUTTON_TEXT:
            return R.string.cancel_all_button_text;

        case MAKE_NO_CHANGES_BUTTON_TEXT:
            return R.string.make_no_changes_button_text;

        case EDIT_BUTTON_TEXT:
            return com.braletec.sig.android.quickpay.R.string.button_edit_payment;

        case EDIT_ONE:
            return R.string.edit_one;

        case EDIT_ALL:
            return R.string.edit_all;

        case EDIT_REPEATING_MESSAGE:
            return R.string.edit_repeating_message;

        default:
            return 0;
        }
    }

    // Supplies the activity class the base detail flow uses after a cancel.
    @Override
    protected final Class<? extends JPActivity> getCancelActivityClass() {
        return BillPayAddCompleteActivity.class;
    }

    // Supplies the activity class the base detail flow uses as its next step, the edit screen.
    @Override
    protected final Class<? extends JPActivity> getNextActivityClass() {
        return BillPayEditActivity.class;
    }

    // When the response has a payment option, the row uses the option's own label, and its amount
    // goes through Dollar: an option amount of 125.5 becomes Dollar("125.5").formatted(). An
    // option with a null amount still gives a row with a null value. Without an option, a null
    // amount returns null at once and no separator is set; otherwise the row uses the standard
    // amount label.
    private DetailRow buildAmountRow() {
        DetailRow row;
        if(transactionDetails.getPaymentOption() != null) {
            String value;
            if(transactionDetails.getPaymentOption().getAmount() == null)
                value = null;
            else
                value = (new Dollar(transactionDetails.getPaymentOption().getAmount().toString())).formatted();
            row = new DetailRow(transactionDetails.getPaymentOption().getLabel(), value);
        } else
        if(transactionDetails.getAmount() == null)
            return null;
        else
            row = new DetailRow(getString(R.string.label_amount), transactionDetails.getAmount().formatted());
        row.withSeparator();
        return row;
    }

    // Picks the row layout by a case-insensitive match on the product code. AUTO_LOAN, AUTO_LEASE,
    // BUSINESS_LOAN and MERCHANT put recurrence rows in place of the single date row when the
    // payment repeats. CREDIT_CARD shows the confirmation number instead of the id, and MERCHANT
    // adds a process date, a separate deliver-by row and a memo. A product matching no branch
    // leaves the list empty, so the view gets a zero-length array. For example a HOME_LOAN with
    // two locks and a total gives ID, payee, pay-from, date, amount, two lock rows, total, then
    // status.
    private void populateProductRows(DetailView view) {
        ArrayList<AbstractDetailRow> rows = new ArrayList<>();
        if("AUTO_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            if(transactionDetails.isRepeating()) {
                rows.add(buildAmountRow());
                // Fee rows always follow the amount row, so the bold total from buildFeeRows sits
                // under the amounts it sums and before the recurrence or status rows.
                rows.addAll(buildFeeRows());
                addRecurrenceRows(rows);
            } else {
                rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
            }
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("AUTO_LEASE".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            if(transactionDetails.isRepeating()) {
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
                addRecurrenceRows(rows);
            } else {
                rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
            }
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("HOME_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("HELOC".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("BUSINESS_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            if(transactionDetails.isRepeating()) {
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
                addRecurrenceRows(rows);
            } else {
                rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
            }
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("PERSONAL_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("MORTGAGE".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("MERCHANT".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            if(transactionDetails.isRepeating()) {
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
                addRecurrenceRows(rows);
            } else {
                rows.add((DetailRow)(new DetailRow(getString(R.string.label_process_date), StringUtil.formatDate(transactionDetails.getSendOn()))).withSeparator());
                rows.add((DetailRow)(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
                rows.add(buildAmountRow());
                rows.addAll(buildFeeRows());
            }
            // The memo row allows multiple lines so long merchant memos wrap; it is the only row
            // in this method built that way.
            rows.add((DetailRow)(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), transactionDetails.getMemo())).withSeparator().allowMultiLineText(true));
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("COMMERCIAL_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("HOME_EQUITY_LOAN".equalsIgnoreCase(transactionDetails.getProduct())) {
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_id), String.valueOf(transactionDetails.getId()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        } else
        if("CREDIT_CARD".equalsIgnoreCase(transactionDetails.getProduct())) {
            // Credit card payments are identified by confirmation number rather than the payment
            // id used by every other branch.
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_confirmation_number), String.valueOf(transactionDetails.getConfirmationNumber()))).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), transactionDetails.getBillPayPayee()).withSeparator());
            rows.add(new AccountNameMaskDetailRow(getString(R.string.label_pay_from_2), transactionDetails.getFrom()).withSeparator());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_date), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
            rows.add(buildAmountRow());
            rows.addAll(buildFeeRows());
            rows.add((DetailRow)(new DetailRow(getString(R.string.label_status), transactionDetails.getStatus())).withSeparator());
        }
        // The list is converted to an exact-size array because setRows takes an array; the
        // unchecked cast of toArray's result is safe since the target array already has the row
        // type.
        view.setRows((AbstractDetailRow[])rows.toArray(new AbstractDetailRow[rows.size()]));
    }

    // Adds frequency, pay-on description, duration and deliver-by rows for a repeating payment.
    // The frequency and pay-on rows are skipped when their values are null, and deliver-by when
    // the date is null. It calls getRecurrence() without a null check, so a repeating response
    // must carry a recurrence.
    private void addRecurrenceRows(ArrayList<AbstractDetailRow> list) {
        if(transactionDetails.isRepeating()) {
            Recurrence recurrence = transactionDetails.getRecurrence();
            if(recurrence.getFrequency() != null)
                list.add((new DetailRow(getString(R.string.frequency_label_id), recurrence.getFrequencyLabel())).withSeparator());
            if(recurrence.getPayOnDescription() != null)
                list.add((new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), recurrence.getPayOnDescription())).withSeparator());
            // Open-ended series use a different duration text for auto products
            // (bill_pay_detail_text) than for the others (bill_pay_detail_text_6). A fixed series
            // shows the count and a suffix, for example 5 remaining payments gives "5 " followed
            // by bill_pay_detail_text_2.
            if(!transactionDetails.getProduct().equalsIgnoreCase("AUTO_LOAN") && !transactionDetails.getProduct().equalsIgnoreCase("AUTO_LEASE"))
                list.add((new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), recurrence.isOpenEnded() ? getString(R.string.bill_pay_detail_text_6) : (new StringBuilder()).append(recurrence.getRemainingPayments()).append(" ").append(getString(R.string.bill_pay_detail_text_2)).toString())).withSeparator());
            else
                list.add((new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), recurrence.isOpenEnded() ? getString(R.string.bill_pay_detail_text) : (new StringBuilder()).append(recurrence.getRemainingPayments()).append(" ").append(getString(R.string.bill_pay_detail_text_2)).toString())).withSeparator());
            if(transactionDetails.getDeliverBy() != null)
                list.add((new DetailRow(getString(R.string.label_deliver_by), StringUtil.formatDate(transactionDetails.getDeliverBy()))).withSeparator());
        }
    }

    // Returns fee rows in a fixed order: unpaid late charges, other fees, additional principal,
    // escrow and interest, each only when non-null. Then comes one row per payment lock in list
    // order, and last the total payment amount in bold with the total-payment color. A response
    // with no fees, locks or total gives an empty list, which addAll accepts.
    private ArrayList<AbstractDetailRow> buildFeeRows() {
        ArrayList<AbstractDetailRow> list = new ArrayList<>();
        if(transactionDetails.getUnpaidLateCharges() != null)
            list.add((new DetailRow(getString(R.string.label_unpaid_late_charges), transactionDetails.getUnpaidLateCharges().formatted())).withSeparator());
        if(transactionDetails.getOtherFees() != null)
            list.add((new DetailRow(getString(R.string.label_other_fees), transactionDetails.getOtherFees().formatted())).withSeparator());
        if(transactionDetails.getAdditionalPrincipalAmount() != null)
            list.add((new DetailRow(getString(R.string.label_additional_principal_amount), transactionDetails.getAdditionalPrincipalAmount().formatted())).withSeparator());
        if(transactionDetails.getAdditionalEscrowAmount() != null)
            list.add((new DetailRow(getString(R.string.label_additional_escrow_amount), transactionDetails.getAdditionalEscrowAmount().formatted())).withSeparator());
        if(transactionDetails.getAdditionalInterestAmount() != null)
            list.add((new DetailRow(getString(R.string.label_additional_interest_amount), transactionDetails.getAdditionalInterestAmount().formatted())).withSeparator());
        List<PaymentLock> paymentLocks = transactionDetails.getPaymentLocks();
        int count;
        // A null lock list counts as zero so the loop below is skipped instead of dereferencing
        // null.
        if(paymentLocks != null)
            count = paymentLocks.size();
        else
            count = 0;
        int lockIndex = 0;
        while(lockIndex < count)  {
            PaymentLock lock = paymentLocks.get(lockIndex);
            BigDecimal amount = lock.getAmount();
            // The lock label is the start-text resource plus the lock id: a lock with id 2 is
            // labelled with that text followed by " 2". Its BigDecimal amount is wrapped in Dollar
            // for the same currency format as the other rows.
            String lockLabel = (new StringBuilder()).append(getString(R.string.bill_pay_add_start_text)).append(String.format(" %d", new Object[] {
                Integer.valueOf(lock.getId())
            })).toString();
            list.add((new DetailRow(lockLabel, (new Dollar(amount)).formatted())).withSeparator());
            lockIndex++;
        }
        if(transactionDetails.getTotalPaymentAmount() != null) {
            // setTotalPaymentColor returns the row itself, which is why its result can be assigned
            // straight to the typed local.
            DetailColoredValueRow row = (new DetailColoredValueRow(getString(R.string.label_total_payment_amount), transactionDetails.getTotalPaymentAmount().formatted())).setTotalPaymentColor();
            row.setBoldText(true);
            row.withSeparator();
            list.add(row);
        }
        return list;
    }

    // Single-occurrence edits send an empty recurrence id and series "false"; series edits send
    // the recurrence id and "true". The series path reads getRecurrence() without a null check, so
    // it must only be chosen for a payment that has a recurrence.
    private void requestEditReference(boolean singleOccurrence) {
        if(singleOccurrence) {
            startEditReferenceTask(String.valueOf(transactionDetails.getId()), "", transactionDetails.getProduct(), "false");
            return;
        } else {
            startEditReferenceTask(String.valueOf(transactionDetails.getId()), String.valueOf(transactionDetails.getRecurrence().getId()), transactionDetails.getProduct(), "true");
            return;
        }
    }

    // The four values are passed positionally and GetEditReferenceTask forwards them to
    // getEditReference in the same order, so the order here must not change. A running task is not
    // started a second time, so a double tap sends only one request.
    private void startEditReferenceTask(String paymentId, String recurrenceId, String product, String series) {
        GetEditReferenceTask getEditReferenceTask = (GetEditReferenceTask)taskContext.getTask(GetEditReferenceTask.class);
        if(getEditReferenceTask.getStatus() != AsyncTask.Status.RUNNING)
            getEditReferenceTask.execute(new String[] {
                paymentId, recurrenceId, product, series
            });
    }

    // A null response shows an error dialog that finishes the activity. Otherwise the field is set
    // first because populateProductRows and setupButtons read it, and parseDetails runs before
    // either so that derived values, such as the recurrence data, are ready when rows are built.
    private void showDetails(BillPayActivityDetailResponse response) {
        if(response != null) {
            transactionDetails = response;
            transactionDetails.parseDetails();
            populateProductRows(detailView);
            setupButtons();
            // The view is shown only after its rows and buttons are in place.
            detailView.setVisibility(View.VISIBLE);
            return;
        } else {
            UiHelper.showErrorFinishActivityResDialog(this, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            return;
        }
    }

    // Shows the cancel button only when the payment is cancellable and the edit button only when
    // it is updatable.
    private void setupButtons() {
        // When neither editing nor cancelling is allowed, the whole button area is hidden, and no
        // click listeners are attached.
        if(!transactionDetails.isUpdatable() && !transactionDetails.isCancellable()) {
            findViewById(R.id.bill_pay_detail_view).setVisibility(View.GONE);
            return;
        }
        final Button cancelButton = (Button)findViewById(R.id.cancel_button_2);
        Button button;
        int cancelVisibility;
        if(transactionDetails.isCancellable())
            cancelVisibility = View.VISIBLE;
        else
            cancelVisibility = View.GONE;
        cancelButton.setVisibility(cancelVisibility);

        // The anonymous listeners capture this reference to reach private members of the activity,
        // such as transactionDetails and requestEditReference.
        final BillPayDetailActivity detailActivity = this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                detailActivity.getApplication();

                // A series-cancellable recurrence gets the repeating dialog, which offers
                // cancelling this occurrence (positive) or the whole series (neutral). Otherwise
                // the single-payment dialog is shown, and its positive answer cancels with the
                // current cancelModel.
                if (detailActivity.transactionDetails.getRecurrence() != null && detailActivity.transactionDetails.getRecurrence().isSeriesCancellable())
                    ChaseDialogFragment.show(BillPayDialogUtil.cancelRepeatingPaymentDialog(), detailActivity);
                else
                    ChaseDialogFragment.show(BillPayDialogUtil.cancelPaymentDialog(), detailActivity);
            }
        });
        // When only cancel is visible, the two sibling views swap visibility and the cancel button
        // is centred.
        if(cancelButton.getVisibility() == View.VISIBLE && !transactionDetails.isUpdatable()) {
            findViewById(R.id.bill_pay_detail_view_2).setVisibility(View.VISIBLE);
            findViewById(R.id.bill_pay_detail_view_3).setVisibility(View.GONE);
            // Centring depends on the button's parent being a RelativeLayout, which the cast
            // assumes; the params are set again so the new rule takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cancelButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            cancelButton.setLayoutParams(layoutParams);
        }
        button = (Button)findViewById(R.id.bill_pay_detail_button);
        // The label comes from getButtonText so the edit wording stays in the same mapping the
        // base flow uses.
        button.setText(getButtonText(DetailResource.EDIT_BUTTON_TEXT));
        int editVisibility;
        if(transactionDetails.isUpdatable())
            editVisibility = View.VISIBLE;
        else
            editVisibility = View.GONE;

        button.setVisibility(editVisibility);

        // Analytics tracking runs before any dialog or request, so every click is recorded
        // whichever branch follows.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                detailActivity.getApplication();
                // For the four products with series editing, an updatable series gets the
                // edit-repeating dialog, whose positive answer edits one occurrence and neutral
                // answer edits the series. Every other case requests a single-occurrence edit
                // reference directly.
                final String product = detailActivity.transactionDetails.getProduct();
                // Only these products support editing a whole repeating series
                if(Arrays.asList(new String[] {"MERCHANT", "AUTO_LOAN", "AUTO_LEASE", "BUSINESS_LOAN"}).contains(product))
                    if(detailActivity.transactionDetails.getRecurrence() != null && detailActivity.transactionDetails.getRecurrence().isSeriesUpdatable())
                        ChaseDialogFragment.show(BillPayDialogUtil.editRepeatingPaymentDialog(), detailActivity);
                    else
                        detailActivity.requestEditReference(true);
                else
                    detailActivity.requestEditReference(true);
            }
        });

    }

    // Opens the edit-complete screen with the current details. displayRecurringData is true after
    // a series cancel or a cancel of a repeating payment without series cancelling, and false
    // after skipping one occurrence or cancelling a one-time payment.
    private void openEditComplete(boolean displayRecurringData) {
        Intent intent = new Intent(getBaseContext(), BillPayEditCompleteActivity.class);
        intent.putExtra("bill_pay_transaction_details", transactionDetails);
        intent.putExtra("display_recurring_data", displayRecurringData);
        startActivity(intent);
    }

    // Receives positive answers from the bus and dispatches on the dialog tag. Tags not listed are
    // ignored, so a new dialog needs a branch here to have any effect.
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String tag = event.tag;
        // A plain cancel runs the cancel task without setting cancelModel, so it uses whatever
        // value the field holds.
        if(tag.contentEquals("CancelPaymentDialog"))
            executeTask(PendingBillPayCancelTask.class, new Void[0]);
        else
        if(tag.contentEquals("CanceledRepeatingPaymentDialog"))
            openEditComplete(true);
        else
        if(tag.contentEquals("SkippedSinglePaymentDialog"))
            openEditComplete(false);
        else
        if(tag.contentEquals("CancelRepeatingPaymentDialog")) {
            // cancelModel is set before the task runs because the task reads it in its background
            // step and again when it completes.
            cancelModel = false;
            executeTask(PendingBillPayCancelTask.class, new Void[0]);
        } else
        if(tag.contentEquals("EditRepeatingPaymentDialog"))
            requestEditReference(true);
    }

    // Neutral answers choose the wider option: the whole series for cancel, the series edit
    // reference for edit.
    @Subscribe
    public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
        String tag = event.tag;
        if(tag.contentEquals("CancelRepeatingPaymentDialog")) {
            // True makes the cancel task cancel the whole series and show the series-cancelled
            // dialog when it is done.
            cancelModel = true;
            executeTask(PendingBillPayCancelTask.class, new Void[0]);
        } else
        if(tag.contentEquals("EditRepeatingPaymentDialog"))
            requestEditReference(false);
    }

    // Fetches the edit reference in the background and, on success, opens the edit screen. Being a
    // static nested class, it reaches the screen only through the inherited activity field, which
    // must be a BillPayDetailActivity.
    public static class GetEditReferenceTask extends PleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... params) {
            String[] args = (String[])params;
            ((BillPayDetailActivity) activity).getApplication();
            ChaseApplication.getServiceRegistry();
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).getEditReference(args[0], args[1], args[2], args[3]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayEditReferenceResponse response = (BillPayEditReferenceResponse)result;
            // On errors the screen stays open and shows the server messages; nothing is launched.
            if(response.hasErrors()) {
                UiHelper.showErrorListDialog((BillPayDetailActivity)activity, response.getErrorMessages());
            } else {
                BillPayDetailActivity detailActivity = (BillPayDetailActivity)activity;
                Intent intent = new Intent(detailActivity.getBaseContext(), BillPayEditActivity.class);
                // Both the edit reference and the current details go to the edit screen, so it has
                // the payment data without fetching it again.
                intent.putExtra("bill_pay_edit_reference_details", response);
                intent.putExtra("bill_pay_transaction_details", detailActivity.transactionDetails);
                String drawerKey = detailActivity.drawerKey;
                String navChildKey = detailActivity.getNavChildKey(false);
                // Drawer state is passed only when the screen is not a phone, so the tablet drawer
                // keeps its selection on the edit screen.
                if(!CoreUtil.isPhoneScreen()) {
                    TabletDrawerState state = detailActivity.createDrawerState(drawerKey, navChildKey);
                    intent.putExtra(detailActivity.drawerStateIntentKey, state);
                }
                detailActivity.startActivity(intent);
                return;
            }
        }

        public GetEditReferenceTask() {
            super();
        }
    }

    // Fetches the payment details for the product code and payment id given in
    // onAuthenticatedCreate and hands them to showDetails.
    public static class GetTransactionDetailsTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            String[] args = (String[]) params;
            ((BillPayDetailActivity) this.activity).getApplication();
            ChaseApplication.getServiceRegistry();
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                    .getActivityDetail(args[0], args[1]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayActivityDetailResponse details = (BillPayActivityDetailResponse) result;
            // On errors the service messages are shown and showDetails is not called, so the
            // detail view keeps whatever visibility the layout gives it.
            if (details.hasErrors()) {
                UiHelper.showServiceErrorsDialog(((BillPayDetailActivity) this.activity), details.getErrorMessages());
                return;
            }

            BillPayDetailActivity billPayDetailActivity = (BillPayDetailActivity) this.activity;
            billPayDetailActivity.showDetails(details);
        }
    }


    // Cancels the current payment, or its whole series, on the server, then marks it cancelled
    // locally and chooses the follow-up screen or dialog. The cancel scope comes from the
    // activity's cancelModel at the moment the background step runs.
    public static class PendingBillPayCancelTask extends PleaseWaitTask {

        /**
         * Keeps a reference to the activity's response object so onTaskComplete can update the
         * status on the same instance the activity later passes to the edit-complete screen.
         */
        private BillPayActivityDetailResponse detailResponse;

        @Override
        protected final Object runInBackground(Object... params) {
            detailResponse = ((BillPayDetailActivity) activity).transactionDetails;
            // The payment id and token identify the occurrence; when a recurrence exists its id
            // and token are added too, which the server can use when cancelling the series.
            PaymentDetails paymentDetails = new PaymentDetails();
            paymentDetails.setPaymentId(detailResponse.getId());
            paymentDetails.setToken(detailResponse.getToken());

            if (detailResponse.getRecurrence() != null) {
                paymentDetails.setRepeatingModelId(detailResponse.getRecurrence().getId());
                paymentDetails.setRepeatingModelToken(detailResponse.getRecurrence().getToken());
            }

            boolean cancelModel = ((BillPayDetailActivity) this.activity).cancelModel;
            String product = ((BillPayDetailActivity) activity).transactionDetails.getProduct();
            ((BillPayDetailActivity) activity).getApplication();
            ChaseApplication.getServiceRegistry();

            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                    .cancelPayment(paymentDetails, product, cancelModel);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayDetailActivity detailActivity = (BillPayDetailActivity)activity;
            String message;
            ServiceResponse response = (ServiceResponse)result;
            if(response != null && response.hasErrors()) {
                UiHelper.showErrorListDialog(detailActivity, response.getErrorMessages());
                return;
            }
            detailResponse.setStatus(detailActivity.getString(R.string.bill_pay_detail_text_5));
            if(detailActivity.transactionDetails.getRecurrence() != null && detailActivity.transactionDetails.getRecurrence().isSeriesCancellable()) {
                if(detailActivity.cancelModel) {
                    ChaseDialogFragment.show(BillPayDialogUtil.canceledRepeatingPaymentDialog(), detailActivity);
                    return;
                }
                // The skipped message is filled with the lower-cased frequency label, the
                // from-account nickname or mask and the payee nickname or mask, in that order, to
                // match the placeholders of bill_pay_detail_text_4.
                message = String.format(detailActivity.getString(R.string.bill_pay_detail_text_4), new Object[] {
                    detailActivity.transactionDetails.getRecurrence().getFrequencyLabel().toLowerCase(), detailActivity.transactionDetails.getFrom().getNicknameOrNameMask(), detailActivity.transactionDetails.getBillPayPayee().getNicknameOrNameMask()
                });
                // The next screen opens from this dialog's positive answer, handled as
                // SkippedSinglePaymentDialog, which calls openEditComplete(false).
                ChaseDialogFragment.show(BillPayDialogUtil.skippedSinglePaymentDialog(message), detailActivity);
            } else
            if(detailActivity.transactionDetails.getRecurrence() != null) {
                detailActivity.openEditComplete(true);
                return;
            } else {
                detailActivity.openEditComplete(false);
                return;
            }
        }

        public PendingBillPayCancelTask() {
            super();
        }
    }
}
