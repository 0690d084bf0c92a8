package com.braletec.sig.android.util.text;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * Formats text as the user types, employer identification number
 */
public class TaxTextFormatWatcher implements TextWatcher {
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
	/**
	 * Maximum digit count, dashes excluded.
	 */
	private int maxLength = 9;

	/** {@inheritDoc} */
	public void beforeTextChanged (CharSequence source, int start, int count, int after) {
		if (!formatting) {
			int selectionStart = Selection.getSelectionStart(source);
			int selectionEnd = Selection.getSelectionEnd(source);
			if (source.length() > 1 && count == 1 && after == 0 && source.charAt(start) == '-' && selectionStart == selectionEnd) {
				//A single character is being deleted. We assume that the user is trying to delete a "-".
				deletingDash = true;
				dashPosition = start;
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
			// Removing only the dash would be undone by reformatting, so the neighbouring digit is
			// deleted: before it on backspace, after it on forward delete.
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
			// i stays put after a delete, because the following character moves into i.
			while (i < s.length()) {
				if (s.charAt(i) == '-') {
					s.delete(i, i + 1);
					continue;
				}
				i++;
			}

            //Truncate to the maximum length.
			if (s.length() > maxLength) {
				s.delete(maxLength, s.length());
			}

			// Truncation comes first, so the result is at most 10 characters: "123456789" becomes
			// "12-3456789".
			if (s.length() > 2) {
				s.insert(2, "-");
			}

			formatting = false;
		}
		//Eliminate altering the edit field text above triggering this call back again.
	}
}
