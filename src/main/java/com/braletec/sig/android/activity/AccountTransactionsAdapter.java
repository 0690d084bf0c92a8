/*
 * Feeds the account activity list: two fixed rows, the statements button and the search bar,
 * followed by a flat list of section labels and transactions. buildItems flattens the pending and
 * posted lists into items, with a String label in front of each non-empty section. getItemViewType
 * sorts each position into one of four row types, using the offset of two and whether the item is
 * a String. getView inflates and binds a row for that type. Taps open the statements screens,
 * clear the search through AccountActivityActivity, or go to the activity's search bar listener.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountActivityListResponse;
import com.braletec.sig.android.domain.AccountSortFilter;
import com.braletec.sig.android.domain.AccountTransactions;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountTransactionsAdapter extends BaseAdapter {
    List<AccountTransactions> postedTransactions;
    List<AccountTransactions> pendingTransactions;
    AccountActivityListResponse response;
    /**
     * Mixes String section labels with AccountTransactions; the item's class is what tells a
     * header row from a transaction row.
     */
    ArrayList items;
    private AccountActivityActivity activity;
    /**
     * Matches the hard-coded "position - 2" offsets in getItemViewType, getItem and getView.
     */
    private int headerCount = 2;
    private IAccount account;
    AccountSortFilter sortFilter = new AccountSortFilter();
    private int selectedPosition = 0;

    /**
     * The response must be non-null; its pending and posted lists may be null or empty.
     */
    public AccountTransactionsAdapter(AccountActivityActivity activity, AccountActivityListResponse transactions, IAccount account, AccountSortFilter sortFilter) {
        this.activity = activity;
        this.response = transactions;
        this.pendingTransactions = transactions.getPendingTransactions();
        this.postedTransactions = transactions.getTransactions();
        this.account = account;
        this.sortFilter = sortFilter;
        buildItems();
        notifyDataSetChanged();
    }

    /**
     * A section with no entries gets no label either. Example: 2 pending and 3 posted give
     * "Pending", 2 transactions, "Posted" and 3 transactions, so 7 items and a count of 9.
     */
    final void buildItems() {
        this.items = new ArrayList();
        if (this.pendingTransactions != null && this.pendingTransactions.size() > 0) {
            this.items.add(this.activity.getResources().getString(R.string.pendingAccountActivityLabel));
            this.items.addAll(this.pendingTransactions);
        }
        if (this.postedTransactions != null && this.postedTransactions.size() > 0) {
            this.items.add(this.activity.getResources().getString(R.string.postedAccountActivityLabel));
            this.items.addAll(this.postedTransactions);
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    // Row 0 is the statements button and row 1 the search bar; items start at row 2.
    @Override
    public int getItemViewType(int position) {
        // Type codes are 0 for the statements button, 3 for the search bar, 2 for a section label
        // and 1 for a transaction.
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 3;
        }
        if (this.items != null && String.class.equals(this.items.get(position - 2).getClass())) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getCount() {
        return this.items.size() + this.headerCount;
    }

    @Override
    public Object getItem(int position) {
        // Only valid from position 2 onward: for the two fixed rows the index is negative, and get
        // throws IndexOutOfBoundsException.
        return this.items.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewCardHolder holder = null;
        LayoutInflater layoutInflater = ((JPActivity) parent.getContext()).getLayoutInflater();
        int itemType = getItemViewType(position);
        if (convertView == null) {
            switch (itemType) {
                case 0:
                    holder = new ViewCardHolder();
                    convertView = layoutInflater.inflate(R.layout.account_stmt_doc_type, null);
                    holder.actionButton = (Button) convertView.findViewById(R.id.accountbtnstatements);
                    // The statements button and its separator are made visible and wired only when
                    // the response has document types.
                    if (this.response.getDocumentTypes() != null) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.accountbtnstatements_separator).setVisibility(View.VISIBLE);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BehaviorAnalyticsAspect.aspectOf();
                                BehaviorAnalyticsAspect.trackViewClick(view);
                                ChaseApplication chaseApplication = (ChaseApplication) AccountTransactionsAdapter.this.activity.getApplication();
                                // A missing session is replaced by a new one before its profile is
                                // checked for the feature.
                                if (chaseApplication.session == null) {
                                    chaseApplication.session = new Session();
                                }
                                // Without the "mobile_view_statements_rjm_allow" feature, a
                                // warning dialog is shown and no screen opens.
                                if (!chaseApplication.session.profile.hasFeature("mobile_view_statements_rjm_allow")) {
                                    ChaseDialogFragment.show(CoreDialogUtil.createRootMalwareWarning(AccountTransactionsAdapter.this.activity), AccountTransactionsAdapter.this.activity);
                                    return;
                                }
                                Context context = AccountTransactionsAdapter.this.activity;
                                Intent newIntent;
                                // A single document type goes straight to the statement list with
                                // docType "STATEMENTS"; several go to the type list with the types
                                // and the account. Both carry account_id.
                                if (AccountTransactionsAdapter.this.response.getDocumentTypes().size() == 1) {
                                    newIntent = new Intent(AccountTransactionsAdapter.this.activity, AccountStatementListActivity.class);
                                    newIntent.putExtra("docType", "STATEMENTS");
                                } else {
                                    newIntent = new Intent(AccountTransactionsAdapter.this.activity, AccountStatementsDocumentTypeListActivity.class);
                                    newIntent.putExtra("available_statement_types", AccountTransactionsAdapter.this.response.getDocumentTypes());
                                    newIntent.putExtra("selected_account", AccountTransactionsAdapter.this.account);
                                }
                                newIntent.putExtra("account_id", AccountTransactionsAdapter.this.account.getId());
                                context.startActivity(newIntent);
                            }
                        });
                        break;
                    }
                    break;
                case 1:
                    convertView = layoutInflater.inflate(R.layout.transaction_list_item_2, null);
                    holder = new ViewCardHolder();
                    holder.dateText = (TextView) convertView.findViewById(R.id.description);
                    holder.balanceText = (TextView) convertView.findViewById(R.id.amount);
                    holder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle_footer);
                    holder.amountText = (TextView) convertView.findViewById(R.id.amount_text_2);
                    break;
                case 2:
                    convertView = layoutInflater.inflate(R.layout.transaction_list_header, null);
                    holder = new ViewCardHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.section_category);
                    holder.statusText = (TextView) convertView.findViewById(R.id.status);
                    break;
                case 3:
                    convertView = layoutInflater.inflate(R.layout.account_activity_search, null);
                    holder = new ViewCardHolder();
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    holder.detailText = (TextView) convertView.findViewById(R.id.search_text);
                    holder.cardImage = (ImageView) convertView.findViewById(R.id.search_button);
                    holder.container = (RelativeLayout) convertView.findViewById(R.id.search_bar);
                    holder.container.setOnClickListener(this.activity.searchBarClickListener);
                    // The clear-search button appears and is wired only when a keyword is set.
                    if (StringUtil.isNotBlank(this.sortFilter.getSearchKeyword())) {
                        holder.detailText.setText(this.sortFilter.getSearchKeyword());
                        holder.cardImage.setVisibility(View.VISIBLE);
                        holder.cardImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BehaviorAnalyticsAspect.aspectOf();
                                BehaviorAnalyticsAspect.trackViewClick(view);
                                AccountTransactionsAdapter.this.activity.clearSearch(AccountTransactionsAdapter.this.account);
                            }
                        });
                        break;
                    }
                    break;
                default:
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewCardHolder) convertView.getTag();
            // A recycled search row is reset to the placeholder text with the clear button hidden
            // when no keyword is set.
            if (itemType == 3 && StringUtil.isBlank(this.sortFilter.getSearchKeyword())) {
                holder.detailText = (TextView) convertView.findViewById(R.id.search_text);
                holder.cardImage = (ImageView) convertView.findViewById(R.id.search_button);
                holder.detailText.setText(R.string.content_description_searchIcon);
                holder.cardImage.setVisibility(View.INVISIBLE);
            }
        }
        if (itemType == 0) {
            return convertView;
        }
        if (itemType == 3) {
            return convertView;
        }
        if (itemType == 2) {
            // The header kind is decided by comparing the label text, ignoring case, with the
            // pending label string; any other label is treated as posted.
            if (this.items.get(position - 2).toString().equalsIgnoreCase(convertView.getContext().getResources().getString(R.string.pendingAccountActivityLabel))) {
                // The pending title carries the count, as in "label (3)". Its content description
                // is the label, "Header" and the count run together.
                holder.titleText.setText(convertView.getContext().getString(R.string.pendingAccountActivityLabel) + " (" + this.pendingTransactions.size() + ")");
                TextView textView = holder.titleText;
                StringBuilder append = new StringBuilder().append(convertView.getContext().getResources().getString(R.string.pendingAccountActivityLabel));
                convertView.getContext().getResources();
                textView.setContentDescription(append.append("Header").append(this.pendingTransactions.size()).toString());
                Dollar amount = new Dollar(sumAmounts(this.pendingTransactions));
                // The pending total is shown for every account type except "BCC"; when shown it is
                // the sum from sumAmounts.
                if (!this.account.getType().equalsIgnoreCase("BCC")) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(amount.toString());
                }
            } else {
                holder.titleText.setText(convertView.getContext().getResources().getString(R.string.postedAccountActivityLabel));
                StringBuilder description = new StringBuilder().append(convertView.getContext().getResources().getString(R.string.postedAccountActivityLabel));
                convertView.getContext().getResources();
                holder.titleText.setContentDescription(description.append("Header").toString());
                holder.statusText.setVisibility(View.GONE);
            }
            return convertView;
        }
        AccountTransactions transaction = (AccountTransactions) this.items.get(position - 2);
        String value = transaction.getAmount();
        // An amount starting with "-" uses maincolor_lighter, while any other amount, blank ones
        // included, uses redcolor: "-5.00" uses maincolor_lighter and "12.00" uses red.
        int i = (StringUtil.isNotBlank(value) && value.trim().startsWith("-")) ? R.color.maincolor_lighter : R.color.redcolor;
        int textColor = convertView.getContext().getResources().getColor(i);
        holder.subtitleText.setTextColor(textColor);
        holder.subtitleText.setText(StringUtil.isNotBlank(value) ? new Dollar(value).formatted() : "");
        holder.balanceText.setText(StringUtil.formatDate(transaction.getTranDate()));
        holder.dateText.setText(transaction.getMerchantName());
        // A blank transaction type shows the pending label instead.
        holder.amountText.setText(StringUtil.isNotBlank(transaction.getTranType()) ? transaction.getTranType() : convertView.getContext().getString(R.string.pendingAccountActivityLabel));
        // The content description is set only when a type is present; otherwise the row keeps
        // whatever description it already had.
        if (StringUtil.isNotBlank(transaction.getTranType())) {
            convertView.setContentDescription(holder.dateText.getText() + ", " + holder.balanceText.getText() + holder.subtitleText.getText() + ", " + holder.amountText.getText() + ", " + convertView.getContext().getString(R.string.accessibility_button));
        }
        return convertView;
    }

    /**
     * Blank amounts are skipped, and every other amount must parse as a double. Example: "12.50"
     * and "-2.25" give "10.25". An empty
     * list gives "0.0".
     */
    private static String sumAmounts(List<AccountTransactions> transactions) {
        Double total = Double.valueOf(0.0d);
        for (AccountTransactions accountTransactions : transactions) {
            if (StringUtil.isNotBlank(accountTransactions.getAmount())) {
                total = Double.valueOf(total.doubleValue() + Double.parseDouble(accountTransactions.getAmount()));
            }
        }
        return Double.toString(total.doubleValue());
    }
}
