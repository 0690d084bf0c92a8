package com.braletec.sig.android.uicore.event;

/**
 * Posted on the bus when a calendar button is clicked; the tag names the calendar dialog to show.
 */
public class CalendarEvent {
    public final String tag;

    public CalendarEvent(String tag) {
        this.tag = tag;
    }
}
