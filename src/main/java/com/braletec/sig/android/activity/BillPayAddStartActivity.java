/*
 * Runs the first step of a single bill payment to one payee: it loads the payee's payment data,
 * builds an editable form, checks it, and sends it to the service for checking.
 * onAuthenticatedCreate either reuses a saved GetPayeesResponse or starts RetrievePayee; both
 * paths call setPayeeResponse, which copies the response into fields, and then populateDetailView,
 * which builds rows from those fields and finds them again by string ids such as PAY_FROM, DATE,
 * DATE_ROW, AMOUNT and PAYMENT_OPTIONS. On submit, the rows are validated, setPayment writes them
 * into the static payment, and SubmitBillPayVerificationTask sends that payment and opens the
 * verify screen with the result. Merchant payees get a spinner that picks a process-date or
 * deliver-by mode next to a date button; other payees get a plain calendar button. The date fields
 * earliestDueDate, earliestProcessDate and deliverByDate are shared by the spinner listener, the
 * calendar dialog, submit and the saved instance state.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.RateLock;
import com.braletec.sig.android.domain.ScreenMessage;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ListContentResponse;
import com.braletec.sig.android.service.ListContentService;
import com.braletec.sig.android.service.ServiceError;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.billpay.BillPayPayeeService;
import com.braletec.sig.android.service.billpay.BillPayService;
import com.braletec.sig.android.service.billpay.GetPayeesResponse;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.HintPlaceholderAdapter;
import com.braletec.sig.android.view.ListAdapterWithRowDisabling;
import com.braletec.sig.android.view.Treatment;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.CalendarButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailRowWithSubItem;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SeparatorDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.braletec.sig.android.view.detail.SpinnerDateDetailRow;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * The ScreenDetail annotation is read back at run time by showWarningMessageDialog, which throws
 * if its values are missing or empty.
 */
@MoveMoneyFlow
@ScreenDetail(values = "bill_pay_R2/home")
public class BillPayAddStartActivity extends AbstractAddActivity {

    /**
     * Filled from the payee response; positions in this list match positions in the PAY_FROM
     * spinner, and setPayment looks up the chosen account by spinner position.
     */
    private List<FundingAccount> fundingAccounts;
    /**
     * Replaced wholesale by setPayeeResponse, so it may become null; its order matches the
     * PAYMENT_OPTIONS spinner, which setPayment and submit index by selected position.
     */
    private List<PaymentOption> paymentOptions = new ArrayList<PaymentOption>();
    /**
     * Each lock gets an amount row with id "rateLockRow" plus its lock id; setPayment writes the
     * entered amounts back into these same lock objects.
     */
    private List<RateLock> rateLocks;
    /**
     * Rows and adapters for these options are built only for auto loan and auto lease payees.
     */
    private List<PaymentOption> advancedPaymentOptions = new ArrayList<PaymentOption>();
    /**
     * Static so the background verification task can reach the payment that setPayment just built;
     * each submit replaces it with a new Payment.
     */
    protected static Payment payment;
    /**
     * Service-format date strings from the payee response; they act as the default and minimum
     * dates for the date button and the calendar.
     */
    private String earliestDueDate;
    private String minDueDate;
    private String minDueAmount;
    private String earliestProcessDate;
    private Payee payee;
    /**
     * When set, each of these three flags adds an optional amount row, and submit accepts a
     * positive amount there in place of the main amount.
     */
    private boolean additionalPrincipal;
    private boolean additionalInterest;
    private boolean additionalEscrow;
    /**
     * Raw amounts from the response; a row is added only when the text is a valid, non-zero
     * Dollar, prefilled with this value.
     */
    private String otherFees;
    private String unpaidLateCharges;
    /**
     * Backing list of maps with keys label, value, note, id and amountRequired for
     * paymentOptionsAdapter; paymentOptionListener reads those keys back.
     */
    private final ArrayList paymentOptionItems = new ArrayList();
    private final ArrayList advPaymentOptionItems = new ArrayList();
    private final ArrayList dateOptionItems = new ArrayList();
    private HintPlaceholderAdapter advPaymentOptionsAdapter;
    private ListAdapterWithRowDisabling paymentOptionsAdapter;
    private String selectedAccountId;
    private String scheduledAmount;
    /**
     * Position last taken from the merchant date spinner: 0 is the process-date item and 1 the
     * deliver-by item, the order set up in setupDateSpinner.
     */
    private int dateSelectorMode = 1;
    /**
     * Chosen date in service format, or null when none is chosen; onSaveInstanceState may store
     * the hint text here as a marker that the button showed no date.
     */
    private String deliverByDate;
    private BillPayAddStartActivityDateAdapter dateAdapter;
    private SingleValueDetailRow cutOffMessageRow;
    private String cutOffMessage;
    /**
     * Once true, changing the spinner mode keeps the user's date (if still in range) instead of
     * jumping to the new mode's default.
     */
    private boolean userChangedDate = false;
    /**
     * Holds the warning code of the last status row that has one, so every chevron row shows the
     * message for that code.
     */
    private String warningCode;
    private DetailView detailView;
    /**
     * Saved in the instance state so that recreating the activity rebuilds the form without
     * another service call.
     */
    private GetPayeesResponse payeeResponse;
    /**
     * Restored from saved state; for non-merchant payees getEarliestDate prefers it over
     * earliestDueDate.
     */
    private String earliestDate;
    private Bundle extras;
    private boolean lookedUpByAccountNumber = false;
    private boolean hasOtherRows = false;
    /**
     * Mirrors the selected payment option's amountRequired flag; it decides whether the AMOUNT row
     * is shown and required and whether setPayment reads it.
     */
    private boolean amountRequired = false;
    private List<GetPayeesResponse.PaymentStatus> paymentStatuses;
    private boolean fromAddPayee = false;
    /**
     * Saved merchant spinner position; -1 means nothing was saved, so populateDetailView selects
     * position 1 and fills in the default date.
     */
    private int dateSelector = -1;
    /**
     * Option id of the last account handled by fundingAccountListener, used to ignore a repeated
     * selection of the same account.
     */
    private long selectedFundingAccountId = -1L;
    /**
     * Sets the memo length limit for merchant payees: 80 characters when it equals 5, otherwise
     * 255.
     */
    private int leadTime;
    private String paymentMemo;
    private boolean deliverByNow = false;
    /**
     * Set when the payee lookup returned errors and saved in the instance state, so a recreated
     * activity does not request the payee again.
     */
    private boolean payeeResponseCalled = false;
    /**
     * These four fields hold the dialog shown for response error code 51214, so
     * onAuthenticatedCreate can show it again after recreation; a non-null helocError means the
     * dialog is still pending.
     */
    private Payment helocPayment;
    private String helocOptionalProductFee;
    private List<IServiceError> helocErrorMessages;
    private IServiceError helocError;

    /**
     * Reacts to a payment option choice: an option whose shown amount is zero or negative resets
     * the spinner; otherwise the AMOUNT row is shown or hidden according to the option's
     * amountRequired flag.
     */
    private final AdapterView.OnItemSelectedListener paymentOptionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            Map item = (Map) paymentOptionsAdapter.getItem(position);
            String value = (String) item.get("value");
            if (value != null) {
                // Keeps only digits, dots and minus signs, so a formatted value such as
                // "$1,250.00" becomes "1250.00"; a zero amount that setupPaymentOptions stored as
                // "" stays blank and is not reset.
                String numericValue = value.replaceAll("[^\\d.-]", "");
                // Only a non-blank value that parses to 0 or less resets the spinner; for example,
                // "-$5.00" becomes "-5.00", which resets it.
                if (StringUtil.isNotBlank(numericValue) && Double.parseDouble(numericValue) <= 0.0) {
                    ((JPSpinnerDetailRow) getDetailRow("PAYMENT_OPTIONS")).reset();
                } else {
                    // Boolean.valueOf on the stored string: "true" gives true, and any other text
                    // or null gives false.
                    amountRequired = Boolean.valueOf((String) item.get("amountRequired"));
                    if (amountRequired) {
                        ((JPSpinnerDetailRow) getDetailRow("PAYMENT_OPTIONS")).withHiddenLabel(true);
                        AmountDetailRow amountRow = (AmountDetailRow) getDetailRow("AMOUNT");
                        // A required amount shows the AMOUNT row and marks it required, then moves
                        // focus into its field and asks for the soft keyboard on the focused view.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        ((AmountDetailRow) amountRow.setIsRequired(true)).hideIf(false);
                        amountRow.amountView.requestFocus();
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    } else {
                        ((JPSpinnerDetailRow) getDetailRow("PAYMENT_OPTIONS")).withHiddenLabel(false);
                        // Without a required amount, the AMOUNT row is hidden and made optional,
                        // and its text is cleared.
                        AmountDetailRow amountRow = (AmountDetailRow) getDetailRow("AMOUNT");
                        ((AmountDetailRow) amountRow.setIsRequired(false)).hideIf(true);
                        amountRow.setAmount(new Dollar(""));
                        amountRequired = false;
                    }
                    // A blank note hides the note view inside the option row, if that view exists.
                    if (StringUtil.isBlank((String) item.get("note"))) {
                        View noteView = ((JPSpinnerDetailRow) getDetailRow("PAYMENT_OPTIONS")).getRowView()
                                .findViewById(R.id.bill_pay_add_start_view);
                        if (noteView != null) {
                            noteView.setVisibility(View.GONE);
                        }
                    }
                }
                // Every flat row is restyled after the visibility changes above, including after a
                // reset.
                DetailView detailContainer = (DetailView) findViewById(R.id.detail_view);
                for (int i = 0; i < detailContainer.getFlatRows().length; i++) {
                    detailContainer.styleRow(i);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Handles a new funding account: it records the account's option id and shows that account's
     * cut-off message in the cut-off row.
     */
    private final AdapterView.OnItemSelectedListener fundingAccountListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // A position inside the list whose account is already recorded needs no work;
            // positions past the end, such as a placeholder, skip this check.
            if (fundingAccounts.size() > position
                    && selectedFundingAccountId == fundingAccounts.get(position).getOptionId().longValue()) {
                return;
            }
            JPSpinnerDetailRow accountRow = getFromAccountRow();
            FundingAccount account = null;
            // The position is read from the row rather than the callback argument, and is
            // range-checked because it may point past the list.
            if (fundingAccounts.size() > accountRow.getSelectedPosition()) {
                account = fundingAccounts.get(accountRow.getSelectedPosition());
                selectedFundingAccountId = account.getOptionId();
            }
            // The text is updated only when the cut-off row exists and has a view; an account
            // without a message blanks the row.
            if (cutOffMessageRow != null && cutOffMessageRow.getRowView() != null && account != null) {
                cutOffMessage = account.getCutOffMessage();
                if (cutOffMessage != null) {
                    cutOffMessageRow.getValueView().setText(cutOffMessage);
                    return;
                }
                cutOffMessageRow.getValueView().setText("");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Calendar callback: it shows the chosen date in display format on the merchant DATE_ROW
     * button or on the DATE button, and keeps the service-format string in deliverByDate.
     */
    private CalendarDialog.OnDateSelectListener dateSelect = new CalendarDialog.OnDateSelectListener() {
        @Override
        public final void onDateSelected(CalendarDialog dialog, Date date) {
            if (payee.isMerchant()) {
                ((SpinnerDateDetailRow) getDetailRow("DATE_ROW")).getDateButton().setText(StringUtil.toDisplayDate(date));
            } else {
                ((ButtonDetailRow) getDetailRow("DATE")).setButtonText(StringUtil.toDisplayDate(date));
            }
            deliverByDate = StringUtil.toServiceDate(date);
        }
    };

    /**
     * The steps run in order: bill-pay block check, state restore, payee load, submit wiring,
     * footnote alert, then replay of a pending error dialog.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        setTitle(R.string.title_bill_pay_add_start);
        ChaseApplication application = (ChaseApplication) getApplication();
        // A missing session is replaced by a new one, as in the other methods that read session
        // data.
        if (application.session == null) {
            application.session = new Session();
        }
        SplashResponse splashResponse = application.session.splashResponse;
        // A missing splash response is replaced by a default one, so the block check below uses
        // that object's defaults.
        if (splashResponse == null) {
            splashResponse = new SplashResponse();
        }
        // When bill pay is blocked, the message is tracked for analytics and an error dialog that
        // finishes the activity is shown; the rest of setup is skipped.
        if (splashResponse.isBillPayBlocked()) {
            final String billPayMessage = splashResponse.getBillPayMessage();
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackTextEvent(billPayMessage);
            UiHelper.showErrorFinishActivityDialog(this, billPayMessage);
            return;
        }
        extras = getIntent().getExtras();

        // warningCode and payeeResponseCalled come only from saved state, not from the launching
        // intent.
        if (savedInstanceState != null) {
            warningCode = (String) BundleUtil.getValue(savedInstanceState, "warningCode");
            payeeResponseCalled = savedInstanceState.getBoolean("payeeResponseCalled", false);
        }

        selectedAccountId = (String) BundleUtil.getValue(extras, "selectedAccountId");
        scheduledAmount = (String) BundleUtil.getValue(extras, "scheduledAmount");
        // The key "deliverBydate", with a lower-case d, must match the key written in
        // onSaveInstanceState.
        deliverByDate = (String) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "deliverBydate");
        deliverByNow = false;
        // The hint text saved by onSaveInstanceState marks a button that showed no date; it
        // becomes deliverByNow with a null date.
        if (deliverByDate != null && deliverByDate.equalsIgnoreCase(getString(R.string.hint_date))) {
            deliverByNow = true;
            deliverByDate = null;
        }
        earliestDate = (String) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "earliestDate");
        payeeResponse = (GetPayeesResponse) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "payeeResponseObject");
        fromAddPayee = extras.getBoolean("fromAddPayeeScreen", false);
        // -1 is the default when no spinner position was saved.
        dateSelector = BundleUtil.getValueOrDefault(savedInstanceState, "dateSelector", Integer.valueOf(-1)).intValue();

        // A saved or passed response rebuilds the form at once; otherwise the payee is fetched,
        // unless an earlier fetch already returned errors.
        if (payeeResponse != null) {
            setPayeeResponse(payeeResponse);
            populateDetailView();
        } else if (!payeeResponseCalled) {
            // The account-number lookup leaves payee null, which makes RetrievePayee call
            // getPayeesByAccountId instead of getPayeeById.
            if (extras != null && extras.containsKey("payee_account_number")) {
                String payeeAccountNumber = (String) BundleUtil.getValue(extras, "payee_account_number");
                lookedUpByAccountNumber = true;
                this.executeTask(BillPayAddStartActivity.RetrievePayee.class, new String[]{payeeAccountNumber});
            } else {
                // Setting payee here before starting the task makes RetrievePayee look the payee
                // up by its id.
                payee = (Payee) BundleUtil.getValue(extras, "payee");
                this.executeTask(BillPayAddStartActivity.RetrievePayee.class, new String[]{payee.getPayeeId()});
            }
        }

        // Submit hides the keyboard and runs submit; a ChaseException becomes a long toast showing
        // its description.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);

                try {
                    hideKeyboard();
                    submit();
                } catch (ChaseException e) {
                    Toast.makeText(BillPayAddStartActivity.this, e.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
        };
        View submitButton = this.findViewById(R.id.submit_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(onClickListener);
        }

        // The footnote here comes from the intent extras; setPayeeResponse separately shows the
        // response's footnote for the same payee types.
        if (payee != null && requiresFootnote()) {
            String payeeFootnoteMsg = (String) this.getIntent().getExtras().get("footnote");
            if (StringUtil.isNotBlank(payeeFootnoteMsg)) {
                this.showDetailAlert(this.getString(R.string.bill_pay_add_start_text_7), payeeFootnoteMsg);
            }
        }

        // If an error dialog for code 51214 was showing when state was saved, the verify intent is
        // rebuilt from the saved payment, fee flag and errors, and the dialog is shown again.
        helocError = BundleUtil.getValueOrDefault(savedInstanceState, "helocShownError", null);
        if (helocError != null) {
            helocPayment = BundleUtil.getValueOrDefault(savedInstanceState, "helocShownPayment", null);
            helocOptionalProductFee = BundleUtil.getValueOrDefault(savedInstanceState, "helocShownOptionalProductFee", null);
            helocErrorMessages = BundleUtil.getValueOrDefault(savedInstanceState, "helocShownErrorMessages", null);
            Intent finishActivity = new Intent(getBaseContext(), BillPayAddVerifyActivity.class);
            finishActivity.putExtra("transaction_object", helocPayment);
            finishActivity.putExtra("INCLUDES_OPTIONAL_PRODUCT_FEE", helocOptionalProductFee);
            finishActivity.putExtra("queued_errors", (Serializable) helocErrorMessages);
            ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(this,
                    "dialogErrorFinishStartActivity", helocError.getTitle(), helocError.getMessage(), finishActivity), this);
        }
    }

    /**
     * True for credit card, auto loan, auto lease, business loan, personal loan and merchant
     * payees; payee must be non-null.
     */
    private boolean requiresFootnote() {
        return payee.isCreditCard() || payee.isAutoLoan() || payee.isAutoLease() || payee.isBusinessLoan() || payee.isPersonalLoan() || payee.isMerchant();
    }

    /**
     * Appends the summary rows above the form: one row per payment status, then either minimum due
     * date and amount for credit cards or last payment details for other payees, then a separator.
     */
    private void addPaymentStatusRows(ArrayList<AbstractDetailRow> rowArrayList) {
        ArrayList rows = new ArrayList();
        if (paymentStatuses != null) {
            for (GetPayeesResponse.PaymentStatus status : paymentStatuses) {
                String treatmentType = status.getTreatment();
                AbstractDetailRow row;
                if (StringUtil.isNotBlank(status.getSubLabel())) {
                    // Statuses with a sub-label become two-line rows with a formatted Dollar
                    // value; a null value is formatted from an empty string.
                    Dollar value = new Dollar(status.getValue() == null ? "" : status.getValue().getText());
                    row = (new DetailRowWithSubItem(status.getLabel(), status.getSubLabel(), value.formatted(), treatmentType, this.customFontFactory)).withValueColor(R.color.color_bill_pay_add_start);
                    row.withSeparator();
                    if (treatmentType != null) {
                        // An unknown treatment type gives no color id, so the label keeps its
                        // default color.
                        Integer colorId = Treatment.getColorId(treatmentType);
                        if (colorId != null) {
                            row.withLabelColor(colorId.intValue());
                        }
                    }
                } else {
                    row = (new SingleValueDetailRow(status.getLabel(), treatmentType, this.customFontFactory)).withSeparator();
                }

                if (StringUtil.isNotBlank(status.getWarningCode())) {
                    // Each status with a warning code overwrites the field, and its row gets a
                    // chevron and a click handler.
                    warningCode = status.getWarningCode();
                    row.withChevron();
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackViewClick(v);
                            ChaseApplication application = (ChaseApplication) getApplication();
                            if (application.session == null) {
                                application.session = new Session();
                            }
                            // Warning messages already cached in the session are shown at once;
                            // otherwise getWarningMessageTask fetches and caches them, then shows
                            // the dialog.
                            boolean hasCachedMessage = application.session.alternateCacheActivityData != null;
                            if (hasCachedMessage) {
                                BillPayAddStartActivity.showWarningMessageDialog(BillPayAddStartActivity.this);
                                return;
                            }
                            BillPayAddStartActivity.this.taskContext.getTask(getWarningMessageTask.class).execute(new Void[0]);
                        }
                    });
                }

                row.setImportant();
                rows.add(row);
            }
        }

        if (rows.size() > 0) {
            rowArrayList.addAll(rows);
        }

        // Missing dates show a fixed text string, and missing amounts show "--".
        if (payee.isCreditCard()) {
            String minDueDateText = minDueDate != null ? StringUtil.formatDisplayDate(minDueDate) : this.getString(R.string.bill_pay_add_start_text_3);
            rowArrayList.add((new DetailRow(this.getString(R.string.label_bill_pay_add_start_5), minDueDateText)).withValueColor(R.color.color_color_2).withSeparator());
            String minDueAmountText = minDueAmount != null ? (new Dollar(minDueAmount)).formatted() : "--";
            rowArrayList.add((new DetailRow(this.getString(R.string.label_bill_pay_add_start_4), minDueAmountText)).withSeparator());
        } else {
            String lastPaymentDate = payee.getLastPaymentDate() != null ? StringUtil.formatDisplayDate(payee.getLastPaymentDate()) : this.getString(R.string.bill_pay_add_start_text_3);
            rowArrayList.add((new DetailRow(this.getString(R.string.label_bill_pay_add_start_2), lastPaymentDate)).withSeparator());
            if (payee.isAutoLease()) {
                // setPayeeResponse always sets the last payment amount as a Dollar; "--" is shown
                // when that Dollar holds no amount.
                String lastPaymentAmount = payee.getLastPaymentAmount().getAmount() != null ? payee.getLastPaymentAmount().formatted() : "--";
                rowArrayList.add((new DetailRow(this.getString(R.string.label_bill_pay_add_start), lastPaymentAmount)).withSeparator());
                String nextPaymentDate = StringUtil.formatOptionalDate(payee.getNextPaymentDate());
                rowArrayList.add(new DetailRow(this.getString(R.string.label_bill_pay_add_start_5), nextPaymentDate));
            } else {
                String lastPaymentAmount = payee.getLastPaymentAmount().getAmount() != null ? payee.getLastPaymentAmount().formatted() : "--";
                rowArrayList.add((new DetailRow(this.getString(R.string.label_bill_pay_add_start), lastPaymentAmount)).withSeparator());
            }
        }

        rowArrayList.add((new SeparatorDetailRow()).withHiddenLabel(true));
    }

    /**
     * Must run after setPayeeResponse, because every row below is built from the fields it sets.
     * The rows are handed to the DetailView before the adapters are set up, because the setup
     * methods find rows by id.
     */
    private void populateDetailView() {
        detailView = (DetailView) this.findViewById(R.id.detail_view);
        ArrayList detailRows = new ArrayList();
        addPaymentStatusRows(detailRows);
        detailRows.add(new AccountNameMaskDetailRow(getString(R.string.label_account_number_mask), payee.getName(), payee.getAccountNumberMask(), (byte) 0));
        // The pay-from spinner starts at the index findAccountIndex gives for selectedAccountId,
        // and is marked required.
        detailRows.add(((JPSpinnerDetailRow) ((JPSpinnerDetailRow) new JPSpinnerDetailRow(getString(R.string.label_pay_from_2), getSelectedAccountIndex()).withId("PAY_FROM")).withHint(getString(R.string.hint_pay_from))).isRequired());
        detailRows.add(createDateRow());

        // Merchant payees always get a visible, required AMOUNT row; for other payees the row
        // stays hidden until paymentOptionListener reveals it.
        if (payee.isMerchant()) {
            AmountDetailRow amountRow = (AmountDetailRow) ((AmountDetailRow) ((AmountDetailRow) new AmountDetailRow(getString(R.string.label_amount_2), new Dollar("")).withHint(getString(R.string.hint_amount_2))).withId("AMOUNT")).setIsRequired(true);
            amountRow.textChangeMode = 12;
            detailRows.add(amountRow);
        } else {
            AmountDetailRow amountRow = (AmountDetailRow) ((AmountDetailRow) new AmountDetailRow(getString(R.string.label_amount_2), new Dollar("")).withHint(getString(R.string.hint_amount))).withId("AMOUNT");
            amountRow.textChangeMode = 12;
            detailRows.add(amountRow.hideIf(true));
        }

        // The same non-empty check guards setupPaymentOptions below, and submit checks the row
        // exists before reading it.
        if (paymentOptions != null && paymentOptions.size() > 0) {
            detailRows.add(createPaymentOptionsRow());
        }

        // This condition is repeated below, so the ADV_PAYMENT_OPTIONS row exists whenever
        // setupAdvPaymentOptions looks it up.
        if ((payee.isAutoLoan() || payee.isAutoLease()) && advancedPaymentOptions != null && advancedPaymentOptions.size() > 0) {
            detailRows.add(createAdvPaymentRow());
        }

        // buildOptionalRows returns null rather than an empty list when there are no fee,
        // additional-amount or rate-lock rows.
        ArrayList rowArrayList = buildOptionalRows();
        if (rowArrayList != null) {
            detailRows.addAll(rowArrayList);
            hasOtherRows = true;
        }

        if (payee.isMerchant()) {
            // For example, a leadTime of 5 limits the memo to 80 characters, and any other value
            // allows 255.
            int maxLength = leadTime == 5 ? 80 : 255;
            EditTextDetailRow memoRow = (EditTextDetailRow) new EditTextDetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), "", paymentMemo).withId("MEMO");
            memoRow.maxLength = maxLength;
            detailRows.add(((EditTextDetailRow) memoRow.withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional))).withFormat(6));
        }

        detailRows.addAll(this.buildCutOffRows());
        AbstractDetailRow[] rows = new AbstractDetailRow[detailRows.size()];
        // All lookups by row id below depend on the rows being set here first.
        detailView.setRows((AbstractDetailRow[]) detailRows.toArray(rows));

        if (fundingAccounts != null && fundingAccounts.size() > 0) {
            setupFundingAccounts();
        }

        if (paymentOptions != null && paymentOptions.size() > 0) {
            setupPaymentOptions();
        }

        if ((payee.isAutoLoan() || payee.isAutoLease()) && advancedPaymentOptions != null && advancedPaymentOptions.size() > 0) {
            setupAdvPaymentOptions();
        }

        // For merchant payees the date-mode spinner is wired. Its listener is attached in a posted
        // runnable, so the selections made later in this method happen before the listener is
        // attached.
        if (payee.isMerchant()) {
            setupDateSpinner();

            final JPSpinnerDetailRow dateRow = (JPSpinnerDetailRow) this.getDetailRow("DATE_ROW");
            final AdapterView.OnItemSelectedListener dateListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // While the user has not changed the date, it first checks whether
                    // deliverByDate still equals the current mode's default; if not, the user
                    // changed it.
                    if (deliverByDate != null) {
                        if (!userChangedDate) {
                            // For example, in mode 1 a deliverByDate equal to earliestDueDate
                            // counts as unchanged, so switching to position 0 replaces it with
                            // earliestProcessDate.
                            boolean deliverByDateChanged = dateSelectorMode == 1 && !deliverByDate.equals(earliestDueDate) ||
                                    dateSelectorMode != 1 && !deliverByDate.equals(earliestProcessDate);
                            if (deliverByDateChanged) {
                                userChangedDate = true;
                            }

                            // After userChangedDate becomes true, dateSelectorMode no longer
                            // follows the spinner position.
                            dateSelectorMode = position;
                        }
                    } else {
                        dateSelectorMode = position;
                    }

                    // Position 1 uses earliestDueDate; every other position uses
                    // earliestProcessDate.
                    if (!userChangedDate) {
                        if (position == 1) {
                            setDateButtonText(earliestDueDate);
                            deliverByDate = earliestDueDate;
                        } else {
                            setDateButtonText(earliestProcessDate);
                            deliverByDate = earliestProcessDate;
                        }
                    } else {
                        // A user-chosen date is kept only if it suits the new mode; a null date
                        // counts as in range, and an out-of-range date is cleared to the hint.
                        boolean dateStillInRange = deliverByDate == null || isDateInRange(BillPayAddStartActivity.this, position);
                        if (!dateStillInRange) {
                            setDateButtonText(null);
                            deliverByDate = null;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            };
            dateRow.itemSelectedListener = dateListener;
            dateRow.spinner.post(new Runnable() {
                @Override
                public void run() {
                    dateRow.spinner.setOnItemSelectedListener(dateListener);
                }
            });
            // With no saved position, the deliver-by item is selected without animation, and the
            // button and deliverByDate take the default and earliest dates.
            if (dateSelector == -1) {
                JPSpinnerDetailRow selectorRow = (JPSpinnerDetailRow) this.getDetailRow("DATE_ROW");
                selectorRow.spinner.setSelection(1, false);
                setDateButtonText(getDefaultDateForDisplay());
                deliverByDate = getEarliestDate();
            } else {
                JPSpinnerDetailRow selectorRow = (JPSpinnerDetailRow) this.getDetailRow("DATE_ROW");
                // A saved negative position other than -1 selects the index equal to the item
                // count, one past the last real item.
                if (dateSelector < 0) {
                    selectorRow.spinner.setSelection(selectorRow.spinner.getCount());
                } else {
                    selectorRow.spinner.setSelection(dateSelector, false);
                }
            }

            // With deliverByNow, the date is blanked so the button shows the hint; with no date at
            // all, the button shows earliestProcessDate while deliverByDate stays null.
            if (deliverByDate != null) {
                if (deliverByNow) {
                    deliverByDate = "";
                }

                setDateButtonText(deliverByDate);
            } else {
                setDateButtonText(earliestProcessDate);
            }

            ((SpinnerDateDetailRow) this.getDetailRow("DATE_ROW")).getDateButton().setOnClickListener(new BillPayAddStartActivityDateClickListener(this));
        }
    }

    /**
     * Checks deliverByDate against the minimum for a mode: mode 0 rejects dates before
     * earliestProcessDate, mode 1 rejects dates before earliestDueDate, and any other mode
     * accepts. A blank date is out of range.
     */
    private static boolean isDateInRange(BillPayAddStartActivity activity, int mode) {
        if (StringUtil.isBlank(activity.deliverByDate)) {
            return false;
        } else {
            Date selectedDate = StringUtil.parseServiceDate(activity.deliverByDate);
            Date earliestProcessDate = StringUtil.parseServiceDate(activity.earliestProcessDate);
            Date earliestDueDate = StringUtil.parseServiceDate(activity.earliestDueDate);
            boolean beforeProcessDate = selectedDate.before(earliestProcessDate);
            if (mode == 0 && beforeProcessDate) {
                return false;
            } else {
                // A date one day before earliestDueDate is rejected in mode 1 but accepted in mode
                // 0 if it is not before earliestProcessDate.
                return mode != 1 || !selectedDate.before(earliestDueDate);
            }
        }
    }

    /**
     * Converts a service-format date to display format on the DATE_ROW button; a blank date shows
     * the hint text, which onSaveInstanceState later recognises.
     */
    private void setDateButtonText(String date) {
        if (StringUtil.isNotBlank(date)) {
            ((SpinnerDateDetailRow) this.getDetailRow("DATE_ROW")).getDateButton().setText(StringUtil.formatDisplayDate(date));
        } else {
            ((SpinnerDateDetailRow) this.getDetailRow("DATE_ROW")).getDateButton().setText(this.getString(R.string.hint_date));
        }
    }

    /**
     * Returns the DATE_ROW button's text, or "" without a button; each call also copies that text
     * into the row's button description.
     */
    private String getDateText() {
        Button dateButton = ((SpinnerDateDetailRow) this.getDetailRow("DATE_ROW")).getDateButton();
        if (dateButton != null) {
            ((SpinnerDateDetailRow) this.getDetailRow("DATE_ROW")).setButtonDescription(dateButton.getText().toString());
            return dateButton.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Merchant payees get a spinner-plus-button row with id DATE_ROW; others get a calendar button
     * with id DATE, whose click opens dialog -2000.
     */
    private AbstractDetailRow createDateRow() {
        if (payee.isMerchant()) {
            return new SpinnerDateDetailRow(getString(R.string.label_bill_pay_add_start_3), "DATE_ROW", getString(R.string.bill_pay_add_start_text_6));
        } else {
            // For a non-merchant payee, getDefaultDateForDisplay gives deliverByDate or else
            // earliestDueDate and never reads DATE_ROW.
            ButtonDetailRow dateRow = (ButtonDetailRow) (new CalendarButtonDetailRow(getString(R.string.label_date), StringUtil.formatDisplayDate(getDefaultDateForDisplay()))).withId("DATE");
            dateRow.clickListener = new BillPayAddStartActivityDateClickListener(this);
            return dateRow;
        }
    }

    /**
     * Gathers optional amount rows in a fixed order: other fees, unpaid late charges, the
     * additional principal, escrow and interest rows, then the rate locks.
     */
    private ArrayList buildOptionalRows() {
        ArrayList rate = new ArrayList();
        if (paymentOptions != null) {
            paymentOptions.size();
        }

        Dollar otherFeesAmount = new Dollar(otherFees);
        if (otherFeesAmount.isValid() && !otherFeesAmount.isZero()) {
            // Fee rows are prefilled with the response amount and use ids otherFees and
            // unpaidLateCharges, which submit and setPayment look up.
            AmountDetailRow otherFeesRow = new AmountDetailRow(this.getString(R.string.label_other_fees) + " $", new Dollar(otherFees));
            otherFeesRow.textChangeMode = 12;
            rate.add((AmountDetailRow) otherFeesRow.withId("otherFees"));
        }

        Dollar unpaidLateChargesAmount = new Dollar(unpaidLateCharges);
        if (unpaidLateChargesAmount.isValid() && !unpaidLateChargesAmount.isZero()) {
            AmountDetailRow unpaidLateChargesRow = new AmountDetailRow(this.getString(R.string.label_unpaid_late_charges) + " $", new Dollar(unpaidLateCharges));
            unpaidLateChargesRow.textChangeMode = 12;
            rate.add((AmountDetailRow) unpaidLateChargesRow.withId("unpaidLateCharges"));
        }

        if (additionalPrincipal) {
            rate.add(this.createAmountRow(this.getString(R.string.label_additional_principal_amount) + " $", "additionalPrincipal"));
        }

        if (additionalEscrow) {
            rate.add(this.createAmountRow(this.getString(R.string.label_additional_escrow_amount) + " $", "additionalEscrow"));
        }

        if (additionalInterest) {
            rate.add(this.createAmountRow(this.getString(R.string.label_additional_interest_amount) + " $", "additionalInterest"));
        }

        if (rateLocks != null) {
            addRateLockRows(rate);
        }

        // null signals that there is nothing to add, and populateDetailView then leaves
        // hasOtherRows unset.
        if (rate.size() > 0) {
            return rate;
        } else {
            return null;
        }
    }

    /**
     * Builds an empty, optional amount row whose id is the key that submit and setPayment later
     * read.
     */
    private AmountDetailRow createAmountRow(String label, String key) {
        AmountDetailRow amountRow = new AmountDetailRow(label, new Dollar(""));
        amountRow.textChangeMode = 12;
        return (AmountDetailRow) ((AmountDetailRow) amountRow.withId(key)).withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional));
    }

    /**
     * Installs exactly two items: position 0 is the process date and position 1 the deliver-by
     * date. getEarliestDate, getDefaultDateForDisplay, setPayment and onPrepareDialog all rely on
     * this order.
     */
    private void setupDateSpinner() {
        String[] from = new String[]{"label"};
        Map map = new HashMap();
        map.put("label", getString(R.string.label_process_date));
        map.put("id", "1");
        dateOptionItems.add(map);
        map = new HashMap();
        map.put("label", getString(com.braletec.sig.android.quickpay.R.string.deliver_by));
        map.put("id", "2");
        dateOptionItems.add(map);
        dateAdapter = new BillPayAddStartActivityDateAdapter(this, getBaseContext(), dateOptionItems, from,
                new int[]{com.braletec.sig.android.quickpay.R.id.label});
        JPSpinnerDetailRow dateSpinner = (JPSpinnerDetailRow) this.getDetailRow("DATE_ROW");
        dateSpinner.setAdapter(dateAdapter);
    }

    /**
     * Adds one multi-line amount row per lock, numbered from 1, showing the lock name and
     * remaining principal, prefilled with the lock amount.
     */
    private void addRateLockRows(ArrayList<AbstractDetailRow> container) {
        int count = 1;

        for (RateLock lock : rateLocks) {
            String lockRowId = "rateLockRow" + lock.getLockId();
            String description = getString(R.string.bill_pay_add_start_text_4) + count + " (" + lock.getLockName() + ") \n" + getString(R.string.bill_pay_add_start_text_5) + " (" + new Dollar(lock.getLockRemainingPrincipal()) + ")\n\n" + getString(R.string.bill_pay_add_start_text) + count + " $";
            AmountDetailRow lockAmountRow = new AmountDetailRow(description, new Dollar(lock.getLockAmount()));
            lockAmountRow.textChangeMode = 12;
            lockAmountRow = (AmountDetailRow) lockAmountRow.withId(lockRowId);
            lockAmountRow.allowMultiLineText(true);
            container.add(lockAmountRow);
            count++;
        }
    }

    /**
     * Rebuilds the option list each call so repeated setup does not duplicate entries.
     */
    private void setupPaymentOptions() {
        paymentOptionItems.clear();
        String[] from = new String[]{"label", "value", "note"};
        int[] to = new int[]{com.braletec.sig.android.quickpay.R.id.label, com.braletec.sig.android.quickpay.R.id.value, R.id.bill_pay_add_start_view};

        for (PaymentOption po : paymentOptions) {
            String labelVal = po.getLabel();
            String amountVal = "";
            Map map = new HashMap();
            if (po.getAmount() != null) {
                Dollar amount = new Dollar(po.getAmount());
                // A zero amount shows as "" unless the label equals the amount_val string, in
                // which case it shows as a formatted zero, which paymentOptionListener then
                // resets.
                amountVal = amount.isZero() && !getString(R.string.amount_val).equals(labelVal) ? "" : amount.formatted();
            }

            String descVal = StringUtil.isBlank(po.getShortDescription()) ? "" : po.getShortDescription();
            map.put("label", labelVal);
            map.put("value", amountVal);
            map.put("note", descVal);
            map.put("id", po.getId());
            map.put("amountRequired", String.valueOf(po.isAmountRequired()));
            paymentOptionItems.add(map);
        }

        paymentOptionsAdapter = new ListAdapterWithRowDisabling(this.getBaseContext(), paymentOptionItems, from, to, getString(R.string.payment_option_row));
        ((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).setAdapter(paymentOptionsAdapter);
        // A single option is selected at once, without animation.
        if (paymentOptions.size() == 1) {
            ((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).spinner.setSelection(0, false);
        }
    }

    /**
     * Advanced options show a label and formatted amount; the adapter shows the row's hint as a
     * placeholder.
     */
    private void setupAdvPaymentOptions() {
        advPaymentOptionItems.clear();
        String[] from = new String[]{"label", "value"};
        int[] to = new int[]{com.braletec.sig.android.quickpay.R.id.label, com.braletec.sig.android.quickpay.R.id.value};

        for (PaymentOption po : advancedPaymentOptions) {
            Map map = new HashMap();
            String amountVal = (new Dollar(po.getAmount())).formatted();
            map.put("label", StringUtil.isBlank(po.getLabel()) ? "" : po.getLabel());
            map.put("value", amountVal);
            map.put("id", po.getId());
            advPaymentOptionItems.add(map);
        }

        advPaymentOptionsAdapter = new HintPlaceholderAdapter(this.getBaseContext(), advPaymentOptionItems, from, to, ((JPSpinnerDetailRow) this.getDetailRow("ADV_PAYMENT_OPTIONS")).getHint());
        JPSpinnerDetailRow advPaymentOptionRow = (JPSpinnerDetailRow) this.getDetailRow("ADV_PAYMENT_OPTIONS");
        advPaymentOptionRow.setAdapter(advPaymentOptionsAdapter);
    }

    /**
     * Returns null when the rows are not set or no PAY_FROM row exists.
     */
    private JPSpinnerDetailRow getFromAccountRow() {
        DetailView detailContainer = (DetailView) this.findViewById(R.id.detail_view);
        int accountRowIndex = detailContainer.indexOfRow("PAY_FROM");
        JPSpinnerDetailRow accountRow = null;
        if (detailContainer.rows != null && accountRowIndex >= 0) {
            accountRow = (JPSpinnerDetailRow) detailContainer.getFlatRows()[accountRowIndex];
        }

        return accountRow;
    }

    /**
     * Selects the account matching selectedAccountId, or the default account when no id was given.
     */
    private void setupFundingAccounts() {
        List<FundingAccount> accounts = fundingAccounts;
        final JPSpinnerDetailRow accountsRow = (JPSpinnerDetailRow) this.getDetailRow("PAY_FROM");
        accountsRow.setAdapter(AdapterGenerator.createBillPayAddAdapter(this, accounts, this.getString(R.string.hint_pay_from)));
        int accountIndex = findAccountIndex(fundingAccounts, selectedAccountId);
        // An unknown account id (-1) selects the index equal to the item count, past the last real
        // account.
        if (accountIndex < 0) {
            accountsRow.spinner.setSelection(accountsRow.spinner.getCount());
        } else {
            accountsRow.spinner.setSelection(accountIndex, false);
        }

        // As with the date spinner, the listener is attached in a posted runnable after the
        // initial selection.
        final AdapterView.OnItemSelectedListener accountListener = this.fundingAccountListener;
        accountsRow.itemSelectedListener = accountListener;
        accountsRow.spinner.post(new Runnable() {
            @Override
            public void run() {
                accountsRow.spinner.setOnItemSelectedListener(accountListener);
            }
        });
    }

    private JPSpinnerDetailRow createAdvPaymentRow() {
        return (JPSpinnerDetailRow) ((JPSpinnerDetailRow) ((JPSpinnerDetailRow) (new JPSpinnerDetailRow(this.getString(R.string.label_adv_payment_options))).withId("ADV_PAYMENT_OPTIONS")).withHint(this.getString(R.string.bill_pay_add_start_text_2))).hideIf(false);
    }

    /**
     * The listener is stored on the row's itemSelectedListener field rather than set on the
     * spinner here.
     */
    private JPSpinnerDetailRow createPaymentOptionsRow() {
        JPSpinnerDetailRow paymentOptionRow = (JPSpinnerDetailRow) ((JPSpinnerDetailRow) (new JPSpinnerDetailRow(this.getString(R.string.label_amount_2))).withId("PAYMENT_OPTIONS")).withHint(this.getString(R.string.payment_option_row));
        paymentOptionRow.itemSelectedListener = this.paymentOptionListener;
        return (JPSpinnerDetailRow) paymentOptionRow.hideIf(false);
    }

    /**
     * An index out of range gives an empty message and still adds the row; a null message from the
     * account adds no row, leaving cutOffMessageRow null, so fundingAccountListener skips updates.
     */
    private ArrayList<AbstractDetailRow> buildCutOffRows() {
        ArrayList<AbstractDetailRow> cutOffRows = new ArrayList<AbstractDetailRow>();
        int index = this.getSelectedAccountIndex();
        cutOffMessage = index < 0 || index >= fundingAccounts.size() ? "" : fundingAccounts.get(index).getCutOffMessage();
        if (cutOffMessage != null) {
            cutOffMessageRow = (SingleValueDetailRow) new SingleValueDetailRow(cutOffMessage, this.customFontFactory, (byte) 0).withId("MSG_1");
            cutOffMessageRow.allowMultiLineText(true);
            cutOffRows.add(cutOffMessageRow);
        }

        return cutOffRows;
    }

    private int getSelectedAccountIndex() {
        return findAccountIndex(fundingAccounts, selectedAccountId);
    }

    /**
     * Returns deliverByDate if set; otherwise, for merchants, spinner position 0 gives
     * earliestProcessDate and any other position gives earliestDueDate; other payees get
     * earliestDueDate.
     */
    private String getDefaultDateForDisplay() {
        if (deliverByDate != null) {
            return deliverByDate;
        } else {
            return payee != null && payee.isMerchant() ? (((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition() == 0 ? earliestProcessDate : earliestDueDate) : earliestDueDate;
        }
    }

    /**
     * Minimum date used by submit and both dialog methods; merchants get the date for the current
     * spinner mode, or null without a DATE_ROW row.
     */
    private String getEarliestDate() {
        if (payee != null && payee.isMerchant()) {
            JPSpinnerDetailRow selectedDate = (JPSpinnerDetailRow) this.getDetailRow("DATE_ROW");
            return selectedDate == null ? null : (selectedDate.getSelectedPosition() == 0 ? earliestProcessDate : earliestDueDate);
        } else {
            return earliestDate != null ? earliestDate : earliestDueDate;
        }
    }

    /**
     * With a blank id, returns the first default account or 0; otherwise returns the account whose
     * option id text equals accountId, or -1. For example, "123" matches an account whose option
     * id is 123.
     */
    private static int findAccountIndex(List<FundingAccount> accounts, String accountId) {
        int i;
        if (StringUtil.isBlank(accountId)) {
            for (i = 0; i < accounts.size(); ++i) {
                if (accounts.get(i).isDefaultAccount()) {
                    return i;
                }
            }

            return 0;
        } else {
            for (i = 0; i < accounts.size(); ++i) {
                if (accounts.get(i).getOptionId().toString().contentEquals(accountId)) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Marks every invalid row rather than stopping at the first one; only a fully valid form goes
     * on to the amount check and submission.
     */
    protected final void submit() throws ChaseException {
        super.clearErrors((ViewGroup) this.findViewById(R.id.button_bar));
        boolean valid = true;
        boolean fromAccountValid = this.getFromAccountRow().hasValidSelection();
        if (!fromAccountValid) {
            valid = false;
            ((DetailView) this.findViewById(R.id.detail_view)).resetRowStyle(((DetailView) this.findViewById(R.id.detail_view)).indexOfRow("PAY_FROM"));
        }

        // An amount row is invalid when it is visible, required, and empty or unparseable, and
        // additionally either no additional-amount flag is set or the field is empty.
        for (AbstractDetailRow detailRow : ((DetailView) this.findViewById(R.id.detail_view)).rows) {
            if (detailRow instanceof AmountDetailRow) {
                AmountDetailRow amountRow = (AmountDetailRow) detailRow;
                boolean amountEntered = !StringUtil.isNullOrEmpty(amountRow.amountView.getText().toString());
                // For example, with additionalPrincipal set, a required AMOUNT holding invalid
                // non-empty text is not flagged, but an empty one is.
                if (!amountRow.isHidden() && amountRow.getIsRequired() && (!amountEntered || !amountRow.isValid()) && (!additionalPrincipal && !additionalEscrow && !additionalInterest || StringUtil.isNullOrEmpty(amountRow.amountView.getText().toString()))) {
                    valid = false;
                    ((DetailView) this.findViewById(R.id.detail_view)).resetRowStyle(((DetailView) this.findViewById(R.id.detail_view)).indexOfRow(amountRow.getId()));
                }
            }
        }

        // Checked by index because the row exists only when payment options were returned.
        boolean hasPaymentOptionsRow = ((DetailView) this.findViewById(R.id.detail_view)).indexOfRow("PAYMENT_OPTIONS") >= 0;
        if (hasPaymentOptionsRow && !((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).hasValidSelection()) {
            valid = false;
            ((DetailView) this.findViewById(R.id.detail_view)).resetRowStyle(((DetailView) this.findViewById(R.id.detail_view)).indexOfRow("PAYMENT_OPTIONS"));
        }

        // Merchants need a spinner selection and then use the button text; others always use the
        // DATE button text.
        boolean dateSelectionValid = false;
        String billDate = null;
        if (payee.isMerchant()) {
            if (((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition() != -1) {
                dateSelectionValid = true;
                billDate = this.getDateText();
            }
        } else {
            billDate = ((ButtonDetailRow) this.getDetailRow("DATE")).getButtonText();
            dateSelectionValid = true;
        }

        if (dateSelectionValid) {
            dateSelectionValid = false;
            // Blank text, "N/A", unparseable text, or a date before getEarliestDate all leave the
            // date invalid.
            if (!StringUtil.isBlank(billDate) && !billDate.equalsIgnoreCase("N/A")) {
                Date dueDate = StringUtil.parseDisplayDate(billDate);
                if (dueDate != null) {
                    dateSelectionValid = !dueDate.before(StringUtil.parseDate(this.getEarliestDate()));
                }
            }
        }

        if (!dateSelectionValid) {
            valid = false;
            if (payee.isMerchant()) {
                ((DetailView) this.findViewById(R.id.detail_view)).resetRowStyle(((DetailView) this.findViewById(R.id.detail_view)).indexOfRow("DATE_ROW"));
            } else {
                ((DetailView) this.findViewById(R.id.detail_view)).resetRowStyle(((DetailView) this.findViewById(R.id.detail_view)).indexOfRow("DATE"));
            }
        }

        // At least one positive amount is required. The sources are checked in order: merchant or
        // required AMOUNT, the additional rows, the fee rows, then the advanced option, the rate
        // locks and the selected payment option.
        if (valid) {
            boolean hasAmount = false;
            // isRowAmountNonPositive is false for a missing row or an invalid amount, so such a
            // row counts as having an amount here; prefilled positive fee rows also count.
            if (payee.isMerchant() && !this.isRowAmountNonPositive("AMOUNT")) {
                hasAmount = true;
            } else if (amountRequired && !this.isRowAmountNonPositive("AMOUNT")) {
                hasAmount = true;
            } else if (additionalPrincipal && !this.isRowAmountNonPositive("additionalPrincipal")) {
                hasAmount = true;
            } else if (additionalEscrow && !this.isRowAmountNonPositive("additionalEscrow")) {
                hasAmount = true;
            } else if (additionalInterest && !this.isRowAmountNonPositive("additionalInterest")) {
                hasAmount = true;
            } else if (otherFees != null && !this.isRowAmountNonPositive("otherFees")) {
                hasAmount = true;
            } else if (unpaidLateCharges != null && !this.isRowAmountNonPositive("unpaidLateCharges")) {
                hasAmount = true;
            } else {
                if (advancedPaymentOptions != null && advancedPaymentOptions.size() > 0) {
                    PaymentOption advPaymentOption = null;
                    int selectedAdvOptionPosition = ((JPSpinnerDetailRow) this.getDetailRow("ADV_PAYMENT_OPTIONS")).getSelectedPosition();
                    if (selectedAdvOptionPosition != -1) {
                        advPaymentOption = advancedPaymentOptions.get(selectedAdvOptionPosition);
                    }
                    // The selected advanced option counts only when its amount is greater than
                    // zero.
                    if (advPaymentOption != null && advPaymentOption.getAmount() != null && advPaymentOption.getAmount().compareTo(new BigDecimal(0)) > 0) {
                        hasAmount = true;
                    }
                }

                if (!hasAmount && rateLocks != null && rateLocks.size() > 0) {
                    for (RateLock lock : rateLocks) {
                        if (!isRowAmountNonPositive("rateLockRow" + lock.getLockId())) {
                            hasAmount = true;
                            break;
                        }
                    }
                }

                if (!hasAmount && paymentOptions != null && paymentOptions.size() > 0) {
                    int selectedPaymentOptionPosition = ((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).getSelectedPosition();
                    if (selectedPaymentOptionPosition >= 0) {
                        PaymentOption paymentOption = paymentOptions.get(((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).getSelectedPosition());
                        if (paymentOption.getAmount() != null && paymentOption.getAmount().compareTo(new BigDecimal(0)) > 0) {
                            hasAmount = true;
                        }
                    }
                }
            }

            // The task comes from taskContext and is not started again while it is still running,
            // so repeated taps do not send a second request.
            if (hasAmount) {
                setPayment();
                SubmitBillPayVerificationTask task = this.taskContext.getTask(SubmitBillPayVerificationTask.class);
                if (task.getStatus() != AsyncTask.Status.RUNNING) {
                    task.execute(new Void[0]);
                }
            } else {
                ChaseDialogFragment.show(BillPayDialogUtil.invalidAmountDialog(), this);
            }
        }
    }

    /**
     * Requires session.alternateCacheActivityData to be set; both callers ensure it. It throws
     * IllegalArgumentException when the class has no screen names, and MissingResourceException
     * when screen content is missing.
     */
    static void showWarningMessageDialog(BillPayAddStartActivity activity) {
        ChaseApplication application = (ChaseApplication) activity.getApplication();
        if (application.session == null) {
            application.session = new Session();
        }
        Session session = application.session;
        // The dialog heading comes from the cached warning data for warningCode.
        String childLabel = (String) session.alternateCacheActivityData.getCacheData(activity.warningCode);
        String defaultMessage = null;
        String key = activity.warningCode;
        ScreenDetail screenDetail = activity.getClass().getAnnotation(ScreenDetail.class);
        String[] screenNames = screenDetail == null ? null : screenDetail.values();
        if (screenNames == null || screenNames.length <= 0) {
            throw new IllegalArgumentException();
        }

        // The content key is built from the screen access and screen name, with "#" and the
        // warning code appended when a code exists.
        String contentKey = String.format(key != null
                ? "jpmc://m.braletec.com/%s/%s" + String.format("#%s", key)
                : "jpmc://m.braletec.com/%s/%s", activity.getScreenAccess(), activity.getScreenName());
        if (JPActivity.screenContent == null) {
            throw new MissingResourceException("Could not find screen content", activity.getClass().toString(), contentKey);
        }

        ScreenMessage.Message warningMessage = JPActivity.screenContent.getMessage(contentKey);
        // Missing or blank message text falls back to defaultMessage, which stays null.
        ChaseDialogFragment.show(BillPayDialogUtil.paymentStatusDialog(childLabel,
                warningMessage != null && StringUtil.isNotBlank(warningMessage.getText()) ? warningMessage.getText() : defaultMessage), activity);
    }

    /**
     * Builds a new static payment from the current rows; submit calls it only after validation, so
     * the PAY_FROM position is valid.
     */
    private void setPayment() {
        payment = new Payment();
        if (paymentOptions != null && paymentOptions.size() > 0) {
            // With options but no valid selection, the displayed amount is 0.00 under the generic
            // amount label.
            if (!((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).hasValidSelection()) {
                payment.setAmountForDisplay(new Dollar("0.00"));
                payment.setPaymentOptionLabel(this.getString(R.string.label_amount));
            } else {
                PaymentOption selectedOption = paymentOptions.get(((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).getSelectedPosition());
                payment.setPaymentId(selectedOption.getId());
                payment.setPaymentOptionLabel(selectedOption.getLabel());
                // A required amount takes both the amount and the displayed amount from the AMOUNT
                // text; otherwise the option's own amount is displayed.
                if (amountRequired) {
                    AmountDetailRow amountRow = (AmountDetailRow) this.getDetailRow("AMOUNT");
                    payment.setAmount(new Dollar(amountRow.amountView.getText().toString()));
                    payment.setAmountForDisplay(new Dollar(amountRow.amountView.getText().toString()));
                    payment.setShowOtherAmount(true);
                } else {
                    payment.setAmountForDisplay(new Dollar(selectedOption.getAmount()));
                    payment.setShowOtherAmount(false);
                }
            }
        } else {
            payment.setShowOtherAmount(false);
        }

        if (payee.isAutoLoan() || payee.isAutoLease()) {
            if (advancedPaymentOptions != null && advancedPaymentOptions.size() > 0) {
                payment.setDisplayAdvancePayment(true);
                int advPosition = ((JPSpinnerDetailRow) this.getDetailRow("ADV_PAYMENT_OPTIONS")).getSelectedPosition();
                if (advPosition != -1) {
                    PaymentOption advOption = advancedPaymentOptions.get(advPosition);
                    payment.setAdvanceOptionId(advOption.getId());
                    payment.setAdvancedPaymentAmount(new Dollar(advOption.getAmount()));
                }
            }
        }

        // Each lock row's text is parsed; empty or unparseable text becomes zero and is written
        // back into the shared RateLock objects.
        if (payee.isHomeEquityLineOfCredit() && rateLocks != null) {
            ArrayList<RateLock> locks = new ArrayList<RateLock>();

            for (RateLock lock : rateLocks) {
                AmountDetailRow lockAmountRow = (AmountDetailRow) this.getDetailRow("rateLockRow" + lock.getLockId());
                BigDecimal lockAmount = (new Dollar(lockAmountRow.amountView.getText().toString())).getAmount();
                if (lockAmount == null) {
                    lockAmount = BigDecimal.ZERO;
                }

                lock.setLockAmount(lockAmount);
                locks.add(lock);
            }

            payment.setAdditionalPrincipalLocks(locks);
        }

        AmountDetailRow amountRow;
        // Merchants and required-amount options take the payment amount from the AMOUNT row and
        // show the other-amount field.
        if (payee.isMerchant() || amountRequired) {
            amountRow = (AmountDetailRow) this.getDetailRow("AMOUNT");
            payment.setAmount(new Dollar(amountRow.amountView.getText().toString()));
            payment.setShowOtherAmount(true);
        }

        // Each additional row sets its display flag; text that does not parse becomes 0.00.
        if (additionalEscrow) {
            payment.setDisplayAdditionalEscrow(true);
            amountRow = (AmountDetailRow) this.getDetailRow("additionalEscrow");
            if ((new Dollar(amountRow.amountView.getText().toString())).getAmount() != null) {
                payment.setAdditionalEscrow(new Dollar(amountRow.amountView.getText().toString()));
            } else {
                payment.setAdditionalEscrow(new Dollar("0.00"));
            }
        }

        if (additionalPrincipal) {
            payment.setDisplayAdditionalPrincipal(true);
            amountRow = (AmountDetailRow) this.getDetailRow("additionalPrincipal");
            if ((new Dollar(amountRow.amountView.getText().toString())).getAmount() != null) {
                payment.setAdditionalPrincipal(new Dollar(amountRow.amountView.getText().toString()));
            } else {
                payment.setAdditionalPrincipal(new Dollar("0.00"));
            }
        }

        if (additionalInterest) {
            payment.setDisplayAdditionalInterest(true);
            amountRow = (AmountDetailRow) this.getDetailRow("additionalInterest");
            if ((new Dollar(amountRow.amountView.getText().toString())).getAmount() != null) {
                payment.setAdditionalInterest(new Dollar(amountRow.amountView.getText().toString()));
            } else {
                payment.setAdditionalInterest(new Dollar("0.00"));
            }
        }

        Dollar enteredAmount;
        // Fee rows are read only when the response fee is positive; an entered amount that is not
        // positive is sent as 0.00.
        if ((new Dollar(otherFees)).isPositive()) {
            amountRow = (AmountDetailRow) this.getDetailRow("otherFees");
            enteredAmount = new Dollar(amountRow.amountView.getText().toString());
            if (enteredAmount.isPositive()) {
                payment.setOtherFees(enteredAmount);
            } else {
                payment.setOtherFees(new Dollar("0.00"));
            }
        }

        if ((new Dollar(unpaidLateCharges)).isPositive()) {
            amountRow = (AmountDetailRow) this.getDetailRow("unpaidLateCharges");
            enteredAmount = new Dollar(amountRow.amountView.getText().toString());
            if (enteredAmount.isPositive()) {
                payment.setUnpaidLateCharges(enteredAmount);
            } else {
                payment.setUnpaidLateCharges(new Dollar("0.00"));
            }
        }

        Date dueDate;
        // For merchants the button date becomes the process date at position 0 and the due date
        // otherwise; with no valid selection, neither date is set.
        if (payee.isMerchant()) {
            dueDate = StringUtil.parseDisplayDate(this.getDateText());
            if (((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).hasValidSelection()) {
                if (((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition() == 0) {
                    payment.setProcessDate(dueDate);
                } else {
                    payment.setDueDate(dueDate);
                }
            }
        } else {
            dueDate = StringUtil.parseDisplayDate(((ButtonDetailRow) this.getDetailRow("DATE")).getButtonText());
            payment.setDueDate(dueDate);
        }

        int fromPosition = ((JPSpinnerDetailRow) this.getDetailRow("PAY_FROM")).getSelectedPosition();
        payment.setFromAccountId(Long.toString(fundingAccounts.get(fromPosition).getOptionId().longValue()));
        payment.setFromAccountLabel(fundingAccounts.get(fromPosition).getDisplayLabel());
        if (payee.isMerchant()) {
            // The memo is sent only for merchants, with blank text sent as "".
            payment.setMemo(StringUtil.isNotBlank(((DetailView) this.findViewById(R.id.detail_view)).getRowStringValue("MEMO")) ? ((DetailView) this.findViewById(R.id.detail_view)).getRowStringValue("MEMO") : "");
        }

        payment.setPayee(payee);
    }

    /**
     * True only when the row exists and its text parses as an amount of 0 or less. For example,
     * "0.00" gives true, "5" gives false, and a missing row gives false.
     */
    private boolean isRowAmountNonPositive(String rowId) {
        AmountDetailRow row = (AmountDetailRow) this.getDetailRow(rowId);
        if (row != null) {
            Dollar currentAmount = new Dollar(row.amountView.getText().toString());
            currentAmount = new Dollar(row.amountView.getText().toString());
            if (currentAmount.isValid()) {
                currentAmount = new Dollar(row.amountView.getText().toString());
                return currentAmount.getAmount().compareTo(new BigDecimal(0)) <= 0;
            }
        }

        return false;
    }

    /**
     * Builds the calendar for dialog -2000, the id opened by the date click listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case -2000: {
                // Despite its name, this is the lower bound: the earliest date when one is known,
                // otherwise now.
                Calendar today = Calendar.getInstance();
                String tmpEarliestDate = this.getEarliestDate();
                if (StringUtil.isNotBlank(tmpEarliestDate)) {
                    today.setTime(StringUtil.parseDate(tmpEarliestDate));
                }
                Calendar maxDate = Calendar.getInstance();
                // The maximum is 365 days ahead.
                maxDate.add(Calendar.DATE, 365);
                CalendarDialog calDialog;
                Date dateEntered;

                // Credit cards pass the minimum due date to the calendar when known, and limit
                // transMaxDate to 93 days from now.
                if (payee.isCreditCard()) {
                    Calendar minDueCalendar = Calendar.getInstance();
                    if (minDueDate != null) {
                        minDueCalendar.setTime(StringUtil.parseDate(minDueDate));
                        calDialog = new CalendarDialog(this, this.dateSelect, true, true, today, maxDate, true, minDueCalendar);
                        // The initial selection is deliverByDate, or the calendar's transMinDate
                        // when that is not parseable.
                        dateEntered = StringUtil.parseDate(deliverByDate);
                        if (dateEntered == null) {
                            dateEntered = calDialog.transMinDate.getTime();
                        }
                        calDialog.selectedDate = dateEntered;
                        calDialog.setSelectedDate(calDialog.selectedDate);
                    } else {
                        calDialog = new CalendarDialog(this, this.dateSelect, true, true, today, maxDate, true, null);
                        dateEntered = StringUtil.parseDate(deliverByDate);
                        if (dateEntered == null) {
                            dateEntered = calDialog.transMinDate.getTime();
                        }
                        calDialog.selectedDate = dateEntered;
                        calDialog.setSelectedDate(calDialog.selectedDate);
                    }

                    Calendar transMaxDate = Calendar.getInstance();
                    transMaxDate.add(Calendar.DATE, 93);
                    calDialog.transMaxDate = transMaxDate;
                } else if (!payee.isMerchant()) {
                    calDialog = new CalendarDialog(this, this.dateSelect, true, true, today, maxDate, true, null);
                    dateEntered = StringUtil.parseDate(deliverByDate);
                    if (dateEntered == null) {
                        dateEntered = calDialog.transMinDate.getTime();
                    }
                    calDialog.selectedDate = dateEntered;
                    calDialog.setSelectedDate(calDialog.selectedDate);
                } else if (StringUtil.isNotBlank(this.getDateText())) {
                    dateEntered = StringUtil.parseDisplayDate(this.getDateText());
                    calDialog = new CalendarDialog(this, this.dateSelect, true, true, today, maxDate, true, null);
                    if (dateEntered == null) {
                        dateEntered = calDialog.transMinDate.getTime();
                    }
                    calDialog.selectedDate = dateEntered;
                    calDialog.setSelectedDate(calDialog.selectedDate);
                } else {
                    calDialog = new CalendarDialog(this, this.dateSelect, true, true, today, maxDate, true, null);
                    dateEntered = StringUtil.parseDate(deliverByDate);
                    if (dateEntered == null) {
                        dateEntered = calDialog.transMinDate.getTime();
                    }
                    calDialog.selectedDate = dateEntered;
                    calDialog.setSelectedDate(calDialog.selectedDate);
                }

                // Credit cards get neither the skip option nor the today shortcut.
                boolean notCreditCard = !payee.isCreditCard();
                calDialog.allowSkip = notCreditCard;
                calDialog.showToday = notCreditCard;
                calDialog.showDatePicker();
                return calDialog;
            }
            default:
                return dialog;
        }
    }

    /**
     * Resets each row and removes its label drawables; child i of the container is taken as the
     * view for row i, and a missing child gets a throwaway TextView so the loop can continue.
     */
    @Override
    public final void resetForm() {
        DetailView detailContainer = (DetailView) this.findViewById(R.id.detail_view);

        for (int i = 0; i < detailContainer.rows.length; ++i) {
            View targetView = detailContainer.getChildAt(i);
            TextView drawableView;
            if (targetView != null) {
                drawableView = (TextView) targetView.findViewById(com.braletec.sig.android.quickpay.R.id.label);
            } else {
                drawableView = new TextView(detailContainer.getContext());
            }

            drawableView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            detailContainer.rows[i].reset();
        }

        // Returns the AMOUNT row to the hidden, optional, empty state that paymentOptionListener
        // sets for options without a required amount.
        if (paymentOptions != null && paymentOptions.size() > 0) {
            ((JPSpinnerDetailRow) this.getDetailRow("PAYMENT_OPTIONS")).withHiddenLabel(false);
            AmountDetailRow rowContainer = (AmountDetailRow) this.getDetailRow("AMOUNT");
            ((AmountDetailRow) rowContainer.setIsRequired(false)).hideIf(true);
            rowContainer.setAmount(new Dollar(""));
            amountRequired = false;
            detailContainer = (DetailView) this.findViewById(R.id.detail_view);

            for (int i = 0; i < detailContainer.getFlatRows().length; ++i) {
                detailContainer.styleRow(i);
            }
        }

        // The merchant date button goes back to earliestDueDate.
        if (payee.isMerchant()) {
            this.setDateButtonText(earliestDueDate);
        }

        super.clearErrors((ViewGroup) this.findViewById(R.id.button_bar));
    }

    /**
     * Saves what onAuthenticatedCreate reads back: the fetch flag, the response, the date,
     * earliestDate, warningCode, the spinner position and any pending error dialog.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("payeeResponseCalled", payeeResponseCalled);
        if (payeeResponse != null) {
            outState.putSerializable("payeeResponseObject", payeeResponse);
        }

        // With no chosen date, the text on the button is saved instead: the hint text verbatim as
        // a no-date marker, or a display date converted to service format.
        if (deliverByDate == null) {
            boolean merchant = payee != null && payee.isMerchant();
            if (merchant) {
                if (StringUtil.isNotBlank(this.getDateText())) {
                    if (this.getDateText().equalsIgnoreCase(this.getString(R.string.hint_date))) {
                        deliverByDate = this.getString(R.string.hint_date);
                    } else {
                        deliverByDate = StringUtil.displayToServiceDate(this.getDateText());
                    }
                }
            } else if (((DetailView) this.findViewById(R.id.detail_view)).rows != null && this.getDetailRow("DATE") != null) {
                deliverByDate = StringUtil.displayToServiceDate(((ButtonDetailRow) this.getDetailRow("DATE")).getButtonText());
            }
        }

        outState.putString("deliverBydate", deliverByDate);
        if (this.getEarliestDate() != null) {
            outState.putString("earliestDate", this.getEarliestDate());
        }

        if (warningCode != null) {
            outState.putString("warningCode", warningCode);
        }

        // The spinner position is saved only for merchants with a real selection.
        if (payee != null && payee.isMerchant() && this.getDetailRow("DATE_ROW") != null && ((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition() != -1) {
            dateSelector = ((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition();
            outState.putInt("dateSelector", dateSelector);
        }

        // Dialog data is saved only while helocError is set; onPositiveButtonClick clears it.
        if (helocError != null) {
            outState.putSerializable("helocShownPayment", helocPayment);
            outState.putString("helocShownOptionalProductFee", helocOptionalProductFee);
            outState.putSerializable("helocShownErrorMessages", (Serializable) helocErrorMessages);
            outState.putSerializable("helocShownError", helocError);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When arriving from add payee, back also opens the payee list, and normal back handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && fromAddPayee) {
            BillPayPayeesListActivity.launch(this, true, this.getIntent().getExtras().getBoolean("is_managing_payee", false));
        }

        // The key is consumed when collapsePanelOnBack handles it; otherwise the superclass
        // handles it.
        return this.collapsePanelOnBack(keyCode) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before populateDetailView. It takes the first payee in the response and copies the
     * options, dates, fees and flags into fields, replacing earlier values.
     */
    public final void setPayeeResponse(GetPayeesResponse payeeResponse) {
        this.payeeResponse = payeeResponse;
        getApplication();
        payee = (Payee) payeeResponse.getPayees().get(0);
        // Statuses are replaced only by a non-empty list.
        if (payeeResponse.getPaymentStatus() != null && payeeResponse.getPaymentStatus().size() > 0) {
            paymentStatuses = payeeResponse.getPaymentStatus();
        }

        leadTime = payee.getLeadTime();
        paymentMemo = payee.getPaymentMemoMsg();
        fundingAccounts = payeeResponse.getFundingAccounts();
        paymentOptions = payeeResponse.getPaymentOptions();
        rateLocks = payeeResponse.getAdditionalPrincipalLocks();
        advancedPaymentOptions = payeeResponse.getAdvancedPaymentOptions();
        earliestDueDate = payeeResponse.getEarliestDueDate();
        minDueDate = payeeResponse.getMinDueDate();
        minDueAmount = payeeResponse.getMinDueAmount();
        earliestProcessDate = payeeResponse.getEarliestProcessDate();
        additionalPrincipal = payeeResponse.isAdditionalPrincipal();
        additionalInterest = payeeResponse.isAdditionalInterest();
        additionalEscrow = payeeResponse.isAdditionalEscrow();
        otherFees = payeeResponse.getOtherFees();
        unpaidLateCharges = payeeResponse.getUnpaidLateCharges();
        // The last payment amount and date are written onto the payee object for
        // addPaymentStatusRows to display.
        payee.setLastPaymentAmount(new Dollar(payeeResponse.getLastPaymentAmount()));
        payee.setLastPaymentDate(payeeResponse.getLastPaymentDate());
        if (this.requiresFootnote()) {
            String footNoteMsg = payeeResponse.getPayeeFootnoteMsg();
            if (StringUtil.isNotBlank(footNoteMsg)) {
                this.showDetailAlert(this.getString(R.string.bill_pay_add_start_text_7), footNoteMsg);
            }
        }

        if (payee.isAutoLease()) {
            payee.setNextPaymentDate(payeeResponse.getNextPaymentDate());
        }
    }

    /**
     * Runs each time dialog -2000 is shown, updating the calendar's minimum and selected date to
     * the current form state.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case -2000:
                CalendarDialog cDialog = (CalendarDialog) dialog;
                Date d = null;
                // For merchants, the minimum date follows the current spinner mode, and the button
                // date is marked as a due date at position 1 and as a process date otherwise.
                if (payee.isMerchant()) {
                    Calendar minDate = Calendar.getInstance();
                    minDate.setTime(StringUtil.parseDate(this.getEarliestDate()));
                    cDialog.transMinDate = minDate;
                    String dateEntered = this.getDateText();
                    if (!StringUtil.isBlank(dateEntered)) {
                        d = StringUtil.parseDisplayDate(dateEntered);
                    }

                    cDialog.showDatePicker();
                } else {
                    // For non-merchants, the DATE row's text is parsed; when it does not parse,
                    // the calendar's transMinDate is selected.
                    DetailView detailContainer = (DetailView) this.findViewById(R.id.detail_view);
                    int dueDateRowIndex = detailContainer.indexOfRow("DATE");
                    AbstractDetailRow dueDateRow = null;
                    if (detailContainer.rows != null && dueDateRowIndex >= 0) {
                        dueDateRow = detailContainer.getFlatRows()[dueDateRowIndex];
                    }

                    String dueDateText = dueDateRow.getStringValue();
                    if (!StringUtil.isBlank(dueDateText)) {
                        d = StringUtil.parseDisplayDate(dueDateText);
                    }
                }

                if (payee.isMerchant()) {
                    if (((JPSpinnerDetailRow) this.getDetailRow("DATE_ROW")).getSelectedPosition() == 1) {
                        cDialog.selectDueDate(d);
                    } else {
                        cDialog.selectProcessDate(d);
                    }
                } else {
                    cDialog.selectedDate = d == null ? cDialog.transMinDate.getTime() : d;
                    cDialog.setSelectedDate(cDialog.selectedDate);
                }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Otto event handler: confirming a dialog tagged dialogError clears helocError, so the pending
     * dialog is no longer saved or shown again.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        if (event.tag.contentEquals("dialogError")) {
            helocError = null;
        }
    }

    /**
     * Fetches the content list in the background, creating the list content service in the
     * registry if none exists yet.
     */
    public static class getWarningMessageTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            ((BillPayAddStartActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.listContentService == null) {
                registry.listContentService = new ListContentService(applicationContext, application);
            }
            return registry.listContentService.getListContent("content-list");
        }

        /**
         * On success it caches the warning messages in the session before calling
         * showWarningMessageDialog, which needs that cache; a null response shows a connection
         * error instead.
         */
        @Override
        protected final void onTaskComplete(Object response) {
            ListContentResponse listContentResponse = (ListContentResponse) response;
            BillPayAddStartActivity addActivity = (BillPayAddStartActivity) activity;
            if (listContentResponse == null) {
                UiHelper.showErrorDialog(addActivity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else if (listContentResponse.hasErrors()) {
                UiHelper.showErrorListDialog(addActivity, listContentResponse.getErrorMessages());
            } else {
                ChaseApplication application = (ChaseApplication) addActivity.getApplication();
                if (application.session == null) {
                    application.session = new Session();
                }
                application.session.alternateCacheActivityData = listContentResponse.getWarningMessages();
                BillPayAddStartActivity.showWarningMessageDialog(addActivity);
            }
        }
    }

    /**
     * Loads the payee named by the id passed to executeTask, by payee id when payee is already set
     * and by account id otherwise.
     */
    public static class RetrievePayee extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            String payeeId = ((String[]) params)[0];
            BillPayAddStartActivity addActivity = (BillPayAddStartActivity) activity;
            addActivity.getApplication();
            ChaseApplication.getServiceRegistry();
            BillPayPayeeService payeeService = JPServiceRegistry.createBillPayPayeeService(
                    ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            return addActivity.payee != null ? payeeService.getPayeeById(payeeId) : payeeService.getPayeesByAccountId(payeeId);
        }

        /**
         * Errors set payeeResponseCalled and show the error dialog; success runs setPayeeResponse
         * and then populateDetailView, in that order.
         */
        @Override
        protected final void onTaskComplete(Object response) {
            GetPayeesResponse getPayeesResponse = (GetPayeesResponse) response;
            BillPayAddStartActivity addActivity = (BillPayAddStartActivity) activity;
            if (getPayeesResponse.hasErrors()) {
                addActivity.payeeResponseCalled = true;
                UiHelper.showServiceErrorsDialog(addActivity, getPayeesResponse.getErrorMessages());
            } else {
                addActivity.setPayeeResponse(getPayeesResponse);
                addActivity.populateDetailView();
            }
        }
    }

    /**
     * Sends the static payment for single validation and routes the result to the verify screen or
     * to an error dialog.
     */
    public static class SubmitBillPayVerificationTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            return this.buildVerificationResponse();
        }

        @Override
        protected final void onTaskComplete(Object response) {
            ServiceResponse serviceResponse = (ServiceResponse) response;
            boolean payeeAddressChanged = serviceResponse.hasErrorCode("50532");
            boolean duplicatePayment = serviceResponse.hasErrorCode("11046");
            boolean requireAdditionalError = serviceResponse.hasErrorCode("51214");
            boolean regNecessary = serviceResponse.hasErrorCode("51475");
            BillPayAddStartActivity addActivity = (BillPayAddStartActivity) activity;
            // Fatal errors show the error list and stay on this screen.
            if (serviceResponse.hasFatalErrors()) {
                UiHelper.showErrorListDialog(addActivity, serviceResponse.getErrorMessages());
            } else {
                Intent accountsIntent;
                if (addActivity.lookedUpByAccountNumber) {
                    accountsIntent = new Intent(addActivity.getBaseContext(), AccountsActivity.class);
                } else {
                    accountsIntent = new Intent(addActivity.getBaseContext(), AccountsActivity.class);
                }

                // The accounts intent, with FLAG_ACTIVITY_CLEAR_TOP, is handed to
                // CustomerTransactionManager, and the service's form id, dates and memo are copied
                // into the payment.
                accountsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CustomerTransactionManager.startTransaction(accountsIntent);
                BillPayAddStartActivity.payment.setFormId(serviceResponse.getFormId());
                BillPayAddStartActivity.payment.setProcessDate(serviceResponse.getProcessDate());
                BillPayAddStartActivity.payment.setDueDate(serviceResponse.getDueDate());
                BillPayAddStartActivity.payment.setMemo(serviceResponse.getMemo());
                if (serviceResponse.getAgreement() != null) {
                    BillPayAddStartActivity.payment.setAgreement(serviceResponse.getAgreement());
                }

                Dollar totalPaymentAmount = new Dollar(serviceResponse.getTotalPaymentAmount());
                // The total is copied only when it parses and is non-zero.
                if (totalPaymentAmount.getAmount() != null && !totalPaymentAmount.isZero()) {
                    BillPayAddStartActivity.payment.setTotalPaymentAmount(new Dollar(serviceResponse.getTotalPaymentAmount()));
                }

                if (serviceResponse.getFrom() != null) {
                    BillPayAddStartActivity.payment.setFrom(serviceResponse.getFrom());
                }

                if (serviceResponse.getBillPayPayee() != null) {
                    BillPayAddStartActivity.payment.setBillPayPayee(serviceResponse.getBillPayPayee());
                }

                Intent verifyIntent = new Intent(addActivity.getBaseContext(), BillPayAddVerifyActivity.class);
                verifyIntent.putExtra("transaction_object", BillPayAddStartActivity.payment);
                verifyIntent.putExtra("INCLUDES_OPTIONAL_PRODUCT_FEE", serviceResponse.getIncludesOptionalProductFee());
                if (StringUtil.isNotBlank(serviceResponse.getCutOffWarning())) {
                    verifyIntent.putExtra("cutOffWarning", serviceResponse.getCutOffWarning());
                }

                IServiceError shownError;
                // Error code 51214 shows a dialog carrying the verify intent and records its data
                // in the activity's fields so that it survives recreation.
                if (requireAdditionalError) {
                    shownError = serviceResponse.popErrorWithCode("51214");
                    verifyIntent.putExtra("queued_errors", (Serializable) serviceResponse.getErrorMessages());
                    addActivity.helocPayment = BillPayAddStartActivity.payment;
                    addActivity.helocOptionalProductFee = serviceResponse.getIncludesOptionalProductFee();
                    addActivity.helocErrorMessages = serviceResponse.getErrorMessages();
                    addActivity.helocError = shownError;
                    ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(addActivity, "dialogErrorFinishStartActivity",
                            shownError.getTitle(), shownError.getMessage(), verifyIntent), addActivity);
                    return;
                }

                // Error code 51475 shows the same kind of dialog, but records nothing for
                // recreation.
                if (regNecessary) {
                    shownError = serviceResponse.popErrorWithCode("51475");
                    verifyIntent.putExtra("queued_errors", (Serializable) serviceResponse.getErrorMessages());
                    ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(addActivity, "dialogErrorFinishStartActivity",
                            shownError.getTitle(), shownError.getMessage(), verifyIntent), addActivity);
                    return;
                }

                // Code 50532 replaces the queued errors with one local message, code 11046 passes
                // only that error's message, and anything else queues all the response's errors.
                if (payeeAddressChanged) {
                    List<IServiceError> errors = new ArrayList<IServiceError>();
                    errors.add(new ServiceError("50532", addActivity.getString(R.string.error_bill_pay_add_start), false));
                    verifyIntent.putExtra("queued_errors", (Serializable) errors);
                } else if (duplicatePayment) {
                    IServiceError duplicateError = serviceResponse.getErrorWithCode("11046");
                    verifyIntent.putExtra("duplicatedPaymentWarning", duplicateError.getMessage());
                } else {
                    verifyIntent.putExtra("queued_errors", (Serializable) serviceResponse.getErrorMessages());
                }

                addActivity.startActivity(verifyIntent);
            }
        }

        /**
         * Any exception from the service becomes a response holding a generic fatal error, so
         * onTaskComplete always receives a ServiceResponse.
         */
        private ServiceResponse buildVerificationResponse() {
            BillPayAddStartActivity addActivity = (BillPayAddStartActivity) activity;
            addActivity.getApplication();
            ChaseApplication.getServiceRegistry();
            BillPayService billPayService = JPServiceRegistry.createBillPayService(
                    ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            ServiceResponse verifyResponse;

            try {
                verifyResponse = billPayService.submitGeneratedRequest(BillPayAddStartActivity.payment, RequestFlags.VALIDATE_SINGLE);
            } catch (Exception e) {
                verifyResponse = new ServiceResponse();
                verifyResponse.addGenericFatalError(e, "Bill pay verify failed", activity, ChaseApplication.getInstance());
            }

            return verifyResponse;
        }
    }
}
