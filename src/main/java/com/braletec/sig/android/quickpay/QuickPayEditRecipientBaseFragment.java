/*
 * Backs the shared recipient add/edit screen. It inflates the form, lets the host activity add its
 * fields, builds a QuickPayRecipient from intent extras plus form input, submits it on a
 * background task and routes the outcome. The host activity is cast to
 * IQuickPayEditRecipientBaseContract almost everywhere, so it must implement that contract. Two
 * fields carry state between steps: deliverResult stores addEditResponse when a duplicate is
 * reported, and the duplicate-dialog listener sets mode before the next buildRecipient or submit.
 * The listener is registered on the bus only between onResume and onPause, so dialog button events
 * arriving outside that window are not handled here.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class QuickPayEditRecipientBaseFragment extends JPFragment {

    // Duplicate-recipient handling: "", "nickname" or "update_existing".
    protected String mode = "";

    /**
     * Set only when the service reports a duplicate recipient. It is read by buildRecipient and by
     * the add task to reuse that duplicate's universal payee id. Package-private so the task
     * classes can assign it.
     */
    QuickPayAddEditRecipientResponse addEditResponse;

    private BaseEventListener eventListener = new BaseEventListener();
    private View rootView;

    private String duplicateChoiceKey = "duplicate_choice";
    private String nicknameVisibilityKey = "nickname_visibility";
    private String nicknameEnteredKey = "nickname_entered";
    private boolean nicknameEntered = false;
    private String pendingMessage = null;

    /**
     * Static, so every instance shares one map, and the last populateErrorCodes call decides its
     * contents. Lookups lowercase the service error code first, so keys must be lowercase; values
     * are the field keys passed to showValidationError.
     */
    protected static final HashMap<String, String> fieldNameByErrorCode = new HashMap<String, String>();

    /**
     * Fills the error-code map before any submit can run. It also lets the activity add its own
     * fields into payee_edit_fields, but only if the activity implements the contract; this is the
     * only instanceof check in the class.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final QuickPayEditRecipientBaseFragment fragment = this;
        rootView = inflater.inflate(R.layout.qp_edit_recipient, container, false);
        populateErrorCodes();
        rootView.findViewById(R.id.qp_recipient_name).requestFocus();

        if (getActivity() instanceof IQuickPayEditRecipientBaseContract) {
            ((IQuickPayEditRecipientBaseContract) getActivity()).addRecipientView((LinearLayout) rootView.findViewById(R.id.payee_edit_fields));
        }

        final Button submitButton = (Button) rootView.findViewById(R.id.qp_add_recipient_submit);
        final Button cancelButton = (Button) rootView.findViewById(R.id.qp_add_recipient_cancel);

        // hasExtra tests only whether the key is present, so an extra present with value false
        // still keeps Cancel visible and the submit label unchanged.
        if (!getActivity().getIntent().hasExtra("quick_pay_manage_recipient")) {
            cancelButton.setVisibility(View.GONE);
            submitButton.setText(R.string.button_done);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause; registering twice without unregistering
        // would break the bus registration.
        BusProvider.getBus().register(eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(eventListener);
    }

    /**
     * Clears earlier error state before the activity re-validates, so a field fixed since the last
     * attempt no longer shows its error.
     */
    protected final boolean isFormValid() {
        clearErrors();
        return ((IQuickPayEditRecipientBaseContract) getActivity()).isFormValid();
    }

    /**
     * The starting recipient is chosen in order: the "payee" extra converted, else the "recipient"
     * extra, else a new recipient. Name, mobile, emails and nickname are then always overwritten
     * from the form, so only ids and other server fields survive from the starting object.
     */
    protected final QuickPayRecipient buildRecipient() {
        final QuickPayPayee payee = (QuickPayPayee) getActivity().getIntent().getExtras().getSerializable("payee");

        QuickPayRecipient recipient;
        if (payee == null) {
            recipient = (QuickPayRecipient) getActivity().getIntent().getExtras().getSerializable("recipient");
            if (recipient == null) {
                recipient = new QuickPayRecipient();

                // Reuse the payee id from an earlier duplicate response unless a new nickname was chosen.
                if (!mode.equals("nickname") && this.addEditResponse != null && this.addEditResponse.getRecipient() != null
                        && StringUtil.isNotBlank(this.addEditResponse.getRecipient().getUniversalPayeeId())) {
                    recipient.setUniversalPayeeId(this.addEditResponse.getRecipient().getUniversalPayeeId());
                }
            }
        } else {
            recipient = payee.convertToQuickPayRecipient();
        }

        recipient.setName(((EditText) rootView.findViewById(R.id.qp_recipient_name)).getText().toString());

        // The phone value comes from the activity's PHONE_NUMBER field and is sanitized. The
        // existing mobile id is kept so the service edits that number in place; with no prior
        // mobile, the id is "0".
        final String mobileNumber = MobilePhoneNumber.sanitizePhoneNumber(((IQuickPayEditRecipientBaseContract) getActivity()).formatRecipientLabel("PHONE_NUMBER"));
        final String mobileNumberId = recipient.getMobilePhoneNumberObj() == null ? "0" : recipient.getMobilePhoneNumberObj().getId();
        recipient.setMobileNumberObj(new MobilePhoneNumber(mobileNumber, mobileNumberId, ""));

        // The old emails are copied before clearEmails so their ids can still be matched against
        // the re-entered addresses.
        final ArrayList<Email> oldEmails = new ArrayList<Email>(recipient.getEmails());
        recipient.clearEmails();

        for (int i = 1; i <= 5; i++) {
            final String key = "EMAIL_" + i;
            final String email = ((IQuickPayEditRecipientBaseContract) getActivity()).formatRecipientLabel(key);
            if (StringUtil.isNotEmpty(email)) {
                String emailId = findEmailId(email, oldEmails);
                recipient.addEmail(new Email(email, false, emailId));
            }
        }
        recipient.resetDefaultEmailIfNone();

        recipient.setNickname(((EditText) rootView.findViewById(R.id.qp_recipient_nickname)).getText().toString());

        return recipient;
    }

    private static String findEmailId(final String newEmail, final ArrayList<Email> old) {
        for (Email anOld : old) {
            if (anOld.getEmail().equals(newEmail)) {
                return anOld.getId();
            }
        }
        return "0";
    }

    /**
     * Three routes, chosen by intent extras. In a transaction flow it only writes the preferred
     * notification value (first email, else sanitized mobile) and the recipient extras into the
     * current intent, without navigating. From manage or contacts it returns to the contact
     * activity and forwards the manage flag. Otherwise it returns there with only
     * isRequestForMoney.
     */
    public void onRecipientReady(final QuickPayRecipient recipient) {
        if (getActivity().getIntent().hasExtra("quick_pay_transaction")) {
            final Intent i = getActivity().getIntent();
            final List<Email> emails = recipient.getEmails();
            i.putExtra("preferred_notification_value", emails != null && emails.size() > 0 ?
                    emails.get(0).getEmail() : recipient.getSanitizedMobileNumber());
            ((IQuickPayEditRecipientBaseContract) getActivity()).putRecipientExtras(getActivity().getIntent(), recipient);
        } else if (getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false) ||
                getActivity().getIntent().getBooleanExtra("fromContactsActivity", false)) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing contact activity in the task instead
            // of stacking another one on top of this screen.
            final Intent i = new Intent(getActivity(), ((IQuickPayEditRecipientBaseContract) getActivity()).getContactActivityClass());
            i.putExtra("quick_pay_manage_recipient", getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false));
            i.putExtra("isRequestForMoney", getActivity().getIntent().getBooleanExtra("isRequestForMoney", false));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            final Intent i = new Intent(getActivity(), ((IQuickPayEditRecipientBaseContract) getActivity()).getContactActivityClass());
            i.putExtra("isRequestForMoney", getActivity().getIntent().getBooleanExtra("isRequestForMoney", false));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Subclasses fill fieldNameByErrorCode here, mapping lowercase service error codes to form
     * field keys. It runs on every onCreateView.
     */
    protected abstract void populateErrorCodes();

    /**
     * Handles only dialogs tagged "duplicatePayeeDialog". Positive switches to nickname mode and
     * resets the form for re-entry. Negative finishes the activity. Neutral switches to
     * update-existing and resubmits at once through the add task.
     */
    public class BaseEventListener {
        private QuickPayEditRecipientBaseFragment fragment = QuickPayEditRecipientBaseFragment.this;

        @Subscribe
        public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
            if (event.dialogTag.contentEquals("duplicatePayeeDialog")) {
                fragment.mode = "nickname";
                ((IQuickPayEditRecipientBaseContract) fragment.getActivity()).resetRecipientForm();
            }
        }

        @Subscribe
        public void onNegativeButtonClick(final AlertDialogNegativeEvent event) {
            if (event.dialogTag.contentEquals("duplicatePayeeDialog")) {
                fragment.getActivity().finish();
            }
        }

        @Subscribe
        public void onNeutralButtonClick(final AlertDialogNeutralEvent event) {
            if (event.dialogTag.contentEquals("duplicatePayeeDialog")) {
                fragment.mode = "update_existing";
                // Make the next service call here!
                fragment.executeTask(QuickPayEditRecipientBaseFragment.SubmitQuickPayAddRecipientTask.class);
            }
        }
    }

    /**
     * Always calls addRecipient, even when launched from an edit screen's duplicate dialog. In
     * update-existing mode it applies the stored duplicate's payee id, which overrides whatever
     * buildRecipient chose.
     */
    public static class SubmitQuickPayAddRecipientTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(final Object[] params) {
            final QuickPayRecipient recipient = ((QuickPayEditRecipientBaseFragment) fragment).buildRecipient();
            String universalPayeeId = null;
            // The id is taken only if non-blank, so a stored response with a blank id leaves the
            // recipient's id untouched.
            if (((QuickPayEditRecipientBaseFragment) fragment).mode.equals("update_existing")) {
                if ((((QuickPayEditRecipientBaseFragment) fragment).addEditResponse != null)) {
                    universalPayeeId = (((QuickPayEditRecipientBaseFragment) fragment).addEditResponse).getRecipient().getUniversalPayeeId();
                }
                if (StringUtil.isNotBlank(universalPayeeId)) {
                    recipient.setUniversalPayeeId(universalPayeeId);
                }

            }
            final JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            final BaseApplication application = BaseApplication.getInstance();
            final BaseApplication application1 = BaseApplication.getInstance();
            // The service is created lazily in the shared registry, so the first task to run
            // creates it and later tasks reuse it.
            if (registry.quickPayManageRecipientService == null) {
                registry.quickPayManageRecipientService = new QuickPayManageRecipientService(application, application1);
            }
            return registry.quickPayManageRecipientService.addRecipient(recipient);
        }

        @Override
        protected final void deliverResult(final Object result) {
            final QuickPayAddEditRecipientResponse response = (QuickPayAddEditRecipientResponse) result;

            // Example of the error loop. Code "email1", if mapped, shows no dialog and only marks
            // its field. Mapped "mobile" shows the dialog and marks the field. An unmapped or null
            // code only shows the dialog. Identical messages appear once per response.
            if (response.hasErrors()) {
                final List<String> dup = new ArrayList<String>();
                for (Object r : response.getErrorMessages()) {
                    final IServiceError error = (IServiceError) r;
                    final String message = error.getMessage();

                    boolean show = true;
                    if (error.getCode() != null && QuickPayEditRecipientBaseFragment.fieldNameByErrorCode.get(error.getCode().toLowerCase()) != null) {
                        boolean isNotMobileError = !"mobile".equalsIgnoreCase(error.getCode());
                        boolean isNotNicknameError = !"nickname".equalsIgnoreCase(error.getCode());
                        show = !(isNotMobileError && isNotNicknameError);
                    }

                    if (show && !dup.contains(message)) {
                        UiHelper.showSimpleDialog(fragment.getActivity(), message);
                        dup.add(message);
                    }

                    if (error.getCode() != null && QuickPayEditRecipientBaseFragment.fieldNameByErrorCode.get(error.getCode().toLowerCase()) != null) {
                        ((IQuickPayEditRecipientBaseContract) fragment.getActivity()).showValidationError(QuickPayEditRecipientBaseFragment.fieldNameByErrorCode.get(error.getCode().toLowerCase()));
                    }
                }
                return;
            }

            // Copies the contact-sourced mobile number onto the returned recipient before handing
            // it on for navigation.
            if (response.isRecipientAdded()) {
                final QuickPayRecipient recipient = response.getRecipient();
                recipient.setMobilePhoneNumberFromContacts();
                ((QuickPayEditRecipientBaseFragment) fragment).onRecipientReady(recipient);
                return;
            }

            // A duplicate is recognised only when both message and title are non-blank. Its HTML
            // message is flattened to plain text for the dialog. Any other non-error, not-added
            // outcome gets the unable-to-connect error dialog.
            if (StringUtil.isNotBlank(response.getDuplicateRecipientFoundMsg())
                    && StringUtil.isNotBlank(response.getDuplicateRecipientFoundTitle())) {
                // Keep the response so a later update can reuse its payee id.
                ((QuickPayEditRecipientBaseFragment) fragment).addEditResponse = response;
                ChaseDialogFragment.show(QuickPayDialogUtil.duplicatePayeeDialog(response.getDuplicateRecipientFoundTitle(), Html.fromHtml(response.getDuplicateRecipientFoundMsg()).toString()), fragment.getActivity());
            } else {
                UiHelper.showErrorFinishActivityResDialog(fragment.getActivity(), R.string.error_unable_to_connect);
            }
        }

    }
}
