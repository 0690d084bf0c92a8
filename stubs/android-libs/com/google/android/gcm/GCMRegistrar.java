// Stand-in for GCMRegistrar of the Google Cloud Messaging client library (com.google.android.gcm),
// which no package registry serves; written from the callers (ChaseApplication, GCMIntentService,
// AccountsActivity, Alerts*Task). register() asks the push service (PushService, the stand-in of the
// device's Google services) for a registration id; it answers with the REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException when the device cannot receive pushes (old, or without the push service). */
    public static void checkDevice(final Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
        try {
            context.getPackageManager().getPackageInfo(PushService.PACKAGE, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + PushService.PACKAGE);
        }
    }

    /** Asks for a registration id; the answer arrives at the app's GCMBroadcastReceiver. */
    public static void register(final Context context, final String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        PushService.register(context, senderIds[0]);
    }

    /** Returns the stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(final Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(final Context context, final String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static void setRegisteredOnServer(final Context context, final boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(final Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
