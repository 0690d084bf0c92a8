/*
 * Carries which app features the server has blocked and the message to show for each, along with
 * splash page settings. It is either filled in as a JPResponse or built from a list of SplashInfo
 * entries, where each recognised name sets its feature's blocked flag and message.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.SplashInfo;

import java.util.List;

public class SplashResponse extends JPResponse
{
	/**
	 * Every feature starts unblocked; a flag becomes true only through its setter or a matching
	 * SplashInfo name.
	 */
	private boolean billPayBlocked = false;
	private boolean ePayBlocked = false;
	private boolean transferBlocked = false;
	private boolean wiresBlocked = false;
	private boolean quickDepositBlocked = false;
	private boolean receiptBlocked = false;
	private boolean quickPayBlocked = false;
	private boolean photoBillPayBlocked = false;
	private boolean alertsBlocked = false;
    private boolean checkImagesBlocked = false;
	/**
	 * Each message stays null until its feature is blocked by a SplashInfo entry or the message is
	 * set directly.
	 */
	private String billPayMessage;
	private String ePayMessage;
	private String transferMessage;
	private String wiresMessage;
	private String quickDepositMessage;
	private String receiptMessage;
	private String quickPayMessage;
	private String photoBillPayMessage;
	private String alertsMessage;
	private String checkImagesMessage;
	/**
	 * url and splashUrl are stored and returned separately; neither is derived from the other
	 * here.
	 */
	private String url;
	private String splashUrl;
	/**
	 * Off by default; only setSplashEnabled changes it.
	 */
	private boolean isSplashEnabled = false;
	/**
	 * Null until setComponentsBlocked is called; the list constructor never fills it.
	 */
	private ComponentsBlocked componentsBlocked;

	/**
	 * Leaves every flag false and every message null, for code that fills the fields in later.
	 */
	public SplashResponse() {

	}

	/**
	 * Builds the blocked state from SplashInfo entries. A null list keeps every default, null
	 * entries are skipped, and each remaining entry is matched case-insensitively against ten
	 * fixed names.
	 */
	public SplashResponse(List<SplashInfo> splashInfos) {

		if (splashInfos == null) {
			return;
		}

		// A repeated name overwrites the earlier one; for example, BillPay entries with messages A
		// then B leave billPayMessage as B and billPayBlocked true.
		for (SplashInfo splashInfo : splashInfos) {

			if (splashInfo == null) {
				continue;
			}

			// getName must be non-null here, because equalsIgnoreCase is called on it. A name that
			// matches none of the ten, such as billpays, changes nothing.
			if (splashInfo.getName().equalsIgnoreCase("billpay")) {
				this.billPayBlocked = true;
				this.billPayMessage = splashInfo.getMessage();
				continue;
			}

			if (splashInfo.getName().equalsIgnoreCase("epay")) {
				this.ePayBlocked = true;
				this.ePayMessage = splashInfo.getMessage();
				continue;
			}

			// The continue after each match skips the remaining comparisons, so each entry changes
			// at most one feature.
			if (splashInfo.getName().equalsIgnoreCase("transfer")) {
				this.transferBlocked = true;
				this.transferMessage = splashInfo.getMessage();
				continue;
			}

			if (splashInfo.getName().equalsIgnoreCase("wires")) {
				this.wiresBlocked = true;
				this.wiresMessage = splashInfo.getMessage();
				continue;
			}

			if (splashInfo.getName().equalsIgnoreCase("quickdeposit")) {
				this.quickDepositBlocked = true;
				this.quickDepositMessage = splashInfo.getMessage();
				continue;
			}

			// The name quickreceipt drives the receipt fields, so the matched text differs from
			// the field names.
			if (splashInfo.getName().equalsIgnoreCase("quickreceipt")) {
				this.receiptBlocked = true;
				this.receiptMessage = splashInfo.getMessage();
				continue;
			}
			
			if (splashInfo.getName().equalsIgnoreCase("quickpay")) {
				this.quickPayBlocked = true;
				this.quickPayMessage = splashInfo.getMessage();
				continue;
			}

            if (splashInfo.getName().equalsIgnoreCase("photobillpay")) {
                this.photoBillPayBlocked = true;
                this.photoBillPayMessage = splashInfo.getMessage();
                continue;
            }
            
            if (splashInfo.getName().equalsIgnoreCase("alerts")) {
                this.alertsBlocked = true;
                this.alertsMessage = splashInfo.getMessage();
                continue;
            }
            
            // The singular name checkimage sets the plural checkImages flag and message.
            if (splashInfo.getName().equalsIgnoreCase("checkimage")) {
                this.checkImagesBlocked = true;
                this.checkImagesMessage = splashInfo.getMessage();
                continue;
            }
		}
	}

	/**
	 * The plain accessors below overwrite state set by the constructor without checking any
	 * SplashInfo again.
	 */
	public boolean isQuickPayBlocked() {
		return quickPayBlocked;
	}
	
	public void setQuickPayBlocked(boolean quickPayBlocked) {
		this.quickPayBlocked = quickPayBlocked;
	}
	
	public boolean isTransferBlocked() {
		return transferBlocked;
	}

	public void setTransferBlocked(boolean transferBlocked) {
		this.transferBlocked = transferBlocked;
	}

	public boolean isBillPayBlocked() {
		return billPayBlocked;
	}

	public void setBillPayBlocked(boolean billPayBlocked) {
		this.billPayBlocked = billPayBlocked;
	}
	
	public boolean isQuickDepositBlocked() {
		return quickDepositBlocked;
	}
	
	public void setQuickDepositBlocked(boolean quickDepositBlocked) {
		this.quickDepositBlocked = quickDepositBlocked;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isePayBlocked() {
		return ePayBlocked;
	}

	public void setePayBlocked(boolean ePayBlocked) {
		this.ePayBlocked = ePayBlocked;
	}

	public boolean isWiresBlocked() {
		return wiresBlocked;
	}

	public void setWiresBlocked(boolean wiresBlocked) {
		this.wiresBlocked = wiresBlocked;
	}

	public boolean isReceiptBlocked() {
		return receiptBlocked;
	}

	public void setReceiptBlocked(boolean receiptBlocked) {
		this.receiptBlocked = receiptBlocked;
	}
	
	public boolean isCheckImagesBlocked() {
		return checkImagesBlocked;
	}

	public void setCheckImagesBlocked(boolean checkImagesBlocked) {
		this.checkImagesBlocked = checkImagesBlocked;
	}

	public boolean isPhotoBillPayBlocked() {
		return photoBillPayBlocked;
	}

    public void setPhotoBillPayBlocked(boolean photoBillPayBlocked) {
        this.photoBillPayBlocked = photoBillPayBlocked;
    }
    
    public boolean isAlertsBlocked() {
        return alertsBlocked;
    }

	public void setAlertsBlocked(boolean alertsBlocked) {
        this.alertsBlocked = alertsBlocked;
    }
	
	/**
	 * Each message getter returns null for a feature whose message was never set by the
	 * constructor or a setter.
	 */
	public String getBillPayMessage() {
		return billPayMessage;
	}

	public void setBillPayMessage(String billPayMessage) {
		this.billPayMessage = billPayMessage;
	}

	public String getePayMessage() {
		return ePayMessage;
	}

	public void setePayMessage(String ePayMessage) {
		this.ePayMessage = ePayMessage;
	}

	public String getTransferMessage() {
		return transferMessage;
	}

	public void setTransferMessage(String transferMessage) {
		this.transferMessage = transferMessage;
	}

	public String getWiresMessage() {
		return wiresMessage;
	}

	public void setWiresMessage(String wiresMessage) {
		this.wiresMessage = wiresMessage;
	}

	public String getQuickDepositMessage() {
		return quickDepositMessage;
	}
	
	public void setQuickDepositMessage(String quickDepositMessage) {
		this.quickDepositMessage = quickDepositMessage;
	}

	public String getReceiptMessage() {
		return receiptMessage;
	}

	public void setReceiptMessage(String receiptMessage) {
		this.receiptMessage = receiptMessage;
	}

	public String getQuickPayMessage() {
		return quickPayMessage;
	}

	public void setQuickPayMessage(String quickPayMessage) {
		this.quickPayMessage = quickPayMessage;
	}
	
	public String getPhotoBillPayMessage() {
		return photoBillPayMessage;
	}
	
	public void setPhotoBillPayMessage(String photoBillPayMessage) {
		this.photoBillPayMessage = photoBillPayMessage;
	}
	
    public String getAlertsMessage() {
        return alertsMessage;
    }

    public void setAlertsMessage(String alertsMessage) {
        this.alertsMessage = alertsMessage;
    }
    
    public String getCheckImagesMessage() {
        return checkImagesMessage;
    }

    public void setCheckImagesMessage(String checkImagesMessage) {
        this.checkImagesMessage = checkImagesMessage;
    }
	
	public String getSplashUrl() {
		return splashUrl;
	}

	public void setSplashUrl(String splashUrl) {
		this.splashUrl = splashUrl;
	}

	/**
	 * Returns the stored flag as it was set, with no check that splashUrl holds a value.
	 */
	public boolean isSplashEnabled() {
		return isSplashEnabled;
	}

	public void setSplashEnabled(boolean isSplashEnabled) {
		this.isSplashEnabled = isSplashEnabled;
	}

	public ComponentsBlocked getComponentsBlocked() {
		return componentsBlocked;
	}

	public void setComponentsBlocked(ComponentsBlocked componentsBlocked) {
		this.componentsBlocked = componentsBlocked;
	}

}
