/*
 * Collects a new bill-pay payee's details on a form and submits them for validation before a
 * verify screen. onAuthenticatedCreate builds a BillPayVerifyPayeeInfo from intent extras (an
 * existing payee_info, scanned check data, or search-result fields) or from saved state, gets
 * funding accounts from extras, saved state or a background task, and lays out the detail rows.
 * The Continue click copies row values into payeeInfo and runs ValidateAddPayeeTask, whose result
 * shows errors, shows a duplicate-payee dialog, or starts the verify screen with request code 10,
 * handled in onActivityResult. A text watcher keeps the message and account number fields mutually
 * exclusive, and the button-enablement overrides hold the next button off while both are blank.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.BillPayVerifyPayeeInfo;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.ImageCaptureData;
import com.braletec.sig.android.domain.MerchantPayee;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.PayeeAddress;
import com.braletec.sig.android.domain.State;
import com.braletec.sig.android.fragment.dialogs.BillPayDialogUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayPayeeAddResponse;
import com.braletec.sig.android.service.billpay.BillPayPayeeSearchResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.DetailViewRequiredFieldValidator;
import com.braletec.sig.android.view.detail.DetailViewValidator;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Form state lives in fields that the static nested tasks read and write through their activity
 * reference, so the tasks depend on these fields being set before they run.
 */
@ConditionalMoveMoneyFlow
public class BillPayPayeeAddActivity extends AuthenticatedNavDrawerActivity {
	/**
	 * Rows are looked up by string ids such as PAYEE, ACCOUNT_NUMBER, PAY_FROM, STATE and
	 * BILLPAY_MESSAGE; the click handler, both tasks and the enablement overrides all read values
	 * through those ids.
	 */
	DetailView detailView;
	/**
	 * Runs the row checks on Continue and applies service errors passed back in an errors extra.
	 */
	DetailViewValidator validator;
	/**
	 * Index-aligned with the PAY_FROM spinner: spinner position n is read as
	 * fundingAccounts.get(n) for both the display label and the option id. Stays null when neither
	 * extras nor saved state hold it, until GetFundingAccountsTask completes.
	 */
	private List<FundingAccount> fundingAccounts;
	/**
	 * Carries the payee through this screen; saved on rotation and passed to the verify screen as
	 * payee_info.
	 */
	private BillPayVerifyPayeeInfo payeeInfo;
	/**
	 * Value views of the BILLPAY_MESSAGE and ACCOUNT_NUMBER rows, watched so that text in one
	 * disables the other.
	 */
	EditText messageField;
	EditText accountNumberField;
	/**
	 * Static, so the text from the last duplicate response is shared by every instance of this
	 * activity.
	 */
	private static String duplicatePayeeMessage;
	private static String duplicatePayeeTitle;

	/**
	 * Setup runs in a fixed order: resolve payeeInfo, resolve or fetch funding accounts, build
	 * rows, hook validators and watchers, apply passed errors, wire buttons, then register the
	 * payee-list transaction. The rows must exist before the watchers and updateFieldStates,
	 * because those look up the message and account number rows.
	 */
	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
		setTitle(R.string.account_activity_billpay_manage_payee_title);
		inflateContentWithToolbar(R.layout.transfer_add_manual);
		detailView = (DetailView) findViewById(R.id.detail_view);
		// Bound to the rows present at this point.
		validator = new DetailViewValidator(detailView);

		// Checking if we came here from manually entering in payee or scanning of check
		Bundle bundle = getIntent().getExtras();
		// Intent extras are checked before saved state, so a recreated activity whose intent still
		// carries payee_info or image_capture_data reloads from the intent rather than from its
		// saved payeeInfo.
		if (BundleUtil.hasKey(bundle, "payee_info")) {
			payeeInfo = (BillPayVerifyPayeeInfo) BundleUtil.getValue(bundle, "payee_info");
		} else if (BundleUtil.hasKey(bundle, "image_capture_data")) {
			//First time here from camera activity.  Populate with scanned data as best possible
			ImageCaptureData imageCaptureData = (ImageCaptureData) BundleUtil.getValue(bundle, "image_capture_data");
			payeeInfo = new BillPayVerifyPayeeInfo();
			MerchantPayee payee = new MerchantPayee();
			payee.setName(imageCaptureData.getName());
			payee.setAddressLine1(imageCaptureData.getAddressLine1());
			payee.setAddressLine2(imageCaptureData.getAddressLine2());
			payee.setCity(imageCaptureData.getCity());
			payee.setState(imageCaptureData.getState());
			payee.setZipCode(imageCaptureData.getPostalCode());
			payeeInfo.setMerchantPayee(payee);
			payeeInfo.setAccountNumber(imageCaptureData.getAccountNumber());
			// An empty string is stored when the extra is missing.
			payeeInfo.setSelectedAccountId(BundleUtil.getValueOrDefault(bundle, "selectedAccountId", ""));
			payeeInfo.setAmountDue(imageCaptureData.getAmountDue());
			payeeInfo.setAmountDueDate(imageCaptureData.getDueDate());
		} else if (BundleUtil.hasKey(savedInstanceState, "payee_info")) {
			// Reached only when the intent has neither payee_info nor image_capture_data.
			payeeInfo = (BillPayVerifyPayeeInfo) BundleUtil.getValue(savedInstanceState, "payee_info");
		} else {
			//First time here from the BillPayPayeeSearchResultActivity
			payeeInfo = new BillPayVerifyPayeeInfo();
			// Starts from a passed merchant payee if there is one, then overwrites its name and
			// zip with the payee_name and payee_zip_code extras that createIntent sets.
			payeeInfo.setMerchantPayee(BundleUtil.getValueOrDefault(bundle, "merchant_payee_data",
					new MerchantPayee()));
			payeeInfo.getMerchantPayee().setName((String) BundleUtil.getValue(bundle, "payee_name"));
			payeeInfo.getMerchantPayee().setZipCode((String) BundleUtil.getValue(bundle, "payee_zip_code"));
			payeeInfo.setAccountNumber(BundleUtil.getValueOrDefault(bundle, "account_number", ""));
			payeeInfo.setSelectedAccountId(BundleUtil.getValueOrDefault(bundle, "selectedAccountId", ""));
			// This flag selects the row layout below and how the state value is read back on
			// Continue and in ValidateAddPayeeTask.
			payeeInfo.setFromMerchantDirectory(BundleUtil.getBoolean(bundle, "from_merchant_directory"));

		}

		// The same extras-first, saved-state-second order as payeeInfo.
		if (BundleUtil.hasKey(bundle, "funding_accounts")) {
			fundingAccounts = (List<FundingAccount>) BundleUtil.getValue(bundle, "funding_accounts");
		} else if (BundleUtil.hasKey(savedInstanceState, "funding_accounts")) {
			this.fundingAccounts = (List<FundingAccount>) BundleUtil.getValue(savedInstanceState, "funding_accounts");
		} else {
			// No accounts known yet: fetch them in the background. The status check keeps a second
			// fetch from starting while one runs; the PAY_FROM row built below starts hidden and
			// is filled in by GetFundingAccountsTask.onTaskComplete.
			GetFundingAccountsTask task = taskContext.getTask(GetFundingAccountsTask.class);
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
				task.execute();
			}
		}

		detailView = (DetailView) findViewById(R.id.detail_view);

		//Create payFrom dropdown row
		BillPayPayeeDetailRowFactory rowFactory = new BillPayPayeeDetailRowFactory();
		// fundingAccounts is still null here when the fetch is pending.
		JPSpinnerDetailRow payFromRow = rowFactory.createPayFromRow(this.fundingAccounts);
		// With no accounts the row is hidden and marked not required, so it cannot block the
		// required-field check.
		payFromRow.hideIf(fundingAccounts == null || fundingAccounts.isEmpty()).withSeparator(false);
		if (payFromRow.isHidden()) {
			payFromRow.setIsRequired(false);
		}

		if (payeeInfo.isFromMerchantDirectory()) {
			detailView.setRows(
					new DetailRow(BillPayPayeeDetailRowFactory.getResources().getString(com.braletec.sig.android.quickpay.R.string.payee_name),
							payeeInfo.getMerchantPayee().getName())
							.withId("PAYEE").withSeparator(false),
					BillPayPayeeDetailRowFactory.createNicknameRow(payeeInfo.getPayeeNickName()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createAccountNumberRow(payeeInfo.getAccountNumber()).withSeparator(false),
					payFromRow,
					new DetailRow(BillPayPayeeDetailRowFactory.getResources().getString(R.string.address_line_1),
							payeeInfo.getMerchantPayee().getAddressLine1())
							.withId("ADDRESS1").withSeparator().withSeparator(false),
					BillPayPayeeDetailRowFactory.createAddress2Row(payeeInfo.getMerchantPayee().getAddressLine2()).withSeparator(false),
					new DetailRow(BillPayPayeeDetailRowFactory.getResources().getString(com.braletec.sig.android.quickpay.R.string.city),
							payeeInfo.getMerchantPayee().getCity())
							.withId("CITY").withSeparator().withSeparator(),
					new DetailRow(BillPayPayeeDetailRowFactory.getResources().getString(com.braletec.sig.android.quickpay.R.string.state),
							payeeInfo.getMerchantPayee().getState().getDisplayName())
							.withId("STATE").withAlias("state").withSeparator().withSeparator(),
					new DetailRow(BillPayPayeeDetailRowFactory.getResources().getString(com.braletec.sig.android.quickpay.R.string.zip),
							StringUtil.formatZipCode(payeeInfo.getMerchantPayee().getZipCode()))
							.withId("ZIP_CODE").withAlias("zipCode").withSeparator().withSeparator(),
					BillPayPayeeDetailRowFactory.createPhoneRow(payeeInfo.getMerchantPayee().getPhone()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createMessageRow(payeeInfo.getMessage()).withSeparator(false)
			);
		} else {
			// Manual entry uses factory rows for every field; the state row comes from the
			// rowFactory instance as a spinner whose position is later used as an index into
			// State.values().
			detailView.setRows(
					BillPayPayeeDetailRowFactory.createPayeeRow(payeeInfo.getMerchantPayee().getName()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createNicknameRow(payeeInfo.getPayeeNickName()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createAccountNumberRow(payeeInfo.getAccountNumber()).withSeparator(false),
					payFromRow,
					BillPayPayeeDetailRowFactory.createAddress1Row(payeeInfo.getMerchantPayee().getAddressLine1()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createAddress2Row(payeeInfo.getMerchantPayee().getAddressLine2()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createCityRow(payeeInfo.getMerchantPayee().getCity()).withSeparator(false),
					rowFactory.createStateRow(payeeInfo.getMerchantPayee().getState()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createZipRow(payeeInfo.getMerchantPayee().getZipCode()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createPhoneRow(payeeInfo.getMerchantPayee().getPhone()).withSeparator(false),
					BillPayPayeeDetailRowFactory.createMessageRow(payeeInfo.getMessage()).withSeparator(false)
			);
		}


		// Ties the required-row checks to the next button, passing this activity, whose
		// setButtonEnabled overrides add their own conditions.
		DetailViewRequiredFieldValidator.create(detailView, this, R.id.next_button);
		// Both layouts build these two rows with the factory, and the casts expect
		// EditTextDetailRow for each.
		messageField = ((EditTextDetailRow) detailView.getRowById("BILLPAY_MESSAGE")).getValueView();
		accountNumberField = ((EditTextDetailRow) detailView.getRowById("ACCOUNT_NUMBER")).getValueView();

		// Each watcher calls updateFieldStates after every edit to either field.
		messageField.addTextChangedListener(new EnabledFieldAlternatorWatcher());
		accountNumberField.addTextChangedListener(new EnabledFieldAlternatorWatcher());

		// Applies the rule once for prefilled values; for example, a scanned account number
		// disables the message field before any typing.
		updateFieldStates();

		// Service errors sent along in the launching intent are shown on their rows right away.
		if (BundleUtil.hasKey(bundle, "errors")) {
			List errors = (List) bundle.getSerializable("errors");
			validator.applyServiceErrors(errors);
		}

		// Gives the anonymous listeners a named reference to this activity.
		final BillPayPayeeAddActivity thisActivity = this;
		View transferCancel = findViewById(R.id.cancel_btn);
		transferCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click is reported to analytics before it is handled.
				BehaviorAnalyticsAspect.aspectOf().trackViewClick(v);
				thisActivity.finish();
			}
		});

		// Continue validates the rows, copies them into payeeInfo and starts validation on the
		// server.
		View transferContinue = findViewById(R.id.next_button);
		transferContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BehaviorAnalyticsAspect.aspectOf().trackViewClick(v);
				// An empty account number or message field that is still enabled blocks submission
				boolean isValid = thisActivity.validator.validateRows();
				// Set true only when neither the account-number blank check nor the message blank
				// check fires.
				boolean noAccountTransError = false;

				DetailView detail = thisActivity.detailView;
				// Clears any icon on the account number label before rechecking; when the row view
				// is absent the call goes to a new TextView that is not in the layout, so nothing
				// visible changes.
				View viewRow = detail.getChildAt(detail.indexOfRow("ACCOUNT_NUMBER"));
				TextView txtView = (viewRow != null) ? (TextView) viewRow.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(detail.getContext());
				txtView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

				DetailView detail2 = thisActivity.detailView;
				View viewRow2 = detail2.getChildAt(detail2.indexOfRow("BILLPAY_MESSAGE"));
				TextView txtView2 = (viewRow2 != null) ? (TextView) viewRow2.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(detail2.getContext());
				txtView2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

				// Account number is checked first, and only one row is reset per click. Example:
				// both blank and both enabled resets ACCOUNT_NUMBER and fails; account "123" with
				// message blank has the message field disabled, so the else branch passes.
				if(StringUtil.isBlank(thisActivity.detailView.getRowById("ACCOUNT_NUMBER").getStringValue()) && thisActivity.accountNumberField.isEnabled()) {
					thisActivity.detailView.resetRowStyle(thisActivity.detailView.indexOfRow("ACCOUNT_NUMBER"));
				} else if (StringUtil.isBlank(thisActivity.detailView.getRowById("BILLPAY_MESSAGE").getStringValue()) && thisActivity.messageField.isEnabled()) {
					thisActivity.detailView.resetRowStyle(thisActivity.detailView.indexOfRow("BILLPAY_MESSAGE"));
				} else {
					noAccountTransError = true;
				}
				// A blank enabled field forces failure even when validateRows passed.
				isValid = noAccountTransError ? isValid : false;

				// Copies every row into payeeInfo so the verify screen and a saved state see the
				// entered values.
				if (isValid) {
					thisActivity.payeeInfo.getMerchantPayee()
							.setName(
									thisActivity.detailView
											.getRowById("PAYEE").getStringValue());
					thisActivity.payeeInfo
							.setPayeeNickName(thisActivity.detailView
									.getRowById("PAYEE_NICKNAME")
									.getStringValue());
					thisActivity.payeeInfo.setAccountNumber(thisActivity.detailView
							.getRowById("ACCOUNT_NUMBER").getStringValue());
					thisActivity.payeeInfo.getMerchantPayee()
							.setAddressLine1(
									thisActivity.detailView
											.getRowById("ADDRESS1").getStringValue());
					thisActivity.payeeInfo.getMerchantPayee()
							.setAddressLine2(
									thisActivity.detailView
											.getRowById("ADDRESS2").getStringValue());
					thisActivity.payeeInfo.getMerchantPayee().setCity(thisActivity.detailView
							.getRowById("CITY").getStringValue());
					thisActivity.payeeInfo.getMerchantPayee().setPhone(thisActivity.detailView
							.getRowById("PHONE_NUMBER").getStringValue());
					thisActivity.payeeInfo.getMerchantPayee().setZipCode(thisActivity.detailView
							.getRowById("ZIP_CODE").getStringValue());
					thisActivity.payeeInfo.setMessage(thisActivity.detailView
							.getRowById("BILLPAY_MESSAGE").getStringValue());
					// The default account label comes from the funding account at the spinner
					// position, or is empty when nothing is selected.
					JPSpinnerDetailRow payFromRow = (JPSpinnerDetailRow) thisActivity.detailView.getRowById("PAY_FROM");
					if (payFromRow != null) {
						String defaultAccount;
						int position = payFromRow.spinner.getSelectedItemPosition();
						if (position != AdapterView.INVALID_POSITION) {
							defaultAccount = thisActivity.fundingAccounts.get(position).getDisplayLabel();
						} else {
							defaultAccount = "";
						}
						thisActivity.payeeInfo.setDefaultAccount(defaultAccount);
					}
					// State is read back the same way its row was built: by display name for
					// directory payees, by spinner position otherwise.
					if (thisActivity.payeeInfo.isFromMerchantDirectory()) {
						thisActivity.payeeInfo.getMerchantPayee().setState(
								State.getFromDisplayName(thisActivity.detailView
										.getRowById("STATE").getStringValue()));
					} else {
						JPSpinnerDetailRow stateRow = (JPSpinnerDetailRow) thisActivity.detailView.getRowById("STATE");
						thisActivity.payeeInfo.getMerchantPayee().setState(State.values()[stateRow.spinner.getSelectedItemPosition()]);
					}

					// As with the fetch, a running validation is not started a second time.
					ValidateAddPayeeTask task = thisActivity.taskContext.getTask(ValidateAddPayeeTask.class);
					if (task.getStatus() != AsyncTask.Status.RUNNING) {
						task.execute();
					}
				}
			}
		});


		// Registers an intent to the payee list, flagged to clear activities above it, with
		// CustomerTransactionManager; endTransaction in onActivityResult pairs with this call.
		Intent payeeListIntent = new Intent(this, BillPayPayeesListActivity.class);
		payeeListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CustomerTransactionManager.startTransaction(payeeListIntent);

	}

	/**
	 * Stores the two values that onAuthenticatedCreate looks for in saved state; the cast works
	 * for an ArrayList or null, while any other List type throws ClassCastException.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("payee_info", payeeInfo);
		outState.putSerializable("funding_accounts", (ArrayList<FundingAccount>) fundingAccounts);
	}

	/**
	 * Only request code 10, used to start the verify screen, is handled. Cancel and result 20
	 * leave the form as it is; 25 applies the service errors sent back in an errors extra; any
	 * other result, such as RESULT_OK (-1), sets result 30 and closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			CustomerTransactionManager.endTransaction();
			switch (resultCode) {
				case Activity.RESULT_CANCELED:
					return;
				case 20:
					return;
				case 25:
					Bundle bundle = data.getExtras();
					if (BundleUtil.hasKey(bundle, "errors")) {
						List errors = (List) bundle.getSerializable("errors");
						validator.applyServiceErrors(errors);
					}
					return;
				default:
					setResult(30);
					finish();
					break;
			}
		}
	}

	/**
	 * True only when both fields are blank; the enablement overrides use it to keep the next
	 * button off.
	 */
	private boolean areAccountAndMessageEmpty() {
		//returns true if ACCOUNT NUMBER and MESSAGE fields are empty.
		return (StringUtil.isBlank(detailView.getRowById("ACCOUNT_NUMBER").getStringValue()) &&
				StringUtil.isBlank(detailView.getRowById("BILLPAY_MESSAGE").getStringValue()));
	}

	/**
	 * Loads funding accounts by running a payee search with three empty arguments and keeping only
	 * the funding accounts from the response.
	 */
	public static class GetFundingAccountsTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... args) {
			BillPayPayeeAddActivity activity = (BillPayPayeeAddActivity) this.activity;
			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance()).searchPayees("", "", "");
		}

		@Override
		protected final void onTaskComplete(Object result) {
			BillPayPayeeAddActivity activity = (BillPayPayeeAddActivity) this.activity;
			BillPayPayeeSearchResponse response = (BillPayPayeeSearchResponse) result;
			// The field is replaced even when the response has no accounts; in that case the row
			// stays hidden and not required.
			activity.fundingAccounts = response.getFundingAccounts();
			if (activity.fundingAccounts != null && !activity.fundingAccounts.isEmpty()) {
				// Shows the row that onAuthenticatedCreate hid, makes it required and fills it
				// from the fetched list, keeping spinner positions aligned with fundingAccounts.
				JPSpinnerDetailRow payFromRow = (JPSpinnerDetailRow) activity.detailView.getRowById("PAY_FROM");
				payFromRow.getRowView().setVisibility(View.VISIBLE);
				payFromRow.setIsRequired(true);
				payFromRow.setAdapter(AdapterGenerator
						.createSelectorAdapter(activity, activity.fundingAccounts));

				// Falls back to the first account when none is marked as default
				int defaultIndex = 0;
				List<FundingAccount> accounts = activity.fundingAccounts;
				// The first account flagged as default wins; for example, flags [false, true,
				// true] select index 1.
				for (int i = 0, len = accounts.size(); i < len; i++) {
					if (accounts.get(i).isDefaultAccount()) {
						defaultIndex = i;
						break;
					}
				}

				if (defaultIndex < 0) {
					payFromRow.spinner.setSelection(payFromRow.spinner.getCount());
				} else {
					// Selects the default without animation.
					payFromRow.spinner.setSelection(defaultIndex, false);
				}
			}
		}
	}

	/**
	 * Builds a Payee straight from the current row values, not from payeeInfo, and sends it to the
	 * payee service for validation.
	 */
	public static class ValidateAddPayeeTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... args) {
			BillPayPayeeAddActivity activity = (BillPayPayeeAddActivity) this.activity;
			Payee payee = new Payee();
			payee.setName(activity.detailView
					.getRowById("PAYEE").getStringValue());
			payee.setNickName(activity.detailView
					.getRowById("PAYEE_NICKNAME")
					.getStringValue());
			payee.setAccountNumber(activity.detailView
					.getRowById("ACCOUNT_NUMBER").getStringValue());
			payee.setMemo(activity.detailView
					.getRowById("BILLPAY_MESSAGE").getStringValue());

			JPSpinnerDetailRow fundingAccountsSpinner = (JPSpinnerDetailRow) activity.detailView.getRowById("PAY_FROM");
			// 0 is sent as the option id when no pay-from account is selected.
			long fundingOptionId = 0;
			if (fundingAccountsSpinner != null) {
				int position = fundingAccountsSpinner.spinner.getSelectedItemPosition();
				if (position != AdapterView.INVALID_POSITION) {
					fundingOptionId = activity.fundingAccounts.get(position).getOptionId().longValue();
				}
			}
			payee.setFundingAccountOptionId(fundingOptionId);

			PayeeAddress payeeAddress = new PayeeAddress();
			payeeAddress.setAddressLine1(activity.detailView.getRowById("ADDRESS1").getStringValue());
			payeeAddress.setAddressLine2(activity.detailView.getRowById("ADDRESS2").getStringValue());
			payeeAddress.setCity(activity.detailView.getRowById("CITY").getStringValue());
			payeeAddress.setPostalCode(activity.detailView.getRowById("ZIP_CODE").getStringValue());
			payeeAddress.setPhoneNumber(activity.detailView.getRowById("PHONE_NUMBER").getStringValue());

			// State is read by display name or spinner position, matching the row type built for
			// each layout.
			if (activity.payeeInfo.isFromMerchantDirectory()) {
				payeeAddress.setState(State.getFromDisplayName(activity.detailView
						.getRowById("STATE").getStringValue()));
			} else {
				JPSpinnerDetailRow stateRow = (JPSpinnerDetailRow) activity.detailView.getRowById("STATE");
				payeeAddress.setState(State.values()[stateRow.spinner.getSelectedItemPosition()]);
			}

			payee.setAddress(payeeAddress);

			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance()).validateNewPayee(payee);
		}

		/**
		 * Outcomes are checked in order: service errors show an error list dialog; a duplicate
		 * message or title shows the duplicate dialog and moves focus to the nickname row;
		 * otherwise payeeInfo goes on to the verify screen.
		 */
		@Override
		protected final void onTaskComplete(Object result) {
			BillPayPayeeAddActivity activity = (BillPayPayeeAddActivity) this.activity;
			BillPayPayeeAddResponse response = (BillPayPayeeAddResponse) result;
			if(response.hasErrors()) {
				UiHelper.showErrorListDialog(activity, response.getErrorMessages());
			}
			else if (response.getDuplicatePayeeFoundMsg()!=null || response.getDuplicatePayeeFoundTitle()!=null) {
				// The message is unescaped and turned from null into an empty string; the title is
				// kept exactly as returned.
				BillPayPayeeAddActivity.duplicatePayeeMessage = StringUtil.nullToEmpty(StringUtil.unescape(response.getDuplicatePayeeFoundMsg()));
				BillPayPayeeAddActivity.duplicatePayeeTitle = response.getDuplicatePayeeFoundTitle();
				ChaseDialogFragment.show(BillPayDialogUtil.duplicateUnivPayeeDialog(BillPayPayeeAddActivity.duplicatePayeeTitle, BillPayPayeeAddActivity.duplicatePayeeMessage),
						activity);
				((EditTextDetailRow) activity.detailView.getRowById("PAYEE_NICKNAME")).getValueView().requestFocus();
			}else {
						// The merchant option id is cleared before payeeInfo is passed to the
						// verify screen.
						activity.payeeInfo.getMerchantPayee().setOptionId(null);

						Intent verifyIntent = new Intent(activity, BillPayPayeeAddVerifyActivity.class);
						verifyIntent.putExtra("payee_info", activity.payeeInfo);
						verifyIntent.putExtra("from_merchant_directory", activity.payeeInfo.isFromMerchantDirectory());
                        if (response != null) {
                            verifyIntent.putExtra("add_payee_response", response);
                        }
                        // Forwards the launching intent's is_managing_payee flag, defaulting to
                        // false.
                        verifyIntent.putExtra("is_managing_payee", activity.getIntent().getExtras().getBoolean("is_managing_payee", false));
		                // Request code 10 is the one onActivityResult handles.
		                activity.startActivityForResult(verifyIntent, 10);
			}
	   }
	}

	/**
	 * Sets only the name, zip and account extras, so onAuthenticatedCreate takes neither of its
	 * first two payee branches and fetches funding accounts unless saved state holds them.
	 */
	public static Intent createIntent(BillPayPayeeSearchResultActivity activity, String payeeName, String zipCode, String accountNumber) {
		Intent result = new Intent(activity, BillPayPayeeAddActivity.class);
		result.putExtra("payee_name", payeeName);
		result.putExtra("payee_zip_code", zipCode);
		result.putExtra("account_number", accountNumber);
		return result;
	}

	// Text in the message field disables the account number field and vice versa
	private void updateFieldStates() {
		boolean isMesageTextEntered = StringUtil.isNotBlank(messageField.getText().toString());
		boolean isAccountNumberTextEntered = StringUtil.isNotBlank(accountNumberField.getText().toString());
		// bothEmpty is true only when both fields are blank. Example: message "abc" with account
		// blank disables the account field and clears its hint. Both blank leaves both enabled
		// with hints. Both prefilled disables both and clears both hints.
		boolean bothEmpty = !isMesageTextEntered && !isAccountNumberTextEntered;
		// The account field stays enabled only while the message is blank, and the message field
		// only while the account number is blank.
		setFieldState(accountNumberField, !isMesageTextEntered, bothEmpty, R.string.account_activity_account_number);
		setFieldState(messageField, !isAccountNumberTextEntered, bothEmpty, R.string.address_add_comment_hint);
	}

	/**
	 * Disabling also removes focusability in touch and non-touch modes; the hint is kept when the
	 * field is enabled or both are empty, and cleared otherwise.
	 */
	private void setFieldState(EditText field, boolean enabled, boolean bothEmpty, int hintId) {
		field.setEnabled(enabled);
		field.setFocusable(enabled);
		field.setFocusableInTouchMode(enabled);
		if (enabled || bothEmpty) {
			field.setHint(getString(hintId));
		} else {
			field.setHint("");
		}
	}

	/**
	 * Any enable request is turned into false while both account number and message are blank.
	 */
	@Override
	public final void setButtonEnabled(boolean isEnabled, int id) {
		isEnabled = (!areAccountAndMessageEmpty() && isEnabled);
		super.setButtonEnabled(isEnabled, id);
	}

	/**
	 * Also requires a pay-from selection when the PAY_FROM row exists; for example, isEnabled
	 * true, message "x" and spinner position INVALID_POSITION give false.
	 */
	@Override
	public final void setButtonEnabledAt(boolean isEnabled, int id) {
		boolean enabled = false;
		if (isEnabled && !areAccountAndMessageEmpty()) {
			JPSpinnerDetailRow payeeAddPayFromRow = (JPSpinnerDetailRow) detailView.getRowById("PAY_FROM");
			enabled = payeeAddPayFromRow == null
					|| payeeAddPayFromRow.spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION;
		}
		super.setButtonEnabledAt(enabled, id);
	}

	/**
	 * Bound to the enclosing activity; only afterTextChanged acts, so the field states are
	 * recomputed once per edit.
	 */
	protected class EnabledFieldAlternatorWatcher implements TextWatcher {
		private BillPayPayeeAddActivity activity;

		public EnabledFieldAlternatorWatcher() {
			activity = BillPayPayeeAddActivity.this;
		}
		@Override
		public void afterTextChanged(Editable s) {
			activity.updateFieldStates();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
	}

	/**
	 * Receives negative-button events through its bus subscription and opens the payee list with
	 * true and the launching intent's is_managing_payee flag, defaulting to false.
	 */
	@Subscribe
	public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
		Bundle bundle = getIntent().getExtras();
		BillPayPayeesListActivity.launch(this, true, bundle.getBoolean("is_managing_payee", false));
	}
}
