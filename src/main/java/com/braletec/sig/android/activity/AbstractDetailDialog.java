/*
 * Builds the confirmation dialogs of a detail screen from a dialog id and wires each button to
 * cancel or edit callbacks on an AbstractDetailActivity. newInstance stores the id in the
 * arguments under "jpDialogId". createDialog later receives an id, returns the matching dialog,
 * and fetches its texts through getDetailText. Two builders are used: a two-button
 * JPDialog.Builder for single-choice prompts, and a vertical three-button builder for choices
 * about repeating transactions.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.DismissDialogListener;
import com.braletec.sig.android.view.JPDialog;

public class AbstractDetailDialog
        extends JPDialogFragment {

    protected static AbstractDetailDialog newInstance(String dialogId) {

        AbstractDetailDialog f = new AbstractDetailDialog();
        Bundle args = new Bundle();
        args.putString("jpDialogId", dialogId);
        f.f(args);
        return f;
    }

    @Override
    protected final Dialog createDialog(String id, Bundle args) {

        // The cast throws ClassCastException unless the object is an AbstractDetailActivity, whose
        // getCancelListener, getDetailText and startEdit every branch except the last depends on.
        final AbstractDetailActivity activity = (AbstractDetailActivity) D;
        // Both builders are created on every call, though each branch uses only one of them.
        JPDialog.VerticalButtonDialogBuilder cancelRecurringTransactionBuilder =
                new JPDialog.VerticalButtonDialogBuilder(D);
        JPDialog.Builder builder = new JPDialog.Builder(D);
        // Stays null for an id that matches no branch, so an unknown id yields a null dialog.
        Dialog recurringDialog = null;

        // Ids are compared case-insensitively. A one-time cancel uses getCancelListener(true), the
        // same flag as skipping a single occurrence below.
        if ("dialogCancelOptionsOneTime".equalsIgnoreCase(id)) {
            builder.setCancelable(true)
                    .setPositiveButton(activity.getDetailText(DetailResource.CANCEL_BUTTON_TEXT),
                            activity.getCancelListener(true))
                    .setNegativeButton(activity.getDetailText(DetailResource.DO_NOT_CANCEL_BUTTON_TEXT),
                            new DismissDialogListener())
                    .setMessage(activity.getDetailText(DetailResource.CANCEL_SINGLE_WARNING));
            recurringDialog = builder.create();

        } else if ("dialogCancelOptionsRepeating".equalsIgnoreCase(id)) {
            cancelRecurringTransactionBuilder.cancelable = true;

            // Three stacked choices: skip one occurrence with getCancelListener(true), cancel all
            // with getCancelListener(false), or dismiss with no change.
            cancelRecurringTransactionBuilder
                    .addPrimaryButton(activity.getDetailText(DetailResource.SKIP_BUTTON_TEXT), activity.getCancelListener(true))
                    .addSecondaryButton(activity.getDetailText(DetailResource.CANCEL_ALL_BUTTON_TEXT),
                            activity.getCancelListener(false))
                    .addCancelButton(activity.getDetailText(DetailResource.MAKE_NO_CHANGES_BUTTON_TEXT),
                            new DismissDialogListener())
                    .setMessageText(activity.getDetailText(DetailResource.CANCEL_REOCURRING_WARNING));
            recurringDialog = cancelRecurringTransactionBuilder.build();

        } else if ("dialogEditRepeating".equalsIgnoreCase(id)) {
            cancelRecurringTransactionBuilder.cancelable = true;

            // Mirrors the cancel case, with startEdit(true) for one occurrence and
            // startEdit(false) for all. Each listener records the click for analytics, starts the
            // edit, then dismisses the dialog.
            cancelRecurringTransactionBuilder
                    .addPrimaryButton(activity.getDetailText(DetailResource.EDIT_ONE),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    BehaviorAnalyticsAspect.aspectOf();
                                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                                    activity.startEdit(true);
                                    dialog.dismiss();
                                }
                            })
                    .addSecondaryButton(activity.getDetailText(DetailResource.EDIT_ALL),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    BehaviorAnalyticsAspect.aspectOf();
                                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
                                    activity.startEdit(false);
                                    dialog.dismiss();
                                }
                            })
                    .addCancelButton(activity.getDetailText(DetailResource.MAKE_NO_CHANGES_BUTTON_TEXT),
                            new DismissDialogListener())
                    .setMessageText(activity.getDetailText(DetailResource.EDIT_REPEATING_MESSAGE));
            recurringDialog = cancelRecurringTransactionBuilder.build();

        } else if ("dialogCancelAllConfirm".equalsIgnoreCase(id)) {
            // A plain acknowledgment with a single OK button; its texts come from fixed string
            // resources rather than getDetailText.
            builder.setCancelable(true)
                    .setPositiveButton(R.string.ok, new DismissDialogListener())
                    .setMessage(R.string.edit_cancel_all_warning);
            recurringDialog = builder.create();
        }

        return recurringDialog;
    }
}
