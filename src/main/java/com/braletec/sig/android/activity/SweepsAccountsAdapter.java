/*
 * Feeds a RecyclerView with one row per sweep-eligible account, followed by a single footer that
 * explains the sweep amounts. The constructor copies the accounts and the two amount strings out
 * of the sweep response and fixes the item count. getItemViewType then marks the last position as
 * the footer (type 1) and every earlier one as an account row (type 2). onCreateViewHolder and
 * onBindViewHolder both switch on that type, and tapping a row opens the details screen with the
 * chosen account and both amounts.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.ListAccountSweepResponse;
import com.braletec.sig.android.domain.SweepsEligibleAccount;
import com.braletec.sig.android.quickpay.R;

public class SweepsAccountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String incrementalSweepAmount;
    private int itemCount;
    private String minSweepAmount;
    /**
     * Indexed directly by adapter position, which works because the footer sits after the last
     * account.
     */
    private SweepsEligibleAccount[] accounts;

    public SweepsAccountsAdapter(ListAccountSweepResponse sweepResponse) {
        this.accounts = sweepResponse.getAccounts();
        this.minSweepAmount = sweepResponse.getMinSweepAmount();
        this.incrementalSweepAmount = sweepResponse.getIncrementalSweepAmount();
        sweepResponse.getIncrementalSweepAmount();
        // one extra row for the footer
        if (this.accounts != null) {
            // With 3 accounts the count is 4: positions 0 to 2 are rows and position 3 is the
            // footer. A null array gives 0 items, so not even the footer is shown.
            this.itemCount = this.accounts.length + 1;
        } else {
            this.itemCount = 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The parent's context must be a JPActivity; any other context makes this cast throw.
        LayoutInflater inflater = ((JPActivity) parent.getContext()).getLayoutInflater();

        switch (viewType) {
            case 1:
                View footerView = inflater.inflate(R.layout.list_item_sweeps_footer, parent, false);
                vh = new ViewHolderFooter(footerView);
                break;
            case 2:
                View accountRowView = inflater.inflate(R.layout.list_item_sweeps_account_row_layout, parent, false);
                vh = new ViewHolderItem(accountRowView);
                break;
            default:
                // Any type other than the two returned by getItemViewType fails fast here.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.accounts == null) {
            return;
        }
        switch (holder.getItemViewType()) {
            case 1:
                ViewHolderFooter vhf = (ViewHolderFooter) holder;
                vhf.text.getContext();
                // The minimum fills the first placeholder and the increment fills both the second
                // and the third.
                vhf.text.setText(String.format("The Money Movement service allows for the daily, automatic transfer of funds from checking to savings to maximize earnings. \n\nYou set the trigger balance - the minimum amount of money that you want to keep in your checking account - at any amount you like, $%1$s minimum (in increments of even $%2$s). \n\nEach business day funds over the trigger balance will be moved to your Premier Savings account in increments of $%3$s. There is no fee for this service.", minSweepAmount, incrementalSweepAmount, incrementalSweepAmount));
                break;
            case 2:
                ViewHolderItem vhi = (ViewHolderItem) holder;
                vhi.name.setText(this.accounts[position].getName());
                Context context = vhi.status.getContext();
                // An account counts as On whenever it carries sweep details at all; their contents
                // are not inspected.
                String status = this.accounts[position].getSweepDetails() != null ? "On" : "Off";
                vhi.status.setText(status);
                // Name, status and the button string are joined with no separators to form the
                // accessibility label.
                vhi.itemView.setContentDescription(accounts[position].getName() + status + context.getString(R.string.cd_button));
                break;
            default:
                throw new RuntimeException("there is no type that matches the type");
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // With 2 accounts itemCount is 3, so position 2 returns 1 and positions 0 and 1 return 2;
        // with itemCount 0 no position is ever asked for.
        return position == itemCount - 1 ? 1 : 2;
    }

    private static class ViewHolderFooter extends RecyclerView.ViewHolder {
        private TextView text;

        public ViewHolderFooter(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.footer_text);
        }
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SweepsAccountsAdapter adapter;
        TextView name;
        TextView status;
        public ViewHolderItem(View itemView) {
            super(itemView);
            // Keeps the outer adapter so onClick can read its accounts and amounts.
            adapter = SweepsAccountsAdapter.this;
            itemView.setOnClickListener(this);
            this.name = (TextView) itemView.findViewById(R.id.sweeps_account_row_account_name);
            this.status = (TextView) itemView.findViewById(R.id.footer_text);
        }

        @Override
        public void onClick(View view) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(view);
            JPActivity activity = (JPActivity) view.getContext();
            Intent intent = new Intent(activity, MoneyMovementDetailsActivity.class);
            // getLayoutPosition matches the accounts index because only account rows get this
            // holder and the footer comes last.
            intent.putExtra("selected_account", adapter.accounts[getLayoutPosition()]);
            intent.putExtra("min_sweep_amount", adapter.minSweepAmount);
            intent.putExtra("incremental_sweep_amount", adapter.incrementalSweepAmount);
            activity.startActivity(intent);

        }
    }
}
