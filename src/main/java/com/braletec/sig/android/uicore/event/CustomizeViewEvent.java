package com.braletec.sig.android.uicore.event;

import android.app.Dialog;
import android.view.View;

/**
 * Posted on the bus when a ChaseDialogFragment with a custom layout has inflated its view, so the
 * subscriber can fill the view in.
 */
public class CustomizeViewEvent {
    public final String tag;
    public final String dialogId;
    public final String dialogName;
    public final Dialog dialog;
    public final View view;
    public final View dialogView;

    public CustomizeViewEvent(String tag, Dialog dialog, View view) {
        this.tag = tag;
        this.dialogId = tag;
        this.dialogName = tag;
        this.dialog = dialog;
        this.view = view;
        this.dialogView = view;
    }
}
