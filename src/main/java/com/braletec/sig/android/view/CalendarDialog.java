/*
 * The constructor builds the whole layout in code (title, month header with paging buttons, day
 * grid, skip button), then draws once. showDatePicker rebuilds the grid from the public fields
 * each time; the constructor, the setters and showMonth call it. A caller who changes a public
 * field directly must call showDatePicker for the change to show. Each selectable cell's click
 * records selectedDate, notifies the listener and dismisses the dialog.
 */
package com.braletec.sig.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.util.StringUtil;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month calendar to pick one date. A day can be picked when it lies within minDate..maxDate (max
 * exclusive, as callers pass one day past the last allowed date) and transMinDate..transMaxDate,
 * is not in the past for a futureOnly dialog, and is one of the available dates when those are set.
 * Picking a day hands it to the OnDateSelectListener and closes the dialog.
 */
public class CalendarDialog extends Dialog {

    public interface OnDateSelectListener {
        void onDateSelected(CalendarDialog dialog, Date date);
    }

    private final OnDateSelectListener listener;
    /**
     * The two enabled flags only limit month paging in showMonth; isSelectable applies minDate and
     * maxDate whatever their value.
     */
    private final boolean minDateEnabled;
    private final boolean maxDateEnabled;
    private final boolean futureOnly;
    /**
     * null means no restriction; an empty list makes no day selectable.
     */
    private List<Date> availableDates;
    private final TextView monthView;
    private final LinearLayout daysView;
    private final Button skipButton;

    /** The month on show. */
    public Calendar calendar;
    /** The date selected when the caller gives none. */
    public Calendar defaultCalendar;
    /**
     * minDate is an inclusive bound cut to the start of its day; maxDate is exclusive and compared
     * with its own time of day.
     */
    public Calendar minDate;
    public Calendar maxDate;
    /**
     * A second pair of bounds that must also hold. Both start as copies of minDate and maxDate, so
     * they narrow nothing until a caller changes them.
     */
    public Calendar transMinDate;
    public Calendar transMaxDate;
    public Date selectedDate;
    /**
     * Read only in showDatePicker, so setting it takes effect at the next redraw.
     */
    public boolean allowSkip;
    public boolean showToday = true;
    public TextView titleView;

    /**
     * minDateEnabled and maxDateEnabled stop the month paging before minDate's and after maxDate's
     * month; defaultCal is the date selected at first (minDate when null).
     */
    public CalendarDialog(Context context, OnDateSelectListener listener, boolean minDateEnabled, boolean maxDateEnabled,
            Calendar minCal, Calendar maxCal, boolean futureOnly, Calendar defaultCal) {
        super(context);
        this.listener = listener;
        this.minDateEnabled = minDateEnabled;
        this.maxDateEnabled = maxDateEnabled;
        this.futureOnly = futureOnly;
        // With no minCal, the bound is the current moment, so earlier days of this month cannot be
        // picked.
        this.minDate = minCal != null ? minCal : Calendar.getInstance();
        this.maxDate = maxCal;
        this.transMinDate = (Calendar) this.minDate.clone();
        this.transMaxDate = maxCal != null ? (Calendar) maxCal.clone() : null;
        this.defaultCalendar = defaultCal != null ? defaultCal : (Calendar) this.minDate.clone();
        // A copy, so paging months moves calendar without altering defaultCalendar.
        this.calendar = (Calendar) this.defaultCalendar.clone();
        this.selectedDate = this.defaultCalendar.getTime();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8 dp converted to pixels; at density 2 this is 16 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        this.titleView = new TextView(context);
        this.titleView.setGravity(Gravity.CENTER);
        root.addView(this.titleView);

        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        this.monthView = new TextView(context);
        this.monthView.setGravity(Gravity.CENTER);
        header.addView(previous);
        header.addView(this.monthView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        header.addView(next);
        root.addView(header);

        this.daysView = new LinearLayout(context);
        this.daysView.setOrientation(LinearLayout.VERTICAL);
        root.addView(this.daysView);

        // Skip closes the dialog without picking a date.
        this.skipButton = new Button(context);
        this.skipButton.setText(R.string.skip_button_text);
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(this.skipButton);
        setContentView(root);
        // Must run last, because drawing uses monthView, daysView and skipButton, which are
        // assigned above.
        showDatePicker();
    }

    /** Only the given available dates (in the app's date format) can be picked. */
    public CalendarDialog(Context context, OnDateSelectListener listener, String[] availableDates, Calendar minCal,
            Calendar maxCal, boolean multiSelect) {
        // Both paging limits are on, futureOnly is off and the default date is minCal; the
        // restriction to the given dates is applied afterwards.
        this(context, listener, true, true, minCal, maxCal, false, null);
        setAvailableDates(availableDates);
    }

    public final void setAvailableDates(String[] dates) {
        setAvailableDates(dates == null ? null : Arrays.asList(dates));
    }

    /** null lifts the restriction to available dates. */
    public final void setAvailableDates(List<String> dates) {
        if (dates == null) {
            this.availableDates = null;
        } else {
            this.availableDates = new ArrayList<Date>();
            for (String date : dates) {
                // parseDate accepts service, display or ISO text; entries it cannot read are
                // dropped, and if all of them drop, no day is selectable.
                Date parsed = StringUtil.parseDate(date);
                if (parsed != null) {
                    this.availableDates.add(parsed);
                }
            }
        }
        showDatePicker();
    }

    /** Selects the date (a null date keeps the current selection) and shows its month. */
    public final CalendarDialog setSelectedDate(Date date) {
        if (date != null) {
            this.selectedDate = date;
            // Moves the shown month to the date without checking the paging limits that showMonth
            // keeps.
            this.calendar.setTime(date);
        }
        showDatePicker();
        return this;
    }

    /** Selects the date as the date the payment is to arrive by. */
    public final void selectDueDate(Date date) {
        this.titleView.setText(R.string.label_deliver_by);
        setSelectedDate(date);
    }

    /** Selects the date as the date the payment is to be processed on. */
    public final void selectProcessDate(Date date) {
        this.titleView.setText(R.string.label_process_date);
        setSelectedDate(date);
    }

    private void showMonth(int offset) {
        Calendar month = (Calendar) this.calendar.clone();
        month.add(Calendar.MONTH, offset);
        // Months, not days, are compared, so minDate's own month stays reachable. For example,
        // from minDate's month, "<" gives a smaller index and is ignored.
        if (offset < 0 && this.minDateEnabled && monthIndex(month) < monthIndex(this.minDate)) {
            return;
        }
        // A null maxDate means there is no upper limit on paging.
        if (offset > 0 && this.maxDateEnabled && this.maxDate != null && monthIndex(month) > monthIndex(this.maxDate)) {
            return;
        }
        this.calendar = month;
        showDatePicker();
    }

    private static int monthIndex(Calendar calendar) {
        // Turns year and month into one rising number: December is year*12+11 and the next January
        // is year*12+12, so comparisons work across years.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    /** Whether the day (taken at its start) can be picked. */
    private boolean isSelectable(Calendar day) {
        Calendar today = startOfDay(Calendar.getInstance());
        // today is cut to its start, so today itself still passes a futureOnly check.
        if (this.futureOnly && day.before(today)) {
            return false;
        }
        // Lower bounds are cut to the start of their day, so a minDate late on some day still lets
        // that day be picked.
        if (day.before(startOfDay(this.minDate)) || day.before(startOfDay(this.transMinDate))) {
            return false;
        }
        // Upper bounds are not cut. With maxDate at midnight, that day's start is not before it,
        // so the day is excluded; if maxDate has a later time, that day stays selectable.
        if ((this.maxDate != null && !day.before(this.maxDate)) || (this.transMaxDate != null && !day.before(this.transMaxDate))) {
            return false;
        }
        // Checked last, so the available dates can only narrow what the bounds allow.
        if (this.availableDates != null) {
            for (Date date : this.availableDates) {
                if (isSameDay(day, date)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static Calendar startOfDay(Calendar calendar) {
        // Works on a copy so the caller's Calendar is not changed.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static boolean isSameDay(Calendar day, Date date) {
        if (date == null) {
            return false;
        }
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        // Equal YEAR and DAY_OF_YEAR mean the same calendar day in the default time zone.
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /** Draws the month on show: weekday names, then one row per week. */
    public final void showDatePicker() {
        Context context = getContext();
        this.skipButton.setVisibility(this.allowSkip ? View.VISIBLE : View.GONE);
        this.monthView.setText(new SimpleDateFormat("MMMM yyyy").format(this.calendar.getTime()));
        // The grid is rebuilt from scratch each time rather than updated.
        this.daysView.removeAllViews();
        // The array is indexed by the Calendar weekday constants 1 to 7, with index 0 unused,
        // which is why the loop runs from SUNDAY to SATURDAY.
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = new LinearLayout(context);
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            row.addView(dayCell(context, weekdays[i]), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        this.daysView.addView(row);

        Calendar day = startOfDay(this.calendar);
        // Starts at the first of the month at midnight, so isSelectable sees each day at its
        // start.
        day.set(Calendar.DAY_OF_MONTH, 1);
        int month = day.get(Calendar.MONTH);
        Calendar today = Calendar.getInstance();
        row = null;
        // The number of blank cells before day 1; for example, a month starting on Wednesday
        // (DAY_OF_WEEK 4) gets three blanks.
        int column = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Runs until the month changes, which covers months of 28 to 31 days.
        while (day.get(Calendar.MONTH) == month) {
            if (row == null) {
                row = new LinearLayout(context);
                for (int i = 0; i < column; i++) {
                    row.addView(dayCell(context, ""), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                this.daysView.addView(row);
            }
            // A fixed copy for the click listener, since day is advanced in place below.
            final Date date = day.getTime();
            TextView cell = dayCell(context, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            if (isSelectable(day)) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDate = date;
                        if (listener != null) {
                            listener.onDateSelected(CalendarDialog.this, date);
                        }
                        dismiss();
                    }
                });
            } else {
                cell.setEnabled(false);
                cell.setAlpha(0.3f);
            }
            // The current selection is highlighted even when that day is not selectable.
            cell.setSelected(isSameDay(day, this.selectedDate));
            if (cell.isSelected()) {
                cell.setBackgroundColor(0x330000FF);
            }
            if (this.showToday && isSameDay(day, today.getTime())) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
            // After the Saturday column the count wraps to 0 and the next day starts a new row.
            if (++column == 7) {
                column = 0;
                row = null;
            }
        }
    }

    private static TextView dayCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(0, pad, 0, pad);
        cell.setText(text);
        return cell;
    }
}
