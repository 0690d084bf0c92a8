package com.braletec.sig.android.uicore.event;

import android.app.Dialog;


/**
 * Posted on the bus when the negative button of a ChaseDialogFragment is clicked. The tag tells
 * subscribers which dialog it came from (callers read it as tag, dialogTag, dialogId, id or
 * dialogName).
 */
public class AlertDialogNegativeEvent {
    public final String tag;
    public final String dialogTag;
    public final String dialogId;
    public final String id;
    public final String dialogName;
    public final Dialog dialog;


    public AlertDialogNegativeEvent(String tag, Dialog dialog) {

        this.tag = tag;
        this.dialogTag = tag;
        this.dialogId = tag;
        this.id = tag;
        this.dialogName = tag;
        this.dialog = dialog;

    }
}
