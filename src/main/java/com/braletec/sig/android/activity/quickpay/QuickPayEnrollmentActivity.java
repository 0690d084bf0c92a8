/*
 * Drives the QuickPay enrollment pages as fragments swapped into one container.
 * onAuthenticatedCreate starts EnrollmentOptionsTask only on a fresh start, and the task hands its
 * result to the e-mail selection fragment as the options_response argument. The fragments then
 * call back through IQuickPayContactContract: onContactSelected moves to the code page,
 * showProgress to the confirmation page, and refreshContacts or reloadContacts close the screen.
 * onAcceptMoneyVerified refreshes the session through the registry's login service.
 */
package com.braletec.sig.android.activity.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.QuickPayContactConfirmationFragment;
import com.braletec.sig.android.quickpay.QuickPayEnrollmentEmailSelectionFragment;
import com.braletec.sig.android.quickpay.QuickPayEnrollmentMFAFragment;
import com.braletec.sig.android.quickpay.view.IQuickPayContactContract;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;

/**
 * QuickPay enrollment of a user whose profile is eligible but not enrolled (the drawer's limited-profile
 * QuickPay item): the enrollment options, then the e-mail selection with the service agreement, the code sent
 * to a new address, and the confirmation.
 */
@ScreenDetail(values = "quickpay/enrollment")
public class QuickPayEnrollmentActivity extends AuthenticatedNavDrawerActivity implements IQuickPayContactContract {

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.qp_title);
        inflateContentWithToolbar(R.layout.base_fragment);
        // A non-null state means the fragment manager has already restored a page; loading the
        // options again would replace it with the e-mail selection.
        if (savedInstanceState == null) {
            executeTask(EnrollmentOptionsTask.class);
        }
    }

    /**
     * Arguments must be set before the fragment is committed. replace drops the page currently in
     * R.id.container, and the transaction is not added to the back stack, so Back leaves the
     * screen instead of returning to the previous page.
     */
    private void showPage(Fragment fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** Loads the addresses and the agreement the enrollment offers, then shows the e-mail selection. */
    public static class EnrollmentOptionsTask extends PleaseWaitTask<QuickPayEnrollmentActivity, Object, Void, QuickPayOptionsResponse> {
        @Override
        protected final QuickPayOptionsResponse runInBackground(Object... params) {
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            // The enrollment service is created on first use and kept in the shared registry.
            if (registry.quickPayEnrollmentService == null) {
                registry.quickPayEnrollmentService = new QuickPayEnrollmentService(ChaseApplication.getInstance(), ChaseApplication.getInstance());
            }
            return registry.quickPayEnrollmentService.getEnrollmentOptions();
        }

        @Override
        protected final void onTaskComplete(QuickPayOptionsResponse response) {
            // On errors no page is shown, so the container stays empty behind the error dialog.
            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog(activity, response.getErrorMessages());
                return;
            }
            Bundle arguments = new Bundle();
            // The whole response goes to the fragment under the options_response key.
            arguments.putSerializable("options_response", response);
            activity.showPage(new QuickPayEnrollmentEmailSelectionFragment(), arguments);
        }
    }

    /** A new address needs the code sent to it. */
    @Override
    public final void onContactSelected(Contact contact) {
        // The title changes before the code page is shown; the chosen contact is passed under
        // selected_contact.
        setTitle(R.string.qp_email_verify_title);
        Bundle arguments = new Bundle();
        arguments.putSerializable("selected_contact", contact);
        showPage(new QuickPayEnrollmentMFAFragment(), arguments);
    }

    /** Enrolled (called from the enrollment tasks' background work): the session gets the enrolled profile. */
    @Override
    public final void onAcceptMoneyVerified() {
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        // Creates the login service and, if needed, the profile service it is built with, and
        // keeps both in the shared registry for reuse.
        if (registry.loginService == null) {
            if (registry.profileService == null) {
                registry.profileService = new ProfileService(getApplicationContext(), ChaseApplication.getInstance());
            }
            registry.loginService = new LoginService(getApplicationContext(), ChaseApplication.getInstance(), registry.profileService);
        }
        registry.loginService.updateSession(ChaseApplication.getInstance().session.authentication, false);
    }

    /** The agreement link: the agreement's content in the legal agreement screen. */
    @Override
    public final void showPayment(String name, String contentUrl, int titleId) {
        // contentUrl is sent as the documentId extra and the title resource id as viewTitle.
        Intent intent = new Intent(this, QPEnrollmentLegalAgreementActivity.class);
        intent.putExtra("documentId", contentUrl);
        intent.putExtra("viewTitle", titleId);
        startActivity(intent);
    }

    @Override
    public final void showProgress() {
        // Sets the title first, then shows the confirmation page with empty arguments.
        setTitle(R.string.qp_settings_confirmation);
        showPage(new QuickPayContactConfirmationFragment(), new Bundle());
    }

    @Override
    public final void refreshContacts() {
        // Both refreshContacts and reloadContacts end the enrollment by finishing the screen.
        finish();
    }

    @Override
    public final void reloadContacts() {
        finish();
    }

    @Override
    public final boolean isContactSelectionEnabled() {
        // Contact selection is always enabled on this screen.
        return true;
    }

    @Override
    public final String getContactName() {
        // Supplies the localized button_next string as the contact name.
        return getString(R.string.button_next);
    }

    @Override
    public final String getContactId() {
        // Supplies the localized verification title string as the contact id.
        return getString(R.string.qp_email_verify_title);
    }
}
