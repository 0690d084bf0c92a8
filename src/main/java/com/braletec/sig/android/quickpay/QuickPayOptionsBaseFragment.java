/*
 * Base for QuickPay options screens that list contacts and accounts as single-choice radio rows.
 * Subclasses supply contacts through getContacts and may override onDataChanged, which does
 * nothing here; the protected fields hold the edit field, default-selection state, the checked row
 * view and the options response. The two nested adapters extend RadioGroupAdapter, fill a Holder
 * from each row's views and, when binding, check the entry marked as default and record it as the
 * adapter's checked position and button.
 */
package com.braletec.sig.android.quickpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.ContactAccount;
import com.braletec.sig.android.quickpay.adapter.RadioGroupAdapter;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.uicore.fragment.JPFragment;

import java.util.List;

public abstract class QuickPayOptionsBaseFragment extends JPFragment {
    protected ChaseEditText editText;
    protected boolean hasDefaultSelection;
    protected RadioButton defaultRadioButton;
    protected View checkedView;
    protected QuickPayOptionsResponse response;
    protected EmailAdapter emailAdapter;

    protected abstract List<Contact> getContacts();

    /**
     * Empty hook for subclasses that need to react when their data changes.
     */
    public void onDataChanged() {
    }

    /**
     * Binds Contact rows; unlike AccountAdapter it also fills the subtitle, the delete and check
     * icons and the row layout.
     */
    protected static class EmailAdapter extends RadioGroupAdapter<Contact> {

        protected EmailAdapter(QuickPayOptionsBaseFragment fragment, int viewResourceId, List<Contact> contacts) {
            super(fragment, viewResourceId, contacts);
        }

        @Override
        public final Holder createViewHolder(View row) {
            final Holder holder = new Holder();
            holder.titleText = (TextView)row.findViewById(R.id.qp_choose_contact_value);
            holder.radioButton = (RadioButton)row.findViewById(R.id.qp_choose_contact_radiobutton);
            holder.subtitleText = (TextView)row.findViewById(R.id.qp_contact_verify);
            holder.leftIcon = (ImageView)row.findViewById(R.id.qp_delete_icon);
            holder.rightIcon = (ImageView)row.findViewById(R.id.qp_check_icon);
            holder.divider = row.findViewById(R.id.divider);
            holder.rowLayout = (RelativeLayout)row.findViewById(R.id.update);
            return holder;
        }

        @Override
        public void bindViewHolder(Holder holder, Contact entry, int position) {
            // The base binding runs first, then the title and the default mark are applied over
            // it.
            super.bindViewHolder(holder, entry, position);
            holder.titleText.setText(entry.getContact());
            if (entry.isDefaultContact()) {
                final Holder finalHolder = holder;
                final int finalPosition = position;
                // The check is posted to run after the current binding pass, while checkedPosition
                // and checkedButton change at once; if several contacts are marked default, the
                // last one bound ends up recorded.
                holder.radioButton.post(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.radioButton.setChecked(true);
                    }
                });
                checkedPosition = finalPosition;
                checkedButton = finalHolder.radioButton;
            }
        }
    }

    /**
     * Binds ContactAccount rows using only title, radio button and divider, so the holder's other
     * views stay unset; its constructor takes a QuickPaySettingsFragment and an untyped list.
     */
    protected static class AccountAdapter extends RadioGroupAdapter<ContactAccount> {
        @Override
        public final Holder createViewHolder(View row) {
            final Holder holder = new Holder();
            holder.titleText = (TextView)row.findViewById(R.id.qp_choose_contact_value);
            holder.radioButton = (RadioButton)row.findViewById(R.id.qp_choose_contact_radiobutton);
            holder.divider = row.findViewById(R.id.divider);
            return holder;
        }

        protected AccountAdapter(QuickPaySettingsFragment fragment, int viewResourceId, List contactAccounts) {
            super(fragment, viewResourceId, contactAccounts);
        }

        @Override
        public void bindViewHolder(Holder holder, ContactAccount entry, int position) {
            super.bindViewHolder(holder, entry, position);
            holder.titleText.setText((entry).getLabel());
            // Same default handling as EmailAdapter: posted check, immediate checkedPosition and
            // checkedButton, last default bound wins.
            if (entry.isDefaultAccount()) {
                final Holder finalHolder = holder;
                final int finalPosition = position;
                holder.radioButton.post(new Runnable() {
                    @Override
                    public void run() {
                        finalHolder.radioButton.setChecked(true);
                    }
                });
                checkedPosition = finalPosition;
                checkedButton = finalHolder.radioButton;
            }
        }
    }
}
