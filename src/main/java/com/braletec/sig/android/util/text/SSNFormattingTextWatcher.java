package com.braletec.sig.android.util.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Formats digits as "123-45-6789". For "123456789", a dash goes in at 3, then at 6 in the
 * lengthened text. Length is not capped.
 */
public class SSNFormattingTextWatcher implements TextWatcher {

    /**
     * When true, formatting is active.
     */
    private boolean formatting;

    /**
     * When cursor is at the dash when deleting.
     */
    private boolean deletingDash;

    /**
     *  Position of the dash being deleted.
     */
    private int dashPosition;

    /**
     * When true, the cursor is behind the dash, not in front.
     */
    private boolean cursorAfterDash;

    /** {@inheritDoc} */
    public void beforeTextChanged (CharSequence source, int start, int count, int after) {
        // The formatting flag makes changes made by afterTextChanged itself skip this bookkeeping.
        if (!formatting) {
            int selectionStart = Selection.getSelectionStart(source);
            int selectionEnd = Selection.getSelectionEnd(source);
            // Only a single-character deletion of a dash with a collapsed cursor counts.
            // Selections and insertions clear the flag.
            if (source.length() > 1 && count == 1 && after == 0 && source.charAt(start) == '-' && selectionStart == selectionEnd) {
                //A single character is being deleted. We assume that the user is trying to delete a "-".
                deletingDash = true;
                dashPosition = start;
                // This is true for backspace, where the cursor sits right after the dash, and
                // false for forward delete.
                cursorAfterDash = selectionStart == start + 1;
            } else {
                deletingDash = false;
            }
        }
    }

    /** {@inheritDoc} */
    public void onTextChanged (CharSequence s, int start, int before, int count) {
        //Not using this method.
    }

    /** {@inheritDoc} */
    public void afterTextChanged (Editable s) {
        if (!formatting) {
            formatting = true;
            // Removing only the dash would be undone by reformatting, so the adjacent digit goes
            // too. Backspace removes the digit before the dash. Forward delete removes the one
            // that shifted into dashPosition. A dash at 0 has no digit before it.
            if (deletingDash && dashPosition > 0) {
                if (cursorAfterDash) {
                    if (dashPosition - 1 < s.length()) {
                        s.delete(dashPosition - 1, dashPosition);
                    }
                } else {
                    if (dashPosition < s.length()) {
                        s.delete(dashPosition, dashPosition+1);
                    }
                }
            }

            //Remove any existing '-'
            int i = 0;
            // i is not advanced after a delete, because the next character has shifted into i.
            while (i < s.length()) {
                if (s.charAt(i) == '-') {
                    s.delete(i, i + 1);
                    continue;
                }
                i++;
            }

            if (s.length() > 3) {
                s.insert(3, "-");
            }
            if (s.length() > 6) {
                s.insert(6, "-");
            }
            formatting = false;
        }
        //Eliminate altering the edit field text above triggering this call back again.
    }
}
