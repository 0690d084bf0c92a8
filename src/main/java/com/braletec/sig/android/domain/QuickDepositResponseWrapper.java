/*
 * Groups one QuickDeposit with its start, verify and complete service responses in a single
 * Serializable object with plain accessors. Fields left null serialize as null. Every set field is
 * written along with the wrapper, so each set object must itself be serializable, or writing fails
 * with NotSerializableException.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;

import java.io.Serializable;

public class QuickDepositResponseWrapper implements Serializable
{
	/**
	 * The setters store references without copying, so later changes to a response object show
	 * through the wrapper.
	 */
	private QuickDepositCompleteResponse quickDepositCompleteResponse;
	private QuickDepositStartResponse quickDepositStartResponse;
	private QuickDeposit quickDeposit;
	private QuickDepositVerifyResponse quickDepositVerifyResponse;
	
	public QuickDepositCompleteResponse getQuickDepositCompleteResponse()
	{
		return quickDepositCompleteResponse;
	}
	public void setQuickDepositCompleteResponse(QuickDepositCompleteResponse quickDepositCompleteResponse)
	{
		this.quickDepositCompleteResponse = quickDepositCompleteResponse;
	}
	public QuickDepositStartResponse getQuickDepositStartResponse()
	{
		return quickDepositStartResponse;
	}
	public void setQuickDepositStartResponse(QuickDepositStartResponse quickDepositStartResponse)
	{
		this.quickDepositStartResponse = quickDepositStartResponse;
	}
	public QuickDeposit getQuickDeposit()
	{
		return quickDeposit;
	}
	public void setQuickDeposit(QuickDeposit quickDeposit)
	{
		this.quickDeposit = quickDeposit;
	}
	public QuickDepositVerifyResponse getQuickDepositVerifyResponse()
	{
		return quickDepositVerifyResponse;
	}
	public void setQuickDepositVerifyResponse(QuickDepositVerifyResponse quickDepositVerifyResponse)
	{
		this.quickDepositVerifyResponse = quickDepositVerifyResponse;
	}
	
}
