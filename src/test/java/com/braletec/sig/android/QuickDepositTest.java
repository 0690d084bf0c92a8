/*
 * Robolectric tests of mobile check deposit against the quickDeposit rules in BankServer's data.
 * They cover the full path from the drawer through photos, verify, confirm, complete and receipt,
 * an over-limit amount, an amount that differs from the one read off the check, an account that
 * refuses deposits, and enrollment before first use. openForm signs in on a device with a back
 * camera, taps Deposit in the drawer, picks checking and types the amount. photographCheck then
 * drives the capture and review screens for both sides and brings the form back with their result,
 * which is when the form sends the deposit. The deposit field carries the form's controller
 * between these two steps, so the form can be stopped and restarted around the camera screens.
 */
package com.braletec.sig.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.android.activity.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick deposit of a check photographed with the device's back camera (Robolectric's camera shadow). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class QuickDepositTest {

    private final BankServer server;
    /**
     * Set by openForm and used by photographCheck, so openForm must run first.
     */
    private ActivityController<QuickDepositActivity> deposit;

    public QuickDepositTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonObject profile() {
        // The user's profile object is nested under profile.profile in the server data.
        return LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile");
    }

    /**
     * Collects the texts printTexts finds under the view. The assertions match this output with
     * newline separators between entries.
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        // Checks the target class before building, so a wrong screen fails here with both class
        // names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    /** Signs in on a phone with a back camera, taps the drawer's Deposit item; the screen it starts. */
    private Intent tapDeposit() throws Exception {
        // A single back-facing camera at id 0 plus the camera permission, both set before sign-in.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AuthenticatedNavDrawerActivity accounts = (AuthenticatedNavDrawerActivity) LoginTest.signInToAccounts(server);
        // Opens the drawer without animation, so its rows are laid out after settle.
        accounts.drawerLayout.openDrawer(GravityCompat.START, false);
        AppStart.settle();
        ListView drawer = accounts.drawerList;
        int item = 0;
        while (!texts(drawer.getChildAt(item)).equals(accounts.getString(R.string.deposit_item) + "\n")) item++;
        // Clicks with the row's position and the adapter's id for it, as a tap would.
        drawer.performItemClick(drawer.getChildAt(item), item, drawer.getItemIdAtPosition(item));
        return LoginTest.nextScreen(accounts);
    }

    /** The deposit screen from the drawer: picks the checking account, types the amount. */
    private Activity openForm(String amount) throws Exception {
        Intent next = tapDeposit();
        assertEquals(QuickDepositActivity.class.getName(), next.getComponent().getClassName());
        // Keeps the controller so photographCheck can drive the form's lifecycle.
        deposit = Robolectric.buildActivity(QuickDepositActivity.class, next).setup();
        AppStart.settle();
        Activity form = deposit.get();
        ListView list = form.findViewById(R.id.listViewRecipientSection);
        // Row 0 of the account list is checking, with 2,400.75 shown. The row view is built from
        // the adapter rather than found on screen.
        assertEquals("TOTAL CHECKING\n (1234)\n$2,400.75\n", texts(list.getAdapter().getView(0, null, list)));
        // Selecting the account, then setting the amount, leaves the form ready for the photos.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppStart.settle();
        ((TextView) form.findViewById(R.id.et_amount)).setText(amount);
        return form;
    }

    /** Photographs front and back (camera, review: use photo); back on the form, which sends the deposit. */
    private void photographCheck(Activity form) throws Exception {
        form.findViewById(R.id.imageViewFront).performClick();
        // Pausing and stopping the form mirrors the camera covering it; the later restart and
        // resume bring it back in lifecycle order.
        deposit.pause().stop();   // the camera screen covers the form
        Activity from = form;
        // Two passes, front then back. The first capture screen is started by the form, the second
        // by the review screen of the front.
        for (int side = 0; side < 2; side++) {
            Activity camera = open(QuickDepositCaptureActivity.class, LoginTest.nextScreen(from));
            CapturePreview preview = (CapturePreview) ((ViewGroup) camera.findViewById(R.id.capture_preview_area)).getChildAt(0);
            preview.surfaceCreated(preview.getHolder());   // its surface appears: the camera opens
            camera.findViewById(R.id.cameraCaptureButton).performClick();
            // After the capture button, focus success is reported by hand on the preview's camera;
            // only then does the review screen follow.
            shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
            from = open(QuickDepositReviewImageActivity.class, LoginTest.nextScreen(camera));
            // Use photo on the review screen: after the front, it starts the back's capture; after
            // the back, it returns to the form.
            from.findViewById(R.id.nextButton).performClick();
        }
        // The last review screen's intent reaches the form as a new intent, then the form restarts
        // and resumes and sends the deposit.
        deposit.newIntent(LoginTest.nextScreen(from)).restart().resume();
        AppStart.settle();
    }

    /** The texts of the dialog shown; then taps its OK button. */
    private static String dialogTexts() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if no dialog is showing.
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        // android.R.id.button1 is the positive button of an AlertDialog layout, here its OK.
        dialog.findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        return shown;
    }

    /** Drawer → account, amount → photos → verify (numbers read from the check) → complete → receipt. */
    @Test
    public void depositCheckFromDrawerCreditsAccount() throws Exception {
        Activity form = openForm("250.00");
        photographCheck(form);

        // Verify follows the form and shows the routing and account numbers read from the check.
        Activity verify = open(QuickDepositVerifyActivity.class, LoginTest.nextScreen(form));
        String shown = texts(verify.getWindow().getDecorView());
        assertTrue(shown, shown.contains("021000089\n") && shown.contains("4410023\n"));
        // The check's front opens full screen with the screen held; back closes it and the screen may turn again.
        int orientation = verify.getRequestedOrientation();
        verify.findViewById(R.id.imageViewFront).performClick();
        AppStart.settle();
        // Records the orientation before the tap so it can be compared after back, whatever it
        // was.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, verify.getRequestedOrientation());
        ShadowDialog.getLatestDialog().onBackPressed();
        AppStart.settle();
        assertEquals(orientation, verify.getRequestedOrientation());
        verify.findViewById(R.id.btnDeposit).performClick();
        AppStart.settle();
        // Pressing OK in the confirm dialog inside dialogTexts is what starts the complete screen.
        assertTrue(dialogTexts().contains("Deposit $250.00 to TOTAL CHECKING (1234)?"));

        Activity complete = open(QuickDepositCompleteActivity.class, LoginTest.nextScreen(verify));
        shown = texts(complete.getWindow().getDecorView());
        // Of the $250.00, $100.00 is available now and $150.00 later; the date after that isn't
        // matched.
        assertTrue(shown, shown.contains("$250.00\n") && shown.contains("$100.00 available now. $150.00 available on "));
        complete.findViewById(R.id.view_deposit_receipt).performClick();
        Activity receipt = open(QuickDepositReceiptActivity.class, LoginTest.nextScreen(complete));
        shown = texts(receipt.getWindow().getDecorView());
        // The receipt shows the amount and the account's last digits. Next the server balance is
        // checked: 2,700.75 - 250.00 means current was 2,450.75, and available goes from the
        // 2,400.75 shown on the form to 2,400.75 + 100.00 = 2,500.75.
        assertTrue(shown, shown.contains("$250.00\n") && shown.contains("1234\n"));

        // credited now; $100.00 of it available at once
        assertTrue(profile().get("miniProfileGroups").toString().contains("\"current\":\"2700.75\",\"available\":\"2500.75\""));
    }

    /** Over the monthly limit (3967), a check that reads another amount (20452): the form stays to fix and resubmit. */
    @Test
    public void overLimitAndDifferentAmountKeepTheFormForResubmit() throws Exception {
        JsonObject rules = server.data.getAsJsonObject("quickDeposit");
        // Checking's monthly limit drops to 200.00 and the reader sees 150.00, so the typed 250.00
        // is over the limit on the first send.
        rules.getAsJsonObject("accounts").getAsJsonObject("A2001").addProperty("monthlyLimit", "200.00");
        rules.getAsJsonObject("reader").addProperty("amount", "150.00");
        Activity form = openForm("250.00");
        photographCheck(form);
        // The $2,000 daily figure isn't set here; it comes from the server's existing rules.
        assertTrue(dialogTexts().contains("This deposit is over your limit of $2,000 a day and $200 a month."));

        ((TextView) form.findViewById(R.id.et_amount)).setText("180.00");
        form.findViewById(R.id.btnDeposit).performClick();
        AppStart.settle();
        // 180.00 is under the 200.00 limit but differs from the 150.00 read, so this send fails on
        // the mismatch.
        assertTrue(dialogTexts().contains("doesn't match the amount on the check"));
        // The amount error ends with the amount read off the check.
        assertTrue(((TextView) form.findViewById(R.id.tv_error_amount)).getText().toString().endsWith("$150.00"));

        ((TextView) form.findViewById(R.id.et_amount)).setText("150.00");
        form.findViewById(R.id.btnDeposit).performClick();
        AppStart.settle();
        // 150.00 matches the check and is under the limit, so this send goes on to verify.
        Activity verify = open(QuickDepositVerifyActivity.class, LoginTest.nextScreen(form));
        verify.onBackPressed();   // Back on the verify screen leaves it, not an empty screen
        AppStart.settle();
        assertTrue(verify.isFinishing());
    }

    /** A deposit the bank refuses (20100) clears the form; the camera placeholders keep their spoken description. */
    @Test
    public void refusedDepositResetsImagesWithTheirDescription() throws Exception {
        Activity form = openForm("250.00");
        // The denial is set after the form opens but before the photos, because the send happens
        // when the form comes back from photographing.
        server.data.getAsJsonObject("quickDeposit").getAsJsonObject("accounts").getAsJsonObject("A2001")
                .addProperty("deniedReasonMessage", "No deposits");
        photographCheck(form);
        assertTrue(dialogTexts().contains("This account can't take mobile deposits."));
        // After the reset, each camera placeholder still has its spoken description.
        assertEquals("capture front of check", form.findViewById(R.id.imageViewFront).getContentDescription());
        assertEquals("capture back of check", form.findViewById(R.id.imageViewBack).getContentDescription());
    }

    /** Eligible but not enrolled: the service agreement (legal agreement calls) comes first. */
    @Test
    public void eligibleUserAcceptsAgreementBeforeDepositing() throws Exception {
        // A reference into the server's data, so changes made by the server show up through it.
        JsonElement privileges = profile().get("profilePrivileges");
        for (JsonElement privilege : privileges.getAsJsonArray()) {
            // Renaming the privilege to mobile_quick_deposit_eligible makes the user eligible but
            // not enrolled.
            if (privilege.getAsJsonObject().get("name").getAsString().equals("mobile_quick_deposit")) {
                privilege.getAsJsonObject().addProperty("name", "mobile_quick_deposit_eligible");
            }
        }
        // For an eligible user, the drawer's Deposit item starts the service activation instead of
        // the form.
        Activity activation = open(QuickDepositServiceActivationActivity.class, tapDeposit());
        activation.findViewById(R.id.agree_checkbox).performClick();
        activation.findViewById(R.id.quickdeposit_activate_next_button).performClick();
        AppStart.settle();
        assertTrue(dialogTexts().contains(activation.getString(R.string.dialog_succ_enrl_message)));
        // After enrolling, the next screen is the deposit form.
        assertEquals(QuickDepositActivity.class.getName(), LoginTest.nextScreen(activation).getComponent().getClassName());
        // The plain mobile_quick_deposit name is back in the server's privileges.
        assertTrue(privileges.toString().contains("\"mobile_quick_deposit\""));
    }
}
