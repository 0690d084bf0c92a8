package com.braletec.sig.android.uicore.view;

import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;

/**
 * Gives access to a schedule's date, recurrence and frequency, and to the row groups that display
 * it.
 */
public interface IScheduleRowGroup {
    EditTransactionScheduleDetailRowGroup getRowGroup(int scheduleIndex);

    String getDate();

    void setDate(String value);

    void setEnabled(boolean b);

    EditTransactionScheduleDetailRowGroup getEnabledRowGroup(boolean enabled);

    boolean isRecurring();
    
    /**
     * @return Recurrence related to the row group.
     */
    Recurrence getRecurrence();

    void setRecurring(boolean value);

    String getFrequency();

    /**
     * Get the EditTransactionScheduleDetailRowGroup that summarizes the schedule.
     *
     * @return EditTransactionScheduleDetailRowGroup that summarizes the schedule
     */
    EditTransactionScheduleDetailRowGroup getSummaryRowGroup();
}
