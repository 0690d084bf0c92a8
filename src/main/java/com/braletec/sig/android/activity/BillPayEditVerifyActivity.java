/*
 * Shows the verification step for editing a bill payment and submits the edit.
 * onAuthenticatedCreate reads the edit response, the reference details and an optional payment
 * option from the intent extras into three fields, then builds a list of detail rows whose content
 * depends on the product type and on whether the payment recurs. PaymentEditTask reads those same
 * fields from the activity, so they must be filled before the task runs. The task submits the edit
 * in the background and then either shows the errors or starts BillPayEditCompleteActivity. The
 * event-bus handlers resume or end the flow when the optional-product-fee dialog is answered.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.PaymentFlag;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayEditReferenceResponse;
import com.braletec.sig.android.service.billpay.BillPayEditResponse;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Bill pay implementation of AbstractEditVerifyActivity. Displays the details of the payment being
 * edited, including amount and recurrence details.
 */
@MoveMoneyFlow
@ScreenDetail(values = "billpay/payment/edit/verify")
public class BillPayEditVerifyActivity extends AbstractEditVerifyActivity<Payment> {

	/**
	 * Loaded from the "payment_edit" extra. It supplies the payee, from account, dates, form id,
	 * total, recurrence labels, memo and optional fee used by the row builders and by
	 * PaymentEditTask.
	 */
	private BillPayEditResponse billPayEditResponse;
	/**
	 * A null recurrence marks a single payment. That choice decides which rows are built and which
	 * id and token pair the edit is submitted with.
	 */
	private BillPayEditReferenceResponse referenceDetails;
	/**
	 * May be null. createAmountRow checks for this and then uses the reference amount instead.
	 */
	private PaymentOption paymentOption;

    // region PleaseWaitTasks
    public static class SubmitBillPayEditTask extends AbstractEditVerifyActivity.SubmitTransactionEditTask<Payment> {
    }

	/**
	 * Reaches into the enclosing activity's private fields through the activity reference, so it
	 * depends on onAuthenticatedCreate having loaded them.
	 */
	public static class PaymentEditTask extends PleaseWaitTask {

		/**
		 * Both branches send the same form id and product. For a single payment they send false
		 * with the payment's own id and token. For a recurring payment they send true with the
		 * recurrence's id and token.
		 */
		@Override
		protected final Object runInBackground(Object... params) {

			// Non-recurring
			if (((BillPayEditVerifyActivity) activity).referenceDetails.getRecurrence() == null) {
				((BillPayEditVerifyActivity) activity).getApplication();
				ChaseApplication.getServiceRegistry();
				// Single payment: the edit targets this instance only.
				return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).submitEdit(
						((BillPayEditVerifyActivity) activity).billPayEditResponse.getFormId(), ((BillPayEditVerifyActivity) activity).referenceDetails.getProduct(), false,
						((BillPayEditVerifyActivity) activity).referenceDetails.getId(), ((BillPayEditVerifyActivity) activity).referenceDetails.getToken());
			} else {
				((BillPayEditVerifyActivity) activity).getApplication();
				ChaseApplication.getServiceRegistry();
				// Recurring payment: the edit targets the whole series through the recurrence
				// identifiers.
				return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).submitEdit(
							   ((BillPayEditVerifyActivity) activity).billPayEditResponse.getFormId(), ((BillPayEditVerifyActivity) activity).referenceDetails.getProduct(), true,
							   ((BillPayEditVerifyActivity) activity).referenceDetails.getRecurrence().getId(), ((BillPayEditVerifyActivity) activity).referenceDetails.getRecurrence().getToken());
			}
		}

		@Override
		protected final void onTaskComplete(Object result) {
			// The cast assumes that submitEdit returns a BillPayEditResponse.
			final BillPayEditResponse response = (BillPayEditResponse) result;
			// On fatal errors the activity stays on the verify screen with an error dialog, and no
			// intent is built.
			if (response.hasFatalErrors()) {
				UiHelper.showServiceErrorsDialog((BillPayEditVerifyActivity) activity, response.getErrorMessages());
				return;
			} else {
				// The intent is filled before the error-code check so that both branches below
				// carry the same response, reference details and payment option.
				final Intent intent = new Intent(((BillPayEditVerifyActivity) activity).getBaseContext(), BillPayEditCompleteActivity.class);
				intent.putExtra("verify_payment_response", response);
				intent.putExtra("bill_pay_edit_reference_details", ((BillPayEditVerifyActivity) activity).referenceDetails);
				intent.putExtra("payment_option", ((BillPayEditVerifyActivity) activity).paymentOption);
				// With this code, the first error message's title and text go into a dialog that
				// is handed the prepared intent. startActivity is not called here, and
				// queued_errors is not attached. get(0) expects at least one error message.
				if (response.hasErrorCode("50502")) {
					final BillPayEditVerifyActivity verifyActivity = (BillPayEditVerifyActivity) activity;
					final IServiceError error = (IServiceError) response.getErrorMessages().get(0);
					ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(verifyActivity, "dialogErrorFinishStartActivity",
							error.getTitle(), error.getMessage(), intent), verifyActivity);
				} else {
					// Non-fatal errors travel to the completion screen as a serialized list.
					intent.putExtra("queued_errors", (Serializable) response.getErrors());
					((BillPayEditVerifyActivity) activity).startActivity(intent);
				}
			}
		}
	}
    // endregion

    // region onAuthenticatedCreate
    @Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		// The layout must provide detail_view, cancel_button and continue_button, which are looked
		// up further down.
		inflateContentWithToolbar(R.layout.detail_view);
		setTitle(R.string.pay_bill);

		// The same bundle is used later to read the warning strings.
		final Bundle bundle = getIntent().getExtras();
		// retrieve information from the previous activity
		billPayEditResponse = (BillPayEditResponse) BundleUtil.getValue(bundle, "payment_edit");
		referenceDetails = (BillPayEditReferenceResponse) BundleUtil.getValue(bundle, "bill_pay_edit_reference_details");
		paymentOption = (PaymentOption) BundleUtil.getValue(bundle, "payment_option");

		// Payee and pay-from rows always come first. The product-specific rows follow, and a
		// product matching none of the branches shows only these two.
		final List<AbstractDetailRow> rows = new ArrayList<>();
		rows.add(new AccountNameMaskDetailRow(getString(R.string.payee), billPayEditResponse.getBillPayPayee()).withSeparator());
		rows.add(new AccountNameMaskDetailRow(getString(R.string.pay_from), billPayEditResponse.getFrom()).withSeparator());

		// Products are compared case-insensitively. For a recurring AUTO_LOAN the order is payee,
		// pay from, amount, the payment detail rows ending in the total, then frequency, deliver
		// by, duration and next payment.
		if ("AUTO_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			// The due-date row is shown only for single payments. For recurring ones the
			// next-payment row from createRecurrenceRows carries the date.
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());
			// createRecurrenceRows returns an empty list when there is no recurrence, so it can be
			// added without a check.
			rows.addAll(createRecurrenceRows());

		} else if ("AUTO_LEASE".equalsIgnoreCase(referenceDetails.getProduct())) {
            if (referenceDetails.getRecurrence() == null) {
                rows.add(createDueDateRow());
            }
            rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());
			rows.addAll(createRecurrenceRows());

		} else if ("HOME_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
            rows.add(createAmountRow());
			// createPaymentDetailRows adds the payment lock rows, numbered by position.
			rows.addAll(createPaymentDetailRows());

		} else if ("HELOC".equalsIgnoreCase(referenceDetails.getProduct())) {

			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());

			rows.addAll(createPaymentDetailRows());

		} else if ("BUSINESS_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());
			rows.addAll(createRecurrenceRows());

		} else if ("PERSONAL_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());

		} else if ("MORTGAGE".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
            rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());

		} else if ("MERCHANT".equalsIgnoreCase(referenceDetails.getProduct())) {
			// For this product, two separate rows are shown in place of the single pay-by row:
			// pay-on with the process date and deliver-by with the due date.
			if (referenceDetails.getRecurrence() == null) {
				List<AbstractDetailRow> list = new ArrayList<>();
				list.add(new DetailRow(getString(R.string.pay_on), StringUtil.formatDate(billPayEditResponse.getProcessDate())).withSeparator());
				list.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), StringUtil.formatDate(billPayEditResponse.getDueDate())).withSeparator());
				rows.addAll(list);
			}
			rows.add(createAmountRow());
			// This branch builds no payment detail rows, so the total row is added here directly.
			// The memo row is always placed last.
			rows.add(createTotalRow());
			rows.addAll(createRecurrenceRows());
			rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), billPayEditResponse.getMemo()).withSeparator());

		} else if ("COMMERCIAL_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());

		} else if ("HOME_EQUITY_LOAN".equalsIgnoreCase(referenceDetails.getProduct())) {
			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
			rows.add(createAmountRow());
			rows.addAll(createPaymentDetailRows());
			
		} else if ("CREDIT_CARD".equalsIgnoreCase(referenceDetails.getProduct())) {

			if (referenceDetails.getRecurrence() == null) {
				rows.add(createDueDateRow());
			}
            rows.add(createAmountRow());
			rows.add(createTotalRow());
		}

		// Set up our detail rows...
		final DetailView detailView = (DetailView) findViewById(R.id.detail_view);
		// setRows takes an array, so the list is copied into one of exact size.
		detailView.setRows(rows.toArray(new AbstractDetailRow[rows.size()]));

		((Button) findViewById(R.id.cancel_button)).setText(R.string.cancel);
		((Button) findViewById(R.id.continue_button)).setText(R.string.continue_12);
		// Each warning is removed from the intent once shown, so that rebuilding the screen from
		// the same intent does not show it again.
		final String warning = bundle.getString("duplicatedPaymentWarning");
		if (warning != null) {
			getIntent().removeExtra("duplicatedPaymentWarning");
			UiHelper.showSimpleDialog(this, warning);
		}

		// This is handled the same way as the duplicate warning and is shown after it, so both
		// dialogs can appear.
		final String cutOffTimeWarning = bundle.getString("cutOffWarning");
		if (cutOffTimeWarning != null) {
			getIntent().removeExtra("cutOffWarning");
			UiHelper.showSimpleDialog(this, cutOffTimeWarning);
		}
        final BillPayEditVerifyActivity activity = this;

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // A non-blank optional fee first shows the fee dialog. onPositiveButtonClick then
                // starts the same task for the "OptionalProductFeeDialog" tag.
                final String fee = activity.billPayEditResponse.getIncludesOptionalProductFee();
                if (StringUtil.isNotBlank(fee)) {
                    ChaseDialogFragment.show(BillPayDialogUtil.optionalProductFeeDialog(fee), activity);
                } else {
                    // The RUNNING check stops repeated taps from starting a second submission
                    // while one is in progress.
                    PaymentEditTask updateTask = activity.taskContext.getTask(PaymentEditTask.class);
                    if (updateTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // runInBackground ignores its parameters, so an empty array is passed.
                        updateTask.execute(new BillPayEditReferenceResponse[0]);
                    }
                }
            }
        };

        final View continueButton = findViewById(R.id.continue_button);
        if (continueButton != null) {
            continueButton.setOnClickListener(onClickListener);
        }

        final View cancelButton = findViewById(R.id.cancel_button);
		if (cancelButton != null) {
			// Cancel is wired the same way as in displayTransaction.
			cancelButton.setOnClickListener(new RequestTransactionCancelListener(this, new JPActivity.MoneyMovementCancelListener(this)));
		}
	}

    /**
     * The due date is preferred. If it is blank, the process date is shown under the same pay-by
     * label.
     */
    private DetailRow createDueDateRow() {
        return (DetailRow) new DetailRow(getString(R.string.pay_by), StringUtil.formatDate(StringUtil.isNotBlank(billPayEditResponse.getDueDate()) ? billPayEditResponse.getDueDate() : billPayEditResponse.getProcessDate())).withSeparator();
    }

    /**
     * Without a payment option, a row is built only when the reference amount is non-null and
     * valid, and otherwise null is returned. With an option, the label is the option's own or the
     * default "amount". If the option does not require an amount, the option's amount is shown, or
     * an empty string when it is null or equal to BigDecimal.ZERO. If it does require one, the
     * reference amount is shown.
     */
    private DetailRow createAmountRow() {
        DetailRow detailRow = null;
        if (paymentOption == null) {
            if (referenceDetails.getAmount() != null && referenceDetails.getAmount().isValid()) {
                detailRow = (DetailRow) new DetailRow(getString(R.string.amount), referenceDetails.getAmount().formatted()).withSeparator();
            }
        } else {
            detailRow = (DetailRow) new DetailRow((paymentOption.getLabel() == null ? getString(R.string.amount) : paymentOption.getLabel()), !paymentOption.isAmountRequired() ? paymentOption.getAmount() != null && !paymentOption.getAmount().equals(BigDecimal.ZERO) ? new Dollar(paymentOption.getAmount()).formatted() : "" : referenceDetails.getAmount().formatted()).withSeparator();
        }
        return detailRow;
    }
    // endregion

    // region createRows
	private ArrayList<AbstractDetailRow> createPaymentDetailRows() {
		// Rows are added in this order: the advance payoff row (only when advance options exist),
		// one row per true payment flag, one row per payment lock, and finally the total row.
		final ArrayList<AbstractDetailRow> detailRows = new ArrayList<AbstractDetailRow>();
		AbstractDetailRow advancePayoffRow = null;
        if (referenceDetails.getAdvancePaymentOptions() != null) {
            if (referenceDetails.getAdvancePaymentOptions() != null) {
                // When the advanced option id is "-999", the payoff row shows "$0.00". Otherwise
                // it shows the advanced amount, but only if that amount is valid.
                if (!referenceDetails.getAdvancedPaymentOptionId().equals("-999")) {
                    final Dollar advancePrinciplePayment = referenceDetails.getAdvancedPaymentAmount();
                    if (advancePrinciplePayment.isValid()) {
                        advancePayoffRow = new DetailRow(getString(R.string.cc_pay_advance_payoff), advancePrinciplePayment.formatted()).withSeparator();
                    }
                } else {
                    advancePayoffRow = new DetailRow(getString(R.string.cc_pay_advance_payoff), "$0.00").withSeparator();
                }
            }
            detailRows.add(advancePayoffRow);
        }
        // Only flags reporting true produce rows. Types are compared case-sensitively, and unknown
        // types are skipped.
        final List<PaymentFlag> flags = referenceDetails.getPaymentFlags();
        if (flags != null && flags.size() > 0) {
            for (PaymentFlag flag : flags) {
                if (flag.isTrue()) {
                    if (flag.getType().equals("ADDITIONAL_PRINCIPAL")) {
                        detailRows.add(createFlagRow(getString(R.string.cc_pay_additional_principal), referenceDetails.getAdditionalPrincipalAmount()));
                    } else if (flag.getType().equals("ADDITIONAL_ESCROW")) {
                        detailRows.add(createFlagRow(getString(R.string.cc_pay_additional_escrow), referenceDetails.getAdditionalEscrowAmount()));
                    } else if (flag.getType().equals("ADDITIONAL_INTEREST")) {
                        detailRows.add(createFlagRow(getString(R.string.cc_pay_additional_interest), referenceDetails.getAdditionalInterestAmount()));
                    } else if (flag.getType().equals("UNPAID_LATE_CHARGES")) {
                        detailRows.add(createFlagRow(getString(R.string.cp_pay_unpaid_late_charges), referenceDetails.getUnpaidLateCharges()));
                    } else if (flag.getType().equals("OTHER_FEES")) {
                        detailRows.add(createFlagRow(getString(R.string.pay_other_fees), referenceDetails.getOtherFees()));
                    }
                }
            }
        }
        // Labels use the list index plus one, so null entries still use up a number. For the locks
        // [a, null, b], the rows are "Payment 1" and "Payment 3". These rows are added without a
        // separator.
        final List<PaymentLock> locks = referenceDetails.getPaymentLocks();
        if (locks != null && locks.size() > 0) {
            for (int i = 0; i < locks.size(); i++) {
                PaymentLock lock = locks.get(i);
                if (lock != null) {
                    String paymentLabel = String.format(getString(R.string.payment) + " %d", i + 1);
                    if (lock.getAmount() == null) {
                        detailRows.add(new DetailRow(paymentLabel, "$0.00"));
                    } else {
                        final Dollar paymentAmount = new Dollar(lock.getAmount());
                        detailRows.add(new DetailRow(paymentLabel, paymentAmount.formatted()));
                    }
                }
            }
        }
		detailRows.add(createTotalRow());
		return detailRows;
	}

	/**
	 * A null or invalid amount still produces a row, showing "$0.00".
	 */
	private static DetailRow createFlagRow(String label, Dollar value) {
		if (value != null && value.isValid()) {
			return (DetailRow) new DetailRow(label, value.formatted()).withSeparator();
		}
		return (DetailRow) new DetailRow(label, "$0.00").withSeparator();
	}

	/**
	 * The total comes from the first source that applies: the edit response's total if it is
	 * present and valid, then the reference total if it is non-null (validity is not checked),
	 * then the reference amount.
	 */
	private DetailColoredValueRow createTotalRow() {
		final Dollar totalAmount;
		if (billPayEditResponse != null && billPayEditResponse.getTotalPaymentAmount() != null && billPayEditResponse.getTotalPaymentAmount().isValid()) {
			totalAmount = billPayEditResponse.getTotalPaymentAmount();
		} else if (referenceDetails.getTotalPaymentAmount() != null) {
			totalAmount = referenceDetails.getTotalPaymentAmount();
		} else {
			totalAmount = referenceDetails.getAmount();
		}

		// The total row is set apart from the other rows by its colouring and bold text.
		final DetailColoredValueRow totalRow = (DetailColoredValueRow) new DetailColoredValueRow(getString(R.string.total_payment_amount), totalAmount.formatted()).setTotalPaymentColor().withSeparator();
		totalRow.setBoldText(true);
		return totalRow;

	}

	/**
	 * Values come from the edit response even though the presence check is made on the reference
	 * details. The next-payment row shows the response's due date.
	 */
	private ArrayList<AbstractDetailRow> createRecurrenceRows() {
		final ArrayList<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();
		if (referenceDetails.getRecurrence() != null) {
			rows.add(new DetailRow(getString(R.string.frequency), billPayEditResponse.getFrequencyLabel()).withSeparator());
			rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), billPayEditResponse.getPayOnDescription()).withSeparator());
			rows.add(new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), billPayEditResponse.getDuration()).withSeparator());
			rows.add(new DetailRow(getString(R.string.next_payment), StringUtil.formatDate(billPayEditResponse.getDueDate())).withSeparator());
			
		}
		return rows;
	}
    // endregion

    //region content
    @Override
	protected final void displayTransaction(final boolean showDialog) {
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);
		detailView.setRows(new DetailRow(getString(R.string.payee), transaction.getTo()).withSeparator(),
                new DetailRow(getString(R.string.pay_from), transaction.getFromAccountNickname()).withSeparator(),
                new DetailRow(getString(R.string.pay_on), StringUtil.formatDate(transaction.getProcessDate())).withSeparator(),
                new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.deliver_by), StringUtil.formatDate(transaction.getDeliverByDate())).withSeparator(),
                new DetailRow(getString(R.string.amount), transaction.getAmount().formatted()).withSeparator(),
                new DetailRow(getString(R.string.frequency), getFrequencyLabel(transaction.getFrequency())).hideIf(shouldHideFrequency()).withSeparator(),
                new DetailRow(getString(R.string.remaining_instances), (transaction.getRemainingInstances().equals("Unlimited") ? getString(R.string.unlimited) : transaction.getRemainingInstances())).hideIf(shouldHideFrequency()).withSeparator(),
                new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), transaction.getMemo()).withSeparator());
        final BillPayEditVerifyActivity activity = this;
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                activity.executeTask(SubmitBillPayEditTask.class, new Void[0]);
            }
        };
        final View continueButton = findViewById(R.id.continue_button);
		if (continueButton != null) {
			continueButton.setOnClickListener(onClickListener);
		}

        final View cancelButton = findViewById(R.id.cancel_button);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new RequestTransactionCancelListener(this, new JPActivity.MoneyMovementCancelListener(this)));
		}
	}
    // endregion

    // region getters
    @Override
	protected final MoveMoneyService<Payment> getMoveMoneyService() {
		// Each call creates a new bill pay service from the application instance.
		getApplication();
		ChaseApplication.getServiceRegistry();
		return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
	}

	/**
	 * The base class uses this class as the screen reached after a successful submission.
	 */
	@Override
	protected final Class<BillPayEditCompleteActivity> getActivityClass() {
		return BillPayEditCompleteActivity.class;
	}
    // endregion

    // region EventListeners
    @Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String tag = event.tag;
		if (tag.contentEquals("OptionalProductFeeDialog")) {

			PaymentEditTask updateTask = taskContext.getTask(PaymentEditTask.class);
			if (updateTask.getStatus() != AsyncTask.Status.RUNNING) {
				updateTask.execute(new BillPayEditReferenceResponse[0]);
			}

		} 
	}

	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
		String tag = event.tag;
		if (tag.contentEquals("OptionalProductFeeDialog")) {
			CustomerTransactionManager.endTransaction();
        }
	}
    // endregion
}
