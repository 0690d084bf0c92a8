/*
 * Runs the review step of a quick deposit the server has already checked, where the user can look
 * at or correct the routing number, account number, amount and location before committing it.
 * onCreate reads the deposit and its verify response from the fragment arguments, and onCreateView
 * builds the form, using the response's editable and error flags to lock or mark fields.
 * Submitting either restarts the add flow through QuickDepoisitStartAddTask, when the account or
 * location changed, or shows a confirm dialog. That dialog's positive event reaches EventListener
 * over the Otto bus and runs QuickDepoisitCommitTask with any corrected values. The listener is
 * registered in onCreateView and unregistered in onDestroyView, and onPause and onResume carry the
 * amount and pending message across view recreation.
 */
package com.braletec.sig.android.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.QuickDepositHelpFindAcctOrRoutingNumber;
import com.braletec.sig.android.activity.task.QuickDepositAbstractCommitTask;
import com.braletec.sig.android.activity.task.QuickDepositAbstractStartAddTask;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.domain.QuickDepositResponseWrapper;
import com.braletec.sig.android.domain.QuickDepositWrapper;
import com.braletec.sig.android.fragment.dialogs.QuickDepositDialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.ImageUtil;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.List;

public class QuickDepositVerifyFragment extends QuickDepositAbstractForm {

    /**
     * Bus subscriber for dialog events, kept in a field so the same instance that was registered
     * can be unregistered in onDestroyView.
     */
    private EventListener eventListener;
    /**
     * Comes from the arguments in onCreate and is replaced by QuickDepoisitStartAddTask after a
     * restart; onCreateView dereferences it without a null check, so the arguments must carry
     * "qd_verify_response".
     */
    private QuickDepositVerifyResponse verifyResponse = null;
    /**
     * Text of the pending-message view, captured in onPause and written back in onResume when it
     * is not blank.
     */
    private String pendingMessage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When either key is absent, the matching field is left as it is.
        if (getArguments() != null && getArguments().containsKey("qd_response")) {
            deposit = (QuickDeposit) getArguments().getSerializable("qd_response");
        }
        if (getArguments() != null && getArguments().containsKey("qd_verify_response")) {
            verifyResponse = (QuickDepositVerifyResponse) getArguments().getSerializable(
                    "qd_verify_response");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // A fresh listener is registered each time the view is built, and onDestroyView removes
        // it, so each view lifetime has exactly one registration.
        eventListener = new EventListener();
        BusProvider.getBus().register(eventListener);

        rootView = inflater.inflate(R.layout.quick_deposit_verify, container, false);

        populateAccountView(rootView, deposit.getDepositToAccount());
        setupAmountView(rootView);

        // Shows the deposit amount as two-decimal text, or an empty field when that text is blank.
        amountView.setText(StringUtil.isNotBlank(deposit.getAmount().toPlainStringWithTwoDecimals())
                ? deposit.getAmount().toPlainStringWithTwoDecimals() : "");

        // Finds where the deposit's saved location id sits in the account's location list.
        // lastChoice stays -1 when the id is blank or the list is null or empty. Example: id "B"
        // with locations [A, B, C] gives 1, and id "Z" gives 0.
        String ulid = deposit.getLocationId();
        List<QuickDepositAccount.Location> locations = deposit.getDepositToAccount().getUlidDetails();
        int lastChoice = -1;

        if (!StringUtil.isBlank(ulid) && locations != null && !locations.isEmpty()) {
            lastChoice = 0; // default to first item if the location id does not match any
            for (int i = 0; i < locations.size(); ++i) {
                if (ulid.contentEquals(locations.get(i).getUlid())) {
                    lastChoice = i;
                    break;
                }
            }
        }

        // onSubmitClicked later uses this index to pick the chosen location from the same list.
        selectedLocationIndex = lastChoice;
        setupLocationSpinner();

        rootView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onSubmitClicked();
            }
        });

        setupButtons(rootView);
        refreshCheckImages(rootView);

        View resultView = rootView;
        QuickDepositVerifyResponse qdVerifyResponse = verifyResponse;
        EditText qdRoutingNumber = (EditText)resultView.findViewById(R.id.qd_routingEditText);
        Button qdSubmitButton = (Button)resultView.findViewById(R.id.qd_submit_button);
        // The routing number is filled in only when the deposit has one.
        if (StringUtil.isNotBlank(deposit.getRoutingNumber())) {
            qdRoutingNumber.setText(deposit.getRoutingNumber());
        }
        // A routing number the server marks as not editable is shown bold and disabled. Otherwise
        // a watcher re-checks whether qd_submit_button should be enabled after every edit.
        if (!qdVerifyResponse.isRoutingNumberEditable()) {
            qdRoutingNumber.setTextAppearance(getActivity(),
                    R.style.EditTextBoldIcs);
            qdRoutingNumber.setEnabled(false);      //make those layout light grey
            qdRoutingNumber.setFocusable(false);    //make those layout light grey
        } else {
            qdRoutingNumber.addTextChangedListener(new RoutingAccountTextWatcher(qdSubmitButton));
        }
        EditText qdAccountNumber = (EditText)resultView.findViewById(R.id.qd_accountEditText);

        if (StringUtil.isNotBlank(deposit.getAccountNumber())) {
            qdAccountNumber.setText(deposit.getAccountNumber()); }
        // Same rule as the routing number, applied to the account number field.
        if (!qdVerifyResponse.isAccountNumberEditable()) {
            qdAccountNumber.setTextAppearance(getActivity(),
                    R.style.EditTextBoldIcs);
            qdAccountNumber.setEnabled(false);      //make those layout light grey
            qdAccountNumber.setFocusable(false);    //make those layout light grey
        } else {
            qdAccountNumber.addTextChangedListener(new RoutingAccountTextWatcher(qdSubmitButton));
        }

        // Each field the server flagged gets its own visible error marker.
        if (qdVerifyResponse.hasErrorWithRoutingNumber()){
            resultView.findViewById(R.id.qd_routing_error).setVisibility(View.VISIBLE);
        }
        if (qdVerifyResponse.hasErrorWithAccountNumber()){
            resultView.findViewById(R.id.qd_account_error).setVisibility(View.VISIBLE);
        }
        // The help link for finding the account or routing number appears only when either number
        // has an error. Clicking it logs the click and opens
        // QuickDepositHelpFindAcctOrRoutingNumber.
        if (verifyResponse.hasErrorWithAccountNumber() || verifyResponse
                .hasErrorWithRoutingNumber()) {
            rootView.findViewById(R.id.qd_find_account_routing_number)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.qd_find_account_routing_number).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    Intent intent = new Intent(getActivity(), QuickDepositHelpFindAcctOrRoutingNumber.class);
                    startActivity(intent);
                }
            });
        }
        // A locked amount is only disabled; unlike the number fields, the amount has no text
        // watcher here.
        if (!qdVerifyResponse.isAmountEditable()){

            amountView.setEnabled(false);
            amountView.setFocusable(false);
        }

        // The whole view tree is handed to analytics only after every listener above has been
        // attached.
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume pendingMessage is still null, so the message view keeps its layout
        // state.
        if(StringUtil.isNotBlank(pendingMessage)) {
            ((TextView) rootView.findViewById(R.id.qd_pending_message)).setText(pendingMessage);
            rootView.findViewById(R.id.qd_pending_message).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final QuickDepositAccount getDepositAccount() {
        return deposit.getDepositToAccount();
    }

    @Override
    protected final int getDepositAccountSize() {
        return deposit.getDepositAccountSize();
    }

    /**
     * Intentionally empty: this screen takes its verify response from the arguments or from
     * QuickDepoisitStartAddTask.
     */
    @Override
    protected final void onVerifySuccess(final QuickDepositVerifyResponse verifyResponse) {
    }

    @Override
    protected final void onDepositComplete(final QuickDepositCompleteResponse completeResponse,
            final QuickDeposit deposit) {

        // The host activity must implement ParentComponentInteractor, or this cast throws
        // ClassCastException.
        ParentComponentInteractor componentInteractor = (ParentComponentInteractor) getActivity();
        componentInteractor.onDepositCompleted(completeResponse, deposit);
    }

    /**
     * Nothing is captured on this screen; the check images are only viewed.
     */
    @Override
    protected final void captureFrontImage() {
    }

    /**
     * Opens the viewer dialog tagged "dialogQdCheckViewerFront";
     * EventListener.onCustomizeViewEvent puts the front image into views for events carrying that
     * tag.
     */
    @Override
    protected final View.OnClickListener getFrontImageListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(QuickDepositDialogUtil.customDialog("dialogQdCheckViewerFront"), getActivity());
            }
        };
    }

    @Override
    protected final View.OnClickListener getBackImageListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(QuickDepositDialogUtil.customDialog("dialogQdCheckViewerBack"), getActivity());
            }
        };
    }

    @Override
    protected final void onSubmitClicked() {

        // The item sequence number from the current verify response is copied into the deposit
        // before either path below.
        deposit.setItemSequenceNumber(verifyResponse.getItemSequenceNumber());

        QuickDepositWrapper wrapper = new QuickDepositWrapper();
        wrapper.setQuickDeposit(deposit);
        boolean needsRestart = false;
        // The "account_changed" argument forces a restart; getArguments() must be non-null here.
        if(getArguments().getBoolean("account_changed")){
            needsRestart = true;
        }
        else {
            // Without an account change, a restart is needed only when the account has locations
            // and the selected entry's id is non-blank and differs from the deposit's id. In that
            // case the deposit takes the new id and name first. Example: deposit id "A" with entry
            // "B" selected restarts with "B". selectedLocationIndex must be a valid index into the
            // list.
            if(deposit.getDepositToAccount() != null
                && deposit.getDepositToAccount().getUlidDetails() != null
                && !deposit.getDepositToAccount().getUlidDetails().isEmpty()) {
                    QuickDepositAccount.Location locationSelection = deposit.getDepositToAccount()
                            .getUlidDetails().get(selectedLocationIndex);
                    if (StringUtil.isNotBlank(locationSelection.getUlid()) && !locationSelection.getUlid().contentEquals(deposit.getLocationId())){
                        deposit.setLocationId(locationSelection.getUlid());
                        deposit.setLocationName(locationSelection.getUlidName());
                        needsRestart = true;
                    }
            }
        }

        // A restart sends the updated deposit through QuickDepoisitStartAddTask. Otherwise the
        // confirm text is built from the amount field, the account nickname and the mask, and the
        // commit runs later from EventListener's positive-button handler.
        if (needsRestart){
            executeTask(QuickDepoisitStartAddTask.class, wrapper);
        }
        else{
            String message = getString(R.string.quick_deposit_verify_confirm);
            message = String.format(message, new Dollar(getAmountView().getText().toString()),
                    deposit.getDepositToAccount().getNickname(),
                    deposit.getDepositToAccount().getMask());
            ChaseDialogFragment.show(QuickDepositDialogUtil.verifyDialog(message), getActivity());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Writes the typed amount back into the deposit so onCreateView shows it again if the view
        // is rebuilt.
        deposit.setAmount(new Dollar(getAmountView().getText().toString()));

        // Saved here so onResume can restore the message text if it was set.
        pendingMessage = ((TextView)rootView.findViewById(R.id.qd_pending_message)).getText().toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the bus would keep delivering dialog events to a listener whose view is
        // gone.
        BusProvider.getBus().unregister(eventListener);
    }

    /**
     * Otto subscriber; every handler filters on the dialog tag because all dialog events on the
     * bus reach it.
     */
    private class EventListener {

        @Subscribe
        public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {

            String tag = event.tag;
            if (tag.contentEquals("dialogQDVerify")) {

                // Builds the commit request, adding only the values that differ from what the
                // deposit already holds.
                deposit.setItemSequenceNumber(verifyResponse.getItemSequenceNumber());

                QuickDepositWrapper wrapper = new QuickDepositWrapper();
                wrapper.setQuickDeposit(deposit);
                EditText qdRoutingNumber = (EditText)rootView.findViewById(R.id.qd_routingEditText);
                // A corrected routing number is sent only when the field is enabled and its text
                // differs from the deposit's routing number.
                if (qdRoutingNumber.isEnabled() && qdRoutingNumber.getText() != null &&
                        !qdRoutingNumber.getText().toString().equals(deposit.getRoutingNumber()) ) {
                    wrapper.setCorrectedRoutingNumber(qdRoutingNumber.getText().toString());
                }
                EditText qdAccountNumber = (EditText)rootView.findViewById(R.id.qd_accountEditText);
                // The account number check has no isEnabled test; any text differing from the
                // deposit's number is sent as the correction.
                if (qdAccountNumber.getText().toString() != null &&
                        ! qdAccountNumber.getText().toString().equals(deposit.getAccountNumber())) {
                    wrapper.setCorrectedAccountNumber(qdAccountNumber.getText().toString());
                }

                // The amounts are compared as Dollar values, and a differing amount is sent in its
                // two-decimal plain form.
                Dollar amount = new Dollar(getAmountView().getText().toString());
                if (!deposit.getAmount().equals(amount)) {
                    wrapper.setCorrectedDepositAmount(new Dollar(getAmountView().getText().toString())
                            .toPlainStringWithTwoDecimals());
                }

                executeTask(QuickDepoisitCommitTask.class, wrapper);
            }
            else if (tag.contentEquals("dialogFatalErrortag")) {
                ((ParentComponentInteractor) getActivity()).onContinue();
            }
        }

        @Subscribe
        public void onNegativeButtonClick(final AlertDialogNegativeEvent event) {
            // Closing either check viewer frees the screen orientation again.
            String tag = event.tag;
            if(tag.contentEquals("dialogQdCheckViewerFront") ||
                    tag.contentEquals("dialogQdCheckViewerBack")) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        @Subscribe
        public void onCustomizeViewEvent(CustomizeViewEvent event) {
            String tag = event.tag;
            // The stored front or back image bytes are decoded and passed to
            // ImageUtil.rotateAndScale with 90 before being shown in the viewer's picture view.
            if(tag.contentEquals("dialogQdCheckViewerFront")) {
                ImageView frontView = ((ImageView)event.view.findViewById(R.id.qd_check_viewer_picture));
                frontView.setImageBitmap(ImageUtil.rotateAndScale(BitmapFactory.decodeByteArray(deposit.getCheckImageFront(), 0,
                                deposit.getCheckImageFront().length), 90));
                frontView.setContentDescription(getResources().getString(R.string.qd_front_of_the_check));
            } else if(tag.contentEquals("dialogQdCheckViewerBack")) {
                ImageView backView = ((ImageView)event.view.findViewById(R.id.qd_check_viewer_picture));
                backView.setImageBitmap(ImageUtil.rotateAndScale(BitmapFactory.decodeByteArray(deposit.getCheckImageBack(), 0,
                                deposit.getCheckImageBack().length), 90));
                backView.setContentDescription(getResources().getString(R.string.qd_back_of_the_check));
            }

            // This negative-button handler is attached for every customize event, whatever its
            // tag. It dismisses the dialog and frees the orientation.
            event.view.findViewById(R.id.dialog_negative_button)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    event.dialog.dismiss();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
        }
    }

    /**
     * Enables the shared submit button only when the edited field is non-empty and the inherited
     * isAmountValid() returns true, checked after each change.
     */
    private class RoutingAccountTextWatcher implements TextWatcher {
        private Button button;
        public RoutingAccountTextWatcher(Button button) {
            this.button = button;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0 || s.equals("") || !isAmountValid()) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
        }
    }


    /**
     * Handles the server's answer to a restarted add, then either shows errors or shows the
     * confirm dialog again; fragment is the owning QuickDepositVerifyFragment.
     */
    public static class QuickDepoisitStartAddTask extends
            QuickDepositAbstractStartAddTask<QuickDepositVerifyFragment> {

        @Override
        protected final void handleStartAddResponse(
                final QuickDepositResponseWrapper quickDepositResponseWrapper) {

            QuickDepositStartResponse response = quickDepositResponseWrapper
                    .getQuickDepositStartResponse();

            // A missing start response ends handling with nothing shown.
            if (response == null) {
                return;
            }

            // Fatal errors other than connection errors list the messages and reset the form,
            // stopping before any verify handling.
            if (response.hasFatalErrors() && !response.hasConnectionError()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
                response.hasErrorWithDepositAccount();
                fragment.resetForm();
                return;
            }

            // Non-fatal start errors are listed but handling goes on; an amount error marks the
            // amount field with an empty message.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
            }
            if (response.hasErrorWithAmount()) {
                fragment.showAmountError("");
            }
            response.hasErrorWithDepositAccount();

            // Replaces the fragment's verify response so the next submit and the commit use the
            // new item sequence number.
            fragment.verifyResponse = quickDepositResponseWrapper.getQuickDepositVerifyResponse();
            QuickDepositVerifyResponse response2 = fragment.verifyResponse;

            if (response2 == null) {
                return;
            }

            // When the inherited handleVerifyResponse returns true, the errors are listed and
            // handling stops. Fatal ones use the "dialogFatalErrortag" type, whose positive button
            // makes EventListener call onContinue on the host.
            if (fragment.handleVerifyResponse(response2)) {
                if (response2.hasFatalErrors()) {
                    UiHelper.showErrorListDialogOfType(fragment.getActivity(),
                            response2.getErrorMessages(), "dialogFatalErrortag");
                } else {
                    UiHelper.showErrorListDialog(fragment.getActivity(), response2.getErrorMessages());
                }
                return;
            }

            // A set hasNonFatalErrors flag on the form also lists the messages and stops before
            // confirming.
            if(fragment.hasNonFatalErrors){
                UiHelper.showErrorListDialog(fragment.getActivity(), response2.getErrorMessages());
                return;
            }

            // Clears "account_changed" once the restart succeeds, so a later submit restarts only
            // if the location changes.
            if(fragment.getArguments().getBoolean("account_changed")){
                fragment.getArguments().putBoolean("account_changed", false);
            }

            // Unlike onSubmitClicked, the confirm text here takes the amount from the returned
            // deposit instead of the amount field.
            QuickDeposit deposit = quickDepositResponseWrapper.getQuickDeposit();
            String message = fragment.getString(R.string.quick_deposit_verify_confirm);
            message = String.format(message, deposit.getAmount(),
                    deposit.getDepositToAccount().getNickname(),
                    deposit.getDepositToAccount().getMask());
            ChaseDialogFragment.show(QuickDepositDialogUtil.verifyDialog(message),
                    fragment.getActivity());
        }
    }

    /**
     * Handles the commit result; only a response with no errors reaches onDepositComplete.
     */
    public static class QuickDepoisitCommitTask extends
            QuickDepositAbstractCommitTask<QuickDepositAbstractForm> {

        @Override
        protected final void handleCommitResponse(
                final QuickDepositResponseWrapper quickDepositResponseWrapper) {

            QuickDepositCompleteResponse response = quickDepositResponseWrapper
                    .getQuickDepositCompleteResponse();

            // Fatal errors use "dialogFatalErrortag" so confirming them calls onContinue on the
            // host; other errors are only listed.
            if (response.hasErrors()) {
                if (response.hasFatalErrors()) {
                    UiHelper.showErrorListDialogOfType(fragment.getActivity(),
                            response.getErrorMessages(), "dialogFatalErrortag");
                } else {
                    UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
                }
                return;
            }

            // Success passes the response and the form's deposit to onDepositComplete, which hands
            // them to the host activity.
            fragment.onDepositComplete(response, fragment.deposit);
        }

    }
}
