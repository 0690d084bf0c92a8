/*
 * Builds SimpleAdapter-based adapters for spinners and drop-downs on the transfer, wire and
 * bill-pay screens. Each factory turns domain objects or plain strings into a list of string maps
 * keyed "nickname", "amount" or "hint". It hands that list, with the matching view ids, to an
 * adapter class. Rows that show a balance are built by buildAccountItem, which also decides the
 * amount text when no balance is known. SelectorBackgroundAdapter draws its closed view by reusing
 * the drop-down view and adding padding and a background.
 */
package com.braletec.sig.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.BillPayAddStartActivity;
import com.braletec.sig.android.activity.BillPayPayeeEditActivity;
import com.braletec.sig.android.activity.TransferStartActivity;
import com.braletec.sig.android.activity.wire.WireAddStartActivity;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.TransferAccountOption;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.view.AccountsAdapter;
import com.braletec.sig.android.view.SpinnerHintAdapter;
import com.braletec.sig.android.view.TransferAccountOptionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterGenerator {

    /**
     * SimpleAdapter binds keys to views by position, so "nickname" fills text1 and "amount" fills
     * text2; both arrays must keep the same order and length.
     */
    private static String[] displayKeys = { "nickname", "amount" };
    private static int[] displayIds = { R.id.text1, R.id.text2 };

    /**
     * Single key and view used by the one-row hint adapters.
     */
    private static String[] hintKeys = { "hint" };
    private static int[] hintIds = { R.id.item_hint };

    /**
     * Returns an adapter with exactly one row, holding the hint. Its closed view comes from
     * SelectorBackgroundAdapter.getView, which calls the overridden getDropDownView and then sets
     * its own background, so the open row ends up with ic_adapter_generator and the closed view
     * with ic_adapter_generator_2.
     */
    public static SelectorBackgroundAdapter createHintAdapter(String hint, Context context) {
        ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("hint", hint);
        array.add(hashMap);
        return new SelectorBackgroundAdapter(context, array, R.layout.adapter_generator_item_4,
                hintKeys, hintIds) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                v.setBackgroundDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_adapter_generator));
                return v;
            }
        };
    }

    /**
     * Creates an account adapter for WireAddActivity.
     * 
     * @param hint
     *        hint text
     * 
     * @param activity
     *        activity that this adapter will attach to
     * 
     * @param accounts
     *        accounts
     * @return the adapter
     */
    public static AccountsAdapter createWireAccountAdapter(String hint, WireAddStartActivity activity,
            ArrayList<IAccount> accounts) {
        // The rows and the original account list are passed together; the builder walks the
        // accounts in order, so row i always describes account i.
        return new AccountsAdapter(activity, buildWireAccountItems(activity, accounts), displayKeys,
                displayIds, hint, accounts);
    }

    /**
     * Builds the list of account items to be displayed in the spinner
     * 
     * @param activity
     *        the activity this list will be attached to
     * @param accounts
     *        accounts to populate the account list
     * @return list of items representing accounts for SimpleAdapter
     */
    private static ArrayList<HashMap<String, String>> buildWireAccountItems(
            WireAddStartActivity activity, ArrayList<IAccount> accounts) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        for (IAccount account : accounts) {
            String nameNumberMask;
            String balance;
            
            ChaseApplication.getInstance();
            nameNumberMask = account.getAccountNameNumberMask("PBD".equals("MOD"));

            // A missing balance stays null, so buildAccountItem shows an empty amount for external
            // accounts and "N/A" for the rest.
            if (account.getAvailableBalance() == null) {
                balance = null;
            } else {
                balance = account.getAvailableBalance().formatted();
            }

            result.add(buildAccountItem(activity, nameNumberMask, balance,
                    account.isExternal()));
        }

        return result;
    }

    /** Creates an adapter for TransferActivity. */
    public static TransferAccountOptionAdapter createTransferAccountAdapter(String hint,
            TransferStartActivity activity, List<TransferAccountOption> accounts) {
        // Same shape as the wire adapter: row i is built from transfer option i, and both lists go
        // to the adapter.
        return new TransferAccountOptionAdapter(activity, buildTransferAccountItems(activity,
                accounts),
                displayKeys, displayIds, hint, accounts);
        
    }

    private static ArrayList<HashMap<String, String>> buildTransferAccountItems(
            TransferStartActivity activity, List<TransferAccountOption> fromAccounts) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        for (TransferAccountOption from : fromAccounts) {
            ChaseApplication.getInstance();
            String nameNumberMask = from.getAccountNameNumberMask("PBD".equals("MOD"));
            String balance;
           
            if (from.getAvailableBalance() == null) {
                balance = null;
            } else {
                balance = from.getAvailableBalance().formatted();
            }
            
            result.add(buildAccountItem(activity, nameNumberMask, balance, from.isExternal()));
        }

        return result;
    }

    /**
     * Creates a payee adapter for WireAddActivity.
     * 
     * @param hint
     *        hint text
     * 
     * @param activity
     *        activity that this adapter will attach to
     * 
     * @param payees
     *        payees
     * @return the adapter
     */
    public static SpinnerHintAdapter createWirePayeeAdapter(String hint, WireAddStartActivity activity,
            ArrayList<Payee> payees) {
        // Payee rows fill only the nickname key, so only text1 gets payee data.
        return new SpinnerHintAdapter(activity, buildPayeeItems(payees), R.layout.adapter_generator_item_5,
                displayKeys, displayIds, hint);
    }

    /**
     * Builds the list of payee items to be displayed in the spinner
     * 
     * @param payees
     *        payees to populate the payee list
     * @return list of items representing payees for SimpleAdapter
     */
    private static ArrayList<Map<String, String>> buildPayeeItems(ArrayList<Payee> payees) {
        ArrayList<Map<String, String>> result = new ArrayList<Map<String, String>>();

        for (Payee payee : payees) {
            Map<String, String> item = new HashMap<String, String>();

            // Nickname and account mask joined by a space and trimmed, e.g. "Rent" with an empty
            // mask gives "Rent" rather than "Rent ".
            item.put("nickname",
                    String.format("%s %s", payee.getNickName(),
                            payee.getAccountNumberMask()).trim());
            result.add(item);
        }

        return result;
    }
    
    /**
     * Builds up a map containing the key/value pairs to place inside of the SimpleAdapter.
     */
    private static HashMap buildAccountItem(AuthenticatedNavDrawerActivity activity, String nameNumberMask, String availableBalance, boolean external) {
        HashMap account = new HashMap();
        account.put("nickname", nameNumberMask);
        if (availableBalance == null) {
            account.put("amount", external ? "" : "N/A");           // Balance amount field.
        } else {
            account.put("amount", StringUtil.getFormattedString(activity, R.string.adapter_generator_text, availableBalance));     
        }
        return account;
    }

    public static SelectorBackgroundAdapter createBillPayPayeeAdapter(BillPayPayeeEditActivity activity,
            ArrayList<FundingAccount> billPayFundingAccounts) {
        ArrayList<HashMap<String, String>> accounts = new ArrayList<HashMap<String, String>>();

        for (FundingAccount billPayFundingAccount : billPayFundingAccounts) {
            // A null balance becomes "" here, so buildAccountItem's null branch is not reached and
            // the empty string is formatted through the string resource instead.
            String balance = billPayFundingAccount.getAvailableBalance() == null ? "" : billPayFundingAccount
                    .getAvailableBalance().formatted();
            accounts.add(buildAccountItem(activity, billPayFundingAccount.getDisplayLabel(), balance, billPayFundingAccount.isExternal()));
        }

        return new SelectorBackgroundAdapter(activity, accounts, R.layout.adapter_generator_item_2,
                displayKeys, displayIds);
    }

    public static SpinnerHintAdapter createBillPayAddAdapter(BillPayAddStartActivity activity,
            List<FundingAccount> accounts, String spinnerHint) {
        ArrayList<HashMap<String, String>> accountnames = new ArrayList<HashMap<String, String>>();

        for (FundingAccount payFundingAccount : accounts) {
            String balance;
            // A missing balance becomes the literal "N/A", which buildAccountItem then formats
            // through the same string resource as a real balance.
            if (payFundingAccount.getAvailableBalance() == null) {
                activity.getResources();
                balance = "N/A";
            } else {
                balance = payFundingAccount.getAvailableBalance().formatted();
            }
            accountnames.add(buildAccountItem(activity, payFundingAccount.getDisplayLabel(), balance, payFundingAccount.isExternal()));
        }

        return new SpinnerHintAdapter(activity, accountnames, R.layout.adapter_generator_item_2,
                displayKeys, displayIds, spinnerHint);
    }

    /**
     * Generic generator for pulling a list of values into a Spinner/DropDown.
     */
    public static SpinnerHintAdapter createSpinnerAdapter(Activity activity, ArrayList<String> values,
        String initialPrompt) {
        // Each string becomes one row under the nickname key, in list order; the prompt is handled
        // by SpinnerHintAdapter.
        ArrayList<HashMap<String, String>> spinnerValuesList = new ArrayList<HashMap<String, String>>();

        for ( int i = 0; i < values.size(); i++ ) {
            HashMap<String,String> spinnerMap = new HashMap<String,String>();
            spinnerMap.put("nickname", values.get(i));
            spinnerValuesList.add(spinnerMap);
        }

        return new SpinnerHintAdapter(activity, spinnerValuesList, R.layout.adapter_generator_item_5,
            displayKeys, displayIds, initialPrompt);
    }

    public static SelectorBackgroundAdapter createSelectorAdapter(Context context,
                                                                  List<FundingAccount> fundingAccounts) {
        // Only the display label is shown, in the plain adapter_generator_item layout.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();

        for (FundingAccount fundingAccount : fundingAccounts) {
            HashMap<String, String> element = new HashMap<String, String>();
            element.put("nickname", fundingAccount.getDisplayLabel());
            data.add(element);
        }

        return new SelectorBackgroundAdapter(context, data, R.layout.adapter_generator_item, displayKeys, displayIds);
    }
    
    /**
     * Like createHintAdapter, a one-row list holding the hint, but in the adapter_generator_item_3
     * layout with no background changes.
     */
    public static QDSpinnerHintAdapter createQDSpinnerAdapter(String hint, Activity activity) {
    	ArrayList<Map<String, String>> array = new ArrayList<Map<String, String>>();
    	
    	HashMap<String, String> hashMap = new HashMap<String, String>();
    	hashMap.put("hint", hint);
    	array.add(hashMap);
        return new QDSpinnerHintAdapter(activity, array, hintKeys, hintIds);
    }
    
    public static class QDSpinnerHintAdapter extends SimpleAdapter {

    	/**
    	 * The parameters take the place of the static hint arrays inside this constructor; the
    	 * layout is fixed to adapter_generator_item_3.
    	 */
    	public QDSpinnerHintAdapter(Activity activity, ArrayList<Map<String, String>> array, final String[] hintKeys, final int[] hintIds) {
    		super(activity, array, R.layout.adapter_generator_item_3, hintKeys, hintIds);
    	}
    }

    /**
     * Shows the drop-down view, padded and with a selector background, as the selected view.
     */
    public static class SelectorBackgroundAdapter extends SimpleAdapter {

        /**
         * Kept so getView can load the background drawable; the padding values are read once here,
         * in pixels, from dimension resources.
         */
        Context context;
        private int paddingHorizontal;
        private int paddingVertical;

        public SelectorBackgroundAdapter(Context context, ArrayList<? extends Map<String, ?>> data, int resource,
                                         String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.spinner_selected_item_horiz_padding);
            this.paddingVertical = context.getResources().getDimensionPixelSize(R.dimen.spinner_selected_item_vert_padding);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The closed view reuses the drop-down layout and binding, and padding and background
            // are set on every call, so a recycled convertView is always restyled.
            View v = getDropDownView(position, convertView, parent);
            v.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_adapter_generator_2));
            return v;
        }
    }

}
