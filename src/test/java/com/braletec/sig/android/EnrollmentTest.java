/*
 * Robolectric tests drive customer enrollment against a local BankServer whose JSON data holds the
 * users. The enroll helper launches the app, follows the login screen's enroll link into
 * EnrollmentActivity, picks the first spinner entry, fills the first three text fields in order
 * (account, SSN, user id) and submits. From there a test either goes on through code by text,
 * password, agreement and confirmation, or reads the refusal dialog and checks the server's users.
 * acceptAgreementAndConfirm is static and package-visible, so other test classes in the package
 * can call it.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.braletec.sig.android.activity.ColsaAgreementsActivity;
import com.braletec.sig.android.activity.EnrollmentActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class EnrollmentTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and starts
     * from its initial data.
     */
    private final BankServer server;

    public EnrollmentTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        // Runs after every test, whether it passed or failed, so the server made in the
        // constructor is always stopped.
        server.stop();
    }

    /** The login screen's enroll link; the user fills in the basic information and goes on. */
    private Activity enroll(String account, String ssn, String userId) throws Exception {
        Activity home = AppStart.launch(server);
        ResetPasswordTest.click(home, R.id.enroll);
        // nextScreen gives the intent the enroll click started; building the activity from it
        // hands EnrollmentActivity the extras the home screen put in.
        Activity enrollment = Robolectric.buildActivity(EnrollmentActivity.class, LoginTest.nextScreen(home)).setup().get();
        AppStart.settle();
        // The second settle comes before the fields are gathered, so the list reflects the form
        // after this selection.
        SettingsTest.find(enrollment.findViewById(R.id.contentLayout), Spinner.class).setSelection(0);
        AppStart.settle();
        // The indices below assume the fields come in the order account, SSN, user id; a form with
        // fewer than three fields throws IndexOutOfBoundsException.
        List<EditText> form = ResetPasswordTest.fields(enrollment.findViewById(R.id.contentLayout), new ArrayList<>());
        form.get(0).setText(account);
        form.get(1).setText(ssn);
        form.get(2).setText(userId);
        // Returns without settling or checking; each caller reads the outcome itself.
        ResetPasswordTest.click(enrollment, R.id.enrollment_basic_info_button);
        return enrollment;
    }

    /** Basic info → code by text → password → agreement → confirmation; the new user then signs in. */
    @Test
    public void newCustomerEnrollsAndSignsIn() throws Exception {
        Activity enrollment = enroll("000007777", "987-65-4321", "annnew");
        ResetPasswordTest.codeByTextAndPassword(server, enrollment, "annnew", R.id.contentLayout, "Welcome2026");
        Intent accounts = acceptAgreementAndConfirm(enrollment);
        StringBuilder shown = new StringBuilder();
        AppStart.printTexts(enrollment.findViewById(R.id.contentLayout), shown);
        // The new user id must appear as a line of its own, hence the trailing newline; on failure
        // the message is the whole shown text.
        assertTrue(shown.toString(), shown.toString().contains("annnew\n"));
        assertEquals(AppFlavor.getLandingActivityClass().getName(), accounts.getComponent().getClassName());

        // A new launch on the same server: this sign-in reaches the landing screen only if
        // enrollment stored the user with this password.
        Activity home = AppStart.launch(server);
        LoginTest.signIn(home, "annnew", "Welcome2026");
        assertEquals(AppFlavor.getLandingActivityClass().getName(), LoginTest.nextScreen(home).getComponent().getClassName());
    }

    /** The agreement screen the enrollment opens: accept, keep paper statements, confirm; the screen the confirmation opens. */
    static Intent acceptAgreementAndConfirm(Activity enrollment) throws Exception {
        // The request intent is kept because receiveResult needs it to match the agreement's
        // result to this request.
        Intent request = LoginTest.nextScreen(enrollment);
        assertEquals(ColsaAgreementsActivity.class.getName(), request.getComponent().getClassName());
        Activity agreement = Robolectric.buildActivity(ColsaAgreementsActivity.class, request).setup().get();
        AppStart.settle();
        assertEquals("Online Service Agreement", agreement.getTitle().toString());
        assertTrue(agreement.findViewById(R.id.legal_agreement_accept_button).isShown() && agreement.findViewById(R.id.legal_agreement_decline_button).isShown());
        ResetPasswordTest.click(agreement, R.id.legal_agreement_accept_button);
        assertTrue(agreement.isFinishing());
        // Accepting finishes the agreement screen; its result code and data are handed to the
        // enrollment screen with receiveResult before settling.
        shadowOf(enrollment).receiveResult(request, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        AppStart.settle();
        // Where the bank lists accounts still on paper statements, the paperless step comes first: keep paper.
        if (enrollment.findViewById(R.id.fragment_paperless_cancel_button) != null) {
            ResetPasswordTest.click(enrollment, R.id.fragment_paperless_cancel_button);
        }
        // The same button id serves here as the confirm button of the final step.
        ResetPasswordTest.click(enrollment, R.id.enrollment_basic_info_button);
        return LoginTest.nextScreen(enrollment);
    }

    /** A customer who already has a user id is told so; an unknown account is refused; no user is created. */
    @Test
    public void enrolledOrUnknownCustomerIsRefused() throws Exception {
        // This account and SSN already have a user id, so a dialog says so and jsmith2 must not
        // appear in the server's users.
        enroll("000001234", "123-45-6789", "jsmith2");
        assertTrue(ResetPasswordTest.dialogTexts().contains("You've already enrolled your accounts"));
        assertNull(LoginEndpoints.user(server.data, "jsmith2"));
        // The account number is one the server doesn't know, so the refusal dialog shows and
        // annnew is not created.
        enroll("000009999", "987-65-4321", "annnew");
        assertTrue(ResetPasswordTest.dialogTexts().contains("We could not find an account with the information you entered."));
        assertNull(LoginEndpoints.user(server.data, "annnew"));
    }
}
