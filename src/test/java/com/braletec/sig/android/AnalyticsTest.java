package com.braletec.sig.android;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.braletec.mob.dmf.cax.util.AppVersionInfo;
import com.braletec.mob.dmf.cax.util.GenDmfUtilHelper;
import com.braletec.sig.analytics.TrackingData;
import com.braletec.sig.android.activity.task.AnalyticsFlushTask;
import com.braletec.sig.android.util.CrashReportSender;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen and click tracking flushed to the bank when the user leaves the app; crash reports. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final BankServer server;

    public AnalyticsTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        ReflectionHelpers.setStaticField(AnalyticsFlushTask.class, "waitMillis", 12 * 60 * 1000L);
        server.stop();
    }

    /** Signed in, the user taps an account card and leaves the app: the flush sends the screen with the tap. */
    @Test
    public void screenAndClickAreFlushedWhenTheUserLeaves() throws Exception {
        // A new app process: flushes that earlier tests' screens left waiting in this JVM end unsent, and the tracking starts empty.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AnalyticsFlushTask) {
                thread.interrupt();
                thread.join();
            }
        }
        ReflectionHelpers.setStaticField(TrackingData.class, "trackingData", ReflectionHelpers.callConstructor(TrackingData.class));
        Activity accounts = LoginTest.signInToAccounts(server);
        accounts.findViewById(R.id.account_card_button).performClick();
        // The flush waits 12 minutes after the last screen closes; here it goes at once.
        ReflectionHelpers.setStaticField(AnalyticsFlushTask.class, "waitMillis", 0L);
        new Instrumentation().callActivityOnPause(accounts);
        ChaseApplication.getAnalyticsFlushTaskInstance().join(20000);

        JsonArray flushes = server.data.getAsJsonArray("analytics");
        assertEquals(1, flushes.size());
        JsonObject flush = flushes.get(0).getAsJsonObject();
        assertEquals("jsmith", flush.get("userId").getAsString());
        assertTrue(flush.get("authenticated").getAsBoolean());
        JsonArray screens = flush.getAsJsonObject("trackingData").getAsJsonArray("screens");
        JsonObject screen = screens.get(screens.size() - 1).getAsJsonObject();
        assertTrue(screen.get("name").getAsString().startsWith("account/list"));
        assertEquals("TOTALCHECKING (1234)", screen.getAsJsonArray("fields").get(0).getAsJsonObject().get("label").getAsString());
    }

    /** The crash reports' version info holds the version name's hundredfold as an int. */
    @Test
    public void appVersionInfoHoldsHundredfoldVersion() throws Exception {
        AppStart.launch(server);
        assertEquals(115, new AppVersionInfo(1.15, "1", "com.braletec.sig.android",
                AppVersionInfo.PLATFORM_ANDROID, "1.15", null, null).getIntVersionCode());
        // A version name with two dots keeps the rest of the version info.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.braletec.sig.android").versionName = "1.2.3";
        ReflectionHelpers.setField(GenDmfUtilHelper.getInstance(), "appVersionInfo", null);
        assertEquals("1.2.3", GenDmfUtilHelper.getInstance().findAppVersionInfo().getVersionName());
        ReflectionHelpers.setField(GenDmfUtilHelper.getInstance(), "appVersionInfo", null);
    }

    /** An uncaught exception: the report the crash sender gets is built from the exception and the device. */
    @Test
    public void uncaughtExceptionReachesTheCrashSender() throws Exception {
        AppStart.launch(server);
        // The phone's last battery broadcast, which the system keeps for the report's battery level.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        CrashReportSender sender = ReflectionHelpers.getField(DmfCrashAnalytics.getInstance(), "reportSender");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("balance list broke");
        }, "balance-loader");
        worker.start();
        worker.join();

        JsonObject event = new JsonParser().parse(sender.getJsonCrashReport()).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("log-crash-android", event.get("eventType").getAsString());
        JsonObject message = event.getAsJsonObject("payload").getAsJsonObject("data").getAsJsonObject("message");
        assertEquals("java.lang.IllegalStateException: balance list broke", message.get("errorMessage").getAsString());
        assertEquals("java.lang.IllegalStateException: balance list broke", message.getAsJsonArray("stackTrace").get(0).getAsJsonObject().get("exception").getAsString());
        assertEquals(Build.VERSION.CODENAME, message.getAsJsonObject("sdk").get("codeName").getAsString());
        JsonObject state = message.getAsJsonObject("device").getAsJsonObject("state");
        assertEquals("balance-loader", state.get("threadCrashed").getAsString());
        assertEquals("45.0", state.get("batteryLevel").getAsString());
        assertEquals("MOD", message.getAsJsonArray("custom").get(0).getAsJsonObject().get("value").getAsString());
    }
}
