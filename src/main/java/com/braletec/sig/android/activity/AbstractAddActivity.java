/*
 * Base for add screens built on the shared detail layout. Creation inflates that layout and
 * attaches a ClearFieldsListener to the clear button when the layout has one. The calendar dialog
 * is preloaded from the DATE row, and any open customer transaction is ended whenever the screen
 * restarts or resumes. Subclasses read single rows through getDetailRow, which returns null
 * instead of failing when the detail view, the row list or the row id is missing.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ClearFieldsListener;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.util.Date;

public abstract class AbstractAddActivity extends AuthenticatedNavDrawerActivity implements ResettableForm {
    @Override
    public void onAuthenticatedCreate(final Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_base_detail);
        final View.OnClickListener clearListener = new ClearFieldsListener(this);
        View clearView = findViewById(R.id.clear_button);
        // Layouts without a clear button are allowed; the listener is then simply not attached.
        if (clearView != null) {
            clearView.setOnClickListener(clearListener);
        }
    }

    /**
     * If there are saved dialogs but the activity has no DetailView, the saved dialogs are dropped and the user
     * is sent to the home page.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        final Bundle bundle = savedInstanceState.getBundle("android:savedDialogs");
        // Both conditions are needed: saved dialogs are dropped only when they exist and the
        // restored layout has no detail_view to host them.
        if (findViewById(R.id.detail_view) == null && bundle != null) {
            // The key must be removed before super.onRestoreInstanceState, which is where the
            // framework recreates managed dialogs. The flag goes into the same bundle that super
            // receives.
            savedInstanceState.remove("android:savedDialogs");
            savedInstanceState.putBoolean("navigate_home", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Selects the date of the DATE row in the calendar dialog, or the dialog's default date if there is none.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        if (id == -2000) {
            DetailView view = ((DetailView) findViewById(R.id.detail_view));
            int dateIndex = view.indexOfRow("DATE");
            AbstractDetailRow dateRow = view.rows != null && dateIndex >= 0 ? view.getFlatRows()[dateIndex] : null;
            String displayDate = dateRow != null ? dateRow.getStringValue() : null;

            Date selectedDate = null;
            // A null or empty DATE value skips parsing, so selectedDate stays null and the dialog
            // falls back to its defaultCalendar below.
            if (!StringUtil.isEmpty(displayDate)) {
                selectedDate = StringUtil.parseDate(displayDate);
            }
            CalendarDialog changeDialog = (CalendarDialog) dialog;
            changeDialog.selectedDate = selectedDate == null ? changeDialog.defaultCalendar.getTime() : selectedDate;
            changeDialog.setSelectedDate(changeDialog.selectedDate);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen ends any customer transaction still open, so a flow started
        // from a later screen does not carry over.
        CustomerTransactionManager.endTransaction();
    }

    @Override
    protected void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        CustomerTransactionManager.endTransaction();
    }

    /**
     * Retrieve a detail row by it's id if it exists, otherwise return null.
     */
    public final <T extends AbstractDetailRow> T getDetailRow(final String id) {
        if (findViewById(R.id.detail_view) != null) {
            DetailView view = (DetailView) findViewById(R.id.detail_view);
            int index = view.indexOfRow(id);
            // A negative index from indexOfRow, or a null rows array, gives null here and the
            // method returns null. The cast to T is unchecked, so asking for the wrong row type
            // fails only at the call site that uses the result.
            if ((view.rows != null && index >= 0 ? view.getFlatRows()[index] : null) != null) {
                DetailView detailView = (DetailView) findViewById(R.id.detail_view);
                int rowIndex = detailView.indexOfRow(id);
                if (detailView.rows != null && rowIndex >= 0) {
                    return (T) detailView.getFlatRows()[rowIndex];
                }
                return null;
            }
        }
        return null;
    }
}
