/*
 * Shows the detail screen for one quick-pay activity. onCreateView either renders an
 * activityDetail that is already set or reads the "sendTransaction" extra from the host's intent
 * and runs LoadQuickPayActivityDetail, whose deliverResult stores the response in activityDetail
 * and then calls showDetails and showExtraMessages. For money-sent items, showDetails wires edit
 * and cancel buttons, and the cancel dialogs report back through the two @Subscribe handlers,
 * which open further dialogs or run CancelQuickPayPendingTransactionConfirm. That task reads
 * activityDetail from the fragment, so the detail must be loaded before any cancel. Hosts that
 * implement IQuickPayViewDetailContract receive the rendering and navigation calls, and any other
 * host receives none of them.
 */
package com.braletec.sig.android.quickpay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayCancelPendingTransactionResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickPayViewDetailFragment extends JPFragment {

    /**
     * The loaded detail, or null until the first load finishes. The buttons, the dialog handlers,
     * the cancel task and showExtraMessages all read it without a null check, so they rely on it
     * being set before they run.
     */
    protected QuickPayActivityDetailResponse activityDetail = null;
    private View rootView;
    private LinearLayout detailedTable = null;
    private RelativeLayout paymentInfoLayout;

    private TextView recipientName;
    private TextView recipientEmail;
    private TextView amountValue;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_transaction_history_detail, container, false);

        detailedTable = (LinearLayout) rootView.findViewById(R.id.detailed_table);
        recipientName = (TextView) rootView.findViewById(R.id.qp_recipient_name);
        recipientEmail = (TextView) rootView.findViewById(R.id.qp_recipient_email);
        amountValue = (TextView) rootView.findViewById(R.id.qp_amount_value);
        paymentInfoLayout = (RelativeLayout) rootView.findViewById(R.id.qp_payment_info);

        // A detail already held by this fragment instance is shown straight away without another
        // service call.
        if (activityDetail != null) {

            final QuickPayActivityDetailResponse detail = activityDetail;

            // The title depends on the activity type, and any type not listed here leaves the
            // activity's current title unchanged.
            if (QuickPayActivityType.RequestReceived == detail.getActivityType()) {
                getActivity().setTitle(R.string.quick_pay_request_received_detail_title);
            } else if (QuickPayActivityType.MoneyReceived == detail.getActivityType()) {
                getActivity().setTitle(R.string.quick_pay_money_received_detail_title);
            } else if (QuickPayActivityType.MoneySent == detail.getActivityType()) {
                getActivity().setTitle(R.string.quick_pay_money_sent_title);
            } else if (QuickPayActivityType.RequestSent == detail.getActivityType()) {
                getActivity().setTitle(R.string.quick_pay_request_sent_title);
            }

            showDetails(activityDetail);
        } else {
            // The item's type label serves as a provisional title, and the item is passed as the
            // task's only argument, which the task reads as censored[0].
            final QuickPayTransactionActivityItem item = (QuickPayTransactionActivityItem) getActivity().getIntent().getExtras().getSerializable("sendTransaction");
            getActivity().setTitle(item.getType().getLabel());
            executeTask(LoadQuickPayActivityDetail.class, new QuickPayTransactionActivityItem[]{item});
        }

        return rootView;
    }

    private void showDetails(final QuickPayActivityDetailResponse detail) {
        // Both callers pass activityDetail itself, so reading the field here gives the same object
        // as the detail parameter.
        amountValue.setText(new Dollar(activityDetail.getAmount().getValue()).formatted());

        // The "received from" form is checked first, so it wins when both payees are set. The
        // label is the string resource, a single space, then the payee name.
        if (detail.getFromPayee() != null) {
            recipientName.setText(getString(R.string.qp_received_from) + " "
                    + activityDetail.getFromPayee().getName());
            recipientEmail.setText(getContactValue(detail));
        } else if (detail.getToPayee() != null) {
            recipientName.setText(getString(R.string.qp_sent_to) + " " + activityDetail.getToPayee().getName());
            recipientEmail.setText(getContactValue(detail));
        }

        // The settlement row stays hidden unless a message type is present, and its content
        // description joins the info-icon text and the type with ", ".
        if (detail.getQPSettlementMsgType() != null) {
            TextView paymentTypeText = (TextView) rootView.findViewById(R.id.qp_payment_type);
            paymentTypeText.setText(detail.getQPSettlementMsgType());
            paymentInfoLayout.setVisibility(View.VISIBLE);

            final QuickPayViewDetailFragment fragment = this;
            paymentInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is clickable whenever it is visible, but it only opens a dialog when
                    // a settlement message exists, so with no message a tap does nothing.
                    if (detail.getQPSettlementMsg() != null) {
                        ChaseDialogFragment.show(QuickPayDialogUtil.settlementMessageInfoDialog(detail.getQPSettlementMsg()), fragment.getActivity());
                    }
                }
            });

            paymentInfoLayout.setContentDescription(getString(R.string.qp_info_icon_content_description) + ", " + detail.getQPSettlementMsgType());
        }

        // The host fills the remaining rows of the detailed table itself, so that table stays
        // empty when the host lacks the contract.
        if (getActivity() instanceof IQuickPayViewDetailContract) {
            ((IQuickPayViewDetailContract) getActivity()).showDetailLegacy(detailedTable, detail);
        }

        // The footer holding the edit and cancel buttons applies only to money sent, so every
        // other type hides it.
        if (QuickPayActivityType.MoneySent == detail.getActivityType()) {
            setupButtons();
        } else {
            RelativeLayout footerView = (RelativeLayout) rootView.findViewById(R.id.footer_view);
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the value of the first contact of the to-payee, or of the from-payee when there is
     * no to-payee. It returns null when there is no payee, the list is empty, or that first value
     * is blank. For example, contacts [" ", "x@y"] give null, because only index 0 is considered.
     */
    private static String getContactValue(QuickPayActivityDetailResponse response) {
        String contactResult = null;
        ArrayList<QuickPayContact> contactsList = null;
        QuickPayContact contact = null;

        if (response.getToPayee() != null) {
            contactsList = response.getToPayee().getContacts();
        } else if (response.getFromPayee() != null) {
            contactsList = response.getFromPayee().getContacts();
        }

        if (contactsList != null && contactsList.size() > 0) {

            // use the first contact only
            if (response.getToPayee() != null) {
                // The same payee chosen for contactsList is read again here, so its list is known
                // to be non-empty and index 0 exists.
                contact = response.getToPayee().getContacts().get(0);
            } else if (response.getFromPayee() != null) {
                contact = response.getFromPayee().getContacts().get(0);
            }

            if (contact != null && StringUtil.isNotBlank(contact.getValue())) {
                contactResult = contact.getValue();
            }
        }

        return contactResult;
    }

    /**
     * Both buttons share one footer, and each failed check hides the whole footer. For example, if
     * isUpdatable is true and isCancellable is false, the edit button is made visible but the
     * footer ends up GONE, so neither button shows.
     */
    private void setupButtons() {
        final QuickPayViewDetailFragment fragment = this;

        Button editButton = (Button) rootView.findViewById(R.id.edit_id);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IQuickPayViewDetailContract) {
                    ((IQuickPayViewDetailContract) getActivity()).showActivityDetail(activityDetail);
                }
            }
        });

        // Hiding the footer rather than the button means a non-updatable payment also hides a
        // cancel button that the checks below may enable.
        if (activityDetail.isUpdatable()) {
            editButton.setEnabled(true);
            editButton.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout footerView = (RelativeLayout) rootView.findViewById(R.id.footer_view);
            footerView.setVisibility(View.GONE);
        }

        Button cancelButton = (Button) rootView.findViewById(R.id.cancel_id);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A recurrence whose series is cancellable gets the skip-or-cancel dialog, and
                // everything else gets the one-time confirmation. Their tags must match the
                // strings tested in the event handlers below.
                if ((activityDetail.getRecurrence() != null) && (activityDetail.getRecurrence().isSeriesCancellable())) {
                    ChaseDialogFragment.show(QuickPayDialogUtil.skipOrCancelPaymentDialog("CancelRepeatingPaymentDialog", getString(R.string.qp_cancel_payment_title)), fragment.getActivity());
                } else {
                    ChaseDialogFragment.show(QuickPayDialogUtil.cancelPaymentDialog("CancelPaymentDialog", getString(R.string.qp_pending_one_time_confirm_dialog_title)), fragment.getActivity());
                }
            }
        });

        // The status is compared with a localized string resource, so this check only works if the
        // service returns text that exactly matches the string for the device's language.
        if (activityDetail.isCancellable() && !activityDetail.getStatus().equals(getString(R.string.qp_pending_acceptance))) {
            cancelButton.setEnabled(true);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout footerView = (RelativeLayout) rootView.findViewById(R.id.footer_view);
            footerView.setVisibility(View.GONE);
        }

        // Only the label changes for repeating payments; the click behaviour is decided separately
        // by the recurrence check above.
        if (activityDetail.isRepeating()) {
            cancelButton.setText(R.string.button_cancel_payment);
        }
    }

    /**
     * Dispatches on the tag of the dialog whose positive button was pressed. The Boolean passed to
     * the cancel task becomes cancelAll as it stands: true for a one-time cancel and for a skip,
     * false for cancelling every payment. A repeating cancel takes two steps: positive opens the
     * skip confirmation ("dialogSkipPayment"), and its positive runs the task with true.
     */
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
        String dialogId = event.tag;
        if (dialogId.contentEquals("CancelPaymentDialog")) {
            executeTask(CancelQuickPayPendingTransactionConfirm.class, new Boolean[]{Boolean.valueOf(true)});
        } else if (dialogId.contentEquals("dialogCancelAllPayment")) {
            executeTask(CancelQuickPayPendingTransactionConfirm.class, new Boolean[]{Boolean.valueOf(false)});
        } else if (dialogId.contentEquals("dialogSkipPayment")) {
            executeTask(CancelQuickPayPendingTransactionConfirm.class, new Boolean[]{Boolean.valueOf(true)});
        } else if (dialogId.contentEquals("CancelRepeatingPaymentDialog")) {
            // Nothing is cancelled yet; this only opens the second, confirming dialog.
            ChaseDialogFragment.show(QuickPayDialogUtil.pendingSkipPaymentDialog("dialogSkipPayment", getString(R.string.qp_pending_skip_confirm_title)), getActivity());
        } else if( dialogId.contentEquals("EditRepeatingPaymentDialog")) {

            if (getActivity() instanceof IQuickPayViewDetailContract) {
                ((IQuickPayViewDetailContract) getActivity()).showDetailForLabel("qp_edit_one_payment", activityDetail);
            }
        }
    }

    @Subscribe
    public void onNeutralButtonClick(final AlertDialogNeutralEvent event) {
        String dialogId = event.tag;
        if (dialogId.contentEquals("CancelRepeatingPaymentDialog")) {
            ChaseDialogFragment.show(QuickPayDialogUtil.cancelAllPaymentsDialog("dialogCancelAllPayment", getString(R.string.qp_cancel_all_payments_title)), getActivity());
        } else if(dialogId.contentEquals("EditRepeatingPaymentDialog")) {

            if (getActivity() instanceof IQuickPayViewDetailContract) {
                ((IQuickPayViewDetailContract) getActivity()).showDetailForLabel((String) null, activityDetail);
            }
        }
    }

    /**
     * Fetches the full detail for the item passed from onCreateView. The class is static, so it
     * reaches the screen only through the task's fragment field, casting it to this fragment type.
     */
    public static class LoadQuickPayActivityDetail extends PleaseWaitFragmentTask {
        @Override
        protected final Serializable runInBackground(final Object[] censored) {
            QuickPayTransactionActivityItem transaction = (QuickPayTransactionActivityItem) censored[0];

            if (transaction == null) {
                // Activity cannot start without required extras
                throw new RuntimeException("Activity cannot start without required extras");
            }

            String transactionId = transaction.getTransactionId().getValue();
            String activityType = transaction.getType().getValue();
            // A missing invoice flag is sent as the string "false" rather than omitted.
            String isInvoice = transaction.getIsInvoiceRequest() == null ? "false" : transaction.getIsInvoiceRequest().getValue();

            // Both tasks share the registry's one service field, so whichever task runs first
            // creates the service and later tasks reuse it.
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            // create the service lazily on first use
            if (registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
            }
            // valueOf throws IllegalArgumentException when the item's type string matches no
            // QuickPayActivityType constant name.
            return registry.quickPayTransactionService.getActivityDetail(transactionId, QuickPayActivityType
                    .valueOf(activityType), isInvoice);
        }

        @Override
        protected final void deliverResult(final Object result) {
            QuickPayActivityDetailResponse response = (QuickPayActivityDetailResponse) result;
            final Activity activity = fragment.getActivity();

            // On errors activityDetail keeps its old value and showDetails never runs, so no
            // buttons or extra messages appear.
            if (response.hasErrors()) {
                // show any errors
                UiHelper.showServiceErrorsDialog(activity, response.getErrorMessages());
            } else {
                ((QuickPayViewDetailFragment) fragment).activityDetail = response;
                ((QuickPayViewDetailFragment) fragment).showDetails(((QuickPayViewDetailFragment) fragment).activityDetail);

                ((QuickPayViewDetailFragment) fragment).showExtraMessages();
            }
        }
    }

    /**
     * Cancels the pending transaction held in the fragment's activityDetail, either one occurrence
     * or the whole series depending on the Boolean argument.
     */
    public static class CancelQuickPayPendingTransactionConfirm extends PleaseWaitFragmentTask {
        /**
         * Set during the background step so that deliverResult can pass the same choice on to the
         * host.
         */
        private Boolean cancelAll;

        @Override
        protected final Serializable runInBackground(final Object[] censored) {
            cancelAll = (Boolean) censored[0];
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            Context applicationContext = BaseApplication.getInstance().getApplicationContext();
            BaseApplication application = BaseApplication.getInstance();
            // create the service lazily on first use
            if (registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(applicationContext, application);
            }
            return registry.quickPayTransactionService
                    .cancelPendingTransaction(((QuickPayViewDetailFragment) fragment).activityDetail, cancelAll);
        }

        @Override
        protected final void deliverResult(final Object result) {

            final QuickPayCancelPendingTransactionResponse response = (QuickPayCancelPendingTransactionResponse) result;
            final Activity activity = fragment.getActivity();

            // On errors the host is not told about the pending transaction and the detail screen
            // stays as it was.
            if (response.hasErrors()) {
                // show any errors
                UiHelper.showServiceErrorsDialog(activity, response.getErrorMessages());
            } else {

                if (activity instanceof IQuickPayViewDetailContract) {
                    String payOnDescription = "";
                    // The pay-on description is filled in only when the returned transaction is
                    // repeating and all of its occurrences were cancelled; otherwise an empty
                    // string is passed. It comes from the recurrence of the detail shown before
                    // the cancel, not from the response.
                    if ((response.getPendingTransaction().isRepeating()) &&
                            (response.getPendingTransaction().isAllCancelled())) {
                        payOnDescription = ((QuickPayViewDetailFragment) fragment).activityDetail.getRecurrence().getPayOnDescription();
                    }

                    ((IQuickPayViewDetailContract) activity).showPendingTransaction(response.getPendingTransaction(), cancelAll.booleanValue(), payOnDescription);
                }
            }
        }
    }

    /**
     * Shows at most one alert after a successful load. The money-sent footnote wins when both
     * texts are non-blank, and labels come from the application context so that they resolve even
     * without the fragment's own context.
     */
    private void showExtraMessages() {
        final Context context = BaseApplication.getInstance();

        if (StringUtil.isNotBlank(activityDetail.getMoneySentFootnote())) {
            final String label = context.getString(R.string.qp_msg_money_sent_footnote_label);
            final String footnote = activityDetail.getMoneySentFootnote();

            if (getActivity() instanceof IQuickPayViewDetailContract) {
                ((IQuickPayViewDetailContract) getActivity()).showDetailAlert(label, footnote);
            }
        } else if (StringUtil.isNotBlank(activityDetail.getFundsAvailabilityMsg())) {
            final String label = context.getString(R.string.qp_msg_funds_available_msg_label);
            final String availabilityMsg = activityDetail.getFundsAvailabilityMsg();

            if (getActivity() instanceof IQuickPayViewDetailContract) {
                ((IQuickPayViewDetailContract) getActivity()).showDetailAlert(label, availabilityMsg);
            }
        }
    }

}
