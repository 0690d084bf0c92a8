/*
 * Builds the app's alert dialogs in two ways. Builder is a thin AlertDialog.Builder that keeps the
 * message it was given in a public field and reports itself to BehaviorAnalyticsAspect after every
 * setMessage call. VerticalButtonDialogBuilder collects a title, a message, a cancel flag and up
 * to three labelled buttons in its fields. Its create() then inflates jp_dialog_item, wraps it in
 * a plain AlertDialog and wires only the buttons whose text was set. Setters can be called in any
 * order before create(), and values set afterwards do not reach a dialog that is already built.
 */
package com.braletec.sig.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

public class JPDialog extends AlertDialog
{
    protected JPDialog()
    {
        super(null);
    }

    public static class Builder extends android.app.AlertDialog.Builder
    {
        public final Activity activity;
        /**
         * Set by both setMessage overloads. After setMessage(int) it holds the resolved string,
         * never the resource id.
         */
        public CharSequence message;

        public Builder(Activity activity)
        {
            super(activity);
            this.activity = activity;
        }

        public AlertDialog.Builder setMessage(int messageId)
        {
            // The try/finally makes the tracking call run even when getString throws for an
            // unknown id; the exception still propagates after tracking.
            try
            {
                message = activity.getString(messageId);
                return super.setMessage(messageId);
            }
            finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackDialogBuilder(this);
            }
        }

        public AlertDialog.Builder setMessage(CharSequence message)
        {
            // The parameter shadows the field, so this reassignment sends an empty string instead
            // of null to both the field and the framework builder.
            if(message == null)
                message = "";
            try
            {
                this.message = message;
                return super.setMessage(message);
            }
            finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackDialogBuilder(this);
            }
        }

        public AlertDialog.Builder setTitle(CharSequence title)
        {
            return super.setTitle(title);
        }

        public AlertDialog create()
        {
            return super.create();
        }
    }

    /**
     * The fields are public and may also be assigned directly. cancelable stays false unless
     * assigned, because no setter exists for it.
     */
    public static class VerticalButtonDialogBuilder
    {
        public final JPActivity activity;
        public DialogInterface.OnClickListener firstButtonListener;
        public CharSequence firstButtonText;
        public String message;
        public DialogInterface.OnClickListener secondButtonListener;
        public CharSequence secondButtonText;
        public DialogInterface.OnClickListener thirdButtonListener;
        public CharSequence thirdButtonText;
        /**
         * May be plain text or HTML; create() chooses between them with StringUtil.isHtml.
         */
        public String title;
        public boolean cancelable;

        public VerticalButtonDialogBuilder(JPActivity activity)
        {
            this.activity = activity;
        }

        /**
         * Unlike the other setters, this one reports the builder to the tracker. It does so in
         * finally, so the report happens even if the string lookup fails.
         */
        public final VerticalButtonDialogBuilder setMessage(int messageId)
        {
            try
            {
                message = activity.getString(messageId);
            }
            finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackVerticalDialogBuilder(this);
            }
            return this;
        }

        public final VerticalButtonDialogBuilder setTitle(int titleId)
        {
            title = activity.getString(titleId);
            return this;
        }

        public final VerticalButtonDialogBuilder setFirstButton(int textId, DialogInterface.OnClickListener onClickListener)
        {
            // Button labels are read with getText, which keeps styling from the string resource,
            // whereas title and message go through getString as plain strings.
            firstButtonText = activity.getText(textId);
            firstButtonListener = onClickListener;
            return this;
        }

        public final VerticalButtonDialogBuilder setSecondButton(int textId, DialogInterface.OnClickListener onClickListener)
        {
            secondButtonText = activity.getText(textId);
            secondButtonListener = onClickListener;
            return this;
        }

        public final VerticalButtonDialogBuilder setThirdButton(int textId, DialogInterface.OnClickListener onClickListener)
        {
            thirdButtonText = activity.getText(textId);
            thirdButtonListener = onClickListener;
            return this;
        }

        public final android.app.AlertDialog create()
        {
            // Given the field's declared type, the instanceof test holds for any non-null
            // activity, so the activity's own inflater is used.
            View view = (activity instanceof JPActivity ? activity.getLayoutInflater() : LayoutInflater.from(activity)).inflate(R.layout.jp_dialog_item, null);
            TextView messageView = (TextView)view.findViewById(R.id.message);
            messageView.setText(message);
            // The title is parsed as HTML only when StringUtil.isHtml says so. Unless cancelable is
            // set, the back key does not close it; every button dismisses it.
            android.app.AlertDialog dialog = (new android.app.AlertDialog.Builder(activity)).setTitle(StringUtil.isHtml(title) ? Html.fromHtml(title) : title).setView(view).setCancelable(cancelable).create();
            // Buttons are wired after create() because their click handlers need the finished
            // dialog to pass to the listener and to dismiss. A button whose text is null is left
            // as the layout defines it.
            if(firstButtonText != null)
                setButton(view, dialog, com.braletec.sig.android.R.id.button1, firstButtonText, firstButtonListener);
            if(secondButtonText != null)
                setButton(view, dialog, com.braletec.sig.android.R.id.button2, secondButtonText, secondButtonListener);
            if(thirdButtonText != null)
                setButton(view, dialog, com.braletec.sig.android.R.id.button3, thirdButtonText, thirdButtonListener);
            return dialog;
        }

        /**
         * Makes the button visible, labels it and routes its clicks: first the tracker, then the
         * caller's listener with the dialog and the button's view id as the which argument, then
         * dismiss. The dialog therefore closes even when no listener was given.
         */
        private void setButton(View view, final android.app.AlertDialog alertDialog, int buttonId, CharSequence text, final DialogInterface.OnClickListener onClickListener)
        {
            Button button = (Button)view.findViewById(buttonId);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View clickedButton)
                {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(clickedButton);
                    if(onClickListener != null)
                        onClickListener.onClick(alertDialog, clickedButton.getId());
                    alertDialog.dismiss();
                    return;
                }

            });
        }

    }

}
