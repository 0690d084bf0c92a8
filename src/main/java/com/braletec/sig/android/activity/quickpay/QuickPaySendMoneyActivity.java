package com.braletec.sig.android.activity.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.activity.quickpay.dialog.QuickPayCalendarDialogFragment;
import com.braletec.sig.android.quickpay.IQuickPaySendTransactionContractor;
import com.braletec.sig.android.quickpay.QuickPaySendMoneyFragment;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.model.TransactionScheduleDetailRowGroupDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;

import java.util.Calendar;
import java.util.List;

/**
 * Hosts the send-money form (QuickPaySendMoneyFragment); the fragment reads the recipient and
 * transaction extras from this screen's intent and leaves the schedule rows, calendar and errors
 * to it.
 */
@MoveMoneyFlow
public class QuickPaySendMoneyActivity extends AuthenticatedNavDrawerActivity implements IQuickPaySendTransactionContractor {
    private DetailView scheduleView;

    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.qp_send_money_host);
        // After recreation the fragment manager has already restored the form.
        if (savedInstanceState != null) return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, createFormFragment());
        transaction.commit();
    }

    protected Fragment createFormFragment() {
        return new QuickPaySendMoneyFragment();
    }

    @Override
    public final EditTransactionScheduleDetailRowGroup createScheduleRow(TransactionScheduleDetailRowGroupDetail detail, Calendar firstDate,
            String defaultDateText, int singleDateLabelId, int scheduleDateLabelId, Calendar lastDate, List availableDates) {
        EditTransactionScheduleDetailRowGroup group = new EditTransactionScheduleDetailRowGroup(detail);
        group.firstDate = firstDate;
        group.lastDate = lastDate;
        group.dateList = availableDates;
        group.singleDateLabelId = singleDateLabelId;
        group.scheduleDateLabelId = scheduleDateLabelId;
        // The rows have no views yet: the first available date is kept for both schedule states.
        if (defaultDateText != null) {
            group.singleDateValue = defaultDateText;
            group.scheduleDateValue = defaultDateText;
        }
        return group;
    }

    @Override
    public final void addScheduleRow(LinearLayout container, EditTransactionScheduleDetailRowGroup group) {
        scheduleView = new DetailView(this, null);
        scheduleView.setRows(group);
        container.removeAllViews();
        container.addView(scheduleView);
    }

    @Override
    public final boolean validateScheduleRow(EditTransactionScheduleDetailRowGroup group) {
        return group == null || scheduleView == null || group.validate(scheduleView);
    }

    /** Clears the schedule rows' error marks before the verification dialog shows. */
    @Override
    public final void resetSchedule() {
        if (scheduleView != null) {
            clearErrors(scheduleView);
        }
    }

    /** Clear / cancel: starts the form again with the intent it was opened with. */
    @Override
    public final void refreshScheduleView() {
        startActivity(new Intent(getIntent()));
        finish();
    }

    @Override
    public final void showCalendarDialog(CalendarDialogBuilder builder) {
        QuickPayCalendarDialogFragment.showDialog(builder, this);
    }

    @Override
    public final void showServiceError(IServiceError error) {
        // Funding-account errors lead to the QuickPay settings, as on the to-do screens.
        UiHelper.showServiceErrorStartActivityDialog(this, error, new Intent(this, QuickPaySettingsActivity.class));
    }

    @Override
    public final void updateScheduleSummary(String label, String value) {
        TextView footnote = (TextView) findViewById(R.id.qp_schedule_footnote);
        footnote.setText(label + " " + value);
        footnote.setVisibility(View.VISIBLE);
    }

    /** The confirmed transaction is shown on the confirmation screen. */
    @Override
    public final Class getScheduleActivityClass() {
        return QuickPaySendMoneyConfirmationActivity.class;
    }

    @Override
    public final Class getNextActivityClass() {
        return QuickPaySendMoneyConfirmationActivity.class;
    }

    @Override
    public final Class getReviewActivityClass() {
        return QuickPaySendMoneyConfirmationActivity.class;
    }
}
