/*
 * Shows a check deposit for confirmation and lets the user correct the account number, plus the
 * routing number when the verify response allows it. CommitDepositTask then commits the deposit,
 * reading the edited rows and the deposit from the activity and sending only values that differ
 * from the originals as overrides. Success opens the completion screen with the deposit, now
 * carrying the footnote and effective date from the commit response. Fatal errors end this screen
 * with result code 10 and the error messages, while other errors are listed in a dialog. A
 * footnote from the verify response is shown once as an alert on resume, tracked through
 * trayContent, and the back key returns to the start screen with the current deposit.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

import java.io.Serializable;
import java.util.ArrayList;

@MoveMoneyFlow
@Deprecated
public class QDVerifyActivity extends AuthenticatedNavDrawerActivity
{

    /**
     * Editable rows whose current values CommitDepositTask compares with the deposit's stored
     * numbers; routingNumberRow stays null when the routing number is not editable.
     */
    private EditTextDetailRow routingNumberRow;
    private EditTextDetailRow accountNumberRow;
    private QuickDepositVerifyResponse response;
    /**
     * Copied from the verify response at create time; it decides which routing row is built and
     * whether validation and the task consider routingNumberRow at all.
     */
    private boolean routingNumberEditable;
    private DetailView detailView;
    private QuickDeposit quickDeposit;
    /**
     * Holds the footnote once it has been shown as an alert; a non-blank value means the alert is
     * not shown again.
     */
    private String trayContent;

    public QDVerifyActivity()
    {
        response = null;
        trayContent = null;
    }

    /**
     * Runs the commit off the main thread and switches screens in onTaskComplete; it reaches all
     * state through the activity field.
     */
    public static class CommitDepositTask extends PleaseWaitTask
    {

        @Override
        protected final Object runInBackground(Object... params)
        {
            ((QDVerifyActivity)activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The deposit service is created on first use and kept in the shared registry for
            // reuse.
            if(registry.quickDepositService == null)
                registry.quickDepositService = new QuickDepositService(context, application);
            QuickDepositService service = registry.quickDepositService;
            String routingNumberOverride;
            String accountNumberOverride;
            Dollar readAmount;
            String amountOverride;
            // The routing override is sent only when the row is editable, holds a value and
            // differs from the deposit's number: stored "111" edited to "222" sends "222", while
            // leaving "111" sends null.
            if(((QDVerifyActivity)activity).routingNumberEditable && ((QDVerifyActivity)activity).routingNumberRow.getValue() != null && !((QDVerifyActivity)activity).routingNumberRow.getValue().toString().equals(((QDVerifyActivity)activity).quickDeposit.getRoutingNumber()))
                routingNumberOverride = ((QDVerifyActivity)activity).routingNumberRow.getValue().toString();
            else
                routingNumberOverride = null;
            // The account number follows the same rule without the editable check, since its row
            // is always an edit row.
            if(((QDVerifyActivity)activity).accountNumberRow.getValue() != null && !((QDVerifyActivity)activity).accountNumberRow.getValue().toString().equals(((QDVerifyActivity)activity).quickDeposit.getAccountNumber()))
                accountNumberOverride = ((QDVerifyActivity)activity).accountNumberRow.getValue().toString();
            else
                accountNumberOverride = null;
            readAmount = ((QDVerifyActivity)activity).quickDeposit.getReadAmount();
            // Compares the deposit amount with the amount read from the check: 25.00 entered
            // against 20.00 read sends the plain-string form of 25.00, and equal amounts send
            // null.
            if(!((QDVerifyActivity)activity).quickDeposit.getAmount().equals(readAmount))
                amountOverride = ((QDVerifyActivity)activity).quickDeposit.getAmount().toPlainString();
            else
                amountOverride = null;
            // The activity's onAcceptMoneyVerified runs after this call returns and before the
            // result is inspected for errors.
            QuickDepositCompleteResponse completeResponse = service.completeDeposit(((QDVerifyActivity)activity).quickDeposit, routingNumberOverride, accountNumberOverride, amountOverride);
            ((QDVerifyActivity)activity).onAcceptMoneyVerified();
            return completeResponse;
        }

        @Override
        protected final void onTaskComplete(Object result)
        {
            QuickDepositCompleteResponse completeResponse = (QuickDepositCompleteResponse)result;
            if(completeResponse.hasErrors())
            {
                // Fatal errors go back to the caller as the "queued_errors" extra with result code
                // 10, and this screen closes; non-fatal ones keep it open for corrections.
                if(completeResponse.hasFatalErrors())
                {
                    ((QDVerifyActivity)activity).setResult(10, (new Intent()).putExtra("queued_errors", (Serializable)completeResponse.getErrorMessages()));
                    ((QDVerifyActivity)activity).finish();
                } else
                {
                    UiHelper.showErrorListDialog((QDVerifyActivity)activity, completeResponse.getErrorMessages());
                }
            } else
            {
                Intent intent = new Intent(activity, QuickDepositCompleteActivity.class);
                QuickDeposit deposit = ((QDVerifyActivity)activity).quickDeposit;
                // The deposit held by the activity is updated in place before being passed to the
                // completion screen.
                deposit.setFootnote(completeResponse.getTrayContent());
                deposit.setEffectiveDate(completeResponse.getEffectiveDate());
                intent.putExtra("quick_deposit", deposit);
                ((QDVerifyActivity)activity).startActivity(intent);
            }
        }

    }


    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        // The intent must carry a deposit and a "response" extra, and the deposit takes the item
        // sequence number from that response before any commit.
        quickDeposit = QuickDeposit.fromIntent(getIntent());
        response = (QuickDepositVerifyResponse)getIntent().getExtras().get("response");
        quickDeposit.setItemSequenceNumber(response.getItemSequenceNumber());
        inflateContentWithToolbar(R.layout.activity_qd_verify);
        setTitle(R.string.title_qd_verify);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50F, getResources().getDisplayMetrics());
        QuickDepositVerifyResponse verifyResponse = response;
        View frontImageView = findViewById(R.id.front_image_view);
        View backImageView = findViewById(R.id.back_image_view);
        detailView = (DetailView)findViewById(R.id.confirm_detail_view);
        // Row order is account, location (only when a location id is set), amount, routing number
        // and account number.
        ArrayList list = new ArrayList();
        QuickDepositAccount account = quickDeposit.getDepositToAccount();
        // The account label is the nickname followed by the mask in parentheses, e.g.
        // "Checking(1234)".
        AbstractDetailRow accountRow = (new DetailRow(getString(R.string.label_mask), (new StringBuilder()).append(account.getNickname()).append("(").append(account.getMask()).append(")").toString())).withSeparator();
        list.add(accountRow);
        if(quickDeposit.getLocationId() != null)
        {
            AbstractDetailRow locationRow = (new DetailRow(getString(R.string.label_location_name_2), quickDeposit.getLocationName())).withSeparator();
            list.add(locationRow);
        }
        String value;
        AbstractDetailRow amountRow;
        AbstractDetailRow routingNumberDisplayRow;
        EditTextDetailRow accountNumberEditRow;
        EditTextDetailRow routingNumberEditRow;
        // A blank formatted amount is shown as an empty string.
        if(StringUtil.isNotBlank(quickDeposit.getAmount().formatted()))
            value = quickDeposit.getAmount().formatted();
        else
            value = "";
        amountRow = (new DetailRow(getString(R.string.label_amount), value)).withSeparator();
        list.add(amountRow);
        routingNumberEditable = verifyResponse.isRoutingNumberEditable();
        if(routingNumberEditable)
        {
            if(StringUtil.isNotBlank(quickDeposit.getRoutingNumber()))
                value = quickDeposit.getRoutingNumber();
            else
                value = "";
            // The ids "ROUTING_NUMBER_ROW" and "ACCOUNT_NUMBER" are also looked up by
            // resetRowStyleById and indexOfRow below, so they must change together.
            routingNumberEditRow = (EditTextDetailRow)(new EditTextDetailRow(getString(R.string.label_routing_number_row), value)).withId("ROUTING_NUMBER_ROW");
            routingNumberRow = routingNumberEditRow.withFormat(1);
            list.add(routingNumberRow);
        } else
        {
            String routingNumber;
            if(StringUtil.isNotBlank(quickDeposit.getRoutingNumber()))
                routingNumber = quickDeposit.getRoutingNumber();
            else
                routingNumber = "";
            // A routing number that is not editable is shown as plain text, which leaves
            // routingNumberRow unset.
            routingNumberDisplayRow = (new DetailRow(getString(R.string.label_routing_number_row), routingNumber)).withSeparator();
            list.add(routingNumberDisplayRow);
        }
        if(StringUtil.isNotBlank(quickDeposit.getAccountNumber()))
            value = quickDeposit.getAccountNumber();
        else
            value = "";
        accountNumberEditRow = (EditTextDetailRow)(new EditTextDetailRow(getString(R.string.label_account_number), value)).withId("ACCOUNT_NUMBER");
        accountNumberRow = accountNumberEditRow.withFormat(1);
        list.add(accountNumberRow);
        AbstractDetailRow rows[] = new AbstractDetailRow[list.size()];
        detailView.setRows((AbstractDetailRow[])list.toArray(rows));
        // Rows the verify response flags are restyled, and either flag reveals the second button,
        // which opens the help screen for finding these numbers.
        if(verifyResponse.hasErrorWithRoutingNumber())
            detailView.resetRowStyleById("ROUTING_NUMBER_ROW");
        if(verifyResponse.hasErrorWithAccountNumber())
            detailView.resetRowStyleById("ACCOUNT_NUMBER");
        if(verifyResponse.hasErrorWithAccountNumber() || verifyResponse.hasErrorWithRoutingNumber())
        {
            findViewById(R.id.qd_verify_button_2).setVisibility(View.VISIBLE);
            findViewById(R.id.qd_verify_button_2).setOnClickListener(new StartActivityListener(this, QuickDepositHelpFindAcctOrRoutingNumber.class));
        }
        final QDVerifyActivity activity = this;
        ((Button)findViewById(R.id.qd_verify_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // Empty routing or account numbers are marked and block the deposit
                boolean valid = true;
                // Only a non-null blank value fails; a null value passes, and the routing row is
                // skipped when not editable, the same conditions the task uses before reading
                // these rows.
                if(routingNumberEditable && routingNumberRow.getValue() != null && StringUtil.isBlank(routingNumberRow.getValue().toString()))
                {
                    detailView.resetRowStyle(detailView.indexOfRow("ROUTING_NUMBER_ROW"));
                    valid = false;
                }
                if(accountNumberRow.getValue() != null && StringUtil.isBlank(accountNumberRow.getValue().toString()))
                {
                    detailView.resetRowStyle(detailView.indexOfRow("ACCOUNT_NUMBER"));
                    valid = false;
                }
                if(valid)
                    executeTask(CommitDepositTask.class, new Void[0]);
            }

        });
        // Cancel goes through RequestTransactionCancelListener with a nav category whose instance
        // initializer sets its activity to this screen.
        RequestTransactionCancelListener cancelListener = new RequestTransactionCancelListener(this, new NavCategory() {
            { activity = QDVerifyActivity.this; }

            public Class selectCluster(JPActivity currentActivity)
            {
                return getCluster(currentActivity);
            }

            private Class getCluster(JPActivity currentActivity)
            {
                // The cancel returns to the start of the deposit flow.
                return QuickDepositActivity.class;
            }

        });

        View cancelView = findViewById(R.id.cancel_button);

        if(cancelView != null)
            cancelView.setOnClickListener(cancelListener);
        // The front and back listeners differ only in the side key and the image data; each
        // rebuilds the deposit from the intent rather than using the quickDeposit field.
        View.OnClickListener frontImageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_qd_verify));
                QuickDeposit deposit = QuickDeposit.fromIntent(getIntent());
                Intent intent = new Intent(activity, QuickDepositReviewImageActivity.class);
                intent.putExtra("qd_review_only_mode", true);
                intent.putExtra("qd_image_side", "qd_check_front_image");
                intent.putExtra("quick_deposit", deposit);
                intent.putExtra("image_data", deposit.getCheckImageFront());
                startActivity(intent);
            }

        };

        if(frontImageView != null)
            frontImageView.setOnClickListener(frontImageListener);

        View.OnClickListener backImageListener = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_qd_verify));
                QuickDeposit deposit = QuickDeposit.fromIntent(getIntent());
                Intent intent = new Intent(activity, QuickDepositReviewImageActivity.class);
                intent.putExtra("qd_review_only_mode", true);
                intent.putExtra("qd_image_side", "qd_check_back_image");
                intent.putExtra("quick_deposit", deposit);
                intent.putExtra("image_data", deposit.getCheckImageBack());
                startActivity(intent);
            }

        };
        if(backImageView != null)
            backImageView.setOnClickListener(backImageListener);
        // Errors already present in the verify response are listed once the screen is built.
        if(verifyResponse.hasErrors())
            UiHelper.showErrorListDialog(this, verifyResponse.getErrorMessages());
    }

    @Override
    protected final void onAuthenticatedResume()
    {
        super.onAuthenticatedResume();
        // The footnote alert shows only while trayContent is blank, and trayContent is set before
        // showing it, so later resumes skip it.
        if(StringUtil.isBlank(trayContent) && response != null && StringUtil.isNotBlank(response.getFootNote()))
        {
            trayContent = response.getFootNote();
            showDetailAlert(getString(R.string.bill_pay_add_start_text_7), response.getFootNote());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saving and restoring trayContent carries the shown-once state into a recreated screen.
        outState.putString("bundle_key_tray_content", trayContent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        trayContent = savedInstanceState.getString("bundle_key_tray_content");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        // For the back key, the start screen is reopened with the current deposit and this screen is
        // finished. The event is still passed to collapsePanelOnBack and then to super.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, QuickDepositStartActivity.class);
            intent.putExtra("quick_deposit", quickDeposit);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing start-screen instance in the task
            // forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        return collapsePanelOnBack(keyCode) || super.onKeyDown(keyCode, keyEvent);
    }

}
