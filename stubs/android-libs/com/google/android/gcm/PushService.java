// Stand-in for the device's push service (Google Cloud Messaging in the Google services package
// com.google.android.gsf), which no package registry serves. It answers registrations and delivers
// messages as the real service does: broadcasts from its own package, which holds the c2dm SEND
// permission that the app's GCMReceiver asks of its senders, to the app's receivers holding
// <app>.permission.C2D_MESSAGE. A device without that package has no push service (GCMRegistrar.checkDevice).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

public final class PushService {
    public static final String PACKAGE = "com.google.android.gsf";
    public static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

    private PushService() {
    }

    /** Issues a registration id for the app and sender and sends it to the app. */
    static void register(final Context app, final String senderId) {
        final Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, senderId + ":" + UUID.randomUUID());
        send(app, intent);
    }

    /**
     * Delivers a message (its data as extras) to the app registered under the id, as the service does for an
     * app server's message; returns false, delivering nothing, when the id is not the app's current one.
     */
    public static boolean deliver(final Context app, final String registrationId, final Bundle data) {
        if (registrationId == null || !registrationId.equals(GCMRegistrar.getRegistrationId(app))) {
            return false;
        }
        final Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        intent.putExtras(data);
        send(app, intent);
        return true;
    }

    private static void send(final Context app, final Intent intent) {
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        try {
            app.createPackageContext(PACKAGE, 0).sendBroadcast(intent, app.getPackageName() + ".permission.C2D_MESSAGE");
        } catch (final PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + PACKAGE);
        }
    }
}
