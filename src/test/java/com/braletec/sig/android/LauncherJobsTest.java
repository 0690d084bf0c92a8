package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.activity.ManagedContentActivity;
import com.braletec.sig.android.domain.MobileInitEvent;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's own work: licence agreement, forced update, splash page, geolocated header image. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    private final BankServer server;

    public LauncherJobsTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String message(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static Dialog shownDialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** The first start shows the licence text; Accept is remembered, Cancel leaves it unaccepted, closes and starts nothing. */
    @Test
    public void eulaAcceptIsStoredAndCancelCloses() throws Exception {
        Activity activity = AppStart.launch(server);
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog && message(dialog).startsWith("End-user licence agreement");
        }
        assertTrue(shown);
        assertTrue(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));

        activity.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().clear().commit();
        server.data.getAsJsonObject("app").addProperty("latestVersion", "1.1");
        Activity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppStart.settle();
        Dialog eula = shownDialog(again, "dialogEULA");
        eula.findViewById(android.R.id.button2).performClick();
        AppStart.settle();
        assertFalse(again.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
        assertTrue(again.isFinishing());
        assertNull(shownDialog(again, "dialogAppUpdateOptional"));
    }

    /** An app below the bank's minimum version must update: a dialog that can't be dismissed sends to the store. */
    @Test
    public void mandatoryUpdateSendsToStore() throws Exception {
        server.data.getAsJsonObject("app").addProperty("minimumVersion", "2.0");
        server.data.getAsJsonObject("app").addProperty("latestVersion", "2.1");
        Activity activity = AppStart.launch(server);

        Dialog dialog = shownDialog(activity, "dialogAppUpdateRequired");
        assertTrue(dialog.isShowing());
        assertEquals("A new version of the app is available.", message(dialog));
        assertFalse(((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogAppUpdateRequired")).isCancelable());
        dialog.findViewById(android.R.id.button2).performClick();
        AppStart.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.braletec.sig.android", store.getDataString());
    }

    /** A newer version that isn't required is offered in a dialog the user may decline. */
    @Test
    public void optionalUpdateCanBeDeclined() throws Exception {
        server.data.getAsJsonObject("app").addProperty("latestVersion", "1.1");
        Activity activity = AppStart.launch(server);

        assertNull(shownDialog(activity, "dialogAppUpdateRequired"));
        Dialog dialog = shownDialog(activity, "dialogAppUpdateOptional");
        dialog.findViewById(android.R.id.button1).performClick();
        AppStart.settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** While the bank's splash answer names a maintenance page, signing in opens that page instead. */
    @Test
    public void splashUrlOpensMaintenancePageOnLogin() throws Exception {
        server.data.getAsJsonObject("splash").addProperty("splashUrl", "https://www.bank.example/maintenance");
        Activity activity = AppStart.launch(server);
        ((EditText) activity.findViewById(R.id.username)).setText("jsmith");
        ((EditText) activity.findViewById(R.id.password)).setText("Secret123");
        activity.findViewById(R.id.loginButton).performClick();
        AppStart.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagedContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.bank.example/maintenance", next.getStringExtra("webUrl"));
        assertNull(((ChaseApplication) activity.getApplication()).getSession().authentication);
    }

    private static int headerColor(Activity activity) {
        Drawable header = ((ImageView) activity.findViewById(R.id.header)).getDrawable();
        if (!(header instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) header).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9 && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }

    /** The header shows the image of the bank's region that holds the device's location, downloaded from the bank. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerShowsImageOfDevicesRegion() throws Exception {
        // The phone's storage is mounted, as the app expects before it saves a downloaded image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = AppStart.launch(server);

        JsonObject region = server.data.getAsJsonObject("imagery").getAsJsonArray("regions").get(0).getAsJsonObject();
        assertEquals("New York", region.get("name").getAsString());
        assertTrue(PreferencesHelper.getGeoBackgroundImageUrl().startsWith("backgrounds/"));
        int color = headerColor(activity);
        assertTrue(Integer.toHexString(color), near(Color.parseColor(region.get("color").getAsString()), color));
    }

    /**
     * On a screen big enough the login screen shows the bank's event image; a tap shows the event's message and buttons.
     * The phone's storage is not mounted here: the region's header image is still saved in the app's own files.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void loginEventImageShowsItsMessageOnTap() throws Exception {
        Activity first = AppStart.launch(server);
        assertTrue(new File(first.getFilesDir(), PreferencesHelper.getGeoBackgroundImageUrl()).isFile());
        // The user starts the app again: the login form shows at once, with the event above it.
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppStart.settle();
        assertTrue(activity.findViewById(R.id.ad_box_container).isShown());

        MobileInitEvent event = ((ChaseApplication) activity.getApplication()).mobileInitData.getEvents().get(0);
        activity.findViewById(R.id.ad_image).performClick();
        AppStart.settle();
        Dialog dialog = shownDialog(activity, "dialogAdPreview");
        assertEquals(event.getMessageText(), message(dialog));
        assertEquals(event.getAcceptButtonTitle(), ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
        assertEquals(event.getCancelButtonTitle(), ((TextView) dialog.findViewById(android.R.id.button2)).getText().toString());
    }

    /** Error paths: a failing update check and a location outside every region leave the login screen as it was. */
    @Test
    public void failedUpdateCheckAndUnknownRegionKeepDefaults() throws Exception {
        server.route("/forced_update", request -> {
            throw new IllegalStateException("update service down");
        });
        server.data.getAsJsonObject("imagery").getAsJsonArray("regions").remove(0);
        Activity activity = AppStart.launch(server);

        assertNull(shownDialog(activity, "dialogAppUpdateRequired"));
        assertNull(shownDialog(activity, "dialogAppUpdateOptional"));
        assertTrue(activity.findViewById(R.id.loginButton).isShown());
        assertNull(PreferencesHelper.getGeoBackgroundImageUrl());
    }
}
