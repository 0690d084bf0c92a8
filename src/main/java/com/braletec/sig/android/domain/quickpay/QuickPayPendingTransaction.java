/*
 * QuickPayTransaction for a pending item, adding a display date string and an isAllCancelled flag
 * that stays false until setAllCancelled(true) is called.
 */
package com.braletec.sig.android.domain.quickpay;

/**
 * Transaction details for a pending quick pay transaction
 */
public class QuickPayPendingTransaction extends QuickPayTransaction
{
	private String displayDate;
	private boolean isAllCancelled = false;

	public void setDisplayDate(String displayDate)
	{
		this.displayDate = displayDate;
	}

	public String getDisplayDate()
	{
		return displayDate;
	}

	public boolean isAllCancelled() {
		return isAllCancelled;
	}

	public void setAllCancelled(boolean isAllCancelled) {
		this.isAllCancelled = isAllCancelled;
	}
}
