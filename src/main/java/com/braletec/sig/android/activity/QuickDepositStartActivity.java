/*
 * Runs a check-deposit form: an account spinner, a location spinner shown only when the chosen
 * account has locations, an amount field, front and back check thumbnails, and a remaining-balance
 * row. On create it builds the form rows and either fetches deposit accounts in
 * GetDepositAccountsWithLocations or restores the saved responses. Each account choice refills the
 * location row, the balance row and the limits tray. Capture and review screens get the current
 * QuickDeposit in their intent, and onAuthenticatedResume reads it back from the current intent.
 * Submit validates, then runs SubmitDepositForStartTransactionTask when the deposit has no
 * transaction id, which chains into SubmitDepositForVerifyTask; a successful verify opens the
 * verify screen. The static tasks write their results straight into this activity's fields, so
 * quickDeposit, accounts, selectedAccountIndex, verifyResponse, hasVerifyErrors and submitCounter
 * are shared between UI callbacks and task completions.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.fragment.dialogs.QuickDepositDialogUtil;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositAccountsResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SpinnerHintAdapter;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditDetailView;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.QDDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class QuickDepositStartActivity extends AuthenticatedNavDrawerActivity {

    /**
     * Request code passed to startActivityForResult in openVerifyActivity and matched again in
     * onActivityResult.
     */
    private static final int ACTIVITY_VERIFY = 1001;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 100;
    /**
     * Bundle key under which selectedAccountIndex is saved in onSaveInstanceState and read back
     * during restore in onAuthenticatedCreate.
     */
    private static String accountSelectedKey = "account_selected";
    private SpinnerHintAdapter accountAdapter;
    /**
     * Accounts from the last accounts response; spinner positions of the account row are used
     * directly as indexes into this list by submit, validateAmount, showAccountDetails and
     * updateLimitsTray.
     */
    private List<QuickDepositAccount> accounts;
    protected EditDetailView detailView;
    /**
     * Read from the first_time_user intent extra and false otherwise; when true, leaving by back
     * also opens the accounts screen.
     */
    private boolean firstTimeUser;
    /**
     * Text for the over-limit dialog in validateAmount, copied from the accounts response.
     */
    private String limitExceededMsg;
    /**
     * Template for the limits tray, holding @{dailyDepositLimit} and @{monthlyDepositLimit}
     * placeholders that updateLimitsTray fills per account.
     */
    private String limitsTrayMessage;
    private String limitsTrayTitle;
    private ImageView frontImage;
    private ImageView backImage;
    /**
     * The account and location rows start null so onAuthenticatedCreate builds them only once; the
     * location row is fed by updateLocationRow.
     */
    private QDDetailRow accountRow = null;
    private QDDetailRow locationRow = null;
    private SpinnerHintAdapter locationAdapter = null;
    private DetailRow depositLimitRow = null;
    /**
     * Copied into the deposit on every submit, incremented when verify returns error code 20452,
     * zeroed by resetDeposit and kept across recreation in the saved state.
     */
    int submitCounter = 0;
    /**
     * Last verify response; handleVerifyResponse uses it to show the scanned amount, and submit
     * reuses it to reopen the verify screen while hasVerifyErrors is set.
     */
    private QuickDepositVerifyResponse verifyResponse = null;
    private QuickDepositAccountsResponse accountsResponse = null;
    /**
     * Replaced on every resume, either by the deposit carried in the quick_deposit intent extra or
     * by a new empty one; a null transaction id on it makes submit start a transaction instead of
     * verifying.
     */
    QuickDeposit quickDeposit = null;
    /**
     * -1 means no account chosen; the listener compares new spinner positions against it so
     * repeated events for the same account do not reload anything.
     */
    int selectedAccountIndex = -1;
    /**
     * Set when verify returns errors that are not fatal; while set, submit skips the network and
     * reopens the verify screen with the stored response. Cleared by resetDeposit and when a
     * changed check image comes back.
     */
    private boolean hasVerifyErrors = false;
    /**
     * When true, create asks for the camera permission; a denial sets it false and the saved state
     * carries that into the next create.
     */
    private boolean checkCameraPermission = true;

    /**
     * Reacts to account choices: clears the account row's error icon and the scanned amount, and
     * on a real change resets the transaction and refreshes the location, balance, limits and
     * submit state.
     */
    private final AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to the spinner's item count is ignored, as it lies past the last
            // counted entry.
            if (position != JPSpinnerDetailRow.getSpinner(accountRow).getCount()) {
                DetailView detailView = QuickDepositStartActivity.this.detailView;
                // The scanned amount shown after a verify error belongs to the previous account,
                // so it is hidden as soon as a different entry is picked.
                int scannedIndex = detailView.indexOfRow("scanned_amount_row");
                (detailView.rows != null && scannedIndex >= 0 ? detailView.getFlatRows()[scannedIndex] : null).hideIf(true);
                // If the row view cannot be found, a throwaway TextView takes the call so the
                // drawable clearing below still runs without a null check.
                View childAt = detailView.getChildAt(detailView.indexOfRow("deposit_to_row"));
                TextView rowLabelView = childAt != null
                        ? (TextView) childAt.findViewById(com.braletec.sig.android.quickpay.R.id.label)
                        : new TextView(detailView.getContext());
                rowLabelView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Re-picking the same account only clears the indicators above; the state updates
                // below run only when the position changes.
                if (position != selectedAccountIndex) {
                    selectedAccountIndex = position;

                    // Changing the deposit account invalidates any previous verifications.
                    if (quickDeposit != null) {
                        // Without a transaction id the next submit runs
                        // SubmitDepositForStartTransactionTask again instead of verifying against
                        // the old account.
                        quickDeposit.setTransactionId(null);
                    }
                    // Updates the locations row after the account is selected
                    updateLocationRow();

                    // Handle refreshing account and limit info.
                    if (position != -1) {
                        // Reveals the remaining balance of the chosen account and fills the limits
                        // tray with that account's daily and monthly limits.
                        QuickDepositStartActivity.this.showAccountDetails(position);
                        QuickDepositStartActivity.this.updateLimitsTray(position);
                    }

                    // Update the submit button and remaining balance check.
                    validateAmount();
                    // Refreshes the submit button and label state now that the account selection
                    // has changed.
                    updateSubmitButton();
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Set on the front thumbnail once a front image exists; it opens the image review screen
     * instead of the camera.
     */
    private View.OnClickListener frontThumbnailClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            // An amount above the remaining daily balance blocks navigation; validateAmount has
            // already shown the limit dialog in that case.
            if (!validateAmount()) {
                return;
            }
            v.startAnimation(AnimationUtils.loadAnimation(QuickDepositStartActivity.this, R.anim.fade));
            openImageReview("qd_check_front_image");
        }
    };
    /**
     * Back-side twin of the front thumbnail listener, opening review for the back image.
     */
    private View.OnClickListener backThumbnailClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            if (!validateAmount()) {
                return;
            }
            v.startAnimation(AnimationUtils.loadAnimation(QuickDepositStartActivity.this, R.anim.fade));
            openImageReview("qd_check_back_image");
        }
    };
    /**
     * Set on the front placeholder; it opens the capture screen, first showing the hints dialog
     * while the preference asks for it.
     */
    private View.OnClickListener frontCaptureClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            if (!validateAmount()) {
                return;
            }
            // When hints are due, only the dialog is shown and capture does not start from this
            // click.
            if (PreferencesHelper.isQuickDepositShouldShowInstructions()) {
                QuickDepositStartActivity.this.showDialogFragment("dialogQuickDepositHints", null);
                return;
            }
            QuickDepositStartActivity.this.startFrontCapture();
        }
    };
    /**
     * Set on the back placeholder; unlike the front side, no hints dialog is checked before
     * capture.
     */
    private View.OnClickListener backCaptureClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            if (!validateAmount()) {
                return;
            }
            // The current deposit rides along so the capture screen works on the same deposit
            // object.
            Intent intent = new Intent(QuickDepositStartActivity.this, QuickDepositCaptureActivity.class);
            intent.putExtra("qd_image_side", "qd_check_back_image");
            intent.putExtra("quick_deposit", quickDeposit);
            // NO_HISTORY keeps the capture screen out of the back stack; the deposit comes back
            // through the quick_deposit extra of a later intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            QuickDepositStartActivity.this.startActivity(intent);
        }
    };
    /**
     * Leaves the deposit flow, asking for confirmation only when at least one check image exists.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            // Whichever path is taken, the handler ends on the accounts screen.
            CustomerTransactionManager.CustomerTransactionCallbackHandler handler = new CustomerTransactionManager.CustomerTransactionCallbackHandler() {
                @Override
                public final void onTransactionCancelled() {
                    Intent intent = new Intent(QuickDepositStartActivity.this, AccountsActivity.class);
                    QuickDepositStartActivity.this.startActivity(intent);
                }
            };
            // Nothing captured yet, so leave without asking for confirmation.
            if (!quickDeposit.hasFrontImage() && !quickDeposit.hasBackImage()) {
                // With no images there is nothing to lose, so the transaction is ended directly
                // and the handler runs at once.
                CustomerTransactionManager.endTransaction();
                handler.onTransactionCancelled();
                return;
            }
            // With an image captured, the cancel goes through CustomerTransactionManager, which is
            // given the handler to run once the transaction is cancelled.
            CustomerTransactionManager.cancelTransaction(QuickDepositStartActivity.this, handler);
        }
    };
    /**
     * Copies the form into quickDeposit and sends it, either to start a transaction, to verify it,
     * or straight back to the verify screen when earlier verify errors are pending.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        public final void onClick(final View view) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(view);
            // The balance check runs before field validation, so an over-limit amount stops here
            // with only the limit dialog.
            if (!validateAmount()) {
                return;
            }

            // With allowAllErrors true every invalid field is flagged, not just the first one
            // found.
            if (validateFields(true)) {
                quickDeposit.setSubmitCounter(submitCounter);

                // Set up data in members for submit
                DetailView rowsView = detailView;
                // The amount row is found by its id among the flat rows; its text is parsed into a
                // Dollar for the deposit.
                int amountIndex = rowsView.indexOfRow("amount_row");
                AmountView amountView = ((AmountDetailRow) (rowsView.rows != null && amountIndex >= 0
                        ? rowsView.getFlatRows()[amountIndex] : null)).amountView;
                quickDeposit.setAmount(new Dollar(amountView.getText().toString()));
                List<QuickDepositAccount> accounts = QuickDepositStartActivity.this.accounts;
                // The spinner position indexes straight into accounts, which validateFields has
                // just confirmed holds a valid selection.
                QuickDepositAccount selectedAccount = accounts.get(JPSpinnerDetailRow.getSpinner(accountRow).getSelectedItemPosition());
                selectedAccount.getMask();
                quickDeposit.setDepositToAccount(selectedAccount);
                // The location row is hidden when the chosen account has no locations; the spinner
                // position indexes into that account's location list.
                if (!locationRow.isHidden()) {
                    QDDetailRow row = locationRow;
                    int ulidIndex = JPSpinnerDetailRow.getSpinner(row).getSelectedItemPosition();
                    QuickDepositAccount.Location ulidDetail = (QuickDepositAccount.Location) selectedAccount.getUlidDetails().get(ulidIndex);
                    quickDeposit.setLocationName(ulidDetail.getUlidName());
                    quickDeposit.setLocationId(ulidDetail.getUlid());
                } else {
                    // Without locations the deposit carries the placeholder name "N/A" and a null
                    // location id.
                    quickDeposit.setLocationName("N/A");
                    quickDeposit.setLocationId(null);
                }
                // The stored response has its errors cleared and is shown again; no server call is
                // made for this submit.
                if (hasVerifyErrors) {
                    verifyResponse.setErrors(null);
                    QuickDepositStartActivity.this.openVerifyActivity(verifyResponse);
                    return;
                }

                // Check for transaction ID. This determines which task is run:
                // *) A quick deposit with no transaction ID will initiate a transaction
                // by saving the deposit and running an initial check on it (i.e. "start" the deposit).
                // *) A quick deposit with a transaction ID will run the verify process on it.
                PleaseWaitTask task;
                QuickDepositStartActivity activity = QuickDepositStartActivity.this;
                // No transaction id yet means the deposit must first be started; the start task
                // then runs verify itself when approved.
                if (quickDeposit.getTransactionId() == null) {
                    task = activity.taskContext.getTask(SubmitDepositForStartTransactionTask.class);
                } else {
                    task = activity.taskContext.getTask(SubmitDepositForVerifyTask.class);
                }
                // Skips a second execute while the same task is still running, for example after a
                // quick double tap.
                if (task.getStatus() != AsyncTask.Status.RUNNING) {
                    task.execute(new QuickDeposit[]{quickDeposit});
                }
            }
        }
    };

    /**
     * Builds the form, wires the buttons and thumbnails, then either fetches accounts or restores
     * a previous state, and finally asks for camera access if still needed.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.quick_deposit_start);
        setTitle(R.string.jp_quick_deposit_tag_line);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing extras bundle leaves firstTimeUser false.
        if (extras != null) {
            this.firstTimeUser = extras.getBoolean("first_time_user", false);
        }

        ((Button) findViewById(R.id.ENTRUST_DEPOSIT_START_BUTTON)).setOnClickListener(submitClickListener);
        ((Button) findViewById(R.id.QD_CANCEL_DEPOSIT_BUTTON)).setOnClickListener(cancelClickListener);

        frontImage = (ImageView) (this.findViewById(R.id.QD_CHECK_THUMB_IMAGE_FRONT));
        backImage = (ImageView) (this.findViewById(R.id.QD_CHECK_THUMB_IMAGE_BACK));
        // The placeholder label is the front tag line followed by the required-field suffix
        // string.
        String frontLabel = new StringBuilder(String.valueOf(getResources().getString(R.string.quick_deposit_check_front_image_tag_line))).append(getResources().getString(R.string.jp_transfer_tag_required_parehseis)).toString();
        // Both sides start as placeholders; onAuthenticatedResume swaps in thumbnails when the
        // deposit already has images.
        setPlaceholderImage(frontImage, frontCaptureClickListener, frontLabel, R.id.QD_CHECK_IMAGE_FRONT_LABEL);
        String backLabel = new StringBuilder(String.valueOf(getResources().getString(R.string.quick_deposit_check_back_image_tag_line))).append(getResources().getString(R.string.jp_transfer_tag_required_parehseis)).toString();
        setPlaceholderImage(backImage, backCaptureClickListener, backLabel, R.id.QD_CHECK_IMAGE_BACK_LABEL);

        detailView = (EditDetailView) findViewById(com.braletec.sig.android.quickpay.R.id.form);
        // On the first create accounts is still null; setAccountList later gives the row its real
        // adapter.
        if (accountRow == null) {
            JPSpinnerDetailRow row = (JPSpinnerDetailRow) ((JPSpinnerDetailRow) new QDDetailRow(getString(R.string.jp_pay_view_many_accounts), accounts).withId("deposit_to_row"))
                    .withHint(getString(R.string.jp_scheduled_tag_transaction_accounts));
            row.itemSelectedListener = accountSelectedListener;
            accountRow = (QDDetailRow) row;
        }
        if (locationRow == null) {
            locationRow = (QDDetailRow) ((JPSpinnerDetailRow) new QDDetailRow(getString(R.string.quick_deposit_locations_brief), accounts, (byte) 0).withId("location_row")).withHint(getString(R.string.quick_deposit_locations_menu_label));
        }
        // The remaining balance row starts with an empty value that showAccountDetails fills for
        // the chosen account.
        if (depositLimitRow == null) {
            depositLimitRow = new DetailRow(getString(R.string.jp_remaining_balance_label), "").withId("deposit_limit_row").adjustTextSizeForSmallScreen();
        }

        // Add the rows
        AmountDetailRow requiredAmountRow = (AmountDetailRow) ((AmountDetailRow) ((AmountDetailRow) new AmountDetailRow(getString(R.string.amount_cents), null).withHint(R.string.quick_enter_amount)).withId("amount_row")).isRequired();
        requiredAmountRow.textChangeMode = 12;
        // The row order is account, location, amount, scanned amount, remaining balance; the last
        // two and the location row start hidden. Later lookups go by the row ids set here.
        this.detailView.addRows(new AbstractDetailRow[]{accountRow, locationRow.hideIf(true),
                requiredAmountRow, ((SingleValueDetailRow) ((SingleValueDetailRow) new SingleValueDetailRow("", customFontFactory).withId("scanned_amount_row")).withValueColor(R.color.fidlc_link_blue)).hideIf(true),
                depositLimitRow.hideIf(true)});

        // Typing into the amount shows the balance row again once an account is chosen, since
        // validateAmount hides it when the amount fits.
        final AmountDetailRow amountRow = (AmountDetailRow) detailView.getRowById("amount_row");
        amountRow.amountView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackKeyEvent(v, keyCode, event);
                if (depositLimitRow.isHidden() && QuickDepositStartActivity.this.selectedAccountIndex != -1) {
                    QuickDepositStartActivity.this.showAccountDetails(QuickDepositStartActivity.this.selectedAccountIndex);
                }
                // Returning false lets the key still reach the amount field.
                return false;
            }
        });
        // Turn off the use of bold characters for all of the rows.
        ((TextView) accountRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label)).setTypeface(null, Typeface.NORMAL);
        ((TextView) locationRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label)).setTypeface(null, Typeface.NORMAL);
        ((TextView) amountRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label)).setTypeface(null, Typeface.NORMAL);
        ((TextView) depositLimitRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label)).setTypeface(null, Typeface.NORMAL);
        // Prevent keyboard popping up at the start, and place focus at the first field.
        JPSpinnerDetailRow.getSpinner(accountRow).requestFocus();

        // If savedInstanceState == null, that means we have a new instance since the user's last visit to this page.
        if (savedInstanceState == null || savedInstanceState.getBoolean("run_qd_accounts_task", true)) {
            // The task comes from taskContext, and the running check stops a second fetch when the
            // screen is recreated mid-request.
            GetDepositAccountsWithLocations task = this.taskContext.getTask(GetDepositAccountsWithLocations.class);
            if (task.getStatus() != AsyncTask.Status.RUNNING) {
                task.execute(new QuickDeposit[0]);
            }
        } else {
            // Restore the saved state
            if (savedInstanceState.getSerializable("quickDeposit") != null) {
                // The deposit, verify response and submit counter are restored only when present
                // in the bundle.
                quickDeposit = (QuickDeposit) savedInstanceState.getSerializable("quickDeposit");
            }
            if (savedInstanceState.get("response") != null) {
                verifyResponse = (QuickDepositVerifyResponse) savedInstanceState.getSerializable("response");
            }
            if (savedInstanceState.get("submitCounter") != null) {
                submitCounter = savedInstanceState.getInt("submitCounter");
            }
            if (savedInstanceState.get("qdAccountResponse") != null) {
                // Restore the accounts response and the tray content.
                this.accountsResponse = (QuickDepositAccountsResponse) savedInstanceState.getSerializable("qdAccountResponse");
                // The tray text is shown again from the saved response without a new request.
                String trayString = this.accountsResponse.getTrayContent();
                TextView trayContent = (TextView) findViewById(R.id.quick_deposit_reports_tray_text);
                trayContent.setVisibility(View.VISIBLE);
                trayContent.setText(trayString);

                limitExceededMsg = this.accountsResponse.getLimitExceededMsg();
                limitsTrayMessage = this.accountsResponse.getLimitsTrayMessage();
                limitsTrayTitle = this.accountsResponse.getLimitsTrayTitle();
                // A saved index of -1 makes setAccountList show the spinner hint and test the
                // first account instead.
                selectedAccountIndex = savedInstanceState.getInt(accountSelectedKey);
                accounts = this.accountsResponse.getAccounts();
                if (accounts != null) {
                    setAccountList(accounts, selectedAccountIndex == -1);
                }
            }

            // Repeats the checks done when the fetch completes: an empty account list closes with
            // an error dialog, a response with errors shows them, otherwise its accounts are kept.
            if (this.accountsResponse != null) { // previous tray response is present
                QuickDepositAccountsResponse response = this.accountsResponse;
                if (response != null && response.getAccounts() != null) {
                    if (response.getAccounts().size() == 0) {
                        UiHelper.showErrorFinishActivityResDialog(this, R.string.jp_quickdeposit_err_no_accounts);
                    } else if (response.hasErrors()) {
                        UiHelper.showServiceErrorsDialog(this, response.getErrorMessages());
                    } else {
                        accounts = response.getAccounts();
                    }
                } else {
                    UiHelper.showErrorFinishActivityResDialog(this, R.string.jp_quickdeposit_err_no_tray);
                }
                // Brings back the remaining balance row for the account that was selected before
                // recreation.
                if (selectedAccountIndex != -1) {
                    showAccountDetails(selectedAccountIndex);
                }
            }
            // getBoolean falls back to false when the key is absent, so an old bundle without it
            // stops the prompt.
            this.checkCameraPermission = savedInstanceState.getBoolean("check_camera_permission");
        }

        // Runs on every create while the flag is true, including the first one.
        if (checkCameraPermission) {
            PermissionsUtil.requestPermission(this, "android.permission.CAMERA", CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * Fetches the deposit accounts and their limits off the main thread, then fills the activity's
     * account fields, the account spinner and the tray text.
     */
    public static class GetDepositAccountsWithLocations extends CancelablePleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... params) {
            ((QuickDepositStartActivity) this.activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Lazily create the quick deposit service.
            if (registry.quickDepositService == null) {
                registry.quickDepositService = new QuickDepositService(applicationContext, application);
            }
            // The same lazily created service is shared by all three tasks through the registry
            // field.
            return registry.quickDepositService.fetchAccounts();
        }

        @Override
        protected final void onTaskComplete(Object object) {
            // A null response or one without an account list closes the screen with the no-tray
            // error; an empty list closes it with the no-accounts error.
            QuickDepositAccountsResponse response = (QuickDepositAccountsResponse) object;

            if (response != null && response.getAccounts() != null) {
                if (response.getAccounts().size() == 0) {
                    UiHelper.showErrorFinishActivityResDialog((QuickDepositStartActivity) this.activity, R.string.jp_quickdeposit_err_no_accounts);
                } else {
                    if (response.hasErrors()) {
                        UiHelper.showServiceErrorsDialog((QuickDepositStartActivity) this.activity, response.getErrorMessages());
                    } else {
                        // Only a response without errors replaces the account list and tray
                        // strings on the activity.
                        List<QuickDepositAccount> accounts = response.getAccounts();
                        ((QuickDepositStartActivity) this.activity).accounts = accounts;
                        ((QuickDepositStartActivity) this.activity).accountsResponse = response;
                        ((QuickDepositStartActivity) this.activity).limitExceededMsg = response.getLimitExceededMsg();
                        ((QuickDepositStartActivity) this.activity).limitsTrayTitle = response.getLimitsTrayTitle();
                        ((QuickDepositStartActivity) this.activity).limitsTrayMessage = response.getLimitsTrayMessage();
                        ((QuickDepositStartActivity) this.activity).setAccountList(response.getAccounts(), true);
                        TextView trayContent = (TextView) ((QuickDepositStartActivity) this.activity).findViewById(R.id.quick_deposit_reports_tray_text);
                        trayContent.setVisibility(View.VISIBLE);
                        trayContent.setText(response.getTrayContent());
                    }
                }
            } else {
                UiHelper.showErrorFinishActivityResDialog((QuickDepositStartActivity) this.activity, R.string.jp_quickdeposit_err_no_tray);
            }
        }
    }

    /**
     * Asks the server to start the deposit; on approval without errors it runs the verify task
     * with the same deposit, otherwise it resets or shows errors.
     */
    public static class SubmitDepositForStartTransactionTask extends PleaseWaitTask {
        private QuickDeposit quickDeposit;

        @Override
        protected final Object runInBackground(Object... params) {
            // The deposit is kept on the task so onTaskComplete can hand the same object to the
            // verify task.
            this.quickDeposit = ((QuickDeposit[]) params)[0];
            ((QuickDepositStartActivity) this.activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.quickDepositService == null) {
                registry.quickDepositService = new QuickDepositService(applicationContext, application);
            }
            return registry.quickDepositService.startDeposit(this.quickDeposit);
        }

        @Override
        protected final void onTaskComplete(Object object) {
            QuickDepositStartResponse response = (QuickDepositStartResponse) object;
            if (!response.hasErrors() && response.isApprovedForDeposit()) {
                // The quick deposit was initiated by the server, so continue with actual verify call.
                taskContext.getTask(SubmitDepositForVerifyTask.class).execute(new QuickDeposit[]{quickDeposit});
            } else {
                // A fatal error other than a connection failure resets the form; an error about
                // the deposit account passes false, so the selected account index survives the
                // reset.
                if (response.hasFatalErrors() && !response.hasConnectionError()) {
                    QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                    activity.resetDeposit(!response.hasErrorWithDepositAccount());
                }
                // Errors are listed whether or not the form was reset.
                if (response.hasErrors()) {
                    UiHelper.showErrorListDialog((QuickDepositStartActivity) this.activity, response.getErrorMessages());
                }
            }

            // These checks run even after an approval, marking the amount or account row through
            // resetRowStyle, the same call validateFields uses for invalid fields.
            if (response.hasErrorWithAmount()) {
                QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                DetailView view = activity.detailView;
                view.resetRowStyle(view.indexOfRow("amount_row"));
            }

            if (response.hasErrorWithDepositAccount()) {
                QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                DetailView view = activity.detailView;
                view.resetRowStyle(view.indexOfRow("deposit_to_row"));
            }
        }
    }

    /**
     * Sends the deposit for verification and maps the response to one outcome: open the verify
     * screen, reset the form, count a retry, or flag the amount or image fields.
     */
    public static class SubmitDepositForVerifyTask extends PleaseWaitTask {
        private QuickDeposit quickDeposit;

        @Override
        protected final Object runInBackground(Object... params) {
            this.quickDeposit = ((QuickDeposit[])params)[0];
            ((QuickDepositStartActivity) this.activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.quickDepositService == null) {
                registry.quickDepositService = new QuickDepositService(applicationContext, application);
            }
            return registry.quickDepositService.verifyDeposit(this.quickDeposit);
        }

        @Override
        protected final void onTaskComplete(Object object) {
            QuickDepositVerifyResponse response = (QuickDepositVerifyResponse) object;
            // Stays true unless the response reports success; it decides below between listing
            // errors and opening the verify screen.
            boolean failed = true;

            // Errors that are not fatal arm hasVerifyErrors, so the next submit reopens the verify
            // screen with this response.
            if (response.hasErrors() && !response.hasFatalErrors()) {
                ((QuickDepositStartActivity) this.activity).hasVerifyErrors = true;
                ((QuickDepositStartActivity) this.activity).verifyResponse = response;
            }

            // Only the first matching branch runs. For example, error code 20452 together with an
            // amount error raises submitCounter and shows the scanned amount, and the amount-only
            // branch further down is not reached.
            if (response.isSuccess()) {
                failed = false;
                ((QuickDepositStartActivity) this.activity).verifyResponse = response;
            } else if (response.hasConnectionError() || response.hasFatalErrors()) {
                ((QuickDepositStartActivity) this.activity).resetDeposit(true);
            } else if (response.hasErrorCode("20452")) {
                ((QuickDepositStartActivity)this.activity).submitCounter++;
                if (response.hasErrorWithAmount()) {
                    QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                    activity.handleVerifyResponse(response);
                }
            } else if (response.hasErrorCode("20100") || response.hasErrorCode("20057") || response.hasErrorCode("20358")) {
                ((QuickDepositStartActivity)this.activity).resetDeposit(false);
            } else if (response.hasErrorWithCheckBackImage() || response.hasErrorWithCheckFrontImage()) {
                QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                DetailView view = activity.detailView;
                view.resetRowStyle(view.indexOfRow("amount_row"));
                ((QuickDepositStartActivity) this.activity).setFieldError(R.id.QD_CHECK_IMAGE_FRONT_LABEL);
                ((QuickDepositStartActivity) this.activity).setFieldError(R.id.QD_CHECK_IMAGE_BACK_LABEL);
                ((QuickDepositStartActivity) this.activity).resetImages();
            } else if (response.hasErrorWithAmount()) {
                QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                activity.handleVerifyResponse(response);
            }

            // A failure lists its errors; success stores the response and deposit on the activity
            // before opening the verify screen.
            if (failed) {
                // Show verify errors, if any
                if (response.hasErrors()) {
                    UiHelper.showErrorListDialog((QuickDepositStartActivity) this.activity, response.getErrorMessages());
                }
            } else {
                QuickDepositStartActivity activity = (QuickDepositStartActivity) this.activity;
                activity.verifyResponse = response;
                activity.quickDeposit = quickDeposit;
                activity.openVerifyActivity(response);
            }
        }
    }

    /**
     * Shows the remaining daily balance of the account at position, restyles all rows, then
     * reapplies the stored verify response.
     */
    private void showAccountDetails(int position) {
        DetailRow remainingBalanceRow = depositLimitRow;
        remainingBalanceRow.hideIf(false);
        QuickDepositAccount account = accounts.get(position);
        // An unauthorized account still makes the balance row visible but leaves its old text and
        // the row styles unchanged.
        if (account.getAuthorization().isAuthorized()) {
            remainingBalanceRow.getValueView().setText(account.getAuthorization().getRemainingDailyBalance() == null ? null : account.getAuthorization().getRemainingDailyBalance().formatted());
            // On any accessibility action the row announces its label followed by the current
            // balance text, and the action always counts as handled.
            ViewCompat.setAccessibilityDelegate(depositLimitRow.getRowView(), new AccessibilityDelegateCompat() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    super.performAccessibilityAction(host, action, args);
                    host.setContentDescription(
                            new StringBuilder(String.valueOf(depositLimitRow.getLabel())).append(depositLimitRow.getValueView().getText()).toString());
                    return true;
                }
            });
            // Style all rows.
            DetailView view = detailView;
            for (int i = 0; i < view.getFlatRows().length; i++) {
                view.styleRow(i);
            }
        }
        // Runs for every account shown, so a scanned amount from the last verify reappears or is
        // hidden to match that response.
        handleVerifyResponse(verifyResponse);
    }

    /**
     * Fills the limits tray template with the chosen account's limits, for example "Up to
     * @{dailyDepositLimit} a day" becomes that text with the daily limit formatted without
     * decimals. A null template gives an empty tray.
     */
    private void updateLimitsTray(int position) {
        QuickDepositAccount selectedAccount = accounts.get(position);
        String trayMessage = limitsTrayMessage;
        Dollar dailyDepositLimit = selectedAccount.getAuthorization().getDailyDepositLimit();
        Dollar monthlyDepositLimit = selectedAccount.getAuthorization().getMonthlyDepositLimit();

        if (trayMessage != null) {
            trayMessage = trayMessage.replace("@{dailyDepositLimit}", dailyDepositLimit.formattedWithoutDecimals());
            trayMessage = trayMessage.replace("@{monthlyDepositLimit}", monthlyDepositLimit.formattedWithoutDecimals());
        } else {
            trayMessage = "";
        }

        // With the sliding panel shown, the message replaces the footnote body; otherwise it
        // appears in a detail alert titled with limitsTrayTitle.
        if (this.slidingPanel != null && this.slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            this.footnoteLayout = (LinearLayout) findViewById(R.id.navigation_drawer_footnote);
            LinearLayout footnoteText = (LinearLayout) this.footnoteLayout.findViewById(R.id.navigation_footnote_body);
            footnoteText.removeAllViews();
            addFootnoteText(footnoteText, trayMessage);
        } else {
            showDetailAlert(limitsTrayTitle, trayMessage);
        }
    }

    /**
     * With an amount error and a read amount, shows the scanned amount row and marks the amount
     * row; in any other case, a null response included, hides the scanned row and clears the
     * amount row's icons.
     */
    private void handleVerifyResponse(final QuickDepositVerifyResponse response) {
        if (response != null && response.hasErrorWithAmount() && response.getReadAmount() != null) {
            DetailView view = detailView;
            int scannedIndex = view.indexOfRow("scanned_amount_row");
            SingleValueDetailRow scannedRow = (SingleValueDetailRow) (view.rows != null && scannedIndex >= 0 ? view.getFlatRows()[scannedIndex] : null);
            // The value is the scanned amount label followed by the formatted read amount.
            scannedRow.getValueTextView().setText(
                    new StringBuilder(String.valueOf(getString(R.string.quick_deposit_scanned_amount_row_label))).append(response.getReadAmount().formatted()).toString());
            scannedRow.hideIf(false);
            detailView.styleAllRows();
            detailView.resetRowStyleById("amount_row");
            return;
        } else {
            detailView.getRowById("scanned_amount_row").hideIf(true);
            detailView.clearRowDrawables("amount_row");
        }
    }

    /**
     * Opens the capture screen for the front side with the current deposit; the hints-dialog flow
     * can call it after the dialog.
     */
    public final void startFrontCapture() {
        Intent intent = new Intent(this, QuickDepositCaptureActivity.class);
        intent.putExtra("qd_image_side", "qd_check_front_image");
        intent.putExtra("quick_deposit", quickDeposit);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Checks account, location, amount and both images without stopping early, and returns true
     * only if every check passes. With allowAllErrors false, failing fields are not marked but
     * valid fields still lose their error icon.
     */
    private boolean validateFields(boolean allowAllErrors) {
        // Before the form exists there is nothing to validate, so it reports invalid.
        if (this.detailView == null) {
            return false;
        }
        boolean result = true;

        // Validate the account selection
        if (!accountRow.hasValidSelection()) {
            result = false;
            if (allowAllErrors) {
                this.detailView.resetRowStyle(this.detailView.indexOfRow("deposit_to_row"));
            }
        } else {
            // A valid selection removes any error icon left on the row's label.
            DetailView view = detailView;
            View childAt = view.getChildAt(view.indexOfRow("deposit_to_row"));
            (childAt != null ? (TextView) childAt.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(view.getContext()))
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The location only counts when its row is visible, which updateLocationRow decides from
        // the account's location list.
        if (!this.locationRow.isHidden()) {
            if (!locationRow.hasValidSelection()) {
                result = false;
                if (allowAllErrors) {
                    this.detailView.resetRowStyle(this.detailView.indexOfRow("location_row"));
                }
            } else {
                DetailView view = detailView;
                View childAt = view.getChildAt(view.indexOfRow("location_row"));
                (childAt != null ? (TextView) childAt.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(view.getContext()))
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        // Validate the amount of the deposit
        DetailView rowsView = this.detailView;
        int amountIndex = rowsView.indexOfRow("amount_row");
        // Validity is left to the amount row's own isValid, so an empty required amount fails
        // here.
        if (!(rowsView.rows != null && amountIndex >= 0 ? rowsView.getFlatRows()[amountIndex] : null).isValid()) {
            result = false;
            if (allowAllErrors) {
                this.detailView.resetRowStyle(this.detailView.indexOfRow("amount_row"));
            }
        } else {
            DetailView view = detailView;
            View childAt = view.getChildAt(view.indexOfRow("amount_row"));
            (childAt != null ? (TextView) childAt.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(view.getContext()))
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Validate the front image
        if (!quickDeposit.hasFrontImage()) {
            result = false;
            if (allowAllErrors) {
                TextView imageTextView = (TextView) findViewById(R.id.QD_CHECK_IMAGE_FRONT_LABEL);
                // Set the image of the hint
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail_view, 0);
                imageTextView.setCompoundDrawablePadding(getResources()
                                                         .getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.small_padding));
                // Clear the error hint
                imageTextView.setError(null);
            }
        }

        // Validate the back image
        if (!quickDeposit.hasBackImage()) {
            result = false;

            if (allowAllErrors) {
                TextView imageTextView = (TextView) findViewById(R.id.QD_CHECK_IMAGE_BACK_LABEL);
                // Set the image of the hint
                imageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail_view, 0);
                imageTextView.setCompoundDrawablePadding(getResources()
                                                         .getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.small_padding));
                // Clear the error hint
                imageTextView.setError(null);
            }
        }

        return result;
    }

    /**
     * Method to check if a deposited amount exceeds remaining daily balance.
     */
    private boolean validateAmount() {
        TextView rowLabelView;
        boolean result;
        DetailView rowsView = detailView;
        int amountIndex = rowsView.indexOfRow("amount_row");
        String amountInput = ((AmountDetailRow) (rowsView.rows != null && amountIndex >= 0
                              ? rowsView.getFlatRows()[amountIndex] : null))
                             .amountView
                             .getText()
                             .toString();
        result = true;

        // Only validate when an amount was entered
        if (StringUtil.isNotBlank(amountInput)) {
            // If the account hasn't been set then don't validate the amount
            if (accountRow.hasValidSelection()) {
                // Pull out the account and remaining limits
                List<QuickDepositAccount> accounts = this.accounts;
                QuickDepositAccount selectedAccount = accounts.get(JPSpinnerDetailRow.getSpinner(accountRow).getSelectedItemPosition());
                // A null remaining daily balance, as showAccountDetails also allows, skips the
                // limit comparison.
                Dollar remainingDaily = selectedAccount.getAuthorization().getRemainingDailyBalance();
                // A null remaining daily balance, as showAccountDetails also allows, skips the
                // limit comparison.
                Dollar remainingBalance = remainingDaily == null ? null : new Dollar(remainingDaily.getAmount());

                Dollar inputDollar = new Dollar(amountInput);

                // Only a strictly larger amount fails: with 100.00 remaining, 100.01 raises the
                // dialog while 100.00 passes.
                if (remainingBalance != null && inputDollar.compareTo(remainingBalance) == 1) {
                    // On failure the limit dialog shows limitExceededMsg, the amount row is marked
                    // and the balance row turns red.
                    ChaseDialogFragment.show(QuickDepositDialogUtil.limitErrorDialog(limitExceededMsg), this);
                    detailView.resetRowStyle(detailView.indexOfRow("amount_row"));
                    rowLabelView = (TextView) depositLimitRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label);
                    rowLabelView.setTextColor(getResources().getColor(R.color.amount_red_color));
                    depositLimitRow.getValueView().setTextColor(getResources().getColor(R.color.amount_red_color));
                    result = false;
                } else {
                    // An amount within the limit clears the amount row's icon, greys the balance
                    // row and hides it until the next key press shows it again.
                    DetailView view = detailView;
                    View childAt = view.getChildAt(view.indexOfRow("amount_row"));
                    (childAt != null ? (TextView) childAt.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(view.getContext()))
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    rowLabelView = (TextView) depositLimitRow.getRowView().findViewById(com.braletec.sig.android.quickpay.R.id.label);
                    rowLabelView.setTextColor(getResources().getColor(R.color.disabled_tab_text_color));
                    depositLimitRow.getValueView().setTextColor(getResources().getColor(R.color.disabled_tab_text_color));
                    depositLimitRow.hideIf(true);
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds quickDeposit from the current intent on each resume, swaps placeholders for
     * thumbnails where images exist, and refreshes the submit state, balance row and limits tray.
     */
    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        if (isSessionMissing()) {
            return;
        }

        boolean isNavigatingToEditCheck = false;
        // A quick_deposit extra means the deposit is coming back from capture or review.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("quick_deposit")) {
            isNavigatingToEditCheck = true;
        }

        // Set up persistence throughout transaction steps, entering at quick deposit start screen.
        if (isNavigatingToEditCheck) {
            // Starts a transaction if none is open, giving CustomerTransactionManager an
            // accounts-screen intent with CLEAR_TOP.
            if (!CustomerTransactionManager.isInTransaction()) {
                Intent intent = new Intent(this, AccountsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CustomerTransactionManager.startTransaction(intent);
            }
            quickDeposit = (QuickDeposit) Cast.cast(this.getIntent().getExtras().getSerializable("quick_deposit"));
            // A changed check image clears hasVerifyErrors so the next submit goes back to the
            // server instead of reopening the old verify response.
            if (quickDeposit.isCheckImageChanged()) {
                hasVerifyErrors = false;
            }
        } else {
            // Without the extra, any deposit restored in create is replaced by an empty one.
            quickDeposit = new QuickDeposit();
        }

        // 50dp in pixels for the thumbnail bitmaps, truncated to an int; on a density of 2.0 that
        // gives 100.
        int imageToDisplaySize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        if (quickDeposit.hasFrontImage()) {
            setThumbnailImage(frontImage, R.id.QD_CHECK_IMAGE_FRONT_LABEL, quickDeposit.getCheckImageFrontThumbnail(imageToDisplaySize), frontThumbnailClickListener, "qd_check_front_image");
        } else {
            setPlaceholderImage(frontImage, frontCaptureClickListener, "qd_check_front_image", R.id.QD_CHECK_IMAGE_FRONT_LABEL);
        }
        if (quickDeposit.hasBackImage()) {
            setThumbnailImage(backImage, R.id.QD_CHECK_IMAGE_BACK_LABEL, quickDeposit.getCheckImageBackThumbnail(imageToDisplaySize), backThumbnailClickListener, "qd_check_back_image");
        } else {
            setPlaceholderImage(backImage, backCaptureClickListener, "qd_check_back_image", R.id.QD_CHECK_IMAGE_BACK_LABEL);
        }

        // Any scanned amount is hidden here; showAccountDetails below may show it again from the
        // stored response.
        if (detailView != null) {
            detailView.getRowById("scanned_amount_row").hideIf(true);
            detailView.clearRowDrawables("amount_row");
        }

        updateSubmitButton();
        // Only a valid account selection brings back the balance row.
        if (accountRow != null && accountRow.hasValidSelection()) {
            showAccountDetails(accountRow.getSelectedPosition());
        }

        if (selectedAccountIndex != -1) {
            updateLimitsTray(selectedAccountIndex);
        }
    }

    /**
     * Shows a captured image as a clickable thumbnail, clears the label's text error and sets a
     * description for the image.
     */
    private void setThumbnailImage(ImageView imgView, int labelResourceId, Bitmap imageFile, View.OnClickListener onClickListener, String photoSide) {
        ((TextView) findViewById(labelResourceId)).setError(null);
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                                                getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                                                getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, labelResourceId);
        imgView.setImageBitmap(imageFile);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.quickdeposit_thumbnail_box));
        imgView.setOnClickListener(onClickListener);
        imgView.setContentDescription(contentDescriptionFor(photoSide, true));
    }

    /**
     * Flags an image label with the error icon, as validateFields does for a missing image.
     */
    private void setFieldError(int labelResourceId) {
        TextView label = (TextView) findViewById(labelResourceId);
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_detail_view, 0);
        label.setCompoundDrawablePadding(getResources().getDimensionPixelSize(com.braletec.sig.android.quickpay.R.dimen.small_padding));
    }

    /**
     * Shows the capture placeholder in a 120 by 70 dp box centred below the label; on a density of
     * 1.5 that is 180 by 105 pixels.
     */
    private void setPlaceholderImage(ImageView imgView, View.OnClickListener onClickListener, String imageName, int labelResourceId) {
        imgView.setImageDrawable(getResources().getDrawable(R.drawable.quick_deposit_capture_placeholder));

        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, labelResourceId);
        imgView.setLayoutParams(params);

        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.quickdeposit_thumbnail_box));
        imgView.setOnClickListener(onClickListener);
        // Names other than the two side keys get an empty description from contentDescriptionFor.
        imgView.setContentDescription(contentDescriptionFor(imageName, false));
    }

    /**
     * Maps a side key, matched ignoring case, to the description for a thumbnail when isImage is
     * true or for a placeholder otherwise; any other name gives an empty string.
     */
    private String contentDescriptionFor(String imageName, boolean isImage) {
        String description = "";
        if ("qd_check_front_image".equalsIgnoreCase(imageName)) {
            description = isImage ? getResources().getString(R.string.jp_account_activity_cd_qd_check_front) : getResources().getString(R.string.quick_deposit_check_front_image_tag_line);
        }
        if ("qd_check_back_image".equalsIgnoreCase(imageName)) {
            description = isImage ? getResources().getString(R.string.jp_account_activity_cd_qd_check_back) : getResources().getString(R.string.quick_deposit_check_back_image_tag_line);
        }
        return description;
    }

    /**
     * The extras carry the verifyResponse field, not the parameter, while the queued errors come
     * from the parameter; both callers set the field to that response first.
     */
    private void openVerifyActivity(QuickDepositVerifyResponse response) {
        final List<IServiceError> unprocessedErrors = response.getErrorMessages();
        Intent intent = new Intent(this, QDVerifyActivity.class);
        intent.putExtra("response", verifyResponse);
        intent.putExtra("quick_deposit", quickDeposit);
        intent.putExtra("queued_errors", (Serializable) unprocessedErrors);
        startActivityForResult(intent, ACTIVITY_VERIFY);
    }

    /**
     * Replacing the intent lets the next resume read the new quick_deposit extra instead of the
     * one from launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * Opens the review screen for one side with that side's image data and the current deposit,
     * flagged as not coming from capture.
     */
    private void openImageReview(String photoSide) {
        Intent intent = new Intent(QuickDepositStartActivity.this, QuickDepositReviewImageActivity.class);
        intent.putExtra("qd_image_side", photoSide);
        if (photoSide.equals("qd_check_front_image")) {
            intent.putExtra("image_data", quickDeposit.getCheckImageFront());
        } else {
            intent.putExtra("image_data", quickDeposit.getCheckImageBack());
        }
        intent.putExtra("quick_deposit", quickDeposit);
        intent.putExtra("qd_review_from_capture_image", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Clears the form back to an empty deposit; isSevereError also forgets the selected account
     * index.
     */
    public final void resetDeposit(boolean isSevereError) {
        if (isSevereError) {
            selectedAccountIndex = -1;
        }
        DetailView view = detailView;
        int amountIndex = view.indexOfRow("amount_row");
        (view.rows != null && amountIndex >= 0 ? view.getFlatRows()[amountIndex] : null).reset();
        view = detailView;
        int limitIndex = view.indexOfRow("deposit_limit_row");
        (view.rows != null && limitIndex >= 0 ? view.getFlatRows()[limitIndex] : null).hideIf(true);
        for (int i = 0; i < detailView.getFlatRows().length; i++) {
            detailView.styleRow(i);
        }
        setPlaceholderImage(frontImage, frontCaptureClickListener, "qd_check_front_image", R.id.QD_CHECK_IMAGE_FRONT_LABEL);
        setPlaceholderImage(backImage, backCaptureClickListener, "qd_check_back_image", R.id.QD_CHECK_IMAGE_BACK_LABEL);
        submitCounter = 0;

        quickDeposit = new QuickDeposit();
        // Removing the extra stops the next resume from reloading the discarded deposit.
        getIntent().removeExtra("quick_deposit");
        super.clearErrors((ViewGroup) findViewById(R.id.quick_deposit_body));
        this.hasVerifyErrors = false;
    }

    /**
     * Runs after each key event, on resume and on account changes; when the form is fully valid it
     * clears text errors on labels whose image exists.
     */
    private void updateSubmitButton() {
        Button submitButton = (Button) findViewById(R.id.ENTRUST_DEPOSIT_START_BUTTON);
        if (validateFields(false)) {
            if (quickDeposit.hasFrontImage()) {
                ((TextView) findViewById(R.id.QD_CHECK_IMAGE_FRONT_LABEL)).setError(null);
            }
            if (quickDeposit.hasBackImage()) {
                ((TextView) findViewById(R.id.QD_CHECK_IMAGE_BACK_LABEL)).setError(null);
            }
        }
        submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.jp_button_green));
        submitButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // An open panel takes the back key first and only collapses.
        if (collapsePanelOnBack(keyCode)) {
            return true;
        }

        // Back during a transaction asks to cancel it, and the screen finishes only after the
        // cancel callback runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && CustomerTransactionManager.isInTransaction()) {
            CustomerTransactionManager.cancelTransaction(this, new CustomerTransactionManager.CustomerTransactionCallbackHandler() {
                @Override
                public final void onTransactionCancelled() {
                    if (QuickDepositStartActivity.this.firstTimeUser) {
                        Navigator.openAccounts(keyCode, QuickDepositStartActivity.this);
                    }
                    finish();
                }
            });
            return true;
        }

        // Otherwise, continue with default handler
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The event is handled first so the submit state reflects the field's new content.
        boolean handled = super.dispatchKeyEvent(event);
        updateSubmitButton();
        return handled;
    }

    /**
     * Saves the responses, deposit, counter, selected index and permission flag so the next create
     * can rebuild the form without refetching.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        GetDepositAccountsWithLocations task = this.taskContext.getTask(GetDepositAccountsWithLocations.class);
        // A finished accounts task marks the state so the next create fetches accounts again;
        // otherwise the saved responses are restored.
        if (task != null && task.getStatus() == AsyncTask.Status.FINISHED) {
            task.cancel(true);
            savedInstanceState.putBoolean("run_qd_accounts_task", true);
        } else {
            savedInstanceState.putBoolean("run_qd_accounts_task", false);
        }
        savedInstanceState.putSerializable("qdAccountResponse", accountsResponse);
        savedInstanceState.putSerializable("response", verifyResponse);
        savedInstanceState.putInt("submitCounter", submitCounter);
        savedInstanceState.putInt(accountSelectedKey, selectedAccountIndex);
        savedInstanceState.putSerializable("quickDeposit", quickDeposit);
        savedInstanceState.putBoolean("check_camera_permission", checkCameraPermission);
    }

    /**
     * Only result code 10 from the verify screen is handled: queued errors are listed, then the
     * deposit is reset and the account cleared.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == ACTIVITY_VERIFY && resultCode == 10) {
            final Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("queued_errors")) {
                UiHelper.showErrorListDialog(this, (List<IServiceError>) data.getExtras().getSerializable("queued_errors"));
            }
            resetDeposit(true);
        }
    }

    /**
     * Drops both images and starts a new empty deposit but, unlike resetDeposit, keeps the amount,
     * account, submit counter and verify flag.
     */
    private void resetImages() {
        setPlaceholderImage(frontImage, frontCaptureClickListener, "qd_check_front_image", R.id.QD_CHECK_IMAGE_FRONT_LABEL);
        setPlaceholderImage(backImage, backCaptureClickListener, "qd_check_back_image", R.id.QD_CHECK_IMAGE_BACK_LABEL);
        quickDeposit = new QuickDeposit();
        getIntent().removeExtra("quick_deposit");
    }

    // Invoked after the accounts task finishes, or when restoring the saved state
    private void setAccountList(final List<QuickDepositAccount> accounts, final boolean showSpinner) {
        // The hint shown when nothing is chosen is the transaction-accounts string.
        accountAdapter = QDDetailRow.createAccountAdapter(this, accounts, getString(R.string.jp_scheduled_tag_transaction_accounts), showSpinner);
        accountRow.setAdapter(accountAdapter);
        // With no account chosen the first account is tried; for example, a restored index of -1
        // tests account 0.
        int selectedIndex = selectedAccountIndex == -1 ? 0 : selectedAccountIndex;

        // An unauthorized account is left unselected and the location row is not refreshed.
        if (accounts.get(selectedIndex).getAuthorization().isAuthorized()) {
            JPSpinnerDetailRow.getSpinner(accountRow).setSelection(selectedIndex);
            updateLocationRow();
        }

        //Allow the user to choose an account after startup
        if (accounts != null && accounts.size() > 1) {
            accountRow.reset();
        }
    }

    // Only called after the account adapter is set, or when the account selection has been used.
    private void updateLocationRow() {
        // The location adapter lists the locations for the account currently selected in the
        // account row.
        QuickDepositAccount selectedAccount = accountRow.getSelectedAccount();
        locationAdapter = QDDetailRow.createLocationAdapter(this, accounts, selectedAccount.getId());
        locationRow.setAdapter(locationAdapter);

        JPSpinnerDetailRow spinnerRow = locationRow;
        int selectedIndexBefore = JPSpinnerDetailRow.getSpinner(locationRow).getCount();

        if (selectedIndexBefore < 0) {
            spinnerRow.spinner.setSelection(spinnerRow.spinner.getCount());
        } else {
            spinnerRow.spinner.setSelection(selectedIndexBefore, false);
        }

        // No locations hides the row, which makes validateFields and submit skip it; exactly one
        // location is preselected.
        if (locationAdapter.getCount() == 0) {
            locationRow.hideIf(true);
        } else {
            if (locationAdapter.getCount() == 1) {
                JPSpinnerDetailRow.getSpinner(locationRow).setSelection(0);
            }
            locationRow.hideIf(false);
            JPSpinnerDetailRow.getSpinner(locationRow).setClickable(true);
            JPSpinnerDetailRow.getSpinner(locationRow).setEnabled(true);

        }
        DetailView view = detailView;
        // Restyles every row since showing or hiding the location row changes the form's layout.
        for (int i = 0; i < view.getFlatRows().length; i++) {
            view.styleRow(i);
        }
    }

    @Override
    protected final void cancelPleaseWaitTasks() {
        // Cancelling the waiting task also closes this screen.
        super.cancelPleaseWaitTasks();
        this.finish();
    }

    @Override
    public void onBackPressed() {
        if (this.firstTimeUser) {
            final Intent intent = new Intent(this, AccountsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Always restores the saved deposit, but restores the view state only when an account was
     * selected.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only restore the view state while an account is selected.
        if (selectedAccountIndex >= 0) {
            super.onRestoreInstanceState(savedInstanceState);
        }
        quickDeposit = (QuickDeposit) savedInstanceState.getSerializable("quickDeposit");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case CAMERA_PERMISSION_REQUEST: {
            // Only an explicit denial of the first result disables the prompt for later creates
            // and shows the rationale dialog.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    checkCameraPermission = false;
                    // The dialog tag is the one the button handlers below match on.
                    ChaseDialogFragment.show(JPActivityDialogUtil.createActivityDialog(this, "dialogCameraPermissionRequired",
                                                     String.format(getString(R.string.permissions_rationale_message), getString(R.string.jp_FeatureQuickDeposit))), this);
                }
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Bus callback for dialog buttons; for the camera dialog it opens the app settings and closes
     * this screen.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent alertDialogEvent) {
        if (alertDialogEvent.tag.contentEquals("dialogCameraPermissionRequired")) {
            PermissionsUtil.openAppSettings(this);
            finish();
        }
    }

    /**
     * Declining the camera dialog closes the screen, as the deposit flow cannot capture images
     * without the permission.
     */
    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent alertDialogEvent) {
        if (alertDialogEvent.tag.contentEquals("dialogCameraPermissionRequired")) {
            finish();
        }
    }
}
