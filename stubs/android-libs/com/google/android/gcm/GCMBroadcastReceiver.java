// Stand-in for GCMBroadcastReceiver of the Google Cloud Messaging client library
// (com.google.android.gcm), which no package registry serves; written from its caller GCMReceiver.
// Hands each push broadcast (REGISTRATION / RECEIVE) on to the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        intent.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(intent);
        setResult(Activity.RESULT_OK, null, null);
    }

    /** Name of the service that gets the intents; by default {@code <package>.GCMIntentService}. */
    protected String getGCMIntentServiceClassName(final Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
