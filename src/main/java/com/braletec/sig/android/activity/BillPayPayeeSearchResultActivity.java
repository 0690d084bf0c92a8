/*
 * Shows merchant payees that match a name, ZIP code and account number, and routes the user to the
 * add-payee screen. The search inputs come either from an image capture data extra or from
 * separate intent extras. The list comes from an "image_search_results" extra, from the saved
 * instance state, or from the PerformPayeeSearch task, whose onTaskComplete fills payees and
 * fundingAccounts. populateResults turns the payees into rows that keep each option id. A row
 * click maps that id back to its MerchantPayee and opens the add screen. The continue search
 * button and the error dialog's positive button open the add screen with only the typed inputs.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.BillPayVerifyPayeeInfo;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.ImageCaptureData;
import com.braletec.sig.android.domain.MerchantPayee;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayPayeeSearchResponse;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ConditionalMoveMoneyFlow
public class BillPayPayeeSearchResultActivity extends AuthenticatedNavDrawerActivity
{
	private ListView listView;
	/**
	 * Stays null until results arrive; it is saved under "payees" and read back on recreation.
	 */
	private List<MerchantPayee> payees;
	private SimpleAdapter adapter;
	private String payeeName;
	private String selectedAccountId;
	/**
	 * Set by every search response, including one with errors. It is not saved in the instance
	 * state, so after recreation it stays null and is not forwarded.
	 */
	private List<FundingAccount> fundingAccounts;
	private String accountNumber;
	private String zipCode;
	/**
	 * Non-null only when the intent carried "image_capture_data"; it then supplies every search
	 * input except the selected account id.
	 */
	private ImageCaptureData imageCaptureData;
	private String dueDate;
	private String amountDue;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		setTitle(R.string.billpay_payee);
		inflateContentWithToolbar(R.layout.bpay_payee_search_result);
		final BillPayPayeeSearchResultActivity activity = this;
		Bundle intentExtras = getIntent().getExtras();

		ChaseApplication application = (ChaseApplication) getApplication();
		if (application.session == null)
		{
			application.session = new Session();
		}

		if (BundleUtil.hasKey(intentExtras, "image_capture_data"))
		{
			imageCaptureData = (ImageCaptureData) BundleUtil.getValue(intentExtras, "image_capture_data");
			zipCode = imageCaptureData.getPostalCode();
			payeeName = imageCaptureData.getName();
			accountNumber = imageCaptureData.getAccountNumber();
			selectedAccountId = (String) BundleUtil.getValue(intentExtras, "selectedAccountId");
			dueDate = imageCaptureData.getDueDate();
			amountDue = imageCaptureData.getAmountDue();
		}
		else
		{
			zipCode = (String) BundleUtil.getValue(intentExtras, "zip_code");
			payeeName = (String) BundleUtil.getValue(intentExtras, "payee_name");
			accountNumber = (String) BundleUtil.getValue(intentExtras, "payee_account_number");
			selectedAccountId = (String) BundleUtil.getValue(intentExtras, "selectedAccountId");
			dueDate = (String) BundleUtil.getValue(intentExtras, "scheduled_due_date");
			amountDue = (String) BundleUtil.getValue(intentExtras, "scheduled_amount_due");
		}
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
			{
				try
				{
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
					BillPayVerifyPayeeInfo billPayVerifyPayeeInfo = new BillPayVerifyPayeeInfo();
					// Row maps come from populateResults. The first payee whose option id matches
					// wins, and if none matches, the info is sent without a merchant payee.
					HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(position);
					String optionId = item.get("optionId");
					for (MerchantPayee payee : payees)
					{
						if (payee.getOptionId().equals(optionId))
						{
							billPayVerifyPayeeInfo.setMerchantPayee(payee);
							break;
						}
					}

					billPayVerifyPayeeInfo.setAccountNumber(accountNumber);
					billPayVerifyPayeeInfo.setSelectedAccountId(selectedAccountId);
					billPayVerifyPayeeInfo.setAmountDue(amountDue);
					billPayVerifyPayeeInfo.setAmountDueDate(dueDate);
					billPayVerifyPayeeInfo.setFromMerchantDirectory(true);

					Intent intent = new Intent(activity, BillPayPayeeAddActivity.class);
					intent.putExtra("payee_info", billPayVerifyPayeeInfo);
					intent.putExtra("is_managing_payee", getIntent().getExtras().getBoolean("is_managing_payee", false));

					// An empty or null list is not forwarded at all.
					if (fundingAccounts != null && !fundingAccounts.isEmpty())
					{
						intent.putExtra("funding_accounts", (ArrayList<FundingAccount>) fundingAccounts);
					}

					startActivityForResult(intent, 50);
				}
				finally
				{
					// Selection is tracked even if building or starting the intent throws.
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
				}
			}
		});
		// Only a fresh start without image results runs the network search; otherwise an existing
		// list is reused.
		if ((savedInstanceState == null) && (!intentExtras.containsKey("image_search_results")))
		{
			final PerformPayeeSearch performPayeeSearch = taskContext.getTask(PerformPayeeSearch.class);
			// The task is not executed again while it is already running.
			if (performPayeeSearch.getStatus() != AsyncTask.Status.RUNNING)
			{
				performPayeeSearch.execute();
			}
		}
		else
		{
			// A non-null image result list takes precedence over the saved state.
			if ((intentExtras.containsKey("image_search_results") && intentExtras.getSerializable("image_search_results") != null))
			{
				payees = (List<MerchantPayee>) intentExtras.getSerializable("image_search_results");
			}
			else
			{
				payees = (List<MerchantPayee>) savedInstanceState.getSerializable("payees");
			}
			// A null list leaves the results hidden and the continue button without a listener.
			if (payees != null)
			{
				populateResults();
				StartActivityListener listener = createActivityListener();
				View continueSearchBtn = findViewById(R.id.continue_search_button);
				if (continueSearchBtn != null)
				{
					continueSearchBtn.setOnClickListener(listener);
				}
			}
		}

	}

	@Override
	protected final void onAuthenticatedResume()
	{
		super.onAuthenticatedResume();
		CustomerTransactionManager.endTransaction();
	}

	protected void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Paired with the "payees" read in create, so a recreated screen can show results without
		// searching again.
		bundle.putSerializable("payees", (Serializable) payees);
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		// Only request code 25 is handled. Any result ends the transaction, but only result 25
		// opens the add screen.
		if (requestCode == 25)
		{
			CustomerTransactionManager.endTransaction();
			switch (resultCode)
			{
				case 25:
					Intent addPayeeIntent = new Intent(this, BillPayPayeeAddActivity.class);
					// The returned intent's data is filled into the new intent. The managing flag
					// is put afterwards, so it always comes from this screen's intent.
					addPayeeIntent.fillIn(intent, Intent.FILL_IN_DATA);
					addPayeeIntent.putExtra("is_managing_payee", getIntent().getExtras().getBoolean("is_managing_payee", false));
					startActivity(addPayeeIntent);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Subscribe
	public void onPositiveButtonClick(final AlertDialogPositiveEvent event)
	{
		// Reacts only to the dialog shown with id "dialogError" in the manual-flow branch. It
		// replaces this screen with an add screen prefilled from the typed inputs.
		if (event.dialogId.contentEquals("dialogError"))
		{
			Intent intent = BillPayPayeeAddActivity.createIntent(this, payeeName, zipCode, accountNumber);
			intent.putExtra("selectedAccountId", selectedAccountId);
			intent.putExtra("is_managing_payee", getIntent().getExtras().getBoolean("is_managing_payee", false));
			startActivity(intent);
			finish();
		}
	}

	private void populateResults()
	{
		// The button, separator and list are made visible only here, once a payee list exists.
		findViewById(R.id.continue_search_button).setVisibility(View.VISIBLE);
		findViewById(R.id.search_result_view_results_separator).setVisibility(View.VISIBLE);
		findViewById(R.id.list_view).setVisibility(View.VISIBLE);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (MerchantPayee payee : payees)
		{
			Map<String, String> payeeRow = new HashMap<String, String>();
			// For example, "1 Main St" and "Apt 2" in Springfield, IL 12345 render as "1 Main St
			// Apt 2" followed by a new line and "Springfield, IL, 12345".
			String address = payee.getAddressLine1() + " " + payee.getAddressLine2() + "\n" + payee.getCity() + ", " + payee.getState() + ", "
					+ payee.getZipCode();
			payeeRow.put("payeename", payee.getName());
			payeeRow.put("optionId", payee.getOptionId());
			payeeRow.put("address", address);
			data.add(payeeRow);
		}
		// Only name and address are bound to views; optionId stays in each map for the click
		// handler's lookup.
		final String[] from = {"payeename", "address"};
		final int[] to = {R.id.payee_name, R.id.payee_address};
		adapter = new SimpleAdapter(this, data, R.layout.bpay_payee_search_list_item, from, to);
		listView.setAdapter(adapter);
	}

	/**
	 * Creates a new StartActivityListener which will switch to the next activity of the flow.
	 *
	 * @return the configured activity listener
	 */
	private StartActivityListener createActivityListener()
	{
		// Switches to the next activity of the flow.
		StartActivityListener activityListener = new StartActivityListener(this, BillPayPayeeAddActivity.class);
		// Image data is added only when present and funding accounts only when non-empty, while
		// the typed inputs are always added even if null.
		if (imageCaptureData != null)
		{
			activityListener.extras.putSerializable("image_capture_data", imageCaptureData);
		}

		if (fundingAccounts != null && !fundingAccounts.isEmpty())
		{
			activityListener.extras.putSerializable("funding_accounts", (ArrayList<FundingAccount>) fundingAccounts);
		}

		activityListener.extras.putString("selectedAccountId", selectedAccountId);
		activityListener.extras.putString("payee_name", payeeName);
		// The add screen receives the ZIP and account number under "payee_zip_code" and
		// "account_number", not the keys this screen reads.
		activityListener.extras.putString("payee_zip_code", zipCode);
		activityListener.extras.putString("account_number", accountNumber);
		return activityListener;
	}

	/**
	 * Runs the search off the UI thread. runInBackground reads the attached activity's payee name,
	 * ZIP code and account number and passes them to searchPayees on a newly created bill pay
	 * payee service. Its return value is handed to onTaskComplete.
	 */
	public static class PerformPayeeSearch extends PleaseWaitTask
	{

		@Override
		protected final Object runInBackground(final Object... params)
		{
			((BillPayPayeeSearchResultActivity) activity).getApplication();
			ChaseApplication.getInstance();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
					.searchPayees(((BillPayPayeeSearchResultActivity) activity).payeeName,
					((BillPayPayeeSearchResultActivity) activity).zipCode, ((BillPayPayeeSearchResultActivity) activity).accountNumber);
		}

		@Override
		protected final void onTaskComplete(final Object result)
		{
			BillPayPayeeSearchResultActivity activity = (BillPayPayeeSearchResultActivity) this.activity;
			BillPayPayeeSearchResponse response = (BillPayPayeeSearchResponse) result;
			// Stored before the error check, so funding accounts from a failed response are still
			// kept.
			activity.fundingAccounts = response.getFundingAccounts();
			if (!response.hasErrors())
			{
				// On success, the list and the continue listener are set up the same way as in the
				// restore path of create.
				activity.payees = response.getMerchantPayees();
				activity.populateResults();

				StartActivityListener listener = activity.createActivityListener();
				View continueSearchBtn = activity.findViewById(R.id.continue_search_button);
				if (continueSearchBtn != null)
				{
					continueSearchBtn.setOnClickListener(listener);
				}
			}
			else if ("manualFlow".equals(response.getFlowIndicator()))
			{
				// A "manualFlow" response shows only its first error under the "dialogError" id,
				// whose positive button leads to manual entry.
				UiHelper.showFirstErrorDialog(activity, "dialogError", response.getErrorMessages());
			}
			else
			{
				// Any other error shows the full list, and the screen stays without results.
				UiHelper.showErrorListDialog(activity, response.getErrorMessages());
			}
		}
	}
}
