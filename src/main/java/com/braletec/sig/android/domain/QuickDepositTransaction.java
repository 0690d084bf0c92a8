/*
 * Holds a deposit's chosen account and amount together with text for a tray display and limit
 * messages, plus a count of deposit accounts. All fields are independent and stay null or zero
 * until set.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;

public class QuickDepositTransaction implements Serializable 
{
	private QuickDepositAccount depositAccount;
	private Dollar amount;
	private String trayContent;
	/**
	 * A plain int, zero until set and not derived from depositAccount.
	 */
	private int depositAccountSize;

	
	/**
	 * These three fields start with a capital letter while their setter parameters do not, which
	 * lets the setters assign without "this.". Renaming a parameter to match its field would turn
	 * the assignment into a self-assignment that silently drops the value.
	 */
	private String LimitExceededMessage;
	private String LimitsTrayTitle;
    private String LimitsTrayMessage;
	
	
	public QuickDepositAccount getDepositAccount()
	{
		return depositAccount;
	}


	public void setDepositAccount(QuickDepositAccount depositAccount)
	{
		this.depositAccount = depositAccount;
	}


	public Dollar getAmount()
	{
		return amount;
	}


	public void setAmount(Dollar amount)
	{
		this.amount = amount;
	}


	public String getTrayContent() 
	{
		return trayContent;
	}


	public void setTrayContent(String trayContent) 
	{
		this.trayContent = trayContent;
	}


	public String getLimitExceededMessage()
	{
		return LimitExceededMessage;
	}


	public void setLimitExceededMessage(String limitExceededMessage)
	{
		LimitExceededMessage = limitExceededMessage;
	}


	public String getLimitsTrayTitle()
	{
		return LimitsTrayTitle;
	}


	public void setLimitsTrayTitle(String limitsTrayTitle)
	{
		LimitsTrayTitle = limitsTrayTitle;
	}


	public String getLimitsTrayMessage()
	{
		return LimitsTrayMessage;
	}


	public void setLimitsTrayMessage(String limitsTrayMessage)
	{
		LimitsTrayMessage = limitsTrayMessage;
	}


	public int getDepositAccountSize() {
		return depositAccountSize;
	}


	public void setDepositAccountSize(int depositAccountSize) {
		this.depositAccountSize = depositAccountSize;
	}

}
