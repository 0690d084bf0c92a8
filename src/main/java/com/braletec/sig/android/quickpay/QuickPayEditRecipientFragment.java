/*
 * Edits an existing QuickPay recipient in one of two modes, chosen by the boolean
 * "quick_pay_manage_recipient" extra. In manage mode it pre-fills the saved recipient, shows its
 * photo or initials, and offers delete through a warning dialog and a delete task. In the other
 * mode it edits a payee inside a pay or reference flow, hides delete, cancel and divider, and
 * returns the edited data as the activity result. Submit validates, then runs the edit task. That
 * task either flags errors, raises the base class's duplicate dialog, or calls the
 * onRecipientReady override.
 */
package com.braletec.sig.android.quickpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayDeleteRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.ContactPhotoUtil;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuickPayEditRecipientFragment extends QuickPayEditRecipientBaseFragment {

    private View contentView;
    private QuickPayRecipient recipient;
    private boolean managingRecipient;
    private QuickPayReferenceResponse referenceResponse;
    private QuickPayPayee payee;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final QuickPayEditRecipientFragment fragment = this;
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        // Disable Contact Pick for Qp Edit Contact Flow
        contentView.findViewById(R.id.qp_add_from_contact_list_content).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.qp_recipient_name_delete).setVisibility(View.VISIBLE);

        final ImageView deleteName = (ImageView) contentView.findViewById(R.id.qp_recipient_name_delete);
        EditText nameEdit = ((EditText) contentView.findViewById(R.id.qp_recipient_name));
        // Converts dp to pixels so the horizontal insets scale with screen density; vertical
        // padding is zero.
        nameEdit.setPadding(CoreUtil.dpToPx(getActivity(), 45.0F), 0, CoreUtil.dpToPx(getActivity(), 30.0F), 0);
        deleteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) contentView.findViewById(R.id.qp_recipient_name)).setText("");
            }
        });

        ((Button) contentView.findViewById(R.id.qp_add_recipient_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment.isFormValid()) {
                    fragment.executeTask(QuickPayEditRecipientFragment.SubmitQuickPayEditRecipientTask.class);
                }
            }
        });
        getActivity().setTitle(R.string.qp_edit_recipient);
        // Unlike the base fragment's hasExtra check, this reads the boolean value, so an extra
        // present as false selects the non-manage path.
        managingRecipient = getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false);

        if (managingRecipient) {
            recipient = (QuickPayRecipient) getActivity().getIntent().getExtras().getSerializable("recipient");
            ((EditText) contentView.findViewById(R.id.qp_recipient_name)).setText(recipient.getName());

            final ImageView photo = (ImageView) contentView.findViewById(R.id.qp_recipient_name_photo);
            // With contacts permission, the photo is looked up by the first email; if there are no
            // emails, nothing is set. Without permission, an initials image is drawn from the
            // name.
            if (PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
                final List<Email> emails = recipient.getEmails();
                if (emails != null && emails.size() > 0) {
                    ContactPhotoUtil.setContactPhotoByEmail(getActivity(), recipient.getName(), emails.get(0).getEmail(), photo);
                }
            } else {
                ContactPhotoUtil.setInitialsImage(recipient.getName(), photo);
            }

            ((IQuickPayEditRecipientBaseContract) getActivity()).setRecipient(recipient);

            ((Button) contentView.findViewById(R.id.quick_pay_delete_contact_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ChaseDialogFragment.show(QuickPayDialogUtil.deleteRecipientWarningDialog(), fragment.getActivity());
                }
            });
        } else {
            // The reference details may be absent; onRecipientReady then falls back to the
            // "quick_pay_transaction" extra.
            referenceResponse = (QuickPayReferenceResponse) BundleUtil.getValue(getActivity().getIntent().getExtras(), "qp_pay_edit_reference_details");
            payee = (QuickPayPayee) getActivity().getIntent().getExtras().getSerializable("payee");

            ((IQuickPayEditRecipientBaseContract) getActivity()).setPayee(payee);
            contentView.findViewById(R.id.quick_pay_delete_contact_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.qp_add_recipient_cancel).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Clears first because the map is static and shared. No "nickname" key is added, so among
     * mapped codes only "mobile" also shows a dialog, while email codes only mark their field.
     */
    @Override
    protected final void populateErrorCodes() {
        fieldNameByErrorCode.clear();
        fieldNameByErrorCode.put("mobile", "PHONE_NUMBER");
        fieldNameByErrorCode.put("email1", "EMAIL_1");
        fieldNameByErrorCode.put("email2", "EMAIL_2");
        fieldNameByErrorCode.put("email3", "EMAIL_3");
        fieldNameByErrorCode.put("email4", "EMAIL_4");
        fieldNameByErrorCode.put("email5", "EMAIL_5");
    }

    /**
     * In manage mode, routing is left to the base class, and the intent created here is unused.
     * Otherwise the edited recipient goes back to the caller as a RESULT_OK intent. It is carried
     * either as a payee inside the reference details or as the recipient of the transaction, with
     * isRequestForMoney and the preferred notification value copied through.
     */
    @Override
    public final void onRecipientReady(final QuickPayRecipient q) {
        final Intent i = new Intent(getActivity(), ((IQuickPayEditRecipientBaseContract) getActivity()).getPayeeActivityClass());
        if (managingRecipient) {
            super.onRecipientReady(q);
        } else {
            // This local shadows the field and is always false here, since this branch runs only
            // when the field is false.
            final boolean managingRecipient = false;
            i.putExtra("quick_pay_manage_recipient", managingRecipient);

            if (referenceResponse != null) {
                referenceResponse.setQuickPayPayee(q.convertToQuickPayPayee());
                i.putExtra("qp_pay_edit_reference_details", referenceResponse);
                i.putExtra("preferred_notification_value", getActivity().getIntent().getExtras().getString("preferred_notification_value"));
            } else {
                final QuickPayTransaction transaction = (QuickPayTransaction) BundleUtil.getValue(getActivity().getIntent().getExtras(), "quick_pay_transaction");
                transaction.setRecipient(q);
                i.putExtra("quick_pay_transaction", transaction);
                i.putExtra("isRequestForMoney", getActivity().getIntent().getExtras().getBoolean("isRequestForMoney"));
                i.putExtra("preferred_notification_value", getActivity().getIntent().getExtras().getString("preferred_notification_value"));
            }

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();

        }
    }

    /**
     * A negative button event on the delete warning dialog starts the delete task; other tags are
     * ignored.
     */
    @Subscribe
    public void onNegativeButtonClick(final AlertDialogNegativeEvent event) {
        if (event.dialogTag.contentEquals("dialogDeleteRecipientWarning")) {
            executeTask(QuickPayEditRecipientFragment.DeleteRecipientConfirm.class);
        }
    }

    /**
     * After the delete-success dialog, returns to the contact list with CLEAR_TOP and forwards the
     * original manage flag.
     */
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
        if (event.dialogTag.contentEquals("dialogDeleteRecipientSuccess")) {
            final Intent i = new Intent(getActivity(), ((IQuickPayEditRecipientBaseContract) getActivity()).getContactActivityClass());
            i.putExtra("quick_pay_manage_recipient", getActivity().getIntent().getBooleanExtra("quick_pay_manage_recipient", false));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(i);
        }
    }

    /**
     * Deletes the recipient that buildRecipient produces. In manage mode that recipient starts
     * from the "recipient" extra, so its ids come from there and the other fields come from the
     * current form.
     */
    public static class DeleteRecipientConfirm extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object[] params) {
            final JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            final BaseApplication application = BaseApplication.getInstance();
            final BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayManageRecipientService == null) {
                registry.quickPayManageRecipientService = new QuickPayManageRecipientService(application, application1);
            }
            return registry.quickPayManageRecipientService.deleteRecipient(((QuickPayEditRecipientFragment) fragment).buildRecipient());
        }

        /**
         * On success, shows the success dialog, whose positive button leads back to the contact
         * list through onPositiveButtonClick.
         */
        @Override
        protected final void deliverResult(final Object result) {
            final QuickPayDeleteRecipientResponse response = (QuickPayDeleteRecipientResponse) result;

            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
            } else {
                ChaseDialogFragment.show(QuickPayDialogUtil.deleteRecipientSuccessDialog(), fragment.getActivity());
            }
        }
    }

    /**
     * Always calls editRecipient and never reads mode itself. A resubmit from the duplicate
     * dialog's neutral button goes through the base class's add task instead.
     */
    public static class SubmitQuickPayEditRecipientTask extends PleaseWaitFragmentTask {
        @Override
        protected final Serializable runInBackground(final Object[] params) {
            final JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            final BaseApplication application = BaseApplication.getInstance();
            final BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayManageRecipientService == null) {
                registry.quickPayManageRecipientService = new QuickPayManageRecipientService(application, application1);
            }
            return registry.quickPayManageRecipientService.editRecipient(((QuickPayEditRecipientFragment) fragment).buildRecipient());
        }

        @Override
        protected final void deliverResult(final Object result) {
            final QuickPayAddEditRecipientResponse response = (QuickPayAddEditRecipientResponse) result;

            // Uses the same per-error rule as the base add task: the dialog is deduplicated by
            // message text, and mapped codes mark their field.
            if (response.hasErrors()) {
                final List<String> dup = new ArrayList<String>();
                for (Object r : response.getErrorMessages()) {
                    final IServiceError error = (IServiceError) r;
                    final String message = error.getMessage();

                    boolean show = true;
                    if (error.getCode() != null && fieldNameByErrorCode.get(error.getCode().toLowerCase()) != null) {
                        boolean isNotMobileError = !"mobile".equalsIgnoreCase(error.getCode());
                        boolean isNotNicknameError = !"nickname".equalsIgnoreCase(error.getCode());
                        show = !((isNotMobileError) && (isNotNicknameError));
                    }

                    if (show && !dup.contains(message)) {
                        UiHelper.showSimpleDialog(fragment.getActivity(), message);
                        dup.add(message);
                    }

                    if (error.getCode() != null && fieldNameByErrorCode.get(error.getCode().toLowerCase()) != null) {
                        ((IQuickPayEditRecipientBaseContract) fragment.getActivity()).showValidationError(fieldNameByErrorCode.get(error.getCode().toLowerCase()));
                    }
                }
                return;
            }

            // On a duplicate, the response is stored so the base listener can reuse its payee id,
            // and the shared duplicate dialog is shown. Unlike the add task, there is no
            // isRecipientAdded check, so any other error-free response goes straight to
            // onRecipientReady with the response's recipient.
            if (StringUtil.isNotBlank(response.getDuplicateRecipientFoundMsg())
                    && StringUtil.isNotBlank(response.getDuplicateRecipientFoundTitle())) {
                // Keep the response so a later update can reuse its payee id.
                final QuickPayEditRecipientBaseFragment editFragment = (QuickPayEditRecipientFragment) fragment;
                editFragment.addEditResponse = response;
                ChaseDialogFragment.show(QuickPayDialogUtil.duplicatePayeeDialog(response.getDuplicateRecipientFoundTitle(), Html.fromHtml(response.getDuplicateRecipientFoundMsg()).toString()), editFragment.getActivity());
                return;
            } else {
                ((QuickPayEditRecipientFragment) fragment).onRecipientReady(response.getRecipient());
            }
        }
    }
}
