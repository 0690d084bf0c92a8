package com.ixtanix.orchestration;

import android.content.SharedPreferences;

import com.braletec.sig.android.ChaseApplication;
import com.ixtanix.services.malware.MalwareLog;
import com.ixtanix.services.root.RootLog;

/**
 * Static entry point for the root and malware logs. Both getters return null instead of throwing.
 */
public class FdmgManager {
    static String initFlagKey = "INIT_FLAG";
    public static ChaseApplication application;
    /**
     * Must be set before a successful init reaches FdmgManager$1, which writes the init flag
     * through it.
     */
    public static SharedPreferences.Editor prefsEditor = null;
    public FdmgManager$1 initListener;
    private static FdmgManager instance;

    public static FdmgManager getInstance() {

        if (FdmgManager.instance == null) {

            FdmgManager.instance = new FdmgManager();

        }

        return instance;

    }

    public static RootLog getRootLog() {

        if (FdmgManager.instance == null) {

            FdmgManager.instance = new FdmgManager();

        }

        // Null until an application is set and MMEManager reports initialized. Any exception from
        // the SDK call is swallowed and also yields null.
        if (application == null || !MMEManager.isInitialized()) {

            return null;
        }

        RootLog rootLog = null;

        try{

            rootLog = MMEManager.getRootLog();

        }catch(Exception e){


        }

        return rootLog;

    }

    public static MalwareLog getMalwareLog() {

        if (FdmgManager.instance == null) {
            FdmgManager.instance = new FdmgManager();
        }

        // Same gating and error handling as getRootLog.
        if (application == null || !MMEManager.isInitialized()) {
            return null;
        }

        MalwareLog malwareLog = null;
        try {
            malwareLog = MMEManager.getMalwareLog();
        } catch (Exception e) {

        }

        return malwareLog;

    }

    public interface InitCompletionListener {
        void onInitComplete(String result);
    }
}
