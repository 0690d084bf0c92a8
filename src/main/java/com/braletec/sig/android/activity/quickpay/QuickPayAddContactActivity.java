/*
 * Runs a three-step flow for adding a QuickPay contact: enter an email, verify it on an MFA
 * screen, then confirm. Page tracks the step, and showPage swaps the matching fragment into one
 * container and sets the title. The shared dataBundle carries the chosen contact between steps; it
 * is saved and restored across recreation along with currentPage. onContactSelected moves the flow
 * from email entry to MFA. Past the first step, back or home ends the screen with RESULT_OK
 * instead of stepping back.
 */
package com.braletec.sig.android.activity.quickpay;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.QuickPayAddContactFragment;
import com.braletec.sig.android.quickpay.QuickPayContactConfirmationFragment;
import com.braletec.sig.android.quickpay.QuickPayEnrollmentMFAFragment;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.quickpay.view.IQuickPayContactContract;
import com.braletec.sig.android.uicore.ScreenDetail;

@ScreenDetail(values = { "settings/quickpay/addcontact",
        "settings/quickpay/addcontact/mfa",
        "settings/quickpay/addcontact/confirmation" })
public class QuickPayAddContactActivity extends AuthenticatedNavDrawerActivity implements IQuickPayContactContract {

    // Holds the selected contact and the from_verify flag between steps. It is saved whole in
    // onSaveInstanceState and replaced by the saved copy on recreation.
    private Bundle dataBundle = new Bundle();

    // The step is written to saved state with putSerializable, which works because enum constants
    // are serializable.
    private enum Page {
        ADD_EMAIL(1),
        MFA(2),
        CONFIRMATION(3);
        @SuppressWarnings("unused")
        private final int value;

        private Page(final int newValue) {
            value = newValue;
        }
    }

    // Starts at ADD_EMAIL and is switched to MFA when launched from verify. showPage updates it,
    // so back, home and getSessionId act on the step that is on screen.
    private Page currentPage = Page.ADD_EMAIL;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        setTitle(R.string.qp_settings_add_email);
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        // After recreation only the bundle and step are restored and showPage is skipped, because
        // the fragment manager has already restored the page's fragment.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("data_bundle")) {
                dataBundle = savedInstanceState.getBundle("data_bundle");
            }
            if (savedInstanceState.containsKey("selected_page")) {
                currentPage = (Page)savedInstanceState.getSerializable("selected_page");
            }

            return;
        }

        Bundle intent = getIntent().getExtras();

        if (intent != null) {
            // A launch with from_verify true skips email entry and opens MFA directly for the
            // contact passed in the intent. With the flag false, or with no extras at all, the
            // flow starts at ADD_EMAIL.
            final boolean fromVerify = intent.getBoolean("from_verify", false);

            if (fromVerify) {
                currentPage = Page.MFA;

                dataBundle.putSerializable("selected_contact", intent.getSerializable("selected_contact"));
                dataBundle.putBoolean("from_verify", fromVerify);
            }
        }

        showPage(currentPage, dataBundle);
    }

    // The dataBundle parameter shadows the field, and both callers pass the field itself.
    private void showPage(final Page value, final Bundle dataBundle) {
        FragmentTransaction manager;
        Fragment contactFragment;

        switch (value) {
            case ADD_EMAIL:
                currentPage = Page.ADD_EMAIL;
                contactFragment = new QuickPayAddContactFragment();

                manager = getSupportFragmentManager().beginTransaction();
                manager.replace(R.id.fragment_container, contactFragment);
                manager.commit();
                break;

            case MFA:
                currentPage = Page.MFA;
                // MFA gets a fresh bundle holding only the contact and the flag. getBoolean
                // returns false when from_verify was never put, as when the contact was picked on
                // the email page.
                Bundle data = new Bundle();
                data.putSerializable("selected_contact", (Contact)dataBundle.get("selected_contact"));
                data.putBoolean("from_verify", dataBundle.getBoolean("from_verify"));
                setTitle(R.string.qp_email_verify_title);
                contactFragment = new QuickPayEnrollmentMFAFragment();
                contactFragment.setArguments(data);

                manager = getSupportFragmentManager().beginTransaction();
                manager.replace(R.id.fragment_container, contactFragment);
                manager.commit();
                break;

            case CONFIRMATION:
                currentPage = Page.CONFIRMATION;
                setTitle(R.string.qp_settings_confirmation);
                contactFragment = new QuickPayContactConfirmationFragment();
                // The confirmation step receives the shared bundle itself rather than a copy.
                contactFragment.setArguments(dataBundle);

                manager = getSupportFragmentManager().beginTransaction();
                manager.replace(R.id.fragment_container, contactFragment);
                manager.commit();
                break;
        }
    }

    @Override
    public final boolean isContactSelectionEnabled() {
        return false;
    }

    // Answers the contract with fixed resource strings rather than contact data: the next-button
    // label here and the add-contact title in getContactId.
    @Override
    public final String getContactName() {
        return getString(R.string.button_next);
    }

    @Override
    public final String getContactId() {
        return getString(R.string.qp_add_contact_title_text);
    }

    // Refreshing is handled by stepping back, so it follows onBackPressed: on MFA or confirmation
    // it finishes with RESULT_OK.
    @Override
    public final void refreshContacts() {
        onBackPressed();
    }

    @Override
    public final void showPayment(final String startDate, final String amount, final int id) {}

    @Override
    public final void onContactSelected(final Contact selectedContact) {
        dataBundle.putSerializable("selected_contact", selectedContact);
        showPage(Page.MFA, dataBundle);
    }

    @Override
    public final void showProgress() {
        // A progress request ends this activity rather than showing an indicator.
        finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dataBundle != null) {
            outState.putBundle("data_bundle", dataBundle);
        }
        // The step is saved unconditionally so that recreation resumes on the same page.
        outState.putSerializable("selected_page", currentPage);
    }

    @Override
    public final void reloadContacts() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home id comes from a different package's R class. Only MFA and confirmation
        // intercept it, ending the flow with RESULT_OK, while on ADD_EMAIL the superclass handles
        // it.
        if ((currentPage == Page.MFA || currentPage == Page.CONFIRMATION) && item.getItemId() == com.braletec.mob.dmf.cax.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Past the first step, back ends the whole flow with RESULT_OK rather than returning to
        // email entry. On ADD_EMAIL the default back handling applies.
        if (currentPage == Page.MFA || currentPage == Page.CONFIRMATION) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public final String getSessionId() {
        ScreenDetail annotation = getClass().getAnnotation(ScreenDetail.class);
        String[] screenNames = annotation == null ? null : annotation.values();

        // Indices follow the annotation's order: 0 for add contact, 1 for MFA, 2 for confirmation.
        // For example, on MFA this returns "settings/quickpay/addcontact/mfa".
        return currentPage == Page.MFA ? screenNames[1] : currentPage == Page.CONFIRMATION ? screenNames[2] : screenNames[0];
    }
}
