/*
 * Shows a list of disclosure titles and opens a chosen one in the detail screen. On a first start,
 * onAuthenticatedCreate runs RetrieveDisclosures. Its runInBackground fetches the disclosures,
 * plus a second list kept in speedbumpDisclosures when the device language isn't English. Its
 * onTaskComplete then either opens the disclosure named by the "dislosure id" extra or calls
 * populateList. When the screen is recreated and no load is running, both lists come back from the
 * saved state instead of being fetched again.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Disclosure;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.disclosures.DisclosuresResponse;
import com.braletec.sig.android.service.disclosures.DisclosuresService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Predicates;
import com.braletec.sig.android.view.DisclosuresSimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@ScreenDetail(values = "disclosures/list")
public class DisclosuresActivity extends AuthenticatedNavDrawerActivity {
    private ListView listView;
    /**
     * Set only when a second fetch succeeded or was restored; while non-null it takes priority for
     * opening entries and sets the detail screen's speedbump flag.
     */
    List<Disclosure> speedbumpDisclosures;
    /**
     * Feeds the visible rows and the click bounds check; filled by onTaskComplete or restored from
     * the saved state.
     */
    List<Disclosure> disclosures;
    private TextView emptyView;
    private String title;
    /**
     * Saved across recreation and replaced in onAuthenticatedCreate by the value read from the
     * saved bundle.
     */
    private String footNote = "Loading";
    
    /**
     * Reaches its screen through the inherited activity field, so every access casts it;
     * runInBackground sets speedbumpDisclosures, which onTaskComplete reads afterwards.
     */
    public static class RetrieveDisclosures extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... objects) {
            ((DisclosuresActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context  context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // the registry creates the disclosures service lazily
            if (registry.disclosuresService == null)
            {
                registry.disclosuresService = new DisclosuresService(context, application);
            }
            DisclosuresService disclosuresService = registry.disclosuresService;
            // This response is what onTaskComplete receives; the later getDisclosures(false) call
            // only feeds speedbumpDisclosures.
            DisclosuresResponse disclosuresResponse = disclosuresService.getDisclosures(true);
            
            if (!disclosuresResponse.hasErrors())
            {
                ChaseApplication.getInstance();
                
                if (!"PBD".equals("MOD"))
                {
                    // The language is compared case-insensitively; for example "es" triggers the
                    // second fetch, while "en" or "EN" skips it.
                    String string3 = Locale.getDefault().getLanguage();
                    if (!string3.equalsIgnoreCase("EN"))
                    {
                        DisclosuresResponse disclosuresResponse2 = disclosuresService.getDisclosures(false);
                        
                        // A failed second fetch leaves speedbumpDisclosures untouched, so the
                        // screen works from the main list alone.
                        if (!disclosuresResponse2.hasErrors())
                        {
                            ((DisclosuresActivity) activity).speedbumpDisclosures = disclosuresResponse2.getDisclosures();
                        }
                    }
                }
            }
            return disclosuresResponse;
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            DisclosuresResponse disclosuresResponse = (DisclosuresResponse) result;
            // A null response or a null or empty list shows the empty view and returns before
            // hasErrors is checked, so no error dialog appears then.
            if (disclosuresResponse == null || disclosuresResponse.getDisclosures() == null || disclosuresResponse.getDisclosures().isEmpty())
            {
                ((DisclosuresActivity) activity).emptyView.setVisibility(View.VISIBLE);
                return;
            }
            
            // With errors and a non-empty list, the error dialog is shown and disclosures stays
            // unset.
            if (disclosuresResponse.hasErrors())
            {
                UiHelper.showServiceErrorsDialog((DisclosuresActivity) activity, disclosuresResponse.getErrorMessages());
                return;
            }
            
            ((DisclosuresActivity) activity).disclosures = disclosuresResponse.getDisclosures();
            
            Disclosure disclosure = null;
            // The automatic lookup searches the speedbump list when one was loaded, otherwise the
            // main list.
            List<Disclosure> disclosures = ((DisclosuresActivity) activity).disclosures;
            if (((DisclosuresActivity) activity).speedbumpDisclosures != null)
            {
                disclosures = ((DisclosuresActivity) activity).speedbumpDisclosures;
            }
            
            // The key must match exactly as written; without it the lookup is skipped and the list
            // is shown.
            if (((DisclosuresActivity) activity).getIntent().hasExtra("dislosure id"))
            {
                Bundle extras = ((DisclosuresActivity) activity).getIntent().getExtras();
                String disclosureId = extras.getString("dislosure id");
                
                new Predicates<>();
                // An index of -1 is taken as no match, which leaves disclosure null and falls
                // through to populateList.
                int index = Predicates.indexOf(disclosures, new DisclosureIdPredicate((DisclosuresActivity) activity, disclosureId));
                if (index != -1)
                {
                    disclosure = disclosures.get(index);
                }
            }
            if (disclosure == null)
            {
                ((DisclosuresActivity) activity).populateList();
                return;
            }
            
            Intent outIntent = new Intent(((DisclosuresActivity) activity), DisclosuresDetailActivity.class);
            // NO_HISTORY keeps the detail screen off the back stack once the user leaves it.
            outIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            BundleUtil.putDisclosure(outIntent, disclosure);
            // True exactly when a second list was loaded; the detail screen uses it to decide
            // whether to show the language dialog.
            outIntent.putExtra("speedbump", ((DisclosuresActivity) activity).speedbumpDisclosures != null);
            ((DisclosuresActivity) activity).startActivity(outIntent);
        }
    }
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are stored under keys that onAuthenticatedCreate reads back when the screen
        // is recreated without a running load.
        outState.putSerializable("disclosures", (Serializable)this.disclosures);
        outState.putSerializable("disclosures2", (Serializable)this.speedbumpDisclosures);
        
        outState.putString("footNote", this.footNote);
    }
    
    @Override
    public final void onAuthenticatedCreate(final Bundle bundle) {
        this.inflateContentWithToolbar(R.layout.activity_disclosures);
        getApplication();
        this.listView = (ListView)this.findViewById(R.id.list_view_2);
        this.emptyView = (TextView)this.findViewById(R.id.empty_view);
        // bundle is the saved state, null on a first start.
        this.footNote = (String)BundleUtil.getValue(bundle, "footNote");
        // An optional "title" extra replaces the default screen title.
        this.title = (String)BundleUtil.getValue(this.getIntent().getExtras(), "title");
        boolean taskRunning;
        RetrieveDisclosures task;
        if (this.title != null) {
            this.setTitle(this.title);
        }
        else {
            this.setTitle(R.string.title_disclosures);
        }
        // A RUNNING status means an earlier load is still in flight, so neither a new load nor a
        // restore happens and that load's onTaskComplete fills the screen.
        task = taskContext.getTask(RetrieveDisclosures.class);
        taskRunning = (task.getStatus() == AsyncTask.Status.RUNNING);
        // load on first start, restore saved lists otherwise, unless a load is still running
        if (bundle == null && !taskRunning) {
            task.execute(new Void[0]);
        }
        else if (!taskRunning) {
            this.disclosures = (List<Disclosure>)bundle.getSerializable("disclosures");
            this.speedbumpDisclosures = (List<Disclosure>)bundle.getSerializable("disclosures2");
            this.populateList();
        }
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                try {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                    // Positions at or beyond the disclosures count are not disclosure rows; the
                    // else branch opens the privacy notices screen only when the row's text equals
                    // the disclosures_text string.
                    if (position < DisclosuresActivity.this.disclosures.size()) {
                        Disclosure disclosure;
                        // As with the automatic open, a loaded speedbump list is used for the
                        // lookup, and the detail screen is told whether one exists.
                        if (DisclosuresActivity.this.speedbumpDisclosures != null) {
                            disclosure = DisclosuresActivity.this.speedbumpDisclosures.get(position);
                        }
                        else {
                            disclosure = DisclosuresActivity.this.disclosures.get(position);
                        }
                        final Intent outIntent = new Intent(DisclosuresActivity.this, DisclosuresDetailActivity.class);
                        BundleUtil.putDisclosure(outIntent, disclosure);
                        outIntent.putExtra("speedbump", DisclosuresActivity.this.speedbumpDisclosures != null);
                        DisclosuresActivity.this.startActivity(outIntent);
                    }
                    else {
                        final TextView textView = (TextView)view.findViewById(R.id.disclosures_text_view);
                        if (textView != null && textView.getText().equals(DisclosuresActivity.this.getString(R.string.disclosures_text))) {
                            final Intent intent = new Intent(DisclosuresActivity.this, PrivacyNoticesActivity.class);
                            intent.putExtra("title", textView.getText().toString());
                            DisclosuresActivity.this.startActivity(intent);
                        }
                    }
                }
                finally {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
                }
            }
        });
    }
    
    /**
     * Builds one map per disclosure holding its title under "title", which the adapter binds to
     * disclosures_text_view in the disclosures_item row layout. It always uses the main list. A
     * null or empty list shows the empty view but still sets an adapter with no data rows.
     */
    final void populateList() {
        final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        if (this.disclosures != null && this.disclosures.size() > 0) {
            // The list is only made visible here, never hidden.
            this.listView.setVisibility(View.VISIBLE);
            for (final Disclosure disclosure : this.disclosures) {
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("title", disclosure.getDisclosureTitle());
                data.add(hashMap);
            }
        }
        else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        final DisclosuresSimpleAdapter listAdapter = new DisclosuresSimpleAdapter(this, (List)data, R.layout.disclosures_item, new String[] { "title" }, new int[] { R.id.disclosures_text_view });
        this.listView.setAdapter(listAdapter);
    }
}
