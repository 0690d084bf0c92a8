/*
 * Builds the form rows for entering a bill-pay payee. Static methods produce text-entry rows, each
 * given an id and hint; most also get a required flag, a character whitelist, a maximum length and
 * a separator. The two spinner rows are built by instance methods because they create private
 * non-static inner classes, which need an enclosing factory instance. Those spinners fill their
 * adapter only when their view is created, from the account list or from every State, and then
 * report the row to behavior analytics.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.State;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;

import java.util.List;

public class BillPayPayeeDetailRowFactory
{

    /**
     * Uses the custom required check instead of isRequired, plus numeric format code 3, and caps
     * input at 32 characters; no character whitelist is set on this row.
     */
    public static EditTextDetailRow createAccountNumberRow(String value)
    {
        EditTextDetailRow row = ((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_account_number, value)).withId("ACCOUNT_NUMBER")).withHint(R.string.hint_account_number)).isRequiredCustom()).withFormat(3);
        row.maxLength = 32;
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createAddress1Row(String value)
    {
        EditTextDetailRow row = (EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_address1, value)).withId("ADDRESS1")).withHint(R.string.hint_address1)).isRequired();
        // Only letters, digits, space and the listed punctuation are accepted, with at most 32
        // characters.
        row.allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890  .,:/$&#'-";
        row.maxLength = 32;
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createAddress2Row(String value)
    {
        // Optional row: no required flag is set, unlike the first address line.
        EditTextDetailRow row = (EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_address1, value)).withId("ADDRESS2")).withHint(R.string.hint_address2);
        row.allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890  .,:/$&#'-";
        row.maxLength = 32;
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createCityRow(String value)
    {
        EditTextDetailRow row = (EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_city, value)).withId("CITY")).withHint(R.string.hint_city)).isRequired();
        // City accepts a narrower punctuation set than the address rows and is capped at 30
        // characters instead of 32.
        row.allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 '.,-";
        row.maxLength = 30;
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createMessageRow(String value)
    {
        // Also uses the custom required check, here with format code 2.
        EditTextDetailRow row = ((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_billpay_message, value)).withId("BILLPAY_MESSAGE")).withHint(R.string.hint_billpay_message)).isRequiredCustom()).withFormat(2);
        row.maxLength = 32;
        // Unlike the other text rows, the message row is returned without a separator.
        return row;
    }

    public static EditTextDetailRow createNicknameRow(String value)
    {
        // The nickname row is optional, so its hint is the generic optional hint and no required
        // flag is set.
        EditTextDetailRow row = (EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_payee_nickname, value)).withId("PAYEE_NICKNAME")).withHint(R.string.hint_optional);
        row.allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 .,&()-/'";
        row.maxLength = 32;
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createPayeeRow(String value)
    {
        EditTextDetailRow row = (EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.payee_name, value)).withId("PAYEE")).withHint(R.string.hint_payee)).isRequired();
        row.maxLength = 32;
        row.allowedCharacters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 .,&()-/'";
        return (EditTextDetailRow)row.withSeparator();
    }

    public static EditTextDetailRow createPhoneRow(String value)
    {
        // Phone is optional and relies on format code 5; no length cap or whitelist is set here.
        return (EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_phone_number, value)).withId("PHONE_NUMBER")).withHint(R.string.hint_optional)).withFormat(5).withSeparator();
    }

    public static EditTextDetailRow createZipRow(String value)
    {
        // Besides its id, the row carries the alias zipCode, just as the state row carries the
        // alias state.
        EditTextDetailRow row = ((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)((EditTextDetailRow)(new EditTextDetailRow(R.string.label_zip_code, value)).withId("ZIP_CODE")).withAlias("zipCode")).withHint(R.string.hint_zip_code)).isRequired()).withFormat(4);
        row.maxLength = 10;
        return (EditTextDetailRow)row.withSeparator();
    }

    /**
     * A null list yields a plain spinner with no adapter; otherwise an account-backed spinner
     * whose adapter is built when its view is created. Both variants then get the required flag,
     * the PAY_FROM id and a hint string.
     */
    public final JPSpinnerDetailRow createPayFromRow(List<FundingAccount> list)
    {
        JPSpinnerDetailRow row;
        if (list != null)
        {
            // Scans for the default account; the resulting index is not used.
            for (int i = 0; i < list.size() && !list.get(i).isDefaultAccount(); i++) { }
            row = new FundingAccountSpinnerRow(getResources().getString(R.string.label_intent), list);
        } else
        {
            row = new JPSpinnerDetailRow(getResources().getString(R.string.label_intent));
        }
        ((JPSpinnerDetailRow)((JPSpinnerDetailRow)row.isRequired()).withId("PAY_FROM")).withHint(getResources().getString(R.string.label_pay_from_2));
        return row;
    }

    /**
     * A null state leaves the spinner at its default selection; otherwise the matching state is
     * preselected once the view exists.
     */
    public final JPSpinnerDetailRow createStateRow(State state)
    {
        return (JPSpinnerDetailRow)((JPSpinnerDetailRow)((JPSpinnerDetailRow)((JPSpinnerDetailRow)((JPSpinnerDetailRow)(new StateSpinnerRow(getResources().getString(R.string.label_state), state)).isRequired()).withId("STATE")).withAlias("state")).withHint(R.string.hint_state)).withSeparator();
    }

    /**
     * Reads resources from the application singleton, so the row builders need no Context from the
     * caller.
     */
    static Resources getResources()
    {
        return ChaseApplication.getInstance().getResources();
    }


    private class FundingAccountSpinnerRow extends JPSpinnerDetailRow
    {

        /**
         * Kept until the view exists, because the adapter needs the Context passed to
         * onRowViewCreated.
         */
        final List accounts;

        @Override
        protected void onRowViewCreated(Context context)
        {
            // The finally block makes the analytics tracking run even if view setup or adapter
            // creation throws.
            try
            {
                super.onRowViewCreated(context);
                setAdapter(AdapterGenerator.createSelectorAdapter(context, accounts));
            } finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackDetailRow(this);
            }
        }

        FundingAccountSpinnerRow(String label, List list)
        {
            super(label);
            accounts = list;
        }
    }


    private class StateSpinnerRow extends JPSpinnerDetailRow
    {

        /**
         * State to preselect when the view is created; may be null.
         */
        final State currentState;

        @Override
        protected void onRowViewCreated(Context context)
        {
            try
            {
                super.onRowViewCreated(context);
                // The adapter lists every State in declaration order, so a state's ordinal is its
                // row position; for example, the State with ordinal 4 appears as row 4.
                ArrayAdapter adapter = new ArrayAdapter(context, R.layout.accounts_item_3, State.values());
                setAdapter(adapter);
                int i;
                // Null maps to -1, which skips selection entirely.
                if (currentState == null)
                {
                    i = -1;
                } else
                {
                    i = currentState.ordinal();
                }
                if (i != -1)
                {
                    if (i < 0)
                    {
                        spinner.setSelection(spinner.getCount());
                    } else
                    {
                        // Passing false selects the row without animation.
                        spinner.setSelection(i, false);
                    }
                }
            } finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackDetailRow(this);
            }
        }

        StateSpinnerRow(String label, State state)
        {
            super(label);
            currentState = state;
        }
    }

}
