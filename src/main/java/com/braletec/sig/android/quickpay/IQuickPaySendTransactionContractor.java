/*
 * Hooks for a send-transaction screen that carries a payment schedule. The implementer resets and
 * refreshes the schedule and names the next, schedule and review activities. It also builds
 * editable schedule rows, adds them to a container and validates them, updates a summary label and
 * value, and shows service errors or a calendar dialog.
 */
package com.braletec.sig.android.quickpay;

import android.widget.LinearLayout;

import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.model.TransactionScheduleDetailRowGroupDetail;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;

import java.util.Calendar;
import java.util.List;

public interface IQuickPaySendTransactionContractor {

    void resetSchedule();

    void refreshScheduleView();

    Class getNextActivityClass();

    Class getScheduleActivityClass();

    Class getReviewActivityClass();

    /**
     * Builds one editable schedule row from a summary detail, start date, frequency, payment
     * count, row index, end date and an untyped list of earlier dates.
     */
    EditTransactionScheduleDetailRowGroup createScheduleRow(TransactionScheduleDetailRowGroupDetail detailSummary,
                                                            Calendar startDate, String scheduleFrequency,
                                                            int numberOfPayments, int index, Calendar endDate,
                                                            List previousDates);

    /**
     * The row is added to the supplied container, so the caller decides where schedule rows
     * appear.
     */
    void addScheduleRow(LinearLayout transactionRows, EditTransactionScheduleDetailRowGroup transactionRow);

    void showServiceError(IServiceError serviceError);

    void showCalendarDialog(CalendarDialogBuilder builder);

    boolean validateScheduleRow(EditTransactionScheduleDetailRowGroup transactionRow);

    void updateScheduleSummary(String label, String value);

}
