/*
 * Tests that AppStart.launch against a BankServer lands on HomeActivity with the user, password
 * and login views shown, and that the application's splashResponse carries the server's splash
 * data. The constructor marks quick deposit as blocked in the server's splash data before any test
 * launches, and stopServer stops that server after each test.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private final BankServer server;

    public LauncherTest() throws Exception {
        server = new BankServer();
        // The bank pauses deposits tonight.
        server.data.getAsJsonObject("splash").addProperty("quickDepositBlocked", true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app starts from the manifest's launcher, shows the login form and applies the server's splash answer. */
    @Test
    public void startShowsLoginFormWithServersSplash() throws Exception {
        Activity activity = AppStart.launch(server);

        assertEquals("com.braletec.sig.android.activity.HomeActivity", activity.getClass().getName());
        // Each id is checked on its own, and a failing assert names the view's resource entry
        // name.
        for (int id : new int[] { R.id.username, R.id.password, R.id.loginButton }) {
            View view = activity.findViewById(id);
            assertTrue(activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        }
        ChaseApplication app = (ChaseApplication) activity.getApplication();
        assertFalse(app.splashResponse.hasErrors());
        // The blocked flag set in the constructor arrives here with the message for it.
        assertTrue(app.splashResponse.isQuickDepositBlocked());
        assertEquals("Deposits are paused for maintenance tonight.", app.splashResponse.getQuickDepositMessage());
    }
}
