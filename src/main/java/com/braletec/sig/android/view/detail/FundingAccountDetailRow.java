/*
 * Fills a hint-adapter spinner with the funding accounts. Each account shows its name with mask,
 * and under it a balance or a note. The selected position comes from matching the given account id
 * against the list at construction, and it is applied after the adapter is installed.
 * findAccountById gives the reverse lookup from an id to an Account.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.SpinnerHintAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DetailRow offering a spinner of funding accounts.
 */
public class FundingAccountDetailRow extends JPSpinnerDetailRow
{
    private SpinnerHintAdapter accountAdapter;
    /**
     * Maps backing the adapter, one per account with name, detail and id keys; cleared and rebuilt
     * on each view creation.
     */
    private final ArrayList accountRows = new ArrayList();
    /**
     * Index to select; 0 when the id is not in the list, so the first account is the default.
     */
    private int selectedIndex = -1;
    public List<Account> accounts;
    private Long accountId;

    private FundingAccountDetailRow(String label, Long accountId, List<Account> accounts,
            byte junk)
    {
        // The index is computed once for super and again for selectedIndex, so the list is scanned
        // twice and must not be null.
        super(label, indexOfAccount(accountId, accounts));
        this.accounts = accounts;
        this.accountId = accountId;
        selectedIndex = indexOfAccount(accountId, accounts);
    }

    public FundingAccountDetailRow(String label, Long accountId, List<Account> accounts)
    {
        this(label, accountId, accounts, (byte) 0);
    }

    @Override
    protected void onRowViewCreated(Context context)
    {
        try
        {
            super.onRowViewCreated(context);
            // create the adapter
            accountRows.clear();
            // from keys map onto to view ids pairwise. The id key is stored in each map but not
            // bound to any view.
            String[] from =
            {
                    "name", "detail"
            };
            int[] to =
            {
                    R.id.value_txt, R.id.detail_txt
            };
            Map<String, Object> row;

            for (Account account : accounts)
            {
                row = new HashMap<String, Object>();
                // For example, name Checking and mask 1234 give "Checking (1234)".
                final String accountName =
                        account.getName() + " (" + account.getMask() + ")";

                // Shows the formatted balance when one exists. Otherwise an external account gets
                // an empty string and any other account gets the return_credit text.
                final String accountDetail =
                        account.getBalance() != null ? new Dollar(account.getBalance()
                                .getValue()).formatted()
                                : account.isExternal() ? ""
                                        : getString(R.string.return_credit);

                row.put("name", accountName);
                row.put("detail", accountDetail);
                row.put("id", account.getId());
                accountRows.add(row);
            }

            accountAdapter =
                    new SpinnerHintAdapter(context, accountRows,
                            R.layout.activity_choose_account,
                            from, to, hint);

            FundingAccountDetailRow.RowSpinnerAdapter spinnerAdapter =
                    new FundingAccountDetailRow.RowSpinnerAdapter();
            // setAdapter selects the hint item for a hint adapter, so the account index has to be
            // applied after it.
            setAdapter(accountAdapter);

            spinnerAdapter = new FundingAccountDetailRow.RowSpinnerAdapter();
            spinner.setSelection(selectedIndex);
        }
        finally
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }

    }

    /**
     * Get the index of the given accountId in the given list of accounts. If the account id is not there, use the first
     * account by default (index 0).
     * 
     * @return The index, which could be 0 if the id is not found.
     */
    private static int indexOfAccount(final Long accountId, final List<Account> accountList)
    {
        for (int i = 0; i < accountList.size(); i++)
        {
            // accountId is unboxed for the == against the parsed long, so it must not be null.
            // Every account id must parse as a long, or a NumberFormatException is thrown.
            if (accountId == Long.parseLong(accountList.get(i).getId())) { return i; }
        }

        return 0;
    }

    public static Account findAccountById(final int id,
            final List<Account> accountList)
    {
        for (int i = 0; i < accountList.size(); i++)
        {
            // The int id widens to long for the comparison. The first match wins, and null means
            // no account matched.
            if (id == Long.parseLong(accountList.get(i).getId()))
            {
                return accountList.get(i);
            }
        }

        return null;
    }
}
