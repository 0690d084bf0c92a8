package com.braletec.sig.android.uicore.event;

import android.app.Dialog;
import android.content.Intent;

import java.io.Serializable;

/**
 * Posted on the bus when the positive button of a ChaseDialogFragment is clicked. The tag tells
 * subscribers which dialog it came from (callers read it as tag, dialogTag, dialogId, id or
 * dialogName).
 */
public class AlertDialogPositiveEvent {
    public final String tag;
    public final String dialogTag;
    public final String dialogId;
    public final String id;
    public final String dialogName;
    public final Dialog dialog;
    /** Payload the dialog was built with, if any. */
    public final Serializable data;
    /** Intent the dialog was built with, if any. */
    public final Intent intent;

    public AlertDialogPositiveEvent(String tag, Dialog dialog) {
        this(tag, dialog, null, null);
    }

    public AlertDialogPositiveEvent(String tag, Dialog dialog, Serializable data) {
        this(tag, dialog, data, null);
    }

    public AlertDialogPositiveEvent(String tag, Dialog dialog, Intent intent) {
        this(tag, dialog, null, intent);
    }

    private AlertDialogPositiveEvent(String tag, Dialog dialog, Serializable data, Intent intent) {
        this.tag = tag;
        this.dialogTag = tag;
        this.dialogId = tag;
        this.id = tag;
        this.dialogName = tag;
        this.dialog = dialog;
        this.data = data;
        this.intent = intent;
    }
}
