/*
 * Extends IQuickPayContactBaseContract with contact-screen callbacks for selecting contacts,
 * starting payments, refreshing and showing progress, plus contact name and id getters.
 */
package com.braletec.sig.android.quickpay.view;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.IQuickPayContactBaseContract;

public interface IQuickPayContactContract extends IQuickPayContactBaseContract {
	void onContactSelected(Contact contact);

	void onAcceptMoneyVerified();

	void showPayment(String contactName, String contactId, int sourceIndex);

	void refreshContacts();

	String getContactName();

	String getContactId();

	void showProgress();
}
