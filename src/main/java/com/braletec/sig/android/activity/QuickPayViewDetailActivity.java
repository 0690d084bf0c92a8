/*
 * Shows the details of one QuickPay activity item and lets the user edit or cancel a sent payment.
 * On a fresh start it reads the item passed under "sendTransaction", fetches its details in
 * LoadQuickPayActivityDetail, and caches the response in detailResponse. After recreation it
 * restores that response from the saved bundle instead of fetching again. populateDetail fills the
 * screen and, for money sent, wires Edit and Cancel buttons to the numbered dialogs in
 * onCreateDialog. The cancel dialogs start CancelQuickPayPendingTransactionConfirm, which opens a
 * confirmation screen on success.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.uicore.ScreenDetail;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.Serializable;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayCancelPendingTransactionResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.QuickPayDetailView;
import com.braletec.sig.android.view.detail.DetailView;

@ScreenDetail(values = "quickpay/payment/detail")
public class QuickPayViewDetailActivity extends AuthenticatedNavDrawerActivity
        implements CustomerTransactionManager.CustomerTransactionCallbackHandler {

    /**
     * Shared state for the whole screen. It is filled by the load task's onPostExecute or by the
     * restore branch of onAuthenticatedCreate, and read by the button handlers, buildEditIntent
     * and the cancel task. Until one of those fills it, it is null.
     */
    protected QuickPayActivityDetailResponse detailResponse = null;
    private DetailView detailView = null;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

        // The layout must be set before findViewById, or the lookup of the detail view finds
        // nothing.
        this.setContentLayout(R.layout.quickpay_transaction_activity_detail);
        detailView = (DetailView) findViewById(R.id.detail_view);

        // A non-null bundle means the activity is being recreated, so the cached response is used
        // and no service call is made.
        if (savedInstanceState != null) {
            // The key must match the one onSaveInstanceState writes. If that method skipped the
            // save, this read gives null and this method neither loads nor populates anything.
            Serializable serializable = savedInstanceState.getSerializable("QUICK_PAY_TRANSACTION_ACTIVITY_ITEM");
            this.detailResponse = (QuickPayActivityDetailResponse) serializable;
            if (this.detailResponse != null) {
                // The title is picked from the restored activity type. A type other than these
                // four leaves the title unchanged.
                if (QuickPayActivityType.RequestReceived ==
                        this.detailResponse.getActivityType()) {
                    setTitle(R.string.quickpay_request_received);
                } else if (QuickPayActivityType.MoneyReceived ==
                        this.detailResponse.getActivityType()) {
                    setTitle(R.string.quickpay_money_received);
                } else if (QuickPayActivityType.MoneySent ==
                        this.detailResponse.getActivityType()) {
                    setTitle(R.string.quickpay_money_sent);
                } else if (QuickPayActivityType.RequestSent ==
                        this.detailResponse.getActivityType()) {
                    setTitle(R.string.quickpay_request_sent);
                }
                populateDetail(this.detailResponse);
            }
        } else {
            // The task is looked up by its class and is not started again while it is still
            // running.
            LoadQuickPayActivityDetail asyncTask = taskContext.getTask(LoadQuickPayActivityDetail.class);

            if (!asyncTask.isRunning()) {
                // The launching intent must carry the item under "sendTransaction"; its type label
                // becomes the title until the details arrive.
                Bundle extra = getIntent().getExtras();
                QuickPayTransactionActivityItem item = (QuickPayTransactionActivityItem)
                        extra.getSerializable("sendTransaction");
                setTitle(item.getType().getLabel());
                // The item is wrapped in a one-element array because doInBackground casts its
                // params to that array type and reads index 0.
                asyncTask.execute(new QuickPayTransactionActivityItem[]{item});
            }
        }
    }

    /**
     * Fetches the full detail for one activity item off the UI thread and hands it back to the
     * activity. Being a static class, it reaches the screen only through the activity reference it
     * carries, cast back to QuickPayViewDetailActivity.
     */
    public static class LoadQuickPayActivityDetail
            extends PleaseWaitTask {

        @Override
        protected final Object doInBackground(Object... params) {
            QuickPayTransactionActivityItem quickPayTransactionActivityItem =
                    ((QuickPayTransactionActivityItem[])params)[0];
            QuickPayActivityDetailResponse response;

            // A null item stops the fetch with an exception, so the service is never called with
            // missing ids.
            if (quickPayTransactionActivityItem == null)
                throw new RuntimeException("Activity cannot start without required extras");

            ChaseApplication app = ChaseApplication.getInstance();
            Context context = app.getApplicationContext();

            String activityId = quickPayTransactionActivityItem.getTransactionId().getValue();
            String type = quickPayTransactionActivityItem.getType().getValue();
            // A missing invoice flag is sent to the service as the string "false".
            String isInvoiceRequest = quickPayTransactionActivityItem.getIsInvoiceRequest() == null ?
                    "false" : quickPayTransactionActivityItem.getIsInvoiceRequest().getValue();

            // The item's type string is turned into a QuickPayActivityType by name with valueOf.
            // The response is returned as a plain Object for onPostExecute to cast back.
            response = ((QuickPayViewDetailActivity) this.activity)
                    .getServiceProvider()
                    .getQuickPayService(context, app).getActivityDetail(activityId, QuickPayActivityType.valueOf(type), isInvoiceRequest);

            return response;
        }

        @Override
        protected final void onPostExecute(Object result) {
            QuickPayActivityDetailResponse response = (QuickPayActivityDetailResponse) result;

            // On errors the service messages are shown and detailResponse is left as it was.
            if (response.hasErrors()) {
                ((QuickPayViewDetailActivity) this.activity).showServiceErrors(
                        ((QuickPayActivityDetailResponse) result).getErrorMessages());
            } else {
                //Cache the result
                ((QuickPayViewDetailActivity) this.activity).detailResponse = response;

                ((QuickPayViewDetailActivity) this.activity).populateDetail(
                        ((QuickPayViewDetailActivity) this.activity).detailResponse);

                Context context = ((QuickPayViewDetailActivity) this.activity).getApplication().getApplicationContext();

                // At most one alert appears. A non-empty money-sent footnote takes precedence, and
                // the funds-availability message is shown only when that footnote is empty.
                if (StringUtil.isNotEmpty(((QuickPayViewDetailActivity) this.activity).detailResponse.getMoneySentFootnote())) {
                    ((QuickPayViewDetailActivity) this.activity).showAlert(
                            context.getString(R.string.quickpay_money_sent_footnote_sender_disclosure_label),
                            ((QuickPayViewDetailActivity) this.activity).detailResponse.getMoneySentFootnote());
                } else if (StringUtil.isNotEmpty(((QuickPayViewDetailActivity) this.activity).detailResponse.getFundsAvailabilityMsg())) {
                    ((QuickPayViewDetailActivity) this.activity).showAlert(
                            context.getString(R.string.quickpay_estimated_money_sent_editable_footnote_label),
                            ((QuickPayViewDetailActivity) this.activity).detailResponse.getFundsAvailabilityMsg());
                }
            }
        }
    }

    /**
     * Saves the fetched response so recreation can skip the service call. Nothing is saved while
     * the load task runs or before a response exists.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        if (!taskContext.getTask(LoadQuickPayActivityDetail.class).isRunning()
                && detailResponse != null) {
            outState.putSerializable("QUICK_PAY_TRANSACTION_ACTIVITY_ITEM", this.detailResponse);
        }
	}

    /**
     * Renders the response and, only for the MoneySent type, sets up the Edit and Cancel buttons.
     * For other types only the detail view is filled.
     */
    private void populateDetail(QuickPayActivityDetailResponse quickPayActivityDetailResponse) {
        // The detail view and the response go to the QuickPayDetailView constructor, and no
        // reference to the new object is kept.
        new QuickPayDetailView(detailView, quickPayActivityDetailResponse, false);

        if (QuickPayActivityType.MoneySent == quickPayActivityDetailResponse.getActivityType()) {
            Button btnCancel;
            Button btnEdit = (Button) findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    // A recurrence whose series can be updated goes through dialog 4, which asks
                    // whether to edit the whole series or one payment. Any other case opens the
                    // editor straight away.
                    if (detailResponse.getRecurrence() != null && detailResponse.getRecurrence().isSeriesUpdatable()) {
                        showDialog(4);
                    } else {
                        // The local is fixed to the one-payment value, so the check below always
                        // passes and the one-payment flag is always added on this path.
                        String sendNotificationOnText = "qp_edit_one_payment";
                        Intent pay = new Intent(QuickPayViewDetailActivity.this, QuickPaySendMoneyActivity.class);
                        pay.putExtra("is_editing", true);
                        pay.putExtra("transaction_id", detailResponse.getId());
                        // Without a recurrence the editor gets "0" as the recurrence id.
                        pay.putExtra("recurrence_id", detailResponse.getRecurrence() != null ? detailResponse.getRecurrence().getId() : "0");
                        // The first contact of the payee is passed on, so the payee needs at least
                        // one contact here.
                        pay.putExtra("preferred_notification_value", ((QuickPayContact) detailResponse.getToPayee().getContacts().get(0)).getValue());

                        if (StringUtil.isNotEmpty(sendNotificationOnText) && sendNotificationOnText.equalsIgnoreCase("qp_edit_one_payment")) {
                            pay.putExtra("qp_edit_one_payment", true);
                        }

                        // The navigation extra is attached only while navigation is enabled.
                        if (!isNavDisabled()) {
                            pay.putExtra(navExtraKey, buildNavExtra("quick_pay", "[quickpay/payment/add/enter, quickpay/payment/edit/enter]"));
                        }

                        startActivity(pay);
                    }
                }
            });

            // The button is shown and enabled here only when the response says the payment can be
            // updated.
            if (quickPayActivityDetailResponse.isUpdatable()) {
                btnEdit.setEnabled(true);
                btnEdit.setVisibility(View.VISIBLE);
            }

            btnCancel = (Button) findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    // Dialog 1 offers cancel-all or cancel-one for a cancellable series. Dialog 0
                    // confirms cancelling a single payment.
                    if (detailResponse.getRecurrence() != null && detailResponse.getRecurrence().isSeriesCancellable()) {
                        showDialog(1);
                    } else {
                        showDialog(0);
                    }
                }
            });

            // The Cancel button is shown only when the response is cancellable and its status
            // string differs from the pending-status resource text.
            if (quickPayActivityDetailResponse.isCancellable()) {
                if (!quickPayActivityDetailResponse.getStatus().equals(this.getString(R.string.quickpay_send_type_pending))) {
                    btnCancel.setEnabled(true);
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }
            // For repeating payments the same button carries the stop-payment label. Its handler
            // and dialogs stay the same.
            if (quickPayActivityDetailResponse.isRepeating()) {
                btnCancel.setText(R.string.quickpay_activity_stop_payment);
            }
        }
    }

    @Override
    public final void openAccounts() {
        final Intent intent = new Intent(QuickPayViewDetailActivity.this, AccountsActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an accounts screen already in the back stack is brought
        // forward and the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds the dialogs by number: 0 confirms a single cancel, 1 offers recurring cancel options,
     * 2 confirms cancel-all, 3 confirms cancel-one, and 4 offers recurring edit options. Any other
     * id returns whatever the superclass built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);

        JPDialog.Builder builder = new JPDialog.Builder(this);
        JPDialog.VerticalButtonDialogBuilder verticalButtonDialogBuilder = new JPDialog.VerticalButtonDialogBuilder(this);

        if (id == 0) {
            builder
                    .setCancelable(true)
                    .setPositiveButton(R.string.quickpay_edit_details_reschedule,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    // Confirming here runs the cancel task with true, the same
                                    // argument as cancel-all in dialog 2. The isRunning check
                                    // stops a second tap from starting it twice.
                                    CancelQuickPayPendingTransactionConfirm asyncTask = taskManager
                                            .getTask(CancelQuickPayPendingTransactionConfirm.class);
                                    if (!asyncTask.isRunning()) {
                                        asyncTask.execute(new Boolean[]{true});
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.quickpay_edit_details_back,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.quickpay_cancel_pending_transaction);
            dialog = builder.create();
        } else if (id == 1) {
            // The vertical builder takes cancelable as a field rather than through a chained
            // setter.
            verticalButtonDialogBuilder.cancelable = true;
            verticalButtonDialogBuilder
                    .setTopButton(R.string.quickpay_cancel_recurring_option_cancel_all_payments_dialog_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                    // Each option dismisses this chooser before opening the next
                                    // confirmation. For example, top leads to dialog 2 and
                                    // cancel-all (true), while middle leads to dialog 3 and
                                    // cancel-one (false).
                                    showDialog(2);
                                }
                            })
                    .setMiddleButton(R.string.quickpay_cancel_recurring_option_cancel_this_payment_dialog_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                    showDialog(3);
                                }
                            })
                    .setBottomButton(R.string.quickpay_cancel_recurring_option_cancel_cancel_dialog_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                }
                            })
                    .setHeader(R.string.quickpay_cancel_recurring_option_title);

            dialog = verticalButtonDialogBuilder.build();
        } else if (id == 2) {
            builder
                    .setCancelable(true)
                    .setPositiveButton(R.string.quickpay_cancel_recurring_all_dialog_confirm_button_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    CancelQuickPayPendingTransactionConfirm asyncTask = taskManager
                                            .getTask(CancelQuickPayPendingTransactionConfirm.class);
                                    if (!asyncTask.isRunning()) {
                                        asyncTask.execute(new Boolean[]{true});
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.quickpay_cancel_recurring_all_dialog_cancel_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.quickpay_cancel_recurring_all);
            dialog = builder.create();
        } else if (id == 3) {
            builder
                    .setCancelable(true)
                    .setPositiveButton(R.string.quickpay_cancel_recurring_one_dialog_confirm_button_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    CancelQuickPayPendingTransactionConfirm asyncTask = taskManager
                                            .getTask(CancelQuickPayPendingTransactionConfirm.class);
                                    if (!asyncTask.isRunning()) {
                                        // False asks the service to cancel only this occurrence of
                                        // the series.
                                        asyncTask.execute(new Boolean[]{false});
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.quickpay_cancel_recurring_one_dialog_cancel_text,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                }
                            }).setMessage(R.string.quickpay_cancel_recurring_one_title);
            dialog = builder.create();
        } else if (id == 4) {
            verticalButtonDialogBuilder.setHeader(R.string.quickpay_edit_recurring_option_title);
            verticalButtonDialogBuilder.cancelable = true;
            verticalButtonDialogBuilder.setTopButton(R.string.quickpay_edit_details_all,
                            new DialogInterface.OnClickListener() {
                                  // The middle button sets the one-payment flag; the top button
                                  // builds the intent without it.
                                  public void onClick(DialogInterface dialog, int id) {
                                	  BehaviorAnalyticsAspect.aspectOf();
                                	  BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                      String sendNotificationOnText = null;
                                      // Passing null as the edit mode means buildEditIntent adds
                                      // no one-payment flag.
                                      startActivity(buildEditIntent(sendNotificationOnText));
                                      dialog.dismiss();
                                  }
                              }
                    )
                    .setMiddleButton(R.string.quickpay_edit_details_one,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    BehaviorAnalyticsAspect.aspectOf();
                                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    startActivity(buildEditIntent("qp_edit_one_payment"));
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setBottomButton(R.string.quickpay_cancel_recurring_option_cancel_cancel_dialog_title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                	BehaviorAnalyticsAspect.aspectOf();
                                	BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                    dialog.dismiss();
                                }
                            });
            dialog = verticalButtonDialogBuilder.build();
        }
        // The result is null only if the superclass returned null for an id outside 0 to 4.
        return dialog;
    }

    // Builds the intent that opens the send-money screen in edit mode for the shown payment.
    private Intent buildEditIntent(String editMode) {
        // It puts in the same extras as the direct edit path in populateDetail and needs the same
        // non-null detailResponse with at least one payee contact.
        Intent pay = new Intent(this, QuickPaySendMoneyActivity.class);
        pay.putExtra("is_editing", true);
        pay.putExtra("transaction_id", detailResponse.getId());
        pay.putExtra("recurrence_id", detailResponse.getRecurrence() != null ? detailResponse.getRecurrence().getId() : "0");
        pay.putExtra("preferred_notification_value", ((QuickPayContact) detailResponse.getToPayee().getContacts().get(0)).getValue());

        // Only the exact one-payment value, ignoring case, sets the flag. Null or empty values
        // fall through because isNotEmpty is checked first.
        if (StringUtil.isNotEmpty(editMode) && editMode.equalsIgnoreCase("qp_edit_one_payment")) {
            pay.putExtra("qp_edit_one_payment", true);
        }

        if (!isNavDisabled()) {
            pay.putExtra(navExtraKey, buildNavExtra("quick_pay", "[quickpay/payment/add/enter, quickpay/payment/edit/enter]"));
        }
        return pay;
    }

    /**
     * Sends the cancel request for the cached detailResponse and, on success, opens the
     * cancellation confirmation screen with the returned pending transaction.
     */
    public static class CancelQuickPayPendingTransactionConfirm
            extends PleaseWaitTask {

        /**
         * Kept as a field because the choice passed to execute is needed again in onPostExecute to
         * pick the status text.
         */
        Boolean cancelAll;

        @Override
        protected final Object doInBackground(Object... params) {
            // The argument is read from a one-element Boolean array, as the dialog handlers pass
            // it.
            cancelAll =  ((Boolean[])params)[0];
            ChaseApplication app = ChaseApplication.getInstance();
            Context context = app.getApplicationContext();

            // The cached detailResponse is sent as is, so this task must only run after the
            // details have loaded.
            return ((QuickPayViewDetailActivity) this.activity)
                    .getServiceProvider()
                    .getQuickPayService(context, app).cancelPendingTransaction(((QuickPayViewDetailActivity) this.activity).detailResponse, cancelAll);
        }

        @Override
        protected final void onPostExecute(Object result) {
            QuickPayCancelPendingTransactionResponse response = (QuickPayCancelPendingTransactionResponse) result;

            // On errors the service messages are shown and no new screen opens.
            if (response.hasErrors()) {
                ((QuickPayViewDetailActivity) this.activity).showServiceErrors(((QuickPayCancelPendingTransactionResponse) result).getErrorMessages());
            } else {
                Intent intent = new Intent(this.activity, QuickPayPendingTransactionsCancelConfirmationActivity.class);
                QuickPayPendingTransaction quickPayTransactionActivityItem = response.getPendingTransaction();

                // True sets the cancelled status text and clears the repeating flag. False sets
                // the recurring-cancelled status text and marks the item all-cancelled.
                if (cancelAll) {
                    quickPayTransactionActivityItem.setStatus(
                            ((QuickPayViewDetailActivity) this.activity).getString(R.string.quickpay_send_type_cancelled));
                    quickPayTransactionActivityItem.setRepeating(false);
                } else {
                    quickPayTransactionActivityItem.setStatus(
                            ((QuickPayViewDetailActivity) this.activity).getString(R.string.quickpay_send_type_recurring_cancelled));
                    quickPayTransactionActivityItem.setAllCancelled(true);
                }
                // The item is flagged to show a confirmation before it is put into the intent
                // under "sendTransaction".
                quickPayTransactionActivityItem.setDisplayConfirmation(true);
                intent.putExtra("sendTransaction", quickPayTransactionActivityItem);

                // The cancel-all branch clears repeating, so this extra can only be added after
                // cancel-one, and then only when the returned item is repeating. It takes the
                // pay-on description from the cached recurrence.
                if (quickPayTransactionActivityItem.isRepeating() && quickPayTransactionActivityItem.isAllCancelled()) {
                    intent.putExtra("sendNotificationOnText",
                            ((QuickPayViewDetailActivity) this.activity).detailResponse.getRecurrence().getPayOnDescription());
                }

                ((QuickPayViewDetailActivity) this.activity).startActivity(intent);
            }
        }
    }
}
