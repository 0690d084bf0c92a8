/*
 * Implements contact access on the Android contacts provider. It builds pick, insert and edit
 * intents, reads one contact's name, e-mails and phone numbers into a PhoneBookContact, and looks
 * up a contact by name. hasContact records its match in foundContactUri and getEditContactIntent
 * opens that URI, so hasContact must run first for the same advisor. Insert and edit intents carry
 * the same advisor extras from putContactExtras.
 */
package com.braletec.sig.android.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.braletec.sig.android.activity.quickpay.ContactsActivity;
import com.braletec.sig.android.domain.Advisor;
import com.braletec.sig.android.domain.PhoneBookContact;
import com.braletec.sig.android.domain.RecipientContact;

import java.util.ArrayList;
import java.util.List;

/**
 * ContactAccessor backed by the ContactsContract API.
 */
public class ContactAccessorNewApi extends ContactAccessor
{
    /** The contact the last hasContact call found; the edit intent opens it. */
    private Uri foundContactUri;

    @Override
    public final Intent getPickContactIntent()
    {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public final PhoneBookContact getContact(ContactsActivity activity, long pickedRecipientId)
    {
        // If the id matches no row, a contact with no name and no lists is returned.
        PhoneBookContact contact = new PhoneBookContact();

        String[] projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME};
        Uri mContactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, pickedRecipientId);
        ContentResolver cr = activity.getContentResolver();
        Cursor mContactCursor = cr.query(mContactUri, projection, null, null, null);
        if (mContactCursor.moveToFirst())
        {
            contact.setDisplayName(mContactCursor.getString((mContactCursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME))));

            String contactId = Long.toString(pickedRecipientId);

            List<RecipientContact> emailAddresses;
            String id;
            String value;
            String label;
            emailAddresses = new ArrayList<RecipientContact>();
            // E-mail rows are selected by CONTACT_ID through a bound parameter. Each row becomes a
            // RecipientContact whose id is the data row's own _ID.
            Cursor phones = activity.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null,
                    CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
            while (phones.moveToNext())
            {
                id = phones.getString(phones.getColumnIndex(Contacts._ID));
                value = phones.getString(phones.getColumnIndex(CommonDataKinds.Email.ADDRESS));
                // The label holds the readable name of the email TYPE, as for phone numbers.
                label = CommonDataKinds.Email.getTypeLabel(activity.getResources(), phones.getInt(phones.getColumnIndex(CommonDataKinds.Email.TYPE)), "").toString();

                RecipientContact emailAddress = new RecipientContact();
                emailAddress.setId(id);
                emailAddress.setValue(value);
                emailAddress.setLabel(label);

                emailAddresses.add(emailAddress);
            }
            phones.close();
            contact.setEmailAddresses(emailAddresses);

            // Phone numbers come from a separate query in getPhoneNumbers.
            contact.setPhoneNumbers(getPhoneNumbers(activity, Long.toString(pickedRecipientId)));

        }
        mContactCursor.close();

        return contact;
    }

    /**
     * Unlike e-mails, each phone entry takes the contact id as its id, not the data row id. The
     * TYPE column is read as text and parsed to an int to look up its label; for example,
     * Phone.TYPE_MOBILE (2) gives the platform's mobile label.
     */
    private static ArrayList getPhoneNumbers(ContactsActivity activity, String contactId)
    {
        ArrayList recipientContactList = new ArrayList();

        String id;
        String value;
        String label;

        Cursor phones = activity.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] { contactId
                }, null);
        while (phones.moveToNext())
        {
            value = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            // The variable id holds the TYPE column here, not an identifier.
            id = phones.getString(phones.getColumnIndex(Phone.TYPE));

            RecipientContact phoneNumber = new RecipientContact();
            phoneNumber.setId(contactId);
            phoneNumber.setValue(value);
            label = CommonDataKinds.Phone.getTypeLabel(activity.getResources(), Integer.parseInt(id), "").toString();
            phoneNumber.setLabel(label);

            recipientContactList.add(phoneNumber);
        }
        phones.close();

        return recipientContactList;
    }

    @Override
    public final String getPhoneTypeLabel(ContactPhoneNumbersActivity activity)
    {
        // Always returns the mobile type label; no contact data is read.
        return CommonDataKinds.Phone.getTypeLabel(activity.getResources(), Phone.TYPE_MOBILE, "").toString();
    }

    @Override
    public final Intent getInsertContactIntent(Advisor advisor, String accountNumberGroup)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // The RawContacts content type opens the new-contact editor. The advisor's display name is
        // added only for insert; the edit intent does not set it.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);

        putContactExtras(advisor, accountNumberGroup, intent);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, advisor.getDisplayName());
        return intent;
    }

    @Override
    public final Intent getEditContactIntent(Advisor advisor, String accountNumberGroup)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // foundContactUri is null when the last hasContact call found nothing or no call has been
        // made yet.
        intent.setDataAndType(foundContactUri, Contacts.CONTENT_ITEM_TYPE);

        putContactExtras(advisor, accountNumberGroup, intent);
        return intent;
    }

    private static void putContactExtras(Advisor advisor, String accountNumberGroup, Intent intent)
    {
        // The phone is typed as main and the e-mail as work. The relationship goes into notes and
        // the account number group into the company field.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, advisor.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, Phone.TYPE_MAIN);

        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, advisor.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, CommonDataKinds.Email.TYPE_WORK);

        intent.putExtra(ContactsContract.Intents.Insert.NOTES, advisor.getRelationship());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, accountNumberGroup);
    }

    @Override
    public final boolean hasContact(TeamInfoActivity activity, String name)
    {
        // LIKE with % on both sides matches any display name containing name, and a % or _ inside
        // name widens the match. Only the first row counts: with "Ann Lee" and "Joann Lee" both
        // matching "Ann", foundContactUri points to whichever the provider returns first, since no
        // sort order is given.
        String where = Contacts.DISPLAY_NAME + " like ?";

        Cursor phones = activity.getContentResolver().query(Contacts.CONTENT_URI, null, where, new String[] { "%" + name + "%" }, null);
        boolean found = phones.moveToFirst();
        foundContactUri = found ? ContentUris.withAppendedId(Contacts.CONTENT_URI, phones.getLong(phones.getColumnIndexOrThrow(Contacts._ID))) : null;
        phones.close();
        return found;
    }
}
