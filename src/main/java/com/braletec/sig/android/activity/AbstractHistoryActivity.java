/*
 * Shows a paged history of transactions. On create, the screen binds its views and reads an
 * optional listed-status extra that switches the title. A subclass then calls
 * restoreOrFetchHistory, which rebuilds the list from saved state or runs the retrieve task for
 * page 1. The task fetches a page, handles error codes and calls showPage, which appends the
 * items, manages a loading footer and rebinds the adapter. Tapping the footer requests the next
 * page; tapping a row opens the detail screen. listedActivityStatus and hasMore are static, so the
 * task and every instance share them.
 */
package com.braletec.sig.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.movemoney.ListServiceResponse;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.HistoryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHistoryActivity<T extends Transaction> extends AuthenticatedNavDrawerActivity {

    /**
     * Holds every loaded page. showPage appends rather than replaces, which is why
     * restoreFromBundle clears it first.
     */
    protected ArrayList paymentItems = new ArrayList();
    protected int currentPage;
    /**
     * True when the first item of the latest page is exactly a Payment. It selects the adapter's
     * payment rendering, row-based load-more and the id-only detail extras.
     */
    boolean isPaymentList = false;
    /**
     * Last row of the latest page. Payment lists request the next batch from endRow + 25, and the
     * transfer retrieve task receives it as its argument.
     */
    protected int endRow;
    protected String screenTitle;
    protected String detailText;
    private View footerView;
    private int startRow;
    private int totalPage;
    protected int rowCount;
    private ListView listView;
    private TextView emptyView;
    /**
     * Static and overwritten by every response. When true, the footer stays even once currentPage
     * equals totalPage.
     */
    protected static boolean hasMore;
    protected ArrayList<LabeledValue> frequencyList;
    /**
     * Static, because the background retrieve task reads it. Blank means an ordinary list.
     * Non-blank switches the title. listedStatus keeps this screen's own value: it decides the
     * session id and the status passed to the detail screen, and is put back before a load-more.
     */
    public static String listedActivityStatus = null;
    String listedStatus = null;

    /**
     * Set only after showPage succeeds. It is saved across recreation so a restored screen can
     * skip the network.
     */
    private boolean responseReceived = false;
    /**
     * Filled by the retrieve task before showPage, which scrolls back to it after rebuilding the
     * adapter.
     */
    private int scrollPosition = 0;
    protected Bundle extras = null;


    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_list_toolbar);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.list_empty_view);
        extras = getIntent().getExtras();
        listedActivityStatus = (String) BundleUtil.getValue(extras, "STATUS_OF_LISTED_ACTIVITY");
        // Keeps this screen's own copy, because the static field can be overwritten by any other
        // instance.
        listedStatus = listedActivityStatus;
        if (StringUtil.isBlank(listedActivityStatus)){
            setTitle(getTitleResId());
        } else {
            setTitle(R.string.pending_activity_title);
        }
    }

    /**
     * On a fresh screen this runs the retrieve task for page 1. After recreation, the saved flag
     * decides between restoring and refetching. With a null bundle the flag keeps its field value,
     * which is false for a new instance.
     */
    protected void restoreOrFetchHistory(Bundle savedInstance){

        if(savedInstance!=null){
            responseReceived = savedInstance.getBoolean("response_received_before_device_rotation",false);
        }
        if (responseReceived) {
            restoreFromBundle(savedInstance);
        } else {
            executeTask(getRetrieveTaskClass(), new Integer[]{1});
        }
    }

    /**
     * Expects a bundle written by onSaveInstanceState. The static status is restored too, so later
     * loads request the same status.
     */
    protected final void restoreFromBundle(Bundle savedInstanceState) {
        paymentItems.clear();
        if(savedInstanceState.containsKey("frequency_list")){
            frequencyList = (ArrayList<LabeledValue>) savedInstanceState.getSerializable("frequency_list");
        }
        listedActivityStatus = savedInstanceState.getString("STATUS_OF_LISTED_ACTIVITY");
        showPage(
                (List<T>) savedInstanceState.getSerializable("payment_items"),
                savedInstanceState.getInt("payment_current_page"),
                savedInstanceState.getInt("payment_total_page"),
                savedInstanceState.getInt("payment_start_row"),
                savedInstanceState.getInt("payment_end_row")
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        UiHelper.dismissPleaseWaitDialog(this);
        super.onSaveInstanceState(outState);

        // paymentItems is an ArrayList, so it can go into the bundle as Serializable.
        outState.putSerializable("payment_items", (Serializable) this.paymentItems);

        outState.putInt("payment_current_page", this.currentPage);
        outState.putInt("payment_total_page", this.totalPage);
        outState.putInt("payment_start_row", this.startRow);
        outState.putInt("payment_end_row", this.endRow);

        outState.putSerializable("frequency_list", this.frequencyList);
        // Lets restoreOrFetchHistory decide between restoring and refetching after recreation.
        outState.putBoolean("response_received_before_device_rotation",responseReceived);
        outState.putString("STATUS_OF_LISTED_ACTIVITY", listedActivityStatus);
    }

    @Override
    public final String getSessionId() {
        // Uses the second value of the ScreenDetail annotation when this screen lists a status,
        // and the first otherwise. Subclasses therefore need the annotation with two values to use
        // a status.
        ScreenDetail annotation = this.getClass().getAnnotation(ScreenDetail.class);
        String[] values = annotation == null ? null : annotation.values();
        if (StringUtil.isNotBlank(listedStatus)){
            return values[1];
        }
        return values[0];
    }

    protected abstract int getTitleResId();
    protected abstract Class<? extends AbstractRetrieveHistoryTask<T>> getRetrieveTaskClass();
    protected abstract Class<? extends AbstractRetrieveHistoryTask<Payment>> getPaymentRetrieveTaskClass();
    protected abstract Class<? extends JPActivity> getDetailActivityClass();

    protected final void showPage(List<T> transactions, int currentPage, int totalPage, int startRow, int endRow) {
        isPaymentList = false;
        // Only the first element's exact class is checked, so a subclass of Payment would not set
        // the flag.
        if (transactions != null && !transactions.isEmpty() && Payment.class.equals(transactions.get(0).getClass())) {
            isPaymentList = true;
        }
        if (transactions != null) paymentItems.addAll(transactions);
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        this.startRow = startRow;
        this.endRow = endRow;

        // If more pages remain, show the "loading" footer
        if (currentPage != totalPage || AbstractHistoryActivity.hasMore) {
            // The footer view is inflated once and reused across pages.
            if (footerView == null) {
                footerView = getLayoutInflater().inflate(R.layout.list_view_loading, null);
            }
            listView.addFooterView(footerView);
        }
        else if (footerView != null) {
            // Once the last page is reached and hasMore is false, the footer is removed. For
            // example, page 3 of 3 removes it, while page 2 of 3 keeps it.
            listView.removeFooterView(footerView);
        }

        boolean hasItems = !paymentItems.isEmpty();
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        // The listener and adapter are rebuilt over the whole accumulated list on every page.
        listView.setOnItemClickListener(new HistoryItemClickListener());
        listView.setAdapter(new HistoryAdapter<T>(this, paymentItems, isPaymentList));
        // Restores the scroll position chosen by the retrieve task, so a load-more does not jump
        // back to the top.
        listView.setSelectionFromTop(scrollPosition,0);
    }

    private class HistoryItemClickListener implements ListView.OnItemClickListener {
        private AbstractHistoryActivity activity;

        private HistoryItemClickListener() {
            activity = AbstractHistoryActivity.this;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                BehaviorAnalyticsAspect.aspectOf().trackAdapterItemClick(parent, position);

                // The footer row is removed before loading, and showPage adds it again if more
                // pages remain.
                if (parent.getItemAtPosition(position) == null) { // footer view clicked
                    listView.removeFooterView(footerView);
                    // Puts this screen's status back into the shared static field, because the
                    // task reads that field at run time.
                    listedActivityStatus = listedStatus;
                    if (isPaymentList) { // is payment history list
                        // Payment history pages by row. For example, endRow 25 requests 50.
                        executeTask(getPaymentRetrieveTaskClass(), new Integer[]{endRow + 25});
                    } else {
                        int pageToLoad = currentPage + 1;
                        if (getRetrieveTaskClass().equals(TransferHistoryActivity.RetrieveTransferHistoryTask.class)) {
                            // The transfer task is passed a row number instead of a page number;
                            // every other task gets currentPage + 1.
                            pageToLoad = endRow;
                        }
                        executeTask(getRetrieveTaskClass(), new Integer[]{pageToLoad});
                    }
                } else {
                    openDetail((T) parent.getItemAtPosition(position));
                }
            }
            finally {
                // Runs even if loading or opening the detail throws, so the selection is always
                // tracked.
                BehaviorAnalyticsAspect.aspectOf().trackAdapterItemSelection(parent, view, position);
            }
        }
    }

    /**
     * For a Payment in a payment list, only the product code and payment id are passed, so the
     * detail screen must load the rest. Other rows pass the whole transaction. The listed status,
     * when present, and the frequency list are forwarded as well.
     */
    protected void openDetail(T transaction) {
        Intent go = new Intent(getBaseContext(), getDetailActivityClass());
        if (isPaymentList && transaction instanceof Payment) {
            go.putExtra("product_code", ((Payment) transaction).getProduct());
            go.putExtra("payment_id", ((Payment) transaction).getPaymentId());
        } else {
            go.putExtra("transaction_object", transaction);
        }

        //setting extra for transaction status
        if (StringUtil.isNotBlank(listedStatus)) {
            go.putExtra("STATUS_OF_LISTED_ACTIVITY", listedStatus);
        }
        go.putExtra("frequency_list", this.frequencyList);
        this.startActivity(go);
    }

    /**
     * The Integer argument is a page or row number, depending on how the click listener chose it.
     */
    public static abstract class AbstractRetrieveHistoryTask<T extends Transaction> extends PleaseWaitTask<AbstractHistoryActivity<T>, Integer, Void, ListServiceResponse<T>> {

        @Override
        protected ListServiceResponse<T> runInBackground(Integer... pages) {
            // Reads the static status at run time rather than when the task was created.
            return getMoveMoneyService().getTransactionPage(pages[0], AbstractHistoryActivity.listedActivityStatus);
        }

        @Override
        protected void onTaskComplete(ListServiceResponse<T> response) {
            boolean isUnknownBankError = response.hasErrorCode("50510");
            // Any error other than codes 2000 and 50510 shows the service errors and leaves the
            // list unchanged.
            if (response.hasErrors() && !response.hasErrorCode("2000") && !isUnknownBankError) {
                UiHelper.showServiceErrorsDialog(activity, response.getErrorMessages());
                return;
            } else if (response.hasErrors() && (!response.hasErrors() || !isUnknownBankError)) {
                final AbstractHistoryActivity activity = this.activity;
                JPDialogFragment fragment = JPDialogFragment.newMessageInstance(activity.getResources().getString(com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect));
                fragment.positiveLabel = activity.getString(R.string.ok);
                fragment.show(activity.getFragmentManager(), "genericErrorMessage");
                fragment.confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,final int which) {
                        BehaviorAnalyticsAspect.aspectOf().trackAlertButtonClick(dialog, which);
                        activity.finish();
                    }
                };
                return;
            }
            // Code 50510 shows its first error in a dialog, but the page still renders below it.
            if (isUnknownBankError) {
                IServiceError error = (IServiceError) response.getErrorMessages().get(0);
                BehaviorAnalyticsAspect.aspectOf().trackServiceError(error);
                UiHelper.showServiceErrorDialog(activity, error);
            }
            // A response ending past row 26 or beyond page 1 counts as a load-more, so the current
            // scroll is kept. For example, a first page with end 25 on page 1 scrolls to the top.
            if (response.getEnd() > 26 || response.getCurrentPage() > 1){
                activity.scrollPosition = activity.listView.getFirstVisiblePosition();
            } else {
                activity.scrollPosition = 0;
            }
            AbstractHistoryActivity.hasMore = response.isHasMore();
            // Each response replaces the frequency list that is later forwarded to the detail
            // screen.
            activity.frequencyList = (ArrayList<LabeledValue>) response.getFrequencyList();
            try {
                activity.showPage(response.getList(), response.getCurrentPage(), response.getTotalPages(), response.getStart(), response.getEnd());
                activity.responseReceived = true;
            } catch (Exception ex) {
                // A failure in showPage is swallowed, and responseReceived stays unset.
                ex.getMessage();
            }
        }

        @Override
        public final boolean shouldRetry() {
            // A failed retrieve is never retried automatically.
            return false;
        }

        protected abstract MoveMoneyService<T> getMoveMoneyService();

    }
}
