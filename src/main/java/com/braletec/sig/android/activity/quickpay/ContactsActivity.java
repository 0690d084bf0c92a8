/*
 * Lists device contacts by display name and turns a tapped contact into a prefilled
 * QuickPayRecipient for the next step. Routing depends on email and phone counts: multiple emails
 * go to ContactEmailAddressesActivity; otherwise a contact with phones goes to
 * ContactPhoneNumbersActivity and one without goes to QuickPayAddRecipientActivity. Each route
 * forwards this activity's extras plus the contact, the recipient and a fromContactsActivity flag.
 * Nav item 1 opens QuickPayChooseRecipientActivity with an empty recipient.
 */
package com.braletec.sig.android.activity.quickpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.activity.ContactAccessor;
import com.braletec.sig.android.activity.ContactEmailAddressesActivity;
import com.braletec.sig.android.activity.ContactPhoneNumbersActivity;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.PhoneBookContact;
import com.braletec.sig.android.domain.RecipientContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.ServiceError;

import java.util.ArrayList;
import java.util.List;

@ConditionalMoveMoneyFlow
public class ContactsActivity extends AuthenticatedNavDrawerActivity {
    private ListView contactList = null;

    /**
     * A shared accessor instance supplies both the contacts query URI and the per-contact lookup.
     */
    final ContactAccessor contactAccessor = ContactAccessor.getInstance();

    @SuppressWarnings("deprecation")
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.addrecipient_contacts_screen);
        setTitle(R.string.cnt_card_title);

        contactList = (ListView) findViewById(R.id.contactList);

        // The _ID column is required by CursorAdapter, and its value becomes the row id passed to
        // onItemClick.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        // managedQuery ties the cursor to the activity lifecycle. Rows are sorted by display name
        // using the locale's collation.
        Cursor cursor = managedQuery(contactAccessor.getPickContactIntent().getData(), projection, null, null, "display_name COLLATE LOCALIZED ASC");
        List<IServiceError> errorList = new ArrayList<IServiceError>();
        errorList.add(new ServiceError(getResources().getString(R.string.cnt_error), false));

        // An empty result shows the error, but the empty list is still set up below.
        if (cursor.getCount() == 0) {
            showServiceErrors(errorList);
        }


        String[] from = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        int[] to = new int[]{R.id.displayName};

        SimpleCursorAdapter dataSource = new SimpleCursorAdapterWithContentDesc(this, cursor, from, to);

        contactList.setAdapter(dataSource);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                try {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(arg0, position);

                    // The id is the row's _ID from the query, used to load the full contact.
                    PhoneBookContact phoneBookContact = contactAccessor.getContact(ContactsActivity.this, id);

                    // "Single" means zero or one email. With 0 emails and 2 phones, the contact
                    // goes to phone numbers; with 1 email and no phones, to add recipient; with 3
                    // emails and 1 phone, to email addresses, with a name-only recipient.
                    boolean hasMultipleEmailAddresses = phoneBookContact.hasEmailAddresses() && phoneBookContact.getEmailAddresses().size() > 1;
                    boolean hasSingleEmailAddress = !hasMultipleEmailAddresses;

                    if (hasSingleEmailAddress && phoneBookContact.hasPhoneNumbers()) {
                        startContactActivity(ContactsActivity.this, recipientFromContactDetails(phoneBookContact), phoneBookContact, ContactPhoneNumbersActivity.class);
                    } else {
                        if (hasSingleEmailAddress && !phoneBookContact.hasPhoneNumbers()) {
                            startContactActivity(ContactsActivity.this, recipientFromContactDetails(phoneBookContact), phoneBookContact, QuickPayAddRecipientActivity.class);
                        }

                        if (hasMultipleEmailAddresses) {
                            startContactActivity(ContactsActivity.this, recipientFromContact(phoneBookContact), phoneBookContact, ContactEmailAddressesActivity.class);
                        }
                    }
                } finally {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(arg0, view, position);
                }
            }
        });
    }

    /**
     * All extras from this activity's intent are copied first, so the keys set afterwards override
     * them. quick_pay_manage_recipient is written explicitly and defaults to false when absent.
     */
    private static void startContactActivity(ContactsActivity me, QuickPayRecipient recipient, PhoneBookContact contact,
                                             Class<? extends Activity> clazz) {
        Intent intent = new Intent(me, clazz);
        intent.putExtras(me.getIntent());
        intent.putExtra("fromContactsActivity", true);
        intent.putExtra("contact", contact);
        intent.putExtra("recipient", recipient);
        intent.putExtra("quick_pay_manage_recipient",
                me.getIntent().getBooleanExtra("quick_pay_manage_recipient", false));
        me.startActivity(intent);
    }

    private static QuickPayRecipient recipientFromContact(PhoneBookContact contact) {
        QuickPayRecipient recipient = new QuickPayRecipient();
        recipient.setName(contact.getDisplayName());
        return recipient;
    }

    /**
     * Adds an email only when the contact has exactly one. Every phone labeled "Mobile"
     * (case-insensitive), or the sole phone, is assigned as the mobile number in turn, so the last
     * match wins: with labels Home, Mobile, Mobile the third number is kept.
     */
    private static QuickPayRecipient recipientFromContactDetails(PhoneBookContact contact) {
        QuickPayRecipient recipient = recipientFromContact(contact);

        List<RecipientContact> emailAddresses = contact.getEmailAddresses();
        if (emailAddresses != null && emailAddresses.size() == 1) {
            RecipientContact recipientContact = (RecipientContact) emailAddresses.toArray()[0];
            recipient.addEmail(new Email(recipientContact.getValue(), true, "0"));
        }

        if (contact.hasPhoneNumbers()) {
            for (RecipientContact recipientContact : contact.getPhoneNumbers()) {
                if (recipientContact.getLabel().equalsIgnoreCase("Mobile") || contact.getPhoneNumbers().size() == 1) {
                    recipient.setMobileNumber(recipientContact.getValue());
                }
            }
        }

        return recipient;
    }

    /**
     * Only item 1 is handled; it starts recipient entry with the current extras and a blank
     * recipient.
     */
    protected final void onNavItemSelected(int item) {

        if (item == 1) {
            Intent intent = new Intent(this, QuickPayChooseRecipientActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("fromContactsActivity", true);
            intent.putExtra("recipient", new QuickPayRecipient());
            startActivity(intent);
        }
    }

    /**
     * Adds an accessibility content description to each row: the display name followed by the
     * contact_content_desc string.
     */
    private class SimpleCursorAdapterWithContentDesc extends SimpleCursorAdapter {
        public SimpleCursorAdapterWithContentDesc(Context context, Cursor c, String[] from, int[] to) {
            super(context, R.layout.contacts_listview, c, from, to);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            view.setContentDescription(new StringBuilder(String.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)))).append(view.getContext().getString(R.string.contact_content_desc)).toString());
        }
    }
}
