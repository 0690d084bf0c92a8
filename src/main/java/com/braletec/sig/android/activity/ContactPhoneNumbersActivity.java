/*
 * Lets the user pick one of a contact's phone numbers, or a "None" row, as the mobile number of a
 * quick pay recipient. onAuthenticatedCreate reads the contact and the recipient from the intent
 * extras, appends the "None" entry on a first creation, and binds the contact's phone numbers to a
 * PhoneNumberAdapter shown under a header row. A row tap moves the selection held by the adapter.
 * The Next button reads that selection back to set or clear the recipient's mobile number, then
 * opens QuickPayAddRecipientActivity. selectedPhone and noneAdded are saved in onSaveInstanceState
 * and read back when the activity is recreated.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.activity.quickpay.QuickPayAddRecipientActivity;
import com.braletec.sig.android.activity.quickpay.QuickPayChooseRecipientActivity;
import com.braletec.sig.android.domain.PhoneBookContact;
import com.braletec.sig.android.domain.RecipientContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;

import java.util.List;

@ConditionalMoveMoneyFlow
public class ContactPhoneNumbersActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * True once the "None" entry has been appended; it is saved under the "None" key, so a
     * recreated activity skips appending it a second time.
     */
    private boolean noneAdded = false;

    /** Intent extra keys. */
    private static final String CONTACT = "contact";
    /**
     * The caller must supply both extras: CONTACT must hold a PhoneBookContact and RECIPIENT a
     * QuickPayRecipient. RECIPIENT is also the key under which the updated recipient is passed on.
     */
    private static final String RECIPIENT = "recipient";

    /** the contact this activity was constructed for. */
    private PhoneBookContact contact;

    /** the quick pay recipient this activity was constructed for. */
    private QuickPayRecipient recipient;

    /** accessor used to find the preferred phone label. */
    private final ContactAccessorNewApi contactAccessor = ContactAccessor.getInstance();

    /** the current selected phone number. */
    private int selectedPhone = -1;

    /**
     * Holds the rows and the selected position, which both the list and the Next button read.
     */
    private PhoneNumberAdapter adapter;

    /** the list view to display the phone numbers in. */
    private ListView listView;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.phonebook_contact_phone_numbers);
        this.setTitle(R.string.select_phone_number);
        contact = (PhoneBookContact) getIntent().getExtras().getSerializable(CONTACT);
        recipient = (QuickPayRecipient) getIntent().getExtras().getSerializable(RECIPIENT);
        // -1 means no row was tapped. After this point only a row tap changes this field, so the
        // preferred-label preselection below leaves it at -1.
        selectedPhone = savedInstanceState == null ? -1 : savedInstanceState.getInt("selectedPhone", -1);
        noneAdded = savedInstanceState == null ? false : savedInstanceState.getBoolean("None", false);
        PhoneBookContact contact = this.contact;
        int selectedPhone = this.selectedPhone;
        boolean addNoneOption = this.noneAdded;
        List<RecipientContact> phoneNumbers = contact.getPhoneNumbers();

        // On a first creation noneAdded is false, so an entry with value "None" and id "-2" is
        // appended. The Next button recognises that row by its id, and getItemId parses it to -2.
        if (!addNoneOption) {
            RecipientContact phoneNumberWrapper = new RecipientContact();
            phoneNumberWrapper.setValue("None");
            phoneNumberWrapper.setId("-2");
            phoneNumbers.add(phoneNumberWrapper);
            noneAdded = true;
        }

        adapter = new PhoneNumberAdapter(contact.getPhoneNumbers());
        listView = (ListView) findViewById(R.id.contacts_phone_list);
        // Added as a list header, this view takes list position 0, so each phone row sits one
        // position above its index in the adapter.
        View headerView = getLayoutInflater().inflate(R.layout.phonebook_phone_list_header_item, null);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        final ContactPhoneNumbersActivity activity = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                    // the header view takes the first list position
                    activity.selectedPhone = position - 1;

                    // Walks the row views now attached to the list and checks only the radio
                    // button at child index selectedPhone; child views with no radio_button view
                    // are skipped.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        View view = listView.getChildAt(i);
                        RadioButton radioB = (RadioButton) view.findViewById(R.id.radio_button);

                        if (radioB != null) {
                            if (i == activity.selectedPhone) {
                                radioB.setChecked(true);
                            } else {
                                radioB.setChecked(false);
                            }
                        }
                    }

                    // Storing the selection in the adapter and notifying it makes getView set each
                    // radio button again, which also covers rows that are recycled later.
                    adapter.setSelectedPosition(activity.selectedPhone);
                }
                finally {
                    // This runs in the finally block, so the selection is tracked even if the
                    // click handling throws.
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, v, position);
                }
            }
        });

        // With no saved selection, the first row whose label equals the preferred phone type label
        // is selected, and no row is selected if none matches. For example, labels [Home, Mobile]
        // with a preferred label of Mobile select position 1.
        if (selectedPhone == -1) {
            final String preferredNumber = contactAccessor.getPhoneTypeLabel(this);
            final int size = adapter.getCount();

            for (int i = 0; i < size; i++) {
                final RecipientContact phoneNumber = (RecipientContact) adapter.getItem(i);

                if (preferredNumber.equals(phoneNumber.getLabel())) {
                    adapter.setSelectedPosition(i);
                    break;
                }
            }
        }
        else {
            // Restores the row that was last tapped before the activity was recreated.
            adapter.setSelectedPosition(selectedPhone);
        }

        Button next = (Button) findViewById(R.id.contact_phone_next_button);
        next.setText(getString(com.braletec.sig.android.quickpay.R.string.button_next));
        next.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // The mobile number is cleared first. When no row or the "None" row is selected, or
                // the chosen value is empty, the recipient is passed on with no mobile number.
                recipient.setMobileNumberObj(null);
                if (adapter.selectedPosition != -1
                        && !"-2".equals(adapter.phoneNumbers.get(adapter.selectedPosition).getId())) {
                    String phoneNumber = adapter.phoneNumbers
                                               .get(adapter.selectedPosition).getValue();
                    if (!"".equalsIgnoreCase(phoneNumber)) {
                        recipient.setMobileNumber(phoneNumber);
                        recipient.getMobilePhoneNumberObj().setLabel("Mobile");
                        recipient.getMobilePhoneNumberObj().setId("0");
                    }
                }
                Intent intent = new Intent(activity, QuickPayAddRecipientActivity.class);
                // All incoming extras are copied first, then RECIPIENT is replaced by the updated
                // recipient. The two flags are written again, defaulting to false when they are
                // absent.
                intent.putExtras(getIntent());
                intent.putExtra(RECIPIENT, recipient);
                intent.putExtra("quick_pay_manage_recipient",
                                getIntent().getBooleanExtra("quick_pay_manage_recipient", false));
                intent.putExtra("isRequestForMoney",
                                getIntent().getBooleanExtra("isRequestForMoney", false));
                startActivity(intent);
            }
        });

        // Only a layout that contains qp_stay_in_flow gets this listener, which targets
        // QuickPayChooseRecipientActivity.
        StartActivityListener stayInFlowSAL = new StartActivityListener(this,
                                                                        QuickPayChooseRecipientActivity.class);
        stayInFlowSAL.clearTop = true;
        stayInFlowSAL.finishAfterStart = true;
        stayInFlowSAL.forwardExtras = true;
        View stayInFlowBtn = this.findViewById(R.id.qp_stay_in_flow);
        if (stayInFlowBtn != null) {
            stayInFlowBtn.setOnClickListener(stayInFlowSAL);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes the two values that onAuthenticatedCreate reads back under the same keys.
        outState.putInt("selectedPhone", selectedPhone);
        outState.putBoolean("None", noneAdded);
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        public TextView valueView;
        public RadioButton radioButton;
        public TextView subtitleView;
    }

    /**
     * Wraps the list given at construction. selectedPosition is -1 for no selection; otherwise it
     * is an index into phoneNumbers, with no header offset.
     */
    private class PhoneNumberAdapter extends BaseAdapter {
        private ContactPhoneNumbersActivity activity = ContactPhoneNumbersActivity.this;
        final List<RecipientContact> phoneNumbers;
        int selectedPosition = -1;

        public PhoneNumberAdapter(final List<RecipientContact> phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public boolean isEnabled(final int position) {
            return true;
        }

        public int getCount() {
            return phoneNumbers.size();
        }

        public Object getItem(final int position) {
            return phoneNumbers.get(position);
        }

        public long getItemId(final int position) {
            // Each id must be a numeric string; the "None" row gives -2, and a non-numeric id
            // makes parseLong throw NumberFormatException.
            return Long.parseLong(phoneNumbers.get(position).getId());
        }

        public int getItemViewType(final int position) {
            return 0;
        }

        public View getView(final int position, final View view, final ViewGroup parent) {
            View rowView = view;
            ViewHolder holder;

            if (rowView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.phonebook_phone_list_item, parent, false);

                holder = new ViewHolder();
                holder.valueView = (TextView) rowView.findViewById(R.id.contact_phone);
                holder.radioButton = (RadioButton) rowView.findViewById(R.id.radio_button);
                holder.subtitleView = (TextView) rowView.findViewById(R.id.contact_phone_label);

                rowView.setTag(holder);
            }
            else {
                holder = (ViewHolder) rowView.getTag();
            }

            RecipientContact phoneNumber = phoneNumbers.get(position);
            holder.valueView.setText(phoneNumber.getValue());
            // The checked state comes only from selectedPosition, so a recycled row does not keep
            // an old check mark.
            holder.radioButton.setChecked(selectedPosition == position);
            // The label subtitle is hidden on every row.
            holder.subtitleView.setVisibility(View.GONE);

            return rowView;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isEmpty() {
            return phoneNumbers == null || phoneNumbers.isEmpty();
        }

        public void registerDataSetObserver(final DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        public void unregisterDataSetObserver(final DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }

        /**
         * Any int is stored as given, including -1 to clear the selection; notifyDataSetChanged
         * then redraws the visible rows.
         */
        public final void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            super.notifyDataSetChanged();
        }
    }
}
