/*
 * Lists an account's statement documents grouped by option, fetches each group's statements when
 * it is first clicked, and downloads and opens a chosen PDF. onAuthenticatedCreate either restores
 * the saved list or runs RetrieveAccountStatementTask, whose result goes to showStatements.
 * showStatements builds the adapter and wires the click and expand listeners. A group click starts
 * AccountYearlyStatementTask, which swaps that group's entry in the adapter's list. A child click
 * sets docId and selectedOptionId and leads to retrievePdf, which runs RetrievePdfTask. The tasks
 * reach back into the activity's fields: requestedIds, selectedOptionId, pdfFileName and the list
 * view.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.AccountStatementDetailResponse;
import com.braletec.sig.android.domain.AccountStatementResponse;
import com.braletec.sig.android.domain.AccountStatementViewResponse;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.StatementDetails;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.AccountStatementService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

@ScreenDetail(values = { "statement/list", "statement/analysis/list", "statement/performancereport/list", "statement/tradeconfirmation/list" })
public class AccountStatementListActivity extends AuthenticatedNavDrawerActivity {
    // Static, so every instance shares it. It is reset from the session profile on each create,
    // keyed by the account_id extra.
    private static IAccount account;
    private String accountId;
    // Position of the expanded group. It starts at 0 to match the group showStatements expands
    // after the first load.
    private int lastSelectedGroupId = 0;
    // A fixed name means each downloaded PDF overwrites the previous one in the cache. onDestroy
    // deletes it.
    private String pdfFileName = "statement.pdf";
    private String profileId;
    private ExpandableListView expandableListView;
    // Option ids whose statements have already arrived. They are strings, because
    // onSaveInstanceState stores them as a String array.
    private TreeSet requestedIds;
    // Set by the first load, by group clicks and by child clicks. It is sent with the PDF request
    // and passed to the adapter to pick which empty group shows the no-documents message.
    private String selectedOptionId;
    private String docId;
    private String docType = "STATEMENTS";

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        boolean recovering = true;
        inflateContentWithToolbar(R.layout.az_statement_list_screen);
        this.accountId = getIntent().getExtras().getString("account_id");
        this.docType = getIntent().getExtras().getString("docType");
        ChaseApplication tmpApp = (ChaseApplication) getApplication();
        // A missing session is replaced with a new one before the profile is read. The same guard
        // is repeated before each later session access.
        if (tmpApp.session == null) {
            tmpApp.session = new Session();
        }
        account = tmpApp.session.profile.getAccount(this.accountId);
        ChaseApplication application = (ChaseApplication) getApplication();
        if (application.session == null) {
            application.session = new Session();
        }
        this.profileId = application.session.profile.getProfileId();
        setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar acpActionBar = getSupportActionBar();
        IAccount currAcct = account;
        LayoutInflater acpInflater = getLayoutInflater();
        View acpLayout = acpInflater.inflate(R.layout.az_split_activity, null);
        View logoView = acpLayout.findViewById(R.id.ce_account_logo);
        TextView acnView = (TextView) acpLayout.findViewById(R.id.ce_account_nickname);
        TextView acpNumberView = (TextView) acpLayout.findViewById(R.id.ce_account_number);
        // For a BCC control account, the header shows the control account's nickname together with
        // the mask of the account found by id.
        if (currAcct.isBCCControl()) {
            ChaseApplication app = (ChaseApplication) getApplication();
            if (app.session == null) {
                app.session = new Session();
            }
            IAccount account = app.session.profile.getAccountById(currAcct.getId());
            acnView.setText(createTypefaceTitle(account.getControlAccount().getNickname().toString().toUpperCase()));
            acpNumberView.setText(createTypefaceTitle(String.format(" (%s)", account.getMask().toString().toUpperCase())));
        } else {
            currAcct.isBCCOfficer();
            acnView.setText(createTypefaceTitle(currAcct.getNickname().toString().toUpperCase()));
            acpNumberView.setText(createTypefaceTitle(String.format(" (%s)", currAcct.getMask().toString().toUpperCase())));
        }
        ChaseApplication.getInstance();
        if ("PBD".equals("MOD")) {
            getSupportActionBar().setIcon(R.drawable.fa_actionbar_logo);
        }
        acpActionBar.setCustomView(logoView);
        requestedIds = new TreeSet();
        // Recovery needs the serialized list itself. Without it, the statements are requested
        // again from the service.
        if (savedInstanceState == null || savedInstanceState.getSerializable("list_data_key") == null) {
            recovering = false;
        }
        if (recovering) {
            if (savedInstanceState.containsKey("list_requested_ids_key")) {
                this.requestedIds.addAll(Arrays.asList(savedInstanceState.getStringArray("list_requested_ids_key")));
            }
            lastSelectedGroupId = savedInstanceState.getInt("list_last_sel_group_id_key");
            selectedOptionId = savedInstanceState.getString("selected_option_id");
            docId = savedInstanceState.getString("docId");
            // A saved docType replaces the one just read from the intent.
            docType = savedInstanceState.getString("docType");
            if (savedInstanceState.containsKey("list_data_key")) {
                // -1 makes showStatements expand no group, so the list comes back collapsed.
                showStatements((List) savedInstanceState.getSerializable("list_data_key"), -1);
            } else {
                TextView errorText = (TextView) findViewById(R.id.error_text);
                errorText.setVisibility(View.VISIBLE);
            }
        } else {
            // The first request carries no optionId. Its response holds every option group, and
            // only the first of them has its statements.
            Hashtable hashTable = new Hashtable();
            hashTable.put("accountId", this.accountId);
            hashTable.put("profileId", this.profileId);
            hashTable.put("docType", this.docType);
            executeTask(RetrieveAccountStatementTask.class, new Hashtable[]{hashTable});
        }
        ChaseApplication model = (ChaseApplication) getApplication();
        if (model.session == null) {
            model.session = new Session();
        }
        boolean hasPaperlessAccess = model.session.profile.isOnboarded();
        final View box = findViewById(R.id.paperless_settings_box);
        // The settings button is wired only for onboarded profiles whose account supports the
        // feature. The return skips the hiding step below.
        if (hasPaperlessAccess && account.isPaperlessSettingsFeatureCapable()) {
            Button btn = (Button) box.findViewById(R.id.paperless_settings_btn);
            final AccountStatementListActivity activity = this;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    Intent intent = new Intent(activity, PaperlessSettingsActivity.class);
                    activity.startActivity(intent);
                }
            });
            return;
        }
        box.setVisibility(View.GONE);
    }

    public final void retrievePdf() {
        Hashtable hashTable = new Hashtable();
        hashTable.put("docId", this.docId);
        hashTable.put("optionId", this.selectedOptionId);
        getApplication();
        ChaseApplication.getInstance();
        executeTask(RetrievePdfTask.class, new Hashtable[]{hashTable});
    }

    // A new adapter is built and every listener is rebound on each call. position is the group to
    // expand, or -1 for none.
    private void showStatements(List<AccountStatementDetailResponse> statements, final int position) {

        if (this.expandableListView == null) {
            this.expandableListView = (ExpandableListView) findViewById(R.id.ce_expandable_list);
        }
        final AccountStatementExpandableListAdapter adapter = new AccountStatementExpandableListAdapter(this, statements, this.selectedOptionId);
        this.expandableListView.setAdapter(adapter);
        this.expandableListView.setGroupIndicator(null);
        // The group is expanded before the expand listener is set, so the listener does not run
        // here and lastSelectedGroupId keeps its value.
        if (position != -1) {
            this.expandableListView.expandGroup(position);
        }
        this.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override // android.widget.ExpandableListView.OnChildClickListener
            public boolean onChildClick(ExpandableListView parent, View v, int groupId, int childId, long id) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewFocus(v);
                final StatementDetails details = (StatementDetails) adapter.getChild(groupId, childId);
                if (details != null) {
                    // The option comes from the group of the clicked row, so selectedOptionId and
                    // docId always describe the same document.
                    AccountStatementListActivity.this.selectedOptionId = statements != null ? ((AccountStatementDetailResponse) statements.get(groupId)).getOptionId() : null;
                    // Placeholder rows have no doc id. Their click is still consumed, but nothing
                    // is requested.
                    if (details.getDocId() != null && AccountStatementListActivity.this.selectedOptionId != null) {
                        AccountStatementListActivity.this.docId = details.getDocId();
                        // When the share-warning preference is on, the dialog comes first;
                        // otherwise the PDF is fetched at once.
                        if (PreferencesHelper.isShowShareWarningDialog()) {

                            final String tag = "dialogForViewShareStatement";
                            AccountStatementListActivity.this.showDialogFragment(tag, null);
                        } else {
                            AccountStatementListActivity.this.retrievePdf();
                        }
                    }
                    // Returning true for any non-null row consumes the click.
                    return true;
                }
                return false;
            }
        });

        // Only one group stays expanded at a time
        this.expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override // android.widget.ExpandableListView.OnGroupExpandListener
            public void onGroupExpand(int groupPosition) {
                // Collapsing the previous group keeps one open. With lastSelectedGroupId 0,
                // expanding group 2 collapses group 0 and records 2.
                if (groupPosition != AccountStatementListActivity.this.lastSelectedGroupId) {
                    AccountStatementListActivity.this.expandableListView.collapseGroup(AccountStatementListActivity.this.lastSelectedGroupId);
                }
                AccountStatementListActivity.this.lastSelectedGroupId = groupPosition;
            }
        });

        this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override // android.widget.ExpandableListView.OnGroupClickListener
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewChange(v);

                AccountStatementDetailResponse resp = (AccountStatementDetailResponse) parent.getExpandableListAdapter().getGroup(groupPosition);
                // Set on every group click, including clicks that collapse the group.
                AccountStatementListActivity.this.selectedOptionId = resp.getOptionId();
                // Statements of an option are loaded once, on first click
                if (!AccountStatementListActivity.this.requestedIds.contains(resp.getOptionId())) {
                    Hashtable requestHashtable = new Hashtable(3);
                    requestHashtable.put("accountId", AccountStatementListActivity.this.accountId);
                    requestHashtable.put("profileId", AccountStatementListActivity.this.profileId);
                    requestHashtable.put("optionId", resp.getOptionId());
                    requestHashtable.put("docType", AccountStatementListActivity.this.docType);
                    Hashtable metaDataHash = new Hashtable(1);
                    // The position is sent as a string in a second table.
                    // AccountYearlyStatementTask parses it back to know which entry to replace.
                    metaDataHash.put("groupPosition", String.valueOf(groupPosition));
                    AccountStatementListActivity.this.executeTask(AccountYearlyStatementTask.class, new Hashtable[]{requestHashtable, metaDataHash});
                }
                // Returning false lets the list view expand or collapse the group as usual.
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first load has created an adapter, so a recreation at that
        // point fetches again.
        if (this.expandableListView != null && this.expandableListView.getExpandableListAdapter() != null) {
            // The whole list, including groups already loaded, is saved. The cast requires the
            // list to be Serializable.
            outState.putSerializable("list_data_key", (Serializable) ((AccountStatementExpandableListAdapter) this.expandableListView.getExpandableListAdapter()).statementResponses);
            outState.putInt("list_selected_id_key", this.expandableListView.getSelectedItemPosition() == -1 ? 0 : this.expandableListView.getSelectedItemPosition());
            outState.putInt("list_last_sel_group_id_key", this.lastSelectedGroupId);
            if (this.requestedIds != null) {
                outState.putStringArray("list_requested_ids_key", (String[]) this.requestedIds.toArray(new String[this.requestedIds.size()]));
            }
            outState.putString("selected_option_id", this.selectedOptionId);
            outState.putString("docId", this.docId);
            outState.putString("docType", this.docType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a finishing activity deletes the PDF, so it survives recreation, for example on
        // rotation.
        if (isFinishing()) {
            File cacheDirPath = new File(getApplicationContext().getCacheDir(), "pdf_statement");
            File file = new File(cacheDirPath, this.pdfFileName);
            file.delete();
            // File.delete removes a directory only when it is empty, which is why the file is
            // deleted first.
            cacheDirPath.delete();
        }
    }

    // Screen path from @ScreenDetail, chosen by document type
    @Override
    public final String getSessionId() {
        // Indexes follow the annotation's order. A docType of "analysis" matches ANALYSIS ignoring
        // case and returns "statement/analysis/list"; any unmatched type returns index 0.
        ScreenDetail screenDetailAnnotation = getClass().getAnnotation(ScreenDetail.class);
        String[] values = screenDetailAnnotation == null ? null : screenDetailAnnotation.values();

        if (this.docType.equalsIgnoreCase("ANALYSIS")) {
            return values[1];
        } else if (this.docType.equalsIgnoreCase("QUARTERLY_PERFORMANCE_REPORT")) {
            return values[2];
        } else if (this.docType.equalsIgnoreCase("TRADE_CONFIRMATION")) {
            return values[3];
        }
        return values[0];
    }

    public static class AccountYearlyStatementTask extends ActivityTask {
        /**
         * Kept from runInBackground so onTaskComplete knows which option and group the response
         * belongs to.
         */
        private String optionId;
        private int groupPosition;

        @Override
        protected final Object runInBackground(Object... objects) {
            Hashtable[] params = (Hashtable[]) objects;
            this.optionId = (String) params[0].get("optionId");
            // Without a metadata table, groupPosition stays 0.
            if (params[1] != null) {
                this.groupPosition = Integer.parseInt((String) params[1].get("groupPosition"));
            }
           AccountStatementListActivity statementListActivity = (AccountStatementListActivity) this.activity;
           statementListActivity.getApplication();
           JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
           ChaseApplication instance = ChaseApplication.getInstance();
           Context appContext = instance.getApplicationContext();
           ChaseApplication application = ChaseApplication.getInstance();
           // The service is created once and stored in the shared registry, which all three tasks
           // reuse.
           if (sr.accountStatementService == null) {
               sr.accountStatementService = new AccountStatementService(appContext, application);
           }
           AccountStatementService accountStatementService = sr.accountStatementService;
            return accountStatementService.getAccountStatement(params[0]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AccountStatementResponse response = (AccountStatementResponse) result;
            if (response == null) {
                UiHelper.showErrorFinishActivityResDialog((AccountStatementListActivity) this.activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else if (response.hasErrors()) {
                List<IServiceError> errorResponses = response.getErrorMessages();
                UiHelper.showServiceErrorsDialog((AccountStatementListActivity) this.activity, errorResponses);
            } else if (!response.hasNoInfoToDisplay()) {
                List<AccountStatementDetailResponse> currentData = ((AccountStatementExpandableListAdapter) ((AccountStatementListActivity) this.activity).expandableListView.getExpandableListAdapter()).statementResponses;
                // The order matters: the entry is replaced first, because loadDetails reads it
                // from the list, and notifyDataSetChanged then redraws the rebuilt rows. Passing
                // this.optionId as the selected id means an empty result shows the no-documents
                // message when the returned option id matches it.
                currentData.set(this.groupPosition, (AccountStatementDetailResponse) response.retrieveAvailableList().get(0));
                ((AccountStatementListActivity) this.activity).requestedIds.add(this.optionId);
                ((AccountStatementExpandableListAdapter) ((AccountStatementListActivity) this.activity).expandableListView.getExpandableListAdapter()).loadDetails(this.groupPosition, this.optionId);
                ((AccountStatementExpandableListAdapter) ((AccountStatementListActivity) this.activity).expandableListView.getExpandableListAdapter()).notifyDataSetChanged();
            }
        }
    }

    public static class RetrieveAccountStatementTask extends CancelablePleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... params) {
            Hashtable[] paramsHash = (Hashtable[]) params;
            AccountStatementListActivity accountStatementListActivity = (AccountStatementListActivity) this.activity;
            accountStatementListActivity.getApplication();
            JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
            Context appContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (sr.accountStatementService == null) {
                sr.accountStatementService = new AccountStatementService(appContext, application);
            }
            AccountStatementService accountStatementService = sr.accountStatementService;
            return accountStatementService.getAccountStatement(paramsHash[0]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AccountStatementResponse response = (AccountStatementResponse) result;
            AccountStatementListActivity listActivity = (AccountStatementListActivity) this.activity;
            if (response == null) {
                UiHelper.showErrorFinishActivityResDialog(listActivity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else if (response.hasErrors()) {
                List<IServiceError> errorResponses = response.getErrorMessages();
                UiHelper.showServiceErrorsDialog(listActivity, errorResponses);
            } else if (response.hasNoInfoToDisplay()) {
                TextView errorText = (TextView) listActivity.findViewById(R.id.error_text);
                errorText.setVisibility(View.VISIBLE);
            } else {
                ((AccountStatementListActivity) this.activity).selectedOptionId = ((AccountStatementDetailResponse) response.retrieveAvailableList().get(0)).getOptionId();
                listActivity.requestedIds.add(((AccountStatementListActivity) this.activity).selectedOptionId);
                // Group 0 is expanded to match lastSelectedGroupId's starting value.
                listActivity.showStatements(response.retrieveAvailableList(), 0);
            }
        }

        @Override
        protected void onCancelled() {
            ((AccountStatementListActivity) this.activity).finish();
        }
    }

    public static class RetrievePdfTask extends CancelablePleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... objects) {
            Hashtable[] params = (Hashtable[]) objects;
            AccountStatementListActivity accountStatementListActivity = (AccountStatementListActivity) this.activity;
            accountStatementListActivity.getApplication();
            JPServiceRegistry sr = ChaseApplication.getServiceRegistry();
            Context appContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (sr.accountStatementService == null) {
                sr.accountStatementService = new AccountStatementService(appContext, application);
            }
            AccountStatementService accountStatementService = sr.accountStatementService;
            return accountStatementService.getAccountStatementView(params[0]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AccountStatementViewResponse response = (AccountStatementViewResponse) result;
            // A missing response, a response with errors, or empty content all show the same
            // connection error.
            if (response == null || response.hasErrors() || response.getStatementResponsePdfContent() == null || response.getStatementResponsePdfContent().length == 0) {
                UiHelper.showErrorFinishActivityResDialog((AccountStatementListActivity) this.activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            }

            byte[] data = response.getStatementResponsePdfContent();
            if (data != null) {
                // The PDF is written to the cache and opened through the FileProvider
                File tmpDir = new File(((AccountStatementListActivity) this.activity).getApplicationContext().getCacheDir(), "pdf_statement");
                // The directory may have been removed by onDestroy, so it is created again before
                // each write.
                tmpDir.mkdirs();
                File file = new File(tmpDir, ((AccountStatementListActivity) this.activity).pdfFileName);
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    // The stream is closed in finally, so a failed write still releases the file
                    // before the error dialog is shown.
                    try {
                        fOut.write(data);
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.getMessage();
                    UiHelper.showErrorFinishActivityResDialog((AccountStatementListActivity) this.activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                    return;
                }
                AccountStatementListActivity statementListActivity = (AccountStatementListActivity) this.activity;

                Context ctxt = statementListActivity.getApplicationContext();
                // FileProvider resolves this authority against a provider declared in the
                // manifest; a mismatch makes getUriForFile throw.
                Uri contentUri = FileProvider.getUriForFile(ctxt, "com.braletec.sig.android.statementprovider", file);
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(contentUri, "application/pdf");
                // setFlags replaces all flags, so it must precede addFlags, whose
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                PackageManager packageManager = statementListActivity.getPackageManager();
                // An empty result means no app can view a PDF, so the share fallback below is
                // tried.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list.size() > 0) {
                    statementListActivity.startActivity(intent);
                    return;
                }
                // No viewer installed: offer to share the PDF instead
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("application/pdf");
                PackageManager packageManager2 = statementListActivity.getPackageManager();
                // When no app can receive the share either, nothing is opened and no message is
                // shown.
                if (packageManager2.queryIntentActivities(shareIntent, 0).size() > 0) {
                    shareIntent.putExtra("android.intent.extra.STREAM", contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    statementListActivity.startActivity(shareIntent);
                }
            }
        }
    }
}
