/*
 * Robolectric tests of QuickPay flows other than sending and requesting. They cover browsing money
 * sent and cancelling a repeating pending payment, editing QuickPay settings (primary e-mail and
 * account, deleting and adding a verified e-mail), the mobile-number check opened with no contact,
 * and enrolling a new user with a code. Each test starts its own BankServer, and the constructor
 * adds a pending monthly payment to the user's transactions. Helpers read the user's quickPay
 * subtree, its contacts and its codes straight from the server data to check what the app changed.
 * open builds the activity the previous screen started, and press follows each click with settle.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.braletec.sig.android.activity.MySettingsActivity;
import com.braletec.sig.android.activity.quickpay.*;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.google.gson.JsonObject;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QuickPay activity and detail, cancelling a pending payment, settings, enrollment (sending, requests and recipients are in QuickPayTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class QuickPayActivityTest {

    private final BankServer server;

    /**
     * add appends the payment, and the cancel test reads its status back at index 1.
     */
    public QuickPayActivityTest() throws Exception {
        server = new BankServer();
        // jsmith's repeating payment to Bob, sent for January (its $15.00 already taken from checking, as at confirm).
        quickPay("jsmith").getAsJsonArray("transactions").add(new com.google.gson.Gson().fromJson("{id: '9002', type: MoneySent, "
                + "status: Pending, amount: '15.00', recipientId: '102', name: 'BOB RAY', contact: '2125550102', accountId: A2001, "
                + "sendOnDate: '20270115', memo: Gym, token: '7002', frequency: MONTHLY, numberOfPayments: '6'}", JsonObject.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonObject quickPay(String userId) {
        return LoginEndpoints.user(server.data, userId).getAsJsonObject("quickPay");
    }

    /**
     * Contacts are read by position, so indexes shift when the app deletes or adds a contact.
     */
    private JsonObject contact(String userId, int index) {
        return quickPay(userId).getAsJsonArray("contacts").get(index).getAsJsonObject();
    }

    /**
     * Builds the screen that from started, checking that it is of the expected class.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        return WireTest.open(expected, LoginTest.nextScreen(from));
    }

    /** Presses a button (of its layout, else its own) of the dialog shown under the tag. */
    private static void dialog(Activity activity, String tag, int which) throws Exception {
        // Finds the dialog by its fragment tag.
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        // BUTTON_NEUTRAL maps to the layout's neutral id, and any other value maps to the positive
        // id.
        View button = dialog.findViewById(which == AlertDialog.BUTTON_NEUTRAL ? R.id.dialog_neutral_button : R.id.dialog_positive_button);
        // Uses the layout's own button when it exists and is visible; otherwise it presses the
        // AlertDialog button for which.
        press(button != null && button.isShown() ? button : ((AlertDialog) dialog).getButton(which));
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    /** Clicks the row of the list that shows the text. */
    private static void click(ListView list, String text) throws Exception {
        int i = 0;
        // Builds each row from the adapter until one contains the text, so the text must be in the
        // list.
        while (!texts(list.getAdapter().getView(i, null, list)).contains(text)) {
            i++;
        }
        // Clicks with both the position and the id set to i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppStart.settle();
    }

    /** The row of the (built) list that shows the text. */
    private static View row(Activity activity, int list, String text) {
        // Unlike click, this reads views already added to the container, so the list must be laid
        // out.
        ViewGroup rows = (ViewGroup) activity.findViewById(list);
        int i = 0;
        while (!texts(rows.getChildAt(i)).contains(text)) {
            i++;
        }
        return rows.getChildAt(i);
    }

    private static void press(View view) throws Exception {
        view.performClick();
        AppStart.settle();
    }

    /**
     * Sets the text on the custom field's inner entryView, not on the wrapper view.
     */
    private static void type(Activity activity, int field, String text) {
        ((ChaseEditText) activity.findViewById(field)).entryView.setText(text);
    }

    /** Drawer → QuickPay activity → money sent → the pending repeating payment → cancel the whole series: the money goes back. */
    @Test
    public void cancelSeriesOfPendingPaymentFromActivity() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        Activity activity = WireTest.open(QuickPayActivityActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.qp_title), "[quickpay/payment/activity]"));
        ((Spinner) activity.findViewById(R.id.activity_type)).setSelection(1);
        AppStart.settle();
        ListView list = (ListView) activity.findViewById(R.id.activity_list);
        // The list shows 2 entries, with the pending payment first.
        assertEquals(2, list.getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("BOB RAY\n$15.00\nPending"));
        click(list, "BOB RAY");
        Activity detail = open(activity, QuickPayViewDetailActivity.class);
        assertTrue(WireTest.texts(detail).contains("$15.00"));

        // Cancel asks whether to cancel one payment or the series.
        press(detail.findViewById(R.id.cancel_id));
        // Neutral picks the whole series, and the positive button then confirms it.
        dialog(detail, "CancelRepeatingPaymentDialog", AlertDialog.BUTTON_NEUTRAL);
        dialog(detail, "dialogCancelAllPayment", AlertDialog.BUTTON_POSITIVE);
        Activity confirmation = open(detail, QuickPayPendingTransactionsCancelConfirmationActivity.class);
        assertTrue(WireTest.texts(confirmation).contains("$15.00"));
        // The payment the constructor added, at index 1, is now Cancelled on the server.
        assertEquals("Cancelled", quickPay("jsmith").getAsJsonArray("transactions").get(1).getAsJsonObject().get("status").getAsString());
        // The $15.00 goes back to checking: 2,450.75 + 15.00 = 2,465.75. The match runs over all
        // server data.
        assertTrue(server.data.toString().contains("\"current\":\"2465.75\""));  // checking, 2450.75 before
    }

    /** Settings (the mobile number has no status): choose the primary e-mail and account, delete an e-mail, add one and verify it with the code sent. */
    @Test
    public void settingsPrimaryEmailAccountAndContacts() throws Exception {
        // Contact 2 is the mobile number, which is left without a status.
        contact("jsmith", 2).remove("status");
        // A second setting (My Profile, besides paperless) puts the settings list in the drawer.
        JsonObject privilege = new JsonObject();
        privilege.addProperty("name", "mobile_hybrid_my_profile");
        LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonArray("profilePrivileges").add(privilege);
        Activity accounts = LoginTest.signInToAccounts(server);
        Activity list = WireTest.open(MySettingsActivity.class, WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_settings), null));
        // Opens QuickPay settings from the settings list in the drawer.
        click((ListView) list.findViewById(R.id.rowList), "QuickPay settings");
        Activity settings = open(list, QuickPaySettingsActivity.class);

        press(row(settings, R.id.qp_email_options_list, "jsmith.work@example.com").findViewById(R.id.qp_choose_contact_radiobutton));
        // Choosing the second e-mail makes contact 1 the default on the server.
        assertTrue(contact("jsmith", 1).get("default").getAsBoolean());
        press(row(settings, R.id.qp_accounts_list, "PREMIER SAVINGS").findViewById(R.id.qp_choose_contact_radiobutton));
        // Choosing savings sets A2002 as the primary account.
        assertEquals("A2002", quickPay("jsmith").get("primaryAccountId").getAsString());

        // Edit mode shows the delete icons used next.
        shadowOf(settings).clickMenuItem(R.id.qp_menu_settings_edit);
        AppStart.settle();
        press(row(settings, R.id.qp_email_options_list, "john.smith@example.com").findViewById(R.id.qp_delete_icon));
        dialog(settings, "deleteContactDialog", AlertDialog.BUTTON_POSITIVE);
        // Deleting the first e-mail shifts the list, so the former contact 1 is now at index 0.
        assertEquals("jsmith.work@example.com", contact("jsmith", 0).get("contact").getAsString());

        settings.findViewById(R.id.qp_add_email_container_edit).performClick();
        Activity add = open(settings, QuickPayAddContactActivity.class);
        type(add, R.id.qp_add_new_email_view, "john.home@example.com");
        press(add.findViewById(R.id.qp_next));
        // After the deletion the new e-mail is appended at index 2, behind the work e-mail and the
        // mobile number.
        String id = contact("jsmith", 2).get("contactId").getAsString();
        // The code is read from the server's codes map by the new contact's id, which is the code
        // the app sent.
        type(add, R.id.qp_mfa_code_code_edittext, quickPay("jsmith").getAsJsonObject("codes").get(id).getAsString());
        press(add.findViewById(R.id.qp_next));
        assertEquals("VERIFIED", contact("jsmith", 2).get("status").getAsString());
        // A VERIFIED status and a finishing add screen show the flow completed.
        assertTrue(add.isFinishing());
    }

    /** The mobile-number check opened without a contact: Next, then Resend, show the service's error instead of crashing. */
    @Test
    public void mobileCheckWithoutContact() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        QuickPaySettingsActivity settings = WireTest.open(QuickPaySettingsActivity.class, new Intent(accounts, QuickPaySettingsActivity.class));
        // Restoring from an empty Bundle leaves the mobile check with no contact.
        settings.restoreSettingsState(new Bundle());
        AppStart.settle();
        press(settings.findViewById(R.id.qp_next));
        // Next without a contact ends in a dialog whose text starts with Failed.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Failed"));
        // The dialog is dismissed before the number is typed and Resend is pressed.
        ShadowDialog.getLatestDialog().dismiss();
        type(settings, R.id.update_phone_number, "2125550199");
        press(settings.findViewById(R.id.resend));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Failed"));
    }

    /** The user apatel, not enrolled: drawer QuickPay → a new e-mail and the agreement → the code sent to it (a wrong one is refused) → enrolled. */
    @Test
    public void enrollWithNewEmailVerifiedByCode() throws Exception {
        // The device id is written before the app launches, so sign-in reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                .edit().putString("authDeviceId", "dev-apatel-phone").commit();
        Activity home = AppStart.launch(server);
        LoginTest.signIn(home, "apatel", "Secret123");
        // The landing class depends on the app flavor, so this builds whichever screen sign-in
        // leads to.
        Class<? extends Activity> landing = AppFlavor.getLandingActivityClass().asSubclass(Activity.class);
        Activity accounts = Robolectric.buildActivity(landing, LoginTest.nextScreen(home)).setup().get();
        AppStart.settle();
        // For a user who isn't enrolled, the drawer's QuickPay item starts enrollment.
        Activity enrollment = WireTest.open(QuickPayEnrollmentActivity.class, WireTest.drawer(accounts, accounts.getString(R.string.qp_title), null));
        type(enrollment, R.id.qp_add_new_email_view, "asha@example.com");
        // Next stays disabled with only the e-mail typed, until the agreement is accepted.
        assertFalse(enrollment.findViewById(R.id.qp_next).isEnabled());
        ((CheckBox) enrollment.findViewById(R.id.qp_accept_agreement)).setChecked(true);
        press(enrollment.findViewById(R.id.qp_next));

        // The new e-mail is this user's contact 1, and its code is read by contactId.
        String code = quickPay("apatel").getAsJsonObject("codes").get(contact("apatel", 1).get("contactId").getAsString()).getAsString();
        // Picks a code certain to be wrong: 111111 if the real one is 000000, otherwise 000000.
        type(enrollment, R.id.qp_mfa_code_code_edittext, code.equals("000000") ? "111111" : "000000");
        press(enrollment.findViewById(R.id.qp_next));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(texts(refused.getWindow().getDecorView()).contains("doesn't match"));
        refused.dismiss();
        // The refused code leaves the user not enrolled on the server.
        assertFalse(quickPay("apatel").get("enrolled").getAsBoolean());

        // Typing the real code completes enrollment.
        type(enrollment, R.id.qp_mfa_code_code_edittext, code);
        press(enrollment.findViewById(R.id.qp_next));
        assertTrue(WireTest.texts(enrollment).contains("enrolled"));
        // After enrolling, the session's profile reports QuickPay as accessible.
        assertTrue(ChaseApplication.getInstance().session.profile.isAccessible());
    }
}
