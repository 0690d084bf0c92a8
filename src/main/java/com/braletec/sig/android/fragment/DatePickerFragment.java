/*
 * Dialog fragment that shows a platform date picker and reports the chosen date to its target
 * fragment through DateSetListener. The starting date comes from the arguments when newInstance
 * was given a calendar, otherwise from today. The picker's own state is saved and restored across
 * recreation, so the date the user was choosing survives rotation.
 */
package com.braletec.sig.android.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private DateSetListener dateSetListener;
    private DatePickerDialog datePickerDialog;

    /**
     * Create and return a new instance.
     * @return a date picker fragment instance
     */
    public static DatePickerFragment newInstance() {
        final DatePickerFragment fragment = new DatePickerFragment();
        return fragment;
    }

    /**
     * Create and return a new instance.
     * @param date to initialize the picker.
     *
     * @return a date picker fragment instance
     */
    public static DatePickerFragment newInstance(final GregorianCalendar date) {
        final DatePickerFragment fragment = new DatePickerFragment();

        final Bundle arguments = new Bundle();
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the value
        // passes through unchanged.
        arguments.putInt("year", date.get(Calendar.YEAR));
        arguments.putInt("month", date.get(Calendar.MONTH));
        arguments.putInt("day", date.get(Calendar.DATE));
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        try {
            // A target that does not implement the interface fails here with a clearer message; a
            // missing target casts to null without error.
            dateSetListener = (DateSetListener) getTargetFragment();
        } catch (final ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DateSetListener interface");
        }

        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        // Only the presence of year is checked; month and day are expected to have been stored
        // alongside it, as newInstance(GregorianCalendar) does.
        if ((getArguments() != null) && getArguments().containsKey("year")) {
            final Bundle arguments = getArguments();
            year = arguments.getInt("year");
            month = arguments.getInt("month");
            day = arguments.getInt("day");
        }

        datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // Restoring after construction replaces the initial date with whatever the user had
        // selected before recreation.
        if (savedInstanceState != null) {
            datePickerDialog.onRestoreInstanceState(savedInstanceState.getBundle("SAVED_PICKER_STATE"));
        }

        return datePickerDialog;
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
        // The month is zero-based here too, exactly as delivered by the picker.
        dateSetListener.onDateSelected(year, month, day);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // datePickerDialog is assigned in onCreateDialog, so saving depends on the dialog having
        // been built first.
        outState.putBundle("SAVED_PICKER_STATE", datePickerDialog.onSaveInstanceState());
    }

    /**
     * Receives the date chosen in the picker. The target fragment must implement it.
     */
    public interface DateSetListener {
        void onDateSelected(int year, int month, int day);
    }
}
