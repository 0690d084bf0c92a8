/*
 * Shows the confirmation screen after a transfer is added, edited or cancelled; the
 * "cancelTransfer" extra chooses between a plain cancel layout and an animated add/edit layout. On
 * a fresh start the nested task fetches the transfer by the intent's "paymentId" off the UI
 * thread, builds a TransferTransaction from the response and passes it to showTransaction.
 * displayTransaction then fills the rows, header, amount and alert text. After recreation the
 * saved transaction is restored and shown without a service call. The views bound in
 * onAuthenticatedCreate must exist before displayTransaction reads them.
 */
package com.braletec.sig.android.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.transfer.TransferActivityDetailsResponse;
import com.braletec.sig.android.service.transfer.TransferActivityService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.util.Hashtable;

/**
 * Displays information about a Transfer and a confirmation
 * message for the user.
 *
 */
@MoveMoneyFlow
@ScreenDetail(values = {"transfer/payment/add/confirm", "transfer/payment/edit/confirm"})
public class TransferCompleteActivity extends
        AbstractTransactionCompleteActivity<TransferTransaction> {
    // Bound only in the cancel layout, and written by displayTransaction only when cancelTransfer
    // is true.
    private TextView headerText;
    // Bound only in the add/edit layout, where it is the same view as alertText; its text is
    // replaced only for editing confirmations.
    private TextView editingText;
    // Read once from the intent in onAuthenticatedCreate; it decides the layout, which views are
    // bound, whether the to-account row is hidden and where the secondary button leads.
    private boolean cancelTransfer;
    // Points at weNeedYouText in both layouts, so the alert messages in displayTransaction work
    // whichever layout was inflated.
    private TextView alertText;

    // Loads the transfer details on a background thread, then reports back on completion; the
    // converted transaction waits in a task field between the two steps.
    public static class TransferDetailsTask extends PleaseWaitTask {
        /**
         * Written in runInBackground and read in onTaskComplete; it stays null when the response
         * is missing or carries errors other than 10085.
         */
        private TransferTransaction transaction;

        @Override
        protected final Object runInBackground(final Object... params) {
            ((TransferCompleteActivity) this.activity).getApplication();
            JPServiceRegistry services = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance()
                    .getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Create the transfer activity service on first use
            if (services.transferActivityService == null) {
                services.transferActivityService = new TransferActivityService(
                        applicationContext, application);
            }
            final TransferActivityService transferActivityService = services.transferActivityService;
            Hashtable<String, String> ht = new Hashtable<String, String>();

            // The request has one entry, the "paymentId" extra; the extra must be present, because
            // Hashtable.put throws NullPointerException on a null value.
            ht.put("paymentId", ((TransferCompleteActivity) this.activity)
                    .getIntent().getStringExtra("paymentId"));
            final TransferActivityDetailsResponse response = transferActivityService
                    .getActivityDetails(ht);
            // The transaction is built only when a response came back with no errors or with
            // error 10085, so this.transaction stays unset for any failed call or other error.
            if ((response != null) && (!response.hasErrors()
                    || (response.getErrorWithCode("10085") != null))) {
                ((TransferCompleteActivity) this.activity)
                        .onAcceptMoneyVerified();
                TransferTransaction transfer = new TransferTransaction();
                transfer.setTransactionId(response.getId());
                transfer.setPaymentToken(response.getToken());
                transfer.setFromAccount(response.getFundingAccount());
                transfer.setToAccount(response.getToAccount());
                transfer.setTransferAmount(response.getAmount().getValue());

                transfer.setTransferAmountLabel(response.getAmount().getLabel());
                transfer.setSendOnDate(response.getSendOnDate());
                transfer.setDeliverByDate(response.getDeliveryByDate());
                transfer.setMemo(response.getMemo());
                transfer.setStatus(response.getStatus());
                transfer.setCancellable(response.isCancellable());
                transfer.setEditable(response.isUpdatable());
                // Starts the label as an empty string so a one-time transfer still has a non-null
                // label; a recurrence overwrites it below.
                transfer.setFrequencyLabel("");
                // Series fields are set only for repeating transfers; a one-time transfer keeps
                // TransferTransaction's own defaults for them.
                Recurrence recurrence = response.getRecurrence();
                if (recurrence != null) {
                    transfer.setPaymentModelId(recurrence.getId());
                    transfer.setPaymentModelToken(recurrence.getToken());
                    transfer.setFrequencyLabel(recurrence.getFrequencyLabel());
                    transfer.setPayOn(recurrence.getPayOnDescription());
                    transfer.setDuration(recurrence.getDuration());
                    transfer.setRepeatingSeriesCancelable(recurrence
                            .isSeriesCancellable());
                    transfer.setRepeatingSeriesUpdatable(recurrence
                            .isSeriesUpdatable());
                }
                transfer.setFrequency("");
                this.transaction = transfer;
            }

            // Returns the raw response rather than the transaction, so onTaskComplete can check
            // its errors again.
            return response;
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            TransferActivityDetailsResponse response = (TransferActivityDetailsResponse) result;
            // With a null response nothing is shown and no error dialog appears.
            if (response == null) {
                return;
            }
            if (response.hasErrors()) {
                // Error 10085 is the only error still shown as a result: its message appears as a
                // note and the transaction built in the background is displayed. Unlike the
                // success branch, this path does not call onDetailsLoaded.
                IServiceError error = response.getErrorWithCode("10085");
                if (error != null) {
                    ((TransferCompleteActivity) this.activity)
                            .showDetailAlert("Note", error.getMessage());
                    ((TransferCompleteActivity) this.activity)
                            .showTransaction(transaction, true);
                    return;
                }
                // Any other error shows the service error dialog, and no transaction details are
                // displayed.
                UiHelper.showServiceErrorsDialog(
                        (TransferCompleteActivity) this.activity,
                        response.getErrorMessages());
            } else {
                ((TransferCompleteActivity) this.activity).showTransaction(
                        this.transaction, true);
                ((TransferCompleteActivity) this.activity).onDetailsLoaded();
            }
        }
    }

    // Inflates the layout and, in portrait add/edit, starts the entrance animations. It then sets
    // the alert type and either restores the saved transaction or starts TransferDetailsTask.
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        // A cancel confirmation and an add/edit confirmation use different layouts. headerText is
        // bound only for cancel; editingText is bound only for add/edit, where alertText shares it.
        cancelTransfer = getIntent().getBooleanExtra("cancelTransfer", false);

        if (cancelTransfer) {
            this.inflateContentWithToolbar(R.layout.cancel_complete_transfer);

            alertText = (TextView) findViewById(R.id.weNeedYouText);
            headerText = (TextView) findViewById(R.id.TransferHeaderText);
        } else {
            this.inflateContentWithToolbar(R.layout.transfer_complete);

            editingText = (TextView) findViewById(R.id.weNeedYouText);
            alertText = editingText;

            // Entrance animations run only in the add/edit layout and only when the orientation is
            // not landscape; the cancel layout never animates.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                AnimationSet greenSheetAnimations = new AnimationSet(true);

                Animation greenSheetFade = AnimationUtils.loadAnimation(
                        (BaseApplication.getInstance()),
                        R.anim.green_sheet_enter);
                View greenSheet = findViewById(R.id.confirmationGreenSheet);
                // The cast requires the green sheet's parent to be a LinearLayout; its current
                // bottom margin is where the slide starts.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) greenSheet.getLayoutParams();

                // Animates the bottom margin from its layout value down to 0 (for example from 200
                // px to 0). It begins 1800 ms after start and runs for 500 ms.
                final ValueAnimator positionAnimator = new ValueAnimator();
                positionAnimator.setIntValues(layoutParams.bottomMargin, 0);
                positionAnimator.setStartDelay(1800);
                positionAnimator.setDuration(500);

                final TransferCompleteActivity activity = this;
                final LinearLayout.LayoutParams finalLayoutParams = layoutParams;

                positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Reassigning the params on every frame makes the new margin take effect;
                        // only changing the field on the shared object would not request a new
                        // layout.
                        finalLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        View mainGreenSheet = activity.findViewById(R.id.confirmationGreenSheet);
                        mainGreenSheet.setLayoutParams(finalLayoutParams);
                    }
                });

                positionAnimator.start();

                greenSheetAnimations.addAnimation(greenSheetFade);
                greenSheet.startAnimation(greenSheetAnimations);

                // One Animation instance drives both the alert text and the amount, so they enter
                // together.
                Animation checkmarkAndTextAnimation = AnimationUtils.loadAnimation(
                        BaseApplication.getInstance(), R.anim.checkmark_and_text_enter);

                findViewById(R.id.weNeedYouText).startAnimation(
                        checkmarkAndTextAnimation);
                findViewById(R.id.transferAmountConf).startAnimation(
                        checkmarkAndTextAnimation);

                Display display = ((WindowManager) BaseApplication.getInstance()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                // Slides the header layout up from a y offset of width / 2.6 to its place; on a
                // 1080 px wide display it starts about 415 px lower. The 1800 ms offset and 500 ms
                // duration match the margin animator.
                TranslateAnimation moveTextAnimation = new TranslateAnimation(0, 0, (width / 2.6f), 0);
                moveTextAnimation.setDuration(500);
                moveTextAnimation.setStartOffset(1800);
                findViewById(R.id.transferHeaderLayout).startAnimation(
                        moveTextAnimation);

                Animation vibgyorAnimation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.vibgyor_gradient);
                findViewById(R.id.confirmationUnitrac).startAnimation(vibgyorAnimation);
                findViewById(R.id.swoosh).startAnimation(vibgyorAnimation);
            }
        }

        setTitle(R.string.transfer_complete_title);

        CustomerTransactionManager.endTransaction();
        setDrawerKey("transfers");

        // Saved state takes priority over the intent extra, which defaults to 0;
        // displayTransaction reads the intent's value directly, not this one.
        if (BundleUtil.hasKey(savedInstanceState, "alert_type")) {
            this.setAlertType(savedInstanceState.getInt("alert_type"));
        } else {

            this.setAlertType(getIntent()
                    .getIntExtra("alert_type", 0));
        }
        // On restore the transaction is shown with fromServerError false, so the alert text and
        // cancellation dialog do not come back after recreation. onDetailsLoaded is called
        // directly because no task runs.
        if (BundleUtil.hasKey(savedInstanceState, "transaction_object")) {
            showTransaction((TransferTransaction) restoreTransaction(savedInstanceState),
                    false);
            onDetailsLoaded();
            if (!cancelTransfer) {
                // Stops the green sheet animation so it does not replay after recreation; the
                // margin animator started above is not stopped.
                findViewById(R.id.confirmationGreenSheet).clearAnimation();
            }
        } else {
            this.executeTask(TransferDetailsTask.class, new Void[0]);
            if (!cancelTransfer) {
                // Starting this fade replaces the enter animation set started above, because a
                // view keeps only one current animation.
                Animation greenSheetFadeAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.green_sheet_fade_in);
                findViewById(R.id.confirmationGreenSheet).startAnimation(
                        greenSheetFadeAnimation);
            }
        }
    }

    // Reads this.transaction, so a transaction must already be set. fromServerError is true only
    // when the details task calls it, and it gates the alert messages at the end.
    @Override
    protected final void displayTransaction(final boolean fromServerError) {
        TransferTransaction transaction = this.transaction;
        // When the extra is missing it defaults to true, so the transfer is treated as one-time
        // and the frequency, pay-on and duration rows are hidden.
        boolean isSingleTransfer = this.getIntent().getBooleanExtra(
                "hideFrequency", true);

        DetailView dv = (DetailView) findViewById(R.id.confirmationUnitrac);

        // The to-account row is hidden for cancellations, whose header names the recipient
        // instead. Both date labels show the deliver-by date; isSingleTransfer changes only the
        // label.
        dv.setRows(
                new DetailColoredValueRow(this.getString(R.string.confirmation_number), transaction.getTransactionId())
                        .withSeparator(),
                new AccountNameMaskDetailRow(this.getString(R.string.transfer_from),
                        transaction.getFromAccount()).withSeparator(),

                new AccountNameMaskDetailRow(this.getString(R.string.transfer_to),
                        transaction.getToAccount())
                        .hideIf(cancelTransfer).withSeparator(),

                new DetailColoredValueRow(this.getString(R.string.frequency), transaction
                        .getFrequencyLabel())
                        .hideIf(isSingleTransfer).withSeparator(),


                new DetailColoredValueRow(this.getString(R.string.payon), transaction
                        .getPayOn()).hideIf(isSingleTransfer).withSeparator(),


                new DetailColoredValueRow(this.getString(com.braletec.sig.android.quickpay.R.string.duration),
                        transaction.getDuration()).hideIf(isSingleTransfer)
                        .withSeparator(),

                new DetailColoredValueRow(isSingleTransfer
                        ? this.getString(com.braletec.sig.android.quickpay.R.string.transfer_date) : this
                        .getString(R.string.transactiondetail_repeating_senton_title), StringUtil
                        .formatDate(transaction.getDeliverByDate()))
                        .withSeparator(),

                new DetailColoredValueRow(this.getString(com.braletec.sig.android.quickpay.R.string.memo),
                        transaction.getMemo()).withSeparator(),

                new DetailColoredValueRow(this.getString(R.string.status), transaction
                        .getStatus()).withSeparator());

        if (cancelTransfer) {
            // For example, a "Transfer to" label with the nickname "Savings" gives "transfer to
            // Savings"; only the label is lower-cased.
            headerText.setText(this.getString(R.string.transfer_to)
                    .toLowerCase()
                    + " "
                    + transaction.getToAccount().getNicknameOrNameMask());

            // Cancel and edit confirmations send the secondary button to transfer history; a new
            // transfer sends it to accounts.
            setupSecondaryButton(TransferHistoryActivity.class);

        } else if ((getIntent().getExtras() != null)
                && getIntent().getExtras().containsKey("is_editing")) {
            // This branch counts any "is_editing" extra, whatever its value, because only the
            // key's presence is checked; getSessionId reads its boolean value instead.
            if (isSingleTransfer) {
                editingText.setText(R.string.transfer_edit_confirmation_single);
            } else {
                editingText.setText(R.string.transfer_edit_confirmation);
            }
            setupSecondaryButton(TransferHistoryActivity.class);

        } else {
            setupSecondaryButton(AccountsActivity.class);
        }

        findViewById(R.id.transferUnitrac).setVisibility(View.VISIBLE);
        TextView amountField = (TextView) findViewById(R.id.transferAmountConf);
        amountField.setText(new Dollar(transaction.getTransferAmount())
                .formatted());

        // Show the message for the requested alert type
        int success = getIntent()
                .getIntExtra("alert_type", 0);

        // Alerts appear only after a server load. Alert type 12 sets the edit message; 13 sets the
        // cancellation message and also opens the cancel-all dialog; any other value changes
        // nothing.
        if (fromServerError) {
            if (0 != success) {
                switch (success) {
                    case 12:
                        alertText.setText(this.getString(R.string.transfer_editneedtocheck_toast));
                        break;

                    case 13:
                        alertText
                                .setText(this.getString(R.string.payment_cancellation_success_toast));

                        ChaseDialogBuilder dialog = TransfersDialogUtil
                                .cancelAllConfirmDialog(this.getString(R.string.payment_cancellation_success_dialog));
                        ChaseDialogFragment.show(dialog, this);

                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Picks from the class's ScreenDetail values: index 1, "transfer/payment/edit/confirm", when
    // the "is_editing" extra is true, otherwise index 0, "transfer/payment/add/confirm".
    @Override
    public final String getSessionId() {
        if (getIntent().getBooleanExtra("is_editing", false)) {
            ScreenDetail annotation = this.getClass()
                    .getAnnotation(ScreenDetail.class);
            String[] screens = annotation != null ? annotation.values() : null;
            return screens[1];
        }
        ScreenDetail annotation = this.getClass()
                .getAnnotation(ScreenDetail.class);
        String[] screens = annotation != null ? annotation.values() : null;
        return screens[0];
    }
}
