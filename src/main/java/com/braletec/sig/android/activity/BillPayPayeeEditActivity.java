/*
 * Lets a user edit a bill-pay payee's name, nickname, account number, address, memo and pay-from
 * account, then hands the edited payee to a verify screen. On a first start, onAuthenticatedCreate
 * runs GetPayeeDefaultFundingAccountTask, which fetches the full payee and its funding accounts
 * and fills the DetailView through populatePayee and then populateFundingAccounts. After a
 * restart, the same data comes back from the saved bundle instead. The change button copies the
 * form into the shared payee field and runs ValidateEditPayeeTask, whose reply opens the verify
 * screen, shows a duplicate-payee dialog or lists errors. Account number and memo are
 * alternatives, so one is disabled while the other has text. Deleting goes through alert dialogs
 * whose bus events start DeletePayeeTask and then the payee list.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.PayeeAddress;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.State;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayPayeeEditResponse;
import com.braletec.sig.android.service.billpay.DeletePayeeResponse;
import com.braletec.sig.android.service.billpay.GetPayeesResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.DetailViewFieldChangeWatcher;
import com.braletec.sig.android.view.detail.DetailViewRequiredFieldValidator;
import com.braletec.sig.android.view.detail.DetailViewValidator;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillPayPayeeEditActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Form rows built by populatePayee. Every lookup goes through a row id string such as
     * "ACCOUNT_NUMBER" passed to indexOfRow, and the index returned is used with getFlatRows.
     */
    DetailView detailView;
    /**
     * Built in onAuthenticatedCreate around detailView. It marks rows from service errors in the
     * intent extras or in a verify-screen result, and it checks required rows when the change
     * button is clicked.
     */
    DetailViewValidator validator;
    private Button changeButton;
    /**
     * Static, so the last duplicate message and title set by ValidateEditPayeeTask are shared by
     * every instance of this screen.
     */
    private static String duplicatePayeeMessage;
    private static String duplicatePayeeTitle;
    /**
     * Payee exactly as the server returned it, saved under "complete_payee". Finding that key in
     * the saved state is what lets onAuthenticatedCreate skip refetching.
     */
    Payee completePayee;
    /**
     * Working copy that the update and delete calls send. It starts as the intent's "payee" extra
     * or an empty Payee. populatePayee copies the server token into it, and the change button
     * writes the form values into it.
     */
    Payee payee;
    /**
     * Order must match the pay-from spinner positions, because a selected position is used
     * directly as an index into this list for the option id and the display label.
     */
    ArrayList<FundingAccount> fundingAccounts;
    /**
     * Set by bindAlternativeFields each time populatePayee rebuilds the rows.
     */
    EditText memoField;
    EditText accountNumberField;

    /**
     * Deletes the payee off the main thread and reports the outcome on this screen. Its activity
     * is cast to this class, and it needs a Payee array with the payee at index 0.
     */
    public static class DeletePayeeTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... params)
        {
            final Payee payee = ((Payee[]) params)[0];
            ((BillPayPayeeEditActivity) activity).getApplication();
            ChaseApplication.getInstance();
            // Deletes by payee id and token. The token on this.payee is the one populatePayee
            // copied from the server payee.
            return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                .deletePayee(payee.getPayeeId(), payee.getToken());
        }

        @Override
        protected final void onTaskComplete(final Object data)
        {
            final DeletePayeeResponse deletePayeeResponse = ((DeletePayeeResponse) data);
            // On errors only the list dialog appears and the screen stays as it is.
            if (deletePayeeResponse.hasErrors())
            {
                UiHelper.showErrorListDialog((BillPayPayeeEditActivity) activity, deletePayeeResponse.getErrorMessages());
            }
            else
            {
                // The payee label wins when it is not blank; otherwise the nickname is used. For
                // example, a label of "  " with the nickname "Gas" gives "Gas".
                final String payeeName;
                if (StringUtil.isNotBlank(((BillPayPayeeEditActivity) activity).payee.getPayeeLabel()))
                {
                    payeeName = ((BillPayPayeeEditActivity) activity).payee.getPayeeLabel();
                }
                else
                {
                    payeeName = ((BillPayPayeeEditActivity) activity).payee.getNickName();
                }

                // The message is the success start string, a space, the name and the success end
                // string. onPositiveButtonClick handles the tag "DeletePayeeConfirmDialog" by
                // opening the payee list.
                ChaseDialogFragment.show(BillPayDialogUtil.deletePayeeConfirmDialog(((BillPayPayeeEditActivity) activity).getString(R.string.billpay_deletePayee_success)
                    + ' ' + payeeName + ((BillPayPayeeEditActivity) activity).getString(R.string.billpay_deletePayee_successEnd)), (BillPayPayeeEditActivity) activity);

            }
        }
    }

    /**
     * Sends the payee the change button just filled in to updatePayee, then routes on the reply.
     * The parameters are ignored, because the change button runs it with an empty Void array.
     */
    public static class ValidateEditPayeeTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... params)
        {
            ((BillPayPayeeEditActivity) activity).getApplication();
            ChaseApplication.getInstance();
            return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                .updatePayee(((BillPayPayeeEditActivity) activity).payee);
        }

        @Override
        protected final void onTaskComplete(final Object data)
        {
            final BillPayPayeeEditResponse response = (BillPayPayeeEditResponse) data;
            // Three outcomes are possible. Errors give a list dialog. A reply with both the
            // duplicate message and the duplicate title null opens the verify screen. If either
            // duplicate value is set, the duplicate dialog is shown.
            if (response.hasErrors())
            {
                UiHelper.showErrorListDialog((BillPayPayeeEditActivity) activity, response.getErrorMessages());
            }

            else if (response.getDuplicatePayeeFoundMsg() == null && response.getDuplicatePayeeFoundTitle() == null)
            {
                final BillPayPayeeEditActivity editActivity = (BillPayPayeeEditActivity) activity;
                final Intent intent = new Intent(editActivity, BillPayPayeeEditVerifyActivity.class);
                // The payee goes as a Serializable extra, so the verify screen gets the values as
                // they are now, including the funding option id.
                intent.putExtra("payee", editActivity.payee);
                // For merchant payees the verify screen also receives the label of the chosen
                // pay-from account, or an empty label when no account is chosen. This needs the
                // spinner position to line up with fundingAccounts.
                if (editActivity.payee.isMerchant())
                {
                    final ArrayList<FundingAccount> accounts = editActivity.fundingAccounts;
                    final JPSpinnerDetailRow payFromRow = (JPSpinnerDetailRow) editActivity.detailView.getRowById("PAY_FROM");
                    // A position of -1, or any position at or past the list size, gives an empty
                    // label. For example, position 3 with 3 accounts gives "".
                    final int position = JPSpinnerDetailRow.getSpinner(payFromRow).getSelectedItemPosition();
                    intent.putExtra("default_account", accounts != null && position >= 0 && position < accounts.size()
                        ? accounts.get(position).getDisplayLabel() : "");
                }
                if (response != null)
                {
                    intent.putExtra("edit_payee_response", response);
                }
                // Request code 12 is the only one onActivityResult handles.
                editActivity.startActivityForResult(intent, 12);
            }
            else
            {
                // The message is unescaped and a null becomes "", while the title is stored as it
                // is. onNegativeButtonClick handles the tag "DuplicateUnivPayeeDialog" by opening
                // the payee list.
                duplicatePayeeMessage = StringUtil.nullToEmpty(StringUtil.unescape(response.getDuplicatePayeeFoundMsg()));
                duplicatePayeeTitle = response.getDuplicatePayeeFoundTitle();
                ChaseDialogFragment.show(BillPayDialogUtil.duplicateUnivPayeeDialog(duplicatePayeeTitle, duplicatePayeeMessage), activity);
                // Focus moves to the nickname row's edit view, found by its flat-row index.
                final DetailView detailView = ((BillPayPayeeEditActivity) activity).detailView;
                final int indexByRowId = detailView.indexOfRow("PAYEE_NICKNAME");
                ((EditTextDetailRow) (detailView.rows != null && indexByRowId >= 0 ? detailView.getFlatRows()[indexByRowId] : null))
                    .getValueView().requestFocus();
            }
        }
    }

    /**
     * Loads one payee by id, together with its funding accounts, and fills the form. The
     * parameters must be a String array with the payee id at index 0.
     */
    public static class GetPayeeDefaultFundingAccountTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... params)
        {
            final String payeeId = ((String[]) params)[0];
            ((BillPayPayeeEditActivity) activity).getApplication();
            ChaseApplication.getInstance();
            // The reply is a GetPayeesResponse that carries a payee list and a funding account
            // list.
            return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                .getPayeeById(payeeId);
        }

        @Override
        protected final void onTaskComplete(final Object data)
        {
            final GetPayeesResponse response = (GetPayeesResponse) data;
            if (response.hasErrors())
            {
                // Errors are walked in order, and the first one coded "11039" or "11040" decides
                // the dialog: payee not found or funding account not found, both with the
                // finish-activity dialog variant. If neither code appears, all errors are listed.
                // For example, [11040, 11039] stops at the first entry, fails the 11039 test, ends
                // the loop, and shows the funding-account message.
                final List<IServiceError> errors = response.getErrors();
                final Iterator<IServiceError> errorsIterator = errors.iterator();
                IServiceError error;
                do
                {
                    if (!errorsIterator.hasNext())
                    {
                        UiHelper.showErrorListDialog((BillPayPayeeEditActivity) activity, errors);
                        return;
                    }
                    error = errorsIterator.next();
                    if (error.getCode().equals("11039"))
                    {
                        UiHelper.showErrorFinishActivityResDialog((BillPayPayeeEditActivity) activity, R.string.payee_not_found_err_message);
                        return;
                    }
                }
                while (!error.getCode().equals("11040"));
                UiHelper.showErrorFinishActivityResDialog((BillPayPayeeEditActivity) activity, R.string.billpay_funding_account_not_found_message);
            }
            else
            {
                if (response.getWarnings() != null && !response.getWarnings().isEmpty())
                {
                    final List<IServiceError> warnings = response.getWarnings();
                    // One "11043" code anywhere among the warnings is enough to pick the single
                    // duplicate-payee dialog.
                    boolean duplicatePayeeWarning = false;
                    for (final IServiceError iServiceError : warnings)
                    {
                        if (iServiceError.getCode().equals("11043"))
                        {
                            duplicatePayeeWarning = true;
                            break;
                        }
                    }

                    // A duplicate payee warning replaces the generic warning list
                    if (duplicatePayeeWarning)
                    {
                        UiHelper.showErrorDialog((BillPayPayeeEditActivity) activity, R.string.billpay_duplicate_payee_warning);
                    }
                    else
                    {
                        UiHelper.showErrorListDialog((BillPayPayeeEditActivity) activity, warnings);
                    }
                }
                // Only the first payee is used. With an empty payee list nothing is filled in and
                // completePayee stays null.
                if (!response.getPayees().isEmpty())
                {
                    final Payee payee = (Payee) response.getPayees().get(0);
                    // The cast needs the response to hold an ArrayList.
                    final ArrayList<FundingAccount> fundingAccounts = (ArrayList<FundingAccount>) response.getFundingAccounts();
                    ((BillPayPayeeEditActivity) activity).populatePayee(payee);
                    ((BillPayPayeeEditActivity) activity).populateFundingAccounts(fundingAccounts);
                    ((BillPayPayeeEditActivity) activity).completePayee = payee;
                    ((BillPayPayeeEditActivity) activity).fundingAccounts = new ArrayList<FundingAccount>(fundingAccounts);
                }
            }
        }
    }

    /**
     * Builds the screen. It takes the payee from the intent, then either restores the form from
     * saved state or starts the fetch. After that it applies any saved payee and intent errors and
     * wires the delete, cancel and change buttons.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        this.setTitle(R.string.billpay_editPayee_title);
        this.inflateContentWithToolbar(R.layout.billpay_payee_edit_activity_layout);
        this.detailView = ((DetailView) findViewById(R.id.billpay_payee_edit_detail_view));
        this.changeButton = (Button) findViewById(R.id.change_details_button);
        final Bundle extras = this.getIntent().getExtras();
        final ChaseApplication application = (ChaseApplication) this.getApplication();
        // Installs an empty Session when the application has none yet.
        if (application.session == null)
        {
            application.session = new Session();
        }
        if (extras != null && extras.containsKey("payee"))
        {
            this.payee = (Payee) extras.get("payee");
        }
        else
        {
            this.payee = new Payee();
        }
        // The fetch runs only when no saved "complete_payee" key exists. Otherwise the saved payee
        // and accounts are replayed through the same populate methods, in the same order the fetch
        // task uses.
        if (BundleUtil.hasKey(savedInstanceState, "complete_payee"))
        {
            this.completePayee = (Payee) BundleUtil.getValue(savedInstanceState, "complete_payee");
            this.fundingAccounts = (ArrayList<FundingAccount>) BundleUtil.getValue(savedInstanceState, "funding_accounts");
            if (this.completePayee != null)
            {
                this.populatePayee(this.completePayee);
            }
            if (this.fundingAccounts != null)
            {
                this.populateFundingAccounts(this.fundingAccounts);
            }
        }
        else
        {
            // The fetch uses the id of the intent's payee. It is not started again if the task
            // from taskContext is already RUNNING.
            final GetPayeeDefaultFundingAccountTask taskContextual = this.taskContext.getTask(GetPayeeDefaultFundingAccountTask.class);
            if (taskContextual.getStatus() != AsyncTask.Status.RUNNING)
            {
                taskContextual.execute(new String[] { this.payee.getPayeeId() });
            }
        }
        // The saved working payee replaces the intent copy, so edits and the token kept from
        // before the restart win.
        if (BundleUtil.hasKey(savedInstanceState, "payee"))
        {
            this.payee = (Payee) savedInstanceState.getSerializable("payee");
        }
        this.validator = new DetailViewValidator(this.detailView);
        // Errors passed in by the caller are marked on the form right away.
        if (BundleUtil.hasKey(extras, "errors"))
        {
            final List<IServiceError> applyServiceErrors = (List<IServiceError>) extras.getSerializable("errors");
            this.validator.applyServiceErrors(applyServiceErrors);
        }
        // The alert only asks for confirmation. The tag "DeletePayeeAlertDialog" in
        // onPositiveButtonClick starts the delete.
        this.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                ChaseDialogFragment.show(BillPayDialogUtil.deletePayeeAlertDialog(), BillPayPayeeEditActivity.this);
            }
        });
        // Cancel finishes without calling setResult, so the caller gets Android's default
        // RESULT_CANCELED.
        final View.OnClickListener onClickListener = new View.OnClickListener()
        {
            public void onClick(final View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                BillPayPayeeEditActivity.this.finish();
            }
        };
        // The layout may have no cancel button, which is why the null check is here.
        final View viewById = this.findViewById(R.id.cancelButton);
        if (viewById != null)
        {
            viewById.setOnClickListener(onClickListener);
        }
        this.findViewById(R.id.change_details_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Row validation always runs first, even when the alternative-field check below
                // will fail, so every required row gets marked at once.
                final boolean validateRows = BillPayPayeeEditActivity.this.validator.validateRows();

                TextView textView;

                // Clears the label drawables on the account-number row. The row index is used as
                // the child index, and when no child exists a throwaway TextView takes the call so
                // nothing fails.
                final DetailView detailView = BillPayPayeeEditActivity.this.detailView;
                final int indexByRowId = detailView.indexOfRow("ACCOUNT_NUMBER");
                final View child = detailView.getChildAt(indexByRowId);
                if (child != null)
                {
                    textView = (TextView) child.findViewById(R.id.label);
                }
                else
                {
                    textView = new TextView(detailView.getContext());
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // Clears the label drawables on the memo row in the same way.
                final DetailView messageDetailView = BillPayPayeeEditActivity.this.detailView;
                final int messageIndex = messageDetailView.indexOfRow("BILLPAY_MESSAGE");
                final View child2 = messageDetailView.getChildAt(messageIndex);
                if (child2 != null)
                {
                    textView = (TextView) child2.findViewById(R.id.label);
                }
                else
                {
                    textView = new TextView(messageDetailView.getContext());
                }
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                // One of account number or memo has to be filled in
                final boolean alternativeFieldFilled;
                final DetailView accountDetailView = BillPayPayeeEditActivity.this.detailView;
                // A blank account number fails only while its field is enabled. The watcher
                // disables it whenever the memo has text. For example, account "" with memo "Ref
                // 12" has the account disabled and passes. Account "" with memo "" fails on the
                // account row.
                if (StringUtil.isBlank(accountDetailView.getFlatRows()[accountDetailView.indexOfRow("ACCOUNT_NUMBER")].getStringValue())
                    && BillPayPayeeEditActivity.this.accountNumberField.isEnabled())
                {
                    BillPayPayeeEditActivity.this.detailView.resetRowStyle(BillPayPayeeEditActivity.this.detailView.indexOfRow("ACCOUNT_NUMBER"));
                    alternativeFieldFilled = false;
                }
                else
                {
                    final DetailView memoDetailView = BillPayPayeeEditActivity.this.detailView;
                    // The same rule applies to the memo: if the account has text, the memo is
                    // disabled and a blank memo passes.
                    if (StringUtil.isBlank(memoDetailView.getFlatRows()[memoDetailView.indexOfRow("BILLPAY_MESSAGE")].getStringValue())
                        && BillPayPayeeEditActivity.this.memoField.isEnabled())
                    {
                        BillPayPayeeEditActivity.this.detailView.resetRowStyle(BillPayPayeeEditActivity.this.detailView.indexOfRow("BILLPAY_MESSAGE"));
                        alternativeFieldFilled = false;
                    }
                    else
                    {
                        alternativeFieldFilled = true;
                    }
                }
                if (alternativeFieldFilled && validateRows)
                {
                    // Every edited value is written back into the working payee, and a newly built
                    // address replaces the old one completely.
                    final PayeeAddress address = new PayeeAddress();
                    BillPayPayeeEditActivity.this.payee.setName(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("PAYEE")]
                        .getStringValue());
                    BillPayPayeeEditActivity.this.payee.setNickName(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("PAYEE_NICKNAME")]
                        .getStringValue());
                    BillPayPayeeEditActivity.this.payee.setAccountNumber(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("ACCOUNT_NUMBER")]
                        .getStringValue());
                    address.setAddressLine1(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("ADDRESS1")]
                        .getStringValue());
                    address.setAddressLine2(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("ADDRESS2")]
                        .getStringValue());
                    address.setCity(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("CITY")]
                        .getStringValue());
                    address.setPhoneNumber(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("PHONE_NUMBER")]
                        .getStringValue());
                    address.setPostalCode(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("ZIP_CODE")]
                        .getStringValue());
                    BillPayPayeeEditActivity.this.payee.setMemo(BillPayPayeeEditActivity.this.detailView.getFlatRows()[BillPayPayeeEditActivity.this.detailView.indexOfRow("BILLPAY_MESSAGE")]
                        .getStringValue());
                    final int indexOfRow2 = BillPayPayeeEditActivity.this.detailView.indexOfRow("STATE");
                    JPSpinnerDetailRow selectedState = (JPSpinnerDetailRow) (BillPayPayeeEditActivity.this.detailView.rows != null && indexOfRow2 >= 0 ? BillPayPayeeEditActivity.this.detailView.getFlatRows()[indexOfRow2] : null);
                    // The state spinner position is used as an index into State.values(), so the
                    // spinner's items must follow the enum order and something must be selected.
                    address.setState(State.values()[JPSpinnerDetailRow.getSpinner(selectedState).getSelectedItemPosition()]);
                    BillPayPayeeEditActivity.this.payee.setAddress(address);
                    final int indexOfRow3 = BillPayPayeeEditActivity.this.detailView.indexOfRow("PAY_FROM");
                    JPSpinnerDetailRow selectedAccount = (JPSpinnerDetailRow) (BillPayPayeeEditActivity.this.detailView.rows != null && indexOfRow3 >= 0 ? BillPayPayeeEditActivity.this.detailView.getFlatRows()[indexOfRow3] : null);
                    // The option id stays 0 when there is no pay-from row or no selection.
                    // Otherwise the spinner position indexes fundingAccounts.
                    long fundingAccountOptionId = 0L;
                    if (selectedAccount != null)
                    {
                        final int selectedItemPosition = JPSpinnerDetailRow.getSpinner(selectedAccount).getSelectedItemPosition();
                        if (selectedItemPosition != -1)
                        {
                            fundingAccountOptionId = BillPayPayeeEditActivity.this.fundingAccounts.get(selectedItemPosition).getOptionId();
                        }
                        else
                        {
                            fundingAccountOptionId = 0L;
                        }
                    }
                    BillPayPayeeEditActivity.this.payee.setFundingAccountOptionId(fundingAccountOptionId);
                    // The update is sent only if the same task is not already RUNNING, so repeated
                    // taps do not send it twice.
                    final ValidateEditPayeeTask validateEditPayeeTask = BillPayPayeeEditActivity.this.taskContext.getTask(ValidateEditPayeeTask.class);
                    if (validateEditPayeeTask.getStatus() != AsyncTask.Status.RUNNING)
                    {
                        validateEditPayeeTask.execute(new Void[0]);
                    }
                }

            }
        });
    }

    /**
     * Rebuilds every row from the given payee, in a fixed order, with the pay-from row hidden.
     * populateFundingAccounts can show that row later, which is why it must run after this method.
     * Only the token is copied into this.payee; the other values just seed the rows.
     */
    private void populatePayee(final Payee payee)
    {
        // Default hidden Pay From
        final BillPayPayeeDetailRowFactory rowFactory = new BillPayPayeeDetailRowFactory();
        final JPSpinnerDetailRow hiddenPayFromRow = rowFactory.createPayFromRow((List<FundingAccount>) null);
        hiddenPayFromRow.hideIf(true);
        this.payee.setToken(payee.getToken());
        // A payee without an address gets an empty one, so the address rows are built from its
        // empty getters.
        PayeeAddress address = payee.getAddress();
        if (address == null)
        {
            address = new PayeeAddress();
        }
        this.detailView.setRows(BillPayPayeeDetailRowFactory.createPayeeRow(payee.getName()).withSeparator(false), BillPayPayeeDetailRowFactory.createNicknameRow(payee.getNickName()).withSeparator(false), BillPayPayeeDetailRowFactory.createAccountNumberRow(payee.getAccountNumber()).withSeparator(false), hiddenPayFromRow, BillPayPayeeDetailRowFactory.createAddress1Row(address.getAddressLine1()).withSeparator(false), BillPayPayeeDetailRowFactory.createAddress2Row(address.getAddressLine2()).withSeparator(false), BillPayPayeeDetailRowFactory.createCityRow(address.getCity()).withSeparator(false), rowFactory.createStateRow(address.getState()).withSeparator(false), BillPayPayeeDetailRowFactory.createZipRow(address.getPostalCode()).withSeparator(false), BillPayPayeeDetailRowFactory.createPhoneRow(address.getPhoneNumber()).withSeparator(false), BillPayPayeeDetailRowFactory.createMessageRow(payee.getMemo()).withSeparator(false));
        // Must follow setRows, because it looks up the newly built memo and account-number rows.
        this.bindAlternativeFields();
        // Re-attached on every rebuild so it watches the new rows and drives the change button by
        // its id.
        DetailViewRequiredFieldValidator.create(this.detailView, this, R.id.change_details_button);
        DetailViewFieldChangeWatcher.create(this.detailView, this);
    }

    /**
     * Runs after the view state is restored and overrides the change button's enabled flag with
     * the value saved in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.changeButton != null)
        {
            this.changeButton.setEnabled(savedInstanceState.getBoolean("change_button_is_enabled"));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Only request code 12, the verify screen, is handled. Results RESULT_CANCELED and 20 leave
        // the form as it is. Result 25 shows the returned field errors on this form. Any other
        // result finishes this screen with result 30.
        switch (requestCode)
        {
            case 12:
                switch (resultCode)
                {
                    case RESULT_CANCELED:
                    case 20:
                        return;
                    default:
                        if (resultCode == 25)
                        {
                            // Errors sent back by the verify screen are marked on this form, which
                            // stays open for corrections.
                            final Bundle extras = data.getExtras();
                            if (BundleUtil.hasKey(extras, "errors"))
                            {
                                final List<IServiceError> applyServiceErrors = (List<IServiceError>) extras.getSerializable("errors");
                                this.validator.applyServiceErrors(applyServiceErrors);
                            }
                        }
                        else
                        {
                            // Result 30 reaches this screen's caller.
                            this.setResult(30);
                            this.finish();
                        }
                }
        }
    }

    /**
     * Saves the button flag, the server payee, the funding accounts and the working payee. Having
     * "complete_payee" present is what stops onAuthenticatedCreate from refetching.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("change_button_is_enabled", this.changeButton.isEnabled());
        outState.putSerializable("complete_payee", this.completePayee);
        outState.putSerializable("funding_accounts", this.fundingAccounts);
        outState.putSerializable("payee", this.payee);
    }

    /**
     * Finds the memo and account-number edit views and attaches a separate watcher to each. It
     * then sets the starting state: the memo takes precedence, so if both fields are prefilled,
     * the account number is disabled. For example, memo "Paid" with account "123" disables the
     * account field.
     */
    private void bindAlternativeFields()
    {
        final DetailView detailView = this.detailView;
        final int indexByRowId = detailView.indexOfRow("BILLPAY_MESSAGE");
        this.memoField = ((EditTextDetailRow) (detailView.rows != null && indexByRowId >= 0 ? detailView.getFlatRows()[indexByRowId] : null))
            .getValueView();
        final int indexByRowId2 = detailView.indexOfRow("ACCOUNT_NUMBER");
        this.accountNumberField = ((EditTextDetailRow) (detailView.rows != null && indexByRowId2 >= 0 ? detailView.getFlatRows()[indexByRowId2] : null))
            .getValueView();
        this.memoField.addTextChangedListener(new EnabledFieldAlternatorWatcher());
        this.accountNumberField.addTextChangedListener(new EnabledFieldAlternatorWatcher());
        if (StringUtil.isNotBlank(this.memoField.getText().toString()))
        {
            final EditText field = this.accountNumberField;
            field.setEnabled(false);
            field.setFocusable(false);
            // The disabled field loses its hint, so it looks inactive.
            field.setHint("");
            return;
        }
        if (StringUtil.isNotBlank(this.accountNumberField.getText().toString()))
        {
            final EditText field = this.memoField;
            field.setEnabled(false);
            field.setFocusable(false);
            field.setHint("");
        }
    }

    /**
     * Watches both alternative fields. After any change to either one, it recomputes the enabled
     * state and hint of both fields.
     */
    protected class EnabledFieldAlternatorWatcher implements TextWatcher
    {
        private BillPayPayeeEditActivity activity;

        protected EnabledFieldAlternatorWatcher()
        {
            this.activity = BillPayPayeeEditActivity.this;
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
            // Text in the memo disables the account number, and text in the account number
            // disables the memo. With both empty, both are enabled with hints. For example, typing
            // "A" in an empty memo disables the account field and clears its hint.
            final boolean memoFilled = StringUtil.isNotBlank(this.activity.memoField.getText().toString());
            final boolean accountNumberFilled = StringUtil.isNotBlank(this.activity.accountNumberField.getText().toString());
            final boolean bothEmpty = !memoFilled && !accountNumberFilled;
            setFieldState(this.activity.accountNumberField, !memoFilled, bothEmpty, R.string.billpay_edit_accountNumber);
            setFieldState(this.activity.memoField, !accountNumberFilled, bothEmpty, R.string.billpay_edit_memo);
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
        }
    }

    /**
     * Any request to enable the button is turned into a disable while both the account number and
     * the memo are empty. The same rule applies to setButtonEnabledAt below.
     */
    @Override
    public final void setButtonEnabled(final boolean enabled, final int buttonId)
    {
        super.setButtonEnabled(!this.areAlternativeFieldsEmpty() && enabled, buttonId);
    }

    /**
     * Enabling or disabling also switches both focus modes. An enabled field gets its hint back
     * from the string resource, and a disabled one shows no hint.
     */
    private void setFieldState(final EditText view, final boolean enabled, final boolean bothEmpty, final int stringId)
    {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setFocusableInTouchMode(enabled);
        if (enabled || bothEmpty)
        {
            view.setHint((CharSequence) this.getString(stringId));
            return;
        }
        view.setHint("");
    }

    @Override
    public final void setButtonEnabledAt(final boolean enabled, final int buttonIndex)
    {
        super.setButtonEnabledAt(enabled && !this.areAlternativeFieldsEmpty(), buttonIndex);
    }

    /**
     * Reads the row values rather than the edit views. Whitespace-only text counts as filled here,
     * while the change button's isBlank checks count it as blank.
     */
    private boolean areAlternativeFieldsEmpty()
    {
        final DetailView detailView = this.detailView;
        return StringUtil.isNullOrEmpty(detailView.getFlatRows()[detailView.indexOfRow("ACCOUNT_NUMBER")].getStringValue())
            && StringUtil.isNullOrEmpty(this.detailView.getFlatRows()[this.detailView.indexOfRow("BILLPAY_MESSAGE")].getStringValue());
    }

    /**
     * Stores the list as the spinner's backing list. A null or empty list leaves the pay-from row
     * hidden. Otherwise the row is shown, made required, given an adapter, and set to the first
     * default account. For example, with [A, B(default), C] position 1 is selected. With no
     * default account the selection is set to the spinner's item count.
     */
    private void populateFundingAccounts(final ArrayList<FundingAccount> fundingAccounts)
    {
        this.fundingAccounts = fundingAccounts;
        if (this.fundingAccounts == null || this.fundingAccounts.isEmpty())
        {
            return;
        }
        final DetailView detailView = this.detailView;
        final int indexByRowId = detailView.indexOfRow("PAY_FROM");
        final JPSpinnerDetailRow rowById = (JPSpinnerDetailRow) (detailView.rows != null && indexByRowId >= 0 ? detailView.getFlatRows()[indexByRowId] : null);
        ((View) rowById.getRowView()).setVisibility(View.VISIBLE);
        rowById.setIsRequired(true);
        rowById.setAdapter(AdapterGenerator.createBillPayPayeeAdapter(this, fundingAccounts));
        int n = -1;
        for (int i = 0; i < fundingAccounts.size(); ++i)
        {
            if (fundingAccounts.get(i).isDefaultAccount())
            {
                n = i;
                break;
            }
        }
        if (n < 0)
        {
            rowById.spinner.setSelection(rowById.spinner.getCount());
            return;
        }
        rowById.spinner.setSelection(n, false);
    }

    /**
     * Bus handler for positive clicks, told apart by dialog tag. The delete alert starts
     * DeletePayeeTask with the working payee. The delete confirmation opens the payee list.
     */
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent alertDialogPositiveEvent)
    {
        final String eventTag = alertDialogPositiveEvent.tag;
        if (eventTag.contentEquals("DeletePayeeAlertDialog"))
        {
            this.executeTask(BillPayPayeeEditActivity.DeletePayeeTask.class, new Payee[] { this.payee });
        }
        else if (eventTag.contentEquals("DeletePayeeConfirmDialog"))
        {
            BillPayPayeesListActivity.launch(this, true, true);
        }
    }

    /**
     * Bus handler for negative clicks. Only the duplicate-payee dialog acts on one, by opening the
     * payee list.
     */
    @Subscribe
    public void onNegativeButtonClick(final AlertDialogNegativeEvent alertDialogNegativeEvent)
    {
        final String eventTag = alertDialogNegativeEvent.tag;
        if (eventTag.contentEquals("DuplicateUnivPayeeDialog"))
        {
            BillPayPayeesListActivity.launch(this, true, true);
        }
    }
}
