package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.braletec.sig.android.activity.DeviceCodeLoginActivity;
import com.braletec.sig.android.activity.DeviceCodeNotFoundActivity;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdentificationTest {

    private final BankServer server;

    public DeviceIdentificationTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The next screen the activity started; the system's permission requests it made on the way are passed over. */
    private static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    private static Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = nextScreen(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * From the launcher of a fresh device: sign in (the bank answers secauth), choose to get a code by text to
     * the phone; returns the code entry screen.
     */
    private Activity signInAndRequestCodeByText() throws Exception {
        Activity home = AppStart.launch(server);
        ((EditText) home.findViewById(R.id.username)).setText("jsmith");
        ((EditText) home.findViewById(R.id.password)).setText("Secret123");
        home.findViewById(R.id.loginButton).performClick();
        AppStart.settle();

        Activity notFound = follow(home, DeviceCodeNotFoundActivity.class);
        notFound.findViewById(R.id.send_security_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog contacts = ShadowDialog.getLatestDialog();
        ListView options = (ListView) contacts.findViewById(R.id.one_time_password_wheretosend_options);
        StringBuilder shown = new StringBuilder();
        AppStart.printTexts(options, shown);
        // The phone is offered for a call and a text, then the email address.
        assertEquals("Call : \nxxx-xxx-1234\nText : \nxxx-xxx-1234\nEmail : \nj***h@example.com\n", shown.toString());
        shadowOf(options).performItemClick(1);
        AppStart.settle();

        return follow(notFound, DeviceCodeLoginActivity.class);
    }

    private static void enterCode(Activity entry, String code) throws Exception {
        ((EditText) entry.findViewById(R.id.last_four_erb_digits)).setText(code);
        ((EditText) entry.findViewById(R.id.device_passcode)).setText("Secret123");
        entry.findViewById(R.id.code_ok).performClick();
        AppStart.settle();
    }

    /** A new device is identified with the code the bank texted to the user's phone; the user is signed in. */
    @Test
    public void newDeviceSignsInWithTextedCode() throws Exception {
        Activity entry = signInAndRequestCodeByText();
        String code = server.data.getAsJsonObject("otp").get("jsmith").getAsString();
        enterCode(entry, code);

        assertEquals(AppFlavor.getLandingActivityClass().getName(), nextScreen(entry).getComponent().getClassName());
        ChaseApplication app = (ChaseApplication) entry.getApplication();
        assertTrue(app.getSession().authentication.isSuccess());
        String device = app.getSharedPreferences("application.preferences", 0).getString("authDeviceId", null);
        assertTrue(server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("devices")
                .contains(new JsonPrimitive(device)));
    }

    /** A wrong code is refused as a failed sign-in (not a connection error); the device stays unknown and nobody is signed in. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity entry = signInAndRequestCodeByText();
        String code = server.data.getAsJsonObject("otp").get("jsmith").getAsString();
        enterCode(entry, code.equals("000000") ? "111111" : "000000");

        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder shown = new StringBuilder();
        AppStart.printTexts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(entry.getString(R.string.login_failed_bad_user_pass)));
        assertNull(nextScreen(entry));
        assertFalse(((ChaseApplication) entry.getApplication()).getSession().authentication.isSuccess());
        assertEquals(1, server.data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("devices").size());
    }
}
