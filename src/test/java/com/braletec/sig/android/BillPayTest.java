/*
 * Drives the bill pay screens end to end under Robolectric against an in-process BankServer, then
 * checks the bank's JSON data that the screens changed. Each test signs in and opens a drawer item
 * with openFromDrawer. It steps from screen to screen by building whichever activity the last one
 * started (next), clicking list rows and buttons and letting the app settle after every action.
 * find and get read the user's billPay payments or payees back for the assertions.
 * historyEditAndCancel seeds payments before opening the history, and addPayeeFromPhotoOfBill
 * installs the BillCamera shadow with a drawn bill image before the capture screen takes a
 * picture.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.android.activity.AbstractAddActivity;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.CapturePreview;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bill pay — pay a bill, history with edit and cancel, payees. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class BillPayTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server and none sees
     * data another one changed.
     */
    private final BankServer server = new BankServer();

    /**
     * The property is set here, before the test builds any activity, and cleared in stopServer so
     * it does not stay set for other test classes run in the same JVM.
     */
    public BillPayTest() throws Exception {
        // Spinners tell their listener of a selection at layout, as Android does, not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** jsmith's bill pay item (payments / payees) whose field has the value. */
    private JsonObject find(String items, String field, String value) {
        // Walks billPay, then the user's object, then the named array, and returns the first item
        // whose field, read as a string, equals value; later duplicates are never reached, and an
        // item lacking the field throws a NullPointerException.
        for (JsonElement item : server.data.getAsJsonObject("billPay").getAsJsonObject("jsmith").getAsJsonArray(items)) {
            if (item.getAsJsonObject().get(field).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        // Null when nothing matches; get then fails with a NullPointerException instead of an
        // assertion message.
        return null;
    }

    /**
     * Looks the item up again for each key and joins the keys' values with single spaces in the
     * order given, e.g. keys accountId, amount and status give "A2001 25.00 Paid"; with no keys it
     * returns "".
     */
    private String get(String items, String field, String value, String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // The separator goes only between values, because the builder is still empty before
            // the first one.
            values.append(values.length() > 0 ? " " : "").append(find(items, field, value).get(key).getAsString());
        }
        return values.toString();
    }

    /**
     * The tests match labels followed by a newline, so each text that printTexts collects is
     * expected to end with one.
     */
    private static String shown(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    private static String shown(Activity activity) {
        return shown(activity.getWindow().getDecorView());
    }

    /**
     * Returns "" when no dialog was shown or the latest one is no longer showing, so callers can
     * search the result without a null check.
     */
    private static String latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView()) : "";
    }

    /** Clicks the visible row of the list that shows the label. */
    private static void clickRow(ListView list, String label) throws InterruptedException {
        // Settles first so rows added or changed by the previous action are laid out before the
        // visible children are read.
        AppStart.settle();
        // Only children currently laid out are searched, not the whole adapter, so a row out of
        // view is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The label must end one of the row's texts. The adapter position is taken from the
            // child, because a child index and an adapter position differ once the list is
            // scrolled.
            if (shown(list.getChildAt(i)).contains(label + "\n")) {
                clickItem(list, list.getPositionForView(list.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no row " + label + " in\n" + shown(list));
    }

    private static void clickItem(ListView list, int position) throws InterruptedException {
        // A new row view is built from the adapter for the click instead of using a child on
        // screen, so a position that is not laid out, such as the footer at 25 in
        // historyEditAndCancel, can still be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppStart.settle();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    /** Builds the screen the activity started last. */
    private static Activity next(Activity activity) throws Exception {
        Intent intent = LoginTest.nextScreen(activity);
        // LoginTest.nextScreen gives null when the activity started nothing, which fails here with
        // a message.
        assertTrue("a next screen", intent != null);
        // The activity class is loaded by the intent's component name, so any screen can be built;
        // setup takes it through create, start and resume until it is visible.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        AppStart.settle();
        return next;
    }

    /** Signs jsmith in and opens the item of the drawer's bill pay section. */
    private Activity openFromDrawer(int item) throws Exception {
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) LoginTest.signInToAccounts(server);
        // Opening without animation makes the drawer's rows available at once.
        accounts.drawerLayout.openDrawer(GravityCompat.START, false);
        // The move money section is clicked first, and the wanted item is then searched among the
        // drawer's visible rows.
        clickRow(accounts.drawerList, accounts.getString(R.string.move_money_navigation_drawer_manager_text));
        clickRow(accounts.drawerList, accounts.getString(item));
        return next(accounts);
    }

    private static void type(Activity activity, int form, String row, String text) {
        ((EditTextDetailRow) ((DetailView) activity.findViewById(form)).getRowById(row)).getValueView().setText(text);
    }

    private static String hint(Activity activity, int form, String row) {
        return ((EditTextDetailRow) ((DetailView) activity.findViewById(form)).getRowById(row)).getValueView().getHint().toString();
    }

    /** Presses a button of the dialog on top: in its layout, or else the alert's own. */
    private static void pressDialog(int inLayout, int alert) throws InterruptedException {
        // Prefers the app's own button in the dialog layout when it exists and is shown; otherwise
        // it uses the alert's standard id, e.g. android.R.id.button1 for positive and button3 for
        // neutral.
        View button = ShadowDialog.getLatestDialog().findViewById(inLayout);
        (button != null && button.isShown() ? button : ShadowDialog.getLatestDialog().findViewById(alert)).performClick();
        AppStart.settle();
    }

    /** Pay: drawer → payee → amount and memo → verify → submit; the bank records it and debits checking. */
    @Test
    public void payBillFromDrawer() throws Exception {
        Activity payees = openFromDrawer(R.string.move_money_navigation_drawer_manager_text_5);
        clickRow((ListView) payees.findViewById(R.id.payees_list), "ELECTRIC (1234)");
        AbstractAddActivity start = (AbstractAddActivity) next(payees);
        // The start screen must name the paying account.
        assertTrue(shown(start), shown(start).contains("TOTAL CHECKING"));

        // No amount, then a zero amount: refused before anything is sent, the app marks the amount row.
        AmountDetailRow amount = start.getDetailRow("AMOUNT");
        for (String typed : new String[] { "", "0.00" }) {
            amount.amountView.setText(typed);
            click(start, R.id.submit_button);
            // Index 2 of getCompoundDrawables is the right-hand drawable; a drawable there on the
            // amount label is the mark this test expects for a refused amount.
            assertTrue(((TextView) amount.getRowView().findViewById(R.id.label)).getCompoundDrawables()[2] != null);
            // With no next screen, the verify step never started.
            assertNull(LoginTest.nextScreen(start));
        }
        assertNull(server.data.getAsJsonObject("billPay").get("forms"));

        amount.amountView.setText("25.00");
        ((EditTextDetailRow) start.getDetailRow("MEMO")).getValueView().setText("December");
        click(start, R.id.submit_button);
        Activity verify = next(start);
        assertTrue(shown(verify), shown(verify).contains("ELECTRIC") && shown(verify).contains("$25.00"));
        click(verify, R.id.actionButton);
        assertTrue(shown(next(verify)).contains("$25.00"));
        // The new payment is found by the memo typed above.
        assertEquals("A2001 25.00 Paid", get("payments", "memo", "December", "accountId", "amount", "status"));
        // Follows the user's profile to the first account of the first personal customer; its
        // available balance is checked after the 25.00 debit.
        assertEquals("2375.75", bankserver.LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonObject("miniProfileGroups").getAsJsonArray("personalCustomers").get(0).getAsJsonObject().getAsJsonArray("accounts")
                .get(0).getAsJsonObject().getAsJsonObject("details").getAsJsonObject("values").get("available").getAsString());
    }

    /** Adds a payment of jsmith to P301 the given days from today (pending ahead, paid before), in series M1 or alone. */
    private void payment(String id, String amount, int days, boolean series) {
        // LocalDate prints year, month and day with dashes; dropping them gives the eight-digit
        // form used for both processDate and dueDate.
        String date = LocalDate.now().plusDays(days).toString().replace("-", "");
        JsonObject payment = new JsonObject();
        // Names and values alternate. The first nine pairs (18 entries) make a one-off payment,
        // and the last three add series M1, its token and a monthly frequency. A payment dated
        // today or earlier is Paid; a future one is Pending.
        String[] fields = { "paymentId", id, "token", "T" + id, "payeeId", "P301", "accountId", "A2001", "amount", amount, "processDate", date,
                "dueDate", date, "memo", "", "status", days > 0 ? "Pending" : "Paid", "modelId", "M1", "modelToken", "TM1", "frequency", "MONTHLY" };
        // Stepping by two reads a name at i and its value at i + 1; the bound 18 drops the series
        // pairs, and fields.length keeps them.
        for (int i = 0; i < (series ? fields.length : 18); i += 2) {
            payment.addProperty(fields[i], fields[i + 1]);
        }
        server.data.getAsJsonObject("billPay").getAsJsonObject("jsmith").getAsJsonArray("payments").add(payment);
    }

    /**
     * Counts the adapter's leading non-null items, stopping at the first null one; the test takes
     * that null item to be the footer that loads more, so the count is the number of payments
     * listed so far.
     */
    private static int payments(ListView list) {
        int count = 0;
        while (count < list.getAdapter().getCount() && list.getItemAtPosition(count) != null) {
            count++;
        }
        return count;
    }

    /** Opens the payment's detail from the history list. */
    private static Activity openPayment(ListView list, String paymentId) throws Exception {
        // Only payments already loaded are searched.
        for (int i = 0; i < payments(list); i++) {
            if (paymentId.equals(((Payment) list.getItemAtPosition(i)).getPaymentId())) {
                clickItem(list, i);
                // The list's context is the history activity, which started the detail screen.
                return next((Activity) list.getContext());
            }
        }
        throw new AssertionError("no payment " + paymentId);
    }

    /** History: drawer → activity (paged) → a payment → edit its amount → verify → done; cancel one, then a series. */
    @Test
    public void historyEditAndCancel() throws Exception {
        // Adds twenty-four past payments, ids 800 to 8023, dated 40 to 63 days back, all Paid and
        // one-off. Together with the bank's own payments they fill more than the first page.
        for (int i = 0; i < 24; i++) {
            payment("80" + i, "10.00", -40 - i, false);
        }
        // Payments 901 and 902 are one-off and pending 5 and 6 days ahead. Payments 903 and 904
        // are both in series M1, 7 and 37 days ahead, so cancelling the series has to reach 904 as
        // well.
        payment("901", "40.00", 5, false);
        payment("902", "55.00", 6, false);
        payment("903", "70.00", 7, true);
        payment("904", "70.00", 37, true);
        ListView list = openFromDrawer(R.string.move_money_navigation_drawer_manager_text_12).findViewById(R.id.list_view);
        assertEquals(25, payments(list));  // and the footer that loads more
        // Position 25 is the footer right after the first 25 payments; clicking it loads five more
        // here.
        clickItem(list, 25);
        assertEquals(30, payments(list));

        Activity detail = openPayment(list, "901");
        // The detail button opens the edit screen for the payment.
        click(detail, R.id.bill_pay_detail_button);
        Activity edit = next(detail);
        ((AmountDetailRow) ((DetailView) edit.findViewById(R.id.detail_view)).getRowById("AMOUNT")).amountView.setText("45.00");
        click(edit, R.id.layout_submit);
        Activity verify = next(edit);
        click(verify, R.id.continue_button);
        assertTrue(shown(next(verify)).contains("$45.00"));
        // The edited payment stays Pending with the new amount.
        assertEquals("Pending 45.00", get("payments", "paymentId", "901", "status", "amount"));

        // The positive button cancels this one payment only.
        click(openPayment(list, "902"), R.id.cancel_button_2);
        pressDialog(R.id.dialog_positive_button, android.R.id.button1);
        assertEquals("Canceled", get("payments", "paymentId", "902", "status"));

        click(openPayment(list, "903"), R.id.cancel_button_2);
        pressDialog(R.id.dialog_neutral_button, android.R.id.button3);  // the whole series
        // Both payments of series M1 are cancelled, including 904, which was never opened.
        assertEquals("Canceled Canceled", get("payments", "paymentId", "903", "status") + " " + get("payments", "paymentId", "904", "status"));
    }

    /** Payees: manage payees → add (directory search by name and ZIP) → verify → added; change a payee; delete one. */
    @Test
    public void managePayees() throws Exception {
        // This drawer item opens the payee list.
        Activity payees = openFromDrawer(R.string.move_money_navigation_drawer_manager_text_4);
        click(payees, R.id.add_payee_button);
        Activity search = next(payees);  // no camera on this device: the directory search
        click(search, R.id.perform_search);  // no payee name: refused, nothing searched
        assertNull(LoginTest.nextScreen(search));
        type(search, R.id.detailView, "PAYEE", "gas");
        type(search, R.id.detailView, "ZIP_CODE", "43215");
        click(search, R.id.perform_search);
        Activity results = next(search);
        clickRow((ListView) results.findViewById(R.id.list_view), "Gas Company of Ohio");
        Activity add = next(results);
        type(add, R.id.detail_view, "ACCOUNT_NUMBER", "");  // account number and message both blank: each asks for its own
        // The blank account number row shows the account number label as its hint, and the blank
        // message row shows the comment hint.
        assertEquals(add.getString(R.string.account_activity_account_number), hint(add, R.id.detail_view, "ACCOUNT_NUMBER"));
        assertEquals(add.getString(R.string.address_add_comment_hint), hint(add, R.id.detail_view, "BILLPAY_MESSAGE"));
        type(add, R.id.detail_view, "ACCOUNT_NUMBER", "880012345");
        type(add, R.id.detail_view, "PAYEE_NICKNAME", "GAS");
        click(add, R.id.next_button);
        // Submitting from the verify screen confirms in a dialog that shows the new nickname.
        click(next(add), R.id.bp_add_payee_submit_button);
        assertTrue(latestDialog(), latestDialog().contains("GAS"));
        // The new payee is found by its directory name: Active, with the typed nickname and
        // account number.
        assertEquals("GAS Active 880012345", get("payees", "name", "Gas Company of Ohio", "nickName", "status", "accountNumber"));

        // Back on the payee list, which is still open, this opens the payee P302.
        clickRow((ListView) payees.findViewById(R.id.payees_list), "WATER (4321)");
        Activity edit = next(payees);
        type(edit, R.id.billpay_payee_edit_detail_view, "PAYEE_NICKNAME", "CITY WATER");
        type(edit, R.id.billpay_payee_edit_detail_view, "ACCOUNT_NUMBER", "");
        assertEquals(edit.getString(R.string.billpay_edit_accountNumber), hint(edit, R.id.billpay_payee_edit_detail_view, "ACCOUNT_NUMBER"));
        assertEquals(edit.getString(R.string.billpay_edit_memo), hint(edit, R.id.billpay_payee_edit_detail_view, "BILLPAY_MESSAGE"));
        type(edit, R.id.billpay_payee_edit_detail_view, "ACCOUNT_NUMBER", "7700004321");  // the bank shows only its last digits
        click(edit, R.id.change_details_button);
        click(next(edit), R.id.BillPayPayeeConfirmVerifyButton);
        // Only the nickname is read back from the bank.
        assertEquals("CITY WATER", get("payees", "payeeId", "P302", "nickName"));

        // The same list opens payee P301, which is then deleted.
        clickRow((ListView) payees.findViewById(R.id.payees_list), "ELECTRIC (1234)");
        click(next(payees), R.id.delete_button);
        pressDialog(R.id.dialog_positive_button, android.R.id.button1);
        assertEquals("Deleted", get("payees", "payeeId", "P301", "status"));
    }

    /** The phone's back camera, held over a bill: its pictures are the bill's JPEG (Robolectric's own are empty). */
    @Implements(Camera.class)
    public static class BillCamera extends ShadowCamera {
        /**
         * Static, so the test can set it before the app asks for a picture; it stays set for later
         * tests in the same JVM.
         */
        static byte[] bill;

        /**
         * Calls the shutter callback and then the jpeg callback with the bill; the raw callback is
         * never called, and a null shutter or jpeg callback throws.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(bill, null);
        }
    }

    /** A bill whose remittance bar code holds the text: 8 bars of 8 pixels a character, high bit first, dark for 1. */
    private static byte[] bill(String slipText) {
        // 64 pixels of width per character (8 bars of 8 pixels) and 64 pixels of height.
        Bitmap bill = Bitmap.createBitmap(slipText.length() * 64, 64, Bitmap.Config.ARGB_8888);
        bill.eraseColor(Color.WHITE);
        for (int bar = 0; bar < slipText.length() * 8; bar++) {
            // Shifting the character left by the bar's place in it and testing 0x80 reads its bits
            // high first: e.g. 'G' (0x47, 01000111) darkens places 1, 5, 6 and 7. Here % binds
            // before << and << binds before &.
            if ((slipText.charAt(bar / 8) << bar % 8 & 0x80) != 0) {
                // A new Paint fills in black.
                new Canvas(bill).drawRect(bar * 8, 0, bar * 8 + 8, 64, new Paint());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG, the form in which a camera's jpeg callback delivers its picture, at quality 90.
        bill.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Image search: manage payees → add (back camera) → photo of the bill → use it → the bank's match → add it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = BillCamera.class)
    public void addPayeeFromPhotoOfBill() throws Exception {
        // Registering camera 0 as back-facing makes the add payee button lead to the capture
        // screen instead of the directory search used in managePayees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity payees = openFromDrawer(R.string.move_money_navigation_drawer_manager_text_4);
        click(payees, R.id.add_payee_button);
        Activity capture = next(payees);
        // The preview view is the first child of the camera_preview container.
        CapturePreview preview = (CapturePreview) ((ViewGroup) capture.findViewById(R.id.camera_preview)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());  // its surface appears: the camera opens
        // Set before the picture is taken, which happens once focus succeeds below.
        BillCamera.bill = bill("GAS COMPANY OF OHIO REMITTANCE");
        click(capture, R.id.preview_image);
        // Reports a successful autofocus; the capture screen then moves on to the review screen.
        shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
        Activity review = next(capture);
        click(review, R.id.useImageButton);
        Activity results = next(review);
        clickRow((ListView) results.findViewById(R.id.list_view), "Gas Company of Ohio");
        Activity add = next(results);
        assertTrue(shown(add), shown(add).contains("880012345"));  // the account number on the bill
        type(add, R.id.detail_view, "PAYEE_NICKNAME", "GAS BILL");
        click(add, R.id.next_button);
        click(next(add), R.id.bp_add_payee_submit_button);
        // The new payee carries the typed nickname and the account number the bank matched.
        assertEquals("GAS BILL 880012345", get("payees", "name", "Gas Company of Ohio", "nickName", "accountNumber"));
    }
}
