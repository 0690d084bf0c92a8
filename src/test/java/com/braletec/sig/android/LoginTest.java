/*
 * Tests sign-in through the login form against a BankServer: success opens the landing activity
 * that AppFlavor names, failures show a dialog and stay on the form, a token user gives a second
 * code, and a forced password change stores a new e-mail. Each launch first stores an authDeviceId
 * in the "application.preferences" shared preferences. signIn fills the form and clicks login, and
 * nextScreen takes the next started intent that names a component. The test then builds that
 * activity itself with Robolectric, because a Robolectric activity only records the intents it
 * starts.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braletec.sig.android.activity.EnrollmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give every test here a 360dp by 1000dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LoginTest {

    private final BankServer server;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and server
     * data.
     */
    public LoginTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app on a device the bank knows (as after an earlier login). */
    private Activity launchOnKnownDevice(String deviceId) throws Exception {
        // commit() writes synchronously, so the device id is stored before AppStart.launch runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                .edit().putString("authDeviceId", deviceId).commit();
        return AppStart.launch(server);
    }

    /** Signs jsmith in on his known device through the login form and opens the landing screen the login starts. */
    static Activity signInToAccounts(BankServer server) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                .edit().putString("authDeviceId", "dev-jsmith-phone").commit();
        Activity home = AppStart.launch(server);
        signIn(home, "jsmith", "Secret123");
        // asSubclass throws ClassCastException if the class AppFlavor returns is not an Activity.
        Class<? extends Activity> landing = AppFlavor.getLandingActivityClass().asSubclass(Activity.class);
        // Passing the login's intent lets the landing activity see the extras the login put in it.
        Activity accounts = Robolectric.buildActivity(landing, nextScreen(home)).setup().get();
        AppStart.settle();
        return accounts;
    }

    /** Types the user id and password into the login form and presses the login button, as a user does. */
    static void signIn(Activity home, String userId, String password) throws Exception {
        ((EditText) home.findViewById(R.id.username)).setText(userId);
        ((EditText) home.findViewById(R.id.password)).setText(password);
        home.findViewById(R.id.loginButton).performClick();
        AppStart.settle();
    }

    /** The next screen of the app the activity started (the system's permission request is not one). */
    static Intent nextScreen(Activity activity) {
        // An intent without a component, such as the permission request, is skipped. If nothing
        // with a component was started, the result is null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        // The collected texts come from the whole window, so every visible text is searched with
        // contains.
        AppStart.printTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static String latestDialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The assert fails when no dialog exists or the latest one is already closed.
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(dialog.getWindow().getDecorView(), texts);
        // Dismissing it means a later call cannot read this old dialog as still showing.
        dialog.dismiss();
        return texts.toString();
    }

    /** Sign in with the bank's user and password, remember the user; the accounts screen shows the user's accounts. */
    @Test
    public void signInOpensAccountsWithUsersAccounts() throws Exception {
        Activity home = launchOnKnownDevice("dev-jsmith-phone");
        ((CheckBox) home.findViewById(R.id.remember_me)).setChecked(true);
        // The id is typed as "JSmith" and must still reach the landing screen, so letter case must
        // not block sign-in.
        signIn(home, "JSmith", "Secret123");

        Intent next = nextScreen(home);
        assertEquals(AppFlavor.getLandingActivityClass().getName(), next.getComponent().getClassName());
        ChaseApplication app = (ChaseApplication) home.getApplication();
        // Only the count is compared, loan accounts in the session profile against the accounts
        // the server holds for jsmith.
        assertEquals(AccountsOverviewTest.accountsOfJsmith(server).size(), app.getSession().profile.getLoanAccounts().size());

        Class<? extends Activity> landing = AppFlavor.getLandingActivityClass().asSubclass(Activity.class);
        Activity accounts = Robolectric.buildActivity(landing, next).setup().get();
        AppStart.settle();
        String shown = texts(accounts);
        // The cards show each account's nickname without spaces and its mask, as AccountCardAdapter writes them.
        assertTrue(shown, shown.contains("TOTALCHECKING (1234)") && shown.contains("PREMIERSAVINGS (5678)"));
    }

    /** Wrong password, locked user and a failing server each show the app's message and stay on the login form. */
    @Test
    public void failedSignInsShowMessageAndStayOnLogin() throws Exception {
        Activity home = launchOnKnownDevice("dev-jsmith-phone");
        Context context = home;

        // The three failures run in order on the same activity. Each one reads and dismisses its
        // dialog before the next attempt.
        signIn(home, "jsmith", "wrong");
        String shown = latestDialogTexts();
        assertTrue(shown, shown.contains(context.getString(R.string.login_failed_bad_user_pass)));

        signIn(home, "mlocked", "Secret123");
        shown = latestDialogTexts();
        assertTrue(shown, shown.contains(context.getString(R.string.user_max_tries_exceeded_title)));

        // The route is replaced only now, so the first two attempts still reach the normal
        // authentication endpoint.
        server.route("/authentication", request -> {
            throw new IllegalStateException("authentication host down");
        });
        signIn(home, "jsmith", "Secret123");
        shown = latestDialogTexts();
        assertTrue(shown, shown.contains("Login service failure."));

        // Across all three attempts, no screen with a component was started.
        assertNull(nextScreen(home));
        assertTrue(home.findViewById(R.id.loginButton).isShown());
    }

    /** A token user ticks "use token" and gives the token's code; when the bank asks for the next code too, the second field takes it and the sign-in goes through. */
    @Test
    public void tokenUserSignsInWithNextCodeWhenBankAsks() throws Exception {
        // The token carries the current and the next code. The final assert expects resync to read
        // false once the sign-in with both codes has gone through.
        JsonObject token = new JsonObject();
        token.addProperty("code", "482913");
        token.addProperty("nextCode", "175034");
        token.addProperty("resync", true);
        LoginEndpoints.user(server.data, "jsmith").add("rsaToken", token);
        Activity home = launchOnKnownDevice("dev-jsmith-phone");
        ((CheckBox) home.findViewById(R.id.show_token_checkbox)).setChecked(true);
        ((EditText) home.findViewById(R.id.token1)).setText("482913");
        signIn(home, "jsmith", "Secret123");
        // The first attempt, with one code, starts no screen and opens a dialog instead.
        assertNull(nextScreen(home));
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        StringBuilder message = new StringBuilder();
        AppStart.printTexts(asked.getWindow().getDecorView(), message);
        assertTrue(message.toString(), message.toString().contains(home.getString(R.string.acct_second_token_alert)));
        // The positive button must reveal the second token field before that field can be filled.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(home.findViewById(R.id.second_token_edit_text).isShown());
        ((EditText) home.findViewById(R.id.token1)).setText("482913");
        ((EditText) home.findViewById(R.id.second_token_edit_text)).setText("175034");
        signIn(home, "jsmith", "Secret123");
        assertEquals(AppFlavor.getLandingActivityClass().getName(), nextScreen(home).getComponent().getClassName());
        assertFalse(token.get("resync").getAsBoolean());
    }

    /**
     * The password change the bank asks for at sign-in, with a new e-mail confirmed: the bank keeps both; the
     * user accepts the agreement and reaches the accounts.
     */
    @Test
    public void passwordChangeAtSignInUpdatesEmail() throws Exception {
        // The user's server data is held so the stored password and e-mail can be checked after
        // the form is sent.
        JsonObject user = LoginEndpoints.user(server.data, "tnguyen");
        Activity home = launchOnKnownDevice("dev-tnguyen-phone");
        signIn(home, "tnguyen", "Secret123");
        Activity change = Robolectric.buildActivity(EnrollmentActivity.class, nextScreen(home)).setup().get();
        AppStart.settle();
        // The asserts show the fields in order: user id, new password, confirmation, e-mail.
        List<EditText> form = ResetPasswordTest.fields(change.findViewById(R.id.contentLayout), new ArrayList<>());
        assertEquals("tnguyen", form.get(0).getText().toString());
        assertEquals("Continue", ((Button) change.findViewById(R.id.continue_button)).getText().toString());
        form.get(1).setText("Changed789");
        form.get(2).setText("Changed789");
        form.get(3).setText("new@example.com");
        // The done action on the e-mail field comes before the fifth field is filled.
        form.get(3).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppStart.settle();
        // The fields are collected again because the e-mail confirmation at index 4 is read only
        // after the done action has settled.
        ResetPasswordTest.fields(change.findViewById(R.id.contentLayout), new ArrayList<>()).get(4).setText("new@example.com");
        ResetPasswordTest.click(change, R.id.continue_button);
        assertEquals("Changed789", user.get("password").getAsString());
        assertEquals("new@example.com", user.get("email").getAsString());
        // The agreement is accepted here. The intent that is returned opens the landing screen,
        // and the server profile no longer has "agreement".
        Intent next = EnrollmentTest.acceptAgreementAndConfirm(change);
        assertFalse(user.getAsJsonObject("profile").has("agreement"));
        Class<? extends Activity> landing = AppFlavor.getLandingActivityClass().asSubclass(Activity.class);
        Activity accounts = Robolectric.buildActivity(landing, next).setup().get();
        AppStart.settle();
        String shown = texts(accounts);
        // Account 6060 on the card shows that the landing screen loaded tnguyen's accounts.
        assertTrue(shown, shown.contains("TOTALCHECKING (6060)"));
    }
}
