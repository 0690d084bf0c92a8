/*
 * Lists six fixed disclosure rows with a footnote rendered as HTML in a WebView footer, and sends
 * row taps to privacy, legal-agreement or disclosure-detail screens. RetriveFootNote fetches the
 * footnote text in the background, and its completion pushes the text back through setFootNote.
 * The footnote is kept in the saved-instance Bundle, so a recreated screen reuses it instead of
 * fetching again. The adapter reads each row's "title" entry both to style the row and to decide
 * whether it can be tapped. The click handler dispatches by comparing that same title against the
 * string resources used to build the rows.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.DisclosuresSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@EnglishOnlySupported(value = "speedbump")
public class PrivateBankingDisclosuresActivity extends AuthenticatedNavDrawerActivity {

    ListView disclosureList;
    /**
     * Starts empty, and a null from the saved-state lookup is replaced by the empty string, so
     * later string checks never meet a null here.
     */
    String footNote = "";
    private WebView footNoteView;
    /**
     * Only its presence in the intent extras matters: any non-null value selects the
     * private-banking screen title.
     */
    private String title;
    private DisclosuresSimpleAdapter disclosureAdapter;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.list_screen);
        disclosureList = (ListView) findViewById(R.id.main_list);
        footNote = (String) BundleUtil.getValue(savedInstanceState, "footNote");
        if (footNote == null)
            footNote = "";
        Bundle bundle = getIntent().getExtras();
        title = (String) BundleUtil.getValue(bundle, "title");
        if (title != null)
            setTitle(R.string.disclosures_pb_title);
        else
            setTitle(R.string.disclosures_title);
        // Rows are maps keyed by "title", the one key the adapter binds to list_label. Their order
        // fixes the positions the click handler passes on, 0 to 3 for the four document rows.
        List<?> list = new ArrayList();
        disclosureList.setVisibility(View.VISIBLE);
        Map privateBankingRow = new HashMap();
        privateBankingRow.put("title", getString(R.string.accounts_id_menu_pb_item));
        List disclosureListItems = list;
        disclosureListItems.add(privateBankingRow);
        Map publicRatesRow = new HashMap();
        publicRatesRow.put("title", getString(R.string.public_rates));
        disclosureListItems.add(publicRatesRow);
        Map achScheduleRow = new HashMap();
        achScheduleRow.put("title", getString(R.string.chase_ach_schedule));
        disclosureListItems.add(achScheduleRow);
        Map appendixRow = new HashMap();
        appendixRow.put("title", getString(R.string.disclosures_appendix));
        disclosureListItems.add(appendixRow);
        Map privacyPolicyRow = new HashMap();
        privacyPolicyRow.put("title", getString(R.string.jps_account_info_label_privacy_policy));
        disclosureListItems.add(privacyPolicyRow);
        Map termsRow = new HashMap();
        termsRow.put("title", getString(R.string.watchdog_ToS));
        disclosureListItems.add(termsRow);
        // The footer WebView starts with whatever footnote is already held (empty on a fresh
        // start) and is reloaded by setFootNote when fetched text arrives.
        footNoteView = new WebView(this);
        footNoteView.loadData(footNote, "text/html", "utf-8");
        disclosureList.addFooterView(footNoteView);
        final PrivateBankingDisclosuresActivity activity = this;
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                Intent intent = new Intent(activity.getBaseContext(), ManagedContentActivity.class);
                intent.putExtra("webUrl", urlNewString);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public final void onLoadResource(WebView webView, String url) {
            }

        };

        footNoteView.setWebViewClient(webViewClient);
        String[] from = new String[1];
        from[0] = "title";
        disclosureAdapter = new DisclosuresSimpleAdapter(this, disclosureListItems, R.layout.disclosure_simple_list_item_2, from, new int[] {
            R.id.list_label
        }) {

            @Override
            public final View getView(int position, View convertView, ViewGroup parentView) {
                // The base row is built first and then its padding and background are overwritten,
                // because a recycled view may carry either style from an earlier position.
                View view = super.getView(position, convertView, parentView);
                // Rows without a title are drawn as thin separators
                if (StringUtil.isBlank((String) ((Map) getItem(position)).get("title"))) {
                    int leftPadding = view.getPaddingLeft();
                    view.setPadding(leftPadding, 0, view.getPaddingRight(), 0);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (layoutParams != null)
                        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.small_padding);
                    getResources();
                    view.setBackgroundColor(Color.LTGRAY);
                } else {
                    // Titled rows use the left padding on all four sides, e.g. a left padding of
                    // 16 px gives 16 px all round.
                    int padding = view.getPaddingLeft();
                    view.setPadding(padding, padding, padding, padding);
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                // Rechecked on every row draw, so footer dividers turn on once a non-empty
                // footnote has been set and rows are redrawn.
                if (footNote != null && !StringUtil.isEmpty(footNote))
                    disclosureList.setFooterDividersEnabled(true);
                else
                    disclosureList.setFooterDividersEnabled(false);
                return view;
            }

            @Override
            public final boolean isEnabled(int position) {
                // Blank-titled separator rows report disabled, so the list does not treat them as
                // tappable.
                String rowTitle = (String) ((Map) getItem(position)).get("title");
                return !StringUtil.isBlank(rowTitle);
            }

        };
        disclosureList.setAdapter(disclosureAdapter);
        // Three cases follow. A fresh start with no footnote and no running task starts the fetch.
        // When a footnote is held or saved state exists, the footnote is reapplied. While the task
        // is running, the footer is left for the task's completion to fill.
        RetriveFootNote footNoteTask = (RetriveFootNote) taskContext.getTask(RetriveFootNote.class);
        boolean notRunning = false;
        if (footNoteTask.getStatus() != AsyncTask.Status.RUNNING)
            notRunning = true;
        if (StringUtil.isBlank(footNote) && savedInstanceState == null && notRunning)
            footNoteTask.execute(new Void[0]);
        else if (notRunning)
            setFootNote(footNote);

        disclosureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
                    Intent intent;
                    disclosureList.getItemAtPosition(position);
                    // Dispatch is by display text, so each branch must use the same string
                    // resource as the row built above; an unmatched title does nothing beyond the
                    // analytics calls.
                    String rowTitle = (String) ((Map) disclosureList.getItemAtPosition(position)).get("title");
                    if (rowTitle.equals(getString(R.string.jps_account_info_label_privacy_policy))) {
                        TextView labelView = (TextView) view.findViewById(R.id.list_label);
                        String label = labelView.getText().toString();
                        ChaseApplication.getInstance();
                        // Constant comparison; the notices screen is never chosen here
                        if ("PBD".equals("MOD")) {
                            intent = new Intent(getBaseContext(), PrivacyNoticesActivity.class);
                            intent.putExtra("title", label);
                        } else {
                            intent = new Intent(getBaseContext(), PrivacyOptionsActivity.class);
                        }
                        startActivity(intent);
                    } else if (rowTitle.equals(getString(R.string.watchdog_ToS))) {
                        intent = new Intent(getBaseContext(), LegalAgreementsHomeActivity.class);
                        startActivity(intent);
                    } else if (rowTitle.equals(getString(R.string.accounts_id_menu_pb_item)) || rowTitle.equals(getString(R.string.public_rates)) || rowTitle.equals(getString(R.string.chase_ach_schedule)) || rowTitle.equals(getString(R.string.disclosures_appendix))) {
                        intent = new Intent(PrivateBankingDisclosuresActivity.this, PrivateBankingDisclosureDetails.class);
                        // The index is the list position, so reordering the rows above changes
                        // which document the detail screen receives.
                        intent.putExtra("disclosure_document_index", position);
                        startActivity(intent);
                    }
                } finally {
                    // Runs in finally, so the selection is tracked even when starting an activity
                    // throws.
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
                }
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With the footnote stored, a recreated screen has saved state and a non-blank footNote,
        // so it reloads the footer without starting another fetch.
        outState.putString("footNote", footNote);
    }

    public final void setFootNote(String footNote) {
        // The text is stored even when it is blank or the footer does not exist yet. The WebView
        // is reloaded only for non-blank text, so a blank value leaves any footnote already shown
        // in place.
        this.footNote = footNote;
        if (footNoteView != null && StringUtil.isNotBlank(this.footNote))
            footNoteView.loadData(this.footNote, "text/html", "utf-8");
    }

    /**
     * Fetches the footnote content off the main thread and hands it back to the activity;
     * onAuthenticatedCreate obtains it through taskContext rather than constructing it.
     */
    public static class RetriveFootNote extends PleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... params) {
            ((PrivateBankingDisclosuresActivity) activity).getApplication();
            // The content service is created on first use and stored in the shared registry, so
            // later callers reuse the same instance.
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            ContentService contentService;
            if (registry.contentService == null)
                registry.contentService = new ContentService(context, application);
            contentService = registry.contentService;
            return contentService.fetchContent("jpm_footnotes.txt", false);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            ContentResponse response = (ContentResponse) result;
            super.onTaskComplete(response);
            // A missing or blank response is checked first, so a response that carries errors but
            // no content gets the connection error rather than its own messages.
            if (response == null || StringUtil.isBlank(response.getContent())) {
                UiHelper.showErrorFinishActivityResDialog((PrivateBankingDisclosuresActivity) activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            }
            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog((PrivateBankingDisclosuresActivity) activity, response.getErrorMessages());
                return;
            }
            else
                ((PrivateBankingDisclosuresActivity) activity).setFootNote(response.getContent());
        }
    }
}
