/*
 * Shows a bill payment for review before it is sent, building detail rows from the Payment in the
 * launching intent and submitting it through a background task. A tap on submit first goes to an
 * optional-product-fee dialog or a legal agreement dialog when one applies; Otto-delivered dialog
 * button events then either call submitPayment or show the cancel warning. SubmitBillPayTask sends
 * the payment and refreshes the session profile on success. It then merges the response into the
 * payment and opens the complete screen with the payment under "transaction_object". An approver
 * warning (error code 50502) is shown as a dialog instead, and the warning and updated payment are
 * saved so the dialog is shown again after recreation.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.RateLock;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.billpay.BillPayService;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

@MoveMoneyFlow
public class BillPayAddVerifyActivity extends AuthenticatedNavDrawerActivity {

    /**
     * Payment under review, read from the intent extras on every creation; it is also the only
     * element handed to the submit task.
     */
    Payment payment;
    /**
     * Payment updated from a successful submit response; it is saved across recreation so a
     * replayed approver warning dialog can still open the complete screen with it.
     */
    Payment paymentFromResponse;

    /**
     * Set only when the submit response carries code 50502; its presence in saved state drives the
     * dialog replay in onAuthenticatedCreate.
     */
    private IServiceError approverWarning;

    /**
     * Optional product fee text from the intent; when it is non-empty, a tap on submit shows a fee
     * dialog instead of submitting.
     */
    private String includesOptionalProductFee;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        setTitle(R.string.verify_payment);
        inflateContentWithToolbar(R.layout.transaction_verify);

        // After recreation with a pending approver warning, the same dialog is rebuilt from saved
        // state, again carrying an intent to the complete screen with the response payment.
        if (null != savedInstanceState && savedInstanceState.containsKey("VALID_APPROVER_WARNING")) {
            approverWarning = (IServiceError) savedInstanceState.get("VALID_APPROVER_WARNING");
            paymentFromResponse = (Payment) savedInstanceState.get("PAYMENT_FROM_RESPONSE");

            Intent intent = new Intent(BillPayAddVerifyActivity.this, BillPayAddCompleteActivity.class);
            intent.putExtra("transaction_object", paymentFromResponse);

            ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(BillPayAddVerifyActivity.this,
                    "dialogErrorFinishStartActivity", approverWarning.getTitle(), approverWarning.getMessage(),
                    intent), this);
        }

        Bundle bundle = getIntent().getExtras();
        // The rows below dereference this payment and its payee without null checks, so the intent
        // must carry it.
        payment = (Payment) bundle.get("transaction_object");

        DetailView viewDetails = (DetailView) findViewById(R.id.transactionDetails);
        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();
        // The payment's option label is used when set, otherwise the generic deliver-amount label.
        String amountString = payment.getPaymentOptionLabel() == null
                ? getString(R.string.deliver_amount)
                : payment.getPaymentOptionLabel();
        rows.add(new DetailRow(getString(R.string.deliver_to), payment.getBillPayPayee().getNicknameOrNameMask()).withSeparator());
        rows.add(new AccountNameMaskDetailRow(getString(R.string.deliver_from), payment.getFrom()).withSeparator());
        if (payment.getPayee().isMerchant()) {
            rows.add(new DetailRow(getString(R.string.deliver_on),
                    StringUtil.formatDate(payment.getProcessDate())).withSeparator());
            rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by),
                    StringUtil.formatDate(payment.getDueDate())).withSeparator());
        } else {
            rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.payment_date),
                    StringUtil.formatDate(payment.getDueDate())).withSeparator());
        }
        // When showOtherAmount is true the entered amount is shown. Otherwise a valid, non-zero
        // display amount is shown; an invalid or zero one gives a row with a null value, and a
        // null one adds no row.
        if (payment.showOtherAmount()) {
            rows.add(new DetailRow(amountString, formatAmount(payment.getAmount())).withSeparator());
        } else if (payment.getAmountForDisplay() != null) {
            if (payment.getAmountForDisplay().isValid() && !payment.getAmountForDisplay().isZero()) {
                rows.add(new DetailRow(amountString, formatAmount(payment.getAmountForDisplay())).withSeparator());
            } else {
                rows.add(new DetailRow(amountString, null).withSeparator());
            }
        }
        rows.addAll(buildFeeRows());
        if (payment.getPayee().isMerchant()) {
            rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), payment.getMemo())
                    .withSeparator());
        }
        viewDetails.setRows(rows.toArray(new AbstractDetailRow[rows.size()]));

        ((Button) findViewById(R.id.actionButton)).setText(R.string.submit_payment);

        // Duplicate-payment and cut-off warnings are shown only on first creation, so a rotation
        // does not repeat them. Both appear when both extras are present.
        if (null == savedInstanceState) {
            String warningMessage = bundle.getString("duplicatedPaymentWarning");
            if (warningMessage != null) {
                UiHelper.showSimpleDialog(this, warningMessage);
            }
            String cuttoffWarning = bundle.getString("cutOffWarning");
            if (cuttoffWarning != null) {
                UiHelper.showSimpleDialog(this, cuttoffWarning);
            }
        }

        includesOptionalProductFee = getIntent().getStringExtra("INCLUDES_OPTIONAL_PRODUCT_FEE");

        final BillPayAddVerifyActivity activity = this;

        // On a tap, a non-empty optional product fee shows the fee dialog; failing that, a payment
        // agreement shows the legal agreement dialog; otherwise the payment is submitted directly.
        // The answer to either dialog comes back through the @Subscribe handlers below.
        View.OnClickListener submitBillPayOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                if (StringUtil.isNotEmpty(includesOptionalProductFee)) {
                    ChaseDialogFragment.show(BillPayDialogUtil.optionalProductFeeDialog(includesOptionalProductFee),
                            activity);
                } else if (payment.getAgreement() != null) {
                    Agreement agreement = payment.getAgreement();
                    ChaseDialogFragment.show(BillPayDialogUtil.creditCardLegalAgreementDialog(agreement.getContent(),
                            agreement.getTitle()), activity);
                } else {
                    submitPayment();
                }
            }
        };

        View view = findViewById(R.id.actionButton);
        if (view != null) {
            view.setOnClickListener(submitBillPayOnClickListener);
        }
        view = findViewById(R.id.startOverButton);
        View.OnClickListener onCancelListener = new RequestTransactionCancelListener(this, new JPActivity.MoneyMovementCancelListener(this));
        if (view != null) {
            view.setOnClickListener(onCancelListener);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The response payment is saved even when null, but the warning key is written only when a
        // warning exists, and that key alone decides whether onAuthenticatedCreate replays the
        // dialog.
        outState.putSerializable("PAYMENT_FROM_RESPONSE", paymentFromResponse);

        if (null != approverWarning) {
            outState.putSerializable("VALID_APPROVER_WARNING", approverWarning);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // When the detail view is not in the layout but dialogs were saved, the saved dialogs are
        // removed and a navigate_home flag is added before the superclass restores state, so the
        // superclass never sees those dialogs.
        Bundle savedDialogs = savedInstanceState.getBundle("android:savedDialogs");

        View verifyView = findViewById(R.id.transactionDetails);
        if (verifyView == null && savedDialogs != null) {
            savedInstanceState.remove("android:savedDialogs");
            savedInstanceState.putBoolean("navigate_home", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The order here differs from the complete screen: advance payment, additional principal
     * (shown whenever non-null, under the additional-amount label), planned escrow, other fees,
     * rate locks, late charges, additional interest, then the bold total.
     */
    private ArrayList<AbstractDetailRow> buildFeeRows() {
        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        if (payment.displayAdvancePayment()) {
            if (payment.getAdvanceOptionId() != null) {
                rows.add(new DetailRow(getString(R.string.advance_payment), payment.getAdvancedPaymentAmount().formatted()).withSeparator());
            } else {
                rows.add(new DetailRow(getString(R.string.advance_payment), new Dollar("0.00").formatted()).withSeparator());
            }
        }

        if (payment.getAdditionalPrincipal() != null) {
            addDollarRow(rows, getString(R.string.additional_amount), payment.getAdditionalPrincipal());
        }

        if (payment.displayAdditionalEscrow()) {
            addDollarRow(rows, getString(R.string.planned_additional_escrow), payment.getAdditionalEscrow());
        }

        if (payment.getOtherFees() != null) {
            addDollarRow(rows, getString(R.string.other_fees), payment.getOtherFees());
        }

        if (payment.getAdditionalPrincipalLocks() != null) {
            for (RateLock rateLock : payment.getAdditionalPrincipalLocks()) {
                Dollar lockAmount = new Dollar(rateLock.getLockAmount());
                long lockId = rateLock.getLockId();
                // The lock id is appended straight after the label; for example, id 7 gives
                // "<label>7".
                rows.add(new DetailRow(getString(R.string.additional_principal_lock) + lockId, lockAmount.formatted()).withSeparator());
            }
        }
        if (payment.getUnpaidLateCharges() != null) {
            addDollarRow(rows, getString(R.string.late_charges), payment.getUnpaidLateCharges());
        }

        if (payment.displayAdditionalInterest()) {
            addDollarRow(rows, getString(R.string.additional_interest), payment.getAdditionalInterest());
        }

        // The total row appears only when the total is non-null and non-zero.
        if (payment.getTotalPaymentAmount() != null && !payment.getTotalPaymentAmount().isZero()) {
            DetailColoredValueRow totalRow = new DetailColoredValueRow(getString(R.string.total_payment_amount), payment.getTotalPaymentAmount().formatted());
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
     * Checks the underlying amount against zero as well as isZero; a null or zero amount prints as
     * a formatted 0.00.
     */
    private static String formatAmount(final Dollar amount) {
        return (null == amount || BigDecimal.ZERO.equals(amount.getAmount()) || amount.isZero())
                ? new Dollar("0.00").formatted()
                : amount.formatted();
    }

    /**
     * Runs the submit off the UI thread through PleaseWaitTask and reports back to the owning
     * activity, which it reaches through the inherited activity field cast to this class.
     */
    public static class SubmitBillPayTask extends PleaseWaitTask {

        private Payment payment;

        @Override
        protected final Object runInBackground(final Object... params) {
            // The varargs array is the Payment[] built in submitPayment, so this cast holds; only
            // element 0 is sent.
            Payment[] payments = (Payment[]) params;
            ((BillPayAddVerifyActivity) activity).getApplication();
            ChaseApplication.getInstance();
            BillPayService service = JPServiceRegistry.createBillPayService(
                    ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            payment = payments[0];
            // This response decides both the profile refresh below and which branch onTaskComplete
            // takes.
            ServiceResponse response = service.submitGeneratedRequest(payment, RequestFlags.ADD_NO_VALIDATION);

            // Only a response without fatal errors refreshes the profile. An empty Session is
            // created first if the application has none, so refreshProfile has a session to run
            // on.
            if (!response.hasFatalErrors()) {
                JPActivity verifyActivity = (BillPayAddVerifyActivity) activity;
                JPActivity.getFlavor();
                ProfileService profileService = AppFlavor.getProfileService();
                ChaseApplication.getInstance().getApplicationContext();
                ChaseApplication application = (ChaseApplication) verifyActivity.getApplication();
                if (application.session == null) {
                    application.session = new Session();
                }
                application.session.refreshProfile(true, profileService);
            }
            return response;
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            ServiceResponse response = (ServiceResponse) result;
            // Fatal errors keep the user on this screen and show the error list.
            if (response.hasFatalErrors()) {
                UiHelper.showErrorListDialog((BillPayAddVerifyActivity) activity, response.getErrorMessages());
            } else {
                // The response's process date goes into the deliver-by date. The due date, id,
                // status, memo, source account and payee are copied too, so the complete screen
                // shows the values returned by the service.
                payment.setDeliverByDate(response.getProcessDate());
                payment.setDueDate(response.getDueDate());
                payment.setPaymentId(response.getPaymentId());
                payment.setStatus(response.getStatus());
                payment.setMemo(response.getMemo());
                payment.setFrom(response.getFrom());
                payment.setBillPayPayee(response.getBillPayPayee());

                ((BillPayAddVerifyActivity) activity).paymentFromResponse = payment;

                // Code 50502 treats the first error message as an approver warning. It is stored
                // for saving and shown in a dialog carrying the intent to the complete screen,
                // instead of that screen starting straight away.
                if (response.hasErrorCode("50502")) {
                    ((BillPayAddVerifyActivity) activity).approverWarning = (IServiceError) response.getErrorMessages().get(0);

                    Intent intent = new Intent(activity, BillPayAddCompleteActivity.class);
                    intent.putExtra("transaction_object", payment);

                    IServiceError error = (IServiceError) response.getErrorMessages().get(0);
                    ChaseDialogFragment.show(CoreDialogUtil.createWithIntent((BillPayAddVerifyActivity) activity,
                            "dialogErrorFinishStartActivity", error.getTitle(),
                                    error.getMessage(), intent), (BillPayAddVerifyActivity) activity);
                } else {
                    // Otherwise the complete screen starts directly, carrying the response's
                    // non-fatal error messages under queued_errors.
                    Intent intent = new Intent(activity, BillPayAddCompleteActivity.class);
                    intent.putExtra("transaction_object", payment);
                    intent.putExtra("queued_errors", (Serializable) response.getErrorMessages());
                    ((BillPayAddVerifyActivity) activity).startActivity(intent);
                }
            }
        }
    }

    /**
     * Gets the task from taskContext and starts it only when it is not already running, so a
     * second tap during a submit does nothing.
     */
    public final void submitPayment() {
        SubmitBillPayTask submitBillPayTask = taskContext.getTask(SubmitBillPayTask.class);
        if (submitBillPayTask.getStatus() != AsyncTask.Status.RUNNING) {
            submitBillPayTask.execute(new Payment[]{payment});
        }
    }

    /**
     * Positive on the fee dialog submits; positive on the agreement dialog shows the cancel
     * warning. Events with other tags are ignored.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String tag = event.tag;

        if (tag.contentEquals("OptionalProductFeeDialog")) {
            submitPayment();
        } else if (tag.contentEquals("CreditCardLegalAgreementDialog")) {
            CustomerTransactionManager.showCancelWarning(this);
        }
    }

    /**
     * Negative on the fee dialog shows the cancel warning, while negative on the agreement dialog
     * submits. Events with other tags are ignored.
     */
    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
        String tag = event.tag;

        if (tag.contentEquals("OptionalProductFeeDialog")) {
            CustomerTransactionManager.showCancelWarning(this);
        } else if (tag.contentEquals("CreditCardLegalAgreementDialog")) {
            submitPayment();
        }
    }
}
