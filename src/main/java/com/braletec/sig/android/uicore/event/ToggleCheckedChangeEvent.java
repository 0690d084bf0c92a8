package com.braletec.sig.android.uicore.event;

/**
 * Posted on the bus when a switch row is toggled; the tag names the row.
 */
public class ToggleCheckedChangeEvent {
    public final String tag;
    public final boolean checked;

    public ToggleCheckedChangeEvent(String tag, boolean checked) {
        this.tag = tag;
        this.checked = checked;
    }
}
