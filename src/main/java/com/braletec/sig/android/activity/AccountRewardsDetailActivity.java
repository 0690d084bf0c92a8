/*
 * Shows the reward balances for one account as a list. On create, the activity either restores a
 * list cached in the saved state or runs GetAccountRewardsDetailsTask for the account id in the
 * intent. That task's completion handler stores the footnote, the splash message and the list on
 * the activity, and then calls displayRewards. displayRewards sets the title, turns each detail's
 * key/value table into a row item, adds an optional HTML footer and attaches the adapter. Tapping
 * an eligible row runs GetRewardsLinkTask, which stores the returned URL and opens a web activity
 * with it after a short delay.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountRewardsDetail;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.AccountRewardsDetailResponse;
import com.braletec.sig.android.service.AccountRewardsDetailService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.StylizedListItemDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AccountRewardsDetailActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Account id read from the intent extras; it is passed as the only argument to the details
     * task.
     */
    private String selectedAccountId;
    /**
     * Stays null until it is fetched or restored. Null is what makes onAuthenticatedCreate start a
     * fetch, while a restored empty list shows the connection error instead.
     */
    private List<AccountRewardsDetail> rewardsDetails;
    /**
     * Replaced by loyaltySplashMsg in displayRewards whenever the splash message is non-blank.
     */
    private String footNote;
    /**
     * When non-blank, it becomes the footer text and also stops rows from getting a click listener
     * in the adapter.
     */
    private String loyaltySplashMsg;
    /**
     * ATM rewards get a fixed title, and an empty fetched list is still displayed instead of being
     * treated as an error.
     */
    private boolean isAtmRewards;
    private String rewardsLink;
    private ListView listView;
    /**
     * Non-null only after displayRewards has run; onSaveInstanceState and the details task's
     * completion both test it.
     */
    private RewardsDetailInfoAdapter adapter;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_account_rewards_detail);
        listView = (ListView) findViewById(R.id.list_view_4);

        Bundle extras = getIntent().getExtras();
        selectedAccountId = extras.getString("selectedAccountId");
        isAtmRewards = extras.getBoolean("isATMRewards");

        if (savedInstanceState != null) {
            rewardsDetails = (List) BundleUtil.getValue(savedInstanceState, "rewards_details");
            footNote = (String) BundleUtil.getValue(savedInstanceState, "rewards_footnote");
            loyaltySplashMsg = (String) BundleUtil.getValue(savedInstanceState, "rewards_loyalty_splash_msg");
            rewardsLink = (String) BundleUtil.getValue(savedInstanceState, "rewards_link");
        }

        // A restored list is reused without a network call.
        if (rewardsDetails != null) {
            if (!rewardsDetails.isEmpty())
                displayRewards(rewardsDetails);
            else
                UiHelper.showErrorDialog(this, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
        } else {
            // The fetch is skipped when the task taken from taskContext already reports RUNNING,
            // so a second create does not call execute on it again.
            GetAccountRewardsDetailsTask getAccountRewardsDetailsTask = taskContext.getTask(GetAccountRewardsDetailsTask.class);
            if (getAccountRewardsDetailsTask.getStatus() != AsyncTask.Status.RUNNING) {
                getAccountRewardsDetailsTask.execute(new String[]{selectedAccountId});
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list and footnote are saved only once the adapter exists, that is after
        // displayRewards. Before that, the next create fetches again. Blank strings are not
        // written at all.
        if (adapter != null && adapter.items != null) {
            outState.putSerializable("rewards_details", (Serializable) rewardsDetails);
            if (StringUtil.isNotBlank(footNote)) {
                outState.putSerializable("rewards_footnote", footNote);
            }
            if (StringUtil.isNotBlank(loyaltySplashMsg)) {
                outState.putSerializable("rewards_loyalty_splash_msg", loyaltySplashMsg);
            }
        }
        // The link is saved independently of whether rewards were displayed.
        if (StringUtil.isNotBlank(rewardsLink)) {
            outState.putSerializable("rewards_link", rewardsLink);
        }
    }

    private void displayRewards(List<AccountRewardsDetail> rewards) {
        if(isAtmRewards) {
            setTitle(R.string.title_account_rewards_detail);
        } else {
            // The title comes from the first detail's programName, so the list must not be empty
            // here. An empty list reaches this method only from the task when isAtmRewards is set,
            // and that takes the other branch. The literal text "null" is replaced by "Rewards"
            // before formatting.
            String rewardLabel = rewards.get(0).getValuePairHash().get("programName");

            if (rewardLabel.equals("null")) {
                rewardLabel = "Rewards";
            }
            rewardLabel = StringUtil.formatLabel(rewardLabel);
            rewardLabel = StringUtil.formatMarkup(rewardLabel);
            rewardLabel = StringUtil.formatName(rewardLabel);
            setTitle(rewardLabel);
        }

        // The splash message takes precedence: it overwrites footNote, which then feeds both the
        // adapter and the footer.
        if (StringUtil.isNotBlank(loyaltySplashMsg)) {
            footNote = loyaltySplashMsg;
        }
        adapter = new RewardsDetailInfoAdapter(this, buildListItems(rewards), footNote);
        if (StringUtil.isNotBlank(footNote)) {
            LayoutInflater inflater = getLayoutInflater();
            View footer = inflater.inflate(R.layout.account_rewards_detail_footer, null);
            TextView footNtView = (TextView) footer.findViewById(R.id.foot_nt_view);
            // The formatted text is stored back into footNote, so a later save keeps the formatted
            // form.
            footNote = StringUtil.formatMarkup(footNote);
            footNtView.setText(Html.fromHtml(footNote));
            // The footer is added before setAdapter, because older Android versions require
            // footers to be added before the adapter is set.
            listView.addFooterView(footer);
        }

        listView.setAdapter(adapter);
    }

    private static ArrayList<StylizedListItemDetails> buildListItems(List<AccountRewardsDetail> rewards) {
        int size = rewards.size();
        ArrayList<StylizedListItemDetails> smallItems = new ArrayList<StylizedListItemDetails>();

        for (int i = 0; i < size; i++) {
            Hashtable<String, String> hash = rewards.get(i).getValuePairHash();
            // An entry is kept only if its table has entries and either showBalance is not "false"
            // or a bodyNote exists. For example, showBalance "false" with a blank bodyNote is
            // dropped. showBalance "false" with bodyNote "x" is kept, with an empty title,
            // subtitle and value.
            boolean isValid = (hash.size() > 0) && (!hash.get("showBalance").equalsIgnoreCase("false") || StringUtil.isNotBlank(hash.get("bodyNote")));
            if (isValid) {
                StylizedListItemDetails item = new StylizedListItemDetails();
                item.visible = false;
                String formattedRewardsBalance;
                String rewardsBalanceType;
                String displayFormat = hash.get("displayFormat");
                String clickable = hash.get("loyaltyElig");
                // Boolean.valueOf gives true only for "true", ignoring case. A missing value or
                // any other text leaves the row not clickable.
                item.clickable = Boolean.valueOf(clickable);
                item.label = hash.get("rewardsLabel");
                // The hint carries the account id, which a row click later passes to
                // GetRewardsLinkTask.
                item.hint = hash.get("accountId");
                item.icon = hash.get("vanityUrlSubLabel");
                // With format "0", a failed entry shows its mask, and the text "null" becomes ""
                // for the subtitle or "N/A" for the value. Hidden balances are blanked. Any other
                // entry leaves title, subtitle and value at the item's defaults.
                if (displayFormat.equals("0")) {
                    if (hash.get("failed").equals("true")) {
                        item.title = hash.get("accountMask");
                        String balanceType = hash.get("balanceType");
                        item.subtitle = balanceType.equals("null") ? "" : balanceType;
                        String balance = hash.get("formattedBalance");
                        item.value = balance.equals("null") ? "N/A" : balance;
                    } else if (hash.get("showBalance").equalsIgnoreCase("false")) {
                        item.title = "";
                        item.subtitle = "";
                        item.value = "";
                    }
                } else {
                    // For other formats the title is the formatted program name followed by the
                    // mask in parentheses, such as "... (1234)" for mask "1234". The value is
                    // "N/A" when balance is the text "null", otherwise formattedBalance.
                    rewardsBalanceType = hash.get("balanceType");
                    String accountName = hash.get("programName");

                    accountName = StringUtil.formatName(accountName);
                    accountName = accountName + " (" + hash.get("accountMask") + ")";
                    formattedRewardsBalance = hash.get("balance").equals("null") ? "N/A" : hash.get("formattedBalance");

                    item.title = StringUtil.formatLabel(accountName);
                    item.subtitle = StringUtil.formatLabel(rewardsBalanceType);
                    item.value = formattedRewardsBalance;
                }

                String bodyNote = hash.get("bodyNote");
                if (StringUtil.isNotBlank(bodyNote)) {
                    item.detail = bodyNote;
                }

                smallItems.add(item);
            }

        }
        return smallItems;
    }

    public static class GetAccountRewardsDetailsTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... argArray) {
            String[] args = (String[]) argArray;

            ((AccountRewardsDetailActivity) activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication app = ChaseApplication.getInstance();
            // Create the service lazily on first use
            if (serviceRegistry.accountRewardsDetailService == null) {
                serviceRegistry.accountRewardsDetailService = new AccountRewardsDetailService(context, app);
            }
            // args[0] is the account id given to execute. This task shares the registry's single
            // service field with GetRewardsLinkTask.
            return serviceRegistry.accountRewardsDetailService.getRewardsDetails(args[0]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AccountRewardsDetailResponse response = (AccountRewardsDetailResponse) result;

            // The checks run in order: server errors first, then both lists null means a
            // connection error, and only after that does the list get displayed.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog((AccountRewardsDetailActivity)activity, response.getErrorMessages());
            } else if ((response.getRewardsDetails() == null) && (response.getAccountRewardsDetailList() == null)) {
                UiHelper.showErrorDialog((AccountRewardsDetailActivity)activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else {
                List<AccountRewardsDetail> accountRewardsDetailList = response.getAccountRewardsDetailList();
                ((AccountRewardsDetailActivity)activity).footNote = response.getFootNote();
                ((AccountRewardsDetailActivity)activity).loyaltySplashMsg = response.getLoyaltySplashMsg();

                // Only a completion that arrives before any adapter exists builds the list. A
                // later one still overwrites footNote and loyaltySplashMsg but leaves the rows
                // unchanged.
                if (((AccountRewardsDetailActivity)activity).adapter == null) {
                    ((AccountRewardsDetailActivity)activity).rewardsDetails = accountRewardsDetailList;
                    // An empty list is an error only for non-ATM rewards. ATM rewards show an
                    // empty list under the fixed title.
                    if (!((AccountRewardsDetailActivity)activity).isAtmRewards && accountRewardsDetailList.isEmpty()) {
                        UiHelper.showErrorDialog((AccountRewardsDetailActivity)activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                    } else {
                        ((AccountRewardsDetailActivity)activity).displayRewards(accountRewardsDetailList);
                    }
                }
            }
        }
    }

    /**
     * Items passed in here become the rows in list order. The footNote field keeps the value
     * displayRewards had when it built this adapter.
     */
    private class RewardsDetailInfoAdapter extends ArrayAdapter<StylizedListItemDetails> {
        private ArrayList items;
        private AccountRewardsDetailActivity activity;
        private AccountRewardsDetailActivity outerActivity;
        private String footNote;


        public RewardsDetailInfoAdapter(AccountRewardsDetailActivity activity, ArrayList<StylizedListItemDetails> huntItems, String footNote) {
            super(activity, R.layout.account_rewards_detail_options, huntItems);
            outerActivity = AccountRewardsDetailActivity.this;
            this.activity = activity;
            items = huntItems;
            this.footNote = footNote;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final StylizedListItemDetails item = (StylizedListItemDetails) items.get(position);
            // A new row is inflated on every call and convertView is ignored, so no row state
            // carries over between positions.
            RelativeLayout options = (RelativeLayout) outerActivity.getLayoutInflater().inflate(R.layout.account_rewards_detail_options, null);

            final TextView textView = (TextView) options.findViewById(R.id.account_rewards_detail_text_view_2);
            TextView subText = (TextView) options.findViewById(R.id.sub_text);

            ((TextView) options.findViewById(R.id.account_rewards_detail_text_view)).setText(Html.fromHtml(item.title));
            // The title and the body note are rendered as HTML, while the subtitle and value are
            // set as plain text.
            subText.setText(item.subtitle);
            textView.setText(item.value);
            String bodyNote = item.detail;
            if (StringUtil.isNotBlank(bodyNote)) {
                TextView bodyText = (TextView) options.findViewById(R.id.body_text);
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(Html.fromHtml(bodyNote));
            }

            String loyaltySplash = outerActivity.loyaltySplashMsg;
            // A row gets the info label and a click action only when its item is clickable, no
            // splash message is set and its label is non-blank.
            if ((item.clickable) && (StringUtil.isBlank(loyaltySplash))) {
                String labelInfo = item.label;
                if (StringUtil.isNotBlank(labelInfo)) {
                    TextView infoLabel = (TextView) options.findViewById(R.id.info_label);
                    infoLabel.setVisibility(View.VISIBLE);
                    if (StringUtil.isNotBlank(labelInfo)) {
                        infoLabel.setText(Html.fromHtml(labelInfo));
                    } else {
                        infoLabel.setText("");
                    }
                    final RewardsDetailInfoAdapter adapter = this;
                    options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackViewClick(v);
                            ChaseApplication app = (ChaseApplication) adapter.outerActivity.getApplication();
                            // A Session is created when the application has none, before its
                            // profile feature is checked.
                            if (app.session==null) {
                                app.session = new Session();
                            }
                            // With the feature enabled, the click fetches the link for this row's
                            // account id, unless the link task is already running. Otherwise a
                            // dialog built by CoreDialogUtil is shown.
                            if (app.session.profile.hasFeature("mobile_ultimate_rewards_rjm_allow")) {
                                AccountRewardsDetailActivity getLink = adapter.outerActivity;

                                AccountRewardsDetailActivity.GetRewardsLinkTask getRewardsLinkTask = getLink.taskContext.getTask(AccountRewardsDetailActivity.GetRewardsLinkTask.class);
                                if (getRewardsLinkTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    getRewardsLinkTask.execute(new String[]{item.hint});
                                }
                            } else {
                                ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(adapter.outerActivity), adapter.outerActivity);
                            }
                        }
                    });
                }
            }

            return options;
        }
    }

    public static class GetRewardsLinkTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... argArray) {
            String[] args = (String[]) argArray;

            ((AccountRewardsDetailActivity) activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication app = ChaseApplication.getInstance();
            // Create the service lazily on first use
            if (serviceRegistry.accountRewardsDetailService == null) {
                serviceRegistry.accountRewardsDetailService = new AccountRewardsDetailService(context, app);
            }
            // args[0] is the account id taken from the clicked row's hint.
            return serviceRegistry.accountRewardsDetailService.getRewardsLink(args[0]);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AccountRewardsDetailResponse response = (AccountRewardsDetailResponse) result;

            // On errors it returns early, so rewardsLink keeps its previous value and no activity
            // is opened.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog((AccountRewardsDetailActivity)activity, response.getErrorMessages());
                return;
            }
            ((AccountRewardsDetailActivity)activity).rewardsLink = response.getReturnURI();
            // The Handler is bound to the current thread's looper. After 1000 ms it opens
            // UltimateRewardsActivity with rewardsLink, read at run time, as the webUrl extra.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccountRewardsDetailActivity getLink = (AccountRewardsDetailActivity) activity;

                    Intent intent = new Intent(getLink.getBaseContext(), UltimateRewardsActivity.class);
                    intent.putExtra("webUrl", getLink.rewardsLink);
                    getLink.startActivity(intent);
                }
            }, 1000L);
        }
    }
}
