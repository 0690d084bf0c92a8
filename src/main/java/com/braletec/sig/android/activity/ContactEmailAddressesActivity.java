/*
 * Lets the user pick up to five email addresses of a phone-book contact for a QuickPay recipient.
 * It then moves on to phone-number selection, or straight to adding the recipient. The contact and
 * the recipient arrive as serializable extras, and the addresses fill a list with a non-selectable
 * header and a trailing "None" row. Row clicks keep "None" exclusive of the other rows. The save
 * button rebuilds the recipient's emails from the checked rows, then checks their count with
 * getCheckedItemIds. Cancel returns to QuickPayChooseRecipientActivity and finishes this screen.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.activity.quickpay.QuickPayAddRecipientActivity;
import com.braletec.sig.android.activity.quickpay.QuickPayChooseRecipientActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.PhoneBookContact;
import com.braletec.sig.android.domain.RecipientContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;

import java.util.List;

@ConditionalMoveMoneyFlow
public class ContactEmailAddressesActivity
        extends AuthenticatedNavDrawerActivity {

    ListView list;
    QuickPayRecipient recipient;
    PhoneBookContact contact;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

        inflateContentWithToolbar(R.layout.quickpay_contacts_email_choose_body_tablet);
        setTitle(R.string.quick_pay_choose_recipient_heading_email);

        list = (ListView) findViewById(R.id.list);
        Bundle recieved = getIntent().getExtras();
        contact =
                (PhoneBookContact) recieved.getSerializable("contact");
        recipient =
                (QuickPayRecipient) getIntent().getExtras().getSerializable("recipient");
        List<RecipientContact> EmailArray = contact.getEmailAddresses();
        RecipientContact none = new RecipientContact();
        none.setValue("None");
        // The "None" row is appended to the contact's own address list, so it is always the last
        // adapter row.
        EmailArray.add(none);
        View ListHeader = getLayoutInflater().inflate(R.layout.quickpay_contacts_email_header_tablet, null);

        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(
                this, R.layout.list_item_basic_text_for_material, EmailArray.toArray());

        list.setVisibility(View.VISIBLE);
        // Passing false makes the header unselectable, but it still takes position 0, so list
        // positions run one ahead of EmailArray indexes.
        list.addHeaderView(ListHeader, null, false);
        list.setAdapter(arrayAdapter);
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                    // Picking the last row ("None") unchecks every other row, and picking any
                    // other row unchecks "None". With three addresses the count is 5 (header,
                    // three addresses, None), so position 4 is "None".
                    if (position == parent.getCount() - 1) {
                        for (int index = 0; index < list.getAdapter().getCount() - 1; index++) {
                            list.setItemChecked(index, false);
                        }
                    } else {
                        list.setItemChecked(parent.getCount() - 1, false);
                    }
                } finally {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
                }

            }
        });

        findViewById(R.id.save_and_continue).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ContactEmailAddressesActivity context = ContactEmailAddressesActivity.this;
                // Emails are cleared and rebuilt from the checked rows in list order. The first
                // checked address becomes primary and the rest do not.
                context.recipient.clearEmails();
                SparseBooleanArray checked = context.list.getCheckedItemPositions();
                ListAdapter adapter = context.list.getAdapter();
                int count = adapter.getCount();
                boolean isPrimary = true;
                for (int destinationId = 0; destinationId < count; destinationId++) {
                    if (checked.get(destinationId)) {
                        // Positions index the header-wrapped adapter, so getItem returns the
                        // RecipientContact shown in that row.
                        String value = ((RecipientContact) (adapter).getItem(destinationId)).getValue();
                        context.recipient.addEmail(new Email(value, isPrimary, "0"));
                        isPrimary = false;
                    }
                }

                if (context.recipient != null ) {
                    // getCheckedItemIds counts only positions whose state is true, so unchecked
                    // entries left in the array are not counted. No selection, or more than five,
                    // shows an error and keeps the user on this screen.
                    if (ContactEmailAddressesActivity.getCheckedItemIds(context.list.getAdapter(), context.list.getCheckedItemPositions()).length <= 0) {
                        context.showGenericError(R.string.quick_pay_recipient_err_no_selection);
                    } else if (ContactEmailAddressesActivity.getCheckedItemIds(context.list.getAdapter(), context.list.getCheckedItemPositions()).length > 5) {
                        context.showGenericError(R.string.quick_pay_recipient_err_too_many_emails);
                    } else if (context.contact.hasPhoneNumbers()){
                        Intent intent = new Intent(context, ContactPhoneNumbersActivity.class);
                        intent.putExtras(context.getIntent());
                        intent.putExtra("recipient", context.recipient);
                        intent.putExtra("contact", context.contact);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, QuickPayAddRecipientActivity.class);
                        intent.putExtras(context.getIntent());
                        intent.putExtra("recipient", context.recipient);
                        context.startActivity(intent);
                    }
                }

            }
        });
        View cancel = findViewById(R.id.cancel);
        StartActivityListener listener = createStartActivityListener(QuickPayChooseRecipientActivity.class);
        // Cancel finishes this screen and brings the chooser to the top, clearing activities above
        // it.
        listener.finishCurrent = true;
        listener.singleTop = true;
        listener.clearTop = true;
        cancel.setOnClickListener(listener);
    }

    /**
     * Collects getItemId for every position whose state is true, in two passes: the first sizes
     * the array exactly, the second fills it. A null adapter or null states give an empty array.
     * For states {1:true, 2:false, 3:true} the result holds the ids of positions 1 and 3.
     */
    public static long[] getCheckedItemIds(ListAdapter adapter, SparseBooleanArray checkedStates) {

        long[] ids;

        if ((checkedStates != null) && (adapter != null)) {
            final int N = checkedStates.size();
            int count = 0;

            for (int i = 0; i < N; i++) {
                if (checkedStates.valueAt(i)) {
                    count++;
                }
            }

            ids = new long[count];
            int j = 0;
            for (int i = 0; i < N; i++) {
                if (checkedStates.valueAt(i)) {
                    ids[j++] = adapter.getItemId(checkedStates.keyAt(i));
                }
            }
        } else {
            ids = new long[0];
        }

        return ids;
    }

}
