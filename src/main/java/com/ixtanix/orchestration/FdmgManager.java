/*
 * Front end for the security SDK in MMEManager. It hands out a lazily created singleton, and it
 * returns root and malware logs only once an application is set and MMEManager reports itself
 * initialized. OfflineInitTask runs offline initialization as a Runnable: it calls
 * MMEManager.initializeWithOfflineKey, maps the outcome to "SUCCESS" or "ERROR", and passes it to
 * the manager's initListener. InitResultListener then records success under the init flag through
 * prefsEditor and forwards "SUCCESS" or "INTERNAL_ERROR" to the caller's callback. application,
 * prefsEditor and initListener therefore have to be set before the task runs.
 */
package com.ixtanix.orchestration;

import android.content.SharedPreferences;
import android.os.Looper;

import com.braletec.sig.android.ChaseApplication;
import com.ixtanix.services.malware.MalwareLog;
import com.ixtanix.services.root.RootLog;

public class FdmgManager {
    static String initFlagKey = "INIT_FLAG";
    /**
     * Only checked for null here; while it is unset, getRootLog and getMalwareLog return null.
     */
    public static ChaseApplication application;
    /**
     * Must be set before a successful init reaches InitResultListener, which writes the init flag
     * through it.
     */
    public static SharedPreferences.Editor prefsEditor = null;
    public InitResultListener initListener;
    private static FdmgManager instance;

    public static FdmgManager getInstance() {

        if (FdmgManager.instance == null) {

            FdmgManager.instance = new FdmgManager();

        }

        return instance;

    }

    /**
     * Returns null when no application is set, when MMEManager is not initialized, or when the
     * lookup throws, so callers must handle null.
     */
    public static RootLog getRootLog() {

        if (FdmgManager.instance == null) {

            FdmgManager.instance = new FdmgManager();

        }

        if (application == null || !MMEManager.isInitialized()) {

            return null;
        }

        RootLog rootLog = null;

        // Exceptions are dropped, so a failed lookup looks the same to the caller as an SDK that
        // is not ready.
        try{

            rootLog = MMEManager.getRootLog();

        }catch(Exception e){


        }

        return rootLog;

    }

    /**
     * Same gating as getRootLog: null means either not ready or a scan that threw.
     */
    public static MalwareLog getMalwareLog() {

        if (FdmgManager.instance == null) {
            FdmgManager.instance = new FdmgManager();
        }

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

    public static class InitResultListener implements FdmgManager.InitCompletionListener {
        private FdmgManager.InitCompletionListener callback;
        private FdmgManager manager;

        public InitResultListener(FdmgManager manager, FdmgManager.InitCompletionListener initCallback) {

            this.manager = manager;

            this.callback = initCallback;

        }

        @Override
        public final void onInitComplete(String result) {

            // Any result other than exactly "SUCCESS", null included, reaches the callback as
            // "INTERNAL_ERROR".
            if ("SUCCESS".equals(result)) {

                // The flag is written before the callback runs. apply updates the in-memory
                // preferences at once, so a callback that reads the flag already sees it.
                FdmgManager.prefsEditor.putBoolean(FdmgManager.initFlagKey, true);

                FdmgManager.prefsEditor.apply();

                if (this.callback != null)
                    this.callback.onInitComplete("SUCCESS");

            } else {

                if (this.callback != null)
                    this.callback.onInitComplete("INTERNAL_ERROR");

            }

        }
    }

    public static class OfflineInitTask implements Runnable {
        private ChaseApplication application;
        private byte[] data;
        private FdmgManager manager;
        private String lastResult;

        public OfflineInitTask(FdmgManager manager, ChaseApplication application, byte[] bytes) {

            this.manager = manager;

            this.application = application;

            this.lastResult = null;

            this.data = bytes;

        }

        @Override
        public void run() {

            // Gives the running thread a Looper. Looper.prepare throws if the thread already has
            // one, so the task has to run on a thread without a Looper, such as a new Thread.
            Looper.prepare();

            try {

                // The fixed string goes in as the account identifier. initializeWithOfflineKey
                // throws when data is null, and that is reported as "ERROR" below.
                String result = MMEManager.getInstance().initializeWithOfflineKey(application, "QHRRXFBCMZTIBLTV", data);

                // A result other than "SUCCESS" that does not throw is reported as "ERROR", the same
                // as an exception.
                if ("SUCCESS".equals(result)) {

                    this.manager.initListener.onInitComplete(result);

                } else {

                    this.manager.initListener.onInitComplete("ERROR");

                }

            } catch (Exception e) {

                // Exceptions end up here, including a malformed offline key message, since the
                // JSON parse in initializeWithOfflineKey is not guarded.
                this.manager.initListener.onInitComplete("ERROR");

            }
        }
    }
}
