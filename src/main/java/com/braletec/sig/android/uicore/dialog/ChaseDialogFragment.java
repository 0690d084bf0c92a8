/*
 * Shows a dialog described by a ChaseDialogBuilder and reports user actions as events on the
 * shared bus instead of through callbacks. show adds the fragment under the builder's tag.
 * onCreateDialog then reads the builder back from the arguments and builds one of three dialogs:
 * an indeterminate progress dialog, a full-screen transparent custom layout, or an AlertDialog
 * with an optional inflated view. addButtons wires the AlertDialog's own buttons, while bindLayout
 * fills a message view and buttons inside the inflated layout. onCancel and onDismiss close the
 * loop by posting a cancel event and restoring any orientation locked for the custom layout.
 */
package com.braletec.sig.android.uicore.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.R;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.event.DialogCancelEvent;

public class ChaseDialogFragment extends DialogFragment {
    /**
     * Stores the builder under the argument key that onCreateDialog reads. The fragment gets no
     * tag here, so a fragment that is not added with a tag, as show does, posts no cancel event.
     */
    public static ChaseDialogFragment newInstance(ChaseDialogBuilder dataFromModel) {
        ChaseDialogFragment frag = new ChaseDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("dataFromModel", dataFromModel);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments survive recreation of the fragment, so the same builder is read again after a
        // configuration change.
        final ChaseDialogBuilder data = (ChaseDialogBuilder)getArguments().getParcelable("dataFromModel");

        final Dialog dialog;
        View view = null;
        // indeterminateProgress is checked first, then customLayout; the AlertDialog path is taken
        // only when both are false.
        if (data.indeterminateProgress) {
            dialog = new ProgressDialog(getActivity());
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setMessage(data.message);
            // setCancelable sets the fragment's cancel behaviour, which the DialogFragment applies
            // to the dialog it shows.
            setCancelable(data.cancelable);
        } else if (data.customLayout) {
            dialog = new Dialog(getActivity());
            setCancelable(data.cancelable);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            view = LayoutInflater.from(getActivity()).inflate(data.layoutResId, null);
            dialog.setContentView(view);

            Window window = dialog.getWindow();
            // The window is full size, with no dimming and a transparent background, so the
            // inflated layout alone defines what is drawn.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            if (data.lockOrientation) {
                // The orientation lock is applied to the host activity, not to the dialog. The
                // previous orientation is kept in the arguments and restored on dismiss.
                if (!getArguments().containsKey("previousOrientation")) {
                    // Saved only once, so a dialog rebuilt after recreation does not record
                    // NOSENSOR as the orientation to restore.
                    getArguments().putInt("previousOrientation", getActivity().getRequestedOrientation());
                }
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }

            // devDialog is false here, so the buttons keep the text set in the layout and are only
            // made visible and clickable.
            bindLayout(data, dialog, view, false);
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (data.layoutResId != 0) {
                view = getActivity().getLayoutInflater().inflate(data.layoutResId, null);
                builder.setView(view);
                // With buttonsInLayout the layout supplies the buttons and bindLayout wires them;
                // otherwise the standard AlertDialog buttons are added. In this branch the message
                // is not passed to the builder, because bindLayout puts it into the layout's
                // message view.
                if (!data.buttonsInLayout) {
                    addButtons(data, builder);
                }
            } else {
                if (data.message != null) {
                    builder.setMessage(data.message);
                }

                addButtons(data, builder);
            }
            if (data.title != null) {
                builder.setTitle(data.title);
            }
            if (data.iconResId != 0) {
                builder.setIcon(data.iconResId);
            }
            setCancelable(data.cancelable);

            dialog = builder.create();
            // view stays null when no layout was inflated, and in that case bindLayout does
            // nothing.
            bindLayout(data, dialog, view, true);
        }

        if (data.customizeView) {
            // Lets a subscriber adjust the dialog before it is shown. view is null for the
            // progress dialog and for an alert without a layout.
            BusProvider.getBus().post(new CustomizeViewEvent(data.tag, dialog, view));
        }
        return dialog;
    }

    /**
     * Expects the view to hold R.id.dialog_message when a message is set. When buttonsInLayout is
     * true, it also expects the matching button id for each non-null button text. devDialog is
     * true only on the AlertDialog path, where button texts are replaced by the upper-cased
     * builder texts.
     */
    private void bindLayout(final ChaseDialogBuilder data, final Dialog dialog, View view, boolean devDialog) {
        if (view == null) {
            return;
        }
        if (data.message != null) {
            TextView textView = (TextView) view.findViewById(R.id.dialog_message);
            textView.setVisibility(View.VISIBLE);
            textView.setText(data.message);
        }
        if (data.buttonsInLayout) {
            if (data.positiveButtonText != null) {
                Button button = (Button) view.findViewById(R.id.dialog_positive_button);
                if (devDialog) {
                    button.setText(data.positiveButtonText.toUpperCase());
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive event carries the payload if present, else the intent, else
                        // nothing extra, so a builder with both sends only the payload.
                        if (data.payload != null) {
                            BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, dialog, data.payload));
                        } else if (data.intent != null) {
                            BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, dialog, data.intent));
                        } else {
                            BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, dialog));
                        }
                        // Buttons inside a layout are plain views, so each handler dismisses the
                        // dialog itself after posting.
                        dialog.dismiss();
                    }
                });
            }
            if (data.negativeButtonText != null) {
                Button button = (Button) view.findViewById(R.id.dialog_negative_button);
                if (devDialog) {
                    button.setText(data.negativeButtonText.toUpperCase());
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    BusProvider.getBus().post(new AlertDialogNegativeEvent(data.tag, dialog));
                        dialog.dismiss();
                    }
                });
            }
            if (data.neutralButtonText != null) {
                Button button = (Button) view.findViewById(R.id.dialog_neutral_button);
                if (devDialog) {
                    button.setText(data.neutralButtonText.toUpperCase());
                }
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.getBus().post(new AlertDialogNeutralEvent(data.tag, dialog));
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    private void addButtons(final ChaseDialogBuilder data, AlertDialog.Builder builder) {
        if (data.positiveButtonText != null) {
            builder.setPositiveButton(data.positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        // Unlike the layout buttons, these handlers do not call dismiss, because
                        // AlertDialog closes itself after one of its buttons is clicked.
                        public void onClick(DialogInterface dialog, int id) {
                            if (data.payload != null) {
                                BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, (Dialog) dialog, data.payload));
                            } else if (data.intent != null){
                                BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, (Dialog) dialog, data.intent));
                            } else {
                                BusProvider.getBus().post(new AlertDialogPositiveEvent(data.tag, (Dialog) dialog));
                            }
                        }
                    });
        }
        if (data.negativeButtonText != null) {
            builder.setNegativeButton(data.negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BusProvider.getBus().post(new AlertDialogNegativeEvent(data.tag, (Dialog) dialog));
                        }
                    });
        }
        if (data.neutralButtonText != null) {
            builder.setNeutralButton(data.neutralButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BusProvider.getBus().post(new AlertDialogNeutralEvent(data.tag, (Dialog) dialog));
                        }
                    });
        }
    }

    /**
     * The builder's tag becomes the fragment tag, which onCancel later uses to label the cancel
     * event. Committing with state loss allowed lets the dialog be requested even after the
     * activity has saved its state, but the fragment is then not kept in that saved state.
     */
    public static void show(final ChaseDialogBuilder builder, Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft;
        String tag = builder.tag;
        ChaseDialogFragment newFragment = ChaseDialogFragment.newInstance(builder);
        ft = fm.beginTransaction();
        ft.add(newFragment, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        Bundle args = getArguments();
        // Only the custom-layout branch with lockOrientation stores previousOrientation, so other
        // dialogs leave the activity's orientation untouched.
        if (activity != null && args != null && args.containsKey("previousOrientation")) {
            activity.setRequestedOrientation(args.getInt("previousOrientation"));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        String tag = getTag();
        // A cancel, such as a back press or an outside touch on a cancelable dialog, is reported
        // only for fragments added with a tag. Button clicks post their own events instead.
        if(tag != null) {
            BusProvider.getBus().post(new DialogCancelEvent(tag, (Dialog) dialog));
        }
    }
}
