/*
 * Builds the app's alert dialogs inside a DialogFragment, either as a plain AlertDialog made from
 * "title", "message" and "cancelable" arguments or, when the arguments carry a "jpDialogId", as
 * one of many preset JPDialog layouts picked by that id. The static factories fill the arguments,
 * onCreateDialog reads them when the framework builds the dialog, and createDialogById matches the
 * id case-insensitively against a fixed chain of names. Each button listener first records the
 * click through BehaviorAnalyticsAspect and then acts on the host activity, the shared
 * ChaseApplication session, SharedPreferences or CustomerTransactionManager. createDialogById
 * casts the host to JPActivity, and several presets cast it further to one subclass, so a preset
 * must be shown from a matching activity. onCancel and onDestroyView add EULA cancel handling and
 * keep a retained instance alive across view teardown.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.CompoundButton;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.activity.listeners.DismissDialogListener;
import com.braletec.sig.android.activity.task.SessionTimerTask;
import com.braletec.sig.android.domain.AbstractProfile;
import com.braletec.sig.android.domain.Profile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SessionKeepAliveService;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;

/**
 * Marked deprecated; every dialog it shows is described entirely by its arguments Bundle plus the
 * two package-private fields below, which the generic branch of onCreateDialog reads.
 */
@Deprecated
public class JPDialogFragment extends DialogFragment {
    
    /**
     * Label for the positive button of the generic dialog; when null or blank, that dialog gets no
     * positive button at all.
     */
    String positiveLabel;
    
    /**
     * Optional handler for the generic dialog's positive button; when null but a label is set, a
     * handler that only records the click is used instead.
     */
    DialogInterface.OnClickListener confirmListener;
    
    /**
     * Returns a generic message dialog with no id, so onCreateDialog takes the plain AlertDialog
     * branch with the text as message and the fragment not cancelable.
     */
    public static JPDialogFragment newMessageInstance(String text) {
        JPDialogFragment fragment = new JPDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancelable", false);
        // The "title" key is stored even though its value is null, so containsKey("title") in
        // onCreateDialog is true and setTitle receives null.
        args.putString("title", null);
        args.putString("message", text);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Returns a fragment whose dialog is chosen by dialogId in createDialogById; inputBundle
     * carries any extra values a preset reads, such as "shouldNavigateUpOnDismiss".
     */
    public static JPDialogFragment newInstanceWithId(String dialogId, Bundle inputBundle) {
        JPDialogFragment fragment = new JPDialogFragment();
        Bundle outputBundle;
        if(inputBundle == null) {
            outputBundle = new Bundle();
        }
        else {
            // The caller's Bundle itself receives the id key and is handed to setArguments, rather
            // than a new Bundle being built from it.
            outputBundle = inputBundle;
        }
        // Putting the id is what makes onCreateDialog route to createDialogById; an id no preset
        // matches yields a null dialog.
        outputBundle.putString("jpDialogId", dialogId);
        fragment.setArguments(outputBundle);
        return fragment;
    }
    
    /**
     * Called by the framework to build the dialog and reads getArguments() throughout, so the
     * fragment must have been given arguments, as both factories do.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same arguments Bundle is passed on so presets can read extra keys from it.
        if(getArguments().containsKey("jpDialogId")) {
            return createDialogById(getArguments().getString("jpDialogId"), getArguments());
        }
        else {
            Dialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            
            // A missing "cancelable" key means cancelable; newMessageInstance always stores false.
            if(getArguments().containsKey("cancelable")) {
                setCancelable(getArguments().getBoolean("cancelable"));
            }
            else {
                setCancelable(true);
            }
            // Title and message are applied only when their keys are present; a missing key leaves
            // the AlertDialog without that part.
            if(getArguments().containsKey("title")) {
                builder.setTitle(getArguments().getString("title"));
            }
            if(getArguments().containsKey("message")) {
                builder.setMessage(getArguments().getString("message"));
            }
            // The positive button appears only when positiveLabel has visible text;
            // confirmListener, if set, replaces the default click-recording handler.
            if(StringUtil.isNotBlank(positiveLabel)) {
                if(confirmListener != null) {
                    builder.setPositiveButton(positiveLabel, confirmListener);
                }
                else {
                    builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        }
                    });
                }
            }
            if(StringUtil.isNotBlank(null)) {
                builder.setNegativeButton(null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    }
                });
            }
            if(StringUtil.isNotBlank(null)) {
                builder.setNeutralButton(null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    }
                });
            }
            {
                dialog = builder.create();
            }
            return dialog;
        }
    }
    
    /**
     * Picks one preset by comparing dialogId case-insensitively against each known name in turn
     * and returns the built dialog, or null when no name matches. The host activity must be a
     * JPActivity because of the cast below; some presets need a specific subclass.
     */
    protected Dialog createDialogById(String dialogId, final Bundle args) {
        JPActivity jpActivity = (JPActivity)getActivity();
        // Stays null unless a branch assigns it, which is what an unknown dialogId returns.
        Dialog returnDialog = null;
        JPDialog.Builder builder = new JPDialog.Builder(jpActivity);
        {
        // Session timeout warning: OK extends the session, the negative button logs out, and the
        // fragment is made not cancelable so the user must choose.
        if("dialogTimeoutWarning".equalsIgnoreCase(dialogId)) {
            {
                builder.setMessage(R.string.session_time_out_message)
                    .setTitle(R.string.session_time_out_title)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Every listener records the click first, before its own action, so
                            // the analytics event is sent even when the action then leaves the
                            // screen.
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.getApplication();
                            // Restarts the local session countdown before asking the server to
                            // keep the session alive, so both the timer and the server session are
                            // renewed by one tap.
                            SessionTimerTask.getInstance().resetTimer();
                            jpActivity.getApplication();
                            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
                            Context context = ChaseApplication.getInstance().getApplicationContext();
                            ChaseApplication application = ChaseApplication.getInstance();
                            // The keep-alive service is created on first use
                            if(registry.sessionKeepAliveService == null) {
                                registry.sessionKeepAliveService = new SessionKeepAliveService(context, application);
                            }
                            // The service is read back from the registry after the lazy creation
                            // so the same shared instance is reused on later taps.
                            SessionKeepAliveService sessionkeepaliveservice = registry.sessionKeepAliveService;
                            sessionkeepaliveservice.keepSessionAlive();
                            // Looks the fragment up by the tag "dialogTimeoutWarning", so this
                            // only dismisses anything when the dialog was shown with its id as the
                            // tag; dismissAllowingStateLoss lets the dismissal run even after the
                            // activity saved its state.
                            DialogFragment df = (DialogFragment)((JPActivity)getActivity()).getFragmentManager().findFragmentByTag("dialogTimeoutWarning");
                            if(df != null) {
                                df.dismissAllowingStateLoss();
                            }
                        }
                    })
                    .setNegativeButton(R.string.button_negative_6, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.logout(false);
                        }
                    });
                setCancelable(false);
                returnDialog = builder.create();
            }
        }
        else if("dialogEnrollmentTimeoutWarning".equalsIgnoreCase(dialogId)) {
            {
                // Timeout warning used during enrollment: OK only restarts the countdown, with no
                // keep-alive call, and the negative button tears the session down by hand instead
                // of calling logout.
                builder.setMessage(R.string.session_time_out_message)
                    .setTitle(R.string.session_time_out_title)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.getApplication();
                            SessionTimerTask.getInstance().resetTimer();
                        }
                    })
                    .setNegativeButton(R.string.button_negative_6, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            JPActivity activity = jpActivity;
                            activity.getApplication();
                            // Detaches the session timer first so it cannot fire again while the
                            // session state is being cleared below.
                            ChaseApplication.detachSessionTimer();
                            CoreUtil.clearCookies(activity);
                            ChaseApplication app = (ChaseApplication)activity.getApplication();
                            // Marks the user unauthenticated in "application.preferences"; apply()
                            // writes in the background and returns at once.
                            SharedPreferences sharedpreferences = app.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor mEditor = sharedpreferences.edit();
                            mEditor.putBoolean("is_authenticated", false);
                            mEditor.apply();
                            Intent intent = new Intent(activity.getApplication(), HomeActivity.class);
                            // Activities above an existing HomeActivity are finished, so it is not
                            // stacked twice.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            // After HomeActivity is started, the shared session is set to null,
                            // the application cookie store is emptied and any running customer
                            // transaction is ended, so nothing from the abandoned enrollment
                            // carries over.
                            ChaseApplication application = ChaseApplication.getInstance();
                            application.setSession(null);
                            application.cookieManager.getCookieStore().removeAll();
                            CustomerTransactionManager.endTransaction();
                        }
                    });
                returnDialog = builder.create();
            }
        }
        else if("dialogLogoutWarning".equalsIgnoreCase(dialogId)) {
            {
                // Logout confirmation: the positive button, labelled as cancel, only records the
                // click and lets the dialog close, while the negative button calls logout(false).
                builder.setMessage(R.string.session_logout_message)
                    .setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        }
                    })
                    .setNegativeButton(R.string.button_negative_6, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.logout(false);
                        }
                    });
                returnDialog = builder.create();
            }
        }
        else if("dialogTransactionCancelWarning".equalsIgnoreCase(dialogId)) {
            {
                // A fresh builder replaces the one made above; both are built on the same host
                // activity.
                builder = new JPDialog.Builder(getActivity());
                builder.setMessage(CustomerTransactionManager.getCancelWarningResId())
                    .setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            // On confirming the cancel, exactly one exit is taken in order of
                            // priority: the pending intent if one exists, else the registered
                            // callback handler, else finishing the host. For example, with no
                            // pending intent and a handler set, only onTransactionCancelled runs.
                            Intent intent = CustomerTransactionManager.getPendingIntent();
                            if(intent != null) {
                                // The extra is added before the intent is started so the target
                                // activity can tell it was reached from this cancel path.
                                intent.putExtra("came_from_options_menu", true);
                            }
                            if(intent != null) {
                                startActivity(intent);
                            }
                            else if(CustomerTransactionManager.getCallbackHandler() != null) {
                                CustomerTransactionManager.getCallbackHandler().onTransactionCancelled();
                            }
                            else {
                                getActivity().finish();
                            }
                            // Runs after whichever exit was taken, so the transaction is ended in
                            // all three cases.
                            CustomerTransactionManager.endTransaction();
                        }
                    })
                    .setNegativeButton(R.string.do_not_cancel_button_text, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        }
                    });
                // Not cancelable, so the user must pick one of the two buttons.
                setCancelable(false);
                returnDialog = builder.create();
            }
        }
        else if("dialogPayeeCancelWarning".equalsIgnoreCase(dialogId)) {
            {
                // Same cancel flow as the transaction warning with a payee-specific message; here
                // the builder's own setCancelable(false) is used instead of the fragment's.
                builder.setMessage(getString(R.string.transactions_payee_cancellation_message)).setCancelable(false).setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        Intent intent = CustomerTransactionManager.getPendingIntent();
                        if(intent != null) {
                            intent.putExtra("came_from_options_menu", true);
                        }
                        if(intent != null) {
                            startActivity(intent);
                        }
                        else if(CustomerTransactionManager.getCallbackHandler() != null) {
                            CustomerTransactionManager.getCallbackHandler().onTransactionCancelled();
                        }
                        else {
                            getActivity().finish();
                        }
                        CustomerTransactionManager.endTransaction();
                    }
                }).setNegativeButton(R.string.do_not_cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogCantRequestMoneyError".equalsIgnoreCase(dialogId)) {
            {
                JPActivity activity = jpActivity;
                ChaseApplication chaseapplication = (ChaseApplication) activity.getApplication();
                // Creates an empty Session on the application when none exists, so the following
                // read of the session never sees a null session object.
                if (chaseapplication.session == null)
                    chaseapplication.session = new Session();
                Session session = chaseapplication.session;
                // The message text comes from the account message on the session's QuickPay to-do
                // reference.
                builder.setMessage(session.quickPayTodoReference.getAccountMessage());
                builder.setPositiveButton(R.string.button_ok, new DismissDialogListener());
                returnDialog = builder.create();
            }
        }
        else if("dialogThirdPartySpeedbump".equalsIgnoreCase(dialogId)) {
            {
                // Speedbump shown before leaving for third-party content.
                builder.setTitle(getString(R.string.third_party_speedbump_title));
                builder.setMessage(getString(R.string.third_party_speedbump_message));
                // One listener serves both buttons and tells them apart by the standard
                // DialogInterface codes. The positive button only closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                        switch(which) {
                        // Any button code other than positive or negative, such as the neutral
                        // one, does nothing beyond recording the click.
                        default:
                            break;
                        case DialogInterface.BUTTON_POSITIVE: 
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: 
                            // The negative button leaves by starting the host's parent intent.
                            startActivity(jpActivity.getParentIntent());
                            break;
                        }
                    }
                };
                builder.setPositiveButton(R.string.button_cancel, listener);
                builder.setNegativeButton(R.string.button_negative_3, listener);
                returnDialog = builder.create();
            }
        }
        else if("dialogCreditCardsSpeedbump".equalsIgnoreCase(dialogId)) {
            {
                getResources();
                // Confirmation before opening an external page in a browser; the positive button
                // only dismisses.
                builder.setTitle(getString(R.string.applyOnline_dialog_title))
                    .setMessage(getString(R.string.applyOnline_dialog_msg))
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_negative_3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            // Dismisses first, then starts an ACTION_VIEW intent for a fixed web
                            // address, which hands the page to whatever app handles that link.
                            dismiss();
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://creditcards.bank.example/a1/popular-credit-cards/?CELL=6TJW"));
                            startActivity(intent);
                        }
                    });
                returnDialog = builder.create();
            }
        }
        else if("dialogMortgageSpeedbump".equalsIgnoreCase(dialogId)) {
            {
                getResources();
                // Same layout and flow as the credit card speedbump, with a different fixed web
                // address opened by the negative button.
                builder.setTitle(getString(R.string.applyOnline_dialog_title))
                    .setMessage(getString(R.string.applyOnline_dialog_msg))
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.button_negative_3, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            dismiss();
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.bank.example/personal/home-lending/mortgage"));
                            startActivity(intent);
                        }
                    });
                returnDialog = builder.create();
            }
        }
        else if("dialogEULA".equalsIgnoreCase(dialogId)) {
            // The accepted flag lives in its own "eula" preferences file.
            final SharedPreferences sharedPreferences = jpActivity.getSharedPreferences("eula", Context.MODE_PRIVATE);
            // The EULA text is set further down from the host's asset text; the dialog is kept on
            // the host activity as well as returned.
            builder.setTitle(R.string.eula_title);
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                    android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("eula.accepted", true);
                    // commit() writes synchronously, so the accepted flag is stored before app
                    // initialization is started on the next call.
                    editor.commit();
                    JPActivity.getFlavor();
                    ((HomeActivity) jpActivity).startAppInitializationIfEulaAccepted();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                    // Declining the EULA finishes the host activity instead of just closing the
                    // dialog.
                    jpActivity.finish();
                }
            });
            builder.setMessage(jpActivity.readAssetText());
            jpActivity.alertDialog = builder.create();
            // The fragment is made not cancelable so the EULA cannot be dismissed by back or an
            // outside tap without a choice.
            setCancelable(false);
            returnDialog = jpActivity.alertDialog;
        }
        else if("dialogTimedOut".equalsIgnoreCase(dialogId)) {
            {
                // Notice that the session has already timed out, with a single OK button.
                builder.setMessage(R.string.session_time_out).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // Clears the timed-out marker on the host's own intent so the notice is
                        // not treated as pending again while that intent is reused.
                        jpActivity.getIntent().putExtra("SESSION_TIMED_OUT", false);
                        // When the fingerprint preference is on, the fingerprint fragment is shown
                        // right after OK, offering sign-in again.
                        if (PreferencesHelper.isFingerprintToggle()) {
                            FingerprintUtil.showFingerprintFragment(getActivity().getFragmentManager(), false, null, null);
                        }
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogCancelQuickBalanceAgreement".equalsIgnoreCase(dialogId)) {
            {
                // Warning shown when the QuickBalance agreement is declined; OK just finishes the
                // host.
                builder.setMessage(R.string.quickbalance_agreement_warning);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        jpActivity.finish();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogQuickBalanceSuccess".equalsIgnoreCase(dialogId)) {
            {
                // Success notice after QuickBalance enrollment; OK finishes the host.
                builder.setTitle(R.string.title_jp_dialog_2);
                builder.setMessage(R.string.quickbalance_enroll_default_interstitial_subtitle);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        jpActivity.finish();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogSwitchOverQbToCurrentUser".equalsIgnoreCase(dialogId)) {
            {
                // Warning before switching account preview to the current user; the builder is
                // made cancelable so the dialog can be dismissed without a choice.
                builder.setMessage(R.string.quickbalance_activate_preview_warning_text).setCancelable(true).setPositiveButton(R.string.dialog_got_it, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // Finishes the host and then opens the landing activity that the app
                        // flavor names.
                        jpActivity.finish();
                        Intent i = new Intent(jpActivity, JPActivity.getFlavor().getLandingActivityClass());
                        jpActivity.startActivity(i);
                    }
                }).setNegativeButton(R.string.quickbalance_turn_back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        dismiss();
                        // Reads the host again through getActivity() and runs
                        // AccountPreviewEnableTask with true, so the enable request proceeds after
                        // the user confirms.
                        JPActivity jpActivity = (JPActivity) getActivity();
                        jpActivity.executeTask(com.braletec.sig.android.activity.AccountPreviewSettingsActivity.AccountPreviewEnableTask.class, new Boolean[] {
                            Boolean.valueOf(true)
                        });
                    }
                }).setTitle(R.string.quickbalance_activate_preview_warning_title);
                returnDialog = builder.create();
            }
        }
        else if("dialogQuickBalanceNotEligible".equalsIgnoreCase(dialogId)) {
            {
                // Told the user is not eligible for QuickBalance; OK records that and undoes the
                // UI that led here.
                builder.setTitle(R.string.title_jp_dialog);
                builder.setMessage(R.string.quickbalance_enroll_not_eligible);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        ChaseApplication app = ChaseApplication.getInstance();
                        // Ensures a Session exists, then stores enrollment state 2 for the
                        // profile's name only when a profile is set; with no profile nothing is
                        // stored.
                        if (app.session == null)
                            app.session = new Session();
                        Session session = app.session;
                        if (session.profile != null)
                            PreferencesHelper.setQbEnrollment(session.profile.getName(), 2);
                        // Depending on the host type, the preview checkbox is unchecked or the
                        // remaining enrollment dialogs are shown; for any other host nothing more
                        // happens.
                        if (jpActivity instanceof AccountPreviewSettingsActivity) {
                            ((CompoundButton) ((AccountPreviewSettingsActivity)jpActivity).findViewById(R.id.enableAccountPreviewCheckbox)).setChecked(false);
                        }
                        if (jpActivity instanceof AccountsActivity)
                            ((AccountsActivity)jpActivity).showEnrollmentDialogs();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogForViewShareStatement".equalsIgnoreCase(dialogId)) {
            {
                // This preset needs an AccountStatementListActivity host and builds on it
                // directly.
                final AccountStatementListActivity statementActivity = (AccountStatementListActivity)getActivity();
                builder = new JPDialog.Builder(statementActivity);
                builder.setTitle(getString(R.string.statement_view_share_warning_title)).setMessage(getString(R.string.statement_view_share_warning_body)).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // OK turns the share warning preference off, so it is not shown again,
                        // before fetching the PDF.
                        PreferencesHelper.setShowShareWarningDialog(false);
                        statementActivity.retrievePdf();
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // Cancel sets the host's result to RESULT_CANCELED but does not finish it.
                        statementActivity.setResult(Activity.RESULT_CANCELED);
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogCancelEnrollmentStep".equalsIgnoreCase(dialogId)) {
            {
                // Asks whether to abandon enrollment; the negative button leaves, the positive one
                // stays.
                builder.setTitle(getString(R.string.enrollment_cancel_notification_title));
                builder.setMessage(getString(R.string.enrollment_cancel_notification_message));
                builder.setNegativeButton(R.string.button_negative_5, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        ChaseApplication chaseapplication = (ChaseApplication)jpActivity.getApplication();
                        if(chaseapplication.session == null) {
                            chaseapplication.session = new Session();
                        }
                        Session session = chaseapplication.session;
                        // An authenticated session, one whose authentication reports success, is
                        // ended with logout(false); otherwise the timer is detached and the user
                        // is sent to HomeActivity.
                        if(session != null && session.authentication != null && session.authentication.isSuccess()) {
                            jpActivity.logout(false);
                        }
                        else {
                            jpActivity.getApplication();
                            ChaseApplication.detachSessionTimer();
                            Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                            // setFlags replaces any flags on the new intent with
                            // FLAG_ACTIVITY_CLEAR_TOP alone.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
                // Staying in enrollment only dismisses this dialog.
                builder.setPositiveButton(R.string.button_negative_3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                        dismiss();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogPasswordChanged".equalsIgnoreCase(dialogId)) {
            {
                // Notice after a password change; the only button runs
                // ResetPasswordActivity.ProfileTask through the host with an empty argument array.
                builder.setTitle(getString(R.string.password_changed_dialog_title)).setMessage(getString(R.string.password_changed_dialog_text)).setPositiveButton(R.string.button_negative_3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                        JPActivity jpActivity = (JPActivity)getActivity();
                        Void avoid[] = new Void[0];
                        jpActivity.executeTask(com.braletec.sig.android.activity.ResetPasswordActivity.ProfileTask.class,avoid);
                    }
                });
                // Not cancelable, so the task is always started by the button before the dialog
                // closes.
                setCancelable(false);
                returnDialog = builder.create();
            }
        }
        else if("dialogCancelPaperlessSetting".equalsIgnoreCase(dialogId)) {
            {
                builder.setTitle(getString(R.string.enrollment_cancel_notification_title));
                builder.setMessage(getString(R.string.paperless_settings_notification_if_enterprise_users));
                builder.setNegativeButton(R.string.button_negative_4, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // Reads "shouldNavigateUpOnDismiss" from the arguments, false when absent;
                        // when false the host is simply finished.
                        boolean shouldNavigateUpOnDismiss = getArguments().getBoolean("shouldNavigateUpOnDismiss", false);
                        if(shouldNavigateUpOnDismiss) {
                            JPActivity activity = (JPActivity) getActivity();
                            ChaseApplication application = (ChaseApplication) activity.getApplication();
                            if (application.session == null)
                                application.session = new Session();
                            Session session = application.session;
                            // With a profile that has an agreement, the agreements screen opens;
                            // with no profile or no agreement, the flavor's landing activity is
                            // started.
                            AbstractProfile profile = (Profile) session.profile;
                            if (profile != null) {
                                if (profile.agreement != null) {
                                    activity.openColsaAgreements();
                                } else {
                                    getActivity().startActivity(new Intent(getActivity(), JPActivity.getFlavor().getLandingActivityClass()));
                                }
                            } else {
                                getActivity().startActivity(new Intent(getActivity(), JPActivity.getFlavor().getLandingActivityClass()));
                            }
                        } else {
                            getActivity().finish();
                        }
                    }
                });
                // OK only dismisses, keeping the user on the paperless settings screen.
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        dismiss();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogForAuthUserInactive".equalsIgnoreCase(dialogId)) {
{
                // Devices that cannot place calls get only a message and an OK button whose
                // listener comes from the host.
                if (!jpActivity.canDial()) {
                    builder.setMessage(R.string.device_can_not_dial_dialog_text)
                            .setCancelable(true)
                            .setNegativeButton(R.string.button_ok, jpActivity.createCannotDialListener());
                    returnDialog = builder.create();
                } else {
                    // With one support number a two-button dialog is used; otherwise a vertical
                    // dialog offers two different fixed numbers plus cancel.
                    if (JPActivity.hasSingleSupportNumber()) {
                        builder.setMessage(R.string.authentication_fail_message)
                                .setPositiveButton(R.string.button_first, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        BehaviorAnalyticsAspect.aspectOf();
                                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                        getResources();
                                        // Builds a tel: URI by formatting the fixed number into
                                        // "tel:%s" and passes it to the host's dialPhone.
                                        jpActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0100")), "", true);
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        BehaviorAnalyticsAspect.aspectOf();
                                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                                        dialog.dismiss();
                                    }
                                });
                        returnDialog = builder.create();
                    } else {
                        // The vertical builder produces the dialog directly; the first and second
                        // buttons dial their own fixed numbers and the third only dismisses.
                        returnDialog = new JPDialog.VerticalButtonDialogBuilder(jpActivity)
                                .setMessage(R.string.authentication_fail_message)
                                .setTitle(R.string.device_watch_inactive_title)
                                .setFirstButton(R.string.button_first, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BehaviorAnalyticsAspect.aspectOf();
                                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                                        getResources();
                                        jpActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-877-555-0100")), "",
                                                true);
                                    }
                                })
                                .setSecondButton(R.string.button_second, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BehaviorAnalyticsAspect.aspectOf();
                                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                                        getResources();
                                        jpActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0100")), "",
                                                true);
                                    }
                                })
                                .setThirdButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        BehaviorAnalyticsAspect.aspectOf();
                                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                    }
                }
            }
        }
        else if("dialogForJPMBranded".equalsIgnoreCase(dialogId)) {
            {
                // Chooses the first button's label by whether the named package is installed on
                // the device.
                int buttonText = 0;
                PackageInfo packageInfoToTest = null;
                PackageManager pm = jpActivity.getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent; the
                    // catch leaves packageInfoToTest null, which selects the "get" label.
                    packageInfoToTest = pm.getPackageInfo("com.jpm.sig.android", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
                // Copied into a final local so the click listener below can read the same lookup
                // result.
                final PackageInfo installedInfo = packageInfoToTest;
                if (installedInfo != null) {
                    buttonText = R.string.updateJPM;
                } else {
                    buttonText = R.string.getJPM;
                }

                returnDialog = new JPDialog.VerticalButtonDialogBuilder(jpActivity)
                    .setTitle(R.string.updateNotice)
                    .setMessage(R.string.jpm_update_prompt_body)
                    .setFirstButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // When installed, a launcher-style intent for an explicit HomeActivity
                            // component inside that package is started with
                            // FLAG_ACTIVITY_NEW_TASK, so it runs in its own task.
                            if (installedInfo != null) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.MAIN");
                                intent.addCategory("android.intent.category.LAUNCHER");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(new ComponentName(installedInfo.packageName, "com.braletec.sig.android.activity.HomeActivity"));
                                startActivity(intent);
                            } else {
                                // When not installed, a market: store link is opened, or a web
                                // store link instead when ChaseApplication reports that build
                                // type.
                                String url = "market://details?id=com.jpm.sig.android";
                                if (ChaseApplication.isAmazonBuild()) {
                                    url = "http://www.amazon.com/gp/mas/dl/android?p=com.jpm.sig.android";
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            }

                            ChaseApplication application = (ChaseApplication) jpActivity.getApplication();
                            SharedPreferences sharedPreferences = application.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = sharedPreferences.edit();
                            // Turns the upgrade prompt off with a synchronous commit once the user
                            // has acted on the first button.
                            mEditor.putBoolean("show_jpm_upgrade_prompt", false);
                            mEditor.commit();
                        }
                    }).setThirdButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Later only continues the login flow; the prompt flag is left as it
                            // was, so the prompt can appear again.
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            ((ILoginResultReceivedHandler)jpActivity).onLoginResultReceived();
                        }
                    }).setSecondButton(R.string.dialog_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.aspectOf();
                            // The host must implement ILoginResultReceivedHandler; this button
                            // continues login and also stores the prompt as no longer wanted.
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            ((ILoginResultReceivedHandler) jpActivity).onLoginResultReceived();
                            ChaseApplication application = (ChaseApplication) jpActivity.getApplication();
                            SharedPreferences sharedPreferences = application.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = sharedPreferences.edit();
                            mEditor.putBoolean("show_jpm_upgrade_prompt", false);
                            mEditor.commit();
                        }
                    }).create();
                // The fragment is made not cancelable so one of the three buttons must be chosen.
                setCancelable(false);
            }
        }
        else if("dialogQuickDepositHints".equalsIgnoreCase(dialogId)) {
            {
                // The instructions string is read through the builder's activity; a null result is
                // replaced by an empty string so Html.fromHtml always gets text.
                String instructions = builder.activity.getResources().getString(R.string.quick_deposit_instructions);
                if(instructions == null) {
                    instructions = "";
                }
                builder.setMessage(Html.fromHtml(instructions)).setCancelable(false).setTitle(R.string.quick_deposit_instructions_title).setPositiveButton(getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        // Continue hides the instructions for later visits before starting front
                        // capture; the host must be a QuickDepositStartActivity.
                        PreferencesHelper.hideQuickDepositInstructions();
                        ((QuickDepositStartActivity)jpActivity).startFrontCapture();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        ((QuickDepositStartActivity)jpActivity).startFrontCapture();
                        dialog.dismiss();
                    }
                });
                returnDialog = builder.create();
            }
        }
        else if("dialogCancelFingerPrintAgreement".equalsIgnoreCase(dialogId)) {
            {
                // Warning shown when the fingerprint agreement is declined; OK finishes the host.
                builder.setMessage(R.string.fingerprint_agreement_warning)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.finish();
                        }
                    });
                returnDialog = builder.create();
            }
        }
        else if("dialogFingerPrintSuccess".equalsIgnoreCase(dialogId)) {
            {
                // Success notice after fingerprint enrollment; OK finishes the host, and the
                // fragment is not cancelable so that path is always taken.
                builder.setMessage(R.string.fingerprint_enroll_default_interstitial_subtitle)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            jpActivity.finish();
                        }
                    });
                setCancelable(false);
                returnDialog = builder.create();
            }
        }
        else if("dialogFingerprintNotEligible".equalsIgnoreCase(dialogId)) {
            {
                // Told the user is not eligible for fingerprint sign-in; OK records that and
                // resets the related UI.
                builder.setMessage(R.string.fingerprint_enroll_not_eligible);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BehaviorAnalyticsAspect.aspectOf();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                        ChaseApplication app = ChaseApplication.getInstance();
                        // Ensures a Session exists, then stores fingerprint enrollment state 2 for
                        // the profile's name only when a profile is set.
                        if (app.session == null)
                            app.session = new Session();
                        Session session = app.session;
                        if (session.profile != null)
                            PreferencesHelper.setFingerPrintEnrollment(session.profile.getName(), 2);
                        // Depending on the host type, the fingerprint checkbox is unchecked or the
                        // remaining enrollment dialogs are shown.
                        if (jpActivity instanceof FingerPrintSettingsActivity) {
                            ((CompoundButton) ((FingerPrintSettingsActivity)jpActivity).findViewById(R.id.fingerprintEnabledCheckbox)).setChecked(false);
                        }
                        if (jpActivity instanceof AccountsActivity)
                            ((AccountsActivity)jpActivity).showEnrollmentDialogs();
                    }
                });
                returnDialog = builder.create();
            }
        }
        }
        // Null when dialogId matched none of the names above.
        return returnDialog;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        String tag = getTag();
        if(tag != null) {
            if("dialogEULA".equalsIgnoreCase(tag)) {
                getActivity();
                // spanishDisclaimerShown is a static on JPActivity, so resetting it affects all
                // JPActivity instances.
                JPActivity.spanishDisclaimerShown = false;
                getActivity().finish();
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        if(getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
