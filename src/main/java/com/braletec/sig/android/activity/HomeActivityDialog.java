/*
 * Builds the home screen's dialogs and handles what happens when they close. A string id selects
 * the dialog: createDialogById compares it case-insensitively against a fixed set of names and
 * returns one of four kinds of dialog. These are a progress spinner, an app-info panel, a
 * full-screen account preview list, or an alert made with the JPDialog builders; an unknown id
 * gets the base class's dialog. Most button handlers first report the click to
 * BehaviorAnalyticsAspect and then act on the hosting HomeActivity through its public fields and
 * methods, so the fragment has to be attached to a HomeActivity. onCancel and onResume branch on
 * the fragment tag rather than on the argument id, so the preview and wait dialogs get that extra
 * behaviour only when shown under a tag equal to their id. Cancelling the preview, or the dialog
 * that turns it off, slides the preview list with an animation, clears the preview flags and
 * cancels running profile tasks; resuming a preview fragment reloads it.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.view.JPDialog;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class HomeActivityDialog extends JPDialogFragment {

    /**
     * Factory that puts the dialog id into the arguments bundle under the key "jpDialogId".
     * Fragment arguments are kept by the framework when the fragment is recreated, so the id is
     * still there after a rotation or process restore.
     */
    public static HomeActivityDialog newInstance(final String dialogId) {
        HomeActivityDialog dialog = new HomeActivityDialog();
        Bundle args = new Bundle();
        args.putString("jpDialogId", dialogId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns one of two wait dialogs, depending on the sign of messageId. A positive resource id
     * gives a ProgressDialog showing that text with an indeterminate bar. Zero or a negative
     * value, as passed with -1 when the account preview is open, gives a bare spinner with no
     * message or title.
     */
    private Dialog createProgressDialog(final HomeActivity homeActivity, final int messageId) {
        Dialog dialog;
        if (messageId > 0) {

            // Overriding onSearchRequested to return true tells the framework the search key was
            // handled, so pressing it cannot open a search UI over the wait dialog.
            dialog = new ProgressDialog(homeActivity) {
                @Override
                public boolean onSearchRequested() {
                    return true;
                }
            };
            ((ProgressDialog) dialog).setMessage(getResources().getString(messageId));
            ((ProgressDialog) dialog).setIndeterminate(true);
        } else {
            // The spinner-only dialog uses the ProgressDialogNoBackground style, so only the
            // ProgressBar is drawn.
            dialog = new Dialog(homeActivity, R.style.ProgressDialogNoBackground);
            ProgressBar progressBar = new ProgressBar(homeActivity);
            // requestWindowFeature has to run before setContentView; calling it after content is
            // set throws an AndroidRuntimeException.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(progressBar);
            // Wrap-content sizing keeps the window as small as the spinner, so the screen around
            // it stays visible.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Back cancels the dialog, but a tap outside it does not, so a stray touch cannot abort
        // the work in progress.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling the wait dialog stops the activity's please-wait tasks, so closing
                // the spinner also abandons the request it was waiting on.
                homeActivity.cancelPleaseWaitTasks();
            }
        });
        return dialog;
    }

    @Override
    protected final Dialog createDialogById(final String dialogId, final Bundle state) {
        // The base dialog is always built first, even when a branch below returns its own dialog
        // instead; its result is used only as the fallback.
        Dialog originalDialog = super.createDialogById(dialogId, state);
        final HomeActivity homeActivity = (HomeActivity) getActivity();
        // A builder is created up front and used directly by the update and timed-out branches;
        // most other branches replace it with a fresh one before use.
        JPDialog.Builder builder = new JPDialog.Builder(homeActivity);

        // The app-info panel is a full-window, transparent, undimmed dialog whose layout supplies
        // its own visible background.
        if ("dialogAppInformation".equalsIgnoreCase(dialogId)) {
            Dialog dialog = new Dialog(homeActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = homeActivity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.app_info_dialog, null);
            dialog.setContentView(dialogView);

            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Clearing FLAG_DIM_BEHIND and setting a transparent background leaves the activity
            // behind fully visible wherever the layout draws nothing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ChaseApplication app = (ChaseApplication) homeActivity.getApplication();
            TextView deviceName = (TextView) window.findViewById(R.id.tv_device_name);
            // The device line shows the model string resource, read through the application
            // object.
            deviceName.setText(app.getString(R.string.model));

            TextView versionName = (TextView) window.findViewById(R.id.tv_app_version);
            // The app_version_pattern resource is shown as it is, with no arguments formatted into
            // it.
            versionName.setText(getString(R.string.app_version_pattern));
            return dialog;

        } else if ("dialogCancelablePleaseWait".equalsIgnoreCase(dialogId)) {
            // Picks the wait message from the activity's flags, in this order: an open account
            // preview gives a spinner with no text (-1), then hasAnimated gives the
            // profile-loading text, and otherwise the generic please-wait text is used.
            if (homeActivity.accountPreviewOpen) {
                return createProgressDialog(homeActivity, -1);
            } else if (homeActivity.hasAnimated) {
                return createProgressDialog(homeActivity, R.string.loading_mobile_account_profile);
            } else {
                return createProgressDialog(homeActivity, R.string.please_wait_message);
            }
        } else if ("dialogAppUpdateRequired".equalsIgnoreCase(dialogId) || "dialogAppUpdateOptional".equalsIgnoreCase(dialogId)) {
            // Both update dialogs share the activity's update message, title and app-store button;
            // only the optional one adds a second button and stays cancelable.
            builder.setMessage(homeActivity.appUpdateMessage)
                    .setTitle(R.string.app_update_required_title)
                    .setNegativeButton(R.string.appstore, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // The store button first tries the activity's appUpdateUrl as given.
                            // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                intent.setData(Uri.parse(homeActivity.appUpdateUrl));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + (homeActivity.appUpdateUrl.replace("market://details?id=", ""))));
                                startActivity(intent);
                            }
                            // The activity finishes after the store is launched, on both the first
                            // and the fallback path.
                            homeActivity.finish();
                        }
                    });
            if ("dialogAppUpdateOptional".equalsIgnoreCase(dialogId)) {
                // The optional update adds a second button whose handler only records the click.
                builder.setPositiveButton(R.string.home_expanded_btn_disable_no, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                    }
                });
            }
            // The required update is made non-cancelable, so back cannot skip it; the optional one
            // is cancelable. This is set on the fragment, which applies it to the dialog the
            // fragment shows.
            setCancelable(!"dialogAppUpdateRequired".equalsIgnoreCase(dialogId));
            return builder.create();
        } else if ("dialogTurnOffQuickBalance".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            builder.setMessage(R.string.acct_preview_warning_msg)
                    .setTitle(R.string.acct_preview_warning_title)
                    .setPositiveButton(R.string.okay, new OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // OK runs the preview-disable task and dismisses the open preview
                            // fragment, if any. dismissAllowingStateLoss is used so this still
                            // works after the activity has saved its state. The OK handler then
                            // cancels this dialog rather than dismissing it, so the cancel reaches
                            // onCancel, where this tag starts the slide-back animation.
                            homeActivity.executeTask(AccountPreviewSettingsActivity.AccountPreviewDisableTask.class, new Void[0]);

                            DialogFragment accountPreviewFragment = (DialogFragment) homeActivity.getFragmentManager().findFragmentByTag("dialogAccountPreview");
                            if (accountPreviewFragment != null) {
                                accountPreviewFragment.dismissAllowingStateLoss();
                            }
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.cancel, new OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // Cancel uses dismiss, not cancel, so onCancel does not run and the
                            // preview stays as it is.
                            dialog.dismiss();
                        }
                    });

            // The fragment is non-cancelable, so back does not cancel this dialog; this key
            // listener dismisses it on back instead. That skips the onCancel animation. Returning
            // false lets the key event go on to normal handling.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            setCancelable(false);

            return builder.create();
        } else if ("dialogTimedOut".equalsIgnoreCase(dialogId)) {
            // Session time-out notice with a single OK button.
            builder.setMessage(R.string.acct_session_time_out)
                    .setPositiveButton(R.string.ok, new OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            Intent i = homeActivity.getIntent();
                            // OK sets the SESSION_TIMED_OUT extra on the activity's intent to
                            // false, so the intent no longer carries a true value for it.
                            i.putExtra("SESSION_TIMED_OUT", false);
                        }
                    });
            return builder.create();
        } else if ("dialogPasswordChanged".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // OK in the password-changed notice closes the account preview dialog, if one is
            // showing.
            builder.setMessage(R.string.acct_preview_password_changed)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // The preview fragment is looked up by its "dialogAccountPreview" tag.
                            // Both the fragment and its dialog can be null, so each is checked
                            // before cancel is called. Calling cancel lets the preview fragment's
                            // own onCancel run its closing steps.
                            JPDialogFragment accountPreviewDialog = (JPDialogFragment) homeActivity.getFragmentManager().findFragmentByTag("dialogAccountPreview");
                            Dialog previewDialog = null;
                            if (accountPreviewDialog != null) {
                                previewDialog = accountPreviewDialog.getDialog();
                            }
                            if (previewDialog != null) {
                                previewDialog.cancel();
                            }
                        }
                    });
            return builder.create();

        } else if ("dialogAccountExpired".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // Account-expired notice; its OK button closes the preview dialog in the same way as
            // the password-changed notice.
            builder.setMessage(R.string.account_locked_abbrv)
                    .setTitle(R.string.account_status)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            JPDialogFragment accountPreviewDialog = (JPDialogFragment) homeActivity.getFragmentManager().findFragmentByTag("dialogAccountPreview");
                            Dialog previewDialog = null;
                            if (accountPreviewDialog != null) {
                                previewDialog = accountPreviewDialog.getDialog();
                            }
                            if (previewDialog != null) {
                                previewDialog.cancel();
                            }
                        }
                    });
            return builder.create();
        } else if ("dialogTokenExpired".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // Token-expired notice; same behaviour as the account-expired one, with a different
            // message.
            builder.setMessage(R.string.token_expired_abbrv)
                    .setTitle(R.string.account_status)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            JPDialogFragment accountPreviewDialog = (JPDialogFragment) homeActivity.getFragmentManager().findFragmentByTag("dialogAccountPreview");
                            Dialog previewDialog = null;
                            if (accountPreviewDialog != null) {
                                previewDialog = accountPreviewDialog.getDialog();
                            }
                            if (previewDialog != null) {
                                previewDialog.cancel();
                            }
                        }
                    });
            return builder.create();
        } else if ("dialogForCritical".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // Critical-token notice; unlike the other account-status notices, its OK also runs the
            // preview-disable task before cancelling the preview dialog.
            builder.setMessage(R.string.token_critical_abbrv)
                    .setTitle(R.string.account_status)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            homeActivity.executeTask(AccountPreviewSettingsActivity.AccountPreviewDisableTask.class, new Void[0]);
                            JPDialogFragment accountPreviewDialog = (JPDialogFragment) homeActivity.getFragmentManager().findFragmentByTag("dialogAccountPreview");
                            Dialog previewDialog = null;
                            if (accountPreviewDialog != null) {
                                previewDialog = accountPreviewDialog.getDialog();
                            }
                            if (previewDialog != null) {
                                previewDialog.cancel();
                            }
                        }
                    });
            return builder.create();
        } else if ("dialogAuthUserLocked".equalsIgnoreCase(dialogId)) {
            // The locked-user notice checks for a tablet before checking canDial, so a tablet
            // always gets the first layout. That layout's dial button only dismisses the dialog
            // and does not place a call.
            boolean tablet = homeActivity.isTablet();
            builder = new JPDialog.Builder(homeActivity);
            if (tablet) {
                builder.setMessage(R.string.retail_unlocking_instructions)
                        .setPositiveButton(R.string.dial, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                dialog.dismiss();
                            }
                        });
            } else if (homeActivity.canDial()) {
                builder.setMessage(R.string.retail_unlocking_instructions)
                        .setTitle(R.string.retail_app_user_locked_title)
                        .setPositiveButton(R.string.dial, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                getResources();
                                homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0101")), "", false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                dialog.dismiss();
                            }
                        });
            } else {
                // A device that cannot dial gets a message with only an OK button, handled by
                // JPActivity.OnClickListener for the activity.
                builder.setMessage(R.string.enroll_no_phone)
                        .setCancelable(true)
                        .setNegativeButton(R.string.ok, new JPActivity.OnClickListener(homeActivity));
            }
            return builder.create();
        } else if ("dialogForAuthUserSuspended".equalsIgnoreCase(dialogId)) {
            // The suspension notice checks canDial before isTablet, the reverse of the locked-user
            // notice, so a tablet that cannot dial gets the no-phone message.
            builder = new JPDialog.Builder(homeActivity);
            if(!homeActivity.canDial()) {
                builder.setMessage(R.string.auth_suspended_no_phone)
                        .setCancelable(true)
                        .setNegativeButton(R.string.ok, new JPActivity.OnClickListener(homeActivity));
                return builder.create();
            } else if (homeActivity.isTablet()) {
                // On a tablet that can dial, the notice has two buttons: one calls a fixed number
                // and one dismisses.
                builder.setMessage(R.string.auth_retail_frequent_suspension)
                        .setPositiveButton(R.string.unlock_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                getResources();
                                homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0102")), "", true);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            } else {
                // Phones get a three-button vertical dialog. The title and each button's text and
                // listener are assigned as public fields on the builder returned by setMessage,
                // with strings read through that builder's activity field.
                JPDialog.VerticalButtonDialogBuilder verticalButtonBuilder = new JPDialog.VerticalButtonDialogBuilder(homeActivity);
                JPDialog.VerticalButtonDialogBuilder messageBuilder = verticalButtonBuilder.setMessage(R.string.auth_retail_frequent_suspension);
                messageBuilder.title = messageBuilder.activity.getString(R.string.customer_service_contact_us);
                DialogInterface.OnClickListener firstListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0103")), "", true);
                    }
                };
                // The first button dials one fixed number, the second another, and the third only
                // dismisses.
                messageBuilder.firstButtonText = messageBuilder.activity.getText(R.string.unlock_account);
                messageBuilder.firstButtonListener = firstListener;
                DialogInterface.OnClickListener secondListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0102")), "", true);
                    }
                };
                messageBuilder.secondButtonText = messageBuilder.activity.getText(R.string.at_sea_cs);
                messageBuilder.secondButtonListener = secondListener;
                DialogInterface.OnClickListener thirdListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        dialog.dismiss();
                    }
                };
                messageBuilder.thirdButtonText = messageBuilder.activity.getText(R.string.cancel);
                messageBuilder.thirdButtonListener = thirdListener;
                // Unlike the fraud and suspicious variants, this phone layout does not call
                // setCancelable(false), so it stays cancelable unless the fragment was already set
                // otherwise.
                return verticalButtonBuilder.create();
            }

        } else if ("dialogForAuthUserFraud".equalsIgnoreCase(dialogId)) {
            // The fraud notice has the same three-way choice as the suspension notice (no phone,
            // tablet, phone), with fraud-specific texts.
            builder = new JPDialog.Builder(homeActivity);
            if(!homeActivity.canDial()) {
                builder.setMessage(R.string.enroll_eligible_msg)
                        .setCancelable(true)
                        .setNegativeButton(R.string.ok, new JPActivity.OnClickListener(homeActivity));
                return builder.create();
            } else if (homeActivity.isTablet()) {
                builder.setMessage(R.string.auth_retail_user_potential_fraud)
                        .setPositiveButton(R.string.call_business_cs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                getResources();
                                homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0102")), "", true);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            } else {
                JPDialog.VerticalButtonDialogBuilder verticalButtonBuilder = new JPDialog.VerticalButtonDialogBuilder(homeActivity);
                JPDialog.VerticalButtonDialogBuilder messageBuilder = verticalButtonBuilder.setMessage(R.string.auth_retail_user_potential_fraud);
                messageBuilder.title = messageBuilder.activity.getString(R.string.customer_service_contact_us_fraud);
                DialogInterface.OnClickListener firstListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0103")), "", true);
                    }
                };
                messageBuilder.firstButtonText = messageBuilder.activity.getText(R.string.call_business_cs);
                messageBuilder.firstButtonListener = firstListener;
                DialogInterface.OnClickListener secondListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0102")), "", true);
                    }
                };
                messageBuilder.secondButtonText = messageBuilder.activity.getText(R.string.at_sea_fraud_cs);
                messageBuilder.secondButtonListener = secondListener;
                DialogInterface.OnClickListener thirdListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        dialog.dismiss();
                    }
                };
                messageBuilder.thirdButtonText = messageBuilder.activity.getText(R.string.cancel);
                messageBuilder.thirdButtonListener = thirdListener;
                // Only the phone layout of this notice is made non-cancelable; the no-phone and
                // tablet versions keep the fragment's current setting.
                setCancelable(false);
                return verticalButtonBuilder.create();
            }

        } else if ("dialogForAuthUserSuspicious".equalsIgnoreCase(dialogId)) {
            // Suspicious-activity notice; same structure as the fraud notice. Its tablet message
            // is the fraud text, while its phone layout uses the account-disabled text.
            builder = new JPDialog.Builder(homeActivity);
            if (!homeActivity.canDial()) {
                builder.setMessage(R.string.auth_acct_disabled_no_phone)
                        .setCancelable(true)
                        .setNegativeButton(R.string.ok, new JPActivity.OnClickListener(homeActivity));
                return builder.create();
            } else if (homeActivity.isTablet()) {
                builder.setMessage(R.string.auth_retail_user_potential_fraud)
                        .setPositiveButton(R.string.call_suspicious_cs, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                getResources();
                                homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0102")), "", true);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int idx) {
                                BehaviorAnalyticsAspect.getInstance();
                                BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            } else {
                JPDialog.VerticalButtonDialogBuilder verticalButtonBuilder = new JPDialog.VerticalButtonDialogBuilder(homeActivity);
                JPDialog.VerticalButtonDialogBuilder messageBuilder = verticalButtonBuilder.setMessage(R.string.auth_reg_user_account_disabled);
                messageBuilder.title = messageBuilder.activity.getString(R.string.customer_service_contact_us_suspicious);
                DialogInterface.OnClickListener firstListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        // The first and second buttons here dial two numbers not used in the other
                        // vertical dialogs.
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0104")), "", true);
                    }
                };
                messageBuilder.firstButtonText = messageBuilder.activity.getText(R.string.call_suspicious_cs);
                messageBuilder.firstButtonListener = firstListener;
                DialogInterface.OnClickListener secondListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        getResources();
                        homeActivity.dialPhone(Uri.parse(String.format("tel:%s", "1-800-555-0105")), "", true);
                    }
                };
                messageBuilder.secondButtonText = messageBuilder.activity.getText(R.string.houston_cs);
                messageBuilder.secondButtonListener = secondListener;
                DialogInterface.OnClickListener thirdListener = new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int idx) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, idx);
                        dialog.dismiss();
                    }
                };
                messageBuilder.thirdButtonText = messageBuilder.activity.getText(R.string.cancel);
                messageBuilder.thirdButtonListener = thirdListener;
                // As in the fraud notice, only this phone layout is made non-cancelable.
                setCancelable(false);
                return verticalButtonBuilder.create();
            }

        } else if ("dialogAlertRSASecondaryTokenEntry".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // The second-token alert can be closed only with OK, because setCancelable(false) is
            // applied below. OK switches the activity into second-token mode.
            builder.setMessage(R.string.acct_second_token_alert)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            homeActivity.setSecondTokenMode(true);
                        }
                    });
            setCancelable(false);
            return builder.create();
        } else if ("dialogAccountPreview".equalsIgnoreCase(dialogId)) {

            // Builds the account preview as a full-window, transparent, undimmed dialog around the
            // single_step_acct_preview layout, containing a sticky-header list.
            Dialog dialog = new Dialog(homeActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = homeActivity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.single_step_acct_preview, null);
            dialog.setContentView(dialogView);

            Window window = dialog.getWindow();

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final StickyListHeadersListView list = (StickyListHeadersListView) dialog.findViewById(R.id.lv_accounts);
            // The list is published on the activity, so the activity can reach the list view this
            // dialog created.
            homeActivity.accountListView = list;

            // The adapter starts on an empty list, so the preview shows no cards until the
            // activity loads them.
            ArrayList accountPreviewCards = new ArrayList<>();

            // On tablet layouts a footer with a down-arrow button is added. Headers and footers
            // are added before setAdapter below, because ListView on Android versions before 4.4
            // throws if they are added after an adapter is set.
            if (ChaseApplication.isTabletLayout()) {
                LayoutInflater inflaterAccountListView = homeActivity.getLayoutInflater();
                LinearLayout viewAccountListView = (LinearLayout) inflaterAccountListView.inflate(R.layout.arrow_footer, null);
                Button arrowAccountListView = (Button) viewAccountListView.findViewById(R.id.arrow_down);
                arrowAccountListView.setOnClickListener(new AccountPreviewArrowClickListener(homeActivity));
                homeActivity.accountListView.addFooterView(viewAccountListView);
            }

            // The adapter is stored on the activity as well, so the activity can reach the adapter
            // that is set on this list.
            homeActivity.accountPreviewAdapter = new AccountPreviewCardAdapter(homeActivity, accountPreviewCards);

            LayoutInflater instructionInflater = homeActivity.getLayoutInflater();
            LinearLayout instructionView = (LinearLayout) instructionInflater.inflate(R.layout.scroll_footer, null);
            TextView scrollFooter = (TextView) instructionView.findViewById(R.id.scroll_footer);
            TextView footer = (TextView) instructionView.findViewById(R.id.footer);
            // Making the instruction header clickable lets it consume its own taps.
            instructionView.setClickable(true);
            scrollFooter.setText(homeActivity.getString(R.string.scroll_down));
            footer.setText(homeActivity.getString(R.string.refresh_jpmc_accounts));
            // The header holds the scroll-down hint and the refresh text, and it becomes the first
            // row of the list.
            homeActivity.accountListView.addHeaderView(instructionView);

            list.setAdapter(homeActivity.accountPreviewAdapter);
            // Selecting row 0 opens the list at the instruction header.
            list.setSelection(0);

            // A final copy of the dialog so the anonymous touch listener can cancel it.
            final Dialog finalDialog = dialog;
            // A horizontal swipe to the left of more than 150 pixels closes the preview.
            list.setOnTouchListener(new View.OnTouchListener() {
                // These fields belong to the single listener instance and carry the gesture state
                // from one touch event to the next.
                private int startX = 0;
                private int currentX = 0;
                private boolean swiped = false;

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackTouchEvent(v, event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The touch-down x position is the reference point for measuring the
                            // swipe.
                            startX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger resets both positions and, if a swipe was
                            // detected, cancels the dialog, which reaches onCancel's preview
                            // branch. For example, down at x=600, a move to x=420 (180 > 150) and
                            // then up closes the preview.
                            startX = 0;
                            currentX = 0;
                            if (swiped) {
                                swiped = false;
                                finalDialog.cancel();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentX = (int) event.getX();
                            // Only movement to the left counts, because startX - currentX is
                            // positive only when the finger moves left. A drift of exactly 150
                            // pixels does not set swiped.
                            if (startX - currentX > 150) {
                                swiped = true;
                            }
                            break;
                    }
                    // Returning false leaves the event for the list, so ordinary scrolling and row
                    // taps still work during the gesture.
                    return false;
                }
            });

            WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
            // Tablet layouts get PreviewDialogAnim and phone layouts get the slide-only variant;
            // this is set on the window's own attributes object before the dialog is returned.
            wlp.windowAnimations = ChaseApplication.isTabletLayout() ? R.style.PreviewDialogAnim : R.style.PreviewDialogAnim_SlideOnly;

            // These extra steps apply only when the preview is already open and the layout is a
            // tablet layout.
            if (homeActivity.accountPreviewOpen) {
                if (ChaseApplication.isTabletLayout()) {
                    // Records the first time the quick balance preview is shown; later calls see
                    // the preference already set and skip the write.
                    if (!PreferencesHelper.isYourQuickBalancePreviewShown()) {
                        PreferencesHelper.setYourQuickBalancePreviewShown();
                    }
                    homeActivity.getApplication();
                    homeActivity.getApplication();
                    // Block screenshots of the balances unless screen capture is allowed.
                    if (!ChaseApplication.isScreenCaptureAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // window is the dialog's window fetched earlier. FLAG_SECURE also blanks
                        // the window in the recent-apps thumbnail.
                        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    // The scroll hint, footer text and arrow are hidden. The arrow exists only
                    // because the same tablet condition added its footer earlier.
                    dialog.findViewById(R.id.scroll_footer).setVisibility(View.GONE);
                    dialog.findViewById(R.id.footer).setVisibility(View.GONE);
                    dialog.findViewById(R.id.arrow_down).setVisibility(View.GONE);
                }
            }
            return dialog;
        } else if ("dialogAccountPreviewNoThanks".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // This notice's OK button only records the click.
            builder.setMessage(R.string.acct_preview_warning)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                        }
                    });
            return builder.create();
        } else if ("dialogAccountPreviewIWantThis".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // OK stores the preference that the user turned on the preview at login.
            builder.setMessage(R.string.acct_preview_details_saved)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            PreferencesHelper.setUserActivatedPreviewOnLogin(true);
                        }
                    });
            return builder.create();
        } else if ("dialogForPasswordExpired".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // Expired-password notice; its main button opens ResetPasswordActivity from the
            // hosting activity, and cancel only dismisses.
            builder.setMessage(R.string.auth_password_expired)
                    .setTitle(R.string.auth_password_expired_feedback)
                    .setPositiveButton(R.string.auth_change_password, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            startActivity(new Intent(getActivity(),
                                    ResetPasswordActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        } else if ("dialogForSha1Locked".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // The SHA-1 lock and SHA-1 expiry notices that follow use the same reset-password and
            // dismiss buttons, with their own messages and titles.
            builder.setMessage(R.string.auth_sha1_locked)
                    .setPositiveButton(R.string.reset_password, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            startActivity(new Intent(getActivity(),
                                    ResetPasswordActivity.class));
                        }
                    }).setNegativeButton(R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        } else if ("dialogForSha1Expired".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            builder.setTitle(R.string.auth_password_expired_feedback).setMessage(R.string.auth_sha1_expired)
                    .setPositiveButton(R.string.auth_change_password, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            startActivity(new Intent(getActivity(),
                                    ResetPasswordActivity.class));
                        }
                    }).setNegativeButton(R.string.cancel, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        } else if ("dialogForToManyLoginAttempts".equalsIgnoreCase(dialogId)) {
            // This id only calls JPActivity.getFlavor and builds nothing, so control falls through
            // to return the base class's dialog.
            JPActivity.getFlavor();
        } else if ("dialogOobeFingerPrintNotEnroll".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            // Fingerprint-not-enrolled notice; OK only records the click.
            builder.setMessage(R.string.user_has_not_enrolled_finger_print)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                        }
                    });
            return builder.create();
        } else if ("dialogFingerPrintTokenExpired".equalsIgnoreCase(dialogId)) {
            builder = new JPDialog.Builder(homeActivity);
            builder.setMessage(R.string.device_id_is_expires)
                    .setTitle(R.string.account_status)
                    .setPositiveButton(R.string.ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BehaviorAnalyticsAspect.getInstance();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                            // This OK cancels its own dialog, so onCancel runs. The
                            // "dialogFingerPrintTokenExpired" tag matches none of onCancel's
                            // branches, so only the base handling takes place.
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }
        // Reached for any id no branch handled, and for the login-attempts id.
        return originalDialog;
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        String dialogTag = getTag();
        if (dialogTag != null) {
            final HomeActivity activity = (HomeActivity) getActivity();
            if ("dialogCancelablePleaseWait".equalsIgnoreCase(dialogTag)) {

                // Cancelling the wait dialog while the preview is open also closes the preview
                // through the activity.
                if (activity.accountPreviewOpen) {
                    activity.cancelAccountPreviewDialog();
                }
            } else if ("dialogAccountPreview".equalsIgnoreCase(dialogTag)
                    || "dialogTurnOffQuickBalance".equalsIgnoreCase(dialogTag)) {

                activity.getApplication();
                // Detaches the session timer through a static method; the getApplication call
                // before it is not used.
                ChaseApplication.detachSessionTimer();

                boolean isPhoneLayout = !ChaseApplication.isTabletLayout();
                Configuration config = activity.getResources().getConfiguration();
                boolean portraitOrientation = config.orientation == Configuration.ORIENTATION_PORTRAIT;

                Display display = activity.getWindowManager().getDefaultDisplay();
                Animation animation;

                AnimationSet animationSet = new AnimationSet(true);

                // In portrait the keyboard is hidden and the preview list slides vertically from
                // an offset of the display height to 0. For example, on a 1080x1920 portrait
                // display it starts 1920 pixels below its place. In landscape it slides
                // horizontally from an offset of the display width.
                if (portraitOrientation) {
                    activity.hideKeyboard();
                    animation = new TranslateAnimation(0, 0, display.getHeight(), 0);
                } else {
                    animation = new TranslateAnimation(display.getWidth(), 0, 0, 0);
                }
                // The slide lasts 500 ms. The listener receives the orientation, display and
                // layout type for its own handling when the animation runs.
                animation.setDuration(500);
                animation.setAnimationListener(new HomeActivityDialogAnimationListener(activity, portraitOrientation, display, isPhoneLayout));
                animationSet.addAnimation(animation);
                // fillAfter keeps the animated view at its final position after the 500 ms ends.
                animationSet.setFillAfter(true);

                // Portrait and landscape use different list views, so the animated view is chosen
                // by orientation to match the translation above.
                activity.findViewById(portraitOrientation ? R.id.lv_account_preview : R.id.lv_account_preview_landscape).startAnimation(animationSet);
                // Both preview flags are cleared as soon as the animation starts, not when it
                // ends.
                activity.accountPreviewOpen = false;
                activity.accountPreviewWasOpen = false;
                // Any running account preview profile task is cancelled, so no late result arrives
                // for a preview that has just been closed.
                ArrayList<ActivityTask> tasks = activity.taskContext.getRunningTasks();

                for (ActivityTask task : tasks) {
                    if (task instanceof HomeActivity.AccountPreviewProfileTask) {
                        ((CancelablePleaseWaitTask) task).cancelTask();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String dialogTag = getTag();
        if (dialogTag != null) {
            final HomeActivity activity = (HomeActivity) getActivity();
            if ("dialogAccountPreview".equalsIgnoreCase(getTag())) {
                activity.loadAccountPreview();
            }
        }
    }
}
