package com.braletec.sig.android.uicore.event;

import android.app.Dialog;


/**
 * Posted on the bus when the neutral button of a ChaseDialogFragment is clicked. The tag tells
 * subscribers which dialog it came from (callers read it as tag, dialogTag, dialogId, id or
 * dialogName).
 */
public class AlertDialogNeutralEvent {
    public final String tag;
    public final String dialogTag;
    public final String dialogId;
    public final String id;
    public final String dialogName;
    public final Dialog dialog;


    public AlertDialogNeutralEvent(String tag, Dialog dialog) {

        this.tag = tag;
        this.dialogTag = tag;
        this.dialogId = tag;
        this.id = tag;
        this.dialogName = tag;
        this.dialog = dialog;

    }
}
