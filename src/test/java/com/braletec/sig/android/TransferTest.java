/*
 * Robolectric tests of transfers between jsmith's checking and savings accounts against a
 * BankServer, covering an immediate transfer, editing and canceling a scheduled one, the rating
 * prompt after completed transfers, and amount validation. Each test reaches the transfer screens
 * through the drawer's Transfers group. It drives them with clicks and typed amounts, confirms the
 * dialogs, and opens each next started screen through open. That method records every
 * ActivityController so tearDown can destroy the screens before the server stops. Results are
 * checked in the shown texts and in the available balances of the server's profile JSON.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.AccountBase;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TransferTest {

    private final BankServer server;
    /**
     * Holds every screen built through open(), in the order it was opened, so tearDown can take
     * each one through pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    public TransferTest() throws Exception {
        server = new BankServer();
    }

    /** Closes the screens (their dialog listeners leave the app's event bus) and stops the server. */
    @After
    public void tearDown() {
        // The screens are taken down before the server is stopped.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private Activity open(Intent intent) throws Exception {
        // Loads the activity class named by the intent's component and builds it through setup.
        // asSubclass throws if the named class is not an Activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(controller);
        AppStart.settle();
        return controller.get();
    }

    /** Signs jsmith in and opens the screen of the drawer's Transfers child (0: transfer, 1: activity). */
    private Activity fromDrawer(int child) throws Exception {
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) LoginTest.signInToAccounts(server);
        ExpandableListView list = accounts.drawerList;
        int group = 0;
        // Walks the drawer's groups until one has the Transfers label. The walk has no bound, so a
        // missing label fails inside the adapter.
        while (!accounts.getString(R.string.transfer_item).equals(((NavigationDrawerItem) list.getExpandableListAdapter().getGroup(group)).getLabel())) {
            group++;
        }
        // The group click expands Transfers. A child only has a flat list position while its group
        // is expanded, so the child's position is computed and clicked second. Both clicks pass a
        // null view.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        return open(LoginTest.nextScreen(accounts));
    }

    /** Taps the account of this name in the shown account list. */
    private static void pick(Activity activity, String name) throws Exception {
        ListView list = activity.findViewById(R.id.transfer_from_account_list);
        int i = 0;
        // Compares the account names the adapter holds. The first pick sets the from account and
        // the second pick sets the to account.
        while (!name.equals(((AccountBase) list.getAdapter().getItem(i)).getName())) {
            i++;
        }
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppStart.settle();
    }

    /** The transfer screen from the drawer: checking to savings, with this amount typed. */
    private Activity enterTransfer(String amount) throws Exception {
        Activity transfer = fromDrawer(0);
        pick(transfer, "TOTAL CHECKING");
        pick(transfer, "PREMIER SAVINGS");
        ((TextView) transfer.findViewById(R.id.amount_text)).setText(amount);
        return transfer;
    }

    private static void submit(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_transfers_schedule_submit).performClick();
        AppStart.settle();
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown dialog's texts; confirms it with its positive button when asked. */
    private static String dialog(boolean confirm) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        if (confirm) {
            // Prefers the positive button of the app's own dialog layout and falls back to
            // button1, the positive button of a platform AlertDialog. The texts are read before
            // the click, because confirming may dismiss the dialog.
            View inLayout = dialog.findViewById(com.braletec.sig.android.uicore.R.id.dialog_positive_button);
            (inLayout != null ? inLayout : dialog.findViewById(android.R.id.button1)).performClick();
            AppStart.settle();
        }
        return shown;
    }

    /**
     * Follows jsmith's profile JSON down to the first personal customer's accounts. Index 0 is
     * checking (1234) and index 1 is savings (5678). The returned object is the server's own, so
     * it shows balances after the server changes them.
     */
    private JsonObject values(int account) {
        return LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonObject("miniProfileGroups").getAsJsonArray("personalCustomers").get(0).getAsJsonObject()
                .getAsJsonArray("accounts").get(account).getAsJsonObject().getAsJsonObject("details").getAsJsonObject("values");
    }

    /** Drawer → from and to accounts → amount → verify → confirm; the bank moves the money, the accounts show it. */
    @Test
    public void transferMovesMoneyAndAccountsShowNewBalances() throws Exception {
        Activity transfer = enterTransfer("100.25");
        submit(transfer);
        assertTrue(dialog(true).contains("Transfer $100.25 from TOTAL CHECKING (1234) to PREMIER SAVINGS (5678)"));

        Activity complete = open(LoginTest.nextScreen(transfer));
        String shown = shown(complete);
        assertTrue(shown, shown.contains("Your transfer is done.\n$100.25\n") && shown.contains("COMPLETED"));
        // With the checking balance of 2400.75 checked in the other tests, 2400.75 − 100.25 gives
        // 2300.50 here, and savings rises by the same 100.25. The secondary footer button then
        // leads to a screen that shows both balances in currency format.
        assertEquals("2300.50", values(0).get("available").getAsString());
        assertEquals("10420.25", values(1).get("available").getAsString());

        complete.findViewById(R.id.footer_button_secondary).performClick();
        shown = shown(open(LoginTest.nextScreen(complete)));
        assertTrue(shown, shown.contains("TOTALCHECKING (1234)\n$2,300.50\n") && shown.contains("PREMIERSAVINGS (5678)\n$10,420.25\n"));
    }

    /** Drawer → transfer activity → the scheduled transfer → edit its amount → confirm; then cancel it. */
    @Test
    public void scheduledTransferIsEditedThenCanceled() throws Exception {
        Activity history = fromDrawer(1);
        ListView list = history.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        String shown = texts(row);
        for (String text : new String[] { "PREMIER SAVINGS (5678)", "01/14/2028", "$150.00", "SCHEDULED" }) {
            assertTrue(shown, shown.contains(text + "\n"));
        }
        list.performItemClick(row, 0, 0);
        Activity detail = open(LoginTest.nextScreen(history));
        assertTrue(shown(detail).contains("Holiday savings"));

        detail.findViewById(R.id.edit_button).performClick();
        Activity edit = open(LoginTest.nextScreen(detail));
        TextView amount = edit.findViewById(R.id.amount_text);
        assertEquals("$150.00", amount.getText().toString());
        amount.setText("175.00");
        submit(edit);
        assertTrue(dialog(true).contains("Transfer $175.00 from TOTAL CHECKING (1234) to PREMIER SAVINGS (5678) on 01/14/2028?"));
        assertTrue(shown(open(LoginTest.nextScreen(edit))).contains("Your transfer is changed.\n$175.00\n"));

        detail.findViewById(R.id.cancel_button).performClick();
        AppStart.settle();
        assertTrue(dialog(true).contains(detail.getString(R.string.transaction_detail_single_cancel_text)));
        assertTrue(shown(open(LoginTest.nextScreen(detail))).contains("CANCELED"));
        // The scheduled transfer never moved money, so after it is edited and canceled, checking
        // still shows 2400.75.
        assertEquals("2400.75", values(0).get("available").getAsString());
    }

    /** Completing the configured count of transfers shows the rating prompt; after its "no thanks" the next completion doesn't. */
    @Test
    public void ratingPromptFollowsConfiguredTransfersUntilNoThanks() throws Exception {
        // Each pass signs in again and completes a 1.00 transfer, then expects the prompt exactly
        // when done equals the configured count. With a count of 3, passes 1 and 2 show no prompt,
        // and pass 3 shows it and declines it. Pass 4 shows none and ends the test. A count of 0
        // or less ends the test on pass 1, which must show no prompt.
        for (int done = 1; ; done++) {
            Activity transfer = enterTransfer("1.00");
            submit(transfer);
            dialog(true);
            Activity complete = open(LoginTest.nextScreen(transfer));
            ChaseApplication app = (ChaseApplication) complete.getApplication();
            // The threshold is read from the app's rating prompt config for the "MOD" key and the
            // running app version, as a string.
            int count = Integer.parseInt(app.mobileInitData.getRatingPromptConfig("MOD", app.getAppVersion()).get("significantEventsBeforePrompt"));
            DialogFragment prompt = (DialogFragment) complete.getFragmentManager().findFragmentByTag("dialogRateApp");
            assertEquals("prompt after transfer " + done, done == count, prompt != null);
            if (done > count) {
                return;
            }
            if (prompt != null) {
                assertTrue(prompt.getDialog().isShowing() && texts(prompt.getDialog().getWindow().getDecorView()).contains(complete.getString(R.string.rate_app_title)));
                prompt.getDialog().findViewById(com.braletec.sig.android.uicore.R.id.dialog_negative_button).performClick();
                AppStart.settle();
                assertNull(complete.getFragmentManager().findFragmentByTag("dialogRateApp"));
            }
        }
    }

    /**
     * A digit typed before the amount's last one stays where it was typed, the cursor after it. An empty amount is
     * refused by the screen, an amount over the available balance by the bank: nothing moves.
     */
    @Test
    public void emptyAmountAndAmountOverBalanceAreRefused() throws Exception {
        Activity transfer = enterTransfer("5");
        EditText typed = transfer.findViewById(R.id.amount_text);
        // The typed 5 is shown as "$5". Placing the cursor at 1 (after "$") and inserting "1"
        // gives "$15", and the cursor ends at 2, right after the inserted digit.
        typed.setSelection(1);
        typed.getText().insert(1, "1");
        assertEquals("$15", typed.getText().toString());
        assertEquals(2, typed.getSelectionEnd());
        ((TextView) transfer.findViewById(R.id.amount_text)).setText("");
        TextView error = transfer.findViewById(R.id.error_amount);
        assertTrue(error.isShown() && error.getText().toString().equals(transfer.getString(R.string.amount_error_empty)));
        assertFalse(transfer.findViewById(R.id.btn_transfers_schedule_submit).isEnabled());

        ((TextView) transfer.findViewById(R.id.amount_text)).setText("5000");
        submit(transfer);
        assertTrue(dialog(false).contains("The amount is more than the available balance of TOTAL CHECKING (1234)."));
        assertNull(LoginTest.nextScreen(transfer));
        assertEquals("2400.75", values(0).get("available").getAsString());
    }
}
