/*
 * Shows the investment positions of the one account named by the "selectedAccountId" extra.
 * onAuthenticatedCreate builds the action bar title and the list's header rows and footer, then
 * either restores a saved PositionResponse or starts RetrievePositionsTask to fetch one. The task
 * stores the response on the activity and either shows its errors or calls updateSummary and
 * setupStatementsButton. updateSummary fills the totals and builds one list section per position
 * type, each backed by PositionSummaryAdapter, whose rows open a detail screen through
 * PositionSummaryClickListener. onSaveInstanceState keeps the response, so a recreated activity
 * redraws without fetching again.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.domain.PositionType;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.PositionResponse;
import com.braletec.sig.android.service.PositionsAccount;
import com.braletec.sig.android.service.PositionsService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.ImageBlurUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.AspectRatioImageView;
import com.braletec.sig.android.view.MultiPartListAdapter;
import com.braletec.sig.android.view.NotifyingListView;
import com.braletec.sig.android.view.TickerValueTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Displays a list of positions.
 */
@EnglishOnlySupported(value = "speedbump")
public class PositionsActivity extends AuthenticatedNavDrawerActivity implements TransparentActionBarActivity {
	/**
	 * Header row holding the statements button; setupStatementsButton looks the button up here, so
	 * it must be inflated before a response is handled.
	 */
	private View headerView;
	private String heroHead;
	private String heroSubhead;
	private IAccount account;
	/**
	 * Set either by RetrievePositionsTask or from the saved state; the click listeners read it and
	 * onSaveInstanceState writes it out.
	 */
	private PositionResponse response;
	/**
	 * Left package-visible because the static RetrievePositionsTask reaches it through its
	 * activity reference.
	 */
	NotifyingListView listView;
	private String selectedAccountId;

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {

		inflateContentWithToolbar(R.layout.positions_summary);

		Bundle extras = this.getIntent().getExtras();
		// The launching intent must carry extras; this id picks the profile account shown here and
		// is the parameter later handed to the fetch task.
		this.selectedAccountId = extras.getString("selectedAccountId");

		ChaseApplication app = (ChaseApplication) getApplication();
		if (app.session == null)
			app.session = new Session();
		this.account = app.session.profile.getAccount(selectedAccountId);

		super.setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		ActionBar ab = getSupportActionBar();
		IAccount account = this.account;
		LayoutInflater abInflate = getLayoutInflater();
		View searchContainer = abInflate.inflate(R.layout.ab_typeface_title, null);
		View tv = searchContainer.findViewById(R.id.ab_text_title_container);
		TextView nickName = (TextView) searchContainer.findViewById(R.id.nick_name);
		TextView acctNum = (TextView) searchContainer.findViewById(R.id.acct_num);
		// Both title parts are uppercased, and the mask is wrapped as " (X)" after the nickname.
		nickName.setText(createTypefaceTitle(account.getNickname().toString().toUpperCase()));
		acctNum.setText(createTypefaceTitle(String.format(" (%s)", account.getMask().toString().toUpperCase())));

		ChaseApplication.getInstance();
    	if ("PBD".equals("MOD")) {
    		getSupportActionBar().setIcon(R.drawable.fa_actionbar_logo);
    	}

		// The listener runs after each layout pass and is given both title views together.
		nickName.getViewTreeObserver().addOnGlobalLayoutListener(new MaxTextHelper(nickName, acctNum));
		ab.setCustomView(tv);
		// Read before addHeaderViews runs, because that method copies these two strings into the
		// dock header.
		heroHead = extras.getString("heroHead");
		heroSubhead = extras.getString("heroSubhead");

		listView = (NotifyingListView) findViewById(R.id.list);
		ArrayList<View> elements = new ArrayList<View>();

		// Header order is fixed here: the dock layout becomes row 0, this statements header row 1
		// and the sub header row 2; the scroll listener below relies on row 1 being this view.
		headerView = getLayoutInflater().inflate(R.layout.investment_statements_button_view, null, false);
		View subHeadView = getLayoutInflater().inflate(R.layout.positions_header, null, false);
		elements.add(headerView);
		elements.add(subHeadView);
		addHeaderViews(elements);

		// Headers and footer are added before any adapter is set, which older ListView versions
		// require.
		addFooter(listView, R.layout.disclaimer_gray);

		//Check to see if there is a response stored in the instance.
		if (BundleUtil.hasKey(savedInstanceState, "response")) {
			// A restored response is drawn with hasServiceResponse true, so an empty restored
			// result never raises the connection error dialog.
			this.response  = (PositionResponse) savedInstanceState.getSerializable("response");
			setupStatementsButton();
			updateSummary(this.response, true);
		}
		// If there are any saved dialogs, they will be taken care of.
		else if (!BundleUtil.hasKey(savedInstanceState, "simple_dialogs")) {
			//start tasks to collect information from mobile services service
			this.executeTask(RetrievePositionsTask.class, new String[]{this.selectedAccountId});
		}

		final PositionsActivity activity = this;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Shows the fade bar below the action bar once the list has scrolled under it
				View fadeBar = activity.findViewById(R.id.actionbar_fade_bar);
				int visible = View.INVISIBLE;
				// Skips the check until the list has laid out at least one child.
				if (null != activity.listView && null != activity.listView.getChildAt(0)) {
					int firstVisiblePosition = view.getFirstVisiblePosition();
					int location[] = new int[2];
					View vv = activity.listView.getChildAt(0);
					boolean top = false;
					if (null != vv) {
						vv.getLocationOnScreen(location);
						// Marks the list as "under the action bar" when header row 1 is scrolled
						// past the action bar height, with 6 px of slack. For example, a row top of 300,
						// an action bar height of 168 and a row height of 140 give 300 - 168 - 140 + 6 = -2, so the bar
						// is shown.
						if (firstVisiblePosition == 1
								&& location[1] - activity.getSupportActionBar().getHeight() - vv.getHeight() + 3 * 2 <= 0)
							top = true;
					    // The fade bar shows once the list is past the statements header row, or
					    // when that row is first and has slid under the action bar.
					    visible = firstVisiblePosition > 1 || top ? View.VISIBLE : View.INVISIBLE;

					} else {
						visible = View.VISIBLE;
					}
				}
				fadeBar.setVisibility(visible);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

		});
		// Adds a second listener alongside the scroll-position one; they are set through different
		// setters.
		attachScrollListener(listView);
	}

	/**
	 * Sets up the button to launch the statements list.
	 */
	private void setupStatementsButton() {
		// Needs response to be set already; both callers run it right after the response is
		// assigned.
		ArrayList<Item> statements = (ArrayList<Item>)response.getStatementDocumentTypes();
		Button statementButtton = (Button)headerView.findViewById(R.id.investment_statements_button);
		final PositionsActivity activity = this;
		// An absent or empty list of statement types hides the button entirely instead of leaving
		// it inert.
		if (statements == null || statements.size() <= 0) {
			// nuke the button
			statementButtton.setVisibility(View.GONE);
		} else {
			statementButtton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackViewClick(view);

					ChaseApplication app = (ChaseApplication) getApplication();
					if (app.session == null)
						app.session = new Session();
					// The feature flag is checked at click time, not when the button is set up, so
					// a profile lacking it gets the warning dialog on each press.
					if (!app.session.profile.hasFeature("mobile_view_statements_rjm_allow")) {
						com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder dialog = CoreDialogUtil.createRootMalwareWarning(activity);
						ChaseDialogFragment.show(dialog, activity);
					} else {
						Intent intent = new Intent(activity, AccountStatementsDocumentTypeListActivity.class);
						intent.putExtra("selected_account", activity.account);
						// The target screen gets the same statement type list that decided whether
						// the button was shown.
						intent.putExtra("available_statement_types", (ArrayList<Item>)activity.response.getStatementDocumentTypes());
						activity.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		// Nothing is saved before the first response arrives, so a recreated activity fetches
		// again in that case.
		if (this.response != null) {
			outState.putSerializable("response", this.response);
		}
    }
	/**
	 * The error dialog appears only when there are no positions and hasServiceResponse is false,
	 * which is how RetrievePositionsTask calls it; otherwise only the first returned account fills
	 * the totals and an absent or empty account list leaves them untouched.
	 */
	public final void updateSummary(PositionResponse response, boolean hasServiceResponse) {
		if (!response.hasPositions()&& !hasServiceResponse) {
			UiHelper.showErrorDialog(this, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
		} else {
			if (response.getAccounts() != null) {
				if (response.getAccounts().size() > 0) {
					PositionsAccount serverReturnedAccount = response.getAccounts().get(0);

					TickerValueTextView unrealizedChangeTickerValue = (TickerValueTextView) findViewById(R.id.positions_summary_unrealized_changes);
					unrealizedChangeTickerValue.setTickerValue(new Dollar(serverReturnedAccount.getAccountUnrealizedChange()));

					TickerValueTextView marketValueChangeTickerValue = (TickerValueTextView) findViewById(R.id.positions_summary_total_market_value);
					marketValueChangeTickerValue.setTickerValue(serverReturnedAccount.getMarketValueChange());

					TextView asOfTextDate = (TextView) findViewById(R.id.positions_summary_asof_text);
					// The date text is appended straight after the header string, so any spacing
					// must come from that string.
					asOfTextDate.setText(getString(R.string.positions_as_of_header) + StringUtil.formatDate(serverReturnedAccount.getAsOfDate()));

					populatePositionList(response.getPositions());
					}
			} }

		// Runs on every path, including after the error dialog.
		refreshActionBar();
	}

	/**
	 * Each position type with a non-empty set becomes one titled section; empty sets are skipped
	 * so no header appears without rows, and sections follow the map's key iteration order.
	 */
	private void populatePositionList(Map<PositionType, ? extends Set<Position>> classes) {
		final PositionsActivity activity = this;
		MultiPartListAdapter multiPartAdapter = new MultiPartListAdapter() {
			public TextView createHeaderView(final String position) {
				// Create the layout to show the sticky header
				final TextView theHeaderView = (TextView) activity.getLayoutInflater().inflate(R.layout.positions_listitem_header, null);
				theHeaderView.setText(position);
				// Header text followed by the "header" string gives screen readers a spoken cue
				// that the row is a section title.
				theHeaderView.setContentDescription(new StringBuilder(String.valueOf(position)).append(getString(R.string.header)).toString());
				return theHeaderView;
			}
		};

		for ( PositionType pt : classes.keySet()){
			if ( !classes.get(pt).isEmpty() ){
				String positionName = pt.getType();
				Set<Position> positions = classes.get(pt);
				PositionSummaryAdapter listAdapter = new PositionSummaryAdapter(this, positionName, positions);
				multiPartAdapter.parts.add(multiPartAdapter.new ListPart(positionName, listAdapter));
			}
		}
		// Replaces the blank adapter that RetrievePositionsTask installs before calling
		// updateSummary.
		listView.setAdapter(multiPartAdapter);

		listView.setDivider(null);

		listView.setOnItemClickListener(new PositionSummaryClickListener());
	}

	/** Scrolling the list counts as user activity for the session timer. */
	private void attachScrollListener(NotifyingListView list) {
		list.setOnScrollChangedListener(new NotifyingListView.OnScrollChangedListener() {
			@Override
			public void onListScrollChanged() {
				// Each scroll change is reported as user activity.
				markUserActivity();
			}
		});
	}

	/**
	 * Adds header views to the list view
	 * @param views view to add
	 */
	private void addHeaderViews(ArrayList<View> views) {
		// Added first, so it stays list row 0 ahead of the views passed in.
		RelativeLayout dockLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.agg_dock_layout, null);
		listView.addHeaderView(dockLayout);
		AspectRatioImageView profileBackground = (AspectRatioImageView)dockLayout.findViewById(R.id.profileBackground);
		int currentOrientation = getResources().getConfiguration().orientation;
		float factor = getResources().getDisplayMetrics().density;
		// Fixes the background at 140 dp converted to pixels; on a screen of density 3.0 that is
		// 420 px.
		profileBackground.getLayoutParams().height = (int)(140 * factor);
		// Landscape loads the landscape blurred image, and non-phone screens also show the
		// watermark; portrait loads only the portrait image.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			profileBackground.setImageBitmap(ImageBlurUtil.loadBitmap("blurredDockPictureLandscape", getApplicationContext()));
			if (!CoreUtil.isPhoneScreen()) {
				View dockWatermark = dockLayout.findViewById(R.id.dockWatermark);
				dockWatermark.setVisibility(View.VISIBLE);
			}
		} else {
			profileBackground.setImageBitmap(ImageBlurUtil.loadBitmap("blurredDockPicturePortrait", getApplicationContext()));
		}

		TextView positionsAccountHead = (TextView)listView.findViewById(R.id.detail_account_summary_head);
		TextView positionsAccountSubHead = (TextView)listView.findViewById(R.id.detail_account_positions_sub_head);
		// heroHead and heroSubhead come from the intent extras read in onAuthenticatedCreate
		// before this method is called.
		positionsAccountHead.setText(heroHead);
		positionsAccountSubHead.setText(heroSubhead);

		// Added in list order, so the first entry sits directly below the dock.
		for (int i = 0; i < views.size(); i++) {
			listView.addHeaderView(views.get(i));
		}
	}

	/**
	 * The adapter for account positions in the positions list.
	 */
	public class PositionSummaryAdapter extends ArrayAdapter {

		/**
		 * Copied from the set so rows have stable indexes; row order is the set's iteration order.
		 */
		private final ArrayList<Position> positions;

		/**
		 * The constructors reassign this to the enclosing activity, whatever context was passed.
		 */
		private PositionsActivity activity = PositionsActivity.this;
		private String typeName = "";
		public PositionSummaryAdapter(Context context, String typeName, Set<Position> positions) {
			this((PositionsActivity)context, typeName, positions, (byte)0);
		}

		private PositionSummaryAdapter(PositionsActivity activity, String typeName, Set<Position> positions, byte nothingSpecial) {
			super(activity, R.layout.positions_listitem);
			this.activity = PositionsActivity.this;
			this.positions = new ArrayList<Position>(positions);
			this.typeName = typeName;
		}

        @Override
		public int getCount() {
			return this.positions.size();
		}

        @Override
		public Object getItem(int i) {
			return this.positions.get(i);
		}

        @Override
   		public long getItemId(int position) {
   			// Row ids are plain indexes within this section.
   			return position;
   		}

		/**
		 * Returns the view displaying the position at the specified index.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View positionView;
			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise.
			if (convertView == null) {
				positionView = activity.getLayoutInflater().inflate(R.layout.positions_listitem, null);
			}
			else {
				positionView = convertView;
			}

			Position p = positions.get(position);
			StringBuilder description = new StringBuilder();

			String name = StringUtil.toDisplayString((Serializable) p.getShortName());
			String price = StringUtil.toDisplayString((Serializable) p.getPrice().formatted());
			String marketValue = StringUtil.toDisplayString((Serializable) p.getValue().formatted());

			String symbol = p.getSymbol();
			String displaySymbol;
			// A name "Fund" with symbol "XYZ" shows "Fund (XYZ)"; with no symbol it shows
			// "Fund--".
			if (StringUtil.hasValue(symbol)) {
				displaySymbol = " (" + symbol + ")";
			} else {
				displaySymbol = "--";
			}

			((TextView) positionView.findViewById(R.id.position_description)).setText(name + displaySymbol);
			((TextView) positionView.findViewById(R.id.position_price)).setText(price);

			//Content Description Starts Here
			description.append(typeName).append(", ").append(name.toLowerCase()).
				append(" ").append(StringUtil.hasValue(symbol) ? symbol : "").append(", ").append(price).append(" ").append(getString(R.string.positions_summary_description_price)).append(", ");
			TickerValueTextView changeAmountTextView = ((TickerValueTextView) positionView.findViewById(R.id.position_change));
			// The change view stays hidden only when the amount exists and its text is empty;
			// otherwise it is shown with placeholder display turned on.
			if(p.getUnrealizedChange().getAmount() == null || StringUtil.hasValue(p.getUnrealizedChange().getAmount().toString())) {
				changeAmountTextView.setVisibility(View.VISIBLE);
				changeAmountTextView.setDisplayPlaceholder(true);
				Dollar unrealizedChange = p.getUnrealizedChange();
				changeAmountTextView.setTickerValue(unrealizedChange);
				description.append(unrealizedChange.formattedWithoutCurrencySymbol()).append(" ").append(getString(R.string.positions_summary_description_unrealized_change)).append(", ");
			} else
				changeAmountTextView.setVisibility(View.GONE);
			((TextView) positionView.findViewById(R.id.position_value)).setText(marketValue);
			// Market value is always the last part of the description, whether or not the change
			// was included.
			description.append(marketValue).append(" ").append(getString(R.string.positions_summary_description_value));

			positionView.setContentDescription(description.toString());

			return positionView;
		}

	}

	/**
	 * On position press, opens PositionDetailActivity
	 * for the selected position.
	 */
	private class PositionSummaryClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Bound to the enclosing activity, whose response supplies the footnote URL.
		 */
		private PositionsActivity activity = PositionsActivity.this;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {

				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);

				// Rows containing a sticky header text view are section titles, so a click on one
				// opens nothing.
				if (view.findViewById(R.id.sticky_header_text) == null) {
					// getItemAtPosition resolves through the list's own adapter, so header rows
					// and section titles are already accounted for.
					Position p = (Position) parent.getItemAtPosition(position);
					Intent intent = new Intent(activity, PositionDetailActivity.class);
					intent.putExtra("transaction_object", p);
					String url = activity.response.getIndicatorsFootnotesUrl();
					// The footnote URL is passed only when the response has a non-empty one.
					if (StringUtil.hasValue(url)) {
						intent.putExtra("indicator_detail_url", url);
					}
					activity.startActivity(intent);
				}

			} finally {

				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);

			}
		}
	}

	/**
	 * Static, so it reaches the screen only through the activity field inherited from
	 * PleaseWaitTask.
	 */
	public static class RetrievePositionsTask extends PleaseWaitTask {

		@Override
		protected Object doInBackground(Object... params) {
			// The cast relies on the caller handing a String[] as the parameter array, as
			// onAuthenticatedCreate does with the selected account id.
			String[] accountIds = (String[])params;
			String selectedAccountId = accountIds[0];

			JPServiceRegistry serviceRegistry = ((ChaseApplication)((PositionsActivity)this.activity).getApplication()).getServiceRegistry();

			ChaseApplication application = ChaseApplication.getInstance();
			Context context = application.getApplicationContext();
			ChaseApplication app = ChaseApplication.getInstance();

	        // The service is created once and cached on the shared registry, so later fetches
	        // reuse it.
	        if(serviceRegistry.positionsService == null) {
	            serviceRegistry.positionsService = new PositionsService(context, app);
	        }

			return serviceRegistry.positionsService.getPositions(selectedAccountId);

		}

		@Override
		protected void onTaskComplete(Object result) {
			final PositionsActivity positionsActivity = (PositionsActivity)this.activity;

			// Stored before any drawing so the click listeners and onSaveInstanceState see the new
			// response.
			PositionResponse response = (PositionResponse) result;
			((PositionsActivity)activity).response = response;

			// Put a blank adapter in order to collapse the list immediately.
			// The blank list will be replaced once the real data is loaded up
			positionsActivity.listView.setAdapter(new MultiPartListAdapter() {
				private PositionsActivity owner = positionsActivity;

				// Returns no header view; this adapter is only a placeholder until updateSummary
				// installs the real one.
				public TextView createHeaderView(final String position) {
					return null;
				}
			});

			// A response with errors shows the service messages and leaves the summary, list and
			// statements button untouched.
			if (response.hasErrors()) {
				UiHelper.showServiceErrorsDialog(((PositionsActivity)activity), response.getErrorMessages());
			} else {
				((PositionsActivity)activity).updateSummary(response, false);
				((PositionsActivity)activity).setupStatementsButton();
			}
		}
	}

}
