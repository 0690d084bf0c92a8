/*
 * Transfer account choice built on AccountBase. It uses the inherited name and mask fields to make
 * display strings and wraps an optional Balance as a Dollar. It also keeps a flag that marks the
 * account as external.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

public class TransferAccountOption extends AccountBase {
    private Balance balance;
    private boolean external;

    @Override
    public Dollar getAvailableBalance() {
        // No balance gives null, not zero; otherwise a new Dollar is made from the balance value
        // on each call.
        if (balance == null) {
            return null;
        }

        return new Dollar(balance.getValue());
    }

    public boolean isExternal() {
        return external;
    }

    /**
     * A mask of "1234" with name "Checking" gives "Checking (1234)". A null mask gives just the
     * name, or an empty string when the name is null too.
     */
    public String getAccountNameNumberMask(final boolean shouldShowFullAccountNumber) {
        String format = mask != null ? "%s (%s)" : "%s";

        return String.format(format, name == null ? "" : name, mask);
    }

    public CharSequence getMaskInParenthesis(){
        // A null or blank mask gives an empty string, so callers get no empty parentheses.
        if (StringUtil.isBlank(mask)){
            return "";
        }

        return String.format("(%s)", mask);
    }

    public void setBalance(final Balance balance) {
        this.balance = balance;
    }

    public void setExternal(final boolean external) {
        this.external = external;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void setMask(final String mask) {
        this.mask = mask;
    }
}
