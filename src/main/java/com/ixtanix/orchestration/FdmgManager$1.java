package com.ixtanix.orchestration;

public class FdmgManager$1 implements FdmgManager.InitCompletionListener {
    private FdmgManager.InitCompletionListener callback;
    private FdmgManager manager;

    public FdmgManager$1(FdmgManager manager, FdmgManager.InitCompletionListener initCallback) {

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
