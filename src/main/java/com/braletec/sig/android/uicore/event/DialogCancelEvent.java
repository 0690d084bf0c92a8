package com.braletec.sig.android.uicore.event;

import android.app.Dialog;

/**
 * Posted on the bus when a tagged ChaseDialogFragment is cancelled.
 */
public class DialogCancelEvent {
    public final String tag;
    public final String dialogId;
    public final Dialog dialog;

    public DialogCancelEvent(String tag, Dialog dialog) {
        this.tag = tag;
        this.dialogId = tag;
        this.dialog = dialog;
    }
}
