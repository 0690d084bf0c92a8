/*
 * Hosts a PaperlessFragment for a paperless enrollment intercept and feeds it through
 * PaperlessMediator. The mediator reports fixed answers and reads or writes the activity's
 * paperlessResponse through a weak reference. The response comes from the "paperless_response"
 * intent extra on first creation and from saved state after recreation. Otto @Subscribe handlers
 * react to dialog buttons by tag. Back and up show a cancel dialog while the fragment has pending
 * changes.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.fragment.IMediatorPaperless;
import com.braletec.sig.android.fragment.PaperlessFragment;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public class PaperlessInterceptSettingsActivity extends AuthenticatedNavDrawerActivity {
    
    /**
     * Shared with the mediator and saved in onSaveInstanceState, so the fragment sees the same
     * response across recreation.
     */
    private PaperlessResponse paperlessResponse;
    private PaperlessFragment paperlessFragment;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        // The content_main container used by the fragment transaction comes from this layout.
        inflateContentWithToolbar(R.layout.paperless_full_frag);
        setTitle(R.string.settings_paperless);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // A null bundle means a fresh start: the fragment is created and added. Otherwise the
        // fragment manager has already restored it.
        if (savedInstanceState == null) {
            paperlessResponse = (PaperlessResponse) getIntent().getSerializableExtra("paperless_response");

            paperlessFragment = new PaperlessFragment();
            // The mediator is attached before the transaction is committed, giving the fragment
            // its link back to this activity.
            paperlessFragment.mediator = new PaperlessMediator(this);

            // The "paperless" tag is how the restored fragment is found again after recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.content_main, paperlessFragment, "paperless").commit();
        } else {
            // Uses the same "paperlessResponse" key written in onSaveInstanceState.
            paperlessResponse = (PaperlessResponse) savedInstanceState.getSerializable("paperlessResponse");
            paperlessFragment = (PaperlessFragment) getSupportFragmentManager().findFragmentByTag("paperless");
        }
    }

    private static class PaperlessMediator implements IMediatorPaperless {

        /**
         * Held weakly so the mediator does not keep a finished activity alive. Each call then
         * reads get(), which is null once the activity has been collected.
         */
        private WeakReference<Activity> activityRef;

        PaperlessMediator(PaperlessInterceptSettingsActivity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void setActivity(Activity activity) {
            // Replaces the reference, for example with a new activity instance after recreation.
            activityRef = new WeakReference<Activity>(activity);
        }

        /**
         * Fixed answers for this screen: the user is not paperless, not enrolled, is eligible, and
         * the state counts as changed.
         */
        @Override
        public boolean isPaperless() {
            return false;
        }

        @Override
        public boolean isChanged() {
            return true;
        }

        @Override
        public boolean isEnrolled() {
            return false;
        }

        @Override
        public PaperlessResponse getResponse() {
            PaperlessInterceptSettingsActivity activity = (activityRef != null) ? (PaperlessInterceptSettingsActivity) activityRef.get() : null;
            // Reads the field from the referenced activity, so the fragment and the activity share
            // one response.
            return activity.paperlessResponse;
        }

        @Override
        public void setPaperlessResponse(PaperlessResponse paperlessResponse) {
            PaperlessInterceptSettingsActivity activity = (activityRef != null) ? (PaperlessInterceptSettingsActivity) activityRef.get() : null;
            activity.paperlessResponse = paperlessResponse;
        }

        @Override
        public boolean isEligible() {
            return true;
        }

        /**
         * Nothing to persist here.
         */
        @Override
        public void save() {
        }

        @Override
        public void reset() {
            // Shows the paperless consent dialog on the referenced activity. Its positive button
            // arrives as the "dialogPaperlessConsent" event and navigates up.
            ChaseDialogFragment.show(
                    CoreDialogUtil.createPaperlessConsent(activityRef != null ? (PaperlessInterceptSettingsActivity) activityRef.get() : null),
                    activityRef != null ? (PaperlessInterceptSettingsActivity) activityRef.get() : null);
        }

        @Override
        public void onFinished() {
            PaperlessInterceptSettingsActivity activity = (activityRef != null) ? (PaperlessInterceptSettingsActivity) activityRef.get() : null;
            // CLEAR_TOP returns to an existing AccountsActivity in the back stack, clearing the
            // activities above it, and then this screen finishes.
            activity.startActivity(new Intent(activity, AccountsActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }

        @Override
        public String getTitle() {
            PaperlessInterceptSettingsActivity activity = (activityRef != null) ? (PaperlessInterceptSettingsActivity) activityRef.get() : null;
            return activity.getString(R.string.pref_paperless);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nothing is written, and CREATOR builds a mediator with no activity reference until
         * setActivity is called.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Parcelable.Creator<PaperlessMediator> CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new PaperlessMediator();
            }

            @Override
            public Object[] newArray(int size) {
                return new PaperlessMediator[size];
            }
        };

        protected PaperlessMediator() {
        }
    }

    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String tag = event.tag;
        // Events are told apart by dialog tag. A tag matching neither branch is ignored.
        if (tag.contentEquals("dialogLanguageSpeedbump")) {
            // Clears the inherited speedbumpActive flag once the language speedbump is accepted.
            speedbumpActive = false;
        } else if (tag.contentEquals("dialogPaperlessConsent")) {
            navigateUp();
        }
    }

    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
        // Declining the language speedbump downloads the sample paperless PDF. ContentService is
        // created in the registry on first use, then resolves the URL for
        // "path_paperless_sample_pdf".
        if (event.tag.contentEquals("dialogLanguageSpeedbump")) {
            getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.contentService == null) {
                registry.contentService = new ContentService(applicationContext, application);
            }
            executeTask(DownloadFileTask.class,
                    new String[]{registry.contentService.getCq5Url("path_paperless_sample_pdf")});
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pending changes turn up into a cancel dialog. shouldNavigateUpOnDismiss is true here
            // and false from back.
            if (paperlessFragment != null && paperlessFragment.hasPendingChanges()) {
                Bundle args = new Bundle();
                args.putBoolean("shouldNavigateUpOnDismiss", true);
                showDialogFragment("dialogCancelPaperlessSetting", args);
                return true;
            }
        }
        // Other items, or up with no pending changes, keep the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (paperlessFragment != null && paperlessFragment.hasPendingChanges()) {
            Bundle args = new Bundle();
            args.putBoolean("shouldNavigateUpOnDismiss", false);
            showDialogFragment("dialogCancelPaperlessSetting", args);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onAuthenticatedCreate when savedInstanceState is not null.
        outState.putSerializable("paperlessResponse", paperlessResponse);
    }
}
