/*
 * Shows the user's watch lists as an expandable list, where each group is one watch list and each
 * child row is a quote for one watched symbol, with its last price, change and change percent plus
 * spoken descriptions. On a first creation, RetrieveWatchListTask fetches the response in the
 * background. Its onTaskComplete stores the response on the activity and calls showWatchLists.
 * When the activity is recreated, the response saved by onSaveInstanceState is read back from the
 * bundle and shown directly, so no fetch runs. WatchListAdapter reads the WatchList objects
 * directly and uses the two holder classes to reuse inflated row views.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.domain.WatchList;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.WatchListResponse;
import com.braletec.sig.android.service.WatchListService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SeparatorView;
import com.braletec.sig.android.view.TickerValueTextView;

import java.util.ArrayList;
import java.util.List;

public class WatchListActivity extends AuthenticatedNavDrawerActivity {
    private TextView emptyView;
    private ExpandableListView watchListView;
    /**
     * Last response received without errors, or the one restored from the bundle. It stays null
     * until the task completes cleanly, and onSaveInstanceState writes it whatever its state.
     */
    private WatchListResponse watchListResponse;
    /**
     * Set to the first TextView child of the toolbar so the title can be given a spoken label; it
     * stays null if the toolbar has no TextView child.
     */
    private TextView titleView = null;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

        setTitle(R.string.title_watch_list);

        inflateContentWithToolbar(R.layout.activity_watch_list);
        ViewGroup toolbar = (ViewGroup) findViewById(android.support.v7.appcompat.R.id.action_bar);

        // Only the toolbar's direct children are scanned, and the loop stops at the first TextView
        // it meets.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                titleView = (TextView) toolbar.getChildAt(i);
                titleView.setContentDescription("Watch Lists");
                break;
            }
        }

        watchListView = (ExpandableListView) findViewById(R.id.watchListView);
        watchListView
                .setItemsCanFocus(true);
        // Returning true marks the group click as handled, so tapping a header only records
        // analytics and never toggles the group. Together with getGroupView expanding every group
        // it binds, this keeps all groups open.
        watchListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewChange(view);
                     return true;
                    }
                });
        emptyView = (TextView) findViewById(R.id.empty_list_item);
        // A saved response takes the place of a fetch. If the key is present, the stored value is
        // shown, and a null value becomes an empty list so the empty view appears.
        if (BundleUtil.hasKey(savedInstanceState, "watch_list_response")) {
            watchListResponse = (WatchListResponse) BundleUtil.getValue(
                    savedInstanceState, "watch_list_response");
            showWatchLists(watchListResponse != null ? watchListResponse
                    .getWatchList() : new ArrayList());
        } else {
            // With nothing saved, the retrieval task starts, and its result reaches the screen
            // through RetrieveWatchListTask.onTaskComplete.
            executeTask(RetrieveWatchListTask.class, new String[0]);
        }

    }

    /**
     * Cancelling the please-wait task also closes this screen, because the list has no other
     * source of data.
     */
    @Override
    protected final void cancelPleaseWaitTasks() {
        super.cancelPleaseWaitTasks();
        finish();
    }

    /**
     * A null or empty list takes the else branch and shows the empty text. A list with at least
     * one watch list gets the disclaimer footer and a new adapter built over that list.
     */
    private void showWatchLists(List<WatchList> watchLists) {
        if (watchLists != null
                && (watchLists == null || watchLists.size() != 0)) {

            watchListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            addFooter(watchListView,
                    R.layout.disclaimer_gray);
            WatchListAdapter adapter = new WatchListAdapter(
                    WatchListActivity.this, watchLists);
            watchListView.setAdapter(adapter);

        } else {
            watchListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onAuthenticatedCreate checks, so a recreated activity restores
        // this value instead of starting another fetch.
        outState.putSerializable("watch_list_response", watchListResponse);
    }

    /**
     * Each WatchList maps to a group, and each entry of its getSymbolsWatched list maps to a
     * child. Group and child ids are plain positions, and both kinds of row view are reused
     * through holders stored as view tags.
     */
    class WatchListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<WatchList> watchLists;
        private WatchListActivity activity;

        /**
         * The context argument is stored, but row views are inflated through the enclosing
         * activity's inflater.
         */
        public WatchListAdapter(Context context, List<WatchList> watchLists) {
            activity = WatchListActivity.this;
            this.context = context;
            this.watchLists = watchLists;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Children are the entries of the group's symbol list, and getChildView casts each one
            // to Quote.
            return watchLists.get(groupPosition).getSymbolsWatched()
                    .get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * This sets up the child rows in the expanding list view.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            final Quote quote = (Quote) getChild(groupPosition, childPosition);

            ItemViewHolder holder = null;
            // A new row is inflated once, and its views are cached in an ItemViewHolder set as the
            // tag. A recycled convertView already carries that holder, so findViewById is not
            // repeated when the row is bound again.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.watch_list_item, null);

                holder = new ItemViewHolder();
                holder.symbol = (TextView) convertView
                        .findViewById(com.braletec.sig.android.R.id.tickerSymbol);
                holder.lastPrice = (TextView) convertView
                        .findViewById(com.braletec.sig.android.R.id.watchListItemLastPrice);
                holder.change = (TickerValueTextView) convertView
                        .findViewById(com.braletec.sig.android.R.id.change);
                holder.changePercent = (TickerValueTextView) convertView
                        .findViewById(com.braletec.sig.android.R.id.changePercent);
                holder.separator = (SeparatorView) convertView.findViewById(R.id.separator);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final String tickerSymbol = quote.getTickerSymbol();
            holder.symbol.setText(tickerSymbol);
            holder.symbol.setFocusable(true);
            // The spoken label joins the ticker and a string resource with a space, so a screen
            // reader announces more than the bare symbol.
            holder.symbol.setContentDescription(String
                    .format("%s %s", tickerSymbol,
                            activity.getString(R.string.watch_list_text_5)));

            // When the quote has no last price, the row shows and speaks "0.00".
            String last = "0.00";
            if (quote.getLast() != null) {
                last = quote.getLast().formatted();
            }
            holder.lastPrice.setText(last);
            holder.lastPrice.setContentDescription(String.format(
                    "%s %s %s %s", last, activity.getString(R.string.watch_list_text_4),
                    activity.getString(R.string.watch_list_text_3), tickerSymbol));
            holder.lastPrice.setFocusable(true);

            holder.change.setDisplayPlaceholder(true);
            Dollar changeDollar = quote.getChange();
            holder.change.setTickerValue(changeDollar);
            holder.change.setFocusable(true);
            // content description
            if (changeDollar != null) {
                holder.change
                        .setContentDescription(String.format(
                                "$%s %s %s %s",
                                changeDollar.formattedWithoutCurrencySymbol(),
                                activity.getString(R.string.watch_list_text),
                                activity.getString(R.string.watch_list_text_3),
                                tickerSymbol));
            } else {
                holder.change.setContentDescription(null);
            }

            // Like the last price, a missing change percent is shown and spoken as 0.00. The
            // quote's change direction is still passed along with the text.
            String changePerc = "0.00";
            holder.changePercent.setDisplayPlaceholder(true);
            if (quote.getChangePercent() != null) {
                changePerc = StringUtil.formatPercent(quote.getChangePercent());
            }
            holder.changePercent.setTickerValue(changePerc,
                    quote.getChangeDirection());

            // content description
            holder.changePercent.setContentDescription(String.format(
                    "%s%% %s %s %s", changePerc,
                    activity.getString(R.string.watch_list_text_2),
                    activity.getString(R.string.watch_list_text_3),tickerSymbol ));
            holder.changePercent.setFocusable(true);
            // The listener is set on every bind so that a recycled row opens details for the quote
            // it now shows, captured in the final local.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    QuoteDetailsActivity.launch(activity,
                            quote.getTickerSymbol());
                }
            });
            // The separator is hidden under the last child of each group, except in the final
            // group, where the next check shows it again. For example, with three groups the last
            // row of group 0 has no separator, but the last row of group 2 does.
            if(isLastChild)
                holder.separator.setVisibility(View.GONE);
            else
                holder.separator.setVisibility(View.VISIBLE);
            if(groupPosition==getGroupCount()-1)
                holder.separator.setVisibility(View.VISIBLE);

            return convertView;
        }



        @Override
        public int getChildrenCount(int groupPosition) {
            return watchLists.get(groupPosition).getSymbolsWatched().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return watchLists.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return watchLists.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {

            // Group rows follow the same holder pattern as child rows, using a different layout.
            final WatchList watchList = (WatchList) getGroup(groupPosition);

            GroupViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.watch_list_item_2, null);
                holder = new GroupViewHolder();
                holder.groupTitle = (TextView) convertView
                        .findViewById(R.id.watchListHeaderTextView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.groupTitle.setText(watchList.getWatchListName());
            // The name and "Heading" are joined with no space between them.
            holder.groupTitle.setContentDescription(
                    watchList.getWatchListName() + "Heading");

            ((ExpandableListView) parent).expandGroup(groupPosition);

            // Expanding the group on every bind means any group that is drawn opens immediately.
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Each holder keeps the views of one inflated row so that rebinding skips searching the view
     * tree.
     */
    static class GroupViewHolder {
        TextView groupTitle;

    }

    static class ItemViewHolder {
        TextView symbol;
        TextView lastPrice;
        TickerValueTextView change;
        TickerValueTextView changePercent;
        SeparatorView separator;
    }

    /**
     * Runs the fetch off the main thread and hands the result back to the activity that started
     * it.
     */
    public static class RetrieveWatchListTask extends CancelablePleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... params) {

            ((WatchListActivity) this.activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context ctx =ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication app = ChaseApplication.getInstance();
            // The service is created on first use and stored in the shared registry, so later runs
            // reuse that instance.
            if (serviceRegistry.watchListService == null) {
              serviceRegistry.watchListService = new WatchListService(
                ctx, app);
            }
            return serviceRegistry.watchListService
              .getWatchList();
        }

        @Override
        protected final void onTaskComplete(Object result) {

            // When the response has errors, a dialog shows its messages and the stored response is
            // left as it was. Only a response without errors is kept for onSaveInstanceState and
            // shown.
            WatchListResponse watchListResponse = (WatchListResponse) result;
            if (watchListResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(
                        (WatchListActivity) activity,
                        watchListResponse.getErrorMessages());
            } else {
                ((WatchListActivity) activity).watchListResponse = watchListResponse;
                ((WatchListActivity) activity)
                        .showWatchLists(watchListResponse.getWatchList());
            }
        }

    }

}
