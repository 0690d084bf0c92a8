package com.braletec.sig.android.uicore.event;

import java.util.Date;

/**
 * Posted on the bus when a date is picked in a calendar dialog.
 */
public class CalendarSelectEvent {
    public final Date date;

    public CalendarSelectEvent(Date date) {
        this.date = date;
    }
}
