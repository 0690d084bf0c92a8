/*
 * Shows a payee's bill-pay payment history and lets the user switch payees with a spinner. On
 * create, the payee list is restored from saved state or intent extras, or fetched with
 * RetrievePayeesTask; populateSpinner then builds the spinner. Selecting a payee stores its id,
 * product and row count in the shared fields detailText, screenTitle and rowCount.
 * RetrievePaymentActivityTask reads those fields in the background to build its list request, so
 * they must be set before the task is executed.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.mob.dmf.cax.R;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.billpay.BillPayGetPayeesResponse;
import com.braletec.sig.android.service.billpay.GetPayeesResponse;
import com.braletec.sig.android.service.movemoney.ListServiceResponse;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@ScreenDetail(values = {
		"billpay/payment/activity", "payment/pendingapproval/list"
})
public class BillPayHistoryActivity extends AbstractHistoryActivity<Payment>{
	// Payees in spinner order: spinner position N is payees.get(N). Null until restored, read from
	// extras or fetched.
	private List<Payee> payees;
	// Payee id to preselect, taken from saved state or the launching intent. May be null.
	private String payeeToSelect;
	private Spinner spinner;
	// True once populateSpinner has found payees; spinner is only assigned in that case, so
	// spinner is read only behind this flag.
	private boolean spinnerVisible;
	// Last spinner position whose payments were requested. -1 means none, so the next selection
	// callback always loads.
	private int selectedIndex;
	// When true, the adapter draws position 0 in a different text color.
	private boolean includesMerchant;
	
	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		super.onAuthenticatedCreate(savedInstanceState);
		
		// Starts with no further pages; populateSpinner may restore the saved value.
		hasMore = false;
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("payees")) {
				payees = (List<Payee>)savedInstanceState.getSerializable("payees");
			}

			screenTitle = BundleUtil.getValueOrDefault(savedInstanceState, "bundle_product", null);
			detailText = BundleUtil.getValueOrDefault(savedInstanceState, "bundle_selected_payee_id", null);
			// Restores the request state that RetrievePaymentActivityTask reads; a missing row
			// count becomes 0.
			rowCount = savedInstanceState.containsKey("bundle_num_rows") ? savedInstanceState.getInt("bundle_num_rows") : 0;
		}
		
		if (payees == null) {
			// Falls back to intent extras when saved state had no payees.
			payees = (List<Payee>)BundleUtil.getValue(extras, "payees");
		}
		
		payeeToSelect = (String)BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "payee_to_select");

		// Payees are fetched only when none are known and no status filter is set; with a filter,
		// populateSpinner loads payments for payeeToSelect without a spinner.
		if (payees == null && StringUtil.isBlank(listedActivityStatus)) {
			executeTask(RetrievePayeesTask.class);
		} else {
			populateSpinner(savedInstanceState);
		}
	}

	// Shows the payee spinner when payees are known; otherwise, with a status filter, it loads
	// payments for payeeToSelect directly. restoreOrFetchHistory is reached only when payees is non-null,
	// so its size checks are safe.
	private void populateSpinner(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			hasMore = savedInstanceState.getBoolean("activity_has_more", false);
		}

		if (payees != null) {
			spinnerVisible = true;
			includesMerchant = hasMerchantPayees();
			
			View layout = findViewById(R.id.payeeSpinnerContainer);
			layout.setVisibility(View.VISIBLE);
			spinner = (Spinner) layout.findViewById(R.id.payeeSpinner);

			setupAdapter();

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int selectedSpinnerItem, long rowId) {
					// Skips the reload when the callback reports the position already loaded, for
					// example after a restored selection.
					if (selectedIndex != selectedSpinnerItem) {
						String payeeId = "";
						
						// Spinner positions map one to one onto payees, as the adapter shows them;
						// a merchant payee loads merchant payments.
						Payee selectedPayee = payees.get(selectedSpinnerItem);
						if (selectedPayee.isMerchant()) {
							// A merchant payee leaves payeeId empty, so the request sends product
							// MERCHANT and no payeeId parameter.
							screenTitle = "MERCHANT";
						}
						else {
							screenTitle = selectedPayee.getProduct();
							payeeId = selectedPayee.getPayeeId();
						}
						
						detailText = payeeId;
						rowCount = 25;
						// An empty parameter array makes the task use rowCount (25) as the row
						// count.
						executeTask(RetrievePaymentActivityTask.class, new Integer[0]);
						
						selectedIndex = selectedSpinnerItem;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing
				}
			});
		}
		else if (StringUtil.isNotBlank(listedActivityStatus)) {
			detailText = payeeToSelect;
			rowCount = 25;
			executeTask(RetrievePaymentActivityTask.class, new Integer[0]);
		}
		
		if (spinnerVisible) {
			restoreOrFetchHistory(savedInstanceState);
			// A restored position is taken as already loaded, so the callback that restores it
			// does not fetch again.
			if (BundleUtil.hasKey(savedInstanceState, "spinner_selection")) {
				selectedIndex = savedInstanceState.getInt("spinner_selection");
			} else {
				selectedIndex = -1;
				// An empty payee list leaves the spinner without a selection.
				if (payees != null && payees.size() > 0) {
					spinner.setSelection(findSelectedPosition());
				}
			}
		}
	}

	// Maps payeeToSelect to a spinner position, which is its index in payees. A null or
	// unmatched payee gives 0.
	private int findSelectedPosition() {
		// Example: payees with ids A, B, C and payeeToSelect B gives 1.
		int i = 0;
		int position = 0;

		if (payeeToSelect != null) {

			for (Payee payee : payees) {
				if (payeeToSelect.equals(payee.getPayeeId())) {
					position = i;
					break;
				}
				i++;
			}
		}
		return position;
	}
	
	// Builds one single-entry map per payee, in payees order, so spinner positions keep matching
	// payee indexes.
	private void setupAdapter() {
		String[] from = new String[] { "account_name" };
		int[] to = new int[] { R.id.account_name };
		List<Map<String, String>> payeeLabels = new ArrayList<Map<String, String>>();
		
		if (payees != null && payees.size() > 0) {
		
			for (Payee payee : payees) {
				Map<String, String> nameMap = new HashMap<String, String>();			
				nameMap.put("account_name", payee.getPayeeLabel());				
				payeeLabels.add(nameMap);
			}
		}
		spinner.setAdapter(new PayeeAdapter(this, payeeLabels, from, to));
	}

	/**
	 * Saves the spinner selection, the payees and the paging state so they can be restored on re-create.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (spinnerVisible) {
			outState.putInt("spinner_selection", spinner.getSelectedItemPosition());
		}
		// payees may be null here; onAuthenticatedCreate then falls back to extras or a fetch.
		outState.putSerializable("payees", (Serializable)payees);
		outState.putBoolean("activity_has_more", hasMore);
		outState.putString("bundle_product", screenTitle);
		outState.putString("bundle_selected_payee_id", detailText);
		outState.putInt("bundle_num_rows", rowCount);
	}

	@Override
	protected final Class< ? extends JPActivity> getDetailActivityClass() {
		return BillPayDetailActivity.class;
	}

	@Override
	protected final Class< ? extends AbstractRetrieveHistoryTask<Payment>> getRetrieveTaskClass() {
		return RetrieveBillPayHistoryTask.class;
	}
	
	public static class RetrieveBillPayHistoryTask extends AbstractHistoryActivity.AbstractRetrieveHistoryTask<Payment> {
		@Override
		protected final MoveMoneyService<Payment> getMoveMoneyService() {
			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance());
		}
		
		@Override
		protected final ListServiceResponse<Payment> doInBackground(Integer... params) {
			// Callers must pass the row count as the first parameter; unlike
			// RetrievePaymentActivityTask, this task has no fallback.
			int rows = params[0];
			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance()).
					getTransactionPage(rows, AbstractHistoryActivity.listedActivityStatus);
		}

		@Override
		protected final void onTaskComplete(ListServiceResponse<Payment> response) {
			((AbstractHistoryActivity) activity).paymentItems.clear();
			super.onTaskComplete(response);
		}
	}
	
	private boolean hasMerchantPayees() {
		final ChaseApplication app = (ChaseApplication)getApplication();
		// Creates an empty session when none exists so the profile check below has an object to
		// read from.
		if (app.session == null) {
			app.session = new Session();
		}
		
		// True if the profile enables merchant payments, otherwise if any payee is a merchant.
		if (app.session.profile.isMerchantPaymentEnabled()) {
			return true;
		}

		for (Payee payee : payees) {
			if (payee.isMerchant()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected final void restoreOrFetchHistory(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("payment_items")) {
			restoreFromBundle(savedInstanceState);
		} else if(payees.size() == 1) {
			String payeeId = payees.get(0).getPayeeId();
			screenTitle = payees.get(0).getProduct();
			detailText = payeeId;
			rowCount = 25;
			executeTask(RetrievePaymentActivityTask.class, new Integer[0]);
		} else if (payeeToSelect != null) {
			int i = 0;
			for (Payee payee : payees) {
				if (payeeToSelect.equals(payee.getPayeeId())) {
					String product = payees.get(i).getProduct();
					screenTitle = product;
					detailText = payeeToSelect;
					rowCount = 25;
					executeTask(RetrievePaymentActivityTask.class, new Integer[0]);
					// Recording the index first makes the callback from setSelection see the same
					// position and skip a second request.
					selectedIndex = i;
					spinner.setSelection(findSelectedPosition());
					break;
				}
				i++;
			}
		}
	}
	
	public static class RetrievePaymentActivityTask extends
			AbstractHistoryActivity.AbstractRetrieveHistoryTask<Payment> {
		@Override
		protected final MoveMoneyService<Payment> getMoveMoneyService() {
			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance());
		}

		@Override
		protected final ListServiceResponse<Payment> doInBackground(
				Integer... params) {
			// Request state comes from the activity fields set by the selection listener or
			// restoreOrFetchHistory, not from task parameters.
			String payeeId = ((AbstractHistoryActivity)activity).detailText;
			String productCode = ((AbstractHistoryActivity)activity).screenTitle;
			String activityStatus = ((AbstractHistoryActivity)activity).listedStatus;
			int rows = ((AbstractHistoryActivity)activity).rowCount;
			
			// A passed row count overrides rowCount; the selection code passes none, so 25 is
			// used.
			if (params.length > 0) {
				rows = params[0];
			}
			
			activity.getApplication();
			ChaseApplication.getServiceRegistry();
			MoveMoneyService<Payment> service = JPServiceRegistry.createBillPayPayeeService(
					ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());

			Hashtable<String, String> requestParams = JPService.getDefaultParams(service.applicationInfo);
			if (StringUtil.isNotBlank(payeeId)) {
				requestParams.put("payeeId", payeeId);
			}
			if (StringUtil.isNotBlank(activityStatus)) {
				requestParams.put("status", activityStatus);
			}
			// start is always 1, so each request fetches the first page with rows entries, for
			// example rows 25.
			requestParams.put("start", "1");
			requestParams.put("rows", Integer.toString(rows));
			// A blank product is sent as an empty value rather than being left out.
			requestParams.put("product", StringUtil.isBlank(productCode) ? "" : productCode);
			requestParams.put("includeFrequencyList", "true");

			return service.executeListRequest(requestParams, service.serviceUrl.listUrl);
		}

		@Override
		protected final void onTaskComplete(ListServiceResponse<Payment> result) {
			((AbstractHistoryActivity)activity).paymentItems.clear();
			super.onTaskComplete(result);
		}
	}

	public static class RetrievePayeesTask extends PleaseWaitTask {
		@Override
		protected final Object doInBackground(Object... arg0) {
			((BillPayHistoryActivity) activity).getApplication();
			ChaseApplication.getServiceRegistry();
			return JPServiceRegistry.createBillPayPayeeService(ChaseApplication.getInstance().getApplicationContext(),
					ChaseApplication.getInstance()).getPayeesByListType("PAYMENT_ACTIVITY");
		}

		@Override
		protected final void onTaskComplete(Object result) {
			JPResponse baseResult = (JPResponse) result;
			// On errors a dialog is shown and payees stays null, so no spinner is built.
			if(baseResult.hasErrors()) {
				UiHelper.showServiceErrorsDialog((BillPayHistoryActivity) activity, baseResult.getErrorMessages());	
				return;
			}
			
			// A response of any other type leaves payees null; populateSpinner then hides nothing
			// and builds no spinner.
			List<Payee> payees = null;
			if (baseResult instanceof BillPayGetPayeesResponse) {
				payees = ((BillPayGetPayeesResponse)baseResult).getPayees();
			}
			else if (baseResult instanceof GetPayeesResponse) {
				payees = ((GetPayeesResponse)baseResult).getPayees();
			}
			
			((BillPayHistoryActivity) activity).payees = payees;
			((BillPayHistoryActivity) activity).populateSpinner(null);
		}
	}

	@Override
	protected final Class< ? extends AbstractRetrieveHistoryTask<Payment>> getPaymentRetrieveTaskClass() {
		return RetrievePaymentActivityTask.class;
	}
	
	@Override
	protected final int getTitleResId() {
		return R.string.pay_activity_title;
	}
	
	class PayeeAdapter extends SimpleAdapter {
		private int horizontalPadding;
		private int verticalPadding;
		private Context context;
		private BillPayHistoryActivity activity;

		public PayeeAdapter(Context context, List<Map<String, String>> data, String[] from, int[] to) {
			super(context, data, R.layout.spinner_dropdown_item, from, to);
			
			activity = BillPayHistoryActivity.this;
			this.context = context;
			// Converts density-independent pixels to pixels; at a display density of 2.0, 12dp
			// becomes 24px.
			horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		}

		/* (non-Javadoc)
		 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 * 
		 * Unfortunately, we must override both getView() and getDropDownView() because the first is
		 * used to draw the closed-state view of the spinner, and the second is used to draw the list
		 * that opens up when the spinner is tapped.  The closed state needs padding whereas the open
		 * state does not. 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View row = super.getView(position, convertView, parent);
			
			// Padding and background are applied only in the closed view; getDropDownView leaves
			// both out.
			row.findViewById(R.id.list_item).setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			row.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.spinner_ab_default_holo_dark_am_background));
			
			// With includesMerchant set, the first row gets a different fixed color from the rest.
			if (activity.includesMerchant && position == 0) {
				TextView label = (TextView) row.findViewById(R.id.account_name);
				context.getResources();
				label.setTextColor(-10066330);
			}
			else {
				TextView label = (TextView) row.findViewById(R.id.account_name);
				context.getResources();
				label.setTextColor(-16739585);
			}
			
			return row;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Calls super.getView instead of super.getDropDownView, so open rows also use the
			// spinner_dropdown_item layout given to the constructor.
			final View row = super.getView(position, convertView, parent);
			
			if (activity.includesMerchant && position == 0) {
				TextView label = (TextView) row.findViewById(R.id.account_name);
				context.getResources();
				label.setTextColor(-10066330);
			}
			else {
				TextView label = (TextView) row.findViewById(R.id.account_name);
				context.getResources();
				label.setTextColor(-16739585);
			}
			
			return row;
		}
	}
}
