/*
 * Shows a legal agreement page in a web view and lets the user accept it or leave the app.
 * onResume takes the pending agreement from the session's cached or current profile, gets the
 * shared agreements service and wires the two buttons. Accepting runs AcceptAgreementTask; on
 * success it starts RequireProfileTask to reload the profile. If the reloaded profile has another
 * agreement, that page loads in place; if not, PaperlessAccountTask checks paperless status and
 * either returns a result to the caller or opens EnrollmentActivity. The static nested tasks reach
 * the enrollment flag, the agreement and the service through their activity reference.
 */
package com.braletec.sig.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.Profile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.AbstractProfileResponse;
import com.braletec.sig.android.service.EnrollmentPaperlessService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.ServiceError;
import com.braletec.sig.android.service.agreements.AgreementsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.StepProgressView;
import com.squareup.otto.Subscribe;

import java.util.List;

@EnglishOnlySupported("colsa")
@ScreenDetail(values = "legal-agreement/detail")
public class ColsaAgreementsActivity extends ManagedContentActivity
{
    /**
     * Taken from the service registry in onResume and used in the background by
     * AcceptAgreementTask to post the acceptance and by RequireProfileTask for its application
     * info.
     */
    private AgreementsService agreementsService;
    /**
     * The agreement on screen. onResume sets it from the session profile, loadContentFromBundle
     * uses the intent's extra only while it is still null, and RequireProfileTask replaces it with
     * the next pending agreement.
     */
    private Agreement agreement;
    /**
     * True only when the intent's enrollment extra is true. It picks dialog 12's message, hides
     * the options menu, and makes the profile reload skip the cached session. It also decides
     * whether the tasks finish with a result or start EnrollmentActivity.
     */
    private boolean enrollment;

    protected final void onContentHook()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each session lookup here creates an empty Session when none exists, so the reads below
        // always have a Session object to use.
        ChaseApplication chaseApplication = (ChaseApplication) getApplication();
        if (chaseApplication.session == null)
        {
            chaseApplication.session = new Session();
        }

        // A cached profile wins over session.profile. After an accept, RequireProfileTask stores
        // the refreshed profile carrying the next agreement there, so a resume shows that
        // agreement.
        if (chaseApplication.session.cachedProfile != null)
        {
            ChaseApplication application = (ChaseApplication) getApplication();
            if (application.session == null)
            {
                application.session = new Session();
            }
            agreement = application.session.cachedProfile.getAgreement();
        }
        else
        {
            ChaseApplication application = (ChaseApplication) getApplication();
            if (application.session == null)
            {
                application.session = new Session();
            }
            agreement = application.session.profile.getAgreement();
        }

        // The agreements service is created only when the registry has none and is stored there,
        // so later resumes reuse the same instance.
        JPServiceRegistry registry = ((ChaseApplication) getApplication()).getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication chaseApplication1 = ChaseApplication.getInstance();
        if (registry.agreementsService == null)
        {
            registry.agreementsService = new AgreementsService(applicationContext, chaseApplication1);
        }
        agreementsService = registry.agreementsService;

        // The two buttons were wired the wrong way round: this one asks to decline, the other accepts.
        Button accept = (Button) findViewById(R.id.legal_agreement_decline_button);
        // Each button is wired only if the layout contains it; a missing one is skipped without
        // error.
        if (accept != null)
        {
            accept.setVisibility(View.VISIBLE);
            final ColsaAgreementsActivity agreementsActivity = this;
            accept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    // Dialog 11 offers Exit, which logs out, and Continue, which only dismisses
                    // and leaves the page open.
                    agreementsActivity.showDialog(11);
                }
            });

        }

        Button decline = (Button) findViewById(R.id.legal_agreement_accept_button);
        if (decline != null)
        {
            decline.setVisibility(View.VISIBLE);
            final ColsaAgreementsActivity agreementsActivity = this;
            decline.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    // The agreement field is read at click time, so this uses whichever agreement
                    // was loaded last. None is left once the last one was accepted.
                    if (agreementsActivity.agreement != null)
                    {
                        // The code goes in as the task's only parameter, and AcceptAgreementTask
                        // reads it as element 0.
                        agreementsActivity.executeTask(AcceptAgreementTask.class, new String[]{agreementsActivity.agreement.getCode()});
                    }
                }
            });

        }
    }

    @Override
    protected void onPause()
    {
        // Dismisses any please-wait dialog a running task has shown before the screen leaves the
        // foreground.
        super.onPause();
        UiHelper.dismissPleaseWaitDialog(this);
    }

    @Override
    protected final void setContentLayout()
    {
        inflateContentWithToolbar(R.layout.webview);
        // The agreement page is loaded with the session's cookies before onResume would start the cookie sync.
        CookieSyncManager.createInstance(this);

        // The step indicator is shown whenever the intent carries an enrollment extra, whatever
        // its value; only the value itself goes into the enrollment field.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("enrollment"))
        {
            enrollment = getIntent().getBooleanExtra("enrollment", false);
            StepProgressView sp = (StepProgressView) findViewById(R.id.step_progess);
            sp.setVisibility(View.VISIBLE);
            sp.setProgress(4, 5);
        }
    }

    @Override
    protected final void loadContentFromBundle(Bundle bundle)
    {
        // The intent's agreement extra is a fallback, read only when no agreement was taken from
        // the session.
        if (agreement == null)
        {
            agreement = (Agreement) getIntent().getExtras().getSerializable("agreement");
        }

        // Title and page both come from the same agreement, and the page is loaded with the
        // session cookies.
        setTitle(agreement.getName());
        loadUrlWithCookies(agreement.getContentUrl());
    }

    @Override
    protected final void applyViewTitle(Bundle state)
    {
        // Falls back to a fixed title while no agreement is loaded.
        setTitle(agreement != null ? agreement.getName() : "Chase");
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        AlertDialog alertDialog;
        String dialogMessage;
        // Dialogs shown with showDialog are built once and then reused, so each showing resets the
        // message here. Dialog 12 gets the enrollment message only in enrollment mode; ids other
        // than 11 and 12 keep what onCreateDialog built.
        if (11 == id)
        {
            alertDialog = (AlertDialog) dialog;
            dialogMessage = getString(R.string.dialog_completing_move_money_all_message);
        }
        else if (12 == id)
        {
            alertDialog = (AlertDialog) dialog;
            if (this.enrollment)
            {
                dialogMessage = getString(R.string.dialog_completing_enrollement_message);
            }
            else
            {
                dialogMessage = getString(R.string.dialog_completing_move_money_all_message);
            }
        }
        else
        {
            return;
        }

        alertDialog.setMessage(dialogMessage);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        // Three dialogs are built here: 11 from the decline button, 12 from Back or Up, and 1 from
        // a page-load error.
        if (11 == id)
        {
            String completeMessage = getString(R.string.dialog_completing_move_money_all_message);

            JPDialog.Builder builder = new JPDialog.Builder(this);
            final ColsaAgreementsActivity agreementsActivity = this;
            builder.setMessage(completeMessage)
                    .setCancelable(true)
                    .setTitle(getString(R.string.dialog_moving_title))
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // Exit logs the user out; Continue below only closes the dialog,
                            // leaving the agreement on screen.
                            agreementsActivity.logout(false);
                        }
                    })
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            dialog.dismiss();
                        }
                    });

            dialog = builder.create();

        }

        else if (12 == id)
        {
            // Dialog 12 is built with the enrollment message; onPrepareDialog replaces it when the
            // screen is not in enrollment mode.
            String completeMessage = getString(R.string.dialog_completing_enrollement_message);

            JPDialog.Builder builder = new JPDialog.Builder(this);
            final ColsaAgreementsActivity agreementsActivity = this;
            builder.setMessage(completeMessage)
                    .setCancelable(true)
                    .setTitle(getString(R.string.dialog_moving_title))
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            agreementsActivity.logout(false);
                        }
                    })
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            dialog.dismiss();
                        }
                    });

            dialog = builder.create();

        }

        else if (id == 1)
        {
            String webServiceError = ChaseApplication.getInstance()
                    .getString(com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            JPDialog.Builder builder = new JPDialog.Builder(this);
            final ColsaAgreementsActivity activity = this;
            // This dialog cannot be cancelled, so its OK button, which logs out, is the only way
            // to close it.
            builder.setMessage(webServiceError).setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    BehaviorAnalyticsAspect.getInstance();
                                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                    activity.logout(false);
                                }
                            });
            dialog = builder.create();
        }
        else
        {
            // Any other id is built by the superclass.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * @return true if any of the given accounts is not paperless
     */
    private static boolean hasNonPaperlessAccount(List<AccountPaperlessDetailResponse> personalAccounts,
            List<AccountPaperlessDetailResponse> businessAccounts)
    {
        // A null list counts as having no accounts. Personal accounts are checked first, and the
        // method returns on the first account whose getIsPaperless is false. Example: personal
        // [paperless] and business [paper] gives true; two null lists give false.
        if (personalAccounts != null)
        {
            for (AccountPaperlessDetailResponse account : personalAccounts)
            {
                if (!account.getIsPaperless())
                {
                    return true;
                }
            }
        }

        if (businessAccounts != null)
        {
            for (AccountPaperlessDetailResponse account : businessAccounts)
            {
                if (!account.getIsPaperless())
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens dialog 12 instead of leaving. Returning true marks Back as consumed; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            showDialog(12);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The Up button goes to the same dialog as Back, so every way out of the page passes
        // through the Exit or Continue choice.
        switch (item.getItemId())
        {
            case android.R.id.home:
                showDialog(12);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final void showErrorPage(WebView view, String description)
    {
        // Any page-load error shows dialog 1, whose only button logs out.
        showDialog(1);
    }

    @Override
    protected final boolean shouldOpenPdfExternally()
    {
        return true;
    }

    public static class AcceptAgreementTask extends CancelablePleaseWaitTask
    {
        @Override
        protected final Object doInBackground(Object... params)
        {
            // params is the String[] built by the accept button handler, and only the first code
            // is sent.
            String[] agreementCodes = (String[]) params;
            return ((ColsaAgreementsActivity) activity).agreementsService.acceptAgreement(agreementCodes[0]);
        }

        @Override
        protected final void onTaskComplete(Object response)
        {
            JPResponse jpResponse = (JPResponse) response;
            // On an error only the first error message is tracked and shown. The page and buttons
            // stay as they were, so the user can press accept again.
            if (jpResponse.hasErrors())
            {
                // Display the service error message
                ColsaAgreementsActivity agreementsActivity = (ColsaAgreementsActivity) activity;
                IServiceError serviceError = (IServiceError) jpResponse.getErrorMessages().get(0);
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackServiceError(serviceError);
                UiHelper.showServiceErrorDialog(agreementsActivity, serviceError);
            }
            else
            {
                // Agreement has been accepted; reload the profile
                ((ColsaAgreementsActivity) activity).executeTask(RequireProfileTask.class, new String[0]);
            }
        }
    }

    public static class RequireProfileTask extends PleaseWaitTask
    {
        @Override
        protected final Object doInBackground(Object... indexSet)
        {
            // loadProfile gets true outside enrollment and false during it.
            boolean useCachedSession = !((ColsaAgreementsActivity) activity).enrollment;
            JPService service = ((ColsaAgreementsActivity) activity).agreementsService;
            ChaseApplication chaseApplication = (ChaseApplication) ((ColsaAgreementsActivity) activity).getApplication();
            if (chaseApplication.session == null)
            {
                chaseApplication.session = new Session();
            }
            Session session = chaseApplication.session;
            ColsaAgreementsActivity.getFlavor();
            ProfileService profileService = AppFlavor.getProfileService();
            AbstractProfileResponse profileResp = profileService.loadProfile(useCachedSession);
            IProfile profile = profileResp.getProfile();
            // session.profile is replaced on every load, even when the response carries errors.
            session.profile = profile;

            // If the reloaded profile still has an agreement, a refreshed copy becomes
            // cachedProfile. onPostExecute and onResume read the next agreement from it. A reloaded
            // profile without one clears it.
            if (profile != null && profile.getAgreement() != null)
            {
                session.cachedProfile = session.refreshProfile(false, profileService).getProfile();
            }
            else if (profile != null)
            {
                session.cachedProfile = null;
            }

            // If the load succeeded and no agreement is left, a Profile with an empty loan account
            // list gets an extra no-accounts error. onTaskComplete then shows it in the error
            // list.
            if (!profileResp.hasErrors() && profile.getAgreement() == null)
            {
                if (profile instanceof Profile)
                {
                    if (profile.getLoanAccounts().size() <= 0)
                    {
                        ServiceError error = new ServiceError(service.applicationInfo.getNoAccountsErrorMessage(), true);
                        profileResp.addError(error);
                    }
                }
            }

            return profileResp;
        }

        @Override
        protected final void onTaskComplete(Object response)
        {
            AbstractProfileResponse profileResponse = (AbstractProfileResponse) response;
            if (profileResponse.hasErrors())
            {
                // Any error set without code 2034 shows the whole list and stops. With 2034, the
                // first error is tracked and shown, and a new activity starts with an ecd_error
                // extra holding the 2034 error's code and message on two lines, such as "2034"
                // then its message.
                if (!profileResponse.hasErrorCode("2034"))
                {
                    List<IServiceError> errors = profileResponse.getErrorMessages();
                    UiHelper.showErrorListDialog(((ColsaAgreementsActivity) activity), errors);
                    return;
                }
                else
                {
                    ColsaAgreementsActivity agreementsActivity = (ColsaAgreementsActivity) activity;
                    IServiceError serviceError = (IServiceError) profileResponse.getErrorMessages().get(0);
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackServiceError(serviceError);
                    UiHelper.showServiceErrorDialog(agreementsActivity, serviceError);

                    IServiceError eligibilityError = profileResponse.getErrorWithCode("2034");
                    Intent intent = new Intent(activity, ECDStandInActivity.class);
                    StringBuilder EcdError = new StringBuilder();
                    EcdError.append(eligibilityError.getCode()).append("\n").append(eligibilityError.getMessage());
                    intent.putExtra("ecd_error", EcdError.toString());
                    ((ColsaAgreementsActivity) activity).startActivity(intent);
                    return;
                }
            }

            // Code 2034 returns as well, so only a response without errors reaches the profile
            // handling below.
            IProfile profile = ((AbstractProfileResponse) response).getProfile();

            // Another agreement is pending. The cachedProfile set in doInBackground is used, and
            // the freshly loaded profile only when cachedProfile is null.
            if (profile != null && profile.getAgreement() != null)
            {
                // The profile carries an agreement, so load its content
                ChaseApplication application = (ChaseApplication) ((ColsaAgreementsActivity) activity).getApplication();
                if (application.session == null)
                {
                    application.session = new Session();
                }
                IProfile cachedProfile;
                if (application.session.cachedProfile != null)
                {
                    cachedProfile = application.session.cachedProfile;
                }
                else
                {
                    cachedProfile = profile;
                }

                ((ColsaAgreementsActivity) activity).agreement = cachedProfile.getAgreement();
                ((ColsaAgreementsActivity) activity).loadUrlWithCookies(((ColsaAgreementsActivity) activity).agreement.getContentUrl());

                ((ColsaAgreementsActivity) activity).setTitle(((ColsaAgreementsActivity) activity).agreement.getName());
            }
            else
            {
                ColsaAgreementsActivity.getFlavor();
                // A missing is_paperless extra counts as true, so the paperless check runs unless
                // the caller passed false.
                boolean paperless = ((ColsaAgreementsActivity) activity).getIntent().getExtras().containsKey("is_paperless") ? ((ColsaAgreementsActivity) activity).getIntent().getBooleanExtra("is_paperless", true) : true;

                // Fetch the paperless details before continuing with enrollment
                if (paperless)
                {
                    ((ColsaAgreementsActivity) activity).executeTask(PaperlessAccountTask.class, new Void[0]);
                }
                else
                {
                    // With is_paperless false, the screen finishes and returns RESULT_CANCELED to
                    // the caller along with its own intent.
                    Intent intent = ((ColsaAgreementsActivity) activity).getIntent();
                    ((ColsaAgreementsActivity) activity).setResult(RESULT_CANCELED, intent);
                    ((ColsaAgreementsActivity) activity).finish();
                }
            }
        }
    }

    /**
     * Runs after every agreement is accepted and sends the user on according to whether any
     * account still gets paper statements.
     */
    public static class PaperlessAccountTask extends PleaseWaitTask
    {
        @Override
        protected final Object doInBackground(Object... param)
        {
            JPServiceRegistry registry = ((ChaseApplication) ((ColsaAgreementsActivity) activity).getApplication()).getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication chaseApplication = ChaseApplication.getInstance();
            // Like the agreements service, the paperless service is created once and kept in the
            // registry.
            if (registry.enrollmentPaperlessService == null)
            {
                registry.enrollmentPaperlessService = new EnrollmentPaperlessService(applicationContext, chaseApplication);
            }

            return registry.enrollmentPaperlessService.getPaperlessEnrollment(false);
        }

        @Override
        protected final void onTaskComplete(Object result)
        {
            PaperlessResponse paperlessResponse = (PaperlessResponse) result;
            ColsaAgreementsActivity agreementsActivity = (ColsaAgreementsActivity) activity;

            // A null response is treated as having no paper account and goes on to the e-mail path
            // below.
            if ((paperlessResponse != null) && hasNonPaperlessAccount(paperlessResponse.getPersonalAccounts(), paperlessResponse.getBusinessAccounts()))
            {
                // In enrollment mode the caller gets RESULT_OK with the response. Otherwise
                // EnrollmentActivity starts with from_colsa set and this screen is not finished.
                if (agreementsActivity.enrollment)
                {
                    // Return the paperless details to the enrollment flow
                    Intent intent = agreementsActivity.getIntent();
                    intent.putExtra("paperless_response", paperlessResponse);
                    agreementsActivity.setResult(RESULT_OK, intent);
                    agreementsActivity.finish();
                }
                else
                {
                    Intent intent = new Intent(agreementsActivity, EnrollmentActivity.class);
                    intent.putExtra("paperless_response", paperlessResponse);
                    intent.putExtra("from_colsa", true);
                    agreementsActivity.startActivity(intent);
                }
                return;
            }

            // When no account is on paper, only the e-mail is passed on, and only if it is not
            // blank. Enrollment mode returns RESULT_CANCELED; otherwise EnrollmentActivity starts
            // with from_colsa set.
            String userEmail = null;
            if (paperlessResponse != null)
            {
                if (paperlessResponse.getEmail() != null)
                {
                    userEmail = paperlessResponse.getEmail();
                }
            }

            if (agreementsActivity.enrollment)
            {
                Intent intent = agreementsActivity.getIntent();
                if (StringUtil.isNotBlank(userEmail))
                {
                    intent.putExtra("savedEmail", userEmail);
                }
                agreementsActivity.setResult(RESULT_CANCELED, intent);
                agreementsActivity.finish();
            }
            else
            {
                Intent intent = new Intent(agreementsActivity, EnrollmentActivity.class);
                intent.putExtra("from_colsa", true);
                if (StringUtil.isNotBlank(userEmail))
                {
                    intent.putExtra("savedEmail", userEmail);
                }
                agreementsActivity.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No options menu during enrollment
        if (enrollment)
        {
            return true;
        }
        else
        {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    @Subscribe
    public void onNeutralButtonClick(AlertDialogNeutralEvent neutralEvent)
    {
        // Only the event tagged dialogLanguageSpeedbumpLink is handled. Its URI is a property from
        // JPService followed by a string resource, and it is opened with ACTION_VIEW.
        if (neutralEvent.dialogTag.contentEquals("dialogLanguageSpeedbumpLink"))
        {
            String espanolCol = JPService.getEspanolColProperty(ChaseApplication.getInstance(), getBaseContext())
                    + getString(R.string.toll_free_spanish);

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(espanolCol)));
        }
    }
}
