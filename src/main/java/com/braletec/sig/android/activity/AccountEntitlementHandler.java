/*
 * Maps account features to move-money actions. Each constant tests an account through matches and
 * supplies a label resource, the activity to open on click, and the navigation drawer parent and
 * child keys for that action. The keys are the same strings that getNavChildKey in
 * AbstractTransactionDisplayActivity uses: the three bill-pay constants share bill_pay and the
 * payee/payment child list, and the transfer constant uses transfers.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IAccount;

public enum AccountEntitlementHandler
{
    /**
     * PAY_LOAN and PAY_CARD both open BillPayAddStartActivity and differ only in the feature flag
     * they test and their label.
     */
    PAY_LOAN
            {
                @Override
                boolean matches(IAccount checkingAccount)
                {
                    return checkingAccount.hasFeaturePayLoan();
                }

                @Override
                public int label()
                {
                    return R.string.label_3;
                }

                @Override
                public Class<? extends Activity> onClickActivity()
                {
                    return BillPayAddStartActivity.class;
                }

                @Override
                public String getNavDrawerParentKey()
                {
                    return "bill_pay";
                }

                @Override
                public String getNavDrawerChildKey()
                {
                    return "[billpay/payee/add/list, billpay/payment/edit/list]";
                }
            },
    PAY_CARD
            {
                @Override
                boolean matches(IAccount checkingAccount)
                {
                    return checkingAccount.hasFeaturePayCard();
                }

                @Override
                public int label()
                {
                    return R.string.label_2;
                }

                @Override
                public Class<? extends Activity> onClickActivity()
                {
                    return BillPayAddStartActivity.class;
                }

                @Override
                public String getNavDrawerParentKey()
                {
                    return "bill_pay";
                }

                @Override
                public String getNavDrawerChildKey()
                {
                    return "[billpay/payee/add/list, billpay/payment/edit/list]";
                }
            },
    /**
     * PAY_BILLS opens the payees list rather than the add-payee start screen, and is chosen by the
     * account's bill-pay flag rather than a feature flag.
     */
    PAY_BILLS
            {
                @Override
                boolean matches(IAccount checkingAccount)
                {
                    return checkingAccount.isBillPay();
                }

                @Override
                public int label()
                {
                    return R.string.label;
                }

                @Override
                public Class<? extends Activity> onClickActivity()
                {
                    return BillPayPayeesListActivity.class;
                }

                @Override
                public String getNavDrawerParentKey()
                {
                    return "bill_pay";
                }

                @Override
                public String getNavDrawerChildKey()
                {
                    return "[billpay/payee/add/list, billpay/payment/edit/list]";
                }
            },
    /**
     * The transfer child key matches the non-parent key that getNavChildKey returns for the
     * transfers drawer.
     */
    DEBIT_TRANSFER
            {
                @Override
                boolean matches(IAccount checkingAccount)
                {
                    return checkingAccount.isTransfer();
                }

                @Override
                public int label()
                {
                    return R.string.transfer_item;
                }

                @Override
                public Class<? extends Activity> onClickActivity()
                {
                    return TransferActivity.class;
                }

                @Override
                public String getNavDrawerParentKey()
                {
                    return "transfers";
                }

                @Override
                public String getNavDrawerChildKey()
                {
                    return "[transfer/payment/add/enter]";
                }

            };

    /**
     * These abstract members are package-private, so only code in this package can call them
     * through the enum type, even though some overrides are declared public.
     */
    abstract boolean matches(IAccount checkingAccount);

    abstract int label();

    abstract Class<? extends Activity> onClickActivity();

    abstract String getNavDrawerParentKey();

    /**
     * Child keys are bracketed lists of screen paths, in the same form that getNavChildKey
     * returns.
     */
    abstract String getNavDrawerChildKey();
}
