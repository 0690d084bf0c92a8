/*
 * Shows the confirmation screen after a bill payment is added. It reads the Payment from saved
 * state or, on first creation, from the launching intent's "transaction_object" extra, then plays
 * a checkmark animation and shows the total paid. Each resume calls displayTransaction, which
 * rebuilds the detail list through populateDetailRows and buildFeeRows and sets up the follow-up
 * buttons. The shared payment field must be set by onAuthenticatedCreate or restoreTransaction
 * before any rows are built. onSaveInstanceState writes the payment back under the same key, so
 * recreation finds it again.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.RateLock;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The Bill Pay Add Complete activity.
 */
@MoveMoneyFlow
public class BillPayAddCompleteActivity extends AbstractTransactionCompleteActivity {
    /**
     * Payment being confirmed, taken from saved state or intent extras; every row-building method
     * dereferences it without a null check.
     */
    private Payment payment;
    /**
     * Filled from the payee's product the first time rows are built while it is still empty.
     */
    private String productName;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Delegates to loadPayment, which also assigns the payment field, so restoring the transaction
     * leaves the activity ready to build rows.
     */
    @Override
    protected final Transaction restoreTransaction(Bundle savedInstanceState) {
        return loadPayment(savedInstanceState);
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        setTitle(R.string.billpay);
        inflateContentWithToolbar(R.layout.transaction_complete);
        // Runs on every creation, including recreation after a configuration change, because it
        // comes before the savedInstanceState check.
        CustomerTransactionManager.endTransaction();

        Bundle intentBundle = getIntent().getExtras();

        // Recreation reads the payment back without replaying the checkmark animation; only the
        // first creation takes it from the intent and animates.
        if (savedInstanceState != null) {
            payment = loadPayment(savedInstanceState);
        } else {
            payment = (Payment) BundleUtil.getValue(intentBundle, "transaction_object");
            Animation completeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.complete_fade_in_anim);
            findViewById(R.id.completeCheckmark).startAnimation(completeAnim);
        }

        findViewById(R.id.completeWrapper).setVisibility(View.VISIBLE);
        TextView amountView = (TextView) findViewById(R.id.paidAmount);
        // The headline uses the total payment amount, which formatAmount turns into a formatted
        // 0.00 when it is missing or zero.
        amountView.setText(formatAmount(payment.getTotalPaymentAmount()));
        setDrawerKey("bill_pay");
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        displayTransaction(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, so loadPayment can read either source;
        // frequencyList is inherited from the parent class.
        outState.putSerializable("transaction_object", payment);
        outState.putSerializable("frequency_list", frequencyList);
        // The running checkmark animation is cleared when state is saved.
        findViewById(R.id.completeCheckmark).clearAnimation();
    }

    @Override
    protected final void displayTransaction(boolean showStartAgainDuringOOW) {
        // Rows are rebuilt from scratch on every resume. The save-receipt button appears only for
        // credit-card payees; the pay-another-bill and payee-history buttons are always set up.
        populateDetailRows();

        if (payment.getPayee().isCreditCard()) {
            setupSaveReceiptButton();
        }
        setupButton(R.string.pay_another_bill, BillPayPayeesListActivity.class);
        setupPayeeButton(BillPayHistoryActivity.class, payment.getPayee().getPayeeId());
    }

    private void populateDetailRows() {
        DetailView viewDetails = (DetailView) findViewById(R.id.transactionDetails);

        final ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        // The identifier row shows getPaymentId in both cases; it is labelled as a confirmation
        // for credit-card payees and as a payment ID otherwise.
        if (payment.getPayee().isCreditCard()) {
            rows.add(new DetailRow(getResources().getString(R.string.confirmation), payment.getPaymentId()).withSeparator());
        } else {
            rows.add(new DetailRow(getResources().getString(R.string.payment_id), payment.getPaymentId()).withSeparator());
        }

        rows.add(new DetailRow(getString(R.string.deliver_to), payment.getBillPayPayee().getNicknameOrNameMask()).withSeparator());
        rows.add(new AccountNameMaskDetailRow(getResources().getString(R.string.deliver_from), payment.getFrom()).withSeparator());
        // Merchant payees get separate deliver-on (process date) and deliver-by (due date) rows;
        // all other payees get one payment-date row taken from the due date.
        if (payment.getPayee().isMerchant()) {
            rows.add(new DetailRow(getResources().getString(R.string.deliver_on),
                    StringUtil.formatDate(payment.getProcessDate())).withSeparator());
            rows.add(new DetailRow(getResources().getString(com.braletec.sig.android.quickpay.R.string.deliver_by),
                    StringUtil.formatDate(payment.getDueDate())).withSeparator());
        } else {
            rows.add(new DetailRow(getResources().getString(R.string.payment_date),
                    StringUtil.formatDate(payment.getDueDate())).withSeparator());
        }

        // The payment's own option label is used when set, otherwise the generic deliver-amount
        // label.
        String amountString = payment.getPaymentOptionLabel() == null
                ? getResources().getString(R.string.deliver_amount)
                : payment.getPaymentOptionLabel();
        // When showOtherAmount is true the entered amount is shown. Otherwise the display amount
        // is shown only when it is valid and non-zero; an invalid or zero one yields a row with a
        // null value, and a null display amount adds no amount row at all.
        if (payment.showOtherAmount()) {
            rows.add(new DetailRow(amountString, formatAmount(payment.getAmount())).withSeparator());
        } else if (payment.getAmountForDisplay() != null) {
            if (payment.getAmountForDisplay().isValid() && !payment.getAmountForDisplay().isZero()) {
                rows.add(new DetailRow(amountString, formatAmount(payment.getAmountForDisplay())).withSeparator());
            } else {
                rows.add(new DetailRow(amountString, null).withSeparator());
            }
        }

        // Fee rows sit between the amount row and the memo and status rows.
        rows.addAll(buildFeeRows());

        if (payment.getPayee().isMerchant()) {
            rows.add(new DetailRow(getResources().getString(com.braletec.sig.android.quickpay.R.string.memo),
                    payment.getMemo()).withSeparator());
        }
        rows.add(new DetailRow(getResources().getString(R.string.status), payment.getStatus()).withSeparator());

        if (StringUtil.isEmpty(productName) && payment.getPayee() != null) {
            productName = payment.getPayee().getProduct();
        }
        viewDetails.setRows(rows.toArray(new AbstractDetailRow[rows.size()]));
    }

    /**
     * Maps a null or zero amount to a formatted 0.00, so callers can pass a missing amount without
     * a null check.
     */
    private static String formatAmount(final Dollar amount) {
        return (null == amount || BigDecimal.ZERO.equals(amount) || amount.isZero())
                ? new Dollar("0.00").formatted()
                : amount.formatted();
    }

    /**
     * Builds breakdown rows in a fixed order: advance payment, then additional principal, escrow
     * and interest (each gated by its display flag), one row per rate lock, other fees, late
     * charges, and finally a bold colored total. An advance payment with no option id shows 0.00.
     */
    private ArrayList<AbstractDetailRow> buildFeeRows() {
        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        if (payment.displayAdvancePayment()) {
            if (payment.getAdvanceOptionId() != null) {
                rows.add(new DetailRow(getResources().getString(R.string.advance_payment),
                        payment.getAdvancedPaymentAmount().formatted()).withSeparator());
            } else {
                rows.add(new DetailRow(getResources().getString(R.string.advance_payment),
                        new Dollar("0.00").formatted()).withSeparator());
            }
        }

        if (payment.displayAdditionalPrincipal()) {
            addDollarRow(rows, getResources().getString(R.string.additional_principal), payment.getAdditionalPrincipal());
        }
        if (payment.displayAdditionalEscrow()) {
            addDollarRow(rows, getResources().getString(R.string.additional_escrow), payment.getAdditionalEscrow());
        }
        if (payment.displayAdditionalInterest()) {
            addDollarRow(rows, getResources().getString(R.string.additional_interest), payment.getAdditionalInterest());
        }
        if (payment.getAdditionalPrincipalLocks() != null) {
            // Each lock gets its own row labelled with the lock label, a space and the id; for
            // example, id 42 gives "<label> 42".
            for (RateLock rateLock : payment.getAdditionalPrincipalLocks()) {
                Dollar lockAmount = new Dollar(rateLock.getLockAmount());
                long lockId = rateLock.getLockId();
                rows.add(new DetailRow(getResources().getString(R.string
                        .additional_principal_lock) + " " + lockId, lockAmount.formatted()).withSeparator());
            }
        }
        if (payment.getOtherFees() != null) {
            addDollarRow(rows, getResources().getString(R.string.other_fees), payment.getOtherFees());
        }
        if (payment.getUnpaidLateCharges() != null) {
            addDollarRow(rows, getResources().getString(R.string.late_charges), payment.getUnpaidLateCharges());
        }

        // The total row is added only when the total is non-null and non-zero.
        if (payment.getTotalPaymentAmount() != null && !payment.getTotalPaymentAmount().isZero()) {
            DetailColoredValueRow totalRow = new DetailColoredValueRow(getResources().getString(R.string
                    .total_payment_amount), payment.getTotalPaymentAmount().formatted());
            totalRow.setBoldText(true);
            rows.add(totalRow.withSeparator());
        }
        return rows;
    }

    /**
     * A null amount still produces a row, showing a formatted 0.00.
     */
    private static void addDollarRow(final ArrayList<AbstractDetailRow> rows, final String label, final Dollar dollar) {
        rows.add(new DetailRow(label, (null != dollar) ? dollar.formatted() : new Dollar("0.00").formatted())
                .withSeparator());
    }

    /**
     * Prefers the saved bundle and falls back to the intent extra when the bundle holds no
     * payment; it writes the field and also returns it, so callers may use either.
     */
    private Payment loadPayment(Bundle savedInstanceState) {
        payment = (Payment) savedInstanceState.getSerializable("transaction_object");
        if (payment == null) {
            payment = (Payment) BundleUtil.getValue(getIntent().getExtras(), "transaction_object");
        }
        return payment;
    }
}
