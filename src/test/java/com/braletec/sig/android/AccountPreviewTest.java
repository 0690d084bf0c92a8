package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braletec.sig.android.activity.AccountPreviewSettingsActivity;
import com.braletec.sig.android.activity.MySettingsActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountPreviewTest {

    private final BankServer server;

    public AccountPreviewTest() throws Exception {
        server = new BankServer();
        allow(server, "feature_quickbalance");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Gives jsmith's profile a privilege (kept out of bank-data.json: it adds rows to the settings list). */
    static void allow(BankServer server, String privilege) {
        JsonObject name = new JsonObject();
        name.addProperty("name", privilege);
        LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonArray("profilePrivileges").add(name);
    }

    /** Signs jsmith in; drawer Settings → the settings list → the row with the label; returns the screen it opens. */
    static <T extends Activity> T openSetting(BankServer server, int label, Class<T> type) throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        MySettingsActivity settings = WireTest.open(MySettingsActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_settings), null));
        ListView list = settings.findViewById(R.id.rowList);
        int row = ((ArrayAdapter<String>) list.getAdapter()).getPosition(settings.getString(label));
        list.performItemClick(list.getChildAt(row), row, row);
        AppStart.settle();
        return WireTest.open(type, LoginTest.nextScreen(settings));
    }

    /** A finger swiping right across the view. */
    private static void swipeRight(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, 150, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 300, 50, 0));
        AppStart.settle();
    }

    /** The users the bank keeps refresh tokens of the type for. */
    static String tokens(BankServer server, String type) {
        StringBuilder users = new StringBuilder();
        server.data.getAsJsonObject("refreshTokens").entrySet().forEach(token -> users.append(
                type.equals(token.getValue().getAsJsonObject().get("tokenType").getAsString()) ? token.getKey() : ""));
        return users.toString();
    }

    /** Settings → account preview on; on the next start a swipe on the login screen shows the balances. */
    @Test
    public void previewTurnedOnShowsBalancesOnSwipe() throws Exception {
        AccountPreviewSettingsActivity settings = openSetting(server, R.string.settings_alert_preview, AccountPreviewSettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.control)).setChecked(true);
        AppStart.settle();
        assertTrue(!tokens(server, "QUICK_BALANCE").isEmpty());

        Activity home = AppStart.launch(server);
        swipeRight(home.findViewById(R.id.account_preview_handle));
        Dialog preview = ((android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("dialogAccountPreview")).getDialog();
        StringBuilder shown = new StringBuilder();
        AppStart.printTexts(preview.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("TOTAL CHECKING (1234)\n2400.75\n")
                && shown.toString().contains("PREMIER SAVINGS (5678)\n10320.00\n"));
        // Balances only: the accounts screen is not opened; back closes the preview onto the login box.
        assertNull(LoginTest.nextScreen(home));
        preview.cancel();
        AppStart.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_box).getVisibility());
    }

    /** Turning preview off disables the token at the bank and on the device. */
    @Test
    public void previewTurnedOffDisablesToken() throws Exception {
        AccountPreviewSettingsActivity settings = openSetting(server, R.string.settings_alert_preview, AccountPreviewSettingsActivity.class);
        SwitchCompat control = settings.findViewById(R.id.control);
        control.setChecked(true);
        AppStart.settle();
        control.setChecked(false);
        AppStart.settle();
        assertEquals("", tokens(server, "QUICK_BALANCE"));
        assertTrue(!com.braletec.sig.android.util.preferences.AccountPreviewHelper.isAccountPreviewOn());
    }

    /** Preview turned on: the settings reopened show the switch on, and one turn off disables the token. */
    @Test
    public void previewOnShowsOnWhenSettingsReopen() throws Exception {
        AccountPreviewSettingsActivity settings = openSetting(server, R.string.settings_alert_preview, AccountPreviewSettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.control)).setChecked(true);
        AppStart.settle();
        settings.finish();
        AccountPreviewSettingsActivity reopened = org.robolectric.Robolectric.buildActivity(
                AccountPreviewSettingsActivity.class, settings.getIntent()).setup().get();
        AppStart.settle();
        SwitchCompat control = reopened.findViewById(R.id.control);
        assertTrue(control.isChecked());
        control.setChecked(false);
        AppStart.settle();
        assertEquals("", tokens(server, "QUICK_BALANCE"));
    }
}
