/*
 * Public entry point that hands the Application to RootLogFinder.getRootLog and returns its
 * RootLog, passing any exception on.
 */
package com.ixtanix.services.root;

import android.app.Application;

public class RootLogProvider {

    public static RootLog getRootLog(Application application) throws Exception {
        return RootLogFinder.getRootLog(application);
    }
}
