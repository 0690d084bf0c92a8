/*
 * Offers ways to receive a one-time code: send it to one of the user's contacts, reset through the
 * mediator, or use a hard token, whose button is shown only to token users. Like
 * FoundUserIdFragment, it needs its mediator assigned before onActivityCreated or restored from
 * saved state. The send button opens a SendToContactsDialog over the user's contacts. Picking a
 * contact runs SendOneTimePasswordTask, which requests a code in the background. On success the
 * task shows a confirmation toast, copies any prefix onto the user and calls mediator.onCancel; on
 * errors it shows a dialog and stops.
 */
package com.braletec.sig.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.OneTimePasswordService;
import com.braletec.sig.android.service.wire.OneTimePasswordResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.SendToContactsDialog;

import java.io.Serializable;

@ScreenDetail(values = "login/mfa/otp/list")
public class IdentificationNotFoundFragment extends JPFragment {

    /**
     * Kept so onActivityCreated can wire the buttons; cleared in onDestroyView.
     */
    private View view;
    /**
     * Public so the creator can assign it; SendOneTimePasswordTask also reads it through the
     * fragment to reach the user.
     */
    public IMediatorIdentification mediator;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The mediator is Parcelable, so a recreated fragment gets it back from the saved bundle.
        if (savedInstanceState != null) {
            mediator = savedInstanceState.getParcelable("mediator");
        }

    }

    @Override
    public final String getUrlSegment() {

        return "public";
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.identification_not_found, container, false);

        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(view);
        return view;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Precondition: every button and the background task go through the mediator.
        if (mediator == null) {
            throw new RuntimeException(getClass().getName() + " must set Mediator");
        }
        // Rebound on each activity creation so the mediator targets the current activity.
        mediator.setActivity(getActivity());

        // Only hard-token users get the token button made visible; otherwise the layout's own
        // visibility stands.
        if (mediator.isHardTokenUser()) {
            view.findViewById(R.id.useTokenBtn).setVisibility(View.VISIBLE);
        }

        // Each click builds a new dialog listing the contacts of mediator.getUser().
        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view1) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view1);
                new DialogFragment() {
                    @Override
                    public Dialog onCreateDialog(final Bundle savedInstanceState) {
                        setRetainInstance(true);
                        final Activity a = IdentificationNotFoundFragment.this.getActivity();
                        return new SendToContactsDialog(a, mediator.getUser().getContacts(),
                                new SendToContactsDialog.IContactSelectedListener() {
                                    @Override
                                    public final void onContactSelected(
                                            final OneTimePasswordContact contact) {
                                        // The chosen contact goes in as a one-element array;
                                        // runInBackground reads it back as params[0].
                                        IdentificationNotFoundFragment.this.executeTask(
                                                SendOneTimePasswordTask.class,
                                                new OneTimePasswordContact[] { contact });
                                    }
                                });
                    }


                    @Override
                    public void onDestroyView() {
                        if (getDialog() != null && getRetainInstance()) {
                            getDialog().setDismissMessage(null);
                        }
                        super.onDestroyView();
                    }
                // Its dialog is shown directly: Android 8 and later refuse to add an anonymous fragment.
                }.onCreateDialog(null).show();
            }
        });

        view.findViewById(R.id.im_logged_in).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // This button resets the mediator's flow instead of requesting a code.
                mediator.reset();
            }
        });

        view.findViewById(R.id.useTokenBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // Token users skip the code request and move on through onNext.
                mediator.onNext();
            }
        });
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);
        // Paired with onCreate, which reads the same "mediator" key.
        outState.putParcelable("mediator", mediator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    /**
     * Static task that reaches its fragment through the inherited fragment field, cast to
     * IdentificationNotFoundFragment. It works only when started from this fragment, and its
     * background result is the data later passed to deliverResult.
     */
    public static class SendOneTimePasswordTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(final Object... params) {

            final OneTimePasswordContact contact = (OneTimePasswordContact) params[0];

            final OneTimePasswordService oneTimePasswordService = new OneTimePasswordService(
                    ChaseApplication.getInstance().getApplicationContext(), ChaseApplication
                    .getInstance());

            // Creates a Session on the application singleton when none exists, so requestCode is
            // never handed a null session.
            ChaseApplication chaseApp = ChaseApplication.getInstance();
            if (chaseApp.session == null) {
                chaseApp.session = new Session();
            }
            Session session = chaseApp.session;
            // Sends the contact's method and id, the user's id, the fixed "1", and the inverse of
            // the user's hard-token flag.
            return oneTimePasswordService.requestCode(session, contact.getMethod(),
                    contact.getId(),
                   ((IdentificationNotFoundFragment)fragment).mediator.getUser().getUserId(),
                    "1",
                    !((IdentificationNotFoundFragment)fragment).mediator.getUser().isHardTokenUser());
        }

        @Override
        protected final void deliverResult(final Object data) {

            // The background result is read both as a JPResponse for error checks and as a
            // OneTimePasswordResponse for the prefix.
            final JPResponse res = (JPResponse) data;
            final OneTimePasswordResponse response = (OneTimePasswordResponse) res;
            Activity activity =fragment.getActivity();

            // Error code "11108" is checked before the general error list and gets its own dialog;
            // both error branches return before the toast and the mediator call, so the screen
            // stays put.
            if (res.hasErrorCode("11108")) {
                DialogUtil.userLockedDialog("dialogEnrollmentMaxRequestWarning");
                return;
            } else if (res.hasErrors()) {
                UiHelper.showErrorListDialog(activity, res.getErrors());
                return;
            }

            final IdentificationNotFoundFragment frag = ((IdentificationNotFoundFragment)fragment);
            // Reuses the please-wait layout as a short, centered toast whose text says the code
            // was sent.
            final View v = frag.getActivity().getLayoutInflater()
                    .inflate(R.layout.please_wait_dialog, null);

            final TextView textView = (TextView) v.findViewById(R.id.contentTextView);
            textView.setText(R.string.generating_code_page_was_sent);
            frag.getResources();
            textView.setTextColor(-12500926);

            final Toast toast = new Toast(frag.getActivity());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.show();

            // The prefix is copied only when the response carries one, so an earlier prefix on the
            // user is kept otherwise; control then returns to the mediator through onCancel.
            if (response.getPrefix() != null) {
                ((IdentificationNotFoundFragment)fragment).mediator.getUser()
                        .setPrefix(response.getPrefix());
            }
            ((IdentificationNotFoundFragment)fragment).mediator.onCancel();
        }
    }
}
