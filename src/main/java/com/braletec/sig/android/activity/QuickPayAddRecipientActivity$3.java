package com.braletec.sig.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.braletec.sig.android.util.StringUtil;

class QuickPayAddRecipientActivity$3
    implements TextWatcher
{

    final QuickPayAddRecipientActivity activity;
    private final String fieldKey;

    QuickPayAddRecipientActivity$3(QuickPayAddRecipientActivity activity, String fieldKey)
    {
        this.activity = activity;
        this.fieldKey = fieldKey;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        String email = charsequence.toString();
        // Calls hideIf(false) on this watcher's own row once the text is a non-empty valid email.
        // With overrideEmailTextWatcher set, this happens only in manage-recipient mode. Nothing
        // here ever hides the row again.
        if (QuickPayAddRecipientActivity.isValidEmail(email) && StringUtil.isNotEmpty(email) && (!activity.overrideEmailTextWatcher || activity.manageRecipient))
        {
            activity.detailView.getRow(fieldKey).hideIf(false);
            activity.detailView.refreshLayout();
        }
    }
}
