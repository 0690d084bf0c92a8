/*
 * Builds and runs the form for editing a scheduled bill payment, then sends the edit to a service
 * for validation. onAuthenticatedCreate takes a BillPayEditReferenceResponse from the intent,
 * picks a DetailView row set from its product string, and wires spinner adapters and listeners.
 * submit validates the rows, copies every field back into that same referenceResponse and runs
 * ValidatePaymentEditTask, which opens BillPayEditVerifyActivity, sometimes behind an error
 * dialog. Date picking goes through dialog id -2000 and dateSelectListener. For recurring edits,
 * RetrieveAvailableDatesTask refreshes the dates the calendar offers. referenceResponse is the
 * shared state that every path reads and writes.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ClearFieldsListener;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.activity.task.WaitSpinnerTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.PaymentFlag;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceError;
import com.braletec.sig.android.service.billpay.BillPayEditReferenceResponse;
import com.braletec.sig.android.service.billpay.BillPayEditResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.HintPlaceholderAdapter;
import com.braletec.sig.android.view.ListAdapterWithRowDisabling;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.DateWithProgressIndicatorDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;
import com.braletec.sig.android.view.detail.FrequencyDetailRow;
import com.braletec.sig.android.view.detail.FundingAccountDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.braletec.sig.android.view.detail.SpinnerDateDetailRow;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editing screen for one payment. resetForm serves ResettableForm and retrieveAvailableDates
 * serves CanRetrieveAvailableDatesActivity. The rows it shows depend on the product string and on
 * whether the payment has a recurrence.
 */
@MoveMoneyFlow
@ScreenDetail(values = "billpay/payment/edit/enter")
public class BillPayEditActivity extends AuthenticatedNavDrawerActivity implements ResettableForm, CanRetrieveAvailableDatesActivity {
    /**
     * Set only in ValidatePaymentEditTask's helocInactiveError branch. While non-null,
     * onSaveInstanceState stores it with editResponse, helocSelectedOption and helocErrorMessages,
     * so onAuthenticatedCreate can show the same dialog again after re-creation.
     */
    private IServiceError helocError;
    /**
     * Latest edit response, kept so the verify intent can be rebuilt when the dialog is shown
     * again.
     */
    private BillPayEditResponse editResponse;
    /**
     * Copy of selectedOption taken when the dialog was first shown.
     */
    private PaymentOption helocSelectedOption;
    /**
     * Payment option picked at the last submit, read from the PAYMENT_OPTIONS spinner position. It
     * is saved under "payment_option" and passed to the verify screen.
     */
    private PaymentOption selectedOption;
    /**
     * Non-null only for a MERCHANT product without a recurrence. Its button text is the date that
     * submit sends in that case.
     */
    private SpinnerDateDetailRow merchantDateRow;
    /**
     * Error list saved with helocError and queued on the verify intent when the dialog is rebuilt.
     */
    private List<IServiceError> helocErrorMessages;
    /**
     * The request model. It is filled from the intent, edited by submit, saved across re-creation
     * and sent to both background tasks.
     */
    private BillPayEditReferenceResponse referenceResponse;
    /**
     * The same list handed to FundingAccountDetailRow, so PAY_FROM spinner positions index into
     * it.
     */
    private List<Account> fundingAccounts;
    /**
     * Two-entry adapter for the merchant date-label spinner: position 0 is SEND_ON and position 1
     * is DELIVER_BY.
     */
    private SimpleAdapter sendOnAdapter;
    private HintPlaceholderAdapter advPaymentAdapter;
    /**
     * Built from paymentOptions in list order, so a spinner position picks the matching
     * PaymentOption in submit.
     */
    private ListAdapterWithRowDisabling paymentOptionAdapter;
    /**
     * Date row of addCommonRows, present only when there is no recurrence. dateSelectListener
     * writes its text and submit reads it back.
     */
    private DateWithProgressIndicatorDetailRow dateRow;
    /**
     * Backing list for sendOnAdapter, filled once in onAuthenticatedCreate.
     */
    private ArrayList<Map<String, String>> sendOnItems = new ArrayList<>();
    private final ArrayList<Map<String, String>> advPaymentItems = new ArrayList<>();
    /**
     * Replaced by the response's list in onAuthenticatedCreate and may become null. Spinner
     * positions in ADV_PAYMENT_OPTIONS index into it.
     */
    private List<PaymentOption> advancePaymentOptions = new ArrayList();
    /**
     * Replaced by the response's list in onAuthenticatedCreate and may become null.
     * findPaymentOptionIndex and submit both index into it.
     */
    private List<PaymentOption> paymentOptions = new ArrayList();
    /**
     * Set by createScheduleGroup only when the payment has a recurrence.
     * RetrieveAvailableDatesTask and the recurring branches of submit and the dialog methods
     * dereference it.
     */
    private EditTransactionScheduleDetailRowGroup scheduleGroup = null;
    /**
     * Frequency values captured from the recurrence on first creation and from the saved bundle
     * after re-creation. They are passed to the schedule group, while submit writes the edited
     * values into the recurrence itself.
     */
    private String originalFrequency = null;
    private String originalSubFrequency1 = null;
    private String originalSubFrequency2 = null;
    private String originalDeliverBy = null;
    /**
     * Created only for a non-recurring edit whose default funding account has a cutoff message.
     * The funding-account listener rewrites its text.
     */
    private SingleValueDetailRow cutoffRow = null;
    private FundingAccountDetailRow fundingAccountRow = null;
    /**
     * Numeric id of the account whose cutoff message is shown. It starts at -1, is seeded with the
     * default account in onAuthenticatedCreate, and is updated on each new selection.
     */
    private int fundingAccountId = -1;
    private AdapterView.OnItemSelectedListener fundingAccountListener;
    private final AdapterView.OnItemSelectedListener paymentOptionListener;
    private CalendarDialog.OnDateSelectListener dateSelectListener;

    /**
     * Builds the three listeners. Each captures this activity and reads its fields only when it
     * fires, so they depend on onAuthenticatedCreate having set referenceResponse first.
     */
    public BillPayEditActivity() {
        BillPayEditActivity activity = this;
        this.fundingAccountListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Recurring edits never get a cutoffRow, so there is nothing to update.
                if (activity.referenceResponse.getRecurrence() != null) {
                    return;
                }
                // A selection equal to the account already shown is ignored. This covers the
                // spinner reporting the default account, whose id was seeded into
                // fundingAccountId.
                if (activity.fundingAccountId == Integer.parseInt(activity.fundingAccounts.get(position).getId())) {
                    return;
                }
                // Show the cut-off message of the newly selected funding account
                if (activity.cutoffRow != null && activity.cutoffRow.getValueView() != null) {
                    // The account comes from the row's own spinner position and account list, not
                    // from the callback's position, and its id becomes the new fundingAccountId.
                    FundingAccountDetailRow accountRow = activity.fundingAccountRow;
                    Account account = accountRow.accounts.get(accountRow.spinner.getSelectedItemPosition());
                    activity.fundingAccountId = Integer.parseInt(account.getId());
                    if (account != null && account.getCutoffMessage() != null) {
                        String cutOffMessage = account.getCutoffMessage();
                        activity.cutoffRow.getValueView().setText(cutOffMessage);
                        return;
                    }
                    // An account with no cutoff message blanks the row, so the previous account's
                    // message does not stay on screen.
                    activity.cutoffRow.getValueView().setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        // Reacts to a payment-option choice by showing or hiding the AMOUNT row and the option's
        // note, then restyles every row.
        this.paymentOptionListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each item is a map built by setupPaymentOptionAdapter with the keys label,
                // value, note, id and amountRequired.
                Map<String, String> paymentOptionDetails = (Map) activity.paymentOptionAdapter.getItem(position);
                String value = paymentOptionDetails.get("value");
                if (value != null) {
                    // Everything but digits, dots and minus signs is stripped. For example,
                    // "$1,234.50" becomes "1234.50", while an empty value stays empty and falls
                    // through to the amountRequired branch.
                    String amountDigits = value.replaceAll("[^\\d.-]", "");
                    if (StringUtil.isNotBlank(amountDigits) && Double.parseDouble(amountDigits) <= 0.0d) {
                        DetailView detailView = (DetailView) activity.findViewById(R.id.detail_view);
                        // A zero or negative option amount resets the PAYMENT_OPTIONS row instead
                        // of adjusting the amount field.
                        int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
                        (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null).reset();
                    } else {
                        // amountRequired is stored as the text "true" or "false". When it is true,
                        // the spinner label is hidden and the AMOUNT row is shown and focused so
                        // the user types the amount.
                        if (Boolean.valueOf(paymentOptionDetails.get("amountRequired")).booleanValue()) {
                            DetailView detailView = (DetailView) activity.findViewById(R.id.detail_view);
                            int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
                            ((JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)).withHiddenLabel(true);
                            DetailView detailView2 = (DetailView) activity.findViewById(R.id.detail_view);
                            int amountIndex = detailView2.indexOfRow("AMOUNT");
                            AmountDetailRow amountRow = (AmountDetailRow) (detailView2.rows != null && amountIndex >= 0 ? detailView2.getFlatRows()[amountIndex] : null);
                            amountRow.hideIf(false);
                            amountRow.getRowView().requestFocus();
                        } else {
                            // An option with a fixed amount shows the spinner label again and
                            // hides the AMOUNT row.
                            DetailView detailView = (DetailView) activity.findViewById(R.id.detail_view);
                            int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
                            ((JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null)).withHiddenLabel(false);
                            DetailView detailView2 = (DetailView) activity.findViewById(R.id.detail_view);
                            int amountIndex = detailView2.indexOfRow("AMOUNT");
                            AmountDetailRow amountRow2 = (AmountDetailRow) (detailView2.rows != null && amountIndex >= 0 ? detailView2.getFlatRows()[amountIndex] : null);
                            // The AMOUNT row is looked up by id and this branch skips the update
                            // when the lookup finds none.
                            if (amountRow2 != null) {
                                amountRow2.hideIf(true);
                                // submit still copies the AMOUNT text even when the row is hidden,
                                // so clearing it sends an empty amount instead of one typed for an
                                // earlier option.
                                amountRow2.setAmount(new Dollar(""));
                            }
                        }
                        // A missing description hides the note view with View.GONE, so the empty
                        // note takes no space.
                        if (StringUtil.isBlank(paymentOptionDetails.get("note"))) {
                            DetailView detailView = (DetailView) activity.findViewById(R.id.detail_view);
                            int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
                            (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null).getRowView().findViewById(R.id.note).setVisibility(View.GONE);
                        }
                    }
                    // Visibility changes above can shift row styling, so all flat rows are
                    // restyled after each choice.
                    DetailView mDetailView = (DetailView) activity.findViewById(R.id.detail_view);
                    for (int i = 0; i < mDetailView.getFlatRows().length; i++) {
                        mDetailView.styleRow(i);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        // Writes the picked date to one of three targets. The tests match those submit uses to
        // read the date: MERCHANT without recurrence goes to merchantDateRow, any recurrence goes
        // to the schedule group, and everything else goes to dateRow.
        this.dateSelectListener = new CalendarDialog.OnDateSelectListener() {
            @Override
            public final void onDateSelected(CalendarDialog calendarDialog, Date date) {
                if ("MERCHANT".equalsIgnoreCase(activity.referenceResponse.getProduct()) && activity.referenceResponse.getRecurrence() == null) {
                    activity.merchantDateRow.getDateButton().setText(StringUtil.formatDisplayDate(date));
                } else if (activity.referenceResponse.getRecurrence() != null) {
                    activity.scheduleGroup.setDateValue(StringUtil.formatDisplayDate(date));
                } else {
                    activity.dateRow.setButtonText(StringUtil.formatDisplayDate(date));
                }
            }
        };
    }

    /**
     * Order matters here. referenceResponse must be loaded before the rows are built, the rows
     * must be set on the DetailView before any adapter or getRowById lookup, and the saved dialog
     * state is checked last.
     */
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.bill_pay_edit_layout);
        final BillPayEditActivity activity = this;
        // A ChaseException from submit is caught here, and its message is shown to the user.
        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to the analytics aspect before submit runs.
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                try {
                    activity.submit();
                } catch (ChaseException e) {
                    Toast.makeText(activity, e.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The submit view is checked for null before the listener is attached. The clear button
        // lookup has no such check.
        View submitButton = findViewById(R.id.layout_submit);
        if (submitButton != null) {
            submitButton.setOnClickListener(submitListener);
        }
        findViewById(R.id.layout_clear).setOnClickListener(new ClearFieldsListener(this));
        setTitle(R.string.bill_pay_screen);
        Bundle intentExtras = getIntent().getExtras();
        // The key "bill_pay_edit_reference_details" is shared with onSaveInstanceState,
        // onRestoreInstanceState and the intent sent to the verify screen.
        if (this.referenceResponse == null) {
            this.referenceResponse = (BillPayEditReferenceResponse) BundleUtil.getValue(intentExtras, "bill_pay_edit_reference_details");
        }
        if (savedInstanceState != null) {
            // On re-creation, the option chosen at the last submit comes back from the bundle.
            this.selectedOption = (PaymentOption) BundleUtil.getValue(savedInstanceState, "payment_option");
        }
        this.referenceResponse.parseDetails();
        // Each creation starts from the response's default available dates.
        // RetrieveAvailableDatesTask may replace them later.
        this.referenceResponse.setAvailableDates(this.referenceResponse.getDefaultAvailableDates());
        if (this.referenceResponse.getRecurrence() != null) {
            // After re-creation the first-load values come from the bundle rather than the
            // recurrence, because submit overwrites the recurrence's frequency fields with the
            // user's edits.
            if (savedInstanceState != null) {
                this.originalFrequency = (String) BundleUtil.getValue(savedInstanceState, "original_frequency");
                this.originalSubFrequency1 = (String) BundleUtil.getValue(savedInstanceState, "original_subfrequency1");
                this.originalSubFrequency2 = (String) BundleUtil.getValue(savedInstanceState, "original_subfrequency2");
                this.originalDeliverBy = (String) BundleUtil.getValue(savedInstanceState, "delivery_by_date");
            } else {
                this.originalFrequency = this.referenceResponse.getRecurrence().getFrequency();
                this.originalSubFrequency1 = this.referenceResponse.getRecurrence().getSubFrequency1();
                this.originalSubFrequency2 = this.referenceResponse.getRecurrence().getSubFrequency2();
                this.originalDeliverBy = this.referenceResponse.getDeliverBy();
            }
        }
        // Rows are appended in display order. DetailView later finds them by id, so ids such as
        // PAY_FROM, AMOUNT and PAYMENT_OPTIONS tie these rows to submit and the listeners.
        ArrayList<AbstractDetailRow> details = new ArrayList<>();
        this.advancePaymentOptions = this.referenceResponse.getAdvancePaymentOptions();
        this.paymentOptions = this.referenceResponse.getPaymentOptions();
        this.fundingAccounts = this.referenceResponse.getFundingAccounts();
        details.add(new AccountNameMaskDetailRow(getString(R.string.paying_to), this.referenceResponse.getBillPayPayee()));
        // Seeding the id lets the funding-account listener skip the default account's first
        // selection callback.
        this.fundingAccountId = this.referenceResponse.getDefaultFundingAccountId();
        // The funding-account row uses the id PAY_FROM, which retrieveAvailableDates and submit
        // look up.
        JPSpinnerDetailRow fundingAccountRow = (JPSpinnerDetailRow) new FundingAccountDetailRow(getString(R.string.billpay_paying_from), Long.valueOf(this.referenceResponse.getDefaultFundingAccountId()), this.referenceResponse.getFundingAccounts()).withId("PAY_FROM");
        fundingAccountRow.itemSelectedListener = this.fundingAccountListener;
        this.fundingAccountRow = (FundingAccountDetailRow) fundingAccountRow.withHint(getString(R.string.detail_row_select_an_option_hint));
        details.add(this.fundingAccountRow);
        // Every product except MERCHANT starts with addCommonRows. AUTO_LOAN and AUTO_LEASE add
        // the advance-payment spinner, the flag rows and the schedule group. BUSINESS_LOAN adds
        // flags and the schedule group. HELOC adds flags plus lock rows when locks exist, and
        // CREDIT_CARD gets only the common rows. An unmatched product keeps just the payee and
        // funding rows.
        if ("AUTO_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.add(createAdvPaymentRow());
            details.addAll(createPaymentFlagRows());
            details.add(createScheduleGroup());
        } else if ("AUTO_LEASE".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.add(createAdvPaymentRow());
            details.addAll(createPaymentFlagRows());
            details.add(createScheduleGroup());
        } else if ("HOME_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
        } else if ("HELOC".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
            if (this.referenceResponse.getPaymentLocks() != null && this.referenceResponse.getPaymentLocks().size() > 0) {
                details.addAll(createPaymentLockRows());
            }
        } else if ("BUSINESS_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
            details.add(createScheduleGroup());
        } else if ("PERSONAL_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
        } else if ("MORTGAGE".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
        } else if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            // A recurring merchant edit gets no date spinner row, because the schedule group
            // carries the date.
            this.merchantDateRow = this.referenceResponse.getRecurrence() == null ? new SpinnerDateDetailRow(getString(R.string.date), "DATE_ROW", getString(R.string.date_send_on)) : null;
            details.add(this.merchantDateRow);
            details.add(createAmountRow());
            details.add(createScheduleGroup());
            // MEMO is read back in submit through getStringValue. Its length limit depends on the
            // payee's lead time.
            EditTextDetailRow editTextDetailRow = (EditTextDetailRow) new EditTextDetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), this.referenceResponse.getMemo(), this.referenceResponse.getMemoNote()).withId("MEMO");
            editTextDetailRow.maxLength = "5".equals(this.referenceResponse.getBillPayPayee().getLeadTime()) ? 80 : 255;
            details.add(((EditTextDetailRow) editTextDetailRow.withHint(getString(com.braletec.sig.android.quickpay.R.string.hint_optional))).withFormat(6));
        } else if ("COMMERCIAL_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
        } else if ("HOME_EQUITY_LOAN".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
            details.addAll(createPaymentFlagRows());
        } else if ("CREDIT_CARD".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            addCommonRows(details);
        }
        // A cutoff message is shown only for non-recurring edits, and only when the default
        // funding account carries one.
        if (this.referenceResponse.getRecurrence() == null) {
            Account pAccount = FundingAccountDetailRow.findAccountById(this.referenceResponse.getDefaultFundingAccountId(), this.referenceResponse.getFundingAccounts());
            if (pAccount != null && pAccount.getCutoffMessage() != null) {
                String cutOffMessage = pAccount.getCutoffMessage();
                this.cutoffRow = new SingleValueDetailRow(cutOffMessage, this.customFontFactory, (byte) 0);
            }
        }
        if (this.cutoffRow != null) {
            details.add(this.cutoffRow);
        }
        // The row list is copied into an array of the right size before it is handed to the
        // DetailView.
        AbstractDetailRow[] mDetailViewRows = new AbstractDetailRow[details.size()];
        ((DetailView) findViewById(R.id.detail_view)).setRows(details.toArray(mDetailViewRows));
        // Merchant date-label spinner. Position 0 is SEND_ON and position 1 is DELIVER_BY. submit
        // and getEarliestDate treat position 0 as the process date and any other position as the
        // due date.
        if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            if (this.referenceResponse.getRecurrence() == null) {
                String[] from = {"label"};
                HashMap<String, String> map = new HashMap<>();
                map.put("label", getString(R.string.send_on));
                map.put("id", "SEND_ON");
                this.sendOnItems.add(map);
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("label", getString(com.braletec.sig.android.quickpay.R.string.deliver_by));
                map2.put("id", "DELIVER_BY");
                this.sendOnItems.add(map2);
                this.sendOnAdapter = new SimpleAdapter(getBaseContext(), this.sendOnItems, R.layout.underlined_simple_list_item, from, new int[]{com.braletec.sig.android.quickpay.R.id.label});
                final JPSpinnerDetailRow dateLabelSpinner = (JPSpinnerDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("DATE_ROW");
                dateLabelSpinner.setAdapter(this.sendOnAdapter);
                // Starts on DELIVER_BY, which matches the default date taken from
                // getDefaultDateFor(1) a few lines below.
                dateLabelSpinner.spinner.setSelection(1, false);
                final AdapterView.OnItemSelectedListener dateLabelListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // SEND_ON loads the send-on default with getDefaultDateFor(0). DELIVER_BY
                        // loads the deliver-by default with getDefaultDateFor(1).
                        if (((String) ((Map) activity.sendOnAdapter.getItem(position)).get("id")).equals("SEND_ON")) {
                            activity.merchantDateRow.getDateButton().setText(StringUtil.toDisplayDate(activity.getDefaultDateFor(0)));
                        } else {
                            activity.merchantDateRow.getDateButton().setText(StringUtil.toDisplayDate(activity.getDefaultDateFor(1)));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                };
                dateLabelSpinner.itemSelectedListener = dateLabelListener;
                // Attach the listener only after the initial selection has been applied
                dateLabelSpinner.spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        dateLabelSpinner.spinner.setOnItemSelectedListener(dateLabelListener);
                    }
                });
                String defaultDate = getDefaultDateFor(1);
                this.merchantDateRow.getDateButton().setText(StringUtil.toDisplayDate(defaultDate));
                // Tapping the date button opens dialog id -2000, which onCreateDialog and
                // onPrepareDialog handle.
                this.merchantDateRow.getDateButton().setOnClickListener(new ShowDialogListener(this, -2000));
            }
        } else {
            // Each adapter is built only when its list has entries. This is the same test
            // createPaymentOptionsRow and createAdvPaymentRow use before they create their rows.
            if (this.advancePaymentOptions != null && this.advancePaymentOptions.size() > 0) {
                setupAdvPaymentAdapter();
            }
            if (this.paymentOptions != null && this.paymentOptions.size() > 0) {
                setupPaymentOptionAdapter();
            }
        }
        // If the inactive-HELOC dialog was showing when the activity was destroyed, its saved
        // response, option and messages are rebuilt into the verify intent and the dialog is shown
        // again.
        this.helocError = (IServiceError) BundleUtil.getValueOrDefault(savedInstanceState, "helocShownError", null);
        if (this.helocError != null) {
            this.editResponse = (BillPayEditResponse) BundleUtil.getValueOrDefault(savedInstanceState, "helocShownResponse", null);
            this.helocSelectedOption = (PaymentOption) BundleUtil.getValueOrDefault(savedInstanceState, "helocShownSelectedOption", null);
            this.helocErrorMessages = (List<IServiceError>) BundleUtil.getValueOrDefault(savedInstanceState, "helocShownErrorMessages", null);
            Intent intent = new Intent(getBaseContext(), BillPayEditVerifyActivity.class);
            intent.putExtra("payment_edit", this.editResponse);
            intent.putExtra("bill_pay_edit_reference_details", this.referenceResponse);
            intent.putExtra("payment_option", this.helocSelectedOption);
            intent.putExtra("queued_errors", (Serializable) this.helocErrorMessages);
            // Uses the same listener id and extras as the task's helocInactiveError branch, except
            // that cutOffWarning is not included.
            String listenerId = "dialogErrorFinishStartActivity";
            ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(this, listenerId, this.helocError.getTitle(), this.helocError.getMessage(), intent), this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ValidatePaymentEditTask starts a transaction before opening the verify screen, so
        // returning to this screen ends it.
        CustomerTransactionManager.endTransaction();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        // Saves the merchant date text, the chosen option, the reference response, the recurrence
        // values captured at first load, and the four HELOC dialog values as a set.
        super.onSaveInstanceState(saveState);
        if (this.merchantDateRow != null) {
            saveState.putSerializable("DATE", this.merchantDateRow.getDateButton().getText().toString());
        }
        if (this.selectedOption != null) {
            saveState.putSerializable("payment_option", this.selectedOption);
        }
        if (this.referenceResponse != null) {
            saveState.putSerializable("bill_pay_edit_reference_details", this.referenceResponse);
        }
        if (this.referenceResponse.getRecurrence() != null) {
            saveState.putSerializable("original_frequency", this.originalFrequency);
            saveState.putSerializable("original_subfrequency1", this.originalSubFrequency1);
            saveState.putSerializable("original_subfrequency2", this.originalSubFrequency2);
            saveState.putSerializable("delivery_by_date", this.originalDeliverBy);
        }
        if (this.helocError != null) {
            saveState.putSerializable("helocShownResponse", this.editResponse);
            saveState.putSerializable("helocShownSelectedOption", this.helocSelectedOption);
            saveState.putSerializable("helocShownErrorMessages", (Serializable) this.helocErrorMessages);
            saveState.putSerializable("helocShownError", this.helocError);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // If the detail view is missing while managed dialogs were saved, the saved dialogs are
        // removed before super restores them, and navigate_home is set in the bundle instead.
        Bundle state = savedInstanceState.getBundle("android:savedDialogs");
        if (((DetailView) findViewById(R.id.detail_view)) == null && state != null) {
            savedInstanceState.remove("android:savedDialogs");
            savedInstanceState.putBoolean("navigate_home", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
        // The merchant date text is restored after super. DATE is saved only when merchantDateRow
        // existed.
        if (savedInstanceState.getSerializable("DATE") != null) {
            this.merchantDateRow.getDateButton().setText((String) savedInstanceState.getSerializable("DATE"));
        }
        // The saved reference response replaces the one the rows were built from, so later edits
        // from submit go into the restored copy.
        this.referenceResponse = (BillPayEditReferenceResponse) savedInstanceState.getSerializable("bill_pay_edit_reference_details");
    }

    /**
     * Appends the date row for non-recurring edits, the amount row and then the payment options
     * row. The options row is null when there are no options.
     */
    private void addCommonRows(ArrayList<AbstractDetailRow> details) {
        if (this.referenceResponse.getRecurrence() == null) {
            details.add(createDateRow(getString(R.string.date), this.referenceResponse.getDeliverBy()));
        }
        Dollar amt = this.referenceResponse.getAmount();
        // The amount row is added whenever payment options exist, or when the response has a
        // non-negative amount. With no options and a null amount there is no AMOUNT row, and
        // submit skips the amount.
        if (this.paymentOptions != null && this.paymentOptions.size() > 0) {
            details.add(createAmountRow());
        } else if (amt != null && !amt.isNegative()) {
            details.add(createAmountRow());
        }
        details.add(createPaymentOptionsRow());
    }

    /**
     * The row opens dialog -2000 on click and is kept in dateRow, where dateSelectListener and
     * submit find it.
     */
    private DateWithProgressIndicatorDetailRow createDateRow(String label, String date) {
        String dateLabel = StringUtil.formatDateLabel(date);
        ButtonDetailRow dateLoadingRow = (ButtonDetailRow) new DateWithProgressIndicatorDetailRow(label, dateLabel, date).withId("DATE");
        dateLoadingRow.clickListener = new ShowDialogListener(this, -2000);
        this.dateRow = (DateWithProgressIndicatorDetailRow) dateLoadingRow;
        return this.dateRow;
    }

    /**
     * A missing amount starts the row blank. The row is marked required, so submit flags it
     * whenever it is visible and empty or invalid.
     */
    private AmountDetailRow createAmountRow() {
        Dollar amt = this.referenceResponse.getAmount() != null ? this.referenceResponse.getAmount() : new Dollar("");
        AmountDetailRow amountRow = new AmountDetailRow(getString(R.string.amount), amt);
        amountRow.textChangeMode = 12;
        amountRow = (AmountDetailRow) amountRow.withId("AMOUNT");
        return (AmountDetailRow) ((AmountDetailRow) amountRow.isRequired()).withHint(getString(R.string.hint_numeric));
    }

    /**
     * Returns null when there are no options. When the default option id matches none of them, the
     * row is built with no preset index. Otherwise it preselects that index and hides the label
     * when that option requires an amount, the same rule the payment-option listener applies.
     */
    private JPSpinnerDetailRow createPaymentOptionsRow() {
        if (this.paymentOptions == null || this.paymentOptions.size() <= 0) {
            return null;
        }
        int paymentRowValueIndex = findPaymentOptionIndex(this.referenceResponse.getDefaultPaymentOptionId());
        if (paymentRowValueIndex == -1) {
            JPSpinnerDetailRow paymentStatusRow = (JPSpinnerDetailRow) new JPSpinnerDetailRow(getString(R.string.amount)).withId("PAYMENT_OPTIONS");
            paymentStatusRow.withHint(getString(R.string.select_a_payment));
            paymentStatusRow.itemSelectedListener = this.paymentOptionListener;
            return (JPSpinnerDetailRow) paymentStatusRow.hideIf(false);
        }
        PaymentOption paymentOptions = this.referenceResponse.getPaymentOptions().get(paymentRowValueIndex);
        boolean hideAmountField = paymentOptions.isAmountRequired();
        JPSpinnerDetailRow paymentStatusRow2 = (JPSpinnerDetailRow) new JPSpinnerDetailRow(getString(R.string.amount), paymentRowValueIndex).withId("PAYMENT_OPTIONS");
        paymentStatusRow2.withHiddenLabel(hideAmountField);
        paymentStatusRow2.withHint(getString(R.string.select_a_payment));
        paymentStatusRow2.itemSelectedListener = this.paymentOptionListener;
        return (JPSpinnerDetailRow) paymentStatusRow2.hideIf(false);
    }

    /**
     * Returns null without advance options. The hint becomes the adapter's placeholder text in
     * setupAdvPaymentAdapter.
     */
    private JPSpinnerDetailRow createAdvPaymentRow() {
        if (this.advancePaymentOptions == null || this.advancePaymentOptions.size() <= 0) {
            return null;
        }
        String label = getString(R.string.SOS_advance_payment) + " $";
        JPSpinnerDetailRow addlPrinStatusRow = (JPSpinnerDetailRow) new JPSpinnerDetailRow(label).withId("ADV_PAYMENT_OPTIONS");
        return (JPSpinnerDetailRow) addlPrinStatusRow.withHint(getString(R.string.SOS_no_addl_principal));
    }

    /**
     * Builds one amount row per payment lock, with the id "lockRow" plus the lock id, which submit
     * looks up again. Labels are numbered from 1, so the second lock, with id 7, gets the id
     * "lockRow7" and the number 2 in its label.
     */
    private ArrayList<AbstractDetailRow> createPaymentLockRows() {
        ArrayList<AbstractDetailRow> paymentLockRows = new ArrayList<>();
        Map<Long, BigDecimal> lockAmounts = null;
        if (this.referenceResponse.getPaymentLocks() != null) {
            lockAmounts = this.referenceResponse.getLockAmountsMap();
        }
        int i = 1;
        for (PaymentLock paymentLock : this.referenceResponse.getPaymentLocks()) {
            String id = "lockRow" + paymentLock.getId();
            BigDecimal lockAmount = BigDecimal.ZERO;
            if (lockAmounts != null) {
                // The starting amount comes from the lock-amount map, keyed by the lock id as a
                // Long.
                lockAmount = lockAmounts.get(Long.valueOf(paymentLock.getId()));
            }
            String label = getString(R.string.lock_row) + i + " (" + paymentLock.getName() + ") \n" + getString(R.string.lock_principal) + " (" + paymentLock.getRemainingPrincipal() + ")\n\n" + getString(R.string.lock_amount_header) + i + " $";
            Dollar dollar = new Dollar(lockAmount);
            AmountDetailRow amountDetailRow = (AmountDetailRow) new AmountDetailRow(label, dollar).withId(id);
            amountDetailRow.textChangeMode = 12;
            // The label spans several lines, with the lock name, the remaining principal and the
            // amount header, so multi-line text is enabled.
            amountDetailRow.allowMultiLineText(true);
            paymentLockRows.add(amountDetailRow);
            i++;
        }
        return paymentLockRows;
    }

    /**
     * Adds a row only for flags that are true and whose type is one of five known values. The
     * response amount is used when present, and "0" otherwise. A null or empty flag list, false
     * flags and unknown types add nothing, and the method returns a list in every case.
     */
    private ArrayList<AbstractDetailRow> createPaymentFlagRows() {
        ArrayList<AbstractDetailRow> paymentFlagRows = new ArrayList<>();
        List<PaymentFlag> flags = this.referenceResponse.getPaymentFlags();
        if (flags != null && flags.size() > 0) {
            int size = flags.size();
            for (int i = 0; i < size; i++) {
                PaymentFlag paymentFlag = flags.get(i);
                if (paymentFlag.isTrue()) {
                    if (paymentFlag.getType().equals("ADDITIONAL_PRINCIPAL")) {
                        if (this.referenceResponse.getAdditionalPrincipalAmount() != null) {
                            AmountDetailRow addlPrinRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_principal) + " $", this.referenceResponse.getAdditionalPrincipalAmount()).withId("ADDITIONAL_PRINCIPAL");
                            addlPrinRow.textChangeMode = 12;
                            paymentFlagRows.add(addlPrinRow);
                        } else {
                            AmountDetailRow addlPrinRow2 = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_principal) + " $", new Dollar("0")).withId("ADDITIONAL_PRINCIPAL");
                            addlPrinRow2.textChangeMode = 12;
                            paymentFlagRows.add(addlPrinRow2);
                        }
                    } else if (paymentFlag.getType().equals("ADDITIONAL_ESCROW")) {
                        if (this.referenceResponse.getAdditionalEscrowAmount() != null) {
                            AmountDetailRow addlEscrowRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_escrow) + " $", this.referenceResponse.getAdditionalEscrowAmount()).withId("ADDITIONAL_ESCROW");
                            addlEscrowRow.textChangeMode = 12;
                            paymentFlagRows.add(addlEscrowRow);
                        } else {
                            AmountDetailRow addlEscrowRow2 = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_escrow) + " $", new Dollar("0")).withId("ADDITIONAL_ESCROW");
                            addlEscrowRow2.textChangeMode = 12;
                            paymentFlagRows.add(addlEscrowRow2);
                        }
                    } else if (paymentFlag.getType().equals("ADDITIONAL_INTEREST")) {
                        if (this.referenceResponse.getAdditionalInterestAmount() != null) {
                            AmountDetailRow addlInterestRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_interest) + " $", this.referenceResponse.getAdditionalInterestAmount()).withId("ADDITIONAL_INTEREST");
                            addlInterestRow.textChangeMode = 12;
                            paymentFlagRows.add(addlInterestRow);
                        } else {
                            AmountDetailRow addlInterestRow2 = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_addl_interest) + " $", new Dollar("0")).withId("ADDITIONAL_INTEREST");
                            addlInterestRow2.textChangeMode = 12;
                            paymentFlagRows.add(addlInterestRow2);
                        }
                    } else if (paymentFlag.getType().equals("OTHER_FEES")) {
                        if (this.referenceResponse.getOtherFees() != null) {
                            AmountDetailRow otherFeesRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_other_fees) + " $", this.referenceResponse.getOtherFees()).withId("OTHER_FEES");
                            otherFeesRow.textChangeMode = 12;
                            paymentFlagRows.add(otherFeesRow);
                        } else {
                            AmountDetailRow otherFeesRow2 = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_other_fees) + " $", new Dollar("0")).withId("OTHER_FEES");
                            otherFeesRow2.textChangeMode = 12;
                            paymentFlagRows.add(otherFeesRow2);
                        }
                    } else if (paymentFlag.getType().equals("UNPAID_LATE_CHARGES")) {
                        if (this.referenceResponse.getUnpaidLateCharges() != null) {
                            AmountDetailRow unpaidLateRow = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_unpaid_late) + " $", this.referenceResponse.getUnpaidLateCharges()).withId("UNPAID_LATE");
                            unpaidLateRow.textChangeMode = 12;
                            paymentFlagRows.add(unpaidLateRow);
                        } else {
                            AmountDetailRow unpaidLateRow2 = (AmountDetailRow) new AmountDetailRow(getString(R.string.SOS_unpaid_late) + " $", new Dollar("0")).withId("UNPAID_LATE");
                            unpaidLateRow2.textChangeMode = 12;
                            paymentFlagRows.add(unpaidLateRow2);
                        }
                    }
                }
            }
            return paymentFlagRows;
        }
        return paymentFlagRows;
    }

    /**
     * Resets and returns null for a payment without a recurrence. Otherwise it builds the group
     * and keeps it in scheduleGroup.
     */
    private EditTransactionScheduleDetailRowGroup createScheduleGroup() {
        this.scheduleGroup = null;
        if (this.referenceResponse.getRecurrence() != null) {
            String deliverBy = this.referenceResponse.getDeliverBy();
            // Starts from the deliver-by date when one is set. Otherwise it uses the first default
            // available date, so a blank deliver-by shows entry 0 of the default dates.
            String firstAvailableDate = StringUtil.isNotBlank(deliverBy) ? StringUtil.toDisplayDate(deliverBy) : StringUtil.toDisplayDate(this.referenceResponse.getDefaultAvailableDates()[0]);
            EditTransactionScheduleDetailRowGroup editTransScheduleRowGroup = new EditTransactionScheduleDetailRowGroup(this, this.referenceResponse.getRecurrence(), this.originalSubFrequency1, this.originalSubFrequency2, this.referenceResponse.getFrequencyOptions(), this.referenceResponse.getSubFrequencyOptions(), this.originalFrequency, firstAvailableDate, this.originalDeliverBy, this.referenceResponse.getProduct());
            editTransScheduleRowGroup.singleDateLabelId = R.string.add_a_principal_payment_by;
            editTransScheduleRowGroup.getDateRow().setLabel(R.string.add_a_principal_payment_by);
            editTransScheduleRowGroup.scheduleDateLabelId = com.braletec.sig.android.quickpay.R.string.deliver_by;
            this.scheduleGroup = (EditTransactionScheduleDetailRowGroup) editTransScheduleRowGroup.withId("SCHEDULE_ROW");
            return this.scheduleGroup;
        }
        return this.scheduleGroup;
    }

    /**
     * Uses the PAY_FROM spinner's account when it has a valid selection, and the response's
     * default account id otherwise. The id is sent as a one-element array that the task reads as
     * params[0].
     */
    @Override
    public final void retrieveAvailableDates() {
        String fundingAccountId;
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);
        int rowIndex = detailView.indexOfRow("PAY_FROM");
        JPSpinnerDetailRow listRow = (JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
        if (listRow.hasValidSelection()) {
            Account account = this.fundingAccounts.get(listRow.getSelectedPosition());
            fundingAccountId = account.getId();
        } else {
            fundingAccountId = Integer.toString(this.referenceResponse.getDefaultFundingAccountId());
        }
        executeTask(RetrieveAvailableDatesTask.class, new String[]{fundingAccountId});
    }

    /**
     * Validates the rows first and returns early if any fail or a validation task is already
     * running. Only then does it copy the form into referenceResponse and start
     * ValidatePaymentEditTask.
     */
    protected final void submit() throws ChaseException {
        boolean isValid = true;
        clearErrors((ViewGroup) findViewById(R.id.layout_errors));
        for (AbstractDetailRow row : ((DetailView) findViewById(R.id.detail_view)).rows) {
            if (row instanceof AmountDetailRow) {
                AmountDetailRow amtRow = (AmountDetailRow) row;
                amtRow.getId();
                amtRow.amountView.getText();
                amtRow.isValid();
                // A hidden or optional amount row always passes. A visible required row fails when
                // its text is empty or the row reports it invalid.
                if (!amtRow.isHidden() && amtRow.getIsRequired() && (StringUtil.isEmpty(amtRow.amountView.getText().toString()) || !amtRow.isValid())) {
                    amtRow.getId();
                    ((DetailView) findViewById(R.id.detail_view)).resetRowStyle(((DetailView) findViewById(R.id.detail_view)).indexOfRow(amtRow.getId()));
                    isValid = false;
                }
            }
        }
        // A payment-option spinner without a valid selection fails validation.
        int paymentSpinnerRow = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("PAYMENT_OPTIONS");
        boolean hasPaymentSpinner = paymentSpinnerRow >= 0;
        if (hasPaymentSpinner) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
            JPSpinnerDetailRow listRow = (JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            if (!listRow.hasValidSelection()) {
                ((DetailView) findViewById(R.id.detail_view)).resetRowStyle(((DetailView) findViewById(R.id.detail_view)).indexOfRow("PAYMENT_OPTIONS"));
                isValid = false;
            }
        }
        // A merchant date spinner with no selection, position -1, fails. A recurring edit is
        // checked by the schedule group instead.
        if (this.referenceResponse.getRecurrence() == null) {
            int dateRow0 = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("DATE_ROW");
            boolean hasDateRow0 = dateRow0 >= 0;
            if (hasDateRow0) {
                DetailView detailView = (DetailView) findViewById(R.id.detail_view);
                int rowIndex = detailView.indexOfRow("DATE_ROW");
                AbstractDetailRow dateRow = detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null;
                if (dateRow != null && dateRow instanceof SpinnerDateDetailRow && ((JPSpinnerDetailRow) dateRow).getSelectedPosition() == -1) {
                    ((DetailView) findViewById(R.id.detail_view)).resetRowStyle(((DetailView) findViewById(R.id.detail_view)).indexOfRow("DATE_ROW"));
                    isValid = false;
                }
            }
        } else {
            // Because of the short-circuit, the schedule group's validate runs only when every
            // earlier check passed.
            isValid = isValid && this.scheduleGroup.validate((DetailView) findViewById(R.id.detail_view));
        }
        if (!isValid) {
            return;
        }
        // While a validation task is running, another tap does nothing, so the service is not
        // called twice.
        ValidatePaymentEditTask validateEditTask = (ValidatePaymentEditTask) this.taskContext.getTask(ValidatePaymentEditTask.class);
        if (validateEditTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // The date is read from the same place dateSelectListener writes it.
        String dateObject = null;
        if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct()) && this.referenceResponse.getRecurrence() == null) {
            dateObject = this.merchantDateRow.getDateButton().getText().toString();
        } else if (this.referenceResponse.getRecurrence() != null) {
            EditTransactionScheduleDetailRowGroup group = this.scheduleGroup;
            dateObject = group.getDate();
        } else {
            dateObject = this.dateRow.getButtonText();
        }
        Date selectedDate = StringUtil.parseDisplayDate(dateObject);
        // For a merchant on send-on, position 0, the date becomes the process date and the due
        // date is cleared. On deliver-by the reverse happens. Every other case sets only the due
        // date.
        if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct()) && this.referenceResponse.getRecurrence() == null) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("DATE_ROW");
            SpinnerDateDetailRow dateRow2 = (SpinnerDateDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            if (dateRow2.spinner.getSelectedItemPosition() == 0) {
                this.referenceResponse.setProcessDate(StringUtil.toServiceDate(selectedDate));
                this.referenceResponse.setDueDate(null);
            } else {
                this.referenceResponse.setDueDate(StringUtil.toServiceDate(selectedDate));
                this.referenceResponse.setProcessDate(null);
            }
        } else {
            this.referenceResponse.setDueDate(StringUtil.toServiceDate(selectedDate));
        }
        // Without a valid PAY_FROM selection the funding account id is left as it was. If the row
        // is missing, -999 is sent.
        int payFromRow = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("PAY_FROM");
        boolean hasPayFriomSpinner = payFromRow >= 0;
        if (hasPayFriomSpinner) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("PAY_FROM");
            JPSpinnerDetailRow spinnerRow = (JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            if (spinnerRow.hasValidSelection()) {
                Account account = this.fundingAccounts.get(spinnerRow.getSelectedPosition());
                this.referenceResponse.setFundingAccountId(account.getId());
            }
        } else {
            this.referenceResponse.setFundingAccountId("-999");
        }
        // The chosen option is also kept in selectedOption for the verify intent and the HELOC
        // dialog state.
        boolean hasPaymentSpinner2 = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("PAYMENT_OPTIONS") >= 0;
        if (hasPaymentSpinner2) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("PAYMENT_OPTIONS");
            JPSpinnerDetailRow spinnerRow2 = (JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            if (spinnerRow2.hasValidSelection()) {
                PaymentOption payOption = this.paymentOptions.get(spinnerRow2.getSelectedPosition());
                this.selectedOption = payOption;
                this.referenceResponse.setPaymentOptionId(payOption.getId());
            }
        } else {
            this.referenceResponse.setPaymentOptionId("-999");
        }
        // Copies the AMOUNT text even when the row is hidden. The payment-option listener blanks
        // it when it hides it.
        boolean hasAmount = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("AMOUNT") >= 0;
        if (hasAmount) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("AMOUNT");
            AmountDetailRow amountRow2 = (AmountDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            this.referenceResponse.setAmount(new Dollar(amountRow2.amountView.getText().toString()));
        }
        boolean hasOtherFees = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("OTHER_FEES") >= 0;
        if (hasOtherFees) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("OTHER_FEES");
            AmountDetailRow amountRow3 = (AmountDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            this.referenceResponse.setOtherFees(new Dollar(amountRow3.amountView.getText().toString()));
        }
        boolean hasUnpaidFees = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("UNPAID_LATE") >= 0;
        if (hasUnpaidFees) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("UNPAID_LATE");
            AmountDetailRow amountRow4 = (AmountDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            this.referenceResponse.setUnpaidLateCharges(new Dollar(amountRow4.amountView.getText().toString()));
        }
        // Sends the chosen advance option's id and amount. With no selection, position -1, it
        // sends -999 and leaves the amount as it was.
        boolean hasAdvPayment = ((DetailView) findViewById(R.id.detail_view)).indexOfRow("ADV_PAYMENT_OPTIONS") >= 0;
        if (hasAdvPayment) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("ADV_PAYMENT_OPTIONS");
            JPSpinnerDetailRow spinnerRow3 = (JPSpinnerDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            int advPaymentRowValueIndex = spinnerRow3.getSelectedPosition();
            if (advPaymentRowValueIndex != -1) {
                PaymentOption payOption2 = this.advancePaymentOptions.get(advPaymentRowValueIndex);
                this.referenceResponse.setAdvancedPaymentOptionId(payOption2.getId());
                this.referenceResponse.setAdvancedPaymentAmount(new Dollar(payOption2.getAmount()));
            } else {
                this.referenceResponse.setAdvancedPaymentOptionId("-999");
            }
        }
        // Lock rows are looked up by "lockRow" plus the lock id, and rows that are not
        // found are left out. The response's lock list is always replaced, with an empty list when
        // nothing matches.
        List<PaymentLock> paymentLocks = new ArrayList<>();
        List<PaymentLock> refLocks = this.referenceResponse.getPaymentLocks();
        if (refLocks != null) {
            int size = refLocks.size();
            for (int i = 0; i < size; i++) {
                String lockRowId = "lockRow" + refLocks.get(i).getId();
                if (((DetailView) findViewById(R.id.detail_view)).hasRow(lockRowId)) {
                    AmountDetailRow amountRow5 = (AmountDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById(lockRowId);
                    PaymentLock lock = new PaymentLock();
                    // The lock's name is taken from the row label built in createPaymentLockRows,
                    // not from the response's lock name.
                    lock.setName(amountRow5.getLabel());
                    lock.setAmount(new Dollar(amountRow5.amountView.getText().toString()).getAmount());
                    lock.setId(refLocks.get(i).getId());
                    paymentLocks.add(lock);
                }
            }
        }
        this.referenceResponse.setPaymentLocks(paymentLocks);
        if (((DetailView) findViewById(R.id.detail_view)).hasRow("ADDITIONAL_PRINCIPAL")) {
            AmountDetailRow addlPrincipalRow = (AmountDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("ADDITIONAL_PRINCIPAL");
            this.referenceResponse.setAdditionalPrincipalAmount(new Dollar(addlPrincipalRow.amountView.getText().toString()));
        }
        if (((DetailView) findViewById(R.id.detail_view)).hasRow("ADDITIONAL_INTEREST")) {
            AmountDetailRow addlInterestRow = (AmountDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("ADDITIONAL_INTEREST");
            this.referenceResponse.setAdditionalInterestAmount(new Dollar(addlInterestRow.amountView.getText().toString()));
        }
        if (((DetailView) findViewById(R.id.detail_view)).hasRow("ADDITIONAL_ESCROW")) {
            AmountDetailRow addlEscrowRow = (AmountDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("ADDITIONAL_ESCROW");
            this.referenceResponse.setAdditionalEscrowAmount(new Dollar(addlEscrowRow.amountView.getText().toString()));
        }
        if (((DetailView) findViewById(R.id.detail_view)).hasRow("TOTAL")) {
            AmountDetailRow totalRow = (AmountDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("TOTAL");
            this.referenceResponse.setTotalPaymentAmount(new Dollar(totalRow.amountView.getText().toString()));
        }
        if (((DetailView) findViewById(R.id.detail_view)).hasRow("MEMO")) {
            this.referenceResponse.setMemo(((DetailView) findViewById(R.id.detail_view)).getRowById("MEMO").getStringValue());
        }
        // The frequency comes from the spinner position in frequencyRow.frequencyOptions. Sub-frequency
        // 2 is overwritten only when the row has a second label.
        if (this.referenceResponse.getRecurrence() != null) {
            FrequencyDetailRow frequencyRow = this.scheduleGroup.frequencyRow;
            this.referenceResponse.getRecurrence().setFrequency(frequencyRow.frequencyOptions.get(frequencyRow.spinner.getSelectedItemPosition()).getId());
            FrequencyDetailRow frequencyRow2 = this.scheduleGroup.frequencyRow;
            this.referenceResponse.getRecurrence().setFrequencyLabel(frequencyRow2.frequencyOptions.get(frequencyRow2.spinner.getSelectedItemPosition()).getLabel());
            this.referenceResponse.getRecurrence().setSubFrequency1(this.scheduleGroup.subFrequencyRow.getSelectedFirstId());
            if (this.scheduleGroup.subFrequencyRow.getSelectedSecondId() != null) {
                this.referenceResponse.getRecurrence().setSubFrequency2(this.scheduleGroup.subFrequencyRow.getSelectedSecondId());
            }
            // Open-ended comes from the remaining-payments checkbox, and the remaining count from
            // its text field.
            this.referenceResponse.getRecurrence().setOpenEnded(this.scheduleGroup.remainingPaymentsRow.getCheckBox().isChecked());
            this.referenceResponse.getRecurrence().setRemainingPayments(this.scheduleGroup.remainingPaymentsRow != null ? this.scheduleGroup.remainingPaymentsRow.getValueEditText().getText().toString() : null);
            EditTransactionScheduleDetailRowGroup group = this.scheduleGroup;
            // The schedule group's date becomes the deliver-by date sent with the recurrence.
            this.referenceResponse.setDeliverBy(group.getDate());
        }
        // The response goes in a one-element array, which runInBackground reads as params[0].
        validateEditTask.execute(new BillPayEditReferenceResponse[]{this.referenceResponse});
    }

    /**
     * Clears the list first, so repeated calls rebuild it instead of appending. Items follow
     * advancePaymentOptions order, so a spinner position maps straight to an option in submit.
     */
    private void setupAdvPaymentAdapter() {
        this.advPaymentItems.clear();
        String[] from = {"label", "value"};
        int[] to = {com.braletec.sig.android.quickpay.R.id.label, com.braletec.sig.android.quickpay.R.id.value};
        for (PaymentOption option : this.advancePaymentOptions) {
            HashMap<String, String> map = new HashMap<>();
            String value = new Dollar(option.getAmount()).formatted();
            // A blank label becomes an empty string, so the adapter never binds a null.
            map.put("label", StringUtil.isBlank(option.getLabel()) ? "" : option.getLabel());
            map.put("value", value);
            map.put("id", option.getId());
            this.advPaymentItems.add(map);
        }
        this.advPaymentAdapter = new HintPlaceholderAdapter(getBaseContext(), this.advPaymentItems, from, to, ((JPSpinnerDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("ADV_PAYMENT_OPTIONS")).getHint());
        ((JPSpinnerDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("ADV_PAYMENT_OPTIONS")).setAdapter(this.advPaymentAdapter);
    }

    /**
     * Builds one item per payment option, in list order, and attaches the adapter to
     * PAYMENT_OPTIONS. It then preselects the response's default option when one matches.
     */
    private void setupPaymentOptionAdapter() {
        ArrayList<Map<String, String>> payItems = new ArrayList<>();
        String[] from = {"label", "value", "note"};
        int[] to = {com.braletec.sig.android.quickpay.R.id.label, com.braletec.sig.android.quickpay.R.id.value, R.id.note};
        for (PaymentOption option : this.paymentOptions) {
            String label = option.getLabel();
            HashMap<String, String> map = new HashMap<>();
            // A valid non-zero amount is formatted, and an invalid or zero amount shows blank,
            // except that the payoff option keeps a zero amount. When a formatted payoff amount
            // parses to zero, the listener resets the row on selection.
            Dollar optionAmount = new Dollar(option.getAmount());
            // A zero amount is only shown for the payoff option
            String amountText = optionAmount.isValid() && (!optionAmount.isZero() || getString(R.string.payoff_amount).equals(label)) ? optionAmount.formatted() : "";
            // The note prefers the short description, then the sub-label, then an empty string. A
            // blank note makes the listener hide the note view.
            String description;
            if (StringUtil.isBlank(option.getShortDescription())) {
                description = StringUtil.isBlank(option.getSubLabel()) ? "" : option.getSubLabel();
            } else {
                description = option.getShortDescription();
            }
            map.put("label", label);
            map.put("value", amountText);
            map.put("note", description);
            map.put("id", option.getId());
            // Stored as text because the map holds strings. The listener reads it back with
            // Boolean.valueOf.
            map.put("amountRequired", String.valueOf(option.isAmountRequired()));
            payItems.add(map);
        }
        this.paymentOptionAdapter = new ListAdapterWithRowDisabling(getBaseContext(), payItems, from, to, getString(R.string.select_a_payment));
        ((JPSpinnerDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("PAYMENT_OPTIONS")).setAdapter(this.paymentOptionAdapter);
        // findPaymentOptionIndex returns either -1 or a real index, so this block runs only when
        // the default option exists.
        int optionIndex = findPaymentOptionIndex(this.referenceResponse.getDefaultPaymentOptionId());
        if (optionIndex != -1) {
            JPSpinnerDetailRow spinnerRow = (JPSpinnerDetailRow) ((DetailView) findViewById(R.id.detail_view)).getRowById("PAYMENT_OPTIONS");
            if (optionIndex < 0) {
                spinnerRow.spinner.setSelection(spinnerRow.spinner.getCount());
            } else {
                spinnerRow.spinner.setSelection(optionIndex, false);
            }
        }
    }

    /**
     * A linear search that compares each option's id, parsed as an int, with optionId and returns
     * the first position that matches. For ids "12" and "40" and an optionId of 40 it returns 1. A
     * null list or no match gives -1, and a non-numeric id throws NumberFormatException.
     */
    private int findPaymentOptionIndex(int optionId) {
        int i = 0;
        if (this.paymentOptions != null) {
            for (PaymentOption paymentOption : this.paymentOptions) {
                if (Integer.parseInt(paymentOption.getId()) == optionId) {
                    return i;
                }
                i++;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Gives the lower bound for the non-recurring calendar. A merchant on send-on, position 0,
     * uses the earliest process date, and every other case uses the earliest due date.
     */
    private String getEarliestDate() {
        if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct())) {
            DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView.indexOfRow("DATE_ROW");
            SpinnerDateDetailRow dateRow = (SpinnerDateDetailRow) (detailView.rows != null && rowIndex >= 0 ? detailView.getFlatRows()[rowIndex] : null);
            if (dateRow.spinner.getSelectedItemPosition() == 0) {
                return this.referenceResponse.getEarliestProcessDate();
            }
            return this.referenceResponse.getEarliestDueDate();
        }
        return this.referenceResponse.getEarliestDueDate();
    }

    /**
     * An argument of 0 means send-on: it uses the response's send-on date, or the earliest process
     * date when a process date is set. Any other value means deliver-by, then due date. When
     * nothing is set it returns "", so the button shows whatever toDisplayDate makes of an empty
     * string.
     */
    private String getDefaultDateFor(int sendOnOrDeliverBy) {
        String defaultDate = "";
        if (sendOnOrDeliverBy == 0) {
            if (StringUtil.isNotBlank(this.referenceResponse.getSendOn())) {
                defaultDate = this.referenceResponse.getSendOn();
            } else if (StringUtil.isNotBlank(this.referenceResponse.getProcessDate())) {
                defaultDate = this.referenceResponse.getEarliestProcessDate();
            }
        } else if (StringUtil.isNotBlank(this.referenceResponse.getDeliverBy())) {
            defaultDate = this.referenceResponse.getDeliverBy();
        } else if (StringUtil.isNotBlank(this.referenceResponse.getDueDate())) {
            defaultDate = this.referenceResponse.getDueDate();
        }
        return defaultDate;
    }

    /**
     * Creates only dialog -2000. A recurring edit gets a calendar limited to the response's
     * available dates, with a flag that is true only for CREDIT_CARD. Other edits get a range from
     * getEarliestDate to 365 days after today.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == -2000) {
            if (this.referenceResponse.getRecurrence() != null) {
                boolean moveMoney = "CREDIT_CARD".equalsIgnoreCase(this.referenceResponse.getProduct());
                CalendarDialog datePickerDialog = createCalendarDialog(this.referenceResponse.getAvailableDates(), this.dateSelectListener, moveMoney);
                EditTransactionScheduleDetailRowGroup group = this.scheduleGroup;
                String selectedDate = group.getDate();
                Date date = StringUtil.parseDisplayDate(selectedDate);
                // An unparsable or blank current date falls back to the dialog's minimum date.
                datePickerDialog.selectedDate = date == null ? datePickerDialog.minDate.getTime() : date;
                datePickerDialog.setSelectedDate(datePickerDialog.selectedDate);
                return datePickerDialog;
            }
            Calendar earliestDate = Calendar.getInstance();
            earliestDate.setTime(StringUtil.parseServiceDate(getEarliestDate()));
            if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct())) {
                Calendar latestDate = Calendar.getInstance();
                latestDate.add(Calendar.DATE, 365);
                CalendarDialog datePicker = new CalendarDialog(this, this.dateSelectListener, true, true, earliestDate, latestDate, true, null);
                Date selectedDate2 = StringUtil.parseDisplayDate(this.merchantDateRow.getDateButton().getText().toString());
                datePicker.selectedDate = selectedDate2 == null ? datePicker.minDate.getTime() : selectedDate2;
                datePicker.setSelectedDate(datePicker.selectedDate);
                return datePicker;
            }
            Calendar latestDate2 = Calendar.getInstance();
            latestDate2.add(Calendar.DATE, 365);
            CalendarDialog dateDialog = new CalendarDialog(this, this.dateSelectListener, true, true, earliestDate, latestDate2, true, null);
            // A blank button text skips parsing, so the calendar opens on its minimum date.
            Date selectedDate22 = StringUtil.isBlank(this.dateRow.getButtonText()) ? null : StringUtil.parseDisplayDate(this.dateRow.getButtonText());
            dateDialog.selectedDate = selectedDate22 == null ? dateDialog.minDate.getTime() : selectedDate22;
            dateDialog.setSelectedDate(dateDialog.selectedDate);
            return dateDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs before each display of dialog -2000, so the dates and bounds follow the latest fetch
     * and the current selection. minDate is replaced only at the end, so the fallbacks above use
     * the dialog's previous minimum.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == -2000) {
            CalendarDialog calDialog = (CalendarDialog) dialog;
            Calendar earliestCal = Calendar.getInstance();
            if (this.referenceResponse.getRecurrence() != null) {
                EditTransactionScheduleDetailRowGroup group = this.scheduleGroup;
                Date date2 = StringUtil.parseDisplayDate(group.getDate());
                calDialog.selectedDate = date2 == null ? calDialog.minDate.getTime() : date2;
                calDialog.setSelectedDate(calDialog.selectedDate);
                // The latest available dates come from referenceResponse, which
                // RetrieveAvailableDatesTask updates. The maximum is one day past the last entry,
                // and the minimum is the first entry.
                String[] availableDates = this.referenceResponse.getAvailableDates();
                calDialog.setAvailableDates(availableDates);
                Calendar latestCal = Calendar.getInstance();
                latestCal.setTime(StringUtil.parseServiceDate(availableDates[availableDates.length - 1]));
                latestCal.add(Calendar.DATE, 1);
                calDialog.maxDate = latestCal;
                EditTransactionScheduleDetailRowGroup group2 = this.scheduleGroup;
                Date date3 = StringUtil.parseDisplayDate(group2.getDate());
                calDialog.selectedDate = date3 == null ? calDialog.minDate.getTime() : date3;
                calDialog.setSelectedDate(calDialog.selectedDate);
                earliestCal.setTime(StringUtil.parseDate(availableDates[0]));
            } else {
                if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct())) {
                    Date date4 = StringUtil.parseDisplayDate(this.merchantDateRow.getDateButton().getText().toString());
                    // Merchant position 1, deliver-by, highlights a due date. Send-on highlights a
                    // process date.
                    if (this.merchantDateRow.getSelectedPosition() == 1) {
                        ((CalendarDialog) dialog).selectDueDate(date4);
                    } else {
                        ((CalendarDialog) dialog).selectProcessDate(date4);
                    }
                } else {
                    Date date5 = StringUtil.parseDisplayDate(this.dateRow.getButtonText());
                    calDialog.selectedDate = date5 == null ? calDialog.minDate.getTime() : date5;
                    calDialog.setSelectedDate(calDialog.selectedDate);
                }
                earliestCal.setTime(StringUtil.parseServiceDate(getEarliestDate()));
            }
            calDialog.minDate = earliestCal;
        }
    }

    /**
     * Clears each row's label drawables and resets every row. Child view i is treated as row i.
     * When that child is missing, a throwaway TextView takes the call.
     */
    @Override
    public final void resetForm() {
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);
        for (int i = 0; i < detailView.rows.length; i++) {
            View container = detailView.getChildAt(i);
            TextView lblView = container != null ? (TextView) container.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(detailView.getContext());
            lblView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            detailView.rows[i].reset();
        }
        DetailView detailView2 = (DetailView) findViewById(R.id.detail_view);
        // The REMAINING row's label is cleared separately by id.
        View container2 = detailView2.getChildAt(detailView2.indexOfRow("REMAINING"));
        TextView lblView2 = container2 != null ? (TextView) container2.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(detailView2.getContext());
        lblView2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The merchant date goes back to the deliver-by default with the spinner on position 1,
        // the same state onAuthenticatedCreate sets up.
        if ("MERCHANT".equalsIgnoreCase(this.referenceResponse.getProduct()) && this.referenceResponse.getRecurrence() == null) {
            String defaultDate = getDefaultDateFor(1);
            this.merchantDateRow.getDateButton().setText(StringUtil.toDisplayDate(defaultDate));
            DetailView detailView3 = (DetailView) findViewById(R.id.detail_view);
            int rowIndex = detailView3.indexOfRow("DATE_ROW");
            JPSpinnerDetailRow dateRow0 = (JPSpinnerDetailRow) (detailView3.rows != null && rowIndex >= 0 ? detailView3.getFlatRows()[rowIndex] : null);
            dateRow0.spinner.setSelection(1);
        }
    }

    /**
     * Sends the edited reference response to the bill-pay service off the main thread. It then
     * routes the result to an error list, an error dialog that leads to the verify screen, or the
     * verify screen directly.
     */
    public static class ValidatePaymentEditTask extends PleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... params) {
            BillPayEditReferenceResponse[] billPayRefResponse = (BillPayEditReferenceResponse[]) params;
            ((BillPayEditActivity) this.activity).getApplication();
            ChaseApplication.getServiceRegistry();
            // The service is created from the application singleton's context and called with the
            // response submit placed at params[0].
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).editPayment(billPayRefResponse[0]);
        }

        /**
         * The checks are tested in a fixed order and only the first that matches runs: inactive
         * HELOC, repeated saved transaction, daily limit, then the duplicate-payment warning or
         * the general error queue.
         */
        @Override
        protected final void onTaskComplete(Object result) {
            BillPayEditResponse editResponse = (BillPayEditResponse) result;
            boolean helocDailyLimitError = editResponse.hasErrorCode("50532");
            boolean duplicatedPaymentWarning = editResponse.hasErrorCode("11046");
            boolean helocInactiveError = editResponse.hasErrorCode("51214");
            boolean repeatSavedTransactionError = editResponse.hasErrorCode("51475");
            // Fatal errors show the error list and keep the user on this screen with nothing else
            // started.
            if (editResponse.hasFatalErrors()) {
                UiHelper.showErrorListDialog((BillPayEditActivity) this.activity, editResponse.getErrorMessages());
                return;
            }
            // A transaction is started with a top-clearing accounts intent before the verify
            // screen opens. onResume ends it when the user returns here.
            Intent accountsIntent = new Intent(((BillPayEditActivity) this.activity).getApplicationContext(), AccountsActivity.class);
            accountsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CustomerTransactionManager.startTransaction(accountsIntent);
            Intent intent = new Intent(((BillPayEditActivity) this.activity).getBaseContext(), BillPayEditVerifyActivity.class);
            intent.putExtra("payment_edit", editResponse);
            intent.putExtra("bill_pay_edit_reference_details", ((BillPayEditActivity) this.activity).referenceResponse);
            intent.putExtra("payment_option", ((BillPayEditActivity) this.activity).selectedOption);
            intent.putExtra("cutOffWarning", editResponse.getCutOffWarning());
            // The popped error is shown in a dialog that carries the verify intent. Its state is
            // copied to the activity so onSaveInstanceState can persist it and the dialog can come
            // back after re-creation.
            if (helocInactiveError) {
                IServiceError helocError = editResponse.popErrorWithCode("51214");
                intent.putExtra("queued_errors", (Serializable) editResponse.getErrorMessages());
                ((BillPayEditActivity) this.activity).editResponse = editResponse;
                ((BillPayEditActivity) this.activity).helocSelectedOption = ((BillPayEditActivity) this.activity).selectedOption;
                ((BillPayEditActivity) this.activity).helocErrorMessages = editResponse.getErrorMessages();
                ((BillPayEditActivity) this.activity).helocError = helocError;
                BillPayEditActivity ownerActivity = (BillPayEditActivity) this.activity;
                String listenerId = "dialogErrorFinishStartActivity";
                ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(ownerActivity, listenerId, helocError.getTitle(), helocError.getMessage(), intent), ownerActivity);
            } else if (repeatSavedTransactionError) {
                IServiceError formValException = editResponse.popErrorWithCode("51475");
                intent.putExtra("queued_errors", (Serializable) editResponse.getErrorMessages());
                BillPayEditActivity ownerActivity2 = (BillPayEditActivity) this.activity;
                String listenerId2 = "dialogErrorFinishStartActivity";
                ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(ownerActivity2, listenerId2, formValException.getTitle(), formValException.getMessage(), intent), ownerActivity2);
            } else if (helocDailyLimitError) {
                List<IServiceError> errors = new ArrayList<>();
                errors.add(new ServiceError("50532", ((BillPayEditActivity) this.activity).getString(R.string.payment_overdraft_warning), false));
                intent.putExtra("queued_errors", (Serializable) errors);
                ((BillPayEditActivity) this.activity).startActivity(intent);
            } else {
                // A duplicate-payment warning passes only its message, under its own extra, and
                // queues no errors. Otherwise all of the response's error messages are queued.
                if (duplicatedPaymentWarning) {
                    IServiceError warning = editResponse.getErrorWithCode("11046");
                    intent.putExtra("duplicatedPaymentWarning", warning.getMessage());
                } else {
                    intent.putExtra("queued_errors", (Serializable) editResponse.getErrorMessages());
                }
                ((BillPayEditActivity) this.activity).startActivity(intent);
            }
        }
    }

    /**
     * Fetches the dates on which a recurring payment can be scheduled, then resets the schedule
     * date. It reads scheduleGroup, so it can run only for edits with a recurrence.
     */
    public static class RetrieveAvailableDatesTask extends WaitSpinnerTask {

        @Override
        protected final Object runInBackground(Object... params) {
            String[] accountNumber = (String[]) params;
            Recurrence recurrence = ((BillPayEditActivity) this.activity).scheduleGroup.getRecurrence();
            BillPayEditReferenceResponse referenceResponse = ((BillPayEditActivity) this.activity).referenceResponse;
            ((BillPayEditActivity) this.activity).getApplication();
            ChaseApplication.getServiceRegistry();
            // The fetch uses the schedule group's current recurrence, the product, the funding
            // account id from params[0] and the payee id.
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).fetchAvailableDates(recurrence, referenceResponse.getProduct(), accountNumber[0], referenceResponse.getBillPayPayee().getId());
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayEditReferenceResponse response = (BillPayEditReferenceResponse) result;
            // On fatal errors the stored available dates stay unchanged and an error list is
            // shown.
            if (response.hasFatalErrors()) {
                UiHelper.showErrorListDialog((BillPayEditActivity) this.activity, response.getErrorMessages());
                return;
            }
            // The new dates are stored on referenceResponse, where onPrepareDialog reads them when
            // the calendar is next shown.
            String[] availableDates = response.getAvailableDates();
            ((BillPayEditActivity) this.activity).referenceResponse.setAvailableDates(availableDates);
            EditTransactionScheduleDetailRowGroup group = ((BillPayEditActivity) this.activity).scheduleGroup;
            Date currentlySelectedDate = StringUtil.parseDisplayDate(group.getDate());
            Calendar selectedDateCal = Calendar.getInstance();
            selectedDateCal.setTime(currentlySelectedDate);
            // The loop parses each returned date in turn. When it ends, the schedule date is set
            // to the first available date, whatever was selected before.
            int i = 0;
            while (true) {
                if (i < availableDates.length) {
                    Calendar availCalendar = Calendar.getInstance();
                    availCalendar.setTime(StringUtil.parseServiceDate(availableDates[i]));
                    i++;
                } else {
                    ((BillPayEditActivity) this.activity).scheduleGroup.setDateValue(StringUtil.toDisplayDate(response.getAvailableDates()[0]));
                    return;
                }
            }
        }

        /**
         * Stops the date row's progress indicator and enables submit again.
         */
        @Override
        public final void hideSpinner() {
            ((BillPayEditActivity) this.activity).scheduleGroup.getDateRow().showProgress(false);
            disableSubmit(false);
        }

        /**
         * Shows progress on the date row and disables submit, so the form cannot be submitted
         * while dates are loading.
         */
        @Override
        public final void showSpinner() {
            ((BillPayEditActivity) this.activity).scheduleGroup.getDateRow().showProgress(true);
            disableSubmit(true);
        }

        /**
         * Enabled, focusable and clickable are switched together, so the submit view cannot be
         * reached by touch or focus while disabled.
         */
        private void disableSubmit(boolean disable) {
            View view = ((BillPayEditActivity) this.activity).findViewById(R.id.layout_submit);
            if (disable) {
                view.setEnabled(false);
                view.setFocusable(false);
                view.setClickable(false);
                return;
            }
            view.setEnabled(true);
            view.setFocusable(true);
            view.setClickable(true);
        }
    }
}
