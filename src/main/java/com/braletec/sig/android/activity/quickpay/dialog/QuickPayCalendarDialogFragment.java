/*
 * Builds a calendar dialog from a parcelable builder model and reports the picked date to the rest
 * of the app over the event bus. showDialog stores the model in the fragment's arguments and adds
 * the fragment under the model's title as its tag. onCreateDialog later reads the model back from
 * those arguments. The fragment is itself the dialog's date listener, so each selection is posted
 * as a CalendarSelectEvent.
 */
package com.braletec.sig.android.activity.quickpay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;

import java.util.Calendar;
import java.util.Date;

public class QuickPayCalendarDialogFragment extends DialogFragment implements
        CalendarDialog.OnDateSelectListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the model from the arguments lets the framework rebuild the dialog with the same
        // model after the fragment is recreated; a fragment created without these arguments fails
        // here.
        CalendarDialogBuilder model = getArguments().getParcelable("dataFromModel");

        // Each bound and the selected date default to the current moment and are only overwritten
        // when the model supplies a value.
        Calendar minCal = Calendar.getInstance();
        Calendar maxCal = Calendar.getInstance();
        Calendar selectedCal = Calendar.getInstance();

        if (model.minDate != null) {
            minCal.setTime(model.minDate.getTime());
        }
        if (model.maxDate != null) {
            maxCal.setTime(model.maxDate.getTime());
        }
        if (model.selectedDate != null) {
            selectedCal.setTime(model.selectedDate.getTime());
        }

        CalendarDialog dialog;
        // A null or empty option list picks the date-picker form with the min/max switches and
        // futureOnly; any options switch to the list form, which also honours multiSelect.
        if (model.options == null || (model.options != null && model.options.isEmpty())) {
            dialog = new CalendarDialog(getActivity(), this, model.minDateEnabled, model.maxDateEnabled, minCal, maxCal, model.futureOnly, selectedCal);
        } else {
            String[] options = model.options.toArray(new String[model.options.size()]);
            dialog = new CalendarDialog(getActivity(), this, options, minCal, maxCal, model.multiSelect);
        }

        // The label is parsed as a date; when parsing gives null, the dialog's own calendar time
        // is used, so the dialog opens with a date selected either way.
        Date dateInMMDDYYYY = StringUtil.toDate(model.label);

        if (dateInMMDDYYYY == null) {
            dateInMMDDYYYY = dialog.calendar.getTime();
        }
        dialog.selectedDate = dateInMMDDYYYY;
        dialog.setSelectedDate(dialog.selectedDate);

        return dialog;
    }

    @Override
    public final void onDateSelected(CalendarDialog dialog, Date date) {
        BusProvider.getBus().post(new CalendarSelectEvent(date));
    }

    public static void showDialog(CalendarDialogBuilder model, Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        String tag = model.title;

        QuickPayCalendarDialogFragment quickPayCalendarDialogFragment = new QuickPayCalendarDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("dataFromModel", model);
        quickPayCalendarDialogFragment.setArguments(arguments);
        Bundle arg = new Bundle();
        arg.putParcelable("dataFromModel", model);
        quickPayCalendarDialogFragment.setArguments(arg);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(quickPayCalendarDialogFragment, tag);
        // Allowing state loss lets the fragment be added even after the activity has saved its
        // state, though the dialog may then not be restored.
        ft.commitAllowingStateLoss();
    }
}
