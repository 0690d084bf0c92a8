package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.service.safetynet.RegisterAppTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session timer's warning and keep-alive, its expiry, logout from the drawer; the nonce path of sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final BankServer server;

    public SessionTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as jsmith on his known device through the login form and opens the landing screen. */
    private Activity signIn() throws Exception {
        return LoginTest.signInToAccounts(server);
    }

    /** The user leaves the phone alone this long (Robolectric's clock). */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits for the session timer's next 5-second pass (a real thread) to bring the result to the main looper. */
    private static <T> T await(Callable<T> result) throws Exception {
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static DialogFragment awaitWarning(Activity activity) throws Exception {
        return await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogTimeoutWarning"));
    }

    /** Idle past 340 s the warning shows; choosing to stay signed in keeps the session alive on the bank's side. */
    @Test
    public void stayingSignedInFromTimeoutWarningKeepsSessionAlive() throws Exception {
        Activity accounts = signIn();
        idle(341);
        DialogFragment warning = awaitWarning(accounts);
        assertNotNull("the timeout warning shows", warning);

        ((AlertDialog) warning.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        assertTrue(server.data.getAsJsonObject("keepAlive").has("jsmith"));
        assertNull(accounts.getFragmentManager().findFragmentByTag("dialogTimeoutWarning"));
        // The timer started again: 345 s on (past 400 s since sign-in) it warns again rather than expiring.
        idle(345);
        assertNotNull(awaitWarning(accounts));
        assertFalse(accounts.isFinishing());
        assertTrue(((ChaseApplication) accounts.getApplication()).hasAuthenticatedSession());
    }

    /** Idle past 400 s the session expires: back to the login screen, which says so; the session is cleared. */
    @Test
    public void idleSessionExpiresToLoginScreen() throws Exception {
        Activity accounts = signIn();
        idle(401);
        Intent home = await(() -> LoginTest.nextScreen(accounts));

        assertNotNull("back to the login screen", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("SESSION_TIMED_OUT", false));
        assertTrue(accounts.isFinishing());
        assertFalse(((ChaseApplication) accounts.getApplication()).hasAuthenticatedSession());
        Activity login = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        AppStart.settle();
        assertNotNull(login.getFragmentManager().findFragmentByTag("dialogTimedOut"));
    }

    /** The drawer's log-off item ends the session and returns to the login screen. */
    @Test
    public void logoutFromDrawerEndsSession() throws Exception {
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) signIn();
        accounts.drawerLayout.openDrawer(Gravity.START);
        accounts.drawerList.setSelection(accounts.drawerList.getCount() - 1);  // scrolled to its end
        AppStart.settle();
        String label = accounts.getString(R.string.navigationdrawer_logout);
        View row = null;
        for (int i = 0; i < accounts.drawerList.getChildCount() && row == null; i++) {
            View child = accounts.drawerList.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            AppStart.printTexts(child, texts);
            row = texts.toString().trim().equals(label) ? child : null;
        }
        assertNotNull("the drawer shows " + label, row);
        int position = accounts.drawerList.getPositionForView(row);
        accounts.drawerList.performItemClick(row, position, accounts.drawerList.getItemIdAtPosition(position));

        Intent home = LoginTest.nextScreen(accounts);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("SESSION_TIMED_OUT", true));
        assertTrue(accounts.isFinishing());
        assertFalse(((ChaseApplication) accounts.getApplication()).hasAuthenticatedSession());
    }

    /**
     * Sign-in of a user whose bank data asks for attestation: the answer carries a nonce; on this device without
     * Play services the attestation fails, nothing is registered and the app carries on to the accounts; a
     * registration (as a device with Play services sends) is taken once against that nonce.
     */
    @Test
    public void signInWithNonceCarriesOnWithoutPlayServices() throws Exception {
        LoginEndpoints.user(server.data, "jsmith").addProperty("attest", true);
        Activity accounts = signIn();

        assertEquals(AppFlavor.getLandingActivityClass(), accounts.getClass());
        assertTrue(server.data.getAsJsonObject("nonces").has("jsmith"));
        assertFalse(server.data.has("attestations"));

        RegisterAppTask.getInstance().submit("attestation-jws");
        assertNotNull(await(() -> server.data.has("attestations") ? server.data.getAsJsonObject("attestations") : null));
        assertEquals("attestation-jws", server.data.getAsJsonObject("attestations").get("jsmith").getAsString());
        assertFalse(server.data.getAsJsonObject("nonces").has("jsmith"));
    }
}
