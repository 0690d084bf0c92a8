/*
 * Tests the alert settings and alert history screens by driving the app in Robolectric against a
 * BankServer whose JSON data the tests read and change. openFromDrawer signs jsmith in, taps
 * Alerts and then one of its drawer items, and follow builds whichever activity that tap started.
 * Push tests must call deviceWithPushService first so the app finds a push provider and a
 * registration id. flip and editAmount act on the settings screen, and device() and amount() read
 * back what the bank stored.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.google.android.gcm.PushService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AlertsEndpoints;
import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AlertsTest {

    /**
     * Key of this device in the server's pushDevices object; deviceWithPushService saves the same
     * string as the app's registration id, so device() reads the entry the app enrolled.
     */
    private static final String TOKEN = "YOUR_GCM_SENDER_ID:device-1";
    private final BankServer server;

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and data,
     * which stopServer ends afterwards.
     */
    public AlertsTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The device has the push service (holding the c2dm SEND permission) and the app's registration id. */
    static void deviceWithPushService(String registrationId) {
        // The fake package asks for PushService.PERMISSION_SEND, so the app's lookup finds a push
        // provider; commit() writes regId synchronously, before any screen reads it.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = PushService.PACKAGE;
        gsf.requestedPermissions = new String[] { PushService.PERMISSION_SEND };
        gsf.applicationInfo = new ApplicationInfo();
        gsf.applicationInfo.packageName = PushService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gsf);
        app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", registrationId).commit();
    }

    private Activity openFromDrawer(int item) throws Exception {
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) LoginTest.signInToAccounts(server);
        accounts.drawerLayout.openDrawer(GravityCompat.START, false);
        // The Alerts row opens its own sub-items in the drawer, so two taps are needed; follow
        // then builds the activity the second tap started.
        tap(accounts.drawerList, accounts.getString(R.string.navigationdrawer_alerts));
        tap(accounts.drawerList, accounts.getString(item));
        return follow(accounts);
    }

    /** Taps the row that starts with the text (and opens the screen that starts). */
    private static Activity tap(Activity screen, int list, String text) throws Exception {
        tap((AdapterView<?>) screen.findViewById(list), text);
        return follow(screen);
    }

    private static void tap(AdapterView<?> list, String text) throws Exception {
        // Each row is built fresh with getView(i, null, list), so rows that are not on screen can
        // match too; the first row whose text starts with text is clicked, its position doubling
        // as the id, and no match fails the test with that text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(text)) {
                list.performItemClick(row, i, i);
                AppStart.settle();
                return;
            }
        }
        fail(text);
    }

    static Activity follow(Activity from) throws Exception {
        Intent next = LoginTest.nextScreen(from);
        // Robolectric does not start the activities that are launched, so the intent's class is
        // loaded and taken through setup() into a created, started and resumed activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AppStart.settle();
        return screen;
    }

    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    /** Flips the push switch and confirms; returns whether it is on. */
    private static boolean flip(Activity settings) throws Exception {
        SwitchCompat push = settings.findViewById(R.id.alerts_toggle);
        // The click raises a confirmation dialog, and its negative button goes ahead with the
        // change; after settle the switch shows the state the bank's answer left, which stays on
        // when the bank refuses.
        push.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.settle();
        return push.isChecked();
    }

    private String device() {
        // String.valueOf turns a missing entry into "null", so the contains checks simply fail
        // instead of throwing.
        return String.valueOf(server.data.getAsJsonObject("pushDevices").get(TOKEN));
    }

    private String amount() {
        // Threshold of jsmith's first subscription as the bank stores it, for example "250.00"
        // after a saved 250, or "100.00" when a save was refused.
        return server.data.getAsJsonObject("alerts").getAsJsonObject("jsmith").getAsJsonArray("subscriptions").get(0)
                .getAsJsonObject().getAsJsonObject("threshold").get("value").getAsString();
    }

    private static Activity editAmount(Activity settings, String amount) throws Exception {
        // Opens TOTAL CHECKING in the manage list, then its "Balance below" alert, and saves the
        // amount; the edit screen finishes only when the save is accepted.
        Activity edit = tap(tap(settings, R.id.manage_accounts_list, "TOTAL CHECKING"), R.id.listView, "Balance below");
        ((EditText) edit.findViewById(R.id.alert_threshold_input)).setText(amount);
        edit.findViewById(R.id.save).performClick();
        AppStart.settle();
        return edit;
    }

    /** Push on enrolls the device with the bank, off suspends it, on resumes it; an account's alert gets a new amount. */
    @Test
    public void pushOnOffAndEditAccountAlert() throws Exception {
        deviceWithPushService(TOKEN);
        Activity settings = openFromDrawer(R.string.navigationdrawer_alert_settings);
        // The three flips turn push on, off and on, and the server's device entry moves through
        // active, suspended and active.
        assertTrue(flip(settings) && device().contains("active"));
        assertTrue(!flip(settings) && device().contains("suspended"));
        assertTrue(flip(settings) && device().contains("active"));
        assertTrue(texts(settings.findViewById(R.id.manage_accounts_list)).contains("TOTAL CHECKING (1234)\nPREMIER SAVINGS (5678)\nSELF-DIRECTED INVESTING (9012)\nOnline security\n"));
        assertTrue(editAmount(settings, "250").isFinishing());
        assertEquals("250.00", amount());
    }

    /** An account's alert history, 25 a page; the next page loads at the end of the list. */
    @Test
    public void accountHistoryByPages() throws Exception {
        // 26 alerts are one more than a page of 25, so a second page exists.
        for (int i = 0; i < 26; i++) {
            AlertsEndpoints.alert(server, "jsmith", "S2");
        }
        Activity history = tap(openFromDrawer(R.string.navigationdrawer_alert_history), R.id.listView, "TOTAL CHECKING");
        ListView alerts = history.findViewById(R.id.alerts_list);
        // The first page shows 25 rows plus one more at the end; selecting position 25, the last
        // one, makes the list load the next page.
        assertEquals(25 + 1, alerts.getCount());
        alerts.setSelection(25);
        AppStart.settle();
        assertEquals(27, alerts.getCount());
        assertEquals("12/14/2026 09:12 AM\nDeposit posted\nEmail\n", texts(alerts.getAdapter().getView(26, null, alerts)));
    }

    /** The history list's last row, "Profile and security", opens the profile's alerts. */
    @Test
    public void profileRowShowsProfileAlerts() throws Exception {
        Activity history = tap(openFromDrawer(R.string.navigationdrawer_alert_history), R.id.listView, "Profile and security");
        ListView alerts = history.findViewById(R.id.alerts_list);
        assertTrue(texts(history.findViewById(R.id.account_name)).contains("Profile and security"));
        assertTrue(texts(alerts.getAdapter().getView(0, null, alerts)).contains("Your password was changed"));
    }

    /** The bank refuses to suspend a device it does not know (the switch stays on) and an amount out of range. */
    @Test
    public void bankRefusesUnknownDeviceAndAmount() throws Exception {
        deviceWithPushService(TOKEN);
        Activity settings = openFromDrawer(R.string.navigationdrawer_alert_settings);
        flip(settings);
        // With the entry gone, the bank does not know the device, so turning push off is refused
        // and flip still returns true.
        server.data.getAsJsonObject("pushDevices").remove(TOKEN);
        assertTrue(flip(settings));
        assertTrue(dialogTexts().contains("This device is not enrolled for push notifications."));
        // 0 is below the range the error names, so the edit screen stays open and the stored
        // threshold remains 100.00.
        Activity edit = editAmount(settings, "0");
        assertTrue(dialogTexts().contains("Enter an amount from $1.00 to $99999.00.") && !edit.isFinishing());
        assertEquals("100.00", amount());
    }

    /**
     * Texts of the most recent dialog's window, whether or not it is still showing; AtmAuthTest
     * uses this as well.
     */
    static String dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
