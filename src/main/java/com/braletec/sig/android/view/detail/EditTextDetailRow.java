/*
 * A detail row with a labelled EditText. Fluent with* methods store input rules, icon, message and
 * highlight in fields, and onRowViewCreated applies them to the view. formatType picks a preset:
 * configureInput uses it for allowed characters, length limit and input type; addFormattingWatcher
 * uses it for a phone or zip formatter; isValid uses it to choose a check. Required rows also
 * report edits to DetailViewRequiredFieldValidator through attachRequiredKeyListener.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EditTextDetailRow extends AbstractDetailRow {

	protected String frameDescription;
	/**
	 * Zero means no length filter. configureInput overwrites this for formats 4, 5, 8 and 9.
	 */
	public int maxLength = 0;
	/**
	 * Preset selector read by configureInput, addFormattingWatcher and isValid. Zero and unlisted
	 * values get no preset.
	 */
	protected int formatType = 0;
	public boolean singleLine = false;
	/** IME options for the value's EditText, 0 keeps the layout's. */
	private int imeOptions = 0;
	private boolean horizontallyScrolling = true;
	/**
	 * -1 keeps the layout's line counts. Format 2 turns on multi-line input only when a positive
	 * min or max line count is set.
	 */
	private int maxLines = -1;
	private int minLines = -1;
	/**
	 * -1 keeps the layout's typeface style, and any other value is passed to setTypeface.
	 */
	private int textStyle = -1;
	protected String messageText = "";
	protected boolean highlighted = false;
	protected boolean hasIcon = false;
	protected int iconResId = -1;

	/**
	 * Whitelist enforced by an input filter, and configureInput replaces it for several formats. A
	 * blank value adds no filter.
	 */
	public String allowedCharacters = "";
	/**
	 * When true, setAccessibility skips the parent's default setup.
	 */
	public boolean customAccessibility;

	@Override
	void setDisplayValue(Object valueObj) {
		String value = (String) valueObj;
		((EditText) rowView.findViewById(valueViewId)).setText(value);
	}

	@Override
	public void setValue(Object valueObj) {
		String value = (String) valueObj;
		((EditText) rowView.findViewById(valueViewId)).setText(value);
	}

	public EditTextDetailRow(int labelId, String value) {
		super(labelId, value);
	}

	public EditTextDetailRow(String label, String value) {
		super(label, value);
	}

	public EditTextDetailRow(String label, String value, String messageText) {
		super(label, value);
		this.messageText = messageText;
	}

	public EditTextDetailRow(String label) {
		this(label, "");
	}

	public EditTextDetailRow() {
		this(getString(R.string.edit_text_detail_row_text), "");
	}

	@Override
	public int getLayout() {
		return R.layout.detail_row_edit_text;
	}

	@Override
	public Object getValue() {
		// Returns the EditText's Editable itself, so a caller holding it sees later edits.
		return ((EditText) rowView.findViewById(valueViewId)).getText();
	}

	public final EditText getValueView() {
		return (EditText) rowView.findViewById(valueViewId);
	}

	public final TextView getLabelView() {
		return (TextView) rowView.findViewById(R.id.label);
	}

	public final View getInfoIconView() {
		return rowView.findViewById(R.id.info_icon);
	}

	public final View getIconView() {
		return rowView.findViewById(R.id.icon);
	}

	public final void setLabelVisibility(int visibility) {
		rowView.findViewById(R.id.label).setVisibility(visibility);
	}

	/**
	 * Changes both the stored label and the visible label view, so unlike the field-only with*
	 * setters it needs the row view to exist already.
	 */
	public final EditTextDetailRow withLabel(String newLabel) {
		setLabel(newLabel);
		((TextView) rowView.findViewById(R.id.label)).setText(newLabel);
		return this;
	}

	@Override
	protected void onRowViewCreated(Context context) {
		try {
			final String label = getLabel();
			((EditText) rowView.findViewById(valueViewId)).setHint(hint);
			((EditText) rowView.findViewById(valueViewId)).setContentDescription(label);

			// The label becomes the field's tag only when it is not blank.
			if (StringUtil.isNotBlank(label)) {
				((EditText) rowView.findViewById(valueViewId)).setTag(label);
			}

			// configureInput sets the character and length limits that the zip and phone
			// formatters must fit. For example, typing 123456789 in format 4 becomes 12345-6789,
			// exactly the 10 characters allowed.
			configureInput();
			addFormattingWatcher();
			if (imeOptions != 0) {
				((EditText) rowView.findViewById(valueViewId)).setImeOptions(imeOptions);
			}

			final TextView messageTextView = (TextView) rowView.findViewById(R.id.message);
			if (StringUtil.isNotBlank(messageText)) {
				messageTextView.setText(messageText);
				messageTextView.setVisibility(View.VISIBLE);
			}
			if (hasIcon) {
				rowView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
				rowView.findViewById(R.id.icon).setBackgroundResource(iconResId);
				if (frameDescription != null) {
					rowView.findViewById(R.id.icon).setContentDescription(frameDescription);
				}
			}

			// Highlighting darkens the text and the message. An email row (format 9) also shows
			// the info icon and forces email input. Other formats get a right margin on the value
			// frame instead, and this cast requires that frame's layout params to be
			// RelativeLayout params.
			if (highlighted) {
				context.getResources();
				((EditText) rowView.findViewById(valueViewId)).setTextColor(0xFF414042);
				messageTextView.setTextColor(0xFF414042);

				if (formatType == 9) {
					rowView.findViewById(R.id.info_icon).setVisibility(View.VISIBLE);
					((EditText) rowView.findViewById(valueViewId)
							).setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				} else {
					int rightMargin = context.getResources().getDimensionPixelSize(
							R.dimen.x_large_padding);
					LinearLayout valueFrame = (LinearLayout) rowView
							.findViewById(R.id.value_frame);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) valueFrame
							.getLayoutParams();
					lp.setMargins(0, 0, rightMargin, 0);
					valueFrame.setLayoutParams(lp);
				}
			}
		} finally {
			// Sits in finally so the row is tracked even if setup throws.
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	protected void setAccessibility() {
		if(!customAccessibility){
			super.setAccessibility();
		}
	}

	@Override
	protected void setSubViewContentDescription() {
		final EditTextDetailRow row = this;
		ViewCompat.setAccessibilityDelegate((EditText) rowView.findViewById(valueViewId),
				new AccessibilityDelegateCompat() {
					@Override
					public boolean performAccessibilityAction(View view, int eventType, Bundle args) {
						super.performAccessibilityAction(view, eventType, args);
						// Joins label, then text (or the hint when the text is blank), then
						// message, with no separators. For example, label "Name" with text "Ann"
						// gives "NameAnn".
						view.setContentDescription(new StringBuilder().append(row.getLabel())
								.append(StringUtil.isNotBlank(row.getValueView().getText().toString()) ? row.getValueView().getText().toString() : row.getHint())
								.append(StringUtil.isNotBlank(row.messageText) ? row.messageText : ""));
						return true;
					}
				});
	}

	protected final void addFormattingWatcher() {
		TextWatcher formattingWatcher = null;
		// Only format 5 (phone) and format 4 (zip) get a formatter, and both then switch the
		// keyboard to the phone input class.
		switch (formatType) {
		case 5:
			formattingWatcher = new PhoneNumberFormattingTextWatcher();
			break;
		case 4:
			formattingWatcher = new ZipCodeFormattingTextWatcher();
			break;
		}
		if (formattingWatcher != null) {
			((EditText) rowView.findViewById(valueViewId)).addTextChangedListener(formattingWatcher);
			((EditText) rowView.findViewById(valueViewId)).setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	protected final void configureInput() {
		List<InputFilter> filterList = new ArrayList<InputFilter>();
		switch (formatType) {
		case 1:
			((EditText) rowView.findViewById(valueViewId)).setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
			allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 .,()-'";
			if (minLines <= 0 && maxLines <= 0) {
				break;
			}
			((EditText) rowView.findViewById(valueViewId)).setInputType(
					((EditText) rowView.findViewById(valueViewId)).getInputType()
							| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			break;
		case 3:
			allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 -";
			break;
		case 4:
			allowedCharacters = "1234567890-";
			maxLength = 10;
			break;
		case 5:
			allowedCharacters = "1234567890-() ";
			// 14 fits a formatted ten-digit number such as (555) 555-5555.
			maxLength = 14;
			((EditText) rowView.findViewById(valueViewId)).setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackKeyEvent(view, keyCode, keyEvent);
					final EditText et = (EditText) view;
					// True when the cursor is at the very start of the text, which is the only
					// place where the 1 key gets swallowed.
					final boolean shouldIgnore = et.getSelectionStart() == 0;
					// Returning true consumes the key. For example, "(555) 555-5555" strips to ten
					// digits, so any further digit key is dropped, and so is any digit once the
					// text is longer than 14 characters.
					final Editable input = et.getText();

					// Blocks digits once the number is full, and a leading "1"
					return (et.getText().toString().replaceAll("[^\\d]", "").length() >= 10
							&& (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9))
							|| (input.length() > 14
							&& (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9))
							|| (shouldIgnore && keyCode == KeyEvent.KEYCODE_1);
				}
			});
			break;
		case 6:
			allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 !$%()-':;?.,";
			break;
		case 7:
			allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890  .?!$%\\/(),;:'-";
			break;
		case 8:
			allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 .,()-'";
			maxLength = 32;
			break;
		case 9:
			maxLength = 64;
			break;
		case 11:
			((EditText) rowView.findViewById(valueViewId)).setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		default:
			break;
		}

		// All filters collect in one list that is set at the end, replacing the layout's own
		// filters.
		if (maxLength > 0) {
			filterList.add(new InputFilter.LengthFilter(maxLength));
		}

		if (StringUtil.isNotBlank(allowedCharacters)) {
			final EditTextDetailRow row = this;
			// Rejects an inserted chunk whole if any character falls outside the whitelist.
			// Pasting "ab#" in format 3 inserts nothing, while "ab" passes unchanged because null
			// keeps the source. The whitelist is read on each call, so later changes to it take
			// effect.
			filterList.add(new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
					for (int i = start; i < end; i++) {
						if (row.allowedCharacters.indexOf(source.charAt(i)) == -1) {
							return "";
						}
					}
					return null;
				}
			});
		}

		if (singleLine) {
			((EditText) rowView.findViewById(valueViewId)).setSingleLine();
		}

		if (maxLines != -1) {
			((EditText) rowView.findViewById(valueViewId)).setMaxLines(maxLines);
		}

		if (minLines != -1) {
			((EditText) rowView.findViewById(valueViewId)).setMinLines(minLines);
		}

		if (textStyle != -1) {
			((EditText) rowView.findViewById(valueViewId)).setTypeface(null, textStyle);
		}

		((EditText) rowView.findViewById(valueViewId)).setHorizontallyScrolling(horizontallyScrolling);

		((EditText) rowView.findViewById(valueViewId)
				).setFilters(filterList.toArray(new InputFilter[filterList.size()]));
	}

	/**
	 * Formats a zip code as five characters, a dash, then the rest, by stripping all dashes and
	 * reinserting one after the fifth character. beforeTextChanged notes when one dash is deleted
	 * with no selection. afterTextChanged then also removes the neighbouring character, so that
	 * deleting the dash is not undone by reformatting.
	 */
	private class ZipCodeFormattingTextWatcher implements TextWatcher {
		/**
		 * Set while afterTextChanged edits the text, so the callbacks triggered by its own edits
		 * return early.
		 */
		private boolean formatting;

		private boolean dashDeleted;
		private int dashIndex;
		private boolean cursorAfterDash;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (formatting) {
				return;
			}

			int selStart = Selection.getSelectionStart(s);
			int selEnd = Selection.getSelectionEnd(s);

			if (s.length() > 1 && count == 1 && after == 0 && s.charAt(start) == '-'
					&& selStart == selEnd) {
				dashDeleted = true;
				dashIndex = start;
				cursorAfterDash = (selStart == start + 1);
			} else {
				dashDeleted = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (formatting) {
				return;
			} else {
				formatting = true;
			}

			// Example: backspace at the dash of "12345-6789" leaves "123456789" with dashIndex 5.
			// Deleting index 4 gives "12346789", and re-dashing gives "12346-789".
			if (dashDeleted && dashIndex > 0) {
				if (cursorAfterDash) {
					if (dashIndex - 1 < s.length()) {
						s.delete(dashIndex - 1, dashIndex);
					}
				} else {
					if (dashIndex < s.length()) {
						s.delete(dashIndex, dashIndex + 1);
					}
				}
			}

			int i = 0;
			while (i < s.length()) {
				if (s.charAt(i) == '-') {
					s.delete(i, i + 1);
				} else {
					i++;
				}
			}

			// For example, "123456" becomes "12345-6", while five or fewer characters get no dash.
			if (s.length() > 5) {
				s.insert(5, "-");
			}

			formatting = false;
		}
	}

	public final void hideMessage() {
		((TextView) rowView.findViewById(R.id.message)).setVisibility(View.GONE);
	}

	public final void showMessage() {
		((TextView) rowView.findViewById(R.id.message)).setVisibility(View.VISIBLE);
	}

	public final EditTextDetailRow withHighlight() {
		this.highlighted = true;
		return this;
	}

	public final EditTextDetailRow withImeOptions(int imeOptions) {
		this.imeOptions = imeOptions;
		return this;
	}

	public final EditTextDetailRow withFormat(int formatType) {
		this.formatType = formatType;
		return this;
	}

	public final EditTextDetailRow withIcon(String frameDescription) {
		this.hasIcon = true;
		this.iconResId = R.drawable.ic_icon_res_id;
		this.frameDescription = frameDescription;
		return this;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}

		// A blank optional row passes. Otherwise formats 4, 5, 9, 10 and 11 use a StringUtil
		// check, and any other format passes once the parent check has.
		String stringValue = getStringValue();
		if (!getIsRequired() && StringUtil.isBlank(stringValue)) {
			// If empty and not required, consider ok
			return true;
		}

		switch (formatType) {
		case 4:
			return StringUtil.isValidZipCode(stringValue);
		case 5:
			return StringUtil.isValidPhoneNumber(stringValue);
		case 9:
			return StringUtil.isValidEmail(stringValue);
		case 10:
			return StringUtil.isValidCode(stringValue);
		case 11:
			return StringUtil.isValidPassword(stringValue);
		default:
			return true;
		}
	}

	@Override
	public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher mWatcher) {
		// Only rows that are required, or custom-required, report edits to the validator, and
		// other rows are never watched.
		if (getIsRequiredOrRequiredCustom()) {
			((EditText) rowView.findViewById(valueViewId)).addTextChangedListener(mWatcher);
		}
	}
}
