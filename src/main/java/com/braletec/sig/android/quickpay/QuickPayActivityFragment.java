/*
 * Shows a paged list of QuickPay transactions for one of four activity types chosen in a spinner.
 * Choosing a new type clears the list and runs RetrieveQuickPayActivityTask with that type and end
 * index 1. The task fetches one page in the background, and its deliverResult copies page info,
 * the header and the empty message into this fragment's fields. It then calls
 * populateTransactions, which appends the page and rebuilds the list adapter. A footer row appears
 * while more rows remain, and tapping it requests the next page from the stored endIndex; because
 * the fields outlive the view, onCreateView redraws from them instead of refetching.
 */
package com.braletec.sig.android.quickpay;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.PageInfo;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionListResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays QuickPay Activity Screens.
 */
public class QuickPayActivityFragment extends JPFragment {

    private ListView activityListView;
    private TextView asOfTextView;
    private View footerView;
    /**
     * Every row loaded so far for the current type, across pages; onCreateView treats a non-null
     * list as data already fetched.
     */
    private ArrayList<QuickPayTransactionActivityItem> transactions;
    /**
     * Type of the last request; a spinner callback fetches only when the selected type differs
     * from it, so reselecting the same position does not reload.
     */
    private QuickPayActivityType lastActivityType;
    /**
     * End index sent with the next request: 1 for a fresh type, then replaced by the page end the
     * server returns in deliverResult.
     */
    private int endIndex = 1;
    /**
     * Spinner position re-applied when the view is recreated.
     */
    private int selectedIndex = 0;
    private int totalRows;
    /**
     * List position re-applied after each adapter rebuild; deliverResult decides its value.
     */
    private int scrollPosition = 0;
    private String emptyMessage;
    private TextView emptyMessageView;
    /**
     * Holds "true" or "false" as set in deliverResult; populateTransactions compares it ignoring
     * case.
     */
    private String hasMoreFlag;
    /**
     * Set when the last response reported zero total rows; it switches populateTransactions to the
     * empty-message view.
     */
    private boolean noTransactions;
    private View rootView;
    private QuickPayActivityType selectedActivityType;
    private String contentHeader;

    /**
     * Maps spinner positions 0 to 3 onto the four activity types; any other position keeps the
     * previous type and index.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                /** {@inheritDoc} */
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                    final long id) {

                    switch (position) {
                    case 0:
                        selectedActivityType = QuickPayActivityType.MoneyReceived;
                        selectedIndex = 0;
                        break;
                    case 1:
                        selectedActivityType = QuickPayActivityType.MoneySent;
                        selectedIndex = 1;
                        break;
                    case 2:
                        selectedActivityType = QuickPayActivityType.RequestReceived;
                        selectedIndex = 2;
                        break;
                    case 3:
                        selectedActivityType = QuickPayActivityType.RequestSent;
                        selectedIndex = 3;
                        break;
                    default:
                        break;
                    }
                    // Scroll resets on every selection callback, even when no fetch follows.
                    scrollPosition = 0;
                    // A changed type starts over with endIndex 1 and a fresh list, so pages of the
                    // new type are not appended to rows of the old one.
                    if (lastActivityType == null || lastActivityType != selectedActivityType) {
                        endIndex = 1;
                        transactions = new ArrayList<QuickPayTransactionActivityItem>();
                        executeTask(RetrieveQuickPayActivityTask.class,
                                new Serializable[]{selectedActivityType, Integer.valueOf(endIndex)});
                        // Recorded right after launching the task, so a repeated callback for the
                        // same position only resets scroll and the content description.
                        lastActivityType = selectedActivityType;
                    }
                    // The selected view can be null in this callback, so the content description
                    // is set only when a row view exists.
                    if (view != null) {
                        view.setContentDescription(selectedActivityType
                                + getResources().getString(R.string.qp_activity_dropdown_cd));
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            };

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_activity, container, false);

        getActivity().setTitle(R.string.activity);

        asOfTextView = (TextView) rootView.findViewById(R.id.as_of_timestamp);
        emptyMessageView = (TextView) rootView.findViewById(R.id.no_activity_text);
        activityListView = (ListView) rootView.findViewById(R.id.activity_list);

        Spinner s = (Spinner) rootView.findViewById(R.id.activity_type);

        // Tints the spinner background, including its drop-down arrow; SRC_ATOP keeps the
        // drawable's shape and replaces its colour.
        s.getBackground()
            .setColorFilter(ContextCompat.getColor(getActivity(), R.color.spinner_drop_down_icon), PorterDuff.Mode.SRC_ATOP);

        s.setOnItemSelectedListener(itemSelectedListener);

        // Found by the same id as s, so the listener set above and the adapter set below land on
        // one view.
        Spinner activityTypeSpinner = (Spinner) rootView.findViewById(R.id.activity_type);

        // Map each activity type name from the string array onto the spinner's list item
        String[] from = new String[]{"activity_type"};
        int[] to = new int[]{R.id.list_item_name};

        // Each string in the array becomes a one-entry map keyed "activity_type", the key the from
        // array binds to list_item_name; the array order must match the positions handled in
        // onItemSelected.
        List<Map<String, String>> activity = new ArrayList<Map<String, String>>();
        for (String type : getResources().getStringArray(R.array.qp_activity_type_spinner_array)) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("activity_type", type);
            activity.add(m);
        }

        // Specify the layout to use type dropdowns
        ActivityTypeAdapter types =
                new ActivityTypeAdapter(getActivity(), activity, R.layout.qp_list_item, from, to);

        // Apply the adapter to the spinner
        activityTypeSpinner.setAdapter(types);

        if (transactions != null) {
            // already fetched data, just fill the screen
            s.setSelection(selectedIndex);
            // Shows the saved header only when it is non-empty, the same check setTextIfPresent
            // makes.
            TextView asOfTextView = this.asOfTextView;
            final String contentHeader = this.contentHeader;
            if (asOfTextView != null && contentHeader != null && !contentHeader.isEmpty()) {
                asOfTextView.setVisibility(View.VISIBLE);
                asOfTextView.setText(contentHeader);
            }
            // Passes isRefreshed true so the saved list is redrawn without appending any page a
            // second time.
            populateTransactions(transactions, totalRows, endIndex, hasMoreFlag, emptyMessage, true);
        } else {
            // preselect the activity type passed in the intent extras; the selection triggers the fetch
            String activityTypeKey  = null;
            if (getActivity().getIntent().getExtras() != null) {
                Bundle bundle = getActivity().getIntent().getExtras();
                activityTypeKey = bundle.getString("quick_pay_activity_type");
            }
            // A missing key or a MoneyReceived key selects position 0; a non-empty key matching
            // none of the other three types makes no setSelection call at all.
            if (StringUtil.isNotEmpty(activityTypeKey)
                    && !QuickPayActivityType.MoneyReceived.isSameType(activityTypeKey)) {
                if (QuickPayActivityType.MoneySent.isSameType(activityTypeKey)) {
                    s.setSelection(1);
                } else if (QuickPayActivityType.RequestReceived.isSameType(activityTypeKey)) {
                    s.setSelection(2);
                } else if (QuickPayActivityType.RequestSent.isSameType(activityTypeKey)) {
                    s.setSelection(3);
                }
            } else {
                s.setSelection(0);
            }
            // A non-null list here sends any later onCreateView into the redraw branch above.
            transactions = new ArrayList<QuickPayTransactionActivityItem>();
        }

        return rootView;
    }

    /**
     * Shows content only when both arguments are present and content is non-empty; otherwise the
     * view keeps its current visibility and text, so an empty header never hides an earlier one.
     */
    public static void setTextIfPresent(TextView textView, final String content) {
        if (textView != null && content != null && !content.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
    }

    /**
     * Spinner adapter that pads each row's list_item view by 12dp left and right and 5dp top and
     * bottom. The dp values become pixels once per adapter; at density 2.0 that is 24 and 10
     * pixels, with the float result truncated by the int cast.
     */
    class ActivityTypeAdapter extends SimpleAdapter {

        private int horizontalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        private int verticalPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        /** Instantiates a new activity type adapter. */
        public ActivityTypeAdapter(Context context,
                                   List<Map<String, String>> items, int rscId, String[] from,
                                   int[] ids) {
            super(context, items, rscId, from, ids);
        }

        /** {@inheritDoc} */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Padding is applied on every call because recycled rows also come back through this
            // method.
            View v = super.getView(position, convertView, parent);
            v.findViewById(R.id.list_item).setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                    verticalPadding);
            return v;
        }
    }

    /**
     * Shows either the empty message or the list. For the list it appends newTransactions unless
     * isRefreshed, then builds a row map for every stored transaction and sets a new adapter, so
     * each page load redraws all rows loaded so far.
     */
    private void populateTransactions(final ArrayList<QuickPayTransactionActivityItem> newTransactions,
                                      final int totalRows, final int end, final String hasMore, final String message,
                                      final boolean isRefreshed) {
        // With no rows the list is hidden, and message replaces the empty text only if non-null;
        // otherwise the view's earlier text stays.
        if (noTransactions) {
            activityListView.setVisibility(View.GONE);
            if (message != null) {
                emptyMessageView.setText(message);
            }
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            activityListView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
            // The old footer is always detached first and one is added below only if more rows
            // remain, so at most one footer is attached.
            activityListView.removeFooterView(footerView);
            footerView = null;

            if (!isRefreshed) {
                transactions.addAll(newTransactions);
            }

            final String[] from = new String[]{"date", "memo", "amount", "name", "status",
                    "qpSettlementMsgType"};
            final int[] to = new int[]{R.id.date, R.id.memo, R.id.amount, R.id.name, R.id.status,
                    R.id.payment_type};

            List<Map<String, Object>> activity = new ArrayList<Map<String, Object>>();
            // Keys "id", "type", "isinvoicerequest" and "transaction" are not bound to views; the
            // click handler reads "transaction" back from the row map.
            for (QuickPayTransactionActivityItem transaction : transactions) {
                Map<String, Object> m = new HashMap<String, Object>();
                // The display date is parsed with extractDate and reformatted; the amount gets a
                // "$" prefix on its raw value.
                m.put("date", StringUtil.formatDate(StringUtil.extractDate(transaction.getDisplayDate().getValue())));
                m.put("memo", transaction.getMessage().getValue());
                m.put("amount", "$" + transaction.getAmount().getValue());

                // The shown name prefers the recipient's name, then the recipient's nickname; only
                // when both give null do the sender's name or nickname take its place.
                String senderName = null;
                String sender = null;
                QuickPayRecipient person = transaction.getRecipient();
                if (person != null) {
                    String test = person.getName();
                    String nick = person.getNickname();
                    senderName = test != null ? test : nick;
                }

                person = transaction.getSender();
                if (person != null) {
                    String test = person.getName();
                    String nick = person.getNickname();
                    sender = test != null ? test : nick;
                }
                m.put("name", senderName != null ? senderName : sender);
                m.put("status", transaction.getStatus().getValue());
                m.put("id", transaction.getTransactionId().getValue());
                m.put("type", transaction.getType().getValue());
                // A missing invoice flag is stored as the string "false".
                m.put("isinvoicerequest", transaction.getIsInvoiceRequest() == null
                        ? "false"
                        : transaction.getIsInvoiceRequest().getValue());
                m.put("transaction", transaction);
                m.put("qpSettlementMsgType",
                        transaction.getQPSettlementMsgType() == null ? null : transaction.getQPSettlementMsgType());
                activity.add(m);
            }

            // The footer text uses totalRows and the remaining count totalRows - end + 1; with 60
            // total rows and end 26 that gives 60 and 35 around the two string resources.
            if ("True".equalsIgnoreCase(hasMore)) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.qp_activity_footer, null);
                TextView footerText = (TextView) footerView.findViewById(R.id.footer_text);
                footerText.setText(totalRows + getString(R.string.qp_transactions_total)
                        + (totalRows - end + 1) + getString(R.string.qp_to_load) + "...");
                activityListView.addFooterView(footerView);
            }

            // Rows are compared with footerView by identity; a tap on the footer requests the next
            // page with the stored endIndex, and any other tap hands that row's transaction to the
            // host if it implements IQuickPayActivityContract.
            activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view == footerView) {
                        executeTask(RetrieveQuickPayActivityTask.class,
                                new Serializable[]{selectedActivityType, Integer.valueOf(endIndex)});
                        return;
                    }

                    @SuppressWarnings("unchecked")
                    Map<String, Object> item = (Map<String, Object>) Cast.cast(parent.getItemAtPosition(position));

                    if (getActivity() instanceof IQuickPayActivityContract) {
                        ((IQuickPayActivityContract) getActivity())
                                .onTransactionSelected((QuickPayTransactionActivityItem) item.get("transaction"));
                    }
                }
            });

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), activity, R.layout.qp_activity_item, from, to);
            // The binder returns false, so SimpleAdapter still sets the text itself; it only hides
            // the memo and payment type views when their text is null or empty and shows them
            // otherwise, which matters for recycled rows.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Hide the memo and payment type views when they have no text
                    if ((view.getId() == R.id.memo) || (view.getId() == R.id.payment_type)) {
                        if (textRepresentation == null || textRepresentation.equals("")) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    return false;
                }
            });
            activityListView.setAdapter(adapter);
            // Restores the row chosen in deliverResult, so the list is not left at its top after
            // the adapter is replaced.
            activityListView.setSelectionFromTop(scrollPosition, 0);
        }
    }

    /**
     * Background fetch of one page. arguments must hold the activity type at index 0 and an
     * Integer end index at index 1, as both executeTask calls in this class pass them.
     */
    public static class RetrieveQuickPayActivityTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(final Object[] arguments) {
            final int endIndex = (Integer) arguments[1];
            final QuickPayActivityType type = (QuickPayActivityType) arguments[0];

            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context applicationContext =
                    fragment.getActivity().getApplicationContext();
            BaseApplication application = BaseApplication.getInstance();
            // Creates the shared service in the registry on first use and reuses it on later
            // calls.
            if (serviceRegistry.quickPayTransactionService == null) {
                serviceRegistry.quickPayTransactionService = new QuickPayTransactionService(applicationContext, application);
            }
            QuickPayTransactionListResponse response =
                    serviceRegistry.quickPayTransactionService.getTransactionList(type,
                            endIndex);

            // Stamps the response with the type that was requested.
            response.setCurrentActivityType(type);

            return response;
        }

        @Override
        protected final void deliverResult(final Object result) {
            final QuickPayTransactionListResponse response = (QuickPayTransactionListResponse) result;
            final QuickPayActivityFragment fragment = (QuickPayActivityFragment) this.fragment;

            // Errors without code 50510 show the error list and stop without touching the screen;
            // when code 50510 is present only the first error message is shown, and the page is
            // still rendered.
            final boolean isNotActiveErrorCode = response.hasErrorCode("50510");
            if (response.hasErrors() && !isNotActiveErrorCode) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), response.getErrorMessages());
                return;
            } else if (isNotActiveErrorCode) {
                final IServiceError serviceError = response.getErrorMessages().get(0);
                UiHelper.showServiceErrorDialog(fragment.getActivity(), serviceError);
            }

            // Stored before display so onCreateView can show the header again after the view is
            // recreated.
            fragment.contentHeader = response.getContentHeader1();
            setTextIfPresent(fragment.asOfTextView, fragment.contentHeader);

            // Set message for empty transaction screen
            fragment.emptyMessage = response.getContentEmptyMessage();

            // Persist the page info values for populate
            final PageInfo info = response.getPageInfo();

            // set flag which signifies whether there are any transactions present or not
            fragment.noTransactions = info.getTotalRows() == 0;
            // All page state is copied into the fragment before populating, so a later
            // onCreateView can redraw from these fields.
            fragment.totalRows = info.getTotalRows();
            fragment.endIndex = info.getEnd();
            fragment.hasMoreFlag = info.hasMore() ? "true" : "false";

            // Pages ending at index 26 or below start from the top; later pages keep the current
            // first visible row, so with an end of 50 the user stays at the row they were viewing.
            if (response.getPageInfo().getEnd() <= 26) {
                fragment.scrollPosition = 0;
            } else {
                fragment.scrollPosition = fragment.activityListView.getFirstVisiblePosition();
            }
            // populate the list with the newly loaded transactions
            fragment.populateTransactions(response.getTransactions(), info.getTotalRows(), fragment.endIndex,
                    fragment.hasMoreFlag,
                    response.getContentEmptyMessage(), false);
        }
    }

}
