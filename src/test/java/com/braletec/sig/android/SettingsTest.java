/*
 * Robolectric tests of the money-movement settings, run against a BankServer whose JSON data both
 * backs the screens and holds the results the tests check. The test signs in, goes from the drawer
 * to Settings and then to money movement, and opens the first checking account's details. It
 * enters a sweep there, saves it, and removes it again. Each step is checked twice: once in the
 * texts the screens and dialogs show, and once in the server's sweeps object, which holds one
 * entry per enrolled checking account. The screen qualifier fixes a 360 by 1000 dp screen for
 * layout.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.braletec.sig.android.activity.*;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsTest {

    /**
     * A new BankServer is built for each test instance, and JUnit creates one instance per test
     * method, so every test starts from the server's initial data.
     */
    private final BankServer server = new BankServer();
    /**
     * This is the server's own sweeps accounts object, not a copy, so it shows enrollments as the
     * server writes them, keyed by checking account id (for example A2001).
     */
    private final JsonObject sweeps = server.data.getAsJsonObject("sweeps").getAsJsonObject("accounts");

    /**
     * Any checked exception thrown by a field initializer must be declared by every constructor.
     * This explicit constructor exists only to declare the exception that new BankServer() may
     * throw.
     */
    public SettingsTest() throws Exception {
    }

    @After
    public void stopServer() {
        WireTest.pauseOpened();
        server.stop();
    }

    /**
     * Searches depth first for the first view of the given type. A descendant counts only if it is
     * shown, so hidden matches are skipped and the search moves on to the next child. The loop
     * never descends into a view that already matches. The view passed in is returned whenever it
     * matches the type, shown or not. If nothing matches, the result is null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Reads the texts of the most recently shown dialog. Callers reset ShadowDialog first when
     * they need the dialog produced by one particular click.
     */
    private static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Settings list → money movement → the bank's checking accounts (status shown) → the first one's details. */
    private MoneyMovementDetailsActivity openSweep(MySettingsActivity settings, String status) throws Exception {
        String label = settings.getString(R.string.my_money_movement_settings_label);
        for (String entry : new String[] { settings.getString(R.string.settings_paperless), settings.getString(R.string.my_profile_title), label }) {
            assertTrue(WireTest.texts(settings), WireTest.texts(settings).contains(entry + "\n"));
        }
        ListView list = settings.findViewById(R.id.rowList);
        // Looks up the row by its label's position in the adapter. That position is then used as
        // the child index, which is only correct while the list starts at its first row.
        int row = ((ArrayAdapter<String>) list.getAdapter()).getPosition(label);
        list.performItemClick(list.getChildAt(row), row, row);
        AppStart.settle();
        MoneyMovementSettingsActivity sweeps = WireTest.open(MoneyMovementSettingsActivity.class, LoginTest.nextScreen(settings));
        String shown = WireTest.texts(sweeps);
        assertTrue(shown, shown.contains("TOTAL CHECKING (...1234)\n" + status + "\n") && shown.contains("$500 minimum"));
        ((RecyclerView) sweeps.findViewById(R.id.accounts_list)).getChildAt(0).performClick();
        return WireTest.open(MoneyMovementDetailsActivity.class, LoginTest.nextScreen(sweeps));
    }

    /**
     * Drawer Settings → money movement: enroll checking in a sweep to savings (a trigger balance off the bank's
     * $100 steps is refused first); back in settings it shows On, and switching it off unenrolls it.
     */
    @Test
    public void enrollAndUnenrollSweep() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        MoneyMovementDetailsActivity details = openSweep(WireTest.open(MySettingsActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_settings), null)), "Off");
        // Switching enrollment on and choosing the spinner's first entry, then settling, prefills
        // the trigger balance with 500, the minimum shown on the list screen.
        find(details.getWindow().getDecorView(), SwitchCompat.class).setChecked(true);
        find(details.getWindow().getDecorView(), Spinner.class).setSelection(0);
        AppStart.settle();
        EditText trigger = find(details.getWindow().getDecorView(), EditText.class);
        assertEquals("500", trigger.getText().toString());
        String shown = WireTest.texts(details);
        assertTrue(shown, shown.contains(details.getString(R.string.sweep_help) + "\nCancel\nSave\n"));
        // Both entries must be refused with the same dialog text: 1550 because it is not on a $100
        // step, and a lone decimal point. Resetting ShadowDialog before each save makes dialog()
        // read only this attempt's dialog.
        for (String amount : new String[] { "1550", "." }) {
            trigger.setText(amount);
            ShadowDialog.reset();
            details.findViewById(R.id.save).performClick();
            AppStart.settle();
            assertTrue(amount, dialog().contains(details.getString(2131232057)));
        }
        assertFalse(sweeps.has("A2001"));

        trigger.setText("1500");
        Activity done = WireTest.click(details, R.id.save, MoneyMovementConfirmationActivity.class);
        shown = WireTest.texts(done);
        assertTrue(shown, shown.contains("Enrollment Successful") && shown.contains("PREMIER SAVINGS (...5678)") && shown.contains("$1,500.00"));
        // 1500 passes the checks (a $100 step, above the $500 minimum). The server stores the
        // target savings account and the amount with two decimals.
        assertEquals("{\"savingsAccountId\":\"A2002\",\"amount\":\"1500.00\"}", sweeps.get("A2001").toString());

        details = openSweep(WireTest.click(done, R.id.finish_button, MySettingsActivity.class), "On");
        assertTrue("the confirmation leaves the back stack", done.isFinishing());
        assertTrue(WireTest.texts(details), WireTest.texts(details).contains("PREMIER SAVINGS (...5678)"));
        find(details.getWindow().getDecorView(), SwitchCompat.class).setChecked(false);
        AppStart.settle();
        // Switching off asks for confirmation first. The sweep is removed only after button1, the
        // dialog's positive button, is clicked.
        assertTrue(dialog(), dialog().contains("cancel Money Movement from TOTAL CHECKING (...1234)"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        assertFalse(sweeps.has("A2001"));
    }
}
