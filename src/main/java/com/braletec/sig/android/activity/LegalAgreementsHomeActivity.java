/*
 * Lists legal agreements and opens the chosen one, either as a downloaded file or as a page in
 * ManagedContentActivity. The list comes from the agreements service or is built locally.
 * onAuthenticatedCreate takes one of three paths: restore a saved response and list, show only the
 * two locally built combined-terms entries, or run RetrieveAgreementTask. That task calls the
 * service in the background. On completion it stores the combined response on the activity, then
 * either shows service errors in a dialog or builds the list and its click handler. The agreements
 * field always holds the displayed list, so click positions index into it and onSaveInstanceState
 * saves it.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.properties.BaseProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.ColsaAgreementsListResponse;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.agreements.AgreementsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.DisclosuresSimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@ScreenDetail(values = "legal-agreement/list")
public class LegalAgreementsHomeActivity extends AuthenticatedNavDrawerActivity {

	private TextView emptyMessageView;
	private ListView agreementListView;
	/**
	 * The displayed list. It is set by showAgreements and by RetrieveAgreementTask, and the click
	 * handlers index into it by position.
	 */
	private List<Agreement> agreements = null;
	/**
	 * Holds the standard and Spanish responses together. A saved non-null value is what lets
	 * recreation skip the service call.
	 */
	private AgreementsComboResponse agreementResponse;

	@Override
	public final String getScreenAccess() {
		return "public";
	}

	@Override
	public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
		inflateContentWithToolbar(R.layout.view_legal_agreements_list_layout);
		setTitle(R.string.legal_agreements);
		agreements = new ArrayList<Agreement>();
		agreementListView = (ListView) findViewById(R.id.agreements_listview);
		emptyMessageView = (TextView) findViewById(R.id.empty_message);

		// After recreation, the saved response is reused instead of fetching again. The saved
		// list of displayed agreements is shown again.
		if (savedInstanceState != null && savedInstanceState.getSerializable("agreementResponse") != null) {
			agreementResponse = (AgreementsComboResponse) savedInstanceState.getSerializable("agreementResponse");
			// Without a saved list, agreements stays the empty list created above, so
			// showAgreements sets no adapter.
			if (savedInstanceState.getSerializable("agreementList") != null) {
				agreements = (ArrayList<Agreement>) savedInstanceState.getSerializable("agreementList");
			}
			showAgreements(agreements);
		} else if (agreementResponse == null) {
			// A missing session is replaced with a new Session before its profile is read.
			if (((ChaseApplication) getApplication()).session == null) {
				((ChaseApplication) getApplication()).session = new Session();
			}
			// QuickPay-enabled profiles always fetch. Other profiles fetch only when eligible for
			// combined terms; the rest see just the two local combined-terms entries.
			if (((ChaseApplication) getApplication()).session.profile.isQuickPayEnabled()) {
				executeTask(RetrieveAgreementTask.class);
			} else {
				if (((ChaseApplication) getApplication()).session == null) {
					((ChaseApplication) getApplication()).session = new Session();
				}
				if (!((ChaseApplication) getApplication()).session.profile.isCombinedTermsEligible()) {
					List<Agreement> agreements = addCombinedTerms(new ArrayList<Agreement>());
					showAgreements(agreements);
				} else {
					executeTask(RetrieveAgreementTask.class);
				}

			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// The saved response drives the restore path in onAuthenticatedCreate. The list is cast to
		// Serializable, so whatever list is stored in agreements must be serializable, or the cast
		// throws.
		outState.putSerializable("agreementResponse", agreementResponse);
		outState.putSerializable("agreementList", (Serializable) agreements);
	}

	/**
	 * A null or empty list sets no adapter and leaves the list view as it was. A row whose agreement
	 * has a content URL opens that URL; otherwise the second-to-last row opens the combined terms,
	 * and any other row opens the amendment.
	 */
	private void showAgreements(final List<Agreement> agreements) {
		this.agreements = agreements;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (agreements != null && agreements.size() > 0) {
			agreementListView.setVisibility(View.VISIBLE);
			for (Agreement agreement : agreements) {
				// One map per agreement, with its name under "title", which the adapter binds to
				// disclosure_name.
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("title", agreement.getName());
				rows.add(row);
			}
			String[] fields = { "title" };
			DisclosuresSimpleAdapter adapter = new DisclosuresSimpleAdapter(
					this, rows, R.layout.view_disclosures_row, fields,
					new int[] { R.id.disclosure_name });

			agreementListView.setAdapter(adapter);
			agreementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
					try {
						BehaviorAnalyticsAspect.aspectOf();
						BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
						Agreement agreement = agreements.get(position);
						String contentUrl = agreement.getContentUrl();
						// The pdf check lowercases the URL first, so a URL ending in "PDF" also
						// downloads.
						if (contentUrl != null && contentUrl.toLowerCase().endsWith("pdf")) {
							executeTask(DownloadFileTask.class, contentUrl);
						} else if (contentUrl != null) {
							Intent serviceIntent = new Intent(getBaseContext(), ManagedContentActivity.class);
							serviceIntent.putExtra("viewTitleString", agreement.getName());
							serviceIntent.putExtra("webUrl", contentUrl);
							serviceIntent.putExtra("specifiedUriForActivity", "legal-agreement/detail");
							serviceIntent.putExtra("speedbump_id", R.string.disclosure_general_speedbump);
							startActivity(serviceIntent);
						} else if (position == agreements.size() - 2) {
							// In the two-entry local list, position 0 equals size 2 minus 2 and
							// downloads the combined terms. Position 1 falls through to the
							// amendment.
							executeTask(DownloadFileTask.class, getCq5Url("path_combined_terms_and_conditions"));
						} else {
							executeTask(DownloadFileTask.class, getCq5Url("path_combined_terms_and_conditions_ammendment"));
						}
					} finally {
						// Tracked in finally, so the selection is recorded even when opening the
						// agreement throws.
						BehaviorAnalyticsAspect.aspectOf();
						BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
					}
				}
			});
		}
	}

	/**
	 * Builds a document URL from the cq5 environment host and the configured path for the given key.
	 */
	private String getCq5Url(final String pathKey) {
		BaseProperties urlProperties = UrlProperties.getInstance((ChaseApplication) getApplication());
		// The path is read from the property environment.URL.<key> and appended to the cq5
		// environment value. For example, the key path_combined_terms_and_conditions reads
		// environment.URL.path_combined_terms_and_conditions.
		return ((ChaseApplication) getApplication()).getEnvironmentValue("cq5") +
				urlProperties.properties.getProperty(String.format("environment.URL.%s", pathKey));
	}

	/**
	 * Appends the combined-terms entry and then the amendment entry to the list passed in, not to
	 * a copy, and returns that same list. A null argument gets a new list. Because the entries are
	 * added at the end, they always take the last two positions.
	 */
	public static List<Agreement> addCombinedTerms(List<Agreement> agreements) {
		if (agreements == null) {
			agreements = new ArrayList<Agreement>();
		}

		Agreement agreement = new Agreement();
		agreement.setName("Combined Terms and Conditions");
		agreements.add(agreement);

		agreement = new Agreement();
		agreement.setName("Combined Terms and Conditions Amendment");
		agreements.add(agreement);

		return agreements;
	}

	/**
	 * Loads the agreement list, and the Spanish list as well when the device language is Spanish.
	 */
	public static class RetrieveAgreementTask extends PleaseWaitTask {

		/**
		 * Set in doInBackground and read in onTaskComplete, so completion knows whether a Spanish
		 * list was expected.
		 */
		private boolean spanish;

		@Override
		protected final Object doInBackground(final Object... params) {
			((LegalAgreementsHomeActivity) activity).getApplication();
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			// Creates the agreements service on the shared registry only when it is missing, so
			// later tasks reuse the same instance.
			if (registry.agreementsService == null) {
				registry.agreementsService = new AgreementsService(applicationContext, application);
			}
			AgreementsService service = registry.agreementsService;
			AgreementsComboResponse response = new AgreementsComboResponse();
			// getAgreements(false) loads the standard list. getAgreements(true) loads the Spanish
			// list, requested only when the default locale's language is "es".
			response.standardResponse = service.getAgreements(false);
			spanish = Locale.getDefault().getLanguage().equals("es");
			if (spanish) {
				response.spanishResponse = service.getAgreements(true);
			}
			return response;
		}

		@Override
		protected final void onTaskComplete(final Object result) {
			AgreementsComboResponse agreementsComboResponse = (AgreementsComboResponse) result;
			// This is the Spanish response. It is null when the locale was not Spanish.
			ColsaAgreementsListResponse response = agreementsComboResponse.spanishResponse;
			((LegalAgreementsHomeActivity) activity).agreementResponse = agreementsComboResponse;

			// Spanish errors are shown first. A standard-response error is shown by the branch
			// below.
			if (response != null && response.hasErrors()) {
				UiHelper.showServiceErrorsDialog((LegalAgreementsHomeActivity) activity, response.getErrorMessages());
			} else {
				boolean hasErrors = (agreementsComboResponse.standardResponse != null && agreementsComboResponse.standardResponse.hasErrors()) ||
						(agreementsComboResponse.spanishResponse != null && agreementsComboResponse.spanishResponse.hasErrors());
				if (hasErrors) {
					ColsaAgreementsListResponse r = agreementsComboResponse.spanishResponse != null &&
							agreementsComboResponse.spanishResponse.hasErrors() ? agreementsComboResponse.spanishResponse :
							(agreementsComboResponse.standardResponse == null ? null : agreementsComboResponse.standardResponse);
					UiHelper.showServiceErrorsDialog((LegalAgreementsHomeActivity) activity, r.getErrorMessages());
				} else {
					((LegalAgreementsHomeActivity) activity).agreements = agreementsComboResponse.standardResponse.getAgreements();
					// Shows the empty message when the expected Spanish list is missing or empty,
					// or when the standard list is null or empty. A list may still be built below.
					if (null == agreementsComboResponse ||
							(spanish && (null == response || response.getAgreements().isEmpty())) ||
							(agreementsComboResponse.standardResponse.getAgreements() == null ||
									agreementsComboResponse.standardResponse.getAgreements().isEmpty())) {
						((LegalAgreementsHomeActivity) activity).emptyMessageView.setVisibility(View.VISIBLE);
					}

					if (((ChaseApplication) ((LegalAgreementsHomeActivity) activity).getApplication()).session == null) {
						((ChaseApplication) ((LegalAgreementsHomeActivity) activity).getApplication()).session = new Session();
					}
					List<Agreement> a;
					// Eligible profiles get the two combined-terms entries after the service list,
					// using the Spanish list when present and the standard list otherwise. For
					// example, three service agreements give five rows, with the combined entries
					// at positions 3 and 4. A null list shows just the two local entries through
					// showAgreements and returns early.
					if (((ChaseApplication) ((LegalAgreementsHomeActivity) activity).getApplication()).session.profile.isCombinedTermsEligible()) {
						List<Agreement> agreements = agreementsComboResponse.spanishResponse != null ? agreementsComboResponse.spanishResponse.getAgreements() :
								(agreementsComboResponse.standardResponse != null ? agreementsComboResponse.standardResponse.getAgreements() : null);

						if (agreements == null) {
							((LegalAgreementsHomeActivity) activity).showAgreements(addCombinedTerms(null));
							return;
						}
						a = addCombinedTerms(agreementsComboResponse.spanishResponse != null ? agreementsComboResponse.spanishResponse.getAgreements() :
								(agreementsComboResponse.standardResponse != null ? agreementsComboResponse.standardResponse.getAgreements() : null));
					} else {
						// Ineligible profiles see the chosen service list as it is, with no
						// combined entries.
						a = agreementsComboResponse.spanishResponse != null ? agreementsComboResponse.spanishResponse.getAgreements() :
								(agreementsComboResponse.standardResponse != null ? agreementsComboResponse.standardResponse.getAgreements() : null);
					}
					((LegalAgreementsHomeActivity) activity).agreements = a;

					// Builds the list here rather than in showAgreements, so that clicks are
					// resolved by each agreement's content and title.
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// A null or empty list leaves the list view, adapter and listener as they
					// were.
					if (a != null && a.size() > 0) {
						((LegalAgreementsHomeActivity) activity).agreementListView.setVisibility(View.VISIBLE);
						for (Agreement agreement : a) {
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("title", agreement.getName());
							rows.add(row);
						}
						String[] fields = { "title" };
						DisclosuresSimpleAdapter adapter = new DisclosuresSimpleAdapter(
								((LegalAgreementsHomeActivity) activity), rows, R.layout.view_disclosures_row, fields,
								new int[] { R.id.disclosure_name });

						((LegalAgreementsHomeActivity) activity).agreementListView.setAdapter(adapter);
						// Kept as a final local so the anonymous listener can reach the activity's
						// private members.
						final LegalAgreementsHomeActivity listActivity = ((LegalAgreementsHomeActivity) activity);
						((LegalAgreementsHomeActivity) activity).agreementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
								try {
									BehaviorAnalyticsAspect.aspectOf();
									BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
									// A position past the end of the current list shows the empty
									// message instead of opening anything.
									if (position < listActivity.agreements.size()) {
										Agreement agreement = listActivity.agreements.get(position);
										String title = agreement.getName();
										if (agreement.getContentUrl() != null && agreement.getContentUrl().toLowerCase().endsWith("pdf")) {
											listActivity.executeTask(DownloadFileTask.class, agreement.getContentUrl());
										} else if (title.equals(listActivity.getString(R.string.combined_agreements))) {
											listActivity.executeTask(DownloadFileTask.class,
													listActivity.getCq5Url("path_combined_terms_and_conditions"));
										} else if (title.equals(listActivity.getString(R.string.combined_agreements_amendment))) {
											listActivity.executeTask(DownloadFileTask.class,
													listActivity.getCq5Url("path_combined_terms_and_conditions_ammendment"));
										} else {
											Intent serviceIntent = new Intent(listActivity.getBaseContext(), ManagedContentActivity.class);
											serviceIntent.putExtra("viewTitleString", agreement.getName());
											serviceIntent.putExtra("webUrl", agreement.getContentUrl());
											serviceIntent.putExtra("specifiedUriForActivity", "legal-agreement/detail");
											serviceIntent.putExtra("speedbump_id", R.string.disclosure_general_speedbump);
											listActivity.startActivity(serviceIntent);
										}
									} else {
										listActivity.emptyMessageView.setVisibility(View.VISIBLE);
									}
								} finally {
									BehaviorAnalyticsAspect.aspectOf();
									BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Carries both responses in one Serializable object, so the task can return them together and
	 * the activity can save them. spanishResponse stays null unless the locale's language was
	 * Spanish.
	 */
	private static class AgreementsComboResponse implements Serializable {
		ColsaAgreementsListResponse standardResponse;
		ColsaAgreementsListResponse spanishResponse;
	}
}
