package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bankserver.BankServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, against the bank server of stubs/. Robolectric creates
 * the manifest's Application; this starts the manifest's launcher activity, prints the texts its screen
 * shows and saves a PNG of it as target/start-screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Points the app at the bank server and starts the launcher activity; lets its start-up work finish. */
    static Activity launch(BankServer server) throws Exception {
        // Each test is a new app process: services kept in the app's static registry by an earlier test go.
        java.lang.reflect.Field registry = com.braletec.sig.android.service.ServiceRegistryBuilder.class.getDeclaredField("registry");
        registry.setAccessible(true);
        registry.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("application.preferences", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_ENVIRONMENT_HOSTNAME", server.start()).commit();
        // The device knows where it is, as a phone with a recent fix does.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locations.getProviders(true)) {
            Location here = new Location(provider);
            here.setLatitude(40.7128);
            here.setLongitude(-74.0060);
            here.setAccuracy(25f);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        settle();
        // A first start asks to accept the licence agreement, then offers sign in or enroll: a user accepts and signs in.
        Dialog eula = ShadowDialog.getLatestDialog();
        if (eula != null && eula.isShowing()) {
            eula.findViewById(android.R.id.button1).performClick();
            settle();
        }
        View signIn = activity.findViewById(R.id.new_user_button);
        if (signIn != null && signIn.isShown()) {
            signIn.performClick();
            settle();
        }
        return activity;
    }

    /** Runs the main looper, with its clock, until the background tasks have answered. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        BankServer server = new BankServer();
        try {
            Activity activity = launch(server);
            View root = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            printTexts(root, texts);
            System.out.println(texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screen saved to " + png.getPath());
        } finally {
            server.stop();
        }
    }
}
