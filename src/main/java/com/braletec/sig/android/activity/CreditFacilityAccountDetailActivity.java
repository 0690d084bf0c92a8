/*
 * Shows one credit facility account and its loans, with a summary section that can be collapsed.
 * onAuthenticatedCreate restores the collapsed state. It then either shows again a detail saved in
 * the instance state or runs CreditFacilityAccountDetailTask with the account id and outstanding
 * value from the intent extras. The task fetches the detail in runInBackground through the shared
 * service registry and hands it to showDetail. showDetail binds the account fields and fills the
 * loan list through LoanDetailAdapter. onSaveInstanceState writes the loaded detail and the
 * details visibility under the keys that onAuthenticatedCreate reads.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.CreditFacilityAccountDetail;
import com.braletec.sig.android.domain.CreditFacilityAccountLoanDetail;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.CreditFacilityAccountDetailResponse;
import com.braletec.sig.android.service.CreditFacilityAccountDetailService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;

import java.util.List;

public class CreditFacilityAccountDetailActivity extends AuthenticatedNavDrawerActivity
{


    /**
     * Null until a detail is restored or delivered by the task; onSaveInstanceState saves it only
     * once it is set.
     */
    private CreditFacilityAccountDetail accountDetail;
    private RelativeLayout detailsLayout;
    private View summaryView;
    private Button toggleButton;
    /**
     * Shared by both toggle listeners and restored from the saved details visibility; false shows
     * the summary expanded.
     */
    private boolean summaryCollapsed = false;
    private ListView loanDetailList;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.credit_facility_account_detail);
        this.setTitle(R.string.credit_facility_detail_header);
        
        summaryView = findViewById(R.id.summary_header);
        detailsLayout = (RelativeLayout)findViewById(R.id.details_layout);
        toggleButton = (Button)findViewById(R.id.summary_toggle);

        // See if we need to restore the account summary state
        if(savedInstanceState != null)
        {
            // The saved value is the details layout visibility written in onSaveInstanceState.
            // Only VISIBLE restores the summary expanded; GONE or INVISIBLE restore it collapsed.
            int visibilityValue = savedInstanceState.getInt("account_summary_state", View.VISIBLE);

            summaryCollapsed = (visibilityValue != View.VISIBLE)? true : false;
        }

        // Both views and the button image are set from summaryCollapsed before any data loads, so
        // a restored collapsed state shows at once.
        summaryView.setVisibility(summaryCollapsed ? View.GONE : View.VISIBLE);
        detailsLayout.setVisibility(summaryCollapsed ? View.GONE : View.VISIBLE);
        toggleButton.setBackgroundDrawable(summaryCollapsed ?
                                              getResources().getDrawable(R.drawable.expand_btn) :
                                              getResources().getDrawable(R.drawable.collapse_btn));

        // Get the parameters
        Bundle extras = getIntent().getExtras();
        // Both extras must be present. The id selects the account, and outstandingValue is later
        // turned into a Dollar on the fetched detail.
        String selectedAccountId = extras.getString("selectedAccountId");
        String outstandingValue = extras.getString("outstandingValue");

        loanDetailList = (ListView)findViewById(R.id.list_view_loan_details);

        // A saved detail skips the fetch on recreation. Otherwise the task is started with the two
        // strings in the order runInBackground reads them.
        if(BundleUtil.hasKey(savedInstanceState, "credit_facility_account_detail"))
        {
            accountDetail = (CreditFacilityAccountDetail)savedInstanceState.getSerializable("credit_facility_account_detail");
            showDetail(accountDetail);
        }
        else
        {
            // Get details
            executeTask(CreditFacilityAccountDetailTask.class, new String[]{selectedAccountId, outstandingValue});
        }
        
        final CreditFacilityAccountDetailActivity activity = this;
        // The title row and the toggle button run the same toggle. Details and summary are shown
        // or hidden together, and the button image switches between the collapse and expand
        // drawables.
        findViewById(R.id.summary_title_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);

                if(activity.summaryCollapsed)
                {
                    activity.detailsLayout.setVisibility(View.VISIBLE);
                    activity.summaryView.setVisibility(View.VISIBLE);
                    activity.toggleButton.setBackgroundResource(R.drawable.collapse_btn);
                    activity.summaryCollapsed = false;
                }
                else
                {
                    activity.detailsLayout.setVisibility(View.GONE);
                    activity.summaryView.setVisibility(View.GONE);
                    activity.toggleButton.setBackgroundResource(R.drawable.expand_btn);
                    activity.summaryCollapsed = true;
                }
            }
        });
        
        // Because it flips the same summaryCollapsed field, either control keeps the flag in step
        // with the views.
        toggleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);

                if(activity.summaryCollapsed)
                {
                    activity.detailsLayout.setVisibility(View.VISIBLE);
                    activity.summaryView.setVisibility(View.VISIBLE);
                    activity.toggleButton.setBackgroundResource(R.drawable.collapse_btn);
                    activity.summaryCollapsed = false;
                }
                else
                {
                    activity.detailsLayout.setVisibility(View.GONE);
                    activity.summaryView.setVisibility(View.GONE);
                    activity.toggleButton.setBackgroundResource(R.drawable.expand_btn);
                    activity.summaryCollapsed = true;
                }
            }
        });

        // The feedback button is looked up inside the last activity links layout. A missing
        // session is replaced with a new Session before its profile is read. A profile with
        // feedback disabled makes the button INVISIBLE, so it still takes up its space.
        Button feedbackBtn = (Button) ((ViewGroup) findViewById(R.id.last_activity_links_layout)).findViewById(R.id.feedback_btn);
        ChaseApplication app = (ChaseApplication) getApplication();
        if (app.session == null) {
            app.session = new Session();
        }
        if (!app.session.profile.isFeedbackEnabled()) {
            feedbackBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The detail is saved only once it has loaded, so a recreation before the task finishes
        // fetches it again.
        if (accountDetail != null)
        {
            super.onSaveInstanceState(outState);
            outState.putSerializable("credit_facility_account_detail", accountDetail);
        }

        // Saved as the raw visibility int; onAuthenticatedCreate treats any value other than
        // VISIBLE as collapsed.
        outState.putInt("account_summary_state", detailsLayout.getVisibility());
    }

    private void showDetail(CreditFacilityAccountDetail detail)
    {
        // Kept so that onSaveInstanceState can save it. The credit limit and available balance go
        // through String.valueOf, while the outstanding text is set as returned.
        accountDetail = detail;

        // Now bind the values
        ((TextView) findViewById(R.id.accountName)).setText(accountDetail.getName());
        ((TextView) findViewById(R.id.accountType)).setText(accountDetail.getDisplayType());
        ((TextView) findViewById(R.id.credit_limit)).setText(String.valueOf(accountDetail.getCreditLimit()));
        ((TextView) findViewById(R.id.available_balance)).setText(String.valueOf(accountDetail.getAvailable()));
        ((TextView) findViewById(R.id.outstanding_balance)).setText(accountDetail.getOutstanding());
        showLoanDetails(accountDetail.getLoanDetails());
    }

    private void showLoanDetails(List<CreditFacilityAccountLoanDetail> list)
    {
        // An empty loan list shows the no-results text and hides the list; a non-empty list gets a
        // new adapter on each call.
        if (list.isEmpty())
        {
            findViewById(R.id.no_results_text).setVisibility(View.VISIBLE);
            findViewById(R.id.list_view_loan_details).setVisibility(View.GONE);
        }
        else
        {
            LoanDetailAdapter adapter = new LoanDetailAdapter(this, list);
            loanDetailList.setAdapter(adapter);
        }
    }

    /**
     * The task to retrieve the credit facility account detail.
     */
    public static class CreditFacilityAccountDetailTask extends PleaseWaitTask {

        /**
         * The outstanding value passed to the task.
         */
        private String outstandingValue;

        /**
         * params must be {account id, outstanding value}. The outstanding string is kept in a
         * field because onTaskComplete needs it after the fetch.
         */
        @Override
        protected final Object runInBackground(Object... params) {
            String selectedAccountId = (String)params[0];
            outstandingValue = (String)params[1];
            ((CreditFacilityAccountDetailActivity) activity).getApplication();
            JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication app = ChaseApplication.getInstance();

            // The service is created on first use and stored in the shared registry, so later
            // tasks reuse the same instance.
            if (serviceRegistry.creditFacilityAccountDetailService == null) {
                serviceRegistry.creditFacilityAccountDetailService =
                    new CreditFacilityAccountDetailService(context, app);
            }

            return serviceRegistry.creditFacilityAccountDetailService.fetchAccountDetail(selectedAccountId);

        }

        @Override
        protected final void onTaskComplete(Object result) {
            // A response with errors shows them in a dialog and leaves the screen unbound.
            // Otherwise the outstanding string from the intent is wrapped in a Dollar, set on the
            // detail, and the detail is shown.
            CreditFacilityAccountDetailResponse response = (CreditFacilityAccountDetailResponse) result;

            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog((CreditFacilityAccountDetailActivity) activity,
                                                 response.getErrorMessages());
            } else {

                CreditFacilityAccountDetail accountDetail = response.getDetail();
                accountDetail.setOutstandingValue(new Dollar(outstandingValue));
                ((CreditFacilityAccountDetailActivity) activity).showDetail(accountDetail);
            }
        }

    }

    /**
     * The ArrayAdapter is built with no items, so the count, the items and the row views all come
     * from loanDetails; item ids are list positions.
     */
    private class LoanDetailAdapter extends ArrayAdapter
    {
        private List<CreditFacilityAccountLoanDetail> loanDetails;
        private CreditFacilityAccountDetailActivity activity =
            CreditFacilityAccountDetailActivity.this;

        public LoanDetailAdapter(Context context, List<CreditFacilityAccountLoanDetail> objects)
        {
            super(context, R.layout.credit_facility_account_loan_detail);
            loanDetails = objects;
        }

        @Override
        public int getCount()
        {
            return loanDetails.size();
        }

        @Override
        public Object getItem(int position)
        {
            return loanDetails.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // check for a reusable view first
            View returnView = convertView;

            // A recycled row is refilled in place. All six text views are overwritten, so no
            // values from an earlier loan carry over.
            if (returnView == null)
            {
                returnView = activity.getLayoutInflater().inflate(
                    R.layout.credit_facility_account_loan_detail, null);
            }

            CreditFacilityAccountLoanDetail loanDetail = loanDetails.get(position);

            // Set Loan Number
            TextView txtView = (TextView) returnView.findViewById(R.id.numberValue);
            // Joins the label and the mask with three spaces; for example, a label "Loan #" and a
            // mask "x1234" give "Loan #   x1234".
            txtView.setText(String.format("%s   %s",
                                          getContext().getString(R.string.loan_number),
                                          loanDetail.getLoanNumMask()));

            // Set Loan Type
            txtView = (TextView) returnView.findViewById(R.id.loanTypeValue);
            txtView.setText(loanDetail.getLoanType());

            // Set Outstanding balance
            txtView = (TextView) returnView.findViewById(R.id.outstandingValue);
            txtView.setText(loanDetail.getOustandingValue());

            // Set Accrued interest
            txtView = (TextView) returnView.findViewById(R.id.interestValue);
            txtView.setText(loanDetail.getAccuredIntValue());

            // Set Interest rate
            txtView = (TextView) returnView.findViewById(R.id.interestRateValue);
            txtView.setText(loanDetail.getIntRate());

            // Set Maturity Date
            txtView = (TextView) returnView.findViewById(R.id.dueDateValue);
            txtView.setText(loanDetail.getMaturityDate());

            return returnView;
        }

    }
}
