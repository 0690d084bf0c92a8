/*
 * Shows a paged list of QuickPay transactions, filtered by a spinner of four activity types.
 * Choosing a type in ActivityTypeSelectedListener resets the paging fields and, if the type
 * changed, clears the transactions and calls retrieveActivity. That runs
 * RetrieveQuickPayActivityTask, whose onTaskComplete copies the page info into this activity's
 * fields and calls populateList. populateList appends the page to the accumulated transactions,
 * rebuilds the adapter, and adds a footer while more rows exist. Tapping the footer fetches the
 * next page from lastRow, and tapping a row opens the detail screen. Paging state and transactions
 * survive recreation through onSaveInstanceState and onAuthenticatedCreate.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.uicore.ScreenDetail;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.PageInfo;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionListResponse;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ScreenDetail(values = "quickpay/payment/activity")
public class QuickPayActivityActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Type whose transactions are shown now; prevActivityType is the type last loaded, so
     * reselecting the same type skips the reload.
     */
    QuickPayActivityType activityType;
    QuickPayActivityType prevActivityType;
    /**
     * Every page loaded so far for the current type. Each new page is appended, a type change
     * replaces it with a new list, and it is saved into the bundle.
     */
    ArrayList<QuickPayTransactionActivityItem> transactions;
    /**
     * Passed as the page argument to the service; reset to 1 on each type selection and set to the
     * page's end row after each response.
     */
    int lastRow = 1;
    /**
     * Mirrors the spinner position 0 to 3 chosen in ActivityTypeSelectedListener and is saved with
     * the instance state.
     */
    int selectedTab = 0;

    private ListView listView;
    private TextView asOfHeaderView;
    private TextView emptyMessageView;
    private String emptyMessage;

    private int totalRows;
    /**
     * Kept as "true" or "false" text because it is stored with putString and compared
     * case-insensitively to "True" in populateList.
     */
    private String showNext;
    private int nextPage;
    /**
     * List position re-applied with setSelectionFromTop after the adapter is rebuilt, so appending
     * a page does not jump back to the top.
     */
    int scrollPosition = 0;

    /**
     * True when the last response reported zero total rows; populateList then shows the empty
     * message instead of the list.
     */
    private boolean noActivities;
    /**
     * Current "show more" footer, or null; the click listener compares tapped views against it by
     * identity.
     */
    View footerView;

    /**
     * Loads one page in the background. The arguments are positional, reqArgs[0] the type and
     * reqArgs[1] the Integer page, so every execute call must pass them in that order.
     */
    public static class RetrieveQuickPayActivityTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object... reqArgs)
        {
            int pageToRetrieve = (Integer) reqArgs[1];
            QuickPayActivityType activityTypeRequested = (QuickPayActivityType) reqArgs[0];
            QuickPayTransactionListResponse quickPayTransactionListResponse = ((QuickPayActivityActivity) activity).getServiceFactory().getQuickPayActivityService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).getTransactions(activityTypeRequested, pageToRetrieve);
            // Tags the response with the type it was requested for.
            quickPayTransactionListResponse.setCurrentActivityType(activityTypeRequested);
            return quickPayTransactionListResponse;
        }

        @Override
        protected final void onTaskComplete(Object returnValue)
        {
            QuickPayTransactionListResponse transactionListResponse = (QuickPayTransactionListResponse) returnValue;
            if (transactionListResponse.hasErrors())
            {
                ((QuickPayActivityActivity) activity).showServiceErrors(transactionListResponse.getErrorMessages());
            }
            else
            {
                // The header changes only when the response has non-empty text; otherwise the
                // previous header stays as it is.
                showText(((QuickPayActivityActivity) activity).asOfHeaderView, transactionListResponse.getContentHeader1());
                ((QuickPayActivityActivity) activity).emptyMessage = transactionListResponse.getContentEmptyMessage();
                final PageInfo pageInfo = transactionListResponse.getPageInfo();
                ((QuickPayActivityActivity) activity).noActivities = pageInfo.getTotalRows() == 0;
                ((QuickPayActivityActivity) activity).totalRows = pageInfo.getTotalRows();
                ((QuickPayActivityActivity) activity).lastRow = pageInfo.getEnd();
                ((QuickPayActivityActivity) activity).showNext = pageInfo.hasMore() ? "true" : "false";
                // A page ending at row 26 or earlier resets the scroll to the top. A later page
                // keeps the current first visible row, so after the rebuild the user stays where
                // they were, for example at row 20 when the page ends at 50.
                if (transactionListResponse.getPageInfo().getEnd() <= 26)
                {
                    ((QuickPayActivityActivity) activity).scrollPosition = 0;
                }
                else
                {
                    ((QuickPayActivityActivity) activity).scrollPosition = ((QuickPayActivityActivity) activity).listView.getFirstVisiblePosition();

                }
                ((QuickPayActivityActivity) activity).populateList(transactionListResponse.getTransactions(), pageInfo.getTotalRows(), ((QuickPayActivityActivity) activity).lastRow, ((QuickPayActivityActivity) activity).showNext, transactionListResponse.getContentEmptyMessage(), false);
            }
        }
    }

    /**
     * Created with this activity, so selections can update its fields and start loads.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new ActivityTypeSelectedListener(this);

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        setContentLayout(R.layout.quick_pay_activity_activity);
        setTitle(R.string.title_quick_pay_activity);

        asOfHeaderView = (TextView) findViewById(R.id.content_header);
        emptyMessageView = (TextView) findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.quick_pay_activity_list_view);
        Spinner transactionTypeSelector = (Spinner) findViewById(R.id.transaction_type_selector);
        // Installed before the initial setSelection below, so that selection reaches the listener,
        // which loads the first page while prevActivityType is still null.
        transactionTypeSelector.setOnItemSelectedListener(itemSelectedListener);

        Spinner typeSelection = (Spinner) findViewById(R.id.transaction_type_selector);


        // One map per string in the quickpay_activity_type array, bound through the
        // "activity_type" key. The array order must match the positions 0 to 3 that
        // ActivityTypeSelectedListener maps to types.
        final String[] templateItemKeys = new String[] {"activity_type",};
        final int[] layoutViewIds = new int[] {R.id.activity_type_name,};

        List<Map<String, String>> activityTypeItems = new ArrayList<Map<String, String>>();
        String[] activityTypes = getResources().getStringArray(R.array.quickpay_activity_type);
        for (String activityTypeName : activityTypes)
        {
            Map<String, String> itemMap = new HashMap<String, String>();
            itemMap.put("activity_type", activityTypeName);
            activityTypeItems.add(itemMap);
        }
        typeSelection.setAdapter(new ActivityTypeAdapter(this, activityTypeItems, templateItemKeys, layoutViewIds));
        // The saved transaction list is the marker for a restore: the screen is rebuilt from the
        // bundle without any service call.
        if ((savedInstanceState != null) && (savedInstanceState.getSerializable("bundle_transaction_activity") != null))
        {

            String asOfTimeText = savedInstanceState.getString("bundle_as_of_header");
            totalRows = savedInstanceState.getInt("bundle_totalRows");
            lastRow = savedInstanceState.getInt("bundle_lastRow");
            showNext = savedInstanceState.getString("bundle_showNext");
            nextPage = savedInstanceState.getInt("bundle_nextPage");
            selectedTab = savedInstanceState.getInt("bundle_selected_tab");
            emptyMessage = savedInstanceState.getString("bundle_empty_message");
            showText(asOfHeaderView, asOfTimeText);

            activityType = (QuickPayActivityType) savedInstanceState.getSerializable("activity_type");
            prevActivityType = (QuickPayActivityType) savedInstanceState.getSerializable("prev_activity_type");
            noActivities = savedInstanceState.getBoolean("no_activities");
            transactions = (ArrayList<QuickPayTransactionActivityItem>) savedInstanceState.getSerializable("bundle_transaction_activity");
            // fromSavedInstance is true because the restored list is passed both as details and as
            // the field itself; appending would duplicate every row.
            populateList(transactions, totalRows, lastRow, showNext, emptyMessage, true);

        }
        else
        {
            // An optional extra chooses the starting type. A blank value or MoneyReceived selects
            // position 0, and a non-blank value that matches none of the types leaves the spinner
            // unchanged.
            String fromLatest = getIntent().getExtras() != null ? getIntent().getExtras().getString("quick_pay_activity_type") : null;
            if (StringUtil.isNotBlank(fromLatest) && (!QuickPayActivityType.MoneyReceived.isSameType(fromLatest)))
            {
                if (QuickPayActivityType.MoneySent.isSameType(fromLatest))
                {
                    transactionTypeSelector.setSelection(1);
                }
                else if (QuickPayActivityType.RequestReceived.isSameType(fromLatest))
                {
                    transactionTypeSelector.setSelection(2);
                }
                else if (QuickPayActivityType.RequestSent.isSameType(fromLatest))
                {
                    transactionTypeSelector.setSelection(3);
                }
            }
            else
            {
                transactionTypeSelector.setSelection(0);
            }
            // Starts empty so that the first populateList call appends the first page to it.
            transactions = new ArrayList<QuickPayTransactionActivityItem>();
        }
    }

    /**
     * Spinner adapter for the type names, using a fixed item layout and padding given in dp. The
     * padding is converted to pixels once: at density 2.0, 12 dp becomes 24 px and 5 dp becomes 10
     * px, with the int cast truncating any fraction.
     */
    class ActivityTypeAdapter extends SimpleAdapter
    {
        private int horizontalPadding;
        private int verticalPadding;

        public ActivityTypeAdapter(Context context, List<Map<String, String>> data, String[] from, int[] to)
        {
            super(context, data, R.layout.quick_pay_activity_type_spinner_item, from, to);

            horizontalPadding = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

            verticalPadding = (int) TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Padding and background are set on every call, so views that the spinner recycles
            // through convertView also get them.
            View view = super.getView(position, convertView, parent);
            view.findViewById(R.id.quick_pay_contacts_item_layout)
                    .setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_detail_row));
            return view;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putInt("bundle_type_position", listView.getSelectedItemPosition());
        // onAuthenticatedCreate restores state only when this entry is present.
        bundle.putSerializable("bundle_transaction_activity", transactions);
        bundle.putString("bundle_as_of_header", asOfHeaderView.getText().toString());
        bundle.putInt("bundle_selected_tab", selectedTab);
        bundle.putInt("bundle_nextPage", nextPage);
        bundle.putInt("bundle_totalRows", totalRows);
        bundle.putInt("bundle_lastRow", lastRow);
        bundle.putString("bundle_showNext", showNext);
        bundle.putSerializable("activity_type", activityType);
        bundle.putSerializable("prev_activity_type", prevActivityType);
        bundle.putBoolean("no_activities", noActivities);
        bundle.putString("bundle_empty_message", emptyMessage);
    }

    /**
     * Reuses the activity's single task instance and does nothing while it is still running, so
     * fast reselection cannot start overlapping loads. The page sent is lastRow, which is 1 right
     * after a type change.
     */
    static void retrieveActivity(QuickPayActivityActivity activity, QuickPayActivityType type)
    {
        QuickPayActivityActivity.RetrieveQuickPayActivityTask retrieveQuickPayActivityTask = activity.taskContext.getTask(QuickPayActivityActivity.RetrieveQuickPayActivityTask.class);
        if (!retrieveQuickPayActivityTask.isRunning())
        {
            retrieveQuickPayActivityTask.execute(type, Integer.valueOf(activity.lastRow));
        }
    }

    /**
     * The item goes to the detail screen under the "sendTransaction" extra.
     */
    static void showTransactionDetail(QuickPayActivityActivity activity, QuickPayTransactionActivityItem quickPayTransactionActivityItem)
    {
        final Intent showTransactionActivityDetailIntent = new Intent(activity, QuickPayViewDetailActivity.class);
        showTransactionActivityDetailIntent.putExtra("sendTransaction", quickPayTransactionActivityItem);
        activity.startActivity(showTransactionActivityDetailIntent);
    }

    public static void showText(TextView tv, String text)
    {
        // Null or empty text leaves the view's visibility and text untouched.
        if ((tv != null) && (text != null) && (!text.isEmpty()))
        {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /**
     * Rebuilds the whole adapter from all accumulated transactions, not just details, so the list
     * always holds every page loaded. maxRows and currentRow feed only the footer text.
     */
    private void populateList(ArrayList<QuickPayTransactionActivityItem> details, int maxRows, int currentRow, String showNext, String message, boolean fromSavedInstance)
    {
        if (!noActivities)
        {
            listView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);

            // The old footer is always removed before a new one may be added, so the list never
            // holds more than one footer.
            listView.removeFooterView(footerView);
            footerView = null;
            if (!fromSavedInstance)
            {
                transactions.addAll(details);
            }

            String[] templateItemKeys = new String[]{"date", "memo", "amount", "name", "status"};
            int[] layoutViewIds = new int[]{R.id.transaction_item_date, R.id.transaction_item_message,R.id.amount, R.id.transaction_item_sender, R.id.is_invoice};


            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            for (QuickPayTransactionActivityItem item : transactions)
            {
                // The display date is parsed and then reformatted for the row.
                String dateValue = StringUtil.formatDate(StringUtil.parseDate(item.getDisplayDate().getValue()));
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("date", dateValue);
                itemMap.put("memo", item.getMessage().getValue());
                itemMap.put("amount", "$" + item.getAmount().getValue());
                // Name precedence: recipient name, then recipient nickname, then sender name, then
                // sender nickname; it can stay null. For example, with no recipient and a sender
                // whose name is null and nickname is "Sam", the row shows "Sam".
                String name = null;
                QuickPayRecipient recipient = item.getRecipient();
                if (recipient!=null)
                {
                    name = recipient.getName();
                    String nickName = recipient.getNickname();
                    if (name == null)
                    {
                        name = nickName;
                    }
                }
                String senderName = null;
                final QuickPayRecipient sender = item.getSender();
                if (sender != null)
                {
                    senderName = sender.getName();
                    String senderNickName = sender.getNickname();
                    if (senderName == null)
                    {
                        senderName = senderNickName;
                    }
                }
                if (name == null)
                {
                    name = senderName;
                }
                itemMap.put("name", name);

                itemMap.put("status", item.getStatus().getValue());
                // These keys are not in templateItemKeys and so are not bound to views;
                // "transaction" is read back by ActivityItemClickListener to open the detail
                // screen.
                itemMap.put("id", item.getTransactionId().getValue());
                itemMap.put("type", item.getType().getValue());
                // A missing invoice flag is stored as "false".
                itemMap.put("isinvoicerequest", item.getIsInvoiceRequest() == null ? "false" : item.getIsInvoiceRequest().getValue());
                itemMap.put("transaction", item);
                listItems.add(itemMap);
            }

            // Footer text: total rows, show_1, the remaining count maxRows - currentRow + 1,
            // show_2, then "...". With 60 total rows and currentRow 25 that is 60, then 36.
            if ("True".equalsIgnoreCase(showNext))
            {
                footerView = getLayoutInflater().inflate(R.layout.quick_pay_more_details_footer, null);
                TextView noteText = (TextView) footerView.findViewById(R.id.footer_text);
                StringBuilder textAsString = new StringBuilder().append(maxRows).append(getString(R.string.show_1)).append((maxRows - currentRow + 1)).append(getString(R.string.show_2)).append("...");
                noteText.setText(textAsString.toString());
                listView.addFooterView(footerView);
            }
            listView.setOnItemClickListener(new ActivityItemClickListener(this));

            ListAdapter listAdapter = new SimpleAdapter(this, listItems, R.layout.quick_pay_activity_list_item,
                    templateItemKeys, layoutViewIds);
            ((SimpleAdapter) listAdapter).setViewBinder(new MemoViewBinder(this));

            listView.setAdapter(listAdapter);
            listView.setSelectionFromTop(scrollPosition, 0);
        }
        else
        {
            listView.setVisibility(View.GONE);
            // A null message leaves whatever text the empty view already had.
            if (message != null)
            {
                emptyMessageView.setText(message);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps spinner positions 0 to 3 to activity types. Any other position keeps the previous type
     * but still resets the paging fields.
     */
    static class ActivityTypeSelectedListener
        implements AdapterView.OnItemSelectedListener
    {

        final QuickPayActivityActivity activity;

        ActivityTypeSelectedListener(QuickPayActivityActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            switch (position)
            {
                case 0:
                    activity.activityType = QuickPayActivityType.MoneyReceived;
                    activity.selectedTab = 0;
                    break;
                case 1:
                    activity.activityType = QuickPayActivityType.MoneySent;
                    activity.selectedTab = 1;
                    break;
                case 2:
                    activity.activityType = QuickPayActivityType.RequestReceived;
                    activity.selectedTab = 2;
                    break;
                case 3:
                    activity.activityType = QuickPayActivityType.RequestSent;
                    activity.selectedTab = 3;
                    break;
                default:
                    break;
            }
            // Paging restarts from row 1 on every selection, even when the same type is picked
            // again.
            activity.lastRow = 1;
            activity.scrollPosition = 0;
            // Reload only when the selected activity type has changed
            if (activity.prevActivityType == null || activity.prevActivityType != activity.activityType)
            {
                // A fresh list, so pages of the old type are not mixed with the new one.
                activity.transactions = new ArrayList<>();
                QuickPayActivityActivity.retrieveActivity(activity, activity.activityType);
                activity.prevActivityType = activity.activityType;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }

    /**
     * Tells footer taps, which load the next page with the current type and lastRow, from row
     * taps, which open the detail screen. The selection tracking in finally runs even if the
     * detail path throws.
     */
    static class ActivityItemClickListener
        implements AdapterView.OnItemClickListener
    {

        final QuickPayActivityActivity activity;

        ActivityItemClickListener(QuickPayActivityActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            try
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
                // The footer row loads the next page of activity
                if (view == activity.footerView)
                {
                    activity.executeTask(QuickPayActivityActivity.RetrieveQuickPayActivityTask.class, new Object[] {
                        activity.activityType, Integer.valueOf(activity.lastRow)
                    });
                }
                else
                {
                    // Each row item is the map built in populateList; its "transaction" value is
                    // the original item.
                    final Map<String, ?> map = Cast.cast(adapterView.getItemAtPosition(position));
                    QuickPayActivityActivity.showTransactionDetail(activity, (QuickPayTransactionActivityItem) map.get("transaction"));
                }
            }
            finally
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
            }
        }
    }

    /**
     * Only toggles the memo view's visibility, hiding it for null or "" text. Returning false in
     * every case leaves SimpleAdapter to bind the text as usual.
     */
    static class MemoViewBinder
        implements SimpleAdapter.ViewBinder
    {

        final QuickPayActivityActivity activity;

        MemoViewBinder(QuickPayActivityActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public boolean setViewValue(View view, Object data, String text)
        {
            if (view.getId() == R.id.transaction_item_message)
            {
                int visibility;
                if (text == null || text.equals(""))
                {
                    visibility = View.GONE;
                } else
                {
                    visibility = View.VISIBLE;
                }
                view.setVisibility(visibility);
            }
            return false;
        }
    }
}
