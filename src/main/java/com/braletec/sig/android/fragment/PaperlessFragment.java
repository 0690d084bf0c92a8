/*
 * Shows paperless statement settings for a customer's personal and business accounts, lets the
 * user switch them per account or per group, and submits only the switches that changed.
 * GetPaperlessAccountsTask loads a PaperlessResponse into the mediator, then bindViews and
 * populateAccounts build the lists, take snapshots of each account's flag and wire the buttons. On
 * submit, adapter accounts are compared index by index with the snapshots in buildUpdateRequests,
 * and UpdatePaperlessTask sends them. On success that task re-snapshots and calls the mediator's
 * save and reset. The mediator must be assigned before onActivityCreated, and it and the snapshots
 * survive recreation through the saved-state bundle.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.PaperlessLegalAgreementActivity;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.AccountPreferences;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.service.EnrollmentPaperlessService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LegalContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.LinearListView;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

@ScreenDetail(values = {"account/paperless/edit/enter"})
public class PaperlessFragment extends JPFragment{

	// Bundle keys that onSaveInstanceState writes the mediator and the two snapshots under and
	// onCreate reads them back from.
	private final String mediatorKey = "mediator";
	private final String personalSnapshotKey = "personalSnapshot";
	private final String businessSnapshotKey = "businessSnapshot";
	// Group header switches created in createPersonalHeader and createBusinessHeader, and dropped
	// in onDestroyView.
	private SwitchCompat personalSwitch;
	private SwitchCompat businessSwitch;
	private View rootView;

	// Taken from the mediator's response on the first populateAccounts call; while it is null,
	// populateAccounts still has to load the group and build its snapshot.
	private List<AccountPaperlessDetailResponse> personalAccounts;
	// Baseline copies that hold only each account's isPaperless, index-aligned with the matching
	// account list; diffing, pending-change checks and cancel all depend on that alignment.
	ArrayList personalSnapshot;
	PaperlessAccountAdapter personalAdapter;

	private List<AccountPaperlessDetailResponse> businessAccounts;
	ArrayList businessSnapshot;
	PaperlessAccountAdapter businessAdapter;

	// Holds the loaded response and the mode flags (paperless, eligible, enrolled, changed); the
	// host must set it before onActivityCreated runs.
	public IMediatorPaperless mediator;

	/*
		INITIALIZATION
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored snapshot keeps the baseline from before recreation, so populateAccounts
		// neither rebuilds it nor re-filters and presets that group.
		if (savedInstanceState != null) {
			mediator = savedInstanceState.getParcelable(mediatorKey);
			personalSnapshot = (ArrayList) savedInstanceState.getSerializable(personalSnapshotKey);
			businessSnapshot = (ArrayList) savedInstanceState.getSerializable(businessSnapshotKey);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (this.mediator != null || mediator != null){
			// The mediator may have been restored from the bundle, so it is pointed at the current
			// activity before use.
			mediator.setActivity(getActivity());

			// Without a response the accounts are fetched in the background and bindViews runs
			// later from the task's deliverResult; with one, as after recreation, views are bound
			// at once.
			if (this.mediator.getResponse() == null) {
				executeTask(GetPaperlessAccountsTask.class);
			} else {
				bindViews();
			}

		} else {
			throw new RuntimeException(getClass().getName() + " must set Mediator");
		}
	}
	// Requires rootView and a non-null mediator response; fills both lists first, because the
	// header switches the later code uses are created there.
	private void bindViews(){
		populateAccounts(rootView);

		View.OnClickListener submitButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(v);
				hideKeyboard();
				//make one big request that include all update requests
				ArrayList<Hashtable> jsonRequests = new ArrayList();

				// Each group adds only accounts whose flag differs from its snapshot, and a group
				// with no adapter or snapshot adds nothing; e.g. snapshot [false, true] and
				// adapter [true, true] add one request for index 0.
				if (personalAdapter != null && personalSnapshot != null){
					jsonRequests.addAll(buildUpdateRequests(personalAdapter.accounts, personalSnapshot));
				}
				if (businessAdapter != null && businessSnapshot != null){
					jsonRequests.addAll(buildUpdateRequests(businessAdapter.accounts, businessSnapshot));
				}

				//Convert the json requests into hashtable
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				// Every request goes out as one JSON string under "jsonRequest"; when nothing
				// changed, an empty list is still serialized and sent.
				params.put("jsonRequest", Json.toJson(jsonRequests));
				// The "fromPage" marker is added only in the eligible flow.
				if (mediator.isEligible() ){
					params.put("fromPage", "interceptSettings");
				}
				executeTask(UpdatePaperlessTask.class, new Hashtable[]{params});

			}
		};

		rootView.findViewById(R.id.fragment_paperless_submit_button).setOnClickListener(submitButtonClickListener);
		// These two views are made visible only for enrolled users; nothing here hides them again.
		if(mediator.isEnrolled()){
			rootView.findViewById(R.id.jpAnalyticsLayoutLearnMore).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.fragment_paperless_legal_notice).setVisibility(View.VISIBLE);
		}

		// The cancel button exists only outside paperless mode, labelled back when the mediator
		// reports a change and cancel otherwise.
		if (!mediator.isPaperless()){
			Button cancelButton = (Button) rootView.findViewById(R.id.fragment_paperless_cancel_button);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText (mediator.isChanged()? R.string.back_button: R.string.cancel_label);
			View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackViewClick(v);

					// After a change, cancel just finishes; otherwise each flag is rolled back
					// from the snapshot, the lists are written back to the response and the
					// mediator is reset.
					if (mediator.isChanged()){
						mediator.onFinished();
					}
					else {

						if (personalSnapshot != null && !personalSnapshot.isEmpty()){
							// Walks by index, so the snapshot and account list must have the same
							// length and order.
							for (int i = 0; i < personalSnapshot.size();i++){

								AccountPaperlessDetailResponse origin = (AccountPaperlessDetailResponse) personalSnapshot.get(i);
								AccountPaperlessDetailResponse current = personalAccounts.get(i);
								current.setIsPaperless(origin.getIsPaperless());
							}
							mediator.getResponse().setPersonalAccounts(personalAccounts);

						}
						if (businessSnapshot != null && !businessSnapshot.isEmpty()){
							for (int i = 0; i < businessSnapshot.size();i++){

								AccountPaperlessDetailResponse origin = (AccountPaperlessDetailResponse) businessSnapshot.get(i);
								AccountPaperlessDetailResponse current = businessAccounts.get(i);
								current.setIsPaperless(origin.getIsPaperless());
							}
							mediator.getResponse().setBusinessAccounts(businessAccounts);

						}

						mediator.reset();

					}
				}
			};

			rootView.findViewById(R.id.fragment_paperless_cancel_button).setOnClickListener(cancelButtonClickListener);

		}

		TextView title = (TextView)rootView.findViewById(R.id.jp_view_title_header);
		title.setText(mediator.getTitle());
		TextView pdfButton = (TextView)rootView.findViewById(R.id.jpAnalyticsLearnMoreTextView);
		pdfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(v);

				JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
				Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
				ChaseApplication application = ChaseApplication.getInstance();
				// The content service is created on first use in the shared registry and reused
				// after that.
				if (serviceRegistry.contentService == null) {
					serviceRegistry.contentService = new ContentService(applicationContext, application);
				}
				String pdfUrl = serviceRegistry.contentService.getCq5Url("path_paperless_sample_pdf");
				// In paperless mode a non-English default locale, e.g. "es", shows the language
				// dialog and skips the download; the other mode downloads whatever the locale.
				if (mediator.isPaperless()){
					boolean isLocaleEnglish = Locale.getDefault().getLanguage().equalsIgnoreCase("EN");
					if (!isLocaleEnglish){
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpDialog((Activity) getActivity()), getActivity());
						return;
					}
				}

				((JPActivity)getActivity()).executeTask(DownloadFileTask.class, new String[]{pdfUrl});
			}
		});

		View legalTextView = rootView.findViewById(R.id.jpAnalyticsSeePaperlessAgreementView);
		legalTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(v);

				// Fetches the agreement content off the UI thread; GetLegalAgreementsTask opens it
				// or reports an error.
				executeTask(GetLegalAgreementsTask.class);
			}
		});


	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								   Bundle savedInstanceState) {
		// Inflated without attaching and kept in a field, because bindViews may run later from a
		// task callback.
		rootView = inflater.inflate(R.layout.fragment_paperless, container, false);

		BehaviorAnalyticsAspect.getInstance();
		BehaviorAnalyticsAspect.trackViewTree(rootView);

		return rootView;
	}
	// Returns null, not an empty list, when the input is null or empty or every account is
	// paperless; e.g. [paperless, not, not] gives the last two, and [paperless] gives null.
	private static ArrayList filterNonPaperless(List<AccountPaperlessDetailResponse> accounts) {
		ArrayList nonPaperlessAccounts = null;
		if (accounts != null && !accounts.isEmpty()){
			for (AccountPaperlessDetailResponse account: accounts){
				if ( !account.getIsPaperless()){
					if (nonPaperlessAccounts == null){
						nonPaperlessAccounts = new ArrayList();
					}
					nonPaperlessAccounts.add(account);
				}
			}
		}
		return nonPaperlessAccounts;
	}

	private void populateAccounts(View rootView){
		// Each group's account list is loaded only once per fragment instance; later calls reuse
		// the fields and only rebuild headers and adapters.
		PaperlessResponse response = mediator.getResponse();

		// The email row is shown only for a non-empty address; the appended newline leaves a blank
		// line below it.
		if (StringUtil.isNotEmpty(response.getEmail())) {
			TextView emailLabel = (TextView) rootView.findViewById(R.id.paperless_email_label);
			TextView emailTextView = (TextView) rootView.findViewById(R.id.paperless_email_text_field);
			emailTextView.setVisibility(View.VISIBLE);
			emailLabel.setVisibility(View.VISIBLE);
			String emailBlankLine = "\n";

			emailTextView.setText(response.getEmail() + emailBlankLine);
		}

		// Paperless mode shows every account as returned and snapshots its current flags, with no
		// filtering or presetting.
		if (mediator.isPaperless()) {
			//create a snapshot of personal and business account response
			if (personalAccounts == null){
				personalAccounts = response.getPersonalAccounts();
				if (personalSnapshot == null){
					personalSnapshot = new ArrayList();
					copyAccounts(personalSnapshot, personalAccounts);
				}
			}
			if (businessAccounts == null){
				businessAccounts = response.getBusinessAccounts();
				if (businessSnapshot == null){
					businessSnapshot = new ArrayList();
					copyAccounts(businessSnapshot,businessAccounts);

				}
			}

		} else {
			//filter out paperless account
			if (personalAccounts == null) {
				// Outside paperless mode, unless restored, only non-paperless accounts remain; the
				// filtered list replaces the response's list, is snapshotted (all false), then
				// each is switched on. E.g. A paperless, B not: list [B], snapshot [false], B set
				// true, so submitting unchanged enrolls B.
				personalAccounts = response.getPersonalAccounts();
				// With a restored snapshot, the response list written back on the earlier bind is
				// used as is, so the user's edits are not filtered or preset again.
				boolean personalRestored = personalSnapshot != null;
				if (!personalRestored) personalAccounts = filterNonPaperless(personalAccounts);

				//update the personal accounts to the mediator
				mediator.getResponse().setPersonalAccounts(personalAccounts);

				if (personalSnapshot == null){
					personalSnapshot = new ArrayList();
					copyAccounts(personalSnapshot,personalAccounts);
				}
				// Presetting after the snapshot keeps the snapshot on the pre-toggle values, so
				// the preset flags count as changes.
				if (!personalRestored) setAllPaperless(personalAccounts);

			}

			if (businessAccounts == null) {
				businessAccounts = response.getBusinessAccounts();
				boolean businessRestored = businessSnapshot != null;
				if (!businessRestored) businessAccounts = filterNonPaperless(businessAccounts);

				//update the business accounts to the mediator
				mediator.getResponse().setBusinessAccounts(businessAccounts);

				if (businessSnapshot == null){
					businessSnapshot = new ArrayList();
					copyAccounts(businessSnapshot,businessAccounts);

				}

				if (!businessRestored) setAllPaperless(businessAccounts);
			}
		}

		// A group gets a header and adapter only when it has accounts; an empty or null group
		// leaves its list view untouched.
		if (personalAccounts != null && !personalAccounts.isEmpty()) {
			LinearListView personalListView = (LinearListView) rootView.findViewById(R.id.paperless_personal_accounts_list);

			String personalEmptyViewText = getString(R.string.paperless_settings);
			View emptyView;
			// The default text is used only when the user is neither eligible nor paperless.
			if (!mediator.isEligible() && !mediator.isPaperless()){
				emptyView = createPersonalHeader(personalListView, getString(R.string.default_empty_text));
			}
			else {
				emptyView = createPersonalHeader(personalListView, personalEmptyViewText);
			}
			// The personal adapter is created once and reused on later binds; its listener moves
			// the header switch to match the rows.
			if (personalAdapter == null) {
				personalAdapter = new PaperlessAccountAdapter(getActivity(), new PaperlessAccountAdapter.IAllAccountsPaperlessListener() {
					@Override
					public final void onPaperlessChanged(boolean isOn) {
						// The tag marks a programmatic change so HeaderViewButtonListener skips
						// re-applying the value to every account; the touch listener clears it for
						// user toggles.
						personalSwitch.setTag("DoNotChangeChildrenStates");
						personalSwitch.setChecked(isOn);
					}
				}, personalAccounts);
			}
			personalListView.setAdapter(personalAdapter);
			personalListView.setHeaderView(emptyView);

			// The group switch is hidden when the group has at most one account.
			if ( personalAccounts.size() <= 1){
				personalSwitch.setVisibility(View.GONE);
			}
		}
		if (businessAccounts != null && !businessAccounts.isEmpty()) {
			LinearListView businessListView = (LinearListView) rootView.findViewById(R.id.paperless_business_accounts_list);
			String businessEmptyViewText = getString(R.string.paperless_settings_business);
			View emptyView;
			// The business header text depends only on paperless mode; the personal header also
			// checks eligibility.
			if (mediator.isPaperless() ){
				emptyView = createBusinessHeader(businessListView, businessEmptyViewText);
			}
			else {
				emptyView = createBusinessHeader(businessListView, getString(R.string.default_empty_text));
			}
			// Unlike the personal adapter, the business adapter is rebuilt on every bind over the
			// current business list.
			businessAdapter = new PaperlessAccountAdapter(getActivity(), new PaperlessAccountAdapter.IAllAccountsPaperlessListener() {
				@Override
				public final void onPaperlessChanged(boolean isOn) {
					businessSwitch.setTag("DoNotChangeChildrenStates");
					businessSwitch.setChecked(isOn);
				}
			}, businessAccounts);
			businessListView.setAdapter(businessAdapter);
			businessListView.setHeaderView(emptyView);

			if ( businessAccounts.size() <= 1){
				businessSwitch.setVisibility(View.GONE);
			}

		}
	}
	// Appends new objects carrying only isPaperless, so later edits to the originals leave the
	// copy unchanged; a null source adds nothing, and the target is not cleared, so callers pass a
	// new list.
	private static void copyAccounts(ArrayList accounts, List<AccountPaperlessDetailResponse> originAccounts){
		if ( originAccounts == null){
			return;
		}
		for (AccountPaperlessDetailResponse originAccount: originAccounts){
			AccountPaperlessDetailResponse account = new AccountPaperlessDetailResponse();
			account.setIsPaperless(originAccount.getIsPaperless());
			accounts.add(account);
		}
	}
	// Does nothing for a null or empty list.
	private static void setAllPaperless(List<AccountPaperlessDetailResponse> accounts){
		if (accounts != null && !accounts.isEmpty() ) {
			for (AccountPaperlessDetailResponse account: accounts ){
				account.setIsPaperless(true);
			}
		}
	}

	/**
	 * Builds a list of update requests, one for each account whose paperless setting differs from the snapshot.
	 * */
	static ArrayList buildUpdateRequests(List<AccountPaperlessDetailResponse> originAccounts,
										 ArrayList originCopy) {
		// originCopy must have at least as many entries as originAccounts in matching order; each
		// changed account yields a table of its preference account ids, its new flag and its
		// accPrefId.
		ArrayList updateRequests = new ArrayList();

		for (int i=0; i<originAccounts.size(); i++){
			AccountPaperlessDetailResponse changedAccount = originAccounts.get(i);
			AccountPaperlessDetailResponse originAccount = (AccountPaperlessDetailResponse)originCopy.get(i);

			Hashtable update = new Hashtable();
			List<String> accountIds = new ArrayList();
			if (changedAccount.getIsPaperless() != originAccount.getIsPaperless()){

				// A changed account must carry a non-null preference list, since it is iterated
				// without a check.
				List<AccountPreferences> preferences = changedAccount.getAccountPreferences();
				for (AccountPreferences preference: preferences ){
					accountIds.add(preference.getAccountId());
				}

				update.put("accountIds", accountIds);
				update.put("isPaperless", changedAccount.getIsPaperless());
				update.put("accPrefId",changedAccount.getaccPrefId());

				updateRequests.add(update);
			}
		}

		return updateRequests;
	}
	/**
	 * check if any paperless settings in the origin list been changed
	 * return if there are changes
	 * */
	private static boolean hasChanges(List<AccountPaperlessDetailResponse> originAccounts,
									  ArrayList originCopy) {

		// Scans every pair without stopping early; like buildUpdateRequests, it needs an
		// index-aligned copy at least as long.
		boolean hasChanges = false;

		for (int i=0; i<originAccounts.size(); i++){
			AccountPaperlessDetailResponse changedAccount = originAccounts.get(i);
			AccountPaperlessDetailResponse originAccount = (AccountPaperlessDetailResponse)originCopy.get(i);

			if (changedAccount.getIsPaperless() != originAccount.getIsPaperless()){
				hasChanges = true;
			}
		}
		return hasChanges;
	}

	/**
	 * check if any paperless settings in the view has been changed
	 * */

	public final boolean hasPendingChanges(){

		// The |= makes the result true if either group differs from its snapshot; a group missing
		// its adapter or snapshot counts as unchanged.
		boolean hasChanges = false;
		if (personalAdapter != null && personalSnapshot != null){
			hasChanges |= hasChanges(personalAdapter.accounts, personalSnapshot);
		}
		if (businessAdapter != null && businessSnapshot != null){
			hasChanges |= hasChanges(businessAdapter.accounts, businessSnapshot);
		}

		return hasChanges;
	}

	private View createPersonalHeader(LinearListView linearListView, String emptyViewText) {

		// When the list view already has an emptyView it is returned as is, so the switch is
		// created, stored and added only when none exists.
		if (linearListView.emptyView == null) {
			View emptyView = getActivity().getLayoutInflater().inflate(R.layout.listview_header_switch, null);

			// The shared header layout is used, so the header and label ids are the same for both
			// groups.
			RelativeLayout headerLayout = (RelativeLayout) emptyView.findViewById(R.id.paperless_personal_header);
			TextView textView = (TextView) emptyView.findViewById(R.id.paperless_personal_label);

			textView.setText(emptyViewText);
			personalSwitch = new SwitchCompat(getActivity());
			getResources();
			personalSwitch.setContentDescription("Turns on paperless");
			emptyView.findViewById(R.id.toggle_divider).setVisibility(View.VISIBLE);
			ChaseApplication.getInstance();
			personalSwitch.setOnCheckedChangeListener(new HeaderViewButtonListener(linearListView));
			// Clearing the tag on touch makes the next checked change a user toggle that cascades;
			// returning false lets the switch still handle the touch.
			personalSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackTouchEvent(v, event);
					/**
					 * Solves problem with over-ridden onClick events. Tag is set if the change is done programatically.
					 * */
					v.setTag(null);
					//not consumed
					return false;
				}
			});

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Places the switch at the right edge of the header row.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			headerLayout.addView(personalSwitch, rlp);

			return emptyView;
		} else {
			return linearListView.emptyView;
		}
	}


	// Same construction as the personal header, storing the switch in businessSwitch; it also
	// inflates the shared layout and looks up its personal-named ids.
	private View createBusinessHeader(LinearListView linearListView, String emptyViewText) {
		if (linearListView.emptyView == null) {
			View emptyView = getActivity().getLayoutInflater().inflate(R.layout.listview_header_switch, null);

			RelativeLayout headerLayout = (RelativeLayout) emptyView.findViewById(R.id.paperless_personal_header);
			TextView textView = (TextView) emptyView.findViewById(R.id.paperless_personal_label);

			textView.setText(emptyViewText);
			businessSwitch = new SwitchCompat(getActivity());
			getResources();
			businessSwitch.setContentDescription("Turns on paperless");
			emptyView.findViewById(R.id.toggle_divider).setVisibility(View.VISIBLE);
			businessSwitch.setOnCheckedChangeListener(new HeaderViewButtonListener(linearListView));
			businessSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackTouchEvent(v, event);
					/**
					 * Solves problem with over-ridden onClick events. Tag is set if the change is done programatically.
					 * */
					v.setTag(null);
					//not consumed
					return false;
				}
			});

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			headerLayout.addView(businessSwitch, rlp);

			return emptyView;
		} else {
			return linearListView.emptyView;
		}


	}

	/**
	 * Handles the on/off paperless settings for a group of Accounts at once.
	 * */
	private static class HeaderViewButtonListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * The list whose adapter accounts are all set when the switch is toggled by the user.
		 */
		private LinearListView listView;

		HeaderViewButtonListener(LinearListView listView) {
			this.listView = listView;
		}

		@Override
		public void onCheckedChanged(final CompoundButton buttonView, boolean isOn) {
			// The finally block records the analytics event even if the cascade throws.
			try {
				/**
				 * Solves problem with over-ridden onClick events. Tag is set if the change is done programatically.
				 * */
				if (buttonView.getTag() == null) {
					// The list's adapter must be a PaperlessAccountAdapter for this cast to
					// succeed.
					PaperlessAccountAdapter adapter = (PaperlessAccountAdapter) listView.adapter;
					List<AccountPaperlessDetailResponse> accounts = adapter.accounts;

					for (AccountPaperlessDetailResponse account : accounts) {
						account.setIsPaperless(isOn);
					}

					// Rows are rebuilt by clearing the list, re-adding the header and reattaching
					// the adapter, so each row shows its new flag.
					listView.removeAllViews();
					listView.setHeaderView(listView.emptyView);
					listView.setAdapter(listView.adapter);
				}
			} finally {
				/***********Behavior Analytics--Track SwitchChange********/
				if (buttonView.isShown()) {
					// Only changes on a visible switch are tracked.
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
				}
				/***********Behavior Analytics--Track SwitchChange********/
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ArrayList serialization needs every snapshot element to be Serializable, and the
		// mediator must be Parcelable.
		outState.putParcelable(mediatorKey, mediator);
		outState.putSerializable(personalSnapshotKey, personalSnapshot);
		outState.putSerializable(businessSnapshotKey, businessSnapshot);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only view references are dropped; account lists, adapters and snapshots stay on the
		// fragment.
		personalSwitch = null;
		businessSwitch = null;
		rootView = null;
	}

	// Fetches the legal agreement content in the background, then opens it in
	// PaperlessLegalAgreementActivity or shows an error.
	public static class GetLegalAgreementsTask extends PleaseWaitFragmentTask {
		private ContentService contentService;

		@Override
		protected final Serializable runInBackground(Object... params) {

			JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			if (serviceRegistry.contentService == null) {
				serviceRegistry.contentService = new ContentService(applicationContext, application);
			}
			// Kept in a field so deliverResult can read the service's context and application info
			// to build the URL.
			contentService = serviceRegistry.contentService;
			LegalContentResponse response = contentService.fetchLegalAgreementContent();
			return response;
		}

		@Override
		protected final void deliverResult(Object result) {
			LegalContentResponse response = (LegalContentResponse) result;
			Activity activity = fragment.getActivity();

			// Errors show the error list; a non-empty HTML path opens the agreement; a null
			// response or empty path falls through to the service-down dialog.
			if (response != null) {
				if (response.hasErrors()) {
					UiHelper.showErrorListDialog(activity, response.getErrorMessages());
					return;
				}
				if (!StringUtil.isEmpty(response.getHtmlPath())) {
					String recsEnv = ChaseApplication.getInstance().getEnvironmentValue("emb");
					JPService service = contentService;
					// Built as base + "/content.html?contentUrl=" + contentEnv + "/" + path; e.g.
					// base "B", content environment "C", path "p" give
					// "B/content.html?contentUrl=C/p".
					String url =
							String.format("%s/content.html?contentUrl=%s/%s", recsEnv,
									ApplicationProperties.getInstance(service.context).getEnvironmentUrl(service.applicationInfo, "cq5"),
									response.getHtmlPath());

					Intent intent = new Intent(activity, PaperlessLegalAgreementActivity.class);
					intent.putExtra("webUrl", url);
					intent.putExtra("viewTitle", R.string.service_agreement_label);
					activity.startActivity(intent);
					return;
				}
			}

			UiHelper.showErrorDialog(activity, R.string.service_down);
		}
	}


	public static class GetPaperlessAccountsTask extends PleaseWaitFragmentTask {

		@Override
		protected final Serializable runInBackground(Object... params) {

			// The mediator's eligibility is passed to the enrollment service and decides which
			// data is requested.
			boolean isEligible =((PaperlessFragment) fragment).mediator.isEligible();
			JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			if (serviceRegistry.enrollmentPaperlessService == null) {
				serviceRegistry.enrollmentPaperlessService = new EnrollmentPaperlessService(applicationContext, application);
			}
			PaperlessResponse response = serviceRegistry.enrollmentPaperlessService.getPaperlessEnrollment(isEligible);
			return response;
		}

		@Override
		protected final void deliverResult(Object result) {
			PaperlessResponse response = (PaperlessResponse) result;
			Activity activity = fragment.getActivity();
			// A null response means no reply, so the unable-to-connect finishing dialog is shown.
			if (response == null) {
				UiHelper.showUnableToConnectFinishDialog(activity);
				return;
			} else if (response.hasErrors()) {
					List<IServiceError> errorMessages = response.getErrorMessages();
					IServiceError error = errorMessages.get(0);

					// Only the first error's code is checked: "2000", in any case, shows its
					// message in a dialog that finishes the activity; any other code lists every
					// error.
					if (error.getCode().equalsIgnoreCase("2000")){
						UiHelper.showErrorFinishActivityDialog(fragment.getActivity(), error.getMessage());
					} else {
						UiHelper.showErrorListDialog(fragment.getActivity(), errorMessages);
					}
					return;
			}
			else {
				//need to handle if the user doesn't have any paperless or can opt in accounts
				List<AccountPaperlessDetailResponse> personalAccounts = response.getPersonalAccounts();
				List<AccountPaperlessDetailResponse> businessAccounts = response.getBusinessAccounts();

				// At least one non-empty group is needed; otherwise the activity finishes with the
				// no-accounts error and views are never bound.
				boolean hasAccounts = (personalAccounts != null && !personalAccounts.isEmpty())
						||(businessAccounts != null && !businessAccounts.isEmpty());

				if (hasAccounts){
					((PaperlessFragment) fragment).mediator.setPaperlessResponse(response);
					((PaperlessFragment) fragment).bindViews();
				} else {
					UiHelper.showErrorFinishActivityDialog(activity, activity.getString(R.string.sig_error_no_accounts));
				}
			}
		}
	}

	public static class UpdatePaperlessTask extends PleaseWaitFragmentTask {

		@Override
		protected final Serializable runInBackground(Object... params) {

			// Expects a single-element Hashtable array, as built by the submit listener.
			Hashtable[] paramTables = (Hashtable[]) params;
			JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			if (serviceRegistry.enrollmentPaperlessService == null) {
				serviceRegistry.enrollmentPaperlessService = new EnrollmentPaperlessService(applicationContext, application);
			}
			Hashtable request = paramTables[0];
			PaperlessResponse response = serviceRegistry.enrollmentPaperlessService.updatePaperlessEnrollment(request);
			return response;
		}

		@Override
		protected final void deliverResult(Object result) {
			PaperlessResponse response = (PaperlessResponse) result;
			// On success the snapshots are replaced by copies of the submitted flags, so
			// hasPendingChanges turns false and later submits send only new edits; the mediator's
			// save and reset then run.
			if (response == null) {
				UiHelper.showUnableToConnectFinishDialog(fragment.getActivity());
				return;
			} else if (response.hasErrors()) {
				List<IServiceError> errorMessages = response.getErrorMessages();
				UiHelper.showErrorListDialog(fragment.getActivity(), errorMessages);
				return;
			}

			else {
				// take fresh snapshots of the submitted settings
				if (((PaperlessFragment) fragment).personalAdapter != null && ((PaperlessFragment) fragment).personalAdapter.accounts != null){
					((PaperlessFragment) fragment).personalSnapshot = new ArrayList();
					copyAccounts(((PaperlessFragment) fragment).personalSnapshot, ((PaperlessFragment) fragment).personalAdapter.accounts);
				}
				if (((PaperlessFragment) fragment).businessAdapter != null && ((PaperlessFragment) fragment).businessAdapter.accounts != null){
					((PaperlessFragment) fragment).businessSnapshot = new ArrayList();
					copyAccounts(((PaperlessFragment) fragment).businessSnapshot, ((PaperlessFragment) fragment).businessAdapter.accounts);
				}

				((PaperlessFragment) fragment).mediator.save();
				((PaperlessFragment) fragment).mediator.reset();
			}
		}
	}
}
