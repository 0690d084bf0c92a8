/*
 * Concrete add/edit-recipient screen built on QuickPayEditRecipientBase, which builds five email
 * rows and a phone row. It supplies the text watcher that reveals the next email row once the
 * current row holds a valid address, and it adds the edit fragment on a fresh create. It fills the
 * rows from a recipient or a payee. setRecipient keeps email values already restored into
 * emailAddresses, while setPayee overwrites every row it has data for.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.quickpay.QuickPayEditRecipientFragment;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

import java.util.List;

@ConditionalMoveMoneyFlow
public class QuickPayEditRecipientActivity extends QuickPayEditRecipientBase
{
	/**
	 * The base calls this after inflating the layout and before reading saved state; this screen
	 * has nothing to prepare at that point.
	 */
	@Override
	protected final void onFieldsReady()
	{
	}

	/**
	 * emailKey names the row to reveal, not the row being watched: the base attaches the watcher
	 * for EMAIL_n with key EMAIL_(n+1).
	 */
	@Override
	public final TextWatcher createEmailWatcher(final String emailKey)
	{
		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				final String enteredString = charSequence.toString();
				// isValidEmailOrEmpty returns true for empty text, so the isNotEmpty check keeps an empty
				// row from revealing the next one.
				if (isValidEmailOrEmpty(enteredString) && StringUtil.isNotEmpty(enteredString))
				{
					final int rowIndex = detailView.indexOfRow(emailKey);
					(detailView.rows != null && rowIndex >= 0 ? detailView.rows[rowIndex] : null).hideIf(false);
					for (int rowNum = 0; rowNum < detailView.rows.length; rowNum++)
					{
						detailView.styleRow(rowNum);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		};
	}

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		// The super call inflates the layout, runs onFieldsReady and restores saved fields; with
		// saved state present, the fragment manager brings back the existing fragment.
		super.onAuthenticatedCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			return;
		}
		final QuickPayEditRecipientFragment editRecipientFragment = new QuickPayEditRecipientFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, editRecipientFragment);
		ft.commit();
	}

	@Override
	public final void setRecipient(QuickPayRecipient recipient)
	{
		// phoneNumber is kept as well, so the base's onAuthenticatedResume can put it back into
		// the phone row if that row is empty.
		if (recipient.getMobileNumber() != null)
		{
			phoneNumber = recipient.getMobilePhoneNumberObj().getMobileNumber();
			final int phoneIndex = detailView.indexOfRow("PHONE_NUMBER");
			((EditTextDetailRow) (detailView.rows != null && phoneIndex >= 0 ? detailView.rows[phoneIndex] : null)).getValueView().setText(phoneNumber);
		}
		// Email i goes to slot i and row EMAIL_(i+1); slots and rows exist only for indices 0 to
		// 4.
		for (int i = 0; i < recipient.getEmails().size(); i++)
		{
			if (recipient.getEmails() != null)
			{
				// A slot already filled from saved state wins over the recipient's address, so
				// edits made before re-creation are not lost.
				if (emailAddresses[i] == null)
				{
					emailAddresses[i] = recipient.getEmails().get(i).getEmail();
				}
				((EditTextDetailRow) detailView.getRowById("EMAIL_" + (i + 1))).getValueView().setText(emailAddresses[i]);
			}
		}
	}

	@Override
	public final void setPayee(QuickPayPayee payee)
	{
		// The payee's name is written into the row with id PAYEE.
		final int payeeIndex = detailView.indexOfRow("PAYEE");
		((EditTextDetailRow) (detailView.rows != null && payeeIndex >= 0 ? detailView.rows[payeeIndex] : null)).getValueView().setText(payee.getName());
		// A blank payee phone leaves whatever the phone row already shows.
		if (StringUtil.isNotBlank(payee.getPhone()))
		{
			final int phoneIndex = detailView.indexOfRow("PHONE_NUMBER");
			((EditTextDetailRow) (detailView.rows != null && phoneIndex >= 0 ? detailView.rows[phoneIndex] : null)).getValueView().setText(payee.getPhone());
		}
		final List<Email> emailList = payee.getEmails();
		final int emailSize = emailList.size();
		// Unlike setRecipient, these writes ignore emailAddresses and do not update it or
		// phoneNumber.
		for (int i = 0; i < emailSize; i++)
		{
			((EditTextDetailRow) detailView.getRowById("EMAIL_" + (i + 1))).getValueView().setText(emailList.get(i).getEmail());
		}
	}
}
