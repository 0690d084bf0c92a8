/*
 * Tests the ATM code flow from the accounts screen, where a footnote tip leads to an intro screen
 * whose Next enrolls the user and opens a screen with the code the server keeps in atmOtp for
 * jsmith. Each step is a separate activity that WireTest.open builds from the intent
 * LoginTest.nextScreen reports. The second test shows refusal dialogs when no site reports ATMs
 * and when the profile lacks the ATM privilege. AlertsTest's texts and dialogTexts helpers read
 * the screens and dialogs.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.widget.TextView;

import com.braletec.sig.android.activity.AtmMobileAuthActivity;
import com.braletec.sig.android.activity.AtmMobileAuthOobeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AtmAuthTest {

    private final BankServer server;

    public AtmAuthTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        WireTest.pauseOpened();
        server.stop();
    }

    /** The accounts' ATM tip (no dialog over it) → intro → Next enrolls → a one-time ATM code from the bank for here, counting down. */
    @Test
    public void enrollFromTipThenAtmCodeCountsDown() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        assertEquals(accounts.getString(R.string.atm_tip_text) + "\n", AlertsTest.texts(accounts.findViewById(R.id.footnote_layout)));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // the tip alone, no dialog
        accounts.findViewById(R.id.footnote_container).performClick();
        Activity intro = WireTest.open(AtmMobileAuthOobeActivity.class, LoginTest.nextScreen(accounts));
        intro.findViewById(R.id.atm_mobile_auth_next_button).performClick();
        AppStart.settle();
        Activity atm = WireTest.open(AtmMobileAuthActivity.class, LoginTest.nextScreen(intro));
        assertEquals(server.data.getAsJsonObject("atmOtp").getAsJsonObject("jsmith").get("code").getAsString(),
                ((TextView) atm.findViewById(R.id.otp_token)).getText().toString());
        String left = ((TextView) atm.findViewById(R.id.otp_time_remaining)).getText().toString();
        // The pattern accepts 3:00 through 4:59, so the countdown has begun but has not run far.
        assertTrue(left, left.matches("[34]:[0-5][0-9]"));
        assertTrue(AlertsTest.texts(atm.findViewById(R.id.atm_location_list)).contains("City Hall\n"));
    }

    /** An enrolled user's card link: with none of the bank's ATMs near, no code; without the ATM privilege, a refusal. */
    @Test
    public void noCodeWithoutNearbyAtmsOrPrivilege() throws Exception {
        AccountPreviewTest.allow(server, "feature_eatm");
        Activity accounts = LoginTest.signInToAccounts(server);
        // This change comes after sign-in but before the tap, so the ATM lookup the tap starts
        // sees no site with ATMs and shows siteLocationErrMsg in place of a code.
        for (JsonElement site : server.data.getAsJsonArray("branches")) {
            site.getAsJsonObject().addProperty("atms", "0");
        }
        accounts.findViewById(R.id.account_card_button_2).performClick();
        WireTest.open(AtmMobileAuthActivity.class, LoginTest.nextScreen(accounts));
        assertTrue(AlertsTest.dialogTexts().contains(accounts.getString(R.string.siteLocationErrMsg)));

        JsonArray privileges = LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonArray("profilePrivileges");
        // Gson removes the first element equal to this object member for member, so only an entry
        // holding just that name goes; signing in again is needed for the app to load the reduced
        // profile.
        privileges.remove(new Gson().fromJson("{name: mobile_eatm_rjm_allow}", JsonObject.class));
        accounts = LoginTest.signInToAccounts(server);
        accounts.findViewById(R.id.account_card_button_2).performClick();
        AppStart.settle();
        assertTrue(AlertsTest.dialogTexts().contains(accounts.getString(R.string.rjm_error_message)));
    }
}
