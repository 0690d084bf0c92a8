/*
 * Robolectric tests that drive the wire screens end to end against an in-process BankServer whose
 * JSON data a test may edit before signing in. Each screen is reached by a click or a drawer tap.
 * The intent that action starts is taken with LoginTest.nextScreen, and open() launches it after
 * pausing the screens before it, which the static OPENED list tracks until stopServer clears it.
 * AppStart.settle is called after every click or launch before anything is read. The checking
 * field points into the server's data, so available() shows the balance after each wire.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.WireEditActivity;
import com.braletec.sig.android.activity.wire.*;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.google.gson.Gson;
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
import bankserver.WireEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class WireTest {

    /**
     * A fresh server for each test, since JUnit makes a new instance of this class for each test
     * method.
     */
    private final BankServer server = new BankServer();
    /**
     * jsmith's first account of the first personal customer. available() reads its balance through
     * this reference, and the tests expect 2400.75 before any wire.
     */
    private final JsonObject checking = LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile")
            .getAsJsonObject("profile").getAsJsonObject("miniProfileGroups").getAsJsonArray("personalCustomers").get(0)
            .getAsJsonObject().getAsJsonArray("accounts").get(0).getAsJsonObject();

    /**
     * Declared to throw because Java lets field initializers throw checked exceptions only when
     * every constructor declares them.
     */
    public WireTest() throws Exception {
    }

    /**
     * Adds a privilege to jsmith's profile. Gson parses the unquoted JSON leniently, so name must
     * be a plain token such as mobile_wires_agreement. The tests call it before signing in.
     */
    private void privilege(String name) {
        LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonArray("profilePrivileges").add(new Gson().fromJson("{name:" + name + "}", JsonObject.class));
    }

    /**
     * OPENED is static and outlives this test instance, so its screens are paused and cleared
     * before the server stops.
     */
    @After
    public void stopServer() {
        pauseOpened();
        server.stop();
    }

    private String available() {
        return checking.getAsJsonObject("details").getAsJsonObject("values").get("available").getAsString();
    }

    /** Taps the drawer's group with this label and, if given, its child that opens this screen. */
    static Intent drawer(Activity activity, String group, String screen) throws Exception {
        ((AuthenticatedNavDrawerActivity) activity).drawerLayout.openDrawer(GravityCompat.START, false);
        ExpandableListView list = ((AuthenticatedNavDrawerActivity) activity).drawerList;
        ExpandableListAdapter items = list.getExpandableListAdapter();
        // Every group is scanned without stopping, so labels are expected to be unique. When none
        // matches, nothing is clicked.
        for (int g = 0; g < items.getGroupCount(); g++) {
            if (group.equals(((NavigationDrawerItem) items.getGroup(g)).getLabel())) {
                // The group is clicked first to expand it, because a child has a valid flat list
                // position only while its group is expanded.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                // With screen null, only the group is clicked.
                for (int c = 0; screen != null && c < items.getChildrenCount(g); c++) {
                    // Children are matched by the URI string they open, for example
                    // [wires/payment/add/enter].
                    if (screen.equals(((NavigationDrawerItem) items.getChild(g, c)).getUriToActivity())) {
                        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    }
                }
            }
        }
        AppStart.settle();
        // The intent the taps started is returned for open() to launch.
        return LoginTest.nextScreen(activity);
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Opens the started screen; the screen before it pauses, as on a device. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Fails fast when the action started a different screen than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        pauseOpened();
        // setup() runs the activity through create, start and resume. The controller is kept so
        // pauseOpened can pause it later.
        OPENED.add(Robolectric.buildActivity(type, intent).setup());
        AppStart.settle();
        return type.cast(OPENED.get(OPENED.size() - 1).get());
    }

    /** Pauses the open screens, so none still listens on the app's event bus. */
    static void pauseOpened() {
        for (ActivityController<?> screen : OPENED) {
            screen.pause();
        }
        OPENED.clear();
    }

    static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        // Gathers every text in the view tree. Tests use the result both to search and as the
        // failure message.
        AppStart.printTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Clicks the view and opens the screen it starts. */
    static <T extends Activity> T click(Activity activity, int id, Class<T> next) throws Exception {
        activity.findViewById(id).performClick();
        // Lets the click's work finish before the started intent is looked up.
        AppStart.settle();
        return open(next, LoginTest.nextScreen(activity));
    }

    /** Drawer Wires → Wire money: the bank's first recipient, checking, this amount. */
    private WireAddStartActivity startWire(String amount) throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        WireAddStartActivity start = open(WireAddStartActivity.class,
                drawer(accounts, accounts.getString(R.string.travel_wire_item), "[wires/payment/add/enter]"));
        ((JPSpinnerDetailRow) start.getDetailRow("PAY_TO")).spinner.setSelection(0);
        ((JPSpinnerDetailRow) start.getDetailRow("PAY_FROM")).spinner.setSelection(0);
        // Settles the spinner selections before the amount is typed, so the amount is set after
        // whatever the selections trigger.
        AppStart.settle();
        ((AmountDetailRow) start.getDetailRow("AMOUNT")).amountView.setText(amount);
        return start;
    }

    /** Drawer Wires → add: the bank's recipient, amount → verify, the bank's agreement → send; checking pays. */
    @Test
    public void addWireVerifySendMovesMoney() throws Exception {
        privilege("mobile_wires_agreement");
        WireAddStartActivity start = startWire("250.00");
        assertTrue(texts(start), texts(start).contains("LANDLORD LLC ...4321") && texts(start).contains("TOTAL CHECKING"));
        WireAddVerifyActivity verify = click(start, R.id.toolbar_right_button, WireAddVerifyActivity.class);
        assertTrue(texts(verify), texts(verify).contains("LANDLORD LLC") && texts(verify).contains("$250.00"));
        verify.findViewById(R.id.primary_button).performClick();
        AppStart.settle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The neutral button opens the agreement text, whose content extra must equal the server's
        // wireAgreement.txt.
        agreement.findViewById(R.id.dialog_neutral_button).performClick();
        AppStart.settle();
        assertEquals(server.data.getAsJsonObject("documents").get("wireAgreement.txt").getAsString(),
                LoginTest.nextScreen(verify).getStringExtra("content"));
        // In this flow the negative button is the one that sends the wire, and the complete screen
        // follows.
        agreement.findViewById(R.id.dialog_negative_button).performClick();
        AppStart.settle();
        Activity complete = open(WireAddCompleteActivity.class, LoginTest.nextScreen(verify));
        assertTrue(texts(complete), texts(complete).contains("W9001") && texts(complete).contains("PENDING"));
        // 2400.75 - 250.00 = 2150.75.
        assertEquals("2150.75", available());
    }

    /** Without an amount the screen sends nothing; an amount over checking's available balance gets the bank's refusal. */
    @Test
    public void emptyAmountAndAmountOverBalanceAreRefused() throws Exception {
        WireAddStartActivity start = startWire("");
        // An empty amount is stopped on the screen, while 5000.00 exceeds the 2400.75 available
        // and is refused by the server. Neither starts a screen.
        for (String amount : new String[] { "", "5000.00" }) {
            ((AmountDetailRow) start.getDetailRow("AMOUNT")).amountView.setText(amount);
            start.findViewById(R.id.toolbar_right_button).performClick();
            AppStart.settle();
            assertNull(LoginTest.nextScreen(start));
        }
        StringBuilder shown = new StringBuilder();
        // Only the dialog from the last attempt, the refusal of 5000.00, is checked.
        AppStart.printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("The amount is more than the account's available balance."));
        assertEquals("2400.75", available());
    }

    /** Drawer Wires → activity lists the bank's pending wire; opens its detail. */
    private WireDetailActivity openPendingWire() throws Exception {
        // The pending wire goes into the server's data before sign-in so that the history list
        // loads it.
        server.data.getAsJsonObject("wires").getAsJsonObject("jsmith").getAsJsonArray("payments").add(new Gson().fromJson(
                "{paymentId:W8001,paymentToken:t8001,payeeId:WP2,accountId:A2001,amount:'300.00',recipientMessage:Birthday,"
                + "bankMessage:'',memo:'',status:PENDING,dueDate:" + WireEndpoints.earliest(server.data) + "}", JsonObject.class));
        Activity accounts = LoginTest.signInToAccounts(server);
        WireHistoryActivity history = open(WireHistoryActivity.class,
                drawer(accounts, accounts.getString(R.string.travel_wire_item), "[wires/list, wire/pendingapproval/list]"));
        assertTrue(texts(history), texts(history).contains("MARY SMITH") && texts(history).contains("$300.00"));
        ListView list = history.findViewById(R.id.list_view);
        // The first row is the injected W8001.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WireDetailActivity detail = open(WireDetailActivity.class, LoginTest.nextScreen(history));
        assertTrue(texts(detail), texts(detail).contains("Birthday"));
        return detail;
    }

    /** Editing a pending wire's amount (checking pays the difference), then cancelling it from the activity. */
    @Test
    public void editThenCancelPendingWire() throws Exception {
        WireDetailActivity detail = openPendingWire();
        WireEditActivity edit = click(detail, R.id.edit_button, WireEditActivity.class);
        DetailView rows = edit.findViewById(R.id.detail_view);
        ((AmountDetailRow) rows.getFlatRows()[rows.indexOfRow("AMOUNT")]).amountView.setText("350.00");
        WireEditVerifyActivity verify = click(edit, R.id.next_button, WireEditVerifyActivity.class);
        assertTrue(texts(verify), texts(verify).contains("$350.00"));
        // On this verify screen, the control that submits the edit has the id previous.
        Activity done = click(verify, R.id.previous, WireCompleteActivity.class);
        assertTrue(texts(done), texts(done).contains("$350.00") && texts(done).contains("PENDING"));
        // Raising 300.00 to 350.00 charges the 50.00 difference: 2400.75 - 50.00 = 2350.75.
        assertEquals("2350.75", available());

        WireHistoryActivity history = click(done, R.id.footer_button_primary, WireHistoryActivity.class);
        ListView list = history.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        detail = open(WireDetailActivity.class, LoginTest.nextScreen(history));
        detail.findViewById(R.id.cancel_button).performClick();
        AppStart.settle();
        // button1 is the dialog's positive button, which confirms the cancel.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        done = open(WireCompleteActivity.class, LoginTest.nextScreen(detail));
        assertTrue(texts(done), texts(done).contains("CANCELED"));
        // Cancelling returns the full 350.00: 2350.75 + 350.00 = 2700.75.
        assertEquals("2700.75", available());
    }
}
