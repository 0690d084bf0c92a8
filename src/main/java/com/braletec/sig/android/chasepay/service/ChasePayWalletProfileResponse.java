/*
 * Wallet profile response that holds funding accounts as untyped objects, a display-token flag and
 * a footer message. Gson fills footerMessage from the JSON key footer rather than from the field
 * name, so the field can be renamed without breaking parsing.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChasePayWalletProfileResponse extends JPResponse {
	private List<Object> fundingAccounts;
    private boolean displayToken;

	@SerializedName(value = "footer")
    private String footerMessage;

    public List<Object> getFundingAccounts() {
    	return fundingAccounts;
    }

	public void setFundingAccounts(List<Object> fundingAccounts) {
		this.fundingAccounts = fundingAccounts;
	}

    public String getFooterMessage() {
        return footerMessage;
    }

    public void setFooterMessage(String footerMessage) {
        this.footerMessage = footerMessage;
    }

    /**
     * Only null counts as absent, so a blank footer still returns true.
     */
    public boolean hasFooterMessage() {
        return getFooterMessage() != null;
    }

    public boolean getDisplayToken() {
        return displayToken;
    }

    public void setDisplayToken(boolean displayToken) {
        this.displayToken = displayToken;
    }
}
