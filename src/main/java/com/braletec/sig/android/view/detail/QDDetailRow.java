package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.QuickDepositStartActivity;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.Predicate;
import com.braletec.sig.android.util.Predicates;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.SpinnerHintAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spinner detail row for Quick Deposit accounts. It also provides the adapter factories for the
 * account dropdown and the location dropdown.
 */
public class QDDetailRow extends JPSpinnerDetailRow
{
    /**
     * Keys are matched by index to AMOUNT_VIEW_IDS: nickname, mask, then amount. buildAccountMaps
     * and getSelectedAccount read them by index, so the order must not change.
     */
    private static String[] FIELDS_NAMES = { "nickname", "mask", "amount" };

    /**
     * Must stay in the same order as FIELDS_NAMES. getDropDownView reads entries 0 to 2 as
     * nickname, mask and balance.
     */
    public static final int[] AMOUNT_VIEW_IDS =
            { R.id.jpliquidityresultsrow_nickname, R.id.jpliquidityresultsrow_mask,
                    R.id.jpliquidityresultsrow_availbalance };

    private List<QuickDepositAccount> accounts = null;

    private ArrayAdapter<QuickDepositAccount.Location> locationAdapter = null;

    private int selectedPosition = -1;

    private boolean hasEmptyRow = false;

    private String selectedId = "";

    private SimpleAdapter adapter;

    public QDDetailRow(final String label, final List<QuickDepositAccount> accounts)
    {
        super(label, -1);
        this.accounts = accounts;
    }

    /**
     * The byte argument only picks this overload. Its value is ignored, and hasEmptyRow is always
     * set to true.
     */
    public QDDetailRow(final String label, final List<QuickDepositAccount> accounts,
            final byte hasEmptyRow)
    {
        super(label, -1);
        this.accounts = accounts;
        this.hasEmptyRow = true;
    }
    
    @Override
    protected void onRowViewCreated(Context context)
    {        
        // The finally block records the row for analytics even if the superclass setup throws.
        try{
        super.onRowViewCreated(context);
        }finally {
            BehaviorAnalyticsAspect.getInstance().trackDetailRow(this);
         }
    }
    
    /**
     * Lists the locations of the account whose id matches selectedAccountId. The accounts list
     * must not be empty. Any index at or past its size falls back to the last account.
     */
    public static SpinnerHintAdapter createLocationAdapter(final QuickDepositStartActivity context,
            final List<QuickDepositAccount> accounts, final String selectedAccountId)
    {
        String hint = null;
        ArrayList<Map<String, String>> adapterMaps = new ArrayList<Map<String, String>>();
        Predicates<QuickDepositAccount> predicates = new Predicates<QuickDepositAccount>();
        // default index 0
        int index = 0;
        QuickDepositAccount selectedAccount =
                ((index = predicates
                        .indexOf(accounts, new Predicate<QuickDepositAccount>() {
                            @Override
                            public final boolean test(final QuickDepositAccount account)
                            {
                                // A null selectedAccountId matches no account.
                                return null != selectedAccountId
                                        && (selectedAccountId.equals(account.getId()));
                            }
                        })) < accounts.size()) ? accounts.get(index) : accounts.get(accounts
                        .size() - 1);

        // There is a single key bound to the nickname view, so each location name is shown in that
        // text view.
        String[] locationFieldName = { "list_item_name" };
        int[] locationAmountViewIds = { R.id.jpliquidityresultsrow_nickname };
        List<QuickDepositAccount.Location> locations = selectedAccount.getUlidDetails();
        Map<String, String> rawLocation;

        for (final QuickDepositAccount.Location lcation : locations)
        {
            rawLocation = new HashMap<String, String>();
            rawLocation.put("list_item_name", lcation.getUlidName());
            adapterMaps.add(rawLocation);
        }

        hint = getString(R.string.literal_location_for_json);

        return new SpinnerHintAdapter(context, adapterMaps,
                R.layout.quickdeposit_accounts_list_item_location, locationFieldName,
                locationAmountViewIds, hint);
    }

    /**
     * Create a SpinnerHintAdapter instance for a list of QuickDepositAccount objects.
     * 
     * @param context - A activity that is hosting the drop down
     * @param accounts - A list of accounts
     * @param hint - The text shown in the hint row
     * @param hasZeroItem - Indicator to append an empty row to the list
     * @return A SpinnerHintAdapter instance
     */
    public static SpinnerHintAdapter createAccountAdapter(final QuickDepositStartActivity context,
            final List<QuickDepositAccount> accounts, final String hint, final boolean hasZeroItem)
    {
        // The maps hold one row per account, plus an empty row when hasZeroItem is true. When
        // hasZeroItem is true, getCount reports one fewer than the map list, so the empty row is
        // never listed and its position is used as the hint. The overrides index accounts directly
        // by position, so map order must match account order.
        return new SpinnerHintAdapter(context, buildAccountMaps(context, accounts, hasZeroItem),
                R.layout.quickdeposit_accounts_list_item_selected, FIELDS_NAMES,
                AMOUNT_VIEW_IDS, hint)
        {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isEnabled(int position)
            {
                // Unauthorized accounts are listed but cannot be chosen.
                return accounts.get(position).getAuthorization().isAuthorized();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getViewTypeCount()
            {
                return 1;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getItemViewType(final int position)
            {
                // If the account is authorized, show the authorized view
                if (accounts.get(position).getAuthorization().isAuthorized())
                {
                    return 1;
                }
                return 0;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int getCount()
            {
                // Don't count the id blank item
                return hasZeroItem ? super.getCount() - 1 : super.getCount();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public final boolean isHintPosition(final int position)
            {
                // Hint is the last item
                return position == this.getCount();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public View getDropDownView(final int position, View convertView, ViewGroup parent)
            {
                // Determine the account status
                boolean isAuthorized = false;
                if (1 == getItemViewType(position))
                {
                    isAuthorized = true;
                }

                View rowView = convertView;
                // Inflate the correct layout if convert view is null or has different view type
                if (convertView == null
                        || (Integer) convertView.getTag() != getItemViewType(position))
                {
                    LayoutInflater vi =
                            (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    rowView =
                            vi.inflate(
                                    isAuthorized ? R.layout.quickdeposit_accounts_list_item_selected
                                            : R.layout.quickdeposit_accounts_list_item_dropdown_position_unauthorized,
                                    parent, false);
                }

                // Tag the view so we can distinguish different types of views
                rowView.setTag(getItemViewType(position));

                // If the account is authorized, display the account's available balance
                String amount = null;
                // Unauthorized rows show the denial reason in the balance field. Authorized rows
                // with no balance show empty text.
                if (accounts.get(position).getAuthorization().isAuthorized())
                {
                    amount =
                            ((accounts.get(position).getAvailableBalance() == null) ? null
                                    : accounts.get(position).getAvailableBalance().formatted());
                }
                else
                {
                    // If the account is unauthorized, display the reason why it's unauthorized
                    amount = accounts.get(position).getAuthorization().getDeniedReasonMessage();
                }

                // Set the text for the rowview
                TextView nickname = (TextView) rowView.findViewById(
                        AMOUNT_VIEW_IDS[0]);
                TextView mask = (TextView) rowView.findViewById(AMOUNT_VIEW_IDS[1]);
                TextView balance = (TextView) rowView.findViewById(AMOUNT_VIEW_IDS[2]);

                nickname.setText(accounts.get(position).getNickname());
                mask.setText("("
                        + accounts.get(position).getMask() + ")");
                balance.setText(amount);
                
                // Spoken as nickname, mask, balance, followed directly by the select-to-edit
                // phrase.
                rowView.setContentDescription(nickname.getText() +", "+mask.getText()+", "+ balance.getText() + getString(R.string.description_select_to_edit));
                return rowView;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                View rowView;

                // If the hint should show
                if (this.isHintPosition(position))
                {
                    // Inflate the hint view
                    LayoutInflater vi =
                            (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    rowView = vi.inflate(R.layout.quickdeposit_accounts_list_item_hint, parent,
                            false);

                    // Set the hint to prompt the user to select an account
                    TextView prompt = (TextView)

                    rowView.findViewById(R.id.jpliquidityresultsrow_prompt);
                    prompt.setText(hint);

                    rowView.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.jp_rows));
                }
                else
                {
                    // Inflate a view for the selected account
                    LayoutInflater vi =
                            (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    rowView =
                            vi.inflate(R.layout.quickdeposit_accounts_list_item_selected, parent,
                                    false);
                    // Set the contents for each view
                    TextView nickname = (TextView) rowView.findViewById(
                            R.id.jpliquidityresultsrow_nickname);
                    TextView mask = (TextView)
                            rowView.findViewById(R.id.jpliquidityresultsrow_mask);
                    TextView balance = (TextView)
                            rowView.findViewById(R.id.jpliquidityresultsrow_availbalance);

                    // Out-of-range positions show the last account. For example, with 3 accounts,
                    // position 3 shows index 2.
                    QuickDepositAccount account =
                            accounts.get(position < accounts.size() ? position : accounts.size()
                                    - 1);
                    // Unlike the dropdown, the collapsed view shows only the balance, whatever the
                    // authorization state.
                    String amount =
                            ((account.getAvailableBalance() == null) ? null : account
                                    .getAvailableBalance().formatted());

                    nickname.setText(account.getNickname());
                    mask.setText("("
                            + account.getMask() + ")");
                    balance.setText(amount);
                    
                    rowView.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.jp_rows));
                    // Padding is set after the background because setting a background drawable
                    // can replace the view's padding.
                    rowView.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
               }

                return rowView;
            }
        };
    }

    /**
     * Creates a mapped list of account information
     * 
     * @param context - A activity that is hosting the drop down list
     * @param accounts - A list of accounts
     * @param hasZeroItem - Indicator to append an empty row to the list
     * @return - An ArrayList of Maps which contains the account information
     */
    private static ArrayList buildAccountMaps(final QuickDepositStartActivity context,
            final List<QuickDepositAccount> accounts, final boolean hasZeroItem)
    {
        // Create an array of maps to work with the spinner adapter
        final ArrayList<Map<String, String>> accountMaps = new ArrayList<Map<String, String>>();

        // One map per account, in list order, so map positions line up with account indices.
        for (final QuickDepositAccount account : accounts)
        {
            // If the account is authorized show the available balance, otherwise show the reason
            // the account is unauthorized
            String amount = null;
            if (account.getAuthorization().isAuthorized())
            {
                amount =
                        ((account.getAvailableBalance() == null) ? null : account
                                .getAvailableBalance().formatted());
            }
            else
            {
                amount = account.getAuthorization().getDeniedReasonMessage();
            }

            String nickName = account.getNickname();

            Map<String, String> rawAccount = new HashMap<String, String>();
            rawAccount.put(FIELDS_NAMES[0], nickName);

            // Without an amount, show "N/A"
            if (amount == null)
            {
                // Covers an authorized account with no balance and an unauthorized account with no
                // denial reason.
                rawAccount.put(FIELDS_NAMES[2], "N/A");
            }
            else
            {
                rawAccount.put(FIELDS_NAMES[2], StringUtil.getFormattedString(context, R.string.available_balance,
                        amount));
            }
            rawAccount.put(FIELDS_NAMES[1], "("
                    + account.getMask() + ")");
            // The id and authorized keys are bound to no view. The id is read back by
            // getSelectedAccount.
            rawAccount.put("id", account.getId());
            rawAccount.put("authorized", String.valueOf(account.getAuthorization().isAuthorized()));

            accountMaps.add(rawAccount);
        }

        if (hasZeroItem)
        {
            // Append an empty row
            Map<String, String> emptyaccount = new HashMap<String, String>();
            // The empty row has no id or mask key, so selecting it yields null for both.
            emptyaccount.put(FIELDS_NAMES[0], "");
            emptyaccount.put(FIELDS_NAMES[2], "");
            accountMaps.add(emptyaccount);
        }

        return accountMaps;
    }

    /**
     * Builds an account from the adapter row at the selected position.
     * 
     * @return the selected account
     */
    public final QuickDepositAccount getSelectedAccount()
    {
        QuickDepositAccount account = null;
        // Builds a new account from the adapter's strings, not the original object, and setAdapter
        // must have been called first. The mask keeps the parentheses added in buildAccountMaps,
        // e.g. "(1234)". The balance is built from the display text stored under the amount key,
        // such as "N/A".
        Map<String, String> accountMap = (Map<String, String>) adapter.getItem(getSelectedPosition());
        account = new QuickDepositAccount();
        account.setId(accountMap.get("id"));
        account.setMask(accountMap.get(FIELDS_NAMES[1]));
        account.setNickname(accountMap.get(FIELDS_NAMES[0]));
        account.setAvailableBalance(new Dollar(accountMap.get(FIELDS_NAMES[2])));

        return account;
    }
    
	@Override
	public final void setAdapter(BaseAdapter adapter){
		super.setAdapter(adapter);
		 // The superclass receives the adapter first. Anything that is not a SimpleAdapter then
		 // fails this cast with ClassCastException.
		 this.adapter = (SimpleAdapter) adapter;
	}

}
