/*
 * Shows the confirmation screen for adding a bill-pay payee and runs the add in two service steps.
 * onAuthenticatedCreate builds payeeInfo from saved state, a passed-in payee_info extra or
 * separate extras, and then populateAccountInfo fills the detail view. If no add response exists
 * yet, populateAccountInfo runs VerifyPayee, and its response supplies the delivery method and the
 * form id. The submit button then runs AddPayee, which needs that response to exist. The dialog it
 * shows is answered through the event-bus handlers, which may run RefreshPayees to find the new
 * payee and open the payment-start screen. The static task classes read and write this activity's
 * fields through their activity reference, so those fields are the state shared across the flow.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.BillPayVerifyPayeeInfo;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.MerchantPayee;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayGetPayeesResponse;
import com.braletec.sig.android.service.billpay.BillPayPayeeAddResponse;
import com.braletec.sig.android.service.billpay.BillPayPayeeAddValidationRequest;
import com.braletec.sig.android.service.billpay.BillPayPayeeService;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AddressDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are not private to the nested tasks in spirit: VerifyPayee, AddPayee and
 * RefreshPayees reach into them directly, so changing a field's meaning affects those tasks too.
 */
@ConditionalMoveMoneyFlow
public class BillPayPayeeAddVerifyActivity extends AuthenticatedNavDrawerActivity {

    private DetailView detailView;
    /**
     * Package-visible and Serializable-saved; holds everything shown on screen and is handed back
     * to the caller on validation errors.
     */
    BillPayVerifyPayeeInfo payeeInfo;
    /**
     * Built from payeeInfo in populateAccountInfo just before VerifyPayee runs, because
     * VerifyPayee reads it on its background thread.
     */
    private BillPayPayeeAddValidationRequest payeeAddValidationRequest;
    /**
     * Null until VerifyPayee succeeds or a saved/passed response is restored; AddPayee later
     * replaces it with the add result when that result carries a payee.
     */
    private BillPayPayeeAddResponse addPayeeResponse;
    /**
     * Set only by VerifyPayee on failure so the dialogError handler can return the list to the
     * caller.
     */
    private List<IServiceError> errors;
    private IProfile profile;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.billpay_paylist_add_payee_title);
        // The layout must be inflated before populateAccountInfo, because that method looks up the
        // detail view and the submit button lookup below depends on it as well.
        inflateContentWithToolbar(R.layout.bp_add_payee_verify);
        Bundle bundle = getIntent().getExtras();
        // A missing session is replaced with a new one so the profile read below does not
        // dereference a null session.
        ChaseApplication ctx = (ChaseApplication)getApplication();
        if (ctx.session == null)
            ctx.session = new Session();
        this.profile = ctx.session.profile;

        // Saved instance state wins over the launching intent, so a rotation keeps edits made to
        // payeeInfo after launch, such as the masked account number.
        if (BundleUtil.hasKey(savedInstanceState, "payee_info")) {
            payeeInfo = (BillPayVerifyPayeeInfo) BundleUtil.getValue(savedInstanceState, "payee_info");
        } else if (BundleUtil.hasKey(bundle, "payee_info")) {
            payeeInfo = (BillPayVerifyPayeeInfo) BundleUtil.getValue(bundle, "payee_info");
        } else {
            payeeInfo = new BillPayVerifyPayeeInfo();
            payeeInfo.setMerchantPayee((MerchantPayee) BundleUtil.getValue(bundle, "merchant_payee_data"));
            // Every detail row reads from the merchant payee, so without one the screen cannot be
            // built; return stops populateAccountInfo from running after finish.
            if (payeeInfo.getMerchantPayee() == null) {
                finish();
                return;
            }
            // Stored as an empty string rather than null so updateRowVisibility's blank check and
            // the displayed row both behave.
            payeeInfo.setAccountNumber(StringUtil.nullToEmpty((String) BundleUtil.getValue(bundle, "account_number")));
            payeeInfo.setMessage(BundleUtil.getValueOrDefault(bundle, "merchant_bill_pay_message", ""));
            payeeInfo.setPayeeNickName(BundleUtil.getValueOrDefault(bundle, "payee_nick_name", ""));
            payeeInfo.setSelectedAccountId(BundleUtil.getValueOrDefault(
                    bundle, "selectedAccountId", ""));
            payeeInfo.setFromMerchantDirectory(BundleUtil.getBoolean(bundle, "from_merchant_directory"));
        }
        // A restored or passed-in response means validation already happened; populateAccountInfo
        // then skips VerifyPayee and shows the delivery row directly.
        addPayeeResponse = (BillPayPayeeAddResponse) BundleUtil.getValue(savedInstanceState, "add_payee_response");
        if (addPayeeResponse == null) {
            addPayeeResponse = (BillPayPayeeAddResponse) getIntent().getSerializableExtra("add_payee_response");
        }
        populateAccountInfo();

        View.OnClickListener addPayeeClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Records the click for analytics before starting the add.
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // No arguments are passed because AddPayee reads addPayeeResponse and payeeInfo
                // from this activity.
                executeTask(AddPayee.class, new Void[0]);
            }
        };
        Button addPayee = (Button) findViewById(R.id.bp_add_payee_submit_button);
        addPayee.setOnClickListener(addPayeeClickListener);

        // Going back is only allowed when the profile has the edit-payee feature; otherwise a warning is shown.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseApplication ctx = (ChaseApplication)getApplication();
                if (ctx.session == null)
                    ctx.session = new Session();
                if (ctx.session.profile.hasFeature("mobile_edit_billpay_payee_rjm_allow")) {
                    BillPayPayeeAddVerifyActivity.this.finish();
                }
                else {
                    ChaseDialogFragment.show(
                            CoreDialogUtil.createRootMalwareWarning(BillPayPayeeAddVerifyActivity.this),
                            BillPayPayeeAddVerifyActivity.this);
                }
            }
        };
        View previousButton = findViewById(R.id.previous_button);
        if (previousButton != null) {
            previousButton.setOnClickListener(backClickListener);
        }
        // The payees list intent uses FLAG_ACTIVITY_CLEAR_TOP, so when launched it reuses an
        // existing list screen and clears the screens above it; it is handed to the transaction
        // manager when the screen is created.
        Intent i = new Intent(this, BillPayPayeesListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CustomerTransactionManager.startTransaction(i);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both objects lets a recreated activity skip re-validation and keep the masked
        // number picked up from the service.
        outState.putSerializable("add_payee_response", addPayeeResponse);
        outState.putSerializable("payee_info", payeeInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this exact request/result pair closes the screen; any other result is ignored.
        if (requestCode == 50 && resultCode == 30) {
            finish();
        }
    }

    private void populateAccountInfo() {
        detailView = (DetailView) findViewById(R.id.bp_add_payee_verify_detailview);
        // Each row gets an id so populateDelivery and updateRowVisibility can find it later with
        // indexOfRow. Optional rows (nickname, default account, phone, message) are hidden when
        // blank. The delivery method starts as "--" until a response arrives.
        detailView.setRows(
                new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.payee_name),
                        payeeInfo.getMerchantPayee().getName()).withId("PAYEE").withSeparator(),
                new DetailRow(getString(R.string.billpay_paylist_nickname),
                        payeeInfo.getPayeeNickName())
                        .withId("PAYEE_NICKNAME")
                        .hideIf(StringUtil.isBlank(payeeInfo.getPayeeNickName()))
                        .withSeparator(),
                new DetailRow(getString(R.string.account_number),
                        payeeInfo.getAccountNumber()).withId("ACCOUNT_NUMBER").withSeparator(),
                new DetailRow(getString(R.string.rdc_default_account),
                        payeeInfo.getDefaultAccount())
                        .withId("DEFAULT_ACCOUNT")
                        .hideIf(StringUtil.isBlank(payeeInfo.getDefaultAccount()))
                        .withSeparator(),
                new AddressDetailRow(getString(R.string.bp_payee_address),
                        payeeInfo.getMerchantPayee().getAddressLine1(),
                        StringUtil.nullToEmpty(payeeInfo.getMerchantPayee().getAddressLine2()))
                        .withSeparator()
                        .withId("ADDRESS"),
                new DetailRow(getString(R.string.city), payeeInfo.getMerchantPayee().getCity()).withId("CITY").withSeparator(),
                new DetailRow(getString(R.string.state),
                        payeeInfo.getMerchantPayee().getState().toString()).withId("STATE").withSeparator(),
                new DetailRow(getString(R.string.zip),
                        StringUtil.asString((Serializable) StringUtil.formatZipCode(payeeInfo.getMerchantPayee().getZipCode()))).withId("ZIP_CODE").withSeparator(),
                new DetailRow(getString(R.string.wu_phone_number),
                        payeeInfo.getMerchantPayee().getPhone()).withId("PHONE_NUMBER").hideIf(StringUtil.isBlank(payeeInfo.getMerchantPayee().getPhone())).withSeparator(),
                new DetailRow(getString(R.string.billpay_paylist_bill_message),
                        payeeInfo.getMessage()).withId("BILLPAY_MESSAGE").hideIf(StringUtil.isBlank(payeeInfo.getMessage())).withSeparator(),
                new DetailRow(getString(R.string.bp_delivery_method), "--").withId("DELIVERY_METHOD").withSeparator());
        // With no response yet, a validation request is built and sent; otherwise the saved
        // response fills the delivery row with no network call.
        if (addPayeeResponse == null) {
            payeeAddValidationRequest = new BillPayPayeeAddValidationRequest(payeeInfo);
            executeTask(VerifyPayee.class, new String[0]);
        } else {
            populateDelivery(addPayeeResponse);
        }
    }

    private void updateRowVisibility() {
        // A missing id or an unset row list yields a null row rather than an index error.
        int accountNumberIndex = detailView.indexOfRow("ACCOUNT_NUMBER");
        DetailRow accountNumberDetailRow = (DetailRow) (detailView.rows != null && accountNumberIndex >= 0
                ? detailView.getFlatRows()[accountNumberIndex] : null);
        int billpayMessageIndex = detailView.indexOfRow("BILLPAY_MESSAGE");
        DetailRow billpayMessageDetailRow = (DetailRow) (detailView.rows != null && billpayMessageIndex >= 0
                ? detailView.getFlatRows()[billpayMessageIndex] : null);
        // Without an account number the bill message is shown instead
        if (StringUtil.isBlank(payeeInfo.getAccountNumber())) {
            // This overrides the hideIf set in populateAccountInfo. For an account number of ""
            // the account row is hidden and the message row shown, even if the message is blank.
            // For "1234" the account row is shown and the message row hidden, even if a message
            // exists.
            accountNumberDetailRow.getRowView().setVisibility(android.view.View.GONE);
            billpayMessageDetailRow.getRowView().setVisibility(android.view.View.VISIBLE);
        } else {
            accountNumberDetailRow.getRowView().setVisibility(android.view.View.VISIBLE);
            billpayMessageDetailRow.getRowView().setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Process results from the successful response.
     *
     * @param response - response of the payee validation
     */
    private void populateDelivery(BillPayPayeeAddResponse response) {
        int deliveryIndex = detailView.indexOfRow("DELIVERY_METHOD");
        DetailRow deliveryRow = (DetailRow) (detailView.rows != null && deliveryIndex >= 0
                ? detailView.getFlatRows()[deliveryIndex] : null);
        Payee payee = response.getPayee();
        // Replaces the "--" placeholder with text derived from the payee's lead time.
        deliveryRow.getValueView().setText(leadTimeToText(payee.getLeadTime()));
        detailView.setVisibility(View.VISIBLE); // the details are only shown once the delivery method is known
        // If there is a masked number, use it to update payeeInfo
        if (StringUtil.isNotBlank(payee.getMaskedAccountNumber())) {
            payeeInfo.setMaskedAccountNumber(payee.getMaskedAccountNumber());
        }
        // Runs last, after the detail view is visible, so its visibility choices are not undone by
        // the earlier row setup.
        updateRowVisibility();
    }

    /**
     * Maps a lead-time code to display text. For example, 5 gives the electronic label, while any
     * unlisted value such as 3 gives "", which leaves the delivery row blank.
     */
    private String leadTimeToText(int leadTime) {
        String leadTimeText = "";
        switch (leadTime) {
            case 0:
                leadTimeText = getString(R.string.standard_processing);
                break;
            case 1:
                leadTimeText = getString(R.string.immediate_payment);
                break;
            case 2:
                leadTimeText = getString(R.string.expedited_processing);
                break;
            case 5:
                leadTimeText = getString(R.string.electronic);
                break;
            default:
        }
        return leadTimeText;
    }

    /**
     * Dialog answers arrive on the event bus and are told apart only by tag; a tag not listed here
     * does nothing.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String dialogTag = event.tag;
        boolean isManagingPayees = getIntent().getExtras().getBoolean("is_managing_payee", false);
        if (dialogTag.contentEquals("AddManagePayeeDialog")) {
            // The list is launched with the is_managing_payee extra copied from this screen's
            // launch intent.
            BillPayPayeesListActivity.launch(this, true, isManagingPayees);
        } else if (dialogTag.contentEquals("AddPayeeDialog")) {
            // AddPayee stores its response before showing the dialog, so this payee id is the one
            // just added.
            executeTask(RefreshPayees.class, new String[]{addPayeeResponse.getPayee().getPayeeId()});
        } else if (dialogTag.contentEquals("FraudPayeeDialog")) {
            BillPayPayeesListActivity.launch(this, true, isManagingPayees);
        } else if (dialogTag.contentEquals("dialogError")) {
            Intent i = getIntent();
            i.putExtra("errors", (Serializable) errors);
            i.putExtra("payee_info", payeeInfo);
            // Result 25 hands the service errors and the current payeeInfo back to the caller so
            // it can show them against the entered data.
            setResult(25, i);
            finish();
        } else if (dialogTag.contentEquals("duplicatePayeeDialog")) {
            // Result 20 reports the duplicate-payee case with no data attached.
            setResult(20);
            finish();
        }
    }

    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
        // For the manage-payee dialog the roles are swapped: the positive button opens the list,
        // while this negative button continues to the payment screen through RefreshPayees.
        if (event.tag.contentEquals("AddManagePayeeDialog")) {
            executeTask(RefreshPayees.class, new String[]{addPayeeResponse.getPayee().getPayeeId()});
        }
    }

    public static class AddPayee extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... objects) {
            BillPayPayeeAddVerifyActivity verifyActivity = (BillPayPayeeAddVerifyActivity) activity;
            verifyActivity.getApplication();
            ChaseApplication.getInstance();
            BillPayPayeeService billPayService = JPServiceRegistry.createBillPayPayeeService(
                    ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            verifyActivity.payeeInfo.getMerchantPayee().getOptionId();
            // Submits the form id returned by VerifyPayee with ADD_NO_VALIDATION, so the submit
            // button only works after validation has produced addPayeeResponse.
            return billPayService.validateAddPayeeForm(verifyActivity.addPayeeResponse.getFormId(),
                    RequestFlags.ADD_NO_VALIDATION);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayPayeeAddResponse response = (BillPayPayeeAddResponse) result;
            BillPayPayeeAddVerifyActivity verifyActivity = (BillPayPayeeAddVerifyActivity) activity;
            // On errors the error list is shown and the transaction is left open, so the user can
            // retry from this screen.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(verifyActivity, response.getErrorMessages());
                return;
            }
            // Ends the transaction started when VerifyPayee succeeded.
            CustomerTransactionManager.endTransaction();
            // If the add result has no payee, addPayeeResponse keeps the validation response, and
            // the status check below reads that payee instead.
            if (response != null && response.getPayee() != null) {
                verifyActivity.payeeInfo.setMaskedAccountNumber(response.getPayee().getMaskedAccountNumber());
                verifyActivity.addPayeeResponse = response;
            }

            // A status of "Active", in any letter case, counts as success; every other status
            // shows the fraud dialog. For example, with a blank nickname, merchant name "Gas
            // Utility" and masked number "1234", the message is formatted with "Gas Utility" and "
            // (1234)".
            if ("Active".equalsIgnoreCase(verifyActivity.addPayeeResponse.getPayee().getStatus())) {
                String nickName = StringUtil.isNotBlank(verifyActivity.payeeInfo.getPayeeNickName())
                        ? verifyActivity.payeeInfo.getPayeeNickName()
                        : verifyActivity.payeeInfo.getMerchantPayee().getName();
                String accountMask = StringUtil.isNotBlank(verifyActivity.payeeInfo.getMaskedAccountNumber())
                        ? String.format(" (%s)", verifyActivity.payeeInfo.getMaskedAccountNumber())
                        : "";
                String dialogMessage = String.format(verifyActivity.getString(R.string.bp_add_payee_success), nickName, accountMask);
                // The dialog chosen here sets the tag that onPositiveButtonClick and
                // onNegativeButtonClick later branch on.
                if(verifyActivity.getIntent().getExtras().getBoolean("is_managing_payee", false)) {
                    ChaseDialogFragment.show(BillPayDialogUtil.addManagePayeeDialog(dialogMessage), verifyActivity);
                } else {
                    ChaseDialogFragment.show(BillPayDialogUtil.addPayeeDialog(dialogMessage), verifyActivity);
                }
            } else {
                ChaseDialogFragment.show(BillPayDialogUtil.fraudPayeeDialog(), verifyActivity);
            }
        }
    }

    public static class RefreshPayees extends PleaseWaitTask {
        private String payeeId = "";

        @Override
        protected final Object runInBackground(Object... objects) {
            // The caller passes a String[] whose first element is the payee id from the add
            // response.
            payeeId = ((String[]) objects)[0]; // kept for looking up the payee once the service result gets back
            ((BillPayPayeeAddVerifyActivity) activity).getApplication();
            ChaseApplication.getInstance();
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(),
                    ChaseApplication.getInstance()).listPayees();
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayGetPayeesResponse response = (BillPayGetPayeesResponse) result;
            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog((BillPayPayeeAddVerifyActivity) activity, response.getErrorMessages());
                return;
            }

            ArrayList<Payee> payees = (ArrayList<Payee>) response.getPayees();

            // If there are no payees.
            if (payees == null || payees.size() == 0) {
                // An empty or missing payee list shows a resource-based error dialog instead of
                // moving on.
                UiHelper.showErrorFinishActivityResDialog((BillPayPayeeAddVerifyActivity) activity, R.string.error_retrieving_password);
            } else {
                BillPayPayeeAddVerifyActivity verifyActivity = (BillPayPayeeAddVerifyActivity) activity;
                Payee payee = null;
                // Ids are compared ignoring case, and the first match wins. If nothing matches,
                // payee stays null and the start screen receives a null payee extra.
                for (Payee candidate : payees) {
                    if (candidate.getPayeeId().equalsIgnoreCase(payeeId)) {
                        payee = candidate;
                        break;
                    }
                }
                // The start screen receives the chosen funding account from payeeInfo, a flag
                // marking that it came from this screen, and the managing-payee flag copied from
                // this screen's intent.
                Intent intent = new Intent(verifyActivity, BillPayAddStartActivity.class);
                intent.putExtra("payee", payee);
                intent.putExtra("selectedAccountId", verifyActivity.payeeInfo.getSelectedAccountId());
                intent.putExtra("fromAddPayeeScreen", true);
                intent.putExtra("is_managing_payee",
                        verifyActivity.getIntent().getExtras().getBoolean("is_managing_payee", false));
                // Only non-phone layouts get a drawer state, which is passed under the activity's
                // drawer-state key so the next screen can restore the bill-pay drawer.
                if (!CoreUtil.isPhoneScreen()) {
                    TabletDrawerState drawerState = verifyActivity.createDrawerState("bill_pay",
                            "[billpay/payee/add/list, billpay/payment/edit/list]");
                    intent.putExtra(verifyActivity.drawerStateIntentKey, drawerState);
                }
                verifyActivity.startActivity(intent);
            }
        }
    }

    public static class VerifyPayee extends PleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... objects) {
            ((BillPayPayeeAddVerifyActivity) activity).getApplication();
            ChaseApplication.getInstance();
            // Sends the request that populateAccountInfo built just before starting this task, so
            // that assignment must stay ahead of executeTask.
            return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(),
                    ChaseApplication.getInstance())
                    .validatePayeeAdd(((BillPayPayeeAddVerifyActivity) activity).payeeAddValidationRequest);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            BillPayPayeeAddResponse response = (BillPayPayeeAddResponse) result;
            BillPayPayeeAddVerifyActivity verifyActivity = (BillPayPayeeAddVerifyActivity) activity;
            if (response.hasErrors()) {
                // The errors are kept on the activity because the dialogError handler returns them
                // to the caller later.
                verifyActivity.errors = response.getErrorMessages();
                // Code 50057 goes to the dialog tagged duplicatePayeeDialog, which returns result
                // 20. Every other failure shows its first error under dialogError, which returns
                // result 25.
                if (response.hasErrorCode("50057")) {
                    UiHelper.showNavDrawerErrorDialog(verifyActivity, "duplicatePayeeDialog",
                            response.getErrorWithCode("50057"));
                    return;
                }
                UiHelper.showFirstErrorDialog(verifyActivity,
                        "dialogError", verifyActivity.errors);
                return;
            }
            // Storing the response gives AddPayee its form id and lets onSaveInstanceState keep
            // it, so a rotation does not validate again.
            verifyActivity.addPayeeResponse = response;
            // A transaction is started without an intent; AddPayee ends it after a successful add.
            CustomerTransactionManager.startTransaction((Intent) null);
            verifyActivity.populateDelivery(response);
        }
    }
}
