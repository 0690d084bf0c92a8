/*
 * Factory helpers that fill a ChaseDialogBuilder for common dialogs (progress, OK message, call
 * prompt, intent prompt and fixed notices), using the activity only to look up string resources.
 * The results are meant for ChaseDialogFragment, which turns the tag, texts and payload into a
 * dialog and bus events. createWithCall and createWithIntent start from createMessage and then
 * replace its button setup.
 */
package com.braletec.sig.android.uicore.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.braletec.sig.android.activity.PaperlessInterceptSettingsActivity;
import com.braletec.sig.android.uicore.R;
import com.braletec.sig.android.util.StringUtil;

public class CoreDialogUtil {

    public static ChaseDialogBuilder createPleaseWait(Activity activity, boolean cancelable) {
        ChaseDialogBuilder chaseDialogBuilder = new ChaseDialogBuilder();
        // The tag is fixed, so every wait dialog posts its cancel event under the same name.
        chaseDialogBuilder.tag = "dialogPleaseWait";
        chaseDialogBuilder.indeterminateProgress = true;
        chaseDialogBuilder.cancelable = cancelable;
        chaseDialogBuilder.message = activity.getString(R.string.please_wait_message);
        return chaseDialogBuilder;
    }

    public static ChaseDialogBuilder createOkDialog(Activity activity, String tag, String title, String message, boolean cancelable) {
        ChaseDialogBuilder chaseDialogBuilder = new ChaseDialogBuilder();
        chaseDialogBuilder.tag = tag;
        chaseDialogBuilder.title = title;
        chaseDialogBuilder.cancelable = cancelable;
        chaseDialogBuilder.message = message;
        chaseDialogBuilder.positiveButtonText = activity.getString(R.string.button_ok);
        return chaseDialogBuilder;
    }

    public static ChaseDialogBuilder createMessage(Activity activity, String tag, String title, String message) {
        ChaseDialogBuilder chaseDialogBuilder = new ChaseDialogBuilder();
        // The regex matches a single-line message containing something like <b>. For example, "Tap
        // <b>here</b>" becomes "Tap here", because toString drops the markup. Since . does not
        // match line breaks, a message that spans several lines is kept as raw text.
        if (message != null && message.matches(".*\\<[^>]+>.*")) {
            //The message contains valid HTML tags
            chaseDialogBuilder.message = message == null ? null : (Html.fromHtml(message).toString());
        } else {
            //The message does not contain any html tags
            chaseDialogBuilder.message = message;

        }
        // A blank title leaves title null, so no title is set on the alert.
        if (StringUtil.isNotBlank(title)) {
            chaseDialogBuilder.title = title;
        }
        chaseDialogBuilder.tag = tag;
        chaseDialogBuilder.positiveButtonText = activity.getString(R.string.button_ok);
        return chaseDialogBuilder;
    }

    public static ChaseDialogBuilder createWithCall(Activity activity, String tag, String title, String message, String phone) {
        ChaseDialogBuilder chaseDialogBuilder = createMessage(activity, tag, title, message);
        if (StringUtil.isNotBlank(phone)) {
            // The phone string becomes the payload, so the positive event carries it. Without a
            // non-blank phone, the dialog stays a plain OK message.
            chaseDialogBuilder.positiveButtonText = activity.getString(R.string.dialog_call);
            chaseDialogBuilder.payload = phone;
            chaseDialogBuilder.negativeButtonText = activity.getString(R.string.dialog_not_now);
        }
        return chaseDialogBuilder;
    }

    public static ChaseDialogBuilder createWithIntent(Activity activity, String tag, String title, String message, Intent intent) {
        ChaseDialogBuilder chaseDialogBuilder = createMessage(activity, tag, title, message);
        // The positive event then carries this intent, since createMessage leaves payload null.
        if (intent != null) {
            chaseDialogBuilder.positiveButtonText = activity.getString(R.string.button_ok);
            chaseDialogBuilder.intent = intent;
        }
        return chaseDialogBuilder;
    }

    public static ChaseDialogBuilder createRootMalwareWarning(Activity activity) {
        // Not cancelable and without a title, so the user closes it with the OK button.
        return createOkDialog(activity, "dialogRootMalwareWarning", null,
                activity.getString(R.string.rjm_error_message), false);
    }

    /**
     * Only getString is used from the activity. The dialog has a fixed tag and a single OK button.
     */
    public static ChaseDialogBuilder createPaperlessConsent(PaperlessInterceptSettingsActivity activity) {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "dialogPaperlessConsent";
        builder.cancelable = true;
        builder.message = activity.getString(R.string.settings_paperless_notification);
        builder.positiveButtonText = activity.getString(R.string.button_ok);
        return builder;
    }
}
