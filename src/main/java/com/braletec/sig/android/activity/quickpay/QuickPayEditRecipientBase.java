/*
 * Shared base for the QuickPay add/edit-recipient screens. It builds an editable list of five
 * email rows (EMAIL_1 to EMAIL_5, only the first shown at start) plus a PHONE_NUMBER row, keeps
 * their values across re-creation, and validates them. Field values, the nickname, its visibility,
 * the duplicate choice and the server response are written in onSaveInstanceState, read into
 * fields in onAuthenticatedCreate, and pushed back into the views in onAuthenticatedResume. For
 * that to work, addRecipientView must have built detailView before resume runs. Subclasses supply
 * onFieldsReady and createEmailWatcher; the watchers reveal later rows, and each row's info icon
 * deletes an address and closes the gap.
 */
package com.braletec.sig.android.activity.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.quickpay.IQuickPayEditRecipientBaseContract;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.EditDetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.EditTextDetailSingleRow;

import java.util.HashMap;
import java.util.regex.Pattern;

public abstract class QuickPayEditRecipientBase extends AuthenticatedNavDrawerActivity implements IQuickPayEditRecipientBaseContract
{
	protected static final HashMap<String, String> pendingValues = new HashMap<String, String>();
	protected EditDetailView detailView;
	/**
	 * Only carried through the Bundle under the key "response" in the shown code.
	 */
	private QuickPayAddEditRecipientResponse addEditResponse;
	private String duplicateChoiceKey = "duplicate_choice";
	private String duplicateChoice = "";

	private String nicknameVisibilityKey = "nickname_visibility";
	private boolean nicknameVisible = false;

	private String nicknameEnteredKey = "nickname_entered";
	private String nickname = null;

	private String emailsEnteredKey = "emails_entered";
	/**
	 * Slot i mirrors row EMAIL_(i+1); these are the values onAuthenticatedResume writes back into
	 * the rows.
	 */
	protected String[] emailAddresses = new String[5];

	private String phoneNumberEnteredKey = "phone_number_entered";
	protected String phoneNumber = null;

	@Override
	public void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);
		// Runs after inflation but before any saved state is read.
		onFieldsReady();

		if (savedInstanceState != null)
		{
			addEditResponse = (QuickPayAddEditRecipientResponse) savedInstanceState.getSerializable("response");

			// The nickname and duplicate choice are read only when the visibility flag was saved,
			// which onSaveInstanceState does only while the nickname frame was visible; otherwise
			// duplicateChoice keeps its empty default.
			if (savedInstanceState.getBoolean(nicknameVisibilityKey, false))
			{
				nicknameVisible = true;

				// A blank saved nickname leaves the field null.
				if (StringUtil.isNotBlank(savedInstanceState.getString(nicknameEnteredKey)))
				{
					nickname = savedInstanceState.getString(nicknameEnteredKey);
				}
				duplicateChoice = savedInstanceState.getString(duplicateChoiceKey);
			}

			// Replaces the whole array; Bundle.getStringArray returns null for an absent key,
			// which is why onAuthenticatedResume tests emailAddresses for null.
			emailAddresses = savedInstanceState.getStringArray(emailsEnteredKey);

			phoneNumber = savedInstanceState.getString(phoneNumberEnteredKey);
		}
	}

	@Override
	public final void addRecipientView(LinearLayout container)
	{
		detailView = new EditDetailView(this, null);
		container.addView(detailView);

		// Row 1 carries the email label and is shown. Rows 2 to 5 have an empty label and hidden
		// extra view, and start hidden until a watcher or onAuthenticatedResume reveals them.
		for (int rowNum = 1; rowNum <= 5; rowNum++)
		{
			if (rowNum == 1)
			{
				EditTextDetailRow emailRow = ((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailSingleRow(getString(R.string.qp_payee_email), "").withId("EMAIL_" + rowNum))
						.withHint(String.format("%s %d", getString(R.string.qp_payee_email), rowNum))).withFormat(9);
				emailRow.singleLine = true;
				detailView.addRows(new AbstractDetailRow[]{emailRow.withHighlight()});
			}
			else
			{
				EditTextDetailSingleRow emailRow = new EditTextDetailSingleRow("", "");
				emailRow.hideExtraView = true;
				EditTextDetailRow formattedRow = ((EditTextDetailRow) ((EditTextDetailRow) emailRow.withId("EMAIL_" + rowNum))
						.withHint(String.format("%s %d", getString(R.string.qp_payee_email), rowNum))).withFormat(9);
				formattedRow.singleLine = true;
				formattedRow.withHighlight().hideIf(true);
				detailView.addRows(new AbstractDetailRow[]{emailRow});
			}
		}

		detailView.addRows(new AbstractDetailRow[]{((EditTextDetailRow) ((EditTextDetailRow) new EditTextDetailSingleRow(getString(R.string.qp_mobile_number_label), "",
				getString(R.string.qp_notification_instructional_text_5)).withId("PHONE_NUMBER"))
				.withHint(R.string.hint_mobile_number)).withFormat(5).withHighlight()});

		// Listeners look rows up by id, so they can be attached only after all five email rows
		// exist.
		setupEmailListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("response", addEditResponse);

		// The nickname, its visibility flag and the duplicate choice are saved only while the
		// nickname frame is visible, matching the restore condition in onAuthenticatedCreate.
		boolean displayInput = findViewById(R.id.nickname_frame) != null && findViewById(R.id.nickname_frame).getVisibility() == View.VISIBLE;

		if (displayInput)
		{
			findViewById(R.id.nickname_frame).setVisibility(View.VISIBLE);
			nickname = ((EditText) findViewById(R.id.nickname)).getText().toString();
			outState.putString(nicknameEnteredKey, nickname);
			outState.putBoolean(nicknameVisibilityKey, true);
			outState.putString(duplicateChoiceKey, duplicateChoice);
		}
		else
		{
			findViewById(R.id.nickname_frame).setVisibility(View.GONE);
		}

		final int phoneIndex = detailView.indexOfRow("PHONE_NUMBER");
		final EditText phoneNumberInput = ((EditTextDetailRow) (detailView.rows != null && phoneIndex >= 0 ? detailView.rows[phoneIndex] : null)).getValueView();
		outState.putString(phoneNumberEnteredKey, phoneNumberInput.getText().toString());

		// Every existing email row's current text is copied into its slot, hidden rows included,
		// so the saved array reflects what is on screen.
		for (int curRow = 1; curRow <= 5; curRow++)
		{
			final EditTextDetailRow emailRow = (EditTextDetailRow) detailView.getRowById("EMAIL_" + curRow);
			if (emailRow != null)
			{
				EditText currentEmailAddress = emailRow.getValueView();
				emailAddresses[curRow - 1] = currentEmailAddress.getText().toString();
			}
		}
		outState.putStringArray(emailsEnteredKey, emailAddresses);
	}

	@Override
	protected final void onAuthenticatedResume()
	{
		super.onAuthenticatedResume();

		for (int curRow = 1; curRow <= 5; curRow++)
		{
			final int curIndex = curRow - 1;
			// Row 1 is filled from the saved slot only when its view is still empty, so text
			// already set (for example by setRecipient) is kept.
			if (curRow == 1)
			{
				final EditText firstEmailView = ((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + curRow)).getValueView();
				if (emailAddresses != null && StringUtil.isNotEmpty(emailAddresses[curIndex]) && firstEmailView.getText().length() == 0)
				{
					firstEmailView.setText(emailAddresses[curIndex]);
				}
			}
			else
			{
				final String previousEmailValue = ((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (curRow - 1))).getValueView().getText().toString();

				final boolean previousRowFieldBlankOrInvalid = StringUtil.isBlank(previousEmailValue) || (StringUtil.isNotEmpty(previousEmailValue) ?
						!isValidEmailOrEmpty(previousEmailValue) : false);

				((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + curRow)).hideIf(previousRowFieldBlankOrInvalid);

				// Unlike row 1, these rows take the saved value whenever the slot is non-empty,
				// even if the view already has text.
				if (emailAddresses != null && emailAddresses[curIndex] != null && !emailAddresses[curIndex].isEmpty())
				{
					((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + curRow)).getValueView().setText(emailAddresses[curIndex]);
				}
			}
		}

		if (nicknameVisible)
		{
			findViewById(R.id.nickname_frame).setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.nickname)).setText(nickname);
		}

		// The phone row is forced visible; phoneNumber fills it only when it is empty.
		final EditText phoneValueView = ((EditTextDetailRow) (((EditTextDetailRow) detailView.getRowById("PHONE_NUMBER")).hideIf(false)))
				.getValueView();
		if (StringUtil.isNotEmpty(phoneNumber) && phoneValueView.getText().length() == 0)
		{
			phoneValueView.setText(phoneNumber);
		}

		// Restyles after all the visibility changes above so hidden and shown rows render
		// consistently.
		detailView.styleAllRows();
	}

	private void setupEmailListeners()
	{
		// Rows 1 to 4 each get a watcher that reveals the following row; row 5 has no following
		// row and gets only the icon listener below.
		for (int i = 0; i < 4; i++)
		{
			final EditTextDetailSingleRow curRow = (EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (i + 1));
			curRow.getValueView().addTextChangedListener(createEmailWatcher("EMAIL_" + (i + 2)));

			final int index = i;
			curRow.getInfoIconView().setOnClickListener(new View.OnClickListener()
			{
				// Walks from the clicked index. At the first hidden row i it hides row i-1, the
				// last shown one, which now holds a copy already shifted up. Example: rows a, b, c
				// shown, click on row 1: the shift gives b, c, "", and row EMAIL_3 is hidden and
				// cleared. With all five shown, row 5 is cleared if it has text, or hidden if it
				// is already empty.
				private void clearTrailingEmails(int findEmpty)
				{
					for (int i = findEmpty; i < 5; i++)
					{
						EditTextDetailSingleRow curEmailRow = (EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (i + 1));
						if (curEmailRow.isHidden())
						{
							hideEmailRow(i - 1);
							return;
						}

						if (i == 4)
						{
							if (StringUtil.isEmpty(curEmailRow.getValueView().getText().toString()))
							{
								hideEmailRow(i);
								return;
							}
							curEmailRow.getValueView().setText("");
						}
					}
				}

				@Override
				public void onClick(View view)
				{
					// The click is reported to BehaviorAnalyticsAspect before it is handled.
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackViewClick(view);
					// When the clicked row is the last one or the next row is hidden, there is
					// nothing to shift up, so only this row's text is cleared and it stays
					// visible.
					if (index == 4 || detailView.getRowById("EMAIL_" + (index + 2)).isHidden())
					{
						((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (index + 1))).getValueView().setText("");
						return;
					}

					shiftEmailsUp(index);

					clearTrailingEmails(index);

					detailView.styleAllRows();
				}

				private void shiftEmailsUp(int curRow)
				{
					// Each row j+1 takes the text of row j+2, so row 5's text ends up in both rows
					// 4 and 5; clearTrailingEmails removes that duplicate.
					for (int j = curRow; j < 4; j++)
					{
						((EditTextDetailRow) detailView.getRowById("EMAIL_" + (j + 1))).getValueView().setText(
								((EditTextDetailRow) detailView.getRowById("EMAIL_" + (j + 2))).getValueView().getText());
					}
				}

				private void hideEmailRow(int index)
				{
					((EditTextDetailRow) ((EditTextDetailRow) detailView.getRowById("EMAIL_" + (index + 1))).hideIf(true)).getValueView()
							.setText("");
				}
			});
		}

		((EditTextDetailSingleRow) detailView.getRowById("EMAIL_5")).getInfoIconView().setOnClickListener(new View.OnClickListener()
		{
			private void clearTrailingEmails(int findEmpty)
			{
				for (int i = findEmpty; i < 5; i++)
				{
					EditTextDetailSingleRow curEmailRow = (EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (i + 1));
					if (curEmailRow.isHidden())
					{
						hideEmailRow(i - 1);
						return;
					}

					if (i == 4)
					{
						if (StringUtil.isEmpty(curEmailRow.getValueView().getText().toString()))
						{
							hideEmailRow(i);
							return;
						}
						curEmailRow.getValueView().setText("");
					}
				}
			}

			// Tapping the fifth row's icon empties that row and returns; the row stays visible.
			@Override
			public void onClick(View view)
			{
				BehaviorAnalyticsAspect.aspectOf();
				BehaviorAnalyticsAspect.trackViewClick(view);
				if (4 == 4 || detailView.getRowById("EMAIL_" + (4 + 2)).isHidden())
				{
					((EditTextDetailSingleRow) detailView.getRowById("EMAIL_" + (4 + 1))).getValueView().setText("");
					return;
				}

				shiftEmailsUp(4);

				clearTrailingEmails(4);

				detailView.styleAllRows();
			}

			private void shiftEmailsUp(int curRow)
			{
				for (int j = curRow; j < 4; j++)
				{
					((EditTextDetailRow) detailView.getRowById("EMAIL_" + (j + 1))).getValueView().setText(
							((EditTextDetailRow) detailView.getRowById("EMAIL_" + (j + 2))).getValueView().getText());
				}
			}

			private void hideEmailRow(int index)
			{
				((EditTextDetailRow) ((EditTextDetailRow) detailView.getRowById("EMAIL_" + (index + 1))).hideIf(true)).getValueView()
						.setText("");
			}
		});
	}

	/**
	 * rowId is the id of the row the watcher reveals, one past the row it is attached to.
	 */
	public abstract TextWatcher createEmailWatcher(String rowId);

	@Override
	public final void resetRecipientForm()
	{
		// Once the frame is shown, isFormValid treats an empty nickname as invalid.
		findViewById(R.id.nickname_frame).setVisibility(View.VISIBLE);
		findViewById(R.id.nickname_frame).requestFocus();
	}

	/**
	 * Returns true for empty input. Otherwise it returns whether email matches the email pattern
	 * also used in isFormValid.
	 */
	protected static boolean isValidEmailOrEmpty(String email)
	{
		if (StringUtil.isNotEmpty(email))
		{
			return email.matches("^[\\w-]+((|[\\.][\\w-]+)+)@([\\w-]+[\\.])+[a-zA-Z]{2,6}$");
		}

		return true;
	}

	@Override
	public final String formatRecipientLabel(String rowID)
	{
		// Returns the row's text only when a row with that id exists and is shown; hidden rows
		// yield null even if they still hold text.
		final int rowIndex = detailView.indexOfRow(rowID);
		if ((detailView.rows != null && rowIndex >= 0 ? detailView.rows[rowIndex] : null) != null
				&& !(detailView.rows != null && rowIndex >= 0 ? detailView.rows[rowIndex] : null).isHidden())
		{
			return detailView.rows[detailView.indexOfRow(rowID)].getStringValue();
		}

		return null;
	}

	@Override
	public final boolean isFormValid()
	{
		// Every check runs with no early return, so each failing field is marked before the result
		// is returned.
		boolean formIsValid = true;

		final EditText nicknameEditText = (EditText) findViewById(R.id.nickname_edit_text);
		final String newNickname = nicknameEditText.getText().toString();
		// A nickname with characters outside letters, digits, space and & - ( ) , ' / . fails; an
		// empty one fails only while the nickname frame asks for it (a duplicate recipient).
		if (StringUtil.isNotEmpty(newNickname) ? !newNickname.matches("[0-9 a-zA-Z&\\-\\(\\),'/.]*") : findViewById(R.id.nickname_frame).getVisibility() == View.VISIBLE)
		{
			// The invalid nickname is flagged by putting the detail icon at the end of the field.
			nicknameEditText.setCompoundDrawablesWithIntrinsicBounds(
					null, null, getResources().getDrawable(R.drawable.ic_detail_view), null);
			formIsValid = false;
		}

		final String mobilePhoneNumber = detailView.rows[detailView.indexOfRow("PHONE_NUMBER")]
				.getStringValue();

		if (StringUtil.isNotBlank(mobilePhoneNumber))
		{
			// A blank phone skips this check, since an email can stand in for it. A non-blank
			// phone must be exactly 10 characters after MobilePhoneNumber.sanitizePhoneNumber.
			if (MobilePhoneNumber.sanitizePhoneNumber(mobilePhoneNumber).length() != 10)
			{
				UiHelper.showErrorDialog(this, R.string.qp_add_recipient_invalid_mobile_number);
				detailView.resetRowStyle(detailView.indexOfRow("PHONE_NUMBER"));
				formIsValid = false;
			}
		}

		// At least one of the phone and the five email rows must be non-blank; this check reads
		// hidden rows too, unlike the format loop below.
		if (StringUtil.isBlank(mobilePhoneNumber)
				&& StringUtil.isBlank(detailView.rows[detailView.indexOfRow("EMAIL_1")].getStringValue())
				&& StringUtil.isBlank(detailView.rows[detailView.indexOfRow("EMAIL_2")].getStringValue())
				&& StringUtil.isBlank(detailView.rows[detailView.indexOfRow("EMAIL_3")].getStringValue())
				&& StringUtil.isBlank(detailView.rows[detailView.indexOfRow("EMAIL_4")].getStringValue())
				&& StringUtil.isBlank(detailView.rows[detailView.indexOfRow("EMAIL_5")].getStringValue()))
		{
			UiHelper.showErrorDialog(this,
					R.string.qp_add_recipient_no_phone_or_email);
			detailView.resetRowStyle(detailView.indexOfRow("EMAIL_1"));
			formIsValid = false;
		}

		// Hidden rows are skipped and empty visible rows pass. Example: "x@y" in a shown EMAIL_2
		// fails the pattern and that row is marked.
		for (int i = 1; i <= 5; i++)
		{
			EditTextDetailRow currentEmailRow = (EditTextDetailRow) detailView.getRowById("EMAIL_" + i);

			if (currentEmailRow.isHidden())
			{
				continue;
			}

			final String email = currentEmailRow.getValueView().getText().toString();

			if (StringUtil.isNotEmpty(email) && !Pattern.matches("^[\\w-]+((|[\\.][\\w-]+)+)@([\\w-]+[\\.])+[a-zA-Z]{2,6}$", email))
			{
				detailView.resetRowStyleById("EMAIL_" + i);
				formIsValid = false;
			}
		}

		return formIsValid;
	}

	@Override
	public final void showValidationError(String rowName)
	{
		detailView.resetRowStyle(detailView.indexOfRow(rowName));
	}

	/**
	 * Default is a no-op; subclasses that can show a payee override it.
	 */
	@Override
	public void setPayee(QuickPayPayee payee)
	{
	}

	@Override
	public final Class getPayeeActivityClass()
	{
		return QuickPayRecipientDetailsActivity.class;
	}

	@Override
	public final Class getContactActivityClass()
	{
		return QuickPayChooseRecipientActivity.class;
	}

	@Override
	public final void putRecipientExtras(Intent intent, QuickPayRecipient curRecipient)
	{
		super.startQuickPayActivity(intent, curRecipient, false);
	}

	@Override
	public final Class getConfirmActivityClass()
	{
		return ContactsActivity.class;
	}

	/**
	 * Called from onAuthenticatedCreate after the layout is inflated and before saved state is
	 * read.
	 */
	protected abstract void onFieldsReady();
}
