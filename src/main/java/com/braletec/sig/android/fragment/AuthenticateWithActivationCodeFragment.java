/*
 * Screen for signing in with an activation code, plus a one-time token code when the mediator asks
 * for it. User data and flow choices come from the IMediatorIdentification, which must be set
 * before onActivityCreated and survives recreation through the saved-state bundle. The submit
 * button validates the fields and runs LoginWithDeviceCodeTask, whose result is routed by the
 * session's authentication status to dialogs, a preference update or the mediator's onCancel. The
 * request-new-code button lets the user pick a contact and runs SendOneTimePasswordTask, which
 * reports success with a toast and may update the user's prefix.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.activity.JPDialogFragment;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.User;
import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.LoginService;
import com.braletec.sig.android.service.OneTimePasswordService;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.wire.OneTimePasswordResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SendToContactsDialog;
import com.squareup.otto.Subscribe;

@ScreenDetail(values = "login/mfa/enter")
public class AuthenticateWithActivationCodeFragment extends JPFragment {

    /**
     * These view references are filled once the view exists and cleared in onDestroyView, so they
     * are null outside that span.
     */
    private EditText codeField;
    private EditText extraField;
    private TextView extraLabel;
    private View rootView;

    /**
     * Public so the creator can set it before the fragment attaches; onActivityCreated throws if
     * it is still null.
     */
    public IMediatorIdentification mediator;

    @Override
    public final String getUrlSegment() {
        return "public";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment restores the mediator here; a new one relies on the field
        // having been set by its creator.
        if (savedInstanceState != null) {
            mediator = savedInstanceState.getParcelable("mediator");
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rootView = inflater.inflate(R.layout.authenticate_with_activation_code, container, false);
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewTree(rootView);

        return rootView;
    }

    /**
     * Submit handler; keeps an explicit reference to the enclosing fragment and re-reads both
     * fields from the current view on every click.
     */
    private class IdentificationCodeListener implements View.OnClickListener {
        private AuthenticateWithActivationCodeFragment fragment;

        private IdentificationCodeListener() {
            fragment = AuthenticateWithActivationCodeFragment.this;
        }

        @Override
        public void onClick(final View v) {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackViewClick(v);
            fragment.hideKeyboard();
            // The fields are looked up again from getView(); extraField is found even when its
            // view is hidden.
            fragment.codeField = (EditText) fragment.getView().findViewById(
                R.id.enter_activation_code_field);
            fragment.extraField = (EditText) fragment.getView().findViewById(
                R.id.authenticate_token_token_field);

            String code = fragment.codeField.getText().toString();
            // Stays null unless the mediator requires a token code, so the login call then receives a null
            // token.
            String token = null;

            if (mediator.requiresTokenCode()) {
                token = fragment.extraField.getText().toString();
            }

            boolean valid = true;
            String error = null;

            // Checks run in order and stop at the first problem, so with both fields empty only
            // the activation-code message is shown.
            if (StringUtil.isBlank(fragment.codeField.getText().toString())) {
                valid = false;
                error = fragment.getString(R.string.enter_a_valid_activation_code);

            } else if (mediator.requiresTokenCode() && StringUtil.isBlank(fragment.extraField.getText().toString())) {
                valid = false;
                error = fragment.getString(R.string.enter_a_valid_one_time_password);

            }

            if (!valid) {
                UiHelper.showSimpleDialog(fragment.getActivity(), error);
            }

            if (valid) {
                // Parameters are positional: index 0 is the code and index 1 the token, matching
                // what runInBackground reads.
                fragment.executeTask(LoginWithDeviceCodeTask.class, new String[]{code, token});
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Failing here surfaces a missing mediator when the screen is built instead of at the
        // first click.
        if (mediator == null) {
            throw new RuntimeException(getClass().getName()+" must set Mediator");
        }

        // The mediator receives the hosting activity each time the fragment's activity is created,
        // including after recreation.
        mediator.setActivity(getActivity());



        codeField = (EditText) rootView.findViewById(
            R.id.enter_activation_code_field);

        codeField.clearFocus();

        // Token entry is made visible only when the mediator requires a token code, matching the check in the
        // click listener.
        if (mediator.requiresTokenCode()) {
            extraLabel = ((TextView) rootView.findViewById(R.id.authenticate_token_token_label));
            extraLabel.setVisibility(View.VISIBLE);

            extraField = ((EditText) rootView.findViewById(R.id.authenticate_token_token_field));
            extraField.setVisibility(View.VISIBLE);

        }

        rootView.findViewById(R.id.enter_activation_code_btn).setOnClickListener(new IdentificationCodeListener());

        rootView.findViewById(R.id.request_new_code_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // This dialog fragment serves only to build the dialog; it is never added to a
                // fragment manager.
                DialogFragment contactChooserDialogFragment = new DialogFragment() {
                    @Override
                    public Dialog onCreateDialog(final Bundle savedInstanceState) {
                        SendToContactsDialog.IContactSelectedListener listener = new SendToContactsDialog.IContactSelectedListener() {
                            @Override
                            public final void onContactSelected(final OneTimePasswordContact contact) {
                                // The chosen contact becomes the single task parameter, read as
                                // params[0] in the background step.
                                AuthenticateWithActivationCodeFragment.this.executeTask(SendOneTimePasswordTask.class,
                                    new OneTimePasswordContact[]{contact});
                            }
                        };

                        final Activity parent = AuthenticateWithActivationCodeFragment.this.getActivity();
                        // Contacts come from the mediator's user, so the list reflects whatever
                        // that user holds at the moment of the click.
                        SendToContactsDialog contactsDialog = new SendToContactsDialog(parent,
                            mediator.getUser().getContacts(), listener);
                        return contactsDialog;
                    }
                };

                // Its dialog is shown directly: Android 8 and later refuse to add an anonymous fragment.
                contactChooserDialogFragment.onCreateDialog(null).show();
            }
        });

        // Only hard-token users see the forgot-device link, which goes back one screen.
        if (mediator.isHardTokenUser()) {
            rootView.findViewById(R.id.login_forgot_device).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.login_forgot_device).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; the mediator is stored as a Parcelable under the
        // same key.
        outState.putParcelable("mediator", mediator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the old hierarchy be collected while the fragment
        // instance lives on.
        codeField = null;
        extraField = null;
        extraLabel = null;
        rootView = null;
    }

    /**
     * Receives positive-button events from the event bus; only the tag used by the user-locked
     * dialog in both tasks leads back to HomeActivity.
     */
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String tag = event.tag;

        if (tag.contentEquals("dialogEnrollmentMaxRequestWarning")) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TOP finishes activities above an existing HomeActivity instead of stacking a
            // new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Performs the login call in the background behind a please-wait indicator and then routes the
     * outcome in deliverResult.
     */
    public static class LoginWithDeviceCodeTask
    extends PleaseWaitFragmentTask<AuthenticateWithActivationCodeFragment, String, Void, GenericResponse> {
        @Override
        protected final GenericResponse runInBackground(final String... params) {
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication app = ChaseApplication.getInstance();
            // Services are created lazily and cached in the shared registry; the profile service
            // is made first because the login service is built on it.
            if (serviceRegistry.loginService == null) {
                if (serviceRegistry.profileService == null) {
                    serviceRegistry.profileService = new ProfileService(context, app);
                }
                ProfileService profileService = serviceRegistry.profileService;
                serviceRegistry.loginService = new LoginService(context, app, profileService);
            }
            LoginService loginService = serviceRegistry.loginService;

            User user = ((AuthenticateWithActivationCodeFragment) fragment).mediator.getUser();

            // The code goes in the third argument and the token, possibly null, in the fifth; the
            // user id and prefix come from the mediator's user.
            GenericResponse response = loginService.login(
                user.getUserId(), null, params[0], user.getPrefix(),
                params[1], null, null, null, "1", false, false);
            return response;
        }
        @Override
        protected final void deliverResult(final GenericResponse response) {
            Activity activity = fragment.getActivity();

            // A null response shows the connection error and returns early. Error responses
            // return early.
            if (response == null) {
                String message = activity.getString(R.string.error_unable_to_connect);
                UiHelper.showSimpleDialog(activity, message);
                return;
            } else if (response.hasErrors()) {
                UiHelper.showErrorListDialog(activity, response.getErrorMessages());
                return;
            }

            // A session is created if missing so the authentication lookup below cannot fail on a
            // null session.
            ChaseApplication app = ChaseApplication.getInstance();
            if (app.session == null) {
                app.session = new Session();
            }

            Authentication authentication = app.session.authentication;
            // With no authentication object the status defaults to 3, which matches no branch
            // below, so the final connection-error dialog is shown.
            int status = authentication != null ? authentication.getStatus() : 3;

            // Status 1 picks the invalid-token or invalid-code dialog by whether a token was
            // required, then clears only the code field so the user retypes it.
            if (status == 1) {
                if (((AuthenticateWithActivationCodeFragment) fragment).mediator.requiresTokenCode()) {
                    ChaseDialogFragment.show(DialogUtil.invalidTokenCodeDialog(), activity);
                } else {
                    ChaseDialogFragment.show(DialogUtil.invalidCodeDialog(), activity);
                }
                ((AuthenticateWithActivationCodeFragment) fragment).codeField.setText("");
                return;
            } else if (status == 8) {
                final JPDialogFragment dialogFragment =
                    JPDialogFragment.newInstanceWithId("dialogForAuthUserInactive", null);
                dialogFragment.show(activity.getFragmentManager(),
                    "dialogForAuthUserInactive");
                ((AuthenticateWithActivationCodeFragment) fragment).codeField.setText("");
                return;
            } else if (status == 13) {
                SharedPreferences.Editor editor = ChaseApplication.getInstance().
                    getSharedPreferences("application.preferences", Activity.MODE_PRIVATE).edit();
                editor.putBoolean("is_authenticated", true);
                editor.apply();
                ((AuthenticateWithActivationCodeFragment) fragment).mediator.onCancel();

            } else if (status == 6) {
                // This tag is the one onPositiveButtonClick listens for, so confirming the dialog
                // returns to the home screen.
                ChaseDialogFragment.show(
                    DialogUtil.userLockedDialog("dialogEnrollmentMaxRequestWarning"), activity);
            } else {
                UiHelper.showErrorDialog(activity, R.string.error_unable_to_connect);
            }

        }
    }




    /**
     * Asks the server to send a new one-time code to the contact the user picked.
     */
    public static class SendOneTimePasswordTask extends
        PleaseWaitFragmentTask<AuthenticateWithActivationCodeFragment, OneTimePasswordContact, Void, JPResponse> {
        @Override
        protected final JPResponse runInBackground(final OneTimePasswordContact... params) {
            OneTimePasswordService service = new OneTimePasswordService(ChaseApplication.getInstance().getApplicationContext(),
                ChaseApplication.getInstance());
            ChaseApplication app = ChaseApplication.getInstance();
            if (app.session == null) {
                app.session = new Session();
            }
            // The final argument is true only for users without a hard token.
            return service.requestCode(app.session, params[0].getMethod(),
                params[0].getId(), ((AuthenticateWithActivationCodeFragment) fragment).mediator.getUser().getUserId(), "1",
                !((AuthenticateWithActivationCodeFragment) fragment).mediator.getUser().isHardTokenUser());
        }

        @Override
        protected final void deliverResult(final JPResponse result) {
            JPResponse response = result;
            // The same result is also viewed as a OneTimePasswordResponse so the prefix can be
            // read on success.
            OneTimePasswordResponse otpResponse = (OneTimePasswordResponse) result;
            Activity activity = fragment.getActivity();


            // Error code 11108 is checked before the general error list so it gets the user-locked
            // dialog, whose confirmation goes to the home screen.
            if (response.hasErrorCode("11108")) {
                ChaseDialogFragment.show(
                    DialogUtil.userLockedDialog("dialogEnrollmentMaxRequestWarning"), activity);
                return;
            }
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(activity, response.getErrors());
                return;
            } else {

                AuthenticateWithActivationCodeFragment codeFragment = ((AuthenticateWithActivationCodeFragment) fragment);


                View toastContainer =
                    codeFragment.getActivity().getLayoutInflater().inflate(R.layout.toast, null);
                TextView text = (TextView) toastContainer.findViewById(R.id.toast_text);
                text.setText(R.string.new_code_send);

                codeFragment.getResources();
                // The text colour is a packed ARGB integer set directly rather than taken from
                // resources.
                text.setTextColor(-12500926);
                Toast toast = new Toast(codeFragment.getActivity());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastContainer);
                toast.show();
                // The user's prefix, which the login task later sends, is replaced only when the
                // response carries one.
                if (otpResponse.getPrefix() != null) {
                    ((AuthenticateWithActivationCodeFragment) fragment).mediator.getUser()
                        .setPrefix(otpResponse.getPrefix());
                }
            }
        }
    }
}
