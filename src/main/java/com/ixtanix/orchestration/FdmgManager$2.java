package com.ixtanix.orchestration;

import android.os.Looper;

import com.braletec.sig.android.ChaseApplication;

public class FdmgManager$2 implements Runnable {
    private ChaseApplication application;
    private byte[] data;
    private FdmgManager manager;
    private String lastResult;

    public FdmgManager$2(FdmgManager manager, ChaseApplication application, byte[] bytes) {

        this.manager = manager;

        this.application = application;

        this.lastResult = null;

        this.data = bytes;

    }

    @Override
    public void run() {

        // Looper.prepare() throws if this thread already has a Looper, so each run needs a fresh
        // thread. The call sits outside the try.
        Looper.prepare();

        try {

            String result = MMEManager.getInstance().initializeWithOfflineKey(application, "QHRRXFBCMZTIBLTV", data);

            // A result other than "SUCCESS" that does not throw is reported as "ERROR", the same
            // as an exception.
            if ("SUCCESS".equals(result)) {

                this.manager.initListener.onInitComplete(result);

            } else {

                this.manager.initListener.onInitComplete("ERROR");

            }

        } catch (Exception e) {

            this.manager.initListener.onInitComplete("ERROR");

        }
    }
}
