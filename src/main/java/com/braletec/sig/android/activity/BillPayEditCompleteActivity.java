/*
 * Builds the confirmation screen shown after a bill payment is edited, or when the payment is
 * reopened from activity detail, as a list of detail rows. onAuthenticatedCreate reads one of two
 * response sets from the intent extras and sets fromActivityDetail. Every row-building helper
 * branches on that flag, so the extras must be read before any helper runs. The product code picks
 * which rows appear and in what order. totalRow stores the computed total in a field that the
 * summary text reads after the rows are built, and onAuthenticatedResume wires the payee and
 * new-payment buttons from whichever response is present.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.PaymentFlag;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.service.billpay.BillPayActivityDetailResponse;
import com.braletec.sig.android.service.billpay.BillPayEditReferenceResponse;
import com.braletec.sig.android.service.billpay.BillPayEditResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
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
import java.util.List;

@ScreenDetail(values = "billpay/payment/edit/confirm")
@MoveMoneyFlow
public class BillPayEditCompleteActivity extends AbstractTransactionCompleteActivity<Payment>
{
    /**
     * Present only on the edit path; when the intent carries no such extra, the screen switches to
     * activity-detail mode.
     */
    private BillPayEditResponse editResponse;
    /**
     * Set only on the edit path; supplies the product, amounts, recurrence, payment flags and
     * locks for that path.
     */
    private BillPayEditReferenceResponse editReferenceResponse;
    /**
     * True when the extras lack an edit response; each helper below uses it to choose which
     * response to read.
     */
    private boolean fromActivityDetail;
    /**
     * Set only when fromActivityDetail is true; on the edit path it stays null.
     */
    private BillPayActivityDetailResponse activityDetailResponse;
    /**
     * Written as a side effect of totalRow; stays null if totalRow never runs or returns early,
     * and the summary then shows 0.00.
     */
    private Dollar totalPaymentAmount;
    /**
     * Read from the extras only on the edit path, so in activity-detail mode it stays null and
     * amountRow falls back to the response's own payment option.
     */
    private PaymentOption paymentOption;
    /**
     * Read on both paths, but only the activity-detail branch of addRecurrenceRows consults it;
     * recurring edits show their rows regardless.
     */
    private boolean displayRecurringData;

    /**
     * Reads the extras, picks a row layout from the product code, and hands the rows to the detail
     * view. It then ends the customer transaction and shows the total in the summary. Row helpers
     * must run before the summary is set, because totalRow fills totalPaymentAmount.
     */
    @Override
    public final void onAuthenticatedCreate(Bundle icicle)
    {
        super.onAuthenticatedCreate(icicle);
        inflateContentWithToolbar(R.layout.miscpayment_complete);
        setTitle(R.string.billpay_title_tags);

        Bundle extras = getIntent().getExtras();
        // The presence of this extra decides the mode: present means the edit path, absent means
        // activity detail.
        editResponse = (BillPayEditResponse) BundleUtil.getValue(extras, "verify_payment_response");
        if (editResponse == null)
        {
            fromActivityDetail = true;
            activityDetailResponse = (BillPayActivityDetailResponse)
                    BundleUtil.getValue(extras, "bill_pay_transaction_details");
        }
        else
        {
            editReferenceResponse =
                    (BillPayEditReferenceResponse) BundleUtil.getValue(extras, "bill_pay_edit_reference_details");
            paymentOption = (PaymentOption) BundleUtil.getValue(extras, "payment_option");
        }

        displayRecurringData = BundleUtil.getBoolean(extras, "display_recurring_data");

        DetailView viewDetails = (DetailView) findViewById(R.id.complete_details);

        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        // On the edit path the product comes from the reference response, so that extra must be
        // present whenever the edit response is.
        String product = fromActivityDetail ? activityDetailResponse.getProduct() :
                editReferenceResponse.getProduct();

        // Matching ignores case, so "auto_loan" selects this branch. Rows run confirmation, payee,
        // account, date, amount, and charges ending with the total, then recurrence and status. A
        // product matching no branch leaves the list empty, and the detail view gets no rows.
        if ("AUTO_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            addRecurrenceRows(rows);
            rows.add(statusRow());

        }   else if ("AUTO_LEASE".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            addRecurrenceRows(rows);
            rows.add(statusRow());

        }  else if ("HOME_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("HELOC".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("BUSINESS_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            addRecurrenceRows(rows);
            rows.add(statusRow());

        } else if ("PERSONAL_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("MORTGAGE".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("MERCHANT".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            // processAndDeliveryDateRows returns null when either date is missing, and
            // addAll(null) would throw a NullPointerException, so the result is checked first.
            if (processAndDeliveryDateRows() != null) {
                rows.addAll(processAndDeliveryDateRows());
            }
            rows.add(amountRow());
            // Besides adding the row, this call fills totalPaymentAmount for the summary text
            // below.
            rows.add(totalRow());
            addRecurrenceRows(rows);
            rows.add(fromActivityDetail ?
                    new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo),
                            activityDetailResponse.getMemo()).withSeparator() :
                    new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo),
                            editResponse.getMemo()).withSeparator());
            rows.add(statusRow());

        } else if ("COMMERCIAL_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("HOME_EQUITY_LOAN".equalsIgnoreCase(product)) {
            rows.add(confirmationRow());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            rows.add(statusRow());

        } else if ("CREDIT_CARD".equalsIgnoreCase(product)) {
            // Credit card payments read the confirmation number differently: getConfirmationNumber
            // in activity-detail mode, where confirmationRow would use getId.
            rows.add(fromActivityDetail ? new DetailRow(getString(R.string.label_confirmation_number),
                    String.valueOf(
                            activityDetailResponse.getConfirmationNumber())).withSeparator() :
                    new DetailRow(getString(R.string.label_confirmation_number),
                            String.valueOf(editResponse.getPaymentId())).withSeparator());
            rows.add(payeeRow());
            rows.add(fromAccountRow());
            rows.add(scheduledDateRow());
            rows.add(amountRow());
            rows.addAll(additionalChargeRows());
            addRecurrenceRows(rows);
            rows.add(statusRow());
        }

        // The detail view takes an array, so the list is copied into one sized to the row count.
        viewDetails.setRows(rows.toArray(new AbstractDetailRow[rows.size()]));

        // Runs on every create, including a recreation, and only after the rows have been built
        // from the responses.
        CustomerTransactionManager.endTransaction();
        
        findViewById(R.id.resultContent).setVisibility(View.VISIBLE);
        TextView summaryView = (TextView) findViewById(R.id.summary_content);
        // If no total row was built, for example with an unmatched product or a missing total in
        // activity-detail mode, the summary shows a Dollar of "0.00".
        summaryView.setText((totalPaymentAmount == null ? new Dollar("0.00") : totalPaymentAmount).formatted());

        // A null icicle means a fresh start rather than a restore, so the fade plays only the
        // first time the result is shown.
        if (icicle == null) {
            Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.row_fade_in);
            (findViewById(R.id.resultPanel)).startAnimation(fade);
        }
        
        setDrawerKey("bill_pay");
    }

    /**
     * Points the payee button at the history screen for the payee from whichever response is
     * present; that payee must be non-null. The second button starts a new payment from the payee
     * list.
     */
    @Override
    protected final void onAuthenticatedResume()
    {
        super.onAuthenticatedResume();
        if (fromActivityDetail)
        {
            setupPayeeButton(BillPayHistoryActivity.class, activityDetailResponse.getBillPayPayee().getId());
        }
        else
        {
            setupPayeeButton(BillPayHistoryActivity.class, editReferenceResponse.getBillPayPayee().getId());
        }
        setupButton(R.string.billpay_new_payment, BillPayPayeesListActivity.class);
    }
    
    /**
     * On the edit path the payee comes from the edit response, while onAuthenticatedResume takes
     * the payee id from the reference response.
     */
    private AbstractDetailRow payeeRow()
    {
        if (fromActivityDetail)
        {
            return new AccountNameMaskDetailRow(getString(R.string.payee_payment), activityDetailResponse.getBillPayPayee()).withSeparator();
        }
        else
        {
            return new AccountNameMaskDetailRow(getString(R.string.payee_payment), editResponse.getBillPayPayee()).withSeparator();        
        }
    }

    private AbstractDetailRow fromAccountRow()
    {
        if (fromActivityDetail)
        {
            return new AccountNameMaskDetailRow(getString(R.string.from_account), activityDetailResponse.getFrom()).withSeparator();
        }
        else
        {
            return new AccountNameMaskDetailRow(getString(R.string.from_account), editResponse.getFrom()).withSeparator();
        }
    }
    
    /**
     * In activity-detail mode the date is deliverBy when non-blank, otherwise sendOn. On the edit
     * path a due date is preferred over a process date, read from the edit response if present,
     * else from the reference. For example, a blank due date and a process date give a row showing
     * the process date. Returns null when no date applies.
     */
    private DetailRow scheduledDateRow()
    {
    	String dueDate = null;
        if (fromActivityDetail)
        {
            if (StringUtil.isNotBlank(activityDetailResponse.getDeliverBy()))
            {
                dueDate = activityDetailResponse.getDeliverBy();
            }
            else
            {
                dueDate = activityDetailResponse.getSendOn();
            }
        }
        else
        {
            // A recurring edit takes no date here; addRecurrenceRows shows the next due date
            // instead, in the branches that call it.
            if(editReferenceResponse != null && editReferenceResponse.getRecurrence() == null)
            {
                if (editResponse != null)
                {
                	if (StringUtil.isNotBlank(editResponse.getDueDate()))
                	{
                		dueDate = editResponse.getDueDate();	
                	}
                	else
                	{
                		dueDate = editResponse.getProcessDate();
                	}

                }
                else
                {
                	if (StringUtil.isNotBlank(editReferenceResponse.getDueDate()))
                	{
                		dueDate = editReferenceResponse.getDueDate();	
                	}
                	else
                	{
                		dueDate = editReferenceResponse.getProcessDate();
                	}
                }
            }
        }
        return (dueDate != null) ? (DetailRow) new DetailRow(getString(R.string.payment_date), StringUtil.formatDate(dueDate)).withSeparator() : null;
    }
    
    /**
     * Builds a process-on row and a deliver-by row as a pair. In activity-detail mode it uses
     * sendOn and deliverBy. On the edit path it uses the edit response's process and due dates, or
     * the reference's sendOn and deliverBy, and only for a non-recurring payment.
     */
    private ArrayList<AbstractDetailRow> processAndDeliveryDateRows()
    {
        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();
    	String processDate = null;
    	String deliveryDate = null;

    	if (fromActivityDetail)
    	{
    		processDate = activityDetailResponse.getSendOn();
    		deliveryDate = activityDetailResponse.getDeliverBy();
        }
        else
        {
            if(editReferenceResponse != null && editReferenceResponse.getRecurrence() == null)
            {
            	if (editResponse != null)
            	{
            		processDate = editResponse.getProcessDate();
            		deliveryDate = editResponse.getDueDate();
            	}
            	else
            	{
            		processDate = editReferenceResponse.getSendOn();
            		deliveryDate = editReferenceResponse.getDeliverBy();
            	}
            }
        }
    	
    	// Both dates are needed; if either is null the method returns null rather than a one-row
    	// list.
    	if(processDate != null && deliveryDate != null)
    	{
            rows.add(new DetailRow(getString(R.string.process_on),
                    StringUtil.formatDate(processDate)).withSeparator());
            rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by),
                    StringUtil.formatDate(deliveryDate)).withSeparator());
    	}
    	else
    	{
    		rows = null;
    	}

        return rows;
    }

    /**
     * With no payment option from the extras, activity-detail mode tries the plain amount under
     * the Amount label when the response has no option. If it has one, it tries the option's
     * amount, then the response amount, then an empty value under the option's label. The edit
     * path shows the reference amount only if it is valid. Returns null when nothing applies.
     */
    private DetailRow amountRow()
    {
        if (this.paymentOption == null)
        {
            if (fromActivityDetail)
            {
                if (activityDetailResponse.getPaymentOption() == null)
                {
                    if (activityDetailResponse.getAmount() != null)
                    {
                        return (DetailRow) new DetailRow(getString(R.string.amount),
                                activityDetailResponse.getAmount().formatted()).withSeparator();
                    }
                }
                else if (activityDetailResponse.getPaymentOption().getAmount() != null)
                {
                    Dollar paymentOptionAmount = new Dollar(activityDetailResponse.getPaymentOption().getAmount());
                    return (DetailRow) new DetailRow(
                            activityDetailResponse.getPaymentOption().getLabel(),
                            paymentOptionAmount.formatted()).withSeparator();
                }
                else if (activityDetailResponse.getAmount() != null)
                {
                    return (DetailRow) new DetailRow(
                            activityDetailResponse.getPaymentOption().getLabel(),
                            activityDetailResponse.getAmount().formatted()).withSeparator();
                }
                else if (StringUtil.isNotBlank(activityDetailResponse.getPaymentOption().getLabel()))
                {
                    return (DetailRow) new DetailRow(activityDetailResponse.getPaymentOption().getLabel(),
                            "").withSeparator();
                }
            }
            else
            {
                if (editReferenceResponse != null && editReferenceResponse.getAmount() != null && editReferenceResponse.getAmount().isValid())
                {
                    return (DetailRow) new DetailRow(getString(R.string.amount),
                            editReferenceResponse.getAmount().formatted()).withSeparator();
                }
            }
            return null;
        } else
        {
            // A chosen option's own label names the row; with no label, the generic Amount string
            // is used.
            String rowName = paymentOption.getLabel() == null ? getString(R.string.amount) :
                    paymentOption.getLabel();

            // When the option needs no entered amount, its fixed amount is shown unless null or
            // zero, which shows an empty value. When it does need one, the entered amount from the
            // reference is shown. For example, a fixed option of 50 shows 50 formatted as dollars.
            String textValue = !paymentOption.isAmountRequired() ? (paymentOption.getAmount() != null && !paymentOption.getAmount().equals(BigDecimal.ZERO) ? new Dollar(paymentOption.getAmount()).formatted() : "")
                    : editReferenceResponse.getAmount().formatted();

            return (DetailRow) new DetailRow(rowName, textValue).withSeparator();
        }
    }

    private DetailRow statusRow()
    {
        if (fromActivityDetail)
        {
            return (DetailRow) new DetailRow(getString(R.string.status), activityDetailResponse.getStatus()).withSeparator();
        }
        else
        {
            return (DetailRow) new DetailRow(getString(R.string.status), editResponse.getStatus()).withSeparator();
        }
    }
    
    /**
     * Activity-detail mode shows the activity record's id; the edit path shows the payment id from
     * the edit response.
     */
    private DetailRow confirmationRow()
    {
        if (fromActivityDetail)
        {
            return (DetailRow) new DetailRow(getString(R.string.confirmation_number), String.valueOf(activityDetailResponse.getId())).withSeparator();
        }
        else
        {
            return (DetailRow) new DetailRow(getString(R.string.confirmation_number), String.valueOf(editResponse.getPaymentId())).withSeparator();
        }
    }
    
    /**
     * In activity-detail mode, rows are added only when the recurring flag is set and a recurrence
     * exists. They show frequency, then a duration for open-ended schedules or a remaining-payment
     * count otherwise, then the next due date when deliverBy is present.
     */
    private void addRecurrenceRows(ArrayList<AbstractDetailRow> rows)
    {
        if (fromActivityDetail)
        {
            if (displayRecurringData && activityDetailResponse.getRecurrence() != null)
            {
                Recurrence recurrence = activityDetailResponse.getRecurrence();
                rows.add(new DetailRow(getString(R.string.search_criteria_by_frequency), recurrence.getFrequencyLabel()).withSeparator());
                if (recurrence.isOpenEnded())
                {
                	// For an open-ended recurrence, auto loan and auto lease products show the
                	// pay-until-paid-off text; every other product shows the ongoing text.
                	rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), (activityDetailResponse.getProduct().equalsIgnoreCase("AUTO_LOAN") ||
                            activityDetailResponse.getProduct().equalsIgnoreCase("AUTO_LEASE")) ? getString(R.string.pay_until_off) : getString(R.string.ongoing)).withSeparator());
                }
                else
                {
                    rows.add(new DetailRow(getString(R.string.remaining_payments), String.valueOf(recurrence.getRemainingPayments())).withSeparator());
                }
                if (activityDetailResponse.getDeliverBy() != null)
                {
                    rows.add(new DetailRow(getString(R.string.next_due_date), StringUtil.formatDate(activityDetailResponse.getDeliverBy())).withSeparator());
                }
            }
        }
        else
        {
        	// Whether the edit is recurring is read from the reference response, but the four row
        	// values come from the edit response, so both must be present.
        	if(editReferenceResponse.getRecurrence() != null)
        	{
                rows.add(new DetailRow(getString(R.string.search_criteria_by_frequency), editResponse.getFrequencyLabel()).withSeparator());
                rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), editResponse.getPayOnDescription()).withSeparator());
                rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), editResponse.getDuration()).withSeparator());
                rows.add(new DetailRow(getString(R.string.next_due_date), StringUtil.formatDate(editResponse.getDueDate())).withSeparator());
        	}
        }       
    }

    /**
     * In activity-detail mode, each non-null charge gets a row in a fixed order: late fees,
     * principal, escrow, interest. The edit path adds an advance payment row when options exist,
     * then one row per true payment flag. Lock rows follow on both paths, and the total row always
     * comes last, so each caller also fills totalPaymentAmount.
     */
    private ArrayList<AbstractDetailRow> additionalChargeRows()
    {
        ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        if (fromActivityDetail)
        {
            if (activityDetailResponse.getUnpaidLateCharges() != null)
            {
                rows.add(new DetailRow(getString(R.string.late_fees),
                        activityDetailResponse.getUnpaidLateCharges().formatted()).withSeparator());
            }

            if (activityDetailResponse.getAdditionalPrincipalAmount() != null)
            {
                rows.add(new DetailRow(getString(R.string.additional_principal),
                        activityDetailResponse.getAdditionalPrincipalAmount().formatted()).withSeparator());
            }

            if (activityDetailResponse.getAdditionalEscrowAmount() != null)
            {
                rows.add(new DetailRow(getString(R.string.additional_escrow),
                        activityDetailResponse.getAdditionalEscrowAmount().formatted()).withSeparator());
            }
            if (activityDetailResponse.getAdditionalInterestAmount() != null)
            {
                rows.add(new DetailRow(getString(R.string.additional_interest),
                        activityDetailResponse.getAdditionalInterestAmount().formatted()).withSeparator());
            }
        }
        else
        {
            if (editReferenceResponse.getAdvancePaymentOptions() != null)
            {
                DetailRow advancePaymentRow = null;
                if (editReferenceResponse.getAdvancePaymentOptions() != null)
                {
                    // An option id other than "-999" shows the advance amount, but only if it is
                    // valid; the id "-999" shows a fixed "$0.00".
                    if (!editReferenceResponse.getAdvancedPaymentOptionId().equals("-999"))
                    {
                        Dollar amount = editReferenceResponse.getAdvancedPaymentAmount();
                        if (amount.isValid())
                        {
                            advancePaymentRow = (DetailRow) new DetailRow(getString(R.string.advance_payment), amount.formatted()).withSeparator();
                        }
                    }
                    else
                    {
                        advancePaymentRow = (DetailRow) new DetailRow(getString(R.string.advance_payment), "$0.00").withSeparator();
                    }
                }
                rows.add(advancePaymentRow);
            }

            // Flags add rows in list order, only when isTrue holds. The type must match one of the
            // listed strings exactly, case included; other types add nothing.
            List<PaymentFlag> paymentFlags = editReferenceResponse.getPaymentFlags();

            if (paymentFlags != null && paymentFlags.size() > 0)
            {
                for(PaymentFlag paymentFlag : paymentFlags)
                {
                    if (paymentFlag.isTrue())
                    {
                        if (paymentFlag.getType().equals("ADDITIONAL_PRINCIPAL"))
                        {
                            Dollar amount = editReferenceResponse.getAdditionalPrincipalAmount();
                            rows.add(createAmountRow(getString(R.string.additional_principal), amount));
                        }
                        else if (paymentFlag.getType().equals("ADDITIONAL_ESCROW"))
                        {
                            Dollar amount = editReferenceResponse.getAdditionalEscrowAmount();
                            rows.add(createAmountRow(getString(R.string.additional_escrow), amount));
                        }
                        else if (paymentFlag.getType().equals("ADDITIONAL_INTEREST"))
                        {
                            Dollar amount = editReferenceResponse.getAdditionalInterestAmount();
                            rows.add(createAmountRow(getString(R.string.additional_interest), amount));
                        }
                        else if (paymentFlag.getType().equals("UNPAID_LATE_CHARGES"))
                        {
                            Dollar amount = editReferenceResponse.getUnpaidLateCharges();
                            rows.add(createAmountRow(getString(R.string.late_fees), amount));
                        }
                        else if (paymentFlag.getType().equals("OTHER_FEES"))
                        {
                            Dollar amount = editReferenceResponse.getOtherFees();
                            rows.add(createAmountRow(getString(R.string.other_fees), amount));
                        }
                    }
                }
            }
        }

        // These labels use the lock's own id rather than its position: a
        // lock with id 7 reads "<lock_holder> 7". Null locks are skipped, and a null amount shows
        // "$0.00".
        List<PaymentLock> paymentLocks = fromActivityDetail ? activityDetailResponse.getPaymentLocks() : editReferenceResponse.getPaymentLocks();

        if (paymentLocks != null && paymentLocks.size() > 0)
        {
            for(PaymentLock paymentLock : paymentLocks)
            {
                if (paymentLock != null)
                {
                    String lockKey = String.format(getString(R.string.lock_holder) + " %d", paymentLock.getId());
                    if (paymentLock.getAmount() == null)
                    {
                        rows.add(new DetailRow(lockKey, "$0.00").withSeparator());
                    }
                    else
                    {
                        rows.add(new DetailRow(lockKey, new Dollar(paymentLock.getAmount()).formatted()).withSeparator());
                    }
                }
            }
        }

        // In activity-detail mode this can be null when the response carries no total.
        rows.add(totalRow());

        return rows;
    }

    /**
     * A null or invalid amount is shown as "$0.00" rather than omitting the row, so every true
     * flag still produces a visible line.
     */
    private static DetailRow createAmountRow(String label, Dollar amount)
    {
        return (DetailRow) new DetailRow(label,
                amount != null && amount.isValid() ? amount.formatted() : "$0.00").withSeparator();
    }
    
    /**
     * In activity-detail mode it returns null when the response has no total, leaving the field
     * unchanged. The edit path tries a valid total from the edit response, then the reference's
     * total, then the reference's plain amount. The chosen value is kept for the summary and shown
     * bold in the total color.
     */
    private DetailColoredValueRow totalRow()
    {
        if (fromActivityDetail)
        {
            if (activityDetailResponse.getTotalPaymentAmount() == null)
            {
                return null;
            }
            totalPaymentAmount = activityDetailResponse.getTotalPaymentAmount();
        }
        else
        {
            if (editResponse != null && editResponse.getTotalPaymentAmount() != null && editResponse.getTotalPaymentAmount().isValid())
            {
                totalPaymentAmount = editResponse.getTotalPaymentAmount();
            }
            else if (editReferenceResponse.getTotalPaymentAmount() != null) {
                totalPaymentAmount = editReferenceResponse.getTotalPaymentAmount();
            }
            else
            {
                // With no total on either response, the payment amount stands in; a reference
                // amount of $120.00 yields a total row of $120.00.
                totalPaymentAmount = editReferenceResponse.getAmount();
            }
        }

        DetailColoredValueRow total = (DetailColoredValueRow) new DetailColoredValueRow(getString(R.string.billpay_verify_total_label), totalPaymentAmount.formatted()).setTotalPaymentColor().withSeparator();
        total.setBoldText(true);
        return total;
    }

    @Override
    protected final void displayTransaction(boolean showAlert) {
        // The alert resource id comes from the intent, with 0 as the default, meaning no dialog; a
        // dialog appears only when the caller asks for one and an id was supplied.
        int alertResourceId = getIntent().getIntExtra("alert_type", 0);
        if (showAlert && alertResourceId != 0) {
            showDialog(alertResourceId);
        }
    }
}
