/*
 * Points the GCM broadcast receiver at GCMIntentService by fully qualified name, which must match
 * that class.
 */
package com.braletec.sig.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

        @Override
        protected final String getGCMIntentServiceClassName(final Context context) {
            return "com.braletec.sig.android.GCMIntentService";
        }
}
