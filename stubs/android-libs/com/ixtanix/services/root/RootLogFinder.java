// Stand-in for RootLogFinder of the ixtanix device-risk SDK (com.ixtanix.services), whose source is
// not in the tree and which no package registry serves; written from its caller RootLogProvider and
// the names ChaseApplication reads from RootLog. Uses the SDK's own RootDetector (su binaries on
// the PATH), then looks for installed root-manager apps.
package com.ixtanix.services.root;

import android.app.Application;
import android.content.pm.PackageManager;

import java.util.ArrayList;

class RootLogFinder {
    private static final String VERSION = "7.5.0.3";
    private static final String[] ROOT_APPS = {"eu.chainfire.supersu", "com.topjohnwu.magisk",
            "com.noshufou.android.su", "com.koushikdutta.superuser"};

    static RootLog getRootLog(final Application application) {
        final ArrayList<String> details = new ArrayList<String>();
        if (RootDetector.isRooted()) {
            details.add("su binary on PATH");
            return new RootLog("DEVICE_ROOTED", VERSION, details);
        }
        final PackageManager pm = application.getPackageManager();
        for (String app : ROOT_APPS) {
            try {
                pm.getPackageInfo(app, 0);
                details.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return new RootLog(details.isEmpty() ? "DEVICE_NOT_ROOTED" : "ROOT_APPLICATIONS_INSTALLED", VERSION, details);
    }
}
