/*
 * Shows one transaction in detail: a header with a blurred picture and the formatted amount, a
 * rewards summary that expands into a list, and label/value rows. onAuthenticatedCreate restores
 * data from saved state or from the intent and sets up the header and rewards title. It then
 * either calls populateDetails at once, for editable transactions or those without rewards, or
 * starts GetRewardDetailInfoTask. That task's completion stores the rewards response and then
 * calls populateDetails. rewardsResponse is shared by the task, toggleRewards through the click
 * listener, getMerchantLabel and the saved state. The options menu's edit entry passes the
 * transaction, account and activity response to AccountsTransactionEditActivity.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountActivityListResponse;
import com.braletec.sig.android.domain.AccountActivityRewardsResponse;
import com.braletec.sig.android.domain.AccountTransactions;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.RewardsDetailList;
import com.braletec.sig.android.service.AccountTransactionService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.ImageBlurUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

@ScreenDetail(values = "accountactivity/details")
public class AccountTransactionDetailsActivity extends AuthenticatedNavDrawerActivity implements TransparentActionBarActivity {
    /**
     * Set only by the task when the response has rewards, or restored from saved state. While it
     * is null, toggleRewards does nothing and getMerchantLabel skips the rewards address.
     */
    private AccountActivityRewardsResponse rewardsResponse;
    private MenuItem editMenuItem;
    private LinearLayout detailsContainer;
    /**
     * Stays null until toggleRewards first runs with a response; onSaveInstanceState treats null
     * as collapsed.
     */
    private LinearLayout rewardsContainer;
    private IAccount account;
    private AccountTransactions transaction;
    private AccountActivityListResponse activityResponse;
    /**
     * Item id given to the Help entry added in onCreateOptionsMenu.
     */
    private final int menuItemId = 11;
    private ImageView rewardsIcon;
    /**
     * Shared by the rewards title and the arrow, so tapping either expands or collapses the
     * rewards list; clicks from any other view are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackViewClick(view);
            switch (view.getId()) {
                case R.id.txn_detail_rewards_title /*2131689700*/:
                case R.id.txn_detail_arrow /*2131689701*/:
                    AccountTransactionDetailsActivity.this.toggleRewards(AccountTransactionDetailsActivity.this.rewardsResponse);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Fetches reward details off the main thread. It reaches the screen through the activity
     * reference the task holds, and its results go to onTaskComplete.
     */
    static class GetRewardDetailInfoTask extends PleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... args) {
            // The arguments arrive as the String array built in onAuthenticatedCreate: the account
            // id first, then the transaction id.
            String[] ids = (String[]) args;
            String account_id = ids[0];
            String tran_id = ids[1];
            ((AccountTransactionDetailsActivity) activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Creates the service in the shared registry the first time it is needed, so later
            // tasks reuse the same instance.
            if (serviceRegistry.accountTransactionService == null) {
                serviceRegistry.accountTransactionService = new AccountTransactionService(applicationContext, application);
            }
            return serviceRegistry.accountTransactionService.getTransactionRewards(account_id, tran_id);
        }

        /**
         * populateDetails runs here after every outcome, so on the rewards path the detail rows
         * appear only once the request finishes. The merchant row can then include the rewards
         * response's merchant address.
         */
        @Override
        protected final void onTaskComplete(Object result) {
            AccountActivityRewardsResponse response = (AccountActivityRewardsResponse) result;
            // On a null or error response, the title shows the failure message and the arrow is
            // hidden. On an empty list, the title is made invisible. Only a non-empty response is
            // kept for toggleRewards and getMerchantLabel.
            if (response == null || response.hasErrors()) {
                ((TextView) ((AccountTransactionDetailsActivity) activity).findViewById(R.id.txn_detail_rewards_title)).setText(R.string.unable_to_retrieve_rewards_data);
                ((AccountTransactionDetailsActivity) activity).findViewById(R.id.txn_detail_arrow).setVisibility(View.GONE);
            } else if (response.hasErrors()) {
                response.getErrorMessages();
            } else if (response.getRewards() == null || response.getRewards().size() == 0) {
                ((AccountTransactionDetailsActivity) activity).findViewById(R.id.txn_detail_rewards_title).setVisibility(View.INVISIBLE);
                ((AccountTransactionDetailsActivity) activity).findViewById(R.id.txn_detail_arrow).setVisibility(View.GONE);
            } else {
                ((AccountTransactionDetailsActivity) activity).rewardsResponse = response;
            }
            ((AccountTransactionDetailsActivity) activity).populateDetails();
        }
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.account_activity_transaction_detail);
        Intent intent = getIntent();
        // Saved state takes precedence over the intent, so rotation keeps the data without reading
        // the extras again.
        if (savedInstanceState != null) {
            this.transaction = (AccountTransactions) savedInstanceState.getSerializable("transaction_detail");
            this.account = (IAccount) savedInstanceState.getSerializable("selected_account");
            this.activityResponse = (AccountActivityListResponse) savedInstanceState.getSerializable("transaction_response");
            this.rewardsResponse = (AccountActivityRewardsResponse) savedInstanceState.getSerializable("transaction_reward_data");
            // Re-expands the rewards list if it was open when state was saved; rewardsResponse is
            // restored just above, because toggleRewards returns early on null.
            if (savedInstanceState.getBoolean("transaction_reward_status")) {
                toggleRewards(this.rewardsResponse);
            }
            // Overwrites the value read under "transaction_response"; onSaveInstanceState writes
            // the same field under both keys.
            this.activityResponse = (AccountActivityListResponse) savedInstanceState.getSerializable("account_activity_response");
        } else if (!(intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("transaction_detail"))) {
            this.transaction = (AccountTransactions) intent.getSerializableExtra("transaction_detail");
            this.account = (IAccount) intent.getSerializableExtra("selected_account");
            this.activityResponse = (AccountActivityListResponse) intent.getSerializableExtra("account_activity_response");
        }
        setTitle(this.transaction.getMerchantName());
        this.rewardsIcon = (ImageView) findViewById(R.id.txn_detail_arrow);
        this.detailsContainer = (LinearLayout) findViewById(R.id.detail_container);
        getResources();
        this.rewardsIcon.setContentDescription("More rewards information");
        this.rewardsIcon.setOnClickListener(this.clickListener);
        findViewById(R.id.txn_detail_rewards_title).setOnClickListener(this.clickListener);
        AspectRatioImageView header = (AspectRatioImageView) findViewById(R.id.activity_view_header);
        int orientation = getResources().getConfiguration().orientation;
        // The header height is 140dp converted to pixels: at a density of 2.0 this gives 280 px.
        header.getLayoutParams().height = (int) (140.0f * getResources().getDisplayMetrics().density);
        // Landscape gets the landscape blurred image.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            header.setImageBitmap(ImageBlurUtil.loadBitmap("blurredDockPictureLandscape", getApplicationContext()));
        } else {
            header.setImageBitmap(ImageBlurUtil.loadBitmap("blurredDockPicturePortrait", getApplicationContext()));
        }
        ((TextView) findViewById(R.id.activity_view_header_total_amount)).setText(new Dollar(this.transaction.getAmount()).formatted());
        // The rewards title is hidden when rewards are not shown or no totals exist; otherwise it
        // shows the earned rewards through a format string and the arrow is made visible.
        if (!this.transaction.isShowRewards() || this.transaction.getTotalRewardsEarned() == null) {
            ((TextView) findViewById(R.id.txn_detail_rewards_title)).setVisibility(View.INVISIBLE);
            findViewById(R.id.txn_detail_arrow_container).setVisibility(View.GONE);
            findViewById(R.id.txn_detail_arrow).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.txn_detail_rewards_title)).setText(String.format(getResources().getString(R.string.rewards_total_point_amount_earned), new Object[]{this.transaction.getTotalRewardsEarned().getEarnedRewards()}));
            findViewById(R.id.txn_detail_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.account_transaction_details_view);
        }
        // Editable transactions and those without rewards skip the request: the rewards views are
        // hidden, even if they were filled in above, and the details are added right away.
        if (this.transaction.isEditable() || !this.transaction.isShowRewards()) {
            findViewById(R.id.txn_detail_rewards_title).setVisibility(View.INVISIBLE);
            findViewById(R.id.txn_detail_arrow).setVisibility(View.GONE);
            populateDetails();
            return;
        }
        // Otherwise the details wait for the rewards request, and onTaskComplete adds them.
        executeTask(GetRewardDetailInfoTask.class, new String[]{this.account.getId(), this.transaction.getTranId()});
    }

    /**
     * Appends rows to detailsContainer in a fixed order without clearing it first, so each call
     * adds another full set. addDetailRow drops null values, so the number of rows varies.
     */
    private void populateDetails() {
        addDetailRow(getString(R.string.label_transaction_date), StringUtil.formatDate(this.transaction.getTranDate()));
        addDetailRow(getString(R.string.label_posting_date), StringUtil.formatDate(this.transaction.getPostDate()));
        addDetailRow(getString(R.string.label_transaction_type), this.transaction.getTranType());
        addDetailRow(getString(R.string.label_merchant_name), getMerchantLabel());
        addDetailRow(getString(R.string.label_entry_type), this.transaction.getTerminalEntryDesc());
        // Reference number and expense category rows are added only when a value is present.
        if (StringUtil.isNotBlank(this.transaction.getTranRefNum())) {
            addDetailRow(getString(R.string.label_transaction_reference_number), this.transaction.getTranRefNum());
        }
        if (this.transaction.getExpenseCategory() != null) {
            addDetailRow(getString(R.string.label_expense_category), this.transaction.getExpenseCategory().getDesc());
        }
        addDetailRow(getString(R.string.label_notes), this.transaction.getMemo());
    }

    /**
     * Collapses the list if it has rows. Otherwise it adds one row per reward entry, with the
     * separator shown only on the first. Without a response (still loading or failed) it does
     * nothing.
     */
    private void toggleRewards(AccountActivityRewardsResponse response) {
        if (response == null) {
            return;
        }
        this.rewardsContainer = (LinearLayout) findViewById(R.id.reward_container);
        // Shown before the expanded check; the collapse path hides it again.
        findViewById(R.id.txn_detail_arrow_separator).setVisibility(View.VISIBLE);
        if (this.rewardsContainer.getChildCount() > 0) {
            this.rewardsContainer.removeAllViews();
            findViewById(R.id.txn_detail_arrow_separator).setVisibility(View.GONE);
            return;
        }
        new ArrayList();
        List<RewardsDetailList> rewardsDetailLists = response.getRewards();
        int i = 0;
        while (i < rewardsDetailLists.size()) {
            View rewardsDetailView = LayoutInflater.from(this).inflate(R.layout.rewards_detail_list, null);
            ((TextView) rewardsDetailView.findViewById(R.id.rewards_details)).setText(((RewardsDetailList) rewardsDetailLists.get(i)).getDesc());
            // Only the first reward row shows the separator line above it.
            if (i == 0) {
                rewardsDetailView.findViewById(R.id.list_separator).setVisibility(View.VISIBLE);
            }
            this.rewardsContainer.addView(rewardsDetailView);
            i++;
        }
    }

    /**
     * A null value adds no row, but an empty string still adds a row with a blank value.
     */
    private void addDetailRow(String label, String value) {
        if (value == null) {
            return;
        }
        View detailRow = LayoutInflater.from(this).inflate(R.layout.label_row, null);
        ((TextView) detailRow.findViewById(R.id.label_field)).setText(label);
        ((TextView) detailRow.findViewById(R.id.value_field)).setText(value);
        this.detailsContainer.addView(detailRow);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("transaction_detail", this.transaction);
        outState.putSerializable("selected_account", this.account);
        outState.putSerializable("transaction_response", this.activityResponse);
        outState.putSerializable("transaction_reward_data", this.rewardsResponse);
        // Records whether the rewards list was expanded, meaning the container has rows, so
        // onAuthenticatedCreate can re-expand it.
        outState.putBoolean("transaction_reward_status", this.rewardsContainer != null && this.rewardsContainer.getChildCount() > 0);
        outState.putSerializable("account_activity_response", this.activityResponse);
    }

    /**
     * Uses the transaction's own address when the transaction is editable, and otherwise the
     * rewards response's address. Either address must be non-blank and free of the text "null".
     * For example, the name "Cafe" with a rewards address "Main St" gives "Cafe,Main St"; with no
     * usable address, the name is returned alone.
     */
    private String getMerchantLabel() {
        String merchantLabel = this.transaction.getMerchantName();
        if (StringUtil.isNotBlank(this.transaction.getMerchantAddress()) && this.transaction.isEditable() && !this.transaction.getMerchantAddress().contains("null")) {
            return merchantLabel + "," + this.transaction.getMerchantAddress();
        }
        if (this.rewardsResponse == null || !StringUtil.isNotBlank(this.rewardsResponse.getMerchantAddress()) || this.rewardsResponse.getMerchantAddress().contains("null")) {
            return merchantLabel;
        }
        return merchantLabel + "," + this.rewardsResponse.getMerchantAddress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Besides the inflated edit entry, a Help entry is added with id menuItemId;
        // onOptionsItemSelected hands it to the superclass.
        getMenuInflater().inflate(R.menu.menu_account_transaction_details, menu);
        this.editMenuItem = menu.findItem(R.id.editTrans);
        // Help item: group 1, shortcut 'c'.
        menu.add(1, menuItemId, 0, createTypefaceTitle(getString(R.string.help))).setTitleCondensed(getString(R.string.help)).setAlphabeticShortcut('c');
        this.editMenuItem.setTitle(R.string.editTxnDetailsHeader);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The edit screen gets the same three extras this screen reads from its intent.
        if (menuItem.getItemId() == R.id.editTrans) {
            Intent intent = new Intent(this, AccountsTransactionEditActivity.class);
            intent.putExtra("transaction_detail", this.transaction);
            intent.putExtra("selected_account", this.account);
            intent.putExtra("account_activity_response", this.activityResponse);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared: the edit entry is visible only for an editable
        // transaction.
        if (this.transaction == null || !this.transaction.isEditable()) {
            menu.findItem(R.id.editTrans).setVisible(false);
        } else {
            menu.findItem(R.id.editTrans).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
