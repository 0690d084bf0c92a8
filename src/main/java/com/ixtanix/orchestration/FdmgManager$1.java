package com.ixtanix.orchestration;

import com.braletec.sig.android.ChaseApplication$1;

public class FdmgManager$1 implements FdmgManager.InitCompletionListener {
    private ChaseApplication$1 callback;
    private FdmgManager manager;

    public FdmgManager$1(FdmgManager manager, ChaseApplication$1 initCallback) {

        this.manager = manager;

        this.callback = initCallback;

    }

    @Override
    public final void onInitComplete(String result) {

        // Only the exact string "SUCCESS" records the init flag and is passed on. Any other
        // result, including null, is reported as "INTERNAL_ERROR". apply() writes the flag
        // asynchronously.
        if ("SUCCESS".equals(result)) {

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
