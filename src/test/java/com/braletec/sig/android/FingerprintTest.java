package com.braletec.sig.android;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.braletec.sig.android.activity.FingerPrintSettingsActivity;
import com.braletec.sig.android.activity.FingerPrintSettingsActivity.FingerPrintEnableTask;
import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Android key store does not run in the host: the key the fingerprint unlocks, the token's encryption with
 * it and its decryption after the prompt (FingerprintUtil, SecureCrypto) are left out; the tests go on from the
 * token the bank issued, as HomeActivity.onAuthenticated does with the decrypted one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FingerprintTest {

    private final BankServer server;

    public FingerprintTest() throws Exception {
        server = new BankServer();
        AccountPreviewTest.allow(server, "feature_fingerprintId");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** With a sensor and an enrolled finger, settings → fingerprint sign-in on; returns the bank's new token. */
    private String turnOn() throws Exception {
        FingerprintManager sensor = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(sensor);
        shadow.setIsHardwareDetected(true);
        shadow.setHasEnrolledFingerprints(true);
        FingerPrintSettingsActivity settings = AccountPreviewTest.openSetting(server, R.string.settings_fingerprint,
                FingerPrintSettingsActivity.class);
        ((SwitchCompat) settings.findViewById(R.id.touch_login_enable)).setChecked(true);
        AppStart.settle();
        return AccountPreviewTest.tokens(server, "FINGERPRINT_ID");
    }

    private static Activity signInWithToken(BankServer server, String token) throws Exception {
        HomeActivity home = (HomeActivity) AppStart.launch(server);
        home.executeTask(HomeActivity.LoginWithAuthRefreshTokenTask.class, new String[] { token, "true", "true" });
        AppStart.settle();
        return home;
    }

    /** Fingerprint on gets a token from the bank; the fingerprint sign-in with it opens the accounts. */
    @Test
    public void fingerprintTokenSignsIn() throws Exception {
        Activity home = signInWithToken(server, turnOn());
        assertEquals(AppFlavor.getLandingActivityClass().getName(), LoginTest.nextScreen(home).getComponent().getClassName());
    }

    /** Turning fingerprint off disables the token at the bank; a sign-in with it is refused. */
    @Test
    public void fingerprintOffDisablesToken() throws Exception {
        String token = turnOn();
        // What onAuthenticated stores once the token is encrypted, so that the screen shows fingerprint as on.
        PreferencesHelper.setFingerPrintEnrollment(ChaseApplication.getInstance().getSession().profile.getProfileId(), 1);
        FingerPrintSettingsActivity settings = AccountPreviewTest.openSetting(server, R.string.settings_fingerprint,
                FingerPrintSettingsActivity.class);
        SwitchCompat control = settings.findViewById(R.id.touch_login_enable);
        assertTrue(control.isChecked());
        control.setChecked(false);
        AppStart.settle();
        assertTrue(server.data.getAsJsonObject("refreshTokens").entrySet().isEmpty());
        Activity home = signInWithToken(server, token);
        assertTrue(LoginTest.nextScreen(home) == null);
        assertTrue(ResetPasswordTest.dialogTexts().contains(home.getString(R.string.device_id_is_expires)));
    }

    /** Enrolling closes the open fingerprint prompts on the screen's main thread, not the task's worker thread. */
    @Test
    public void enrollmentChangeRunsOnTheMainThread() throws Exception {
        ShadowFingerprintManager shadow = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        shadow.setIsHardwareDetected(true);
        shadow.setHasEnrolledFingerprints(true);
        FingerPrintSettingsActivity settings = AccountPreviewTest.openSetting(server, R.string.settings_fingerprint,
                FingerPrintSettingsActivity.class);
        final boolean[] onMain = new boolean[1];
        FingerPrintEnableTask.setCallback(new FingerPrintEnableTask.FingerpintEnableTaskCallback() {
            public void onEnrollmentChanged() { onMain[0] = Looper.myLooper() == Looper.getMainLooper(); }
            public void onEnrollmentFailed() { }
        });
        settings.executeTask(FingerPrintEnableTask.class, new Boolean[] { false });
        AppStart.settle();
        assertTrue(onMain[0]);
    }
}
