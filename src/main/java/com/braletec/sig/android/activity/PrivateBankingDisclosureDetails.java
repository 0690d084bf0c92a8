/*
 * Shows one of four disclosure documents, chosen by the "disclosure_document_index" intent extra,
 * in a WebView with a subtitle. When no HTML is held yet, onAuthenticatedResume starts
 * RetrieveDisclosure. That task fetches the content and hands it to loadDisclosure, which fills
 * the WebView and routes every tapped link to ManagedContentActivity. The HTML is kept in the
 * saved state so a recreated instance can show it again without fetching. On a non-English device
 * locale, a language speedbump dialog is shown once, and its buttons arrive as Otto events handled
 * by the @Subscribe methods.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class PrivateBankingDisclosureDetails extends AuthenticatedNavDrawerActivity {

    private String disclosureData;
    private TextView subtitleView;

    /**
     * Stays -1 until read from the intent extra; at -1, getDocumentTitle returns null.
     */
    private int documentIndex = -1;
    /**
     * Positions must match the cases in getDocumentTitle; each name is the content id passed to
     * the content service.
     */
    private final String[] documentNames = new String[]{
            "jpm_gen_disc.html",
            "jpm_invtacct_disc.html",
            "jpm_bnkacct_disc.html",
            "jpm_credacct_disc.html"
    };

    private WebView webView;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.view_title_jpm_legal_advisories);
        inflateContentWithToolbar(R.layout.disclosuredetails);

        subtitleView = (TextView) findViewById(R.id.jp_disclosures_subtitle);

        // On recreation, the saved HTML is shown at once, and the index is read again from the
        // intent extra.
        if (savedInstanceState != null) {
            disclosureData = savedInstanceState.getString("disclosureData");
            documentIndex = getIntent().getExtras().getInt("disclosure_document_index");
            loadDisclosure(disclosureData);
        }
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();

        // Fetches only when no HTML is held yet. After a successful load, disclosureData is set,
        // so later resumes do not fetch again; empty content would be fetched again on every
        // resume.
        if (StringUtil.isNullOrEmpty(disclosureData)) {
            this.documentIndex = getIntent().getExtras().getInt("disclosure_document_index");
            executeTask(RetrieveDisclosure.class, new String[]{documentNames[documentIndex]});
        }

        new AppFlavor();
        String currentLanguage = Locale.getDefault().getLanguage();
        // Shown when the default locale's language is not English and the inherited speedbumpShown
        // flag is not yet set; the flag is set right after.
        boolean shouldShowSpeedbump = !currentLanguage.equalsIgnoreCase("EN") &&
                !speedbumpShown;
        if (shouldShowSpeedbump) {
            ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
            speedbumpShown = true;
        }

    }

    /**
     * Called both from the saved-state path and from the task's result. The WebView is looked up
     * and the client replaced on each call.
     */
    private void loadDisclosure(final String data) {
        disclosureData = data;
        updateSubtitle();
        webView = (WebView) findViewById(R.id.jp_disclosures_details_content);
        webView.loadData(disclosureData, "text/html", "utf-8");
        final PrivateBankingDisclosureDetails activity = this;
        WebViewClient client = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getBaseContext(), ManagedContentActivity.class);
                intent.putExtra("webUrl", url);
                activity.startActivity(intent);
                return true;
            }
        };
        webView.setWebViewClient(client);
        updateSubtitle();
    }

    private void updateSubtitle() {
        subtitleView = (TextView) findViewById(R.id.jp_disclosures_subtitle);
        // Prefixes the title with an asterisk, for example "Title" becomes "*Title".
        subtitleView.setText(String.format("*%s", getDocumentTitle()));
    }

    private String getDocumentTitle() {

        switch (this.documentIndex) {
            case 0:
                return getString(R.string.view_title_jpm_general_disclosures);
            case 1:
                return getString(R.string.view_title_jpm_disclosures_investment);
            case 2:
                return getString(R.string.view_title_jpm_bank_disclosures);
            case 3:
                return getString(R.string.view_title_jpm_disclosures_credit);
        }

        return null;
    }

    /**
     * Saving the HTML lets onAuthenticatedCreate redisplay it and lets onAuthenticatedResume skip
     * the fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("disclosureData", disclosureData);
        outState.putInt("disclosure_document_index", documentIndex);
    }

    /**
     * The positive button of the language speedbump clears the shared speedbumpActive flag and
     * closes this screen. Events with other tags are ignored.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent evt) {
        if (evt.tag.contentEquals("dialogLanguageSpeedbumpLink")) {
            //close the current activity
            JPActivity.speedbumpActive = false;
            finish();
        }
    }


    @Subscribe
    public void onNeutralButtonClick(AlertDialogNeutralEvent evt) {
        // The neutral button opens the URL made from the JPService property plus a string resource
        // in an ACTION_VIEW intent.
        if (evt.tag.contentEquals("dialogLanguageSpeedbumpLink")) {

            final String espanolColURL = (JPService.getEspanolColProperty(
                    ChaseApplication.getInstance(), getBaseContext()) + getString(R.string.espanol_colegio_url));

            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(espanolColURL)));
        }
    }

    /**
     * Same flow as the privacy notice task: it creates the content service on first use in the
     * shared registry and passes false as the second fetch argument.
     */
    public static class RetrieveDisclosure extends PleaseWaitTask {

        @Override
        protected final Object doInBackground(Object... params) {
            String[] ids = (String[]) params;
            ((PrivateBankingDisclosureDetails) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.contentService == null) {
                registry.contentService = new ContentService(applicationContext, application);
            }

            return registry.contentService.fetchContent(ids[0], false);
        }

        @Override
        protected final void onPostExecute(Object resultObj) {
            // A null result shows an error dialog that finishes the activity. A response with
            // errors shows its messages and still passes the content to loadDisclosure.
            ContentResponse response = (ContentResponse) resultObj;
            super.onPostExecute(response);

            if (response == null) {
                UiHelper.showErrorFinishActivityResDialog((PrivateBankingDisclosureDetails) activity,
                        com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            } else if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog((PrivateBankingDisclosureDetails) activity,
                        response.getErrorMessages());
            }

            ((PrivateBankingDisclosureDetails) activity).loadDisclosure(response.getContent());
        }
    }
}
