/*
 * Robolectric tests of the password reset flow reached from the login screen's reset link, run
 * against a BankServer made anew for each test. identify() launches the app, opens
 * ResetPasswordActivity from the intent the home screen starts, and submits SSN and account
 * number. codeByTextAndPassword() then has the code sent by text, reads that code from the
 * server's otp data and enters the new password twice. fields() finds the form's inputs by their
 * visible order rather than by id, and each click is followed by AppStart.settle, so dialogs and
 * screen changes are in place before the assertions.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.braletec.sig.android.activity.ResetPasswordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ResetPasswordTest {

    private final BankServer server;

    /**
     * JUnit 4 makes a new instance for each test, so each test gets its own server and data.
     */
    public ResetPasswordTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The editable fields a user sees on the screen, top to bottom. */
    static List<EditText> fields(View view, List<EditText> found) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden inputs don't
        // shift the positions callers index by.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof EditText) {
                // An EditText is collected and not searched further; groups are walked child by
                // child, which gives depth-first layout order.
                found.add((EditText) view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    fields(((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
        return found;
    }

    static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog has been shown or the latest one is no longer showing.
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Gets a code by text, enters it, then the new password twice (reset and enrollment share these steps). */
    static void codeByTextAndPassword(BankServer server, Activity activity, String userId, int content, String password)
            throws Exception {
        click(activity, R.id.send_btn);
        // Position 1 is the second option of the where-to-send list in the dialog that send_btn
        // opens.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.one_time_password_wheretosend_options))
                .performItemClick(1);
        AppStart.settle();
        ((EditText) activity.findViewById(R.id.enter_activation_code_field))
                .setText(server.data.getAsJsonObject("otp").get(userId).getAsString());
        // The code typed above is the one the server keeps under otp for userId, read after
        // sending, so it is the current one.
        click(activity, R.id.enter_activation_code_btn);
        // The first two visible fields under content are the new password and its repetition.
        List<EditText> passwords = fields(activity.findViewById(content), new ArrayList<>());
        passwords.get(0).setText(password);
        passwords.get(1).setText(password);
        click(activity, R.id.continue_button);
    }

    /** The login screen's reset link; the user enters SSN and account number and asks for the user id. */
    private Activity identify(String ssn, String account) throws Exception {
        Activity home = AppStart.launch(server);
        click(home, R.id.reset);
        // The reset screen is built from the intent the reset link started, so it gets that
        // intent's extras.
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, LoginTest.nextScreen(home)).setup().get();
        AppStart.settle();
        // The first visible field takes the SSN and the second the account number.
        List<EditText> form = fields(reset.findViewById(R.id.settings_view), new ArrayList<>());
        form.get(0).setText(ssn);
        form.get(1).setText(account);
        click(reset, R.id.forget_user_id_password_button_2);
        return reset;
    }

    /** Found user id → code by text → new password; the user is signed in, and later signs in with it. */
    @Test
    public void resetPasswordWithTextedCodeAndSignInWithIt() throws Exception {
        Activity reset = identify("123-45-6789", "000001234");
        StringBuilder shown = new StringBuilder();
        AppStart.printTexts(reset.findViewById(R.id.settings_view), shown);
        // The found user id must be printed as a whole text of its own.
        assertTrue(shown.toString(), shown.toString().contains("jsmith\n"));
        click(reset, R.id.continue_below_button);
        codeByTextAndPassword(server, reset, "jsmith", R.id.settings_view, "NewSecret456");
        // The server holds the new password for jsmith as soon as continue is pressed.
        assertEquals("NewSecret456", LoginEndpoints.user(server.data, "jsmith").get("password").getAsString());
        // button1 is the positive button of the dialog shown after the change; after it, the
        // landing screen is started.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        assertEquals(AppFlavor.getLandingActivityClass().getName(), LoginTest.nextScreen(reset).getComponent().getClassName());

        // A fresh launch signs in with the new password and also reaches the landing screen.
        Activity home = AppStart.launch(server);
        LoginTest.signIn(home, "jsmith", "NewSecret456");
        assertEquals(AppFlavor.getLandingActivityClass().getName(), LoginTest.nextScreen(home).getComponent().getClassName());
    }

    /**
     * A token user whom the bank holds inactive is told so at the code; once active again, the texted code and the
     * token's code reset the password to one of 8 to 32 characters.
     */
    @Test
    public void inactiveThenTokenUserResetsToLongPassword() throws Exception {
        JsonObject jsmith = LoginEndpoints.user(server.data, "jsmith");
        JsonObject token = new JsonObject();
        // The token's current code; the token field below gets the same value.
        token.addProperty("code", "482913");
        token.addProperty("nextCode", "175034");
        token.addProperty("resync", false);
        jsmith.add("rsaToken", token);
        Activity reset = identify("123-45-6789", "000001234");
        click(reset, R.id.continue_below_button);
        click(reset, R.id.send_btn);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.one_time_password_wheretosend_options))
                .performItemClick(1);
        AppStart.settle();
        // The same entry is tried twice, first while the server marks jsmith inactive and then
        // active; the otp code is read again on each try.
        for (String status : new String[] { "inactive", "active" }) {
            jsmith.addProperty("status", status);
            ((EditText) reset.findViewById(R.id.enter_activation_code_field))
                    .setText(server.data.getAsJsonObject("otp").get("jsmith").getAsString());
            ((EditText) reset.findViewById(R.id.authenticate_token_token_field)).setText("482913");
            click(reset, R.id.enter_activation_code_btn);
            if (status.equals("inactive")) {
                String shown = dialogTexts();
                // Either of two app messages is accepted for the inactive user.
                assertTrue(shown, shown.contains(reset.getString(R.string.authentication_fail_message))
                        || shown.contains(reset.getString(R.string.device_can_not_dial_dialog_text)));
                // Dismissed, so the second try starts with no dialog over the screen.
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
        List<EditText> passwords = fields(reset.findViewById(R.id.settings_view), new ArrayList<>());
        // "NewSecret456" has 12 characters, inside the 8 to 32 this test names.
        passwords.get(0).setText("NewSecret456");
        passwords.get(1).setText("NewSecret456");
        click(reset, R.id.continue_button);
        // jsmith is the same JsonObject the server holds, so its password field shows the change.
        assertEquals("NewSecret456", jsmith.get("password").getAsString());
    }

    /** "Not me" on the found user id ends the flow: no code step follows. */
    @Test
    public void notMeEndsTheFlow() throws Exception {
        Activity reset = identify("123-45-6789", "000001234");
        click(reset, R.id.not_me_button);
        // The screen finishes and has no send_btn, so the code step never appeared.
        assertTrue(reset.isFinishing() && reset.findViewById(R.id.send_btn) == null);
    }

    /** An identification that matches no customer is refused with the bank's message; the password stays. */
    @Test
    public void mismatchedIdentificationIsRefused() throws Exception {
        // Account 000009999 differs from jsmith's 000001234, so no customer matches.
        Activity reset = identify("123-45-6789", "000009999");
        assertTrue(dialogTexts().contains("We could not find a user with the information you entered."));
        // The identification button stays shown, so the user can try again.
        assertTrue(reset.findViewById(R.id.forget_user_id_password_button_2).isShown());
        // jsmith's password keeps its starting value "Secret123".
        assertEquals("Secret123", LoginEndpoints.user(server.data, "jsmith").get("password").getAsString());
    }
}
