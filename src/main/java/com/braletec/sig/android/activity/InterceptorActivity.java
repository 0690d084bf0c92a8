/*
 * Offers paperless enrollment for the accounts carried in a PromotionsResponse.
 * onAuthenticatedCreate sets a background, wires five buttons to one click listener, and takes the
 * response from the intent on first creation or from saved state afterwards. It then lists the
 * personal and business accounts and starts a task that acknowledges the promotion. The enroll
 * button builds one update request per account entry and runs UpdatePaperlessTask; on success it
 * opens the confirmation screen. The other buttons fetch legal text, download a sample PDF, open
 * settings or close. ContentService and EnrollmentPaperlessService are created lazily in the
 * application's shared service registry, so any helper here can be first to need them.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.AccountPreferences;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.ui.PromotionsResponse;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.EnrollmentPaperlessService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LegalContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.BlurBuilder;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.uicore.view.LinearListView;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Tags the screen with the value "paperlessintercept" through the ScreenDetail annotation.
 */
@ScreenDetail(
values = "paperlessintercept"
)
public class InterceptorActivity extends AuthenticatedActivity {

    /**
     * Shows one row per AccountPreferences in the list it wraps, as nickname followed by mask in
     * parentheses.
     */
    public static class AccountAdapter extends BaseAdapter {

        private ArrayList accounts;
        private LayoutInflater inflater;

        public int getCount() {
            return accounts.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. For example, nickname Savings and mask x6789
            // give the text "Savings (x6789)".
            convertView = inflater.inflate(R.layout.interceptor_convert_view, parent, false);
            String account = String.format("%s (%s)", new Object[]{
                ((AccountPreferences)accounts.get(position)).getNickName(), ((AccountPreferences)accounts.get(position)).getMask()
            });
            ((TextView)convertView.findViewById(R.id.account_text)).setText(account);
            return convertView;
        }

        /**
         * preferences must be non-null and hold only AccountPreferences, because getCount sizes it
         * and getView casts each element.
         */
        public AccountAdapter(InterceptorActivity activity, ArrayList preferences) {
            accounts = null;
            inflater = activity.getLayoutInflater();
            accounts = preferences;
        }
    }

    /**
     * Fetches legal agreement content off the UI thread. On success it opens
     * PaperlessLegalAgreementActivity with a URL built from two environment values and the
     * returned HTML path.
     */
    public static class GetLegalAgreementsTask extends CancelablePleaseWaitTask {

        private ContentService contentService;

        protected final Object doInBackground(Object... params) {
            ((InterceptorActivity)activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The service is kept in the task's field because onPostExecute reads its context and
            // application info to look up the "cq5" environment URL.
            if (registry.contentService == null) {
                registry.contentService = new ContentService(context, application);
            }
            contentService = registry.contentService;
            return contentService.fetchLegalAgreementContent();
        }

        protected final void onPostExecute(Object result) {
            LegalContentResponse response = (LegalContentResponse)result;
            // Checks run in order: a null result means no connection, service errors come next,
            // and a blank HTML path means required information is missing.
            if(response == null) {
                UiHelper.showUnableToConnectDialog(activity);
                return;
            }
            if(response.hasErrors()) {
                List<IServiceError> list = response.getErrorMessages();
                UiHelper.showErrorListDialog(activity, list);
                return;
            }
            if(!StringUtil.isBlank(response.getHtmlPath())) {
                String embUrl = ((ChaseApplication)((InterceptorActivity)activity).getApplication()).getEnvironmentValue("emb");
                Object[] args = new Object[3];
                args[0] = embUrl;
                JPService service = contentService;
                args[1] = ApplicationProperties.getInstance(service.context).getEnvironmentUrl(service.applicationInfo, "cq5");
                args[2] = response.getHtmlPath();
                // With emb value E, cq5 value C and path P, the URL is
                // "E/content.html?contentUrl=C/P"; the parts are joined without any encoding.
                String url = String.format("%s/content.html?contentUrl=%s/%s", args);
                Intent intent = new Intent(activity, PaperlessLegalAgreementActivity.class);
                intent.putExtra("webUrl", url);
                // The title is passed as a string resource id, an int extra, not as text.
                intent.putExtra("viewTitle", R.string.enroll_paperless_eped_legal_document_title);
                ((InterceptorActivity)activity).startActivity(intent);
                return;
            }
            UiHelper.showErrorDialog((InterceptorActivity)activity, R.string.paperless_missing_required_info);
        }
    }

    /**
     * Tells the enrollment service that the promotion's offer was shown. The result is ignored
     * because onPostExecute is empty.
     */
    public static class InterceptorAcknowledgementTask extends ActivityTask {

        protected final Object doInBackground(Object... params) {
            ((InterceptorActivity)activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if(registry.enrollmentPaperlessService == null) {
                registry.enrollmentPaperlessService = new EnrollmentPaperlessService(context, application);
            }
            // Reads promotionsResponse, so onAuthenticatedCreate must set it before this task is
            // executed.
            return registry.enrollmentPaperlessService.acknowledgePaperlessPromotion(((InterceptorActivity)activity).promotionsResponse.getOfferDetail());
        }

        protected final void onPostExecute(Object result) {
        }
    }

    public static class UpdatePaperlessTask extends PleaseWaitTask {

        /**
         * params is cast to Hashtable[], so callers must pass a Hashtable array, as
         * updatePaperless does. Only the first table is sent.
         */
        protected final Object doInBackground(Object... params) {
            Hashtable[] hashtables = (Hashtable[])params;
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if(registry.enrollmentPaperlessService == null) {
                registry.enrollmentPaperlessService = new EnrollmentPaperlessService(context, application);
            }
            return registry.enrollmentPaperlessService.updatePaperlessEnrollment(hashtables[0]);
        }

        /**
         * A null result shows the connection dialog, service errors show an error list, and
         * anything else counts as success and opens the confirmation screen.
         */
        protected final void onPostExecute(Object result) {
            PaperlessResponse response = (PaperlessResponse)result;
            if(response == null) {
                UiHelper.showUnableToConnectDialog(activity);
                return;
            }
            if(response.hasErrors()) {
                List<IServiceError> list = response.getErrorMessages();
                UiHelper.showErrorListDialog(activity, list);
                return;
            }
            InterceptorActivity.showConfirmation((InterceptorActivity)activity);
        }
    }


    /**
     * The adapters are non-null only when bindAccounts found that group, and updatePaperless uses
     * that as the sign that the matching account list is set.
     */
    private AccountAdapter personalAdapter;
    private List<AccountPaperlessDetailResponse> personalAccounts;
    private LinearListView personalAccountsList = null;
    private AccountAdapter businessAdapter;
    private List<AccountPaperlessDetailResponse> businessAccounts;
    private LinearListView businessAccountsList = null;
    private PromotionsResponse promotionsResponse = null;

    /**
     * Builds the single click listener that onAuthenticatedCreate attaches to all five buttons.
     */
    public InterceptorActivity() {
        final InterceptorActivity activity = this;
        clickListener = new View.OnClickListener() {

            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                switch(view.getId()) {
                    // Clicks from any other view are tracked but otherwise ignored.
                    default:
                        return;

                    case R.id.paperless_intercept_close: 
                        activity.finish();
                        return;

                    case R.id.paperless_intercept_agreement: 
                        activity.executeTask(GetLegalAgreementsTask.class, new Object[0]);
                        return;

                    case R.id.paperless_intercept_sample: 
                        // The sample PDF address is looked up at click time from the content
                        // service's "path_paperless_sample_pdf" entry.
                        activity.executeTask(DownloadFileTask.class, new String[] {
                            InterceptorActivity.getSamplePdfPath(activity)
                        });
                        return;

                    case R.id.paperless_intercept_enroll: 
                        InterceptorActivity.updatePaperless(activity);
                        return;

                    case R.id.paperless_intercept_settings: 
                        InterceptorActivity.openSettings(activity);
                        return;
                }
            }
        };
    }


    /**
     * A group counts as present only when its list is non-null and non-empty, so a group with an
     * empty list gets no adapter and no rows.
     */
    private void bindAccounts(PromotionsResponse response) {
        boolean business;
        boolean personal;
        if(response.getBusinessAccounts() != null && response.getBusinessAccounts().size() > 0)
            business = true;
        else
            business = false;
        if(response.getPersonalAccounts() != null && response.getPersonalAccounts().size() > 0)
            personal = true;
        else
            personal = false;
        // With both groups there are two headings. Otherwise one heading is set and the second
        // heading view is hidden.
        if(business && personal) {
            TextView headingView = (TextView)findViewById(R.id.textview);
            Integer headingId = Integer.valueOf(R.string.interceptor_integer_2);
            String heading = getBaseContext().getResources().getString(headingId.intValue());
            headingView.setText(heading);
            headingView = (TextView)findViewById(R.id.textview_2);
            headingId = Integer.valueOf(R.string.interceptor_integer);
            heading = getBaseContext().getResources().getString(headingId.intValue());
            headingView.setText(heading);
        } else {
            TextView headingView = (TextView)findViewById(R.id.textview);
            Integer headingId = Integer.valueOf(R.string.interceptor_integer_3);
            String heading = getBaseContext().getResources().getString(headingId.intValue());
            headingView.setText(heading);
            findViewById(R.id.textview_2).setVisibility(View.GONE);
        }
        if(personal) {
            // Each account response may carry several preferences, and all of them are flattened
            // into one list. For example, accounts holding 2 and 1 preferences give 3 rows.
            ArrayList personalPreferences = new ArrayList();
            personalAccounts = response.getPersonalAccounts();
            for(Iterator<AccountPaperlessDetailResponse> iterator = personalAccounts.iterator(); iterator.hasNext();) {
                for(AccountPreferences preferences : iterator.next().getAccountPreferences()) {
                    personalPreferences.add(preferences);
                }
            }

            personalAccountsList = (LinearListView)findViewById(R.id.personal_accounts_list);
            personalAdapter = new AccountAdapter(this, personalPreferences);
            personalAccountsList.setAdapter(personalAdapter);
        }
        if(business) {
            ArrayList businessPreferences = new ArrayList();
            businessAccounts = response.getBusinessAccounts();
            for(Iterator<AccountPaperlessDetailResponse> iterator = businessAccounts.iterator(); iterator.hasNext();) {
                for(AccountPreferences preferences : iterator.next().getAccountPreferences()) {
                    businessPreferences.add(preferences);
                }
            }

            businessAccountsList = (LinearListView)findViewById(R.id.business_accounts_list);
            businessAdapter = new AccountAdapter(this, businessPreferences);
            businessAccountsList.setAdapter(businessAdapter);
            return;
        }
    }

    /**
     * Personal requests come before business ones. If neither group was bound, an empty JSON list
     * is still sent, together with fromPage set to "intercept".
     */
    static void updatePaperless(InterceptorActivity activity) {
        ArrayList requests = new ArrayList();
        if(activity.personalAdapter != null) {
            requests.addAll(buildUpdateRequests(activity.personalAccounts));
        }
        if(activity.businessAdapter != null) {
            requests.addAll(buildUpdateRequests(activity.businessAccounts));
        }
        Hashtable parameters = new Hashtable();
        parameters.put("jsonRequest", Json.toJson(requests));
        parameters.put("fromPage", "intercept");
        activity.executeTask(UpdatePaperlessTask.class, new Hashtable[] { parameters });
    }

    /**
     * Builds one table per account response: the ids of all its preferences, isPaperless set to
     * true, and its accPrefId. For example, an account with preference ids A and B gives
     * accountIds [A, B]. The list must be non-null.
     */
    private static ArrayList buildUpdateRequests(List accounts) {
        ArrayList requests = new ArrayList();
        for(int i = 0; i < accounts.size(); i++) {
            AccountPaperlessDetailResponse account = (AccountPaperlessDetailResponse)accounts.get(i);
            Hashtable request = new Hashtable();
            ArrayList accountIds = new ArrayList();
            Iterator iterator = account.getAccountPreferences().iterator();
            // Walks every preference of the account; the loop ends as soon as the iterator has no
            // next element.
            do {
                if(!iterator.hasNext())
                    break;
                AccountPreferences preferences = (AccountPreferences)iterator.next();
                accountIds.add(preferences.getAccountId());
            } while(true);
            request.put("accountIds", accountIds);
            request.put("isPaperless", Boolean.valueOf(true));
            request.put("accPrefId", account.getaccPrefId());
            requests.add(request);
        }

        return requests;
    }

    /**
     * Passes the enrollment email on. Finishing this activity means Back does not return to the
     * offer.
     */
    static void showConfirmation(InterceptorActivity activity) {
        Intent intent = new Intent(activity, InterceptorConfirmationActivity.class);
        intent.putExtra("paperless_email", activity.promotionsResponse.getEmail());
        activity.startActivity(intent);
        activity.finish();
    }

    static void openSettings(InterceptorActivity activity) {
        activity.startActivity(new Intent(activity, PaperlessInterceptSettingsActivity.class));
        activity.finish();
    }

    /**
     * Creates the content service on first use, as the legal-agreement task does, and returns its
     * URL for the sample PDF key.
     */
    static String getSamplePdfPath(InterceptorActivity activity) {
        activity.getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context context = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication application = ChaseApplication.getInstance();
        if(registry.contentService == null) {
            registry.contentService = new ContentService(context, application);
        }
        return registry.contentService.getCq5Url("path_paperless_sample_pdf");
    }

    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_interceptor);
        // The name, when set, refers to a file in the app's private files directory; when it is
        // null, the bundled drawable is used.
        String fileName = PreferencesHelper.getGeoBackgroundImageUrl();
        ImageView background = (ImageView)findViewById(R.id.imageview);
        if(fileName == null) {
            background.setImageResource(R.drawable.ic_interceptor);
        } else {
            try {
                FileInputStream stream = new FileInputStream(getFilesDir() + "/" + fileName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_4444 stores two bytes per pixel instead of four, halving the decoded
                // bitmap's memory.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                Bitmap decoded;
                try {
                    decoded = BitmapFactory.decodeStream(stream, null, options);
                } finally {
                    try {
                        stream.close();
                    } catch(IOException ignored) {
                    }
                }
                Bitmap bitmap = BlurBuilder.blurBitmap(this, decoded);
                // When blurring returns null, the background falls back to the bundled drawable.
                if(bitmap != null)
                    background.setImageBitmap(bitmap);
                else
                    background.setImageResource(R.drawable.ic_interceptor);
            }
            catch(FileNotFoundException e) {
                // A missing cached file also falls back to the bundled drawable.
                background.setImageResource(R.drawable.ic_interceptor);
            }
        }
        // Landscape adds left and right margins of landscape_intercept_padding.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout content = (RelativeLayout)findViewById(R.id.relativelayout);
            // The cast requires the content layout's parent to be a FrameLayout; any other parent
            // throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)content.getLayoutParams();
            int padding = getResources().getDimensionPixelSize(R.dimen.landscape_intercept_padding);
            layoutParams.setMargins(padding, 0, padding, 0);
            content.setLayoutParams(layoutParams);
        }
        View view = findViewById(R.id.paperless_intercept_agreement);
        view.setOnClickListener(clickListener);
        view = findViewById(R.id.paperless_intercept_sample);
        view.setOnClickListener(clickListener);
        view = findViewById(R.id.paperless_intercept_enroll);
        view.setOnClickListener(clickListener);
        view = findViewById(R.id.paperless_intercept_settings);
        view.setOnClickListener(clickListener);
        view = findViewById(R.id.paperless_intercept_close);
        view.setOnClickListener(clickListener);
        // On first creation the response comes from the intent extra. After recreation it comes
        // from the bundle that onSaveInstanceState wrote under the same key.
        if(savedInstanceState == null && getIntent() != null && getIntent().getSerializableExtra("paperlessResponse") != null) {
            promotionsResponse = (PromotionsResponse)getIntent().getSerializableExtra("paperlessResponse");
        } else {
            promotionsResponse = (PromotionsResponse)savedInstanceState.getSerializable("paperlessResponse");
        }
        // Runs after promotionsResponse is set, because both bindAccounts and the acknowledgement
        // task read it.
        bindAccounts(promotionsResponse);
        executeTask(InterceptorAcknowledgementTask.class, new Object[0]);
        ((ChaseApplication)getApplication()).initialized = false;
    }

    /**
     * Saves the response so that a recreated activity, for example after rotation, can rebind the
     * same accounts.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("paperlessResponse", promotionsResponse);
    }

    /**
     * Assigned once in the constructor and shared by all five buttons, which are told apart by
     * view id.
     */
    private final View.OnClickListener clickListener;

}
