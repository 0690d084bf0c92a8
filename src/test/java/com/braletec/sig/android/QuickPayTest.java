/*
 * Robolectric tests that walk jsmith through QuickPay screens against a BankServer, then check
 * both what the screens show and the JSON the server holds. open() signs in and follows the
 * drawer. next() builds each following screen from the Intent the previous one started and records
 * its controller in screens, so stopServer can destroy it before the server stops. Helpers that
 * click or look for rows call AppStart.settle, so assertions see the app after its queued work has
 * run. Assertions read server.data through jsmith(), qp(), checkingAvailable() and last(), so they
 * see whatever the app's requests changed.
 */
package com.braletec.sig.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import bankserver.BankServer;
import bankserver.LoginEndpoints;
import device.DeviceContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QuickPay send and request money, recipients, the to-do list with accept and decline (activity, settings and enrollment are in QuickPayActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class QuickPayTest {

    private final BankServer server;
    /** The screens a test opened; they close at its end, so their fragments leave the app's event bus. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with its own server
     * and data.
     */
    public QuickPayTest() throws Exception {
        server = new BankServer();
    }

    /** The device's contacts, which the user lets the app read. */
    @Before
    public void deviceContacts() {
        // The permission is granted before any screen opens, so screens that read contacts get the
        // two entries below; recipientDetailsEditDelete denies it again inside its own test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // DeviceContacts is registered under ContactsContract.AUTHORITY, so the contact queries
        // the app makes are answered by this provider.
        DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        contacts.add("ANNA LEE", Arrays.asList("anna.lee@example.com"), Collections.<String>emptyList());
        contacts.add("CARL DIAZ", Arrays.asList("carl.diaz@example.com"), Collections.<String>emptyList());
    }

    @After
    public void stopServer() {
        // Every screen next() recorded is paused, stopped and destroyed in the order it was
        // opened, before the server stops.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * jsmith's record is read from server.data at call time, so every helper built on it sees the
     * changes the app's requests made during the test.
     */
    private JsonObject jsmith() {
        return LoginEndpoints.user(server.data, "jsmith");
    }

    /**
     * Returns the named array under jsmith's quickPay object, such as "transactions" or
     * "recipients"; for a name that isn't there, getAsJsonArray returns null.
     */
    private JsonArray qp(String list) {
        return jsmith().getAsJsonObject("quickPay").getAsJsonArray(list);
    }

    private String checkingAvailable() {
        // The "available" value of the first account of jsmith's first personal customer, as a
        // string. requestMoneyFromDrawer finds it unchanged at 2400.75, so sending 30.00 leaves
        // 2370.75 and accepting 12.50 gives 2413.25.
        return jsmith().getAsJsonObject("profile").getAsJsonObject("profile").getAsJsonObject("miniProfileGroups")
                .getAsJsonArray("personalCustomers").get(0).getAsJsonObject().getAsJsonArray("accounts").get(0)
                .getAsJsonObject().getAsJsonObject("details").getAsJsonObject("values").get("available").getAsString();
    }

    /** The last transaction's "type status amount recipientId memo". */
    private String last() {
        // The newest transaction is the last element; with an empty list, get(-1) throws.
        JsonObject txn = qp("transactions").get(qp("transactions").size() - 1).getAsJsonObject();
        // The five fields are joined by single spaces, as in "MoneySent Completed 30.00 101
        // Tickets"; a field that is missing makes get return null and getAsString throw.
        return txn.get("type").getAsString() + " " + txn.get("status").getAsString() + " " + txn.get("amount").getAsString()
                + " " + txn.get("recipientId").getAsString() + " " + txn.get("memo").getAsString();
    }

    /**
     * Gathers the texts AppStart.printTexts writes for the view's tree into one string, which
     * assertions search and row() matches against.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    private static String texts(Activity activity) {
        // Starting from the decor view covers the whole window, not only the activity's content
        // view.
        return texts(activity.getWindow().getDecorView());
    }

    private static String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static View row(ViewGroup list, String label) throws InterruptedException {
        // Settling first lets rows the adapter adds after the last action be laid out; only
        // children attached at this moment are searched.
        AppStart.settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The label must be followed by a newline, so it matches the row's first printed text
            // as a whole and "Anna" does not match a row that begins "Annabel".
            if (texts(row).startsWith(label + "\n")) {
                // Only a ListView row gets an item click here, which starts its screen; a
                // RecyclerView row is just returned, so the caller can click one of its buttons.
                if (list instanceof ListView) {
                    // The adapter position comes from getPositionForView, because a child's index
                    // differs from its adapter position once the list has scrolled.
                    int at = ((ListView) list).getPositionForView(row);
                    ((ListView) list).performItemClick(row, at, ((ListView) list).getItemIdAtPosition(at));
                    AppStart.settle();
                }
                return row;
            }
        }
        // The failure lists every text of the list, so a wrong or missing label shows in the
        // report.
        throw new AssertionError("no row " + label + " in\n" + texts(list));
    }

    private static View find(View view, Class<?> type) {
        // Depth-first: the loop does not descend once view itself matches, and it returns the
        // first match found among the children in order.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Reached when view matched, has no children, or none of them matched; null means that
        // type occurs nowhere in the tree.
        return type.isInstance(view) ? view : null;
    }

    private static void click(View view) throws InterruptedException {
        // The listener runs synchronously; settling afterwards puts the click's later effects in
        // place before the caller checks them.
        view.performClick();
        AppStart.settle();
    }

    /**
     * setText fires the field's text watchers as typing would; sendMoneyFromDrawer relies on this
     * to raise the empty-amount error.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Signs jsmith in, opens the item of the drawer's QuickPay section, then the recipient if one is named. */
    private Activity open(int item, String recipient) throws Exception {
        // The cast gives access to the accounts screen's drawerLayout and drawerList.
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) LoginTest.signInToAccounts(server);
        // Opening without animation (false) lays the drawer out at once, so its rows are attached
        // when row() searches them.
        accounts.drawerLayout.openDrawer(GravityCompat.START, false);
        // The QuickPay section row is clicked first, so its items, among them the one named by the
        // item string resource, appear in the same list.
        row(accounts.drawerList, accounts.getString(R.string.qp_title));
        row(accounts.drawerList, accounts.getString(item));
        Activity screen = next(accounts);
        if (recipient == null) {
            return screen;
        }
        // A non-null recipient is a row label in the recipient list, such as the nickname "Anna";
        // clicking it opens the send or request form.
        row((ListView) screen.findViewById(R.id.recipient_listview), recipient);
        screen = next(screen);
        // A send or request form shows its Next button once its reference data is in.
        View next = screen.findViewById(R.id.send_next_button);
        // The loop settles up to 10 times; when the screen has no send_next_button (next is null),
        // it does not run.
        for (int i = 0; i < 10 && next != null && !next.isShown(); i++) {
            AppStart.settle();
        }
        return screen;
    }

    private Activity next(Activity activity) throws Exception {
        Intent intent = LoginTest.nextScreen(activity);
        // The message carries the latest dialog's texts, so a screen that showed an error instead
        // of moving on explains the failure.
        assertNotNull("a next screen; dialog: " + dialog(), intent);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        screens.add(screen);
        // setup() takes the activity through create, start, postCreate, resume and visible.
        screen.setup();
        AppStart.settle();
        return screen.get();
    }

    private static void press(boolean positive) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(positive ? R.id.dialog_positive_button : R.id.dialog_negative_button);
        // The app's own dialog button is used when the latest dialog has it and it is shown;
        // otherwise the standard alert button is clicked, android.R.id.button1 for positive or
        // button2 for negative.
        click(button != null && button.isShown() ? button : dialog.findViewById(positive ? android.R.id.button1 : android.R.id.button2));
    }

    /** Types amount and memo, presses Next, confirms the verification; returns the confirmation screen. */
    private Activity submit(Activity form, String amount, String memo) throws Exception {
        type(form, R.id.amount, amount);
        type(form, R.id.memo, memo);
        // Next shows a verification dialog, press(true) confirms it, and the confirmation screen
        // is the next one the form starts.
        click(form.findViewById(R.id.send_next_button));
        press(true);
        return next(form);
    }

    /**
     * Send money: drawer → recipient; an empty amount is refused on the form, one over the balance by the bank;
     * then repeat monthly, amount, memo → verify → confirm: the money leaves checking.
     */
    @Test
    public void sendMoneyFromDrawer() throws Exception {
        Activity form = open(R.string.move_money_navigation_drawer_manager_text_11, "Anna");
        // Typing 5 and then clearing the field, as a user would, is what should bring up the
        // empty-amount error and disable Next.
        type(form, R.id.amount, "5");
        type(form, R.id.amount, "");
        assertEquals(form.getString(R.string.qp_no_amount_inline_error), ((TextView) form.findViewById(R.id.amount_error_text)).getText().toString());
        assertFalse(form.findViewById(R.id.send_next_button).isEnabled());
        // 5000.00 is more than the 2400.75 available, so the bank refuses it in a dialog.
        type(form, R.id.amount, "5000.00");
        click(form.findViewById(R.id.send_next_button));
        assertTrue(dialog(), dialog().contains("more than the available balance"));
        // The count stays at the one transaction the data holds before the test.
        assertEquals(1, qp("transactions").size());
        // The repeat switch is the first SwitchCompat inside recurring_fields_container; turned
        // on, it makes the send repeat, which the confirmation shows as MONTHLY.
        click(find(form.findViewById(R.id.recurring_fields_container), SwitchCompat.class));
        Activity confirmation = submit(form, "30.00", "Tickets");
        assertTrue(texts(confirmation), texts(confirmation).contains("$30.00") && texts(confirmation).contains("MONTHLY"));
        // A plain send shows no invoice-number label on its confirmation.
        assertFalse(texts(confirmation), texts(confirmation).contains(confirmation.getString(R.string.invoice_number)));
        // 2400.75 − 30.00 = 2370.75.
        assertEquals("2370.75", checkingAvailable());
        assertEquals("MoneySent Completed 30.00 101 Tickets", last());
    }

    /** A send date picked for a one-time send is still the one sent after the form's view is built again. */
    @Test
    public void pickedSendDateSurvivesViewRebuild() throws Exception {
        Activity form = open(R.string.move_money_navigation_drawer_manager_text_11, "Anna");
        LocalDate date = LocalDate.now().plusDays(3);
        // The date is posted as a CalendarSelectEvent on the bus the form listens to, as a pick
        // from the calendar would arrive.
        BusProvider.getBus().post(new CalendarSelectEvent(java.sql.Date.valueOf(date)));
        FragmentManager manager = ((FragmentActivity) form).getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment_container);
        // Detaching and re-attaching with commitNow destroys and rebuilds the fragment's view at
        // once but keeps the same fragment instance, so the date has to be held outside the view.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        submit(form, "30.00", "Tickets");
        JsonObject txn = qp("transactions").get(qp("transactions").size() - 1).getAsJsonObject();
        // The bank stores sendOnDate in BASIC_ISO_DATE form, yyyyMMdd with no separators.
        assertEquals(date.format(DateTimeFormatter.BASIC_ISO_DATE), txn.get("sendOnDate").getAsString());
    }

    /** Request money: the same form in request mode; the bank records the request, no money moves. */
    @Test
    public void requestMoneyFromDrawer() throws Exception {
        // This drawer item opens the same recipient list and form as sending, but in request mode.
        Activity confirmation = submit(open(R.string.move_money_navigation_drawer_manager_text_10, "Anna"), "15.00", "Pizza");
        assertTrue(texts(confirmation), texts(confirmation).contains("$15.00"));
        // The request stays Pending, to recipient 101 with memo Pizza.
        assertEquals("RequestSent Pending 15.00 101 Pizza", last());
        // The balance is unchanged at 2400.75, because a request moves no money.
        assertEquals("2400.75", checkingAvailable());
    }

    /** To-do list: accept the money Bob sent (it goes to checking), decline Anna's request with a reason. */
    @Test
    public void todoAcceptAndDecline() throws Exception {
        // No recipient is named, so open() returns the to-do screen itself.
        Activity todo = open(R.string.move_money_navigation_drawer_manager_text_9, null);
        RecyclerView list = (RecyclerView) todo.findViewById(R.id.todo_item_list);
        click(row(list, "BOB RAY").findViewById(R.id.todo_decline_verify_button));
        assertTrue(texts(next(todo)).contains("12.50"));
        assertEquals("2413.25", checkingAvailable());
        click(row(list, "ANNA LEE").findViewById(R.id.todo_decline_cancel_button));
        Activity decline = next(todo);
        type(decline, R.id.qp_decline_reason_edittext, "Not mine");
        click(decline.findViewById(R.id.todo_decline_verify_button));
        // next() asserts that a screen follows the decline, not an error dialog.
        next(decline);
        // Both to-do items are gone from jsmith's quickPayTodos.
        assertEquals(0, jsmith().getAsJsonArray("quickPayTodos").size());
        assertEquals("RequestReceived Declined 25.00 101 Concert tickets", last());
        // The reason is read from the transaction at index 2, the third in the list.
        assertEquals("Not mine", qp("transactions").get(2).getAsJsonObject().get("declineReason").getAsString());
    }

    /** To-do list: the details of Anna's request show its amount and who asked, with her address. */
    @Test
    public void todoDetailShowsAmount() throws Exception {
        Activity todo = open(R.string.move_money_navigation_drawer_manager_text_9, null);
        // Clicking the row's top_content opens its details, while the row's two buttons accept or
        // decline.
        click(row((RecyclerView) todo.findViewById(R.id.todo_item_list), "ANNA LEE").findViewById(R.id.top_content));
        Activity detail = next(todo);
        assertTrue(texts(detail), texts(detail).contains("$25.00") && texts(detail).contains("ANNA LEE\nanna.lee@example.com"));
    }

    /** Paying Anna's request from the to-do list sends the amount once: no frequency in the dialog or at the bank. */
    @Test
    public void payRequestFromTodoIsSentOnce() throws Exception {
        Activity todo = open(R.string.move_money_navigation_drawer_manager_text_9, null);
        // The verify button on Anna's request row opens a send form for the amount she asked for.
        click(row((RecyclerView) todo.findViewById(R.id.todo_item_list), "ANNA LEE").findViewById(R.id.todo_decline_verify_button));
        Activity form = next(todo);
        // The form's Next button appears only once its data is in, so the loop settles up to 10
        // times.
        for (int i = 0; i < 10 && !form.findViewById(R.id.send_next_button).isShown(); i++) {
            AppStart.settle();
        }
        click(form.findViewById(R.id.send_next_button));
        assertFalse(dialog(), dialog().contains("MONTHLY"));
        press(true);
        next(form);
        JsonObject txn = qp("transactions").get(qp("transactions").size() - 1).getAsJsonObject();
        // The bank's transaction must have no frequency field and the requested 25.00 as its
        // amount.
        assertTrue(txn.toString(), !txn.has("frequency") && "25.00".equals(txn.get("amount").getAsString()));
    }

    /**
     * Recipients: one without e-mail or phone is refused with the app's message; one from the contacts is added;
     * a contact's recipient given a mobile number (as the contact pickers give it) converts to a payee with that phone.
     */
    @Test
    public void addRecipientFromContacts() throws Exception {
        Activity choose = open(R.string.qp_options_manage_recipients_label, null);
        // sticky_top_container opens the add-recipient screen.
        click(choose.findViewById(R.id.sticky_top_container));
        Activity add = next(choose);
        type(add, R.id.qp_recipient_name, "DANA WU");
        type(add, R.id.qp_recipient_nickname, "Dana");
        click(add.findViewById(R.id.qp_add_recipient_submit));
        // A name and nickname without e-mail or phone are refused in a dialog, and the two
        // recipients stay as they were.
        assertTrue(dialog(), dialog().contains(add.getString(R.string.qp_add_recipient_no_phone_or_email)));
        assertEquals(2, qp("recipients").size());
        click(add.findViewById(R.id.qp_add_from_contact_list_content));
        Activity contacts = next(add);
        // Clicking Carl's contact leads to an add form filled from his DeviceContacts entry.
        row((ListView) contacts.findViewById(R.id.contactList), "CARL DIAZ");
        Activity filled = next(contacts);
        type(filled, R.id.qp_recipient_nickname, "Carl");
        click(filled.findViewById(R.id.qp_add_recipient_submit));
        // Carl is appended after Anna and Bob, at index 2.
        JsonObject carl = qp("recipients").get(2).getAsJsonObject();
        assertEquals("CARL DIAZ Carl carl.diaz@example.com", carl.get("name").getAsString() + " " + carl.get("nickName").getAsString()
                + " " + carl.get("email").getAsString());
        // This part is checked on the domain object itself: a recipient with an e-mail and a
        // mobile number converts to a payee that keeps the number.
        QuickPayRecipient picked = new QuickPayRecipient();
        picked.addEmail(new Email("carl.diaz@example.com", true, "0"));
        picked.setMobileNumber("2125550199");
        assertEquals("2125550199", picked.convertToQuickPayPayee().getPhone());
    }

    /** Recipients: first open without the contacts permission, the user denies it; details, edit the nickname, delete. */
    @Test
    public void recipientDetailsEditDelete() throws Exception {
        // Denied before the screen opens, so the recipient screen asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Activity choose = open(R.string.qp_options_manage_recipients_label, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(choose).getLastRequestedPermission();
        // The request code and permissions the screen asked for are passed back unchanged, with
        // the answer denied.
        choose.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        // The recipient list still loads without contacts, and Anna's row opens her details.
        row((ListView) choose.findViewById(R.id.recipient_listview), "Anna");
        Activity details = next(choose);
        assertTrue(texts(details), texts(details).contains("ANNA LEE\n") && texts(details).contains("anna.lee@example.com"));
        click(details.findViewById(R.id.edit_recipient));
        Activity edit = next(details);
        type(edit, R.id.qp_recipient_nickname, "Annie");
        click(edit.findViewById(R.id.qp_add_recipient_submit));
        // The new nickname is saved on Anna's record, the first recipient.
        assertEquals("Annie", qp("recipients").get(0).getAsJsonObject().get("nickName").getAsString());
        // The details screen is still alive under the edit screen, so edit is opened from it again
        // for the delete.
        click(details.findViewById(R.id.edit_recipient));
        click(next(details).findViewById(R.id.quick_pay_delete_contact_button));
        // The delete is completed with press(false), the dialog's negative button; the count then
        // drops from 2 to 1.
        press(false);
        assertEquals(1, qp("recipients").size());
        // Bob, second before, is now the only recipient.
        assertEquals("BOB RAY", qp("recipients").get(0).getAsJsonObject().get("name").getAsString());
    }
}
