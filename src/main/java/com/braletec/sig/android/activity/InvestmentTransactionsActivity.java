/*
 * Lists investment transactions for the account named by the selectedAccountId extra, looked up in
 * the session profile. RetrieveInvestmentTransactionsTask fetches them in the background using the
 * activity's account, dateRange and filterType fields. On success it stores the response, resets
 * the sort bar to date and calls populateTransactions. The sort bar reorders the response list in
 * place and repopulates the list view. The filter button passes filter types, range and current
 * filter to InvestmentTransactionsFilterActivity, whose result sets needsRefresh so onPostResume
 * fetches again. Response and filter state are saved in the instance state, and a recreated
 * activity redisplays them without fetching.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.InvestmentTransaction;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.InvestmentTransactionsResponse;
import com.braletec.sig.android.service.InvestmentTransactionsService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPSortableButtonBar;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EnglishOnlySupported(value = "speedbump")
public class InvestmentTransactionsActivity extends AuthenticatedNavDrawerActivity {
	private IProfile profile;
	private IAccount account;
	private String selectedAccountId;
	private JPSortableButtonBar sortBar;
	/**
	 * The last successful response, null until the first fetch completes. Its list is sorted in
	 * place and is what gets saved in onSaveInstanceState.
	 */
	private InvestmentTransactionsResponse response;
	private Button filterButton;
	/**
	 * Sent to the service and to the filter screen. After the first response it is never null,
	 * because onTaskComplete creates one with code "TRID" and the response's filter value.
	 */
	private InvestmentTransaction.FilterType filterType;
	/**
	 * Replaced by the range reported in each successful response, so the filter screen shows what
	 * the server applied.
	 */
	private String dateRange;
	private View emptyView;
	private TextView nicknameText;
	private TextView maskText;
	private TextView messageText;
	private RelativeLayout emptyContainer;
	private ListView transactionsList;
	private boolean fromFilter;
	/**
	 * Links onActivityResult to onPostResume: a filter result only sets this flag, and the fetch
	 * runs after the activity has resumed.
	 */
	private boolean needsRefresh;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		setTitle(R.string.investments_transaction_title);
		inflateContentWithToolbar(R.layout.investment_transactions_content);
		ChaseApplication application = (ChaseApplication) (getApplication());

		// A missing session is replaced before its profile is read.
		if (null == application.session) {
			application.session = new Session();
		}

		profile = application.session.profile;
		// Requires a non-null extras bundle and an account id that exists in the profile, because
		// the nickname and mask are read from the account straight away.
		selectedAccountId = getIntent().getExtras().getString("selectedAccountId");
		account = profile.getAccountById(selectedAccountId);

		nicknameText = (TextView) findViewById(R.id.nickname);
		nicknameText.setText(account.getNickname());
		maskText = (TextView) findViewById(R.id.mask);
		// The mask is shown in parentheses, so "1234" displays as "(1234)".
		maskText.setText(String.format("(%s)", account.getMask()));
		emptyView = findViewById(R.id.id_empty);
		messageText = (TextView) findViewById(R.id.no_transactions_message);
		transactionsList = (ListView) findViewById(R.id.transactions_list);
		emptyContainer = (RelativeLayout) findViewById(R.id.id_empty_container);
		addFooter(transactionsList, R.layout.disclaimer_gray);

		sortBar = (JPSortableButtonBar) findViewById(R.id.sort_bar);
		// Button ids 1, 2 and 3 match the comparator cases for date, type and amount.
		sortBar.addButton(1, R.string.investment_transactions_header_date);
		sortBar.addButton(2, R.string.investment_transactions_header_type);
		sortBar.addButton(3, R.string.investment_transactions_header_amount);

		sortBar.selectButton(1, false);
		sortBar.setSortableButtonBarListener(new JPSortableButtonBar.SortableButtonBarListener() {
			@Override
			public final void onSortChanged(final int buttonId, final boolean ascending) {

				Comparator<InvestmentTransaction> comparator = new Comparator<InvestmentTransaction>() {

					@Override
					public int compare(InvestmentTransaction lhs, InvestmentTransaction rhs) {

						// Any other id falls back to date order, the same as button 1.
						switch (buttonId) {
							case 1:
								return lhs.getDate().compareTo(rhs.getDate());
							case 2:
								return lhs.getType().compareTo(rhs.getType());
							case 3:
								return lhs.getAmount().compareTo(rhs.getAmount());
							default:
								return lhs.getDate().compareTo(rhs.getDate());
						}
					}
				};

				// Ascending uses each field's natural compareTo, and descending wraps it in
				// reverseOrder. Both sort the response's own list, so the saved state and the next
				// adapter keep that order.
				if (ascending) {
					Collections.sort(response.getInvestmentTransactions(), comparator);
				} else {
					Comparator<InvestmentTransaction> reverseComparator = Collections.reverseOrder(comparator);
					Collections.sort(response.getInvestmentTransactions(), reverseComparator);
				}
				populateTransactions(response);
			}
		});

		// A fresh start fetches with null dateRange and filterType. Recreation restores the saved
		// fields and redisplays the saved response with no network call.
		if (savedInstanceState == null) {
			executeTask(RetrieveInvestmentTransactionsTask.class);
		} else {
			fromFilter = savedInstanceState.getBoolean("fromFilter");
			response = (InvestmentTransactionsResponse) savedInstanceState.getSerializable("transactionsResponse");
			filterType = (InvestmentTransaction.FilterType) savedInstanceState.getSerializable("filterType");
			dateRange = savedInstanceState.getString("dateRange");

			populateTransactions(response);
		}

		filterButton = (Button) findViewById(R.id.filter);
		final InvestmentTransactionsActivity activity = this;
		filterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(v);
				Intent intent = new Intent(activity, InvestmentTransactionsFilterActivity.class);
				// The intent is built and the click tracked before this check, so with no response
				// yet the tap opens nothing.
				if (response == null) {
					return;
				}

				for (InvestmentTransaction.FilterType f : response.getFilterTypes()) {
					// "&amp;" is decoded to "&" in the filter names in place, once the response is
					// stored. The check is > 0, so a name that begins with the entity is left
					// unchanged.
					if (f.getName().indexOf("&amp;") > 0) {
						f.setName(f.getName().replace("&amp;", "&"));
					}
				}

				// The cast assumes the list returned by getFilterTypes is Serializable; otherwise
				// putExtra picks a different overload.
				intent.putExtra("filter_types", (Serializable) response.getFilterTypes());
				intent.putExtra("range", dateRange);
				intent.putExtra("filter_type", filterType);

				// Request code 0 is the code onActivityResult checks for.
				activity.startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The whole response, including its current sort order, is serialized into the bundle.
		outState.putSerializable("transactionsResponse", response);
		outState.putBoolean("fromFilter", fromFilter);
		outState.putSerializable("filterType", filterType);
		outState.putString("dateRange", dateRange);
	}

	public final void populateTransactions(final InvestmentTransactionsResponse response) {
		// A non-empty list shows the list and hides the empty container. A null or empty response
		// hides the list, shows a fixed no-results message and adds a hyperlinked footer. The sort
		// bar stays visible in both cases.
		if (response != null && response.getInvestmentTransactions() != null && response.getInvestmentTransactions().size() > 0) {
			emptyContainer.setVisibility(View.GONE);
			findViewById(R.id.transaction_container).setVisibility(View.VISIBLE);
			// A new adapter is created on each call; the sort bar is passed so rows can match its
			// column width.
			transactionsList.setAdapter(new TransactionsListAdapter(InvestmentTransactionsActivity.this, response.getInvestmentTransactions(), sortBar));
			transactionsList.setOnItemClickListener(new TransactionsClickListener());

			transactionsList.setVisibility(View.VISIBLE);
			sortBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			transactionsList.setVisibility(View.GONE);
			sortBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			messageText.setText("Your request did not return any results. Please change your selection and try again. Thank you for your patience.");
			emptyContainer.setVisibility(View.VISIBLE);

			ChaseApplication.getInstance();
			if (!"PBD".equals("MOD")) {
				findViewById(R.id.footer_container).setVisibility(View.VISIBLE);
				addHyperLinkedFooter((ViewGroup) findViewById(R.id.footer_container));
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Only request 0 ending with RESULT_FIRST_USER counts as an applied filter; any other
		// result leaves the filter and range unchanged. data must then carry the extras.
		if (requestCode == 0 && resultCode == RESULT_FIRST_USER) {
			fromFilter = true;
			Bundle extras = data.getExtras();

			filterType = (InvestmentTransaction.FilterType) extras.getSerializable("filter_type");
			dateRange = extras.getString("range");

			needsRefresh = true;
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (needsRefresh) {
			// The task reads dateRange and filterType from the activity's fields rather than from
			// these arguments.
			executeTask(RetrieveInvestmentTransactionsTask.class, dateRange, filterType);
		}
		// Cleared on every resume so later resumes do not fetch again.
		needsRefresh = false;
	}

	class TransactionsListAdapter extends ArrayAdapter<InvestmentTransaction> {
		/**
		 * The same list object as the response's, not a copy.
		 */
		private final List<InvestmentTransaction> transactions;
		private final JPSortableButtonBar sortBar;
		private final LayoutInflater inflater;
		private InvestmentTransactionsActivity activity;

		public TransactionsListAdapter(Context context, List<InvestmentTransaction> objects, JPSortableButtonBar sortBar1) {
			super(context, R.layout.investment_transactions_item, objects);
			activity = InvestmentTransactionsActivity.this;
			transactions = objects;
			sortBar = sortBar1;
			inflater = getLayoutInflater();
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			InvestmentTransaction transaction = transactions.get(position);
			if (convertView == null) {
				// A recycled row is reused when given; otherwise a new row is inflated with no
				// parent.
				convertView = inflater.inflate(R.layout.investment_transactions_item, null);
			}

			TextView descText = (TextView) convertView.findViewById(R.id.description);
			String description = transaction.getDescription();
			descText.setText(description);

			// The date column takes the width of the first sort-bar button so dates line up under
			// the header; before the bar is laid out this width is 0.
			final int cellWidth = sortBar.getChildAt(0).getWidth();
			TextView dateText = (TextView) convertView.findViewById(R.id.date);
			String formattedDate = StringUtil.formatDate(transaction.getDate());
			dateText.setText(formattedDate);
			dateText.setWidth(cellWidth);

			TextView typeText = (TextView) convertView.findViewById(R.id.type);
			String type = transaction.getType();
			typeText.setText(type);

			TextView amountText = (TextView) convertView.findViewById(R.id.amount);
			Dollar amount = transaction.getAmount();
			amountText.setText(amount.formatted());

			// Three fixed color ints distinguish negative, positive and zero amounts.
			if (amount.isNegative()) {
				activity.getResources();
				amountText.setTextColor(-4251307);
			} else if (amount.isPositive()) {
				activity.getResources();
				amountText.setTextColor(-15562686);
			} else {
				activity.getResources();
				amountText.setTextColor(-10066330);
			}

			// The spoken description joins the lowercased description with the labeled date, type
			// and amount, the amount without a currency symbol, separated by commas.
			convertView.setContentDescription(description.toLowerCase() + ", " + activity.getString(R.string.investment_transactions_date_label)
					+ " " + formattedDate + ", " + activity.getString(R.string.investment_transactions_type_label)
					+ " " + type + ", " + activity.getString(R.string.investment_transactions_amount_label) + " "
					+ amount.formattedWithoutCurrencySymbol() + ", ");

			return convertView;
		}
	}

	private class TransactionsClickListener implements AdapterView.OnItemClickListener {
		private InvestmentTransactionsActivity activity;

		private TransactionsClickListener() {
			activity = InvestmentTransactionsActivity.this;
		}

		//Implements from OnItemClickListener in AdapterView
		public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
			// The try/finally makes the item-selection analytics run even if opening the detail
			// screen throws.
			try {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
				InvestmentTransaction item = (InvestmentTransaction) adapterView.getItemAtPosition(position);

				Intent intent = new Intent(activity, InvestmentTransactionsDetailActivity.class);
				intent.putExtra("transaction_object", item);
				// The cast selects the putExtra(String, CharSequence) overload.
				intent.putExtra("account_nickname_mask", (CharSequence) activity.account.getAccountNicknameWithMask());
				intent.putExtra("selectedAccountId", activity.account.getId());

				activity.startActivity(intent);
			} finally {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
			}
		}
	}

	/**
	 * A static task that reaches the screen through the inherited activity field, cast to this
	 * class.
	 */
	public static class RetrieveInvestmentTransactionsTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(final Object[] params) {
			((InvestmentTransactionsActivity) activity).getApplication();
			JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();

			Context appContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication chaseApplication = ChaseApplication.getInstance();

			// The service is created once and cached in the registry for later fetches.
			if (serviceRegistry.investmentTransactionsService == null) {
				serviceRegistry.investmentTransactionsService = new InvestmentTransactionsService(appContext, chaseApplication);
			}

			// The account id, date range and filter come from the activity's fields at run time;
			// params is ignored.
			return serviceRegistry.investmentTransactionsService.fetchTransactions(
					((InvestmentTransactionsActivity) activity).account.getId(),
					((InvestmentTransactionsActivity) activity).dateRange,
					((InvestmentTransactionsActivity) activity).filterType);
		}

		@Override
		protected final void onTaskComplete(final Object result) {
			InvestmentTransactionsResponse response = (InvestmentTransactionsResponse) result;
			// On errors only the dialog is shown, and the previous response, list and filter state
			// remain as they were.
			if (response.hasErrors()) {
				UiHelper.showServiceErrorsDialog((InvestmentTransactionsActivity) activity, response.getErrorMessages());
				return;
			}

			((InvestmentTransactionsActivity) activity).response = response;
			((InvestmentTransactionsActivity) activity).sortBar.selectButton(1, false);
			((InvestmentTransactionsActivity) activity).populateTransactions(response);

			((InvestmentTransactionsActivity) activity).dateRange = response.getDateRange();
			// After a successful fetch, the sort bar is reset to date and the list redisplayed.
			// dateRange then takes the server's range, and filterType (created here if still null)
			// takes the response's filter value with code "TRID". The next filter screen and
			// refresh therefore send what the server applied.
			if (((InvestmentTransactionsActivity) activity).filterType == null) {
				((InvestmentTransactionsActivity) activity).filterType = new InvestmentTransaction().new FilterType();
			}

			((InvestmentTransactionsActivity) activity).filterType.setValue(response.getFilterValue());
			((InvestmentTransactionsActivity) activity).filterType.setCode("TRID");
		}
	}
}
