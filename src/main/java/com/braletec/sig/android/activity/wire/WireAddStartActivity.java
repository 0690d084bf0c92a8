/*
 * Collects a single wire payment: a recipient and a source account from two spinners, an amount, a
 * delivery date and three optional text rows that stay collapsed behind a toggle button. On
 * resume, a paperless profile gets its payees either from the saved bundle or from
 * GetWireRecipientsTask, and either path fills the spinners through populateSpinners. Picking a
 * payee fills in a default date and, when the payee id changes, runs GetWireRecipientDetailsTask,
 * which prefills two message rows and clears the memo. Submit checks the form, builds a
 * WireTransaction and runs SubmitWireVerificationTask, which opens WireAddVerifyActivity. The
 * static payee and account fields are shared by the activity and its static nested tasks.
 */
package com.braletec.sig.android.activity.wire;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.AbstractAddActivity;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.ServiceError;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.service.wire.WireGetPayeesResponse;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.CalendarButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

@ScreenDetail(values = "wires/payment/add/enter")
@MoveMoneyFlow
public class WireAddStartActivity extends AbstractAddActivity {
    /**
     * Key for the PAY_FROM spinner position in onSaveInstanceState. The PAY_TO position is saved
     * under a literal key beside it.
     */
    private final String fromRowSpinnerKey = "FROM_ROW_SPINNER_INDEX";
    /**
     * Its visibility also serves as the expanded state. onSaveInstanceState saves
     * memo_fields_visible as true whenever this button is not VISIBLE.
     */
    private Button memoToggleButton;
    /**
     * Static, so the static tasks can write it. GetWireRecipientsTask fills it from getAccounts
     * and checks it for emptiness before populating spinners.
     */
    private static ArrayList<IAccount> accounts;
    /**
     * Set from the first payee in a details response. Only the task that sets it reads it.
     */
    private static Payee recipientPayee;
    /**
     * The payee whose details were last requested. Comparing payee ids with it keeps a repeated
     * selection from fetching again. resetForm clears it so the next selection fetches anew.
     */
    private static Payee previousPayee;
    /**
     * Supplies the payee id, nickname and account mask to the submitted transaction, and is saved
     * and restored across recreation.
     */
    private static Payee selectedPayee;
    /**
     * The code treats positions in the PAY_TO spinner as indexes into this list, in the listener
     * and in getEarliestDeliveryCalendar.
     */
    private static ArrayList<Payee> payees;
    /**
     * Assigned in the instance initializer near the end of the class. That block runs at
     * construction, before onAuthenticatedCreate, so the listener is already set when the PAY_TO
     * row receives it.
     */
    private AdapterView.OnItemSelectedListener onPayeeSelectedListener;


    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        setTitle(R.string.title_wire_add_start);
        ((Button) findViewById(R.id.toolbar_title)).setText(R.string.wire_add_start_text);
        // Drives both the toggle button's visibility and the hideIf flags of the three optional
        // rows built below.
        final boolean memoFieldsVisible = BundleUtil.getBoolean(savedInstanceState, "memo_fields_visible");

        // Expands the optional rows only when the required fields pass validateForm. Otherwise it
        // shows the must-fill-out dialog and leaves the form as it is.
        View.OnClickListener memoToggleListener = new View.OnClickListener() {
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance().trackViewClick(view);
                if (validateForm()) {
                    DetailView detailView = (DetailView) findViewById(R.id.detail_view);

                    for (String hiddenField : new String[]{"MESSAGE_TO_RECIPIENT", "TO_RECIPIENT_BANK",
                            "MEMO"}) {
                        AbstractDetailRow r = getRowById(detailView, hiddenField);
                        // Each of the three rows flips its hidden state. Because the button is
                        // then hidden, this runs once per form.
                        r.toggleHidden();
                    }
                    // The toggle is one-way. It stays hidden until resetForm or a restore with memo
                    // fields hidden.
                    memoToggleButton.setVisibility(View.GONE);
                    // Every row is restyled because the set of visible rows has just changed.
                    for (int i = 0; i < detailView.getFlatRows().length; i++) {
                        detailView.styleRow(i);
                    }
                    //If the memo toggle button was clicked and the form is valid,
                    //give accessibility focus to the first memo row.
                    AbstractDetailRow row = getRowById(detailView, "MESSAGE_TO_RECIPIENT");
                    row.getRowView().requestFocus();
                } else {
                    ChaseDialogFragment.show(TransfersDialogUtil.mustFillOutFieldsDialog(), WireAddStartActivity.this);
                }
            }
        };

        memoToggleButton = (Button) findViewById(R.id.memoButton);

        memoToggleButton.setContentDescription(String.format("%s %s", getString(R.string.description_wire_add_start), getString(
                R.string.wire_add_start_text_4)));

        // When the rows were expanded before a restore, this code does not make the button
        // visible, so it keeps whatever visibility the layout gives it.
        if (!memoFieldsVisible) {
            memoToggleButton.setVisibility(View.VISIBLE);
        }
        memoToggleButton.setOnClickListener(memoToggleListener);

        // The saved texts become the starting values of the three optional rows, or null when no
        // key was saved.
        String msgToRecipient = BundleUtil.getValueOrDefault(savedInstanceState, "MESSAGE_TO_RECIPIENT", null);
        String msgToBank = BundleUtil.getValueOrDefault(savedInstanceState, "TO_RECIPIENT_BANK", null);
        String memo = BundleUtil.getValueOrDefault(savedInstanceState, "MEMO", null);

        DetailView detailView = (DetailView) this.findViewById(R.id.detail_view);
        // Seven rows in a fixed order. Later code finds them by id through indexOfRow or
        // getDetailRow, not by array index.
        AbstractDetailRow[] rows = new AbstractDetailRow[7];
        rows[0] = new JPSpinnerDetailRow(getString(R.string.recipient)).withId("PAY_TO");
        rows[1] = new JPSpinnerDetailRow(getString(R.string.label_pay_from)).withId("PAY_FROM");
        AmountDetailRow amountRow = (AmountDetailRow) ((AmountDetailRow) new AmountDetailRow(getString(R.string.label_amount_2),
                new Dollar("")).withId("AMOUNT")).withHint(getString(R.string.hint_amount_2));
        amountRow.textChangeMode = 12;
        rows[2] = amountRow;
        ButtonDetailRow dateRow = (ButtonDetailRow) ((ButtonDetailRow) new CalendarButtonDetailRow(getString(R.string.label_memo),
                "").withHint(getString(R.string.hint_date))).withId("DATE");
        // Tapping the date row opens dialog id -2000, which onCreateDialog builds as a bounded
        // calendar.
        dateRow.clickListener = new ShowDialogListener(WireAddStartActivity.this, -2000);
        rows[3] = dateRow;
        EditTextDetailRow recipientMessageRow = ((EditTextDetailRow) ((EditTextDetailRow)
                new EditTextDetailRow(
                        getString(R.string.label_memo_4), msgToRecipient
                ).withHint(getString(R.string.hint_optional))).withId("MESSAGE_TO_RECIPIENT"))
                .withFormat(7);
        // The recipient message is capped at 140 characters. The bank message and memo rows below
        // are capped at 100.
        recipientMessageRow.maxLength = 140;
        // Hidden while collapsed. The row that hideIf returns is the one stored in the array.
        rows[4] = recipientMessageRow.hideIf(!memoFieldsVisible);
        EditTextDetailRow bankMessageRow = ((EditTextDetailRow) ((EditTextDetailRow)
                new EditTextDetailRow(
                        getString(R.string.label_memo_3), msgToBank
                ).withHint(getString(R.string.hint_optional))).withId("TO_RECIPIENT_BANK"))
                .withFormat(7);
        bankMessageRow.maxLength = 100;
        rows[5] = bankMessageRow.hideIf(!memoFieldsVisible);
        EditTextDetailRow memoRow = ((EditTextDetailRow) ((EditTextDetailRow)
                new EditTextDetailRow(
                        getString(R.string.memo), memo
                ).withHint(getString(R.string.hint_optional))
        ).withId("MEMO")).withFormat(7);
        memoRow.maxLength = 100;
        rows[6] = memoRow.hideIf(!memoFieldsVisible);
        detailView.setRows(rows);

        ((JPSpinnerDetailRow) getDetailRow("PAY_TO")).setItemSelectedListener(
                onPayeeSelectedListener);
        ((JPSpinnerDetailRow) getDetailRow("PAY_TO")).setItemSelectedListener(
                onPayeeSelectedListener);

        // Setting previousPayee to the restored payee keeps the listener from fetching details
        // again for the same payee. A fetch would clear the memo and overwrite the restored
        // message rows.
        if (BundleUtil.hasKey(savedBundle, "selectedPayee")) {
            selectedPayee = (Payee) savedBundle.getSerializable("selectedPayee");
            previousPayee = selectedPayee;
        }

        // With payees in the saved bundle, the spinners are filled at once without a service call.
        if (BundleUtil.hasKey(savedBundle, "wirePayees")) {
            payees = (ArrayList<Payee>) savedBundle.getSerializable("wirePayees");
            populateSpinners();
        }

        View.OnClickListener submitClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                boolean isFormValid = false;
                BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
                if (validateForm()) {
                    isFormValid = true;
                }
                if (isFormValid) {
                    // Every field is read from the rows by id. The form has already passed
                    // validateForm, so the required rows hold values.
                    WireTransaction wireTransaction = new WireTransaction();

                    DetailView detailView = (DetailView) WireAddStartActivity.this.findViewById(R.id.detail_view);
                    wireTransaction.setAmount((Dollar)
                            detailView.getFlatRows()[detailView.indexOfRow("AMOUNT")].getValue());

                    detailView = (DetailView) WireAddStartActivity.this.findViewById(R.id.detail_view);
                    // The date row holds display text. It is parsed with parseDisplayDate and then
                    // re-formatted with formatServiceDate into the service form.
                    wireTransaction.setDeliverByDate(
                            StringUtil.formatServiceDate(
                                    StringUtil.parseDisplayDate(
                                            (String) detailView.getFlatRows()[detailView
                                                    .indexOfRow("DATE")]
                                                    .getValue()
                                    ))
                    );

                    detailView = (DetailView) WireAddStartActivity.this.findViewById(R.id.detail_view);
                    // The three optional texts are sanitized the same way onSaveInstanceState
                    // sanitizes them.
                    wireTransaction.setRecipientMessage(
                            StringUtil.sanitize(
                                    detailView.getFlatRows()[detailView.indexOfRow("MESSAGE_TO_RECIPIENT")]
                                            .getStringValue()
                            ));

                    detailView = (DetailView) WireAddStartActivity.this.findViewById(R.id.detail_view);
                    wireTransaction.setBankMessage(
                            StringUtil.sanitize(
                                    detailView.getFlatRows()[detailView.indexOfRow("TO_RECIPIENT_BANK")]
                                            .getStringValue()
                            ));

                    detailView = (DetailView) WireAddStartActivity.this.findViewById(R.id.detail_view);
                    wireTransaction.setMemo(
                            StringUtil.sanitize(
                                    detailView.getFlatRows()[detailView.indexOfRow("MEMO")]
                                            .getStringValue()
                            ));

                    // Relies on the listener having set selectedPayee. validateForm only checks
                    // that PAY_TO has a valid selection.
                    wireTransaction.setPayeeId(selectedPayee.getPayeeId());
                    wireTransaction.setPayeeNickName(selectedPayee.getNickName());
                    wireTransaction.setToAccountMask(selectedPayee.getAccountNumberMask());

                    // Maps the PAY_FROM position back to an account. The index is correct only
                    // while getAccounts returns the same ordered list that populateSpinners gave
                    // to that spinner's adapter.
                    IAccount fromAccount = getAccounts()
                            .get(((JPSpinnerDetailRow) getDetailRow(
                                    "PAY_FROM")).getSelectedPosition());

                    wireTransaction.setFromAccountId(fromAccount.getId());
                    wireTransaction.setFromAccountNickname(fromAccount.getNickname());
                    wireTransaction.setFromAccountMask(fromAccount.getMaskInParenthesis().toString());

                    executeTask(
                            SubmitWireVerificationTask.class, new WireTransaction[]{wireTransaction}
                    );
                }
            }
        };
        // The submit listener is attached only when the toolbar right button exists in the layout.
        View submitButton = WireAddStartActivity.this.findViewById(R.id.toolbar_right_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(submitClickListener);
        }

        // Runs after the savedBundle restore above, so when both bundles hold a payee, this one
        // wins.
        if (BundleUtil.hasKey(savedInstanceState, "selectedPayee")) {
            selectedPayee = (Payee) savedInstanceState.getSerializable("selectedPayee");
            previousPayee = selectedPayee;
        }
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        ChaseApplication app = (ChaseApplication) getApplication();
        // An empty Session is created when none exists, so the profile lookup below runs against
        // it.
        if (app.session == null){ app.session = new Session();}
        // Wires are offered only to paperless profiles. Any other profile gets an error dialog
        // that finishes the activity.
        if (app.session.profile.isPaperless()) {
            // When onAuthenticatedCreate has already filled the spinners from this bundle, the
            // second populateSpinners call does nothing, because the PAY_FROM adapter is already
            // set.
            if (BundleUtil.hasKey(savedBundle, "wirePayees")) {
                payees = (ArrayList<Payee>) savedBundle.getSerializable("wirePayees");
                populateSpinners();
            } else {
                executeTask(GetWireRecipientsTask.class, new Void[0]);
            }
        } else {
            UiHelper.showErrorFinishActivityResDialog(this, R.string.error_wire_add_start_2);
        }
    }

    // Returns the row with the given id, or null when the view has no rows or no such row.
    private static AbstractDetailRow getRowById(DetailView detailView, String id) {
        // indexOfRow gives a negative index for an unknown id, which is mapped to null here.
        int index = detailView.indexOfRow(id);
        return detailView.rows != null && index >= 0 ? detailView.getFlatRows()[index] : null;
    }

    /**
     * The list that both feeds the PAY_FROM adapter and resolves its selected position at submit
     * time.
     */
    private ArrayList<IAccount> getAccounts() {
        ChaseApplication app = (ChaseApplication) getApplication();
        if (app.session == null) {
            app.session = new Session();
        }
        return (ArrayList<IAccount>) app.session.profile.getSweepAccounts();
    }

    /**
     * Checks all four required rows without stopping at the first failure, so every invalid row is
     * marked. For example, with no payee and a blank date, PAY_TO and DATE are both reset and the
     * result is false. The optional text rows are never checked.
     */
    protected final boolean validateForm() {
        boolean isFormValid = true;

        // Errors from an earlier check are cleared first, so only the current failures stay
        // marked.
        clearErrors((ViewGroup) findViewById(R.id.main_layout));
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);

        if (!((JPSpinnerDetailRow) getDetailRow("PAY_TO"))
                .hasValidSelection()) {
            detailView.resetRowStyle(detailView.indexOfRow("PAY_TO"));
            isFormValid = false;
        }
        if (!((JPSpinnerDetailRow) getDetailRow("PAY_FROM")).hasValidSelection()) {
            detailView.resetRowStyle(detailView.indexOfRow("PAY_FROM"));
            isFormValid = false;
        }
        if (StringUtil.isBlank(((ButtonDetailRow) getDetailRow("DATE"))
                .getButtonText())) {
            detailView.resetRowStyle(detailView.indexOfRow("DATE"));
            isFormValid = false;
        }
        if (!((AmountDetailRow) getDetailRow("AMOUNT")).isValid()) {
            detailView.resetRowStyle(detailView.indexOfRow("AMOUNT"));
            isFormValid = false;
        }

        return isFormValid;
    }

    @Override
    public final void resetForm() {
        clearErrors((ViewGroup) findViewById(R.id.main_layout));
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);
        // Collapses the three optional rows and shows the toggle again, undoing an expansion.
        getRowById(detailView, "MESSAGE_TO_RECIPIENT").hideIf(true);
        detailView = (DetailView) findViewById(R.id.detail_view);
        getRowById(detailView, "TO_RECIPIENT_BANK").hideIf(true);
        detailView = (DetailView) findViewById(R.id.detail_view);
        getRowById(detailView, "MEMO").hideIf(true);
        memoToggleButton.setVisibility(View.VISIBLE);

        detailView = (DetailView) findViewById(R.id.detail_view);
        for (int i = 0; i < detailView.rows.length; i++) {
            // When a row has no child view, a throwaway TextView takes the drawable call, so reset
            // still runs on every row.
            View rowView = detailView.getChildAt(i);
            TextView label = rowView != null ? (TextView) rowView.findViewById(R.id.label)
                    : new TextView(detailView.getContext());
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // The loop counts rows.length rather than the view's child count, so each row's reset
            // runs even if child views are missing.
            detailView.rows[i].reset();
        }

        DetailView rdv1 = (DetailView) findViewById(R.id.detail_view);
        for (int i = 0; i < rdv1.getFlatRows().length; i++) {
            rdv1.styleRow(i);
        }

        // Cleared so the first payee picked after a reset always fetches details.
        previousPayee = null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than -2000 keep whatever the superclass built.
        Dialog dialog = super.onCreateDialog(id);

        switch (id) {
            case -2000: {
                // The latest date offered is twelve months ahead of the time the dialog is
                // created. The earliest is the selected payee's earliest delivery date.
                Calendar maxDate = Calendar.getInstance();
                maxDate.add(Calendar.MONTH, 12);
                dialog = new CalendarDialog(
                        this, new CalendarDialog.OnDateSelectListener() {
                    @Override
                    public final void onDateSelected(CalendarDialog dialog, Date date) {
                        ButtonDetailRow row = (ButtonDetailRow) getDetailRow("DATE");
                        // Writes display text. Submit later parses it back with parseDisplayDate,
                        // and validateForm only checks that it is not blank.
                        row.setButtonText(StringUtil.formatDate(date));
                    }
                }, true, true, getEarliestDeliveryCalendar(), maxDate, false, null
                );
                break;
            }

        }

        return dialog;
    }

    private Calendar getEarliestDeliveryCalendar() {
        Calendar result = Calendar.getInstance();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            if (((JPSpinnerDetailRow) getDetailRow("PAY_TO"))
                    .hasValidSelection()) {
                // The earliest delivery date is read from the selected entry in payees, in yyyyMMdd
                // form with a US locale. Without a valid PAY_TO selection, the calendar stays at
                // the current time.
                result.setTime(sdf.parse(payees.get(((JPSpinnerDetailRow) getDetailRow("PAY_TO"))
                        .getSelectedPosition()).getEarliestPaymentDeliveryDate()));
            }
        } catch (ParseException e) {
            // An unparsable date leaves today's date in place.
        }
        return result;
    }

    private void populateSpinners() {
        // Both adapters are created only while PAY_FROM has none, so repeated calls from create,
        // resume and the recipients task set the adapters once.
        JPSpinnerDetailRow wireFrom = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");

        if (wireFrom.spinner.getAdapter() == null) {
            ((JPSpinnerDetailRow) getDetailRow(
                    "PAY_FROM")).setAdapter
                    (
                            AdapterGenerator.createWireAccountAdapter
                                    (
                                            getString(R.string.wire_add_start_text_2),
                                            this,
                                            getAccounts())
                    );
            ((JPSpinnerDetailRow) getDetailRow("PAY_TO")).setAdapter
                    (
                            AdapterGenerator.createWirePayeeAdapter
                                    (
                                            getString(R.string.wire_add_start_text_3),
                                            this,
                                            payees)
                    );

            // A single payee is preselected at position 0 without animation, so the user does not
            // have to pick it.
            if (payees.size() == 1) {
                JPSpinnerDetailRow wireTo = (JPSpinnerDetailRow) getDetailRow("PAY_TO");
                wireTo.spinner.setSelection(0, false);
                getEarliestDeliveryCalendar();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A hidden toggle means the optional rows are expanded. onAuthenticatedCreate reads this
        // flag back.
        outState.putBoolean("memo_fields_visible", memoToggleButton.getVisibility() != View.VISIBLE);
        // Only non-null lists are saved, which is why the restore code checks hasKey before
        // reading them.
        if (payees != null) {
            outState.putSerializable("wirePayees", payees);
        }
        if (accounts != null) {
            outState.putSerializable("wireAccounts", accounts);
        }
        if (selectedPayee != null) {
            outState.putSerializable("selectedPayee", selectedPayee);
        }
        JPSpinnerDetailRow wireFrom = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");
        // The selected positions of both spinners are saved under their own keys.
        outState.putInt(fromRowSpinnerKey, wireFrom.getSelectedPosition());
        JPSpinnerDetailRow wireTo = (JPSpinnerDetailRow) getDetailRow("PAY_TO");
        outState.putInt("TO_ROW_SPINNER_INDEX", wireTo.getSelectedPosition());
        DetailView rdv = (DetailView) findViewById(R.id.detail_view);
        // The optional texts are saved sanitized under the same keys that onAuthenticatedCreate
        // reads as the rows' starting values.
        outState.putSerializable("MESSAGE_TO_RECIPIENT",
                StringUtil.sanitize(
                        rdv.getFlatRows()[rdv.indexOfRow("MESSAGE_TO_RECIPIENT")]
                                .getStringValue()
                ));
        rdv = (DetailView) findViewById(R.id.detail_view);
        outState.putSerializable("TO_RECIPIENT_BANK",
                StringUtil.sanitize(
                        rdv.getFlatRows()[rdv.indexOfRow("TO_RECIPIENT_BANK")]
                                .getStringValue()
                ));
        rdv = (DetailView) findViewById(R.id.detail_view);
        outState.putSerializable("MEMO",
                StringUtil.sanitize(
                        rdv.getFlatRows()[rdv.indexOfRow("MEMO")]
                                .getStringValue()
                ));
    }

    {
        onPayeeSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row's own selected position rather than the callback's position
                // argument.
                int pos = ((JPSpinnerDetailRow) getDetailRow("PAY_TO"))
                        .getSelectedPosition();
                // Positions at or past the end of payees are ignored.
                if (pos < payees.size()) {
                    ButtonDetailRow deliverAtRow = (ButtonDetailRow) getDetailRow("DATE");
                    // The earliest delivery date is filled in only when the date is blank, so a
                    // date the user already chose survives a payee change.
                    if (StringUtil.isBlank(deliverAtRow.getButtonText())) {
                        deliverAtRow.setButtonText(
                                StringUtil.formatDate(
                                        getEarliestDeliveryCalendar().getTime()
                                )
                        );
                    }
                    selectedPayee = payees.get(pos);
                    // Details are fetched on the first selection or when the payee id differs.
                    // TextUtils.equals treats two null ids as equal.
                    if (previousPayee == null
                            || !TextUtils.equals(previousPayee.getPayeeId(), selectedPayee.getPayeeId())) {
                        executeTask(GetWireRecipientDetailsTask.class, new String[]{selectedPayee.getPayeeId()});
                    }
                    previousPayee = selectedPayee;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }


    /**
     * Requests payees filtered by the given payee id and uses the first one returned to prefill
     * the form. On success it clears the memo and fills the bank and recipient rows with the
     * payee's instructions, using an empty string for blank ones. This overwrites text typed into
     * those rows whenever the payee changes.
     */
    public static class GetWireRecipientDetailsTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object[] params) {
            Object retVal = null;
            final String payeeId = ((String[]) params)[0];

            WireService wireService = ChaseApplication.getServiceRegistry().createWireService
                    (ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            Hashtable<String, String> requestParams = WireService.getDefaultParams(wireService.applicationInfo);
            // The payeeId parameter is added only when the id is non-empty.
            if (!TextUtils.isEmpty(payeeId)) {
                requestParams.put("payeeId", payeeId);
            }
            retVal = wireService.fetchPayees(requestParams);

            return retVal;
        }

        @Override
        protected final void onTaskComplete(Object result) {
            WireGetPayeesResponse wireGetPayeesResponse = (WireGetPayeesResponse) result;
            if (wireGetPayeesResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(activity, wireGetPayeesResponse.getErrorMessages());
            } else {
                // Takes the first payee, so a successful response must hold at least one.
                recipientPayee = wireGetPayeesResponse.getPayees().get(0);
                String bankInstructions = recipientPayee.getBankInstructions();
                String specialInstructions = recipientPayee.getSpecialInstructions();

                DetailView rdv = (DetailView) activity.findViewById(R.id.detail_view);
                ((EditTextDetailRow) getRowById(rdv, "MEMO")).getValueView().setText("");

                rdv = (DetailView) activity.findViewById(R.id.detail_view);
                ((EditTextDetailRow) getRowById(rdv, "TO_RECIPIENT_BANK")).getValueView().setText(
                        StringUtil.isBlank(bankInstructions) ? "" : bankInstructions);

                rdv = (DetailView) activity.findViewById(R.id.detail_view);
                ((EditTextDetailRow) getRowById(rdv, "MESSAGE_TO_RECIPIENT")).getValueView().setText(
                        StringUtil.isBlank(specialInstructions) ? "" : specialInstructions);
            }
        }

    }

    /**
     * Sends the same request as the details task, but payeeId is always null, so the filter is
     * never added and the full recipient list comes back. On success it stores payees and accounts
     * in the static fields. If either list is null or empty, it shows an error that finishes the
     * activity. Otherwise it populates the spinners.
     */
    public static class GetWireRecipientsTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object[] params) {
            Object retVal = null;
            final String payeeId = null;

            WireService wireService = ChaseApplication.getServiceRegistry().createWireService
                    (ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            Hashtable<String, String> requestParams = WireService.getDefaultParams(wireService.applicationInfo);
            if (!TextUtils.isEmpty(payeeId)) {
                requestParams.put("payeeId", payeeId);
            }
            retVal = wireService.fetchPayees(requestParams);

            return retVal;
        }

        @Override
        protected final void onTaskComplete(Object result) {
            WireGetPayeesResponse wireGetPayeesResponse = (WireGetPayeesResponse) result;
            if (wireGetPayeesResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(activity, wireGetPayeesResponse.getErrorMessages());
            } else {
                payees = (ArrayList<Payee>) wireGetPayeesResponse.getPayees();
                accounts = ((WireAddStartActivity) activity).getAccounts();
                if (accounts == null || accounts.size() == 0 || payees == null || payees.size() == 0) {
                    UiHelper.showErrorFinishActivityResDialog(activity, R.string.error_wire_add_start);
                } else {
                    ((WireAddStartActivity) activity).populateSpinners();
                }
            }
        }

    }

    public static class SubmitWireVerificationTask extends PleaseWaitTask {
        /**
         * Kept from runInBackground so onTaskComplete can add the response fields to it and pass
         * it on.
         */
        private WireTransaction transaction;

        @Override
        protected final Object runInBackground(Object[] params) {
            transaction = ((WireTransaction[]) params)[0];

            WireService wireService = ChaseApplication.getServiceRegistry().createWireService
                    (ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            // Sent with RequestFlags.VALIDATE_SINGLE, and the response decides between the error
            // list and the verify screen.
            return wireService.submitGeneratedRequest(transaction, RequestFlags.VALIDATE_SINGLE);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            ServiceResponse response = (ServiceResponse) result;
            // A response carrying this code moves on to the verify screen even when it also has
            // fatal errors. Its messages are replaced there by one non-fatal ServiceError built
            // from a local string.
            String disclaimerErrorCode = "70011";
            boolean isDisclaimer = response.hasErrorCode(disclaimerErrorCode);
            String disclaimerErrorMsg = activity.getString(R.string.disclaimer_error_msg);
            List<ServiceError> disclaimerErrors = new ArrayList<ServiceError>();
            disclaimerErrors.add(new ServiceError(disclaimerErrorCode, disclaimerErrorMsg, false));

            // Fatal errors without the disclaimer code show an error list and keep the user on
            // this form.
            if ((!isDisclaimer && response.hasFatalErrors())) {
                UiHelper.showErrorListDialog(activity, response.getErrorMessages());
            } else {
                Intent intent = new Intent(activity.getBaseContext(), AccountsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Hands CustomerTransactionManager an AccountsActivity intent flagged to clear the
                // top of the stack, before the verify screen opens.
                CustomerTransactionManager.startTransaction(intent);

                // Fields assigned by the service are copied onto the transaction, and the service
                // due date replaces the delivery date chosen on the form.
                transaction.setFormId(response.getFormId());
                transaction.setTransactionId(response.getPaymentId());
                transaction.setDeliverByDate(response.getDueDate());
                transaction.setStatus(response.getStatus());

                Intent verifyIntent = new Intent(activity.getBaseContext(), WireAddVerifyActivity.class);
                verifyIntent.putExtra("transaction_object", transaction);

                // The verify screen receives either the single disclaimer error or the response's
                // own error messages as queued_errors.
                if (isDisclaimer) {
                    verifyIntent.putExtra("queued_errors", (Serializable) disclaimerErrors);
                } else{
                    verifyIntent.putExtra("queued_errors", (Serializable) (response.getErrorMessages()));
                }
                activity.startActivity(verifyIntent);
            }
        }
    }

}
