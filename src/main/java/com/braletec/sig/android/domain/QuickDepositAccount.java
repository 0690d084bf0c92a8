/*
 * Adds two things to AccountBase: an Authorization holding the deposit permission, denial reason
 * and limits, and a list of Location entries. Both nested types are inner, non-static classes, so
 * each instance keeps a hidden reference to its enclosing QuickDepositAccount. Creating one
 * therefore needs an outer instance, as in account.new Location(), and serializing one also
 * serializes that account.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.util.List;

public class QuickDepositAccount extends AccountBase
{
	private static final long serialVersionUID = 1L;
	private Authorization authorization;
	/**
	 * Locations offered for this account; null until set, and the setter stores the caller's list
	 * itself.
	 */
	private List<Location> ulidDetails;
	
	
	public List<Location> getUlidDetails() {
		return ulidDetails;
	}
	public void setUlidDetails(List<Location> ulidDetails) {
		this.ulidDetails = ulidDetails;
	}
	public Authorization getAuthorization() {
		return authorization;
	}
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}
	
	
	public class Location implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private String ulid;
		private String ulidName;
		
		public String getUlid() {
			return ulid;
		}
		public void setUlid(String ulid) {
			this.ulid = ulid;
		}
		public String getUlidName() {
			return ulidName;
		}
		public void setUlidName(String ulidName) {
			this.ulidName = ulidName;
		}
		
		/**
		 * Returns only ulidName, so a list or spinner that renders items through toString shows
		 * the name, and shows null if it was never set.
		 */
		@Override
		public String toString()
		{
			return ulidName;
		}
	}
	
	
	/**
	 * The denial code and message explain a refusal. authorized defaults to false, so an
	 * Authorization that was never filled reads as not authorized.
	 */
	public class Authorization implements Serializable 
	{
		private static final long serialVersionUID = 1L;
		private String deniedReasonCode;
		private String deniedReasonMessage;
		private boolean authorized;
	    private Dollar remainingDailyBalance;
	    private Dollar dailyDepositLimit;
	    private Dollar monthlyDepositLimit;

		
		public String getDeniedReasonCode()
		{
			return deniedReasonCode;
		}
		public void setDeniedReasonCode(String deniedReasonCode)
		{
			this.deniedReasonCode = deniedReasonCode;
		}
		public String getDeniedReasonMessage()
		{
			return deniedReasonMessage;
		}
		public void setDeniedReasonMessage(String deniedReasonMessage)
		{
			this.deniedReasonMessage = deniedReasonMessage;
		}
		public boolean isAuthorized()
		{
			return authorized;
		}
		public void setAuthorized(boolean authorized)
		{
			this.authorized = authorized;
		}
		public Dollar getRemainingDailyBalance()
		{
			return remainingDailyBalance;
		}
		public void setRemainingDailyBalance(Dollar remainingDailyBalance)
		{
			this.remainingDailyBalance = remainingDailyBalance;
		}
		public Dollar getDailyDepositLimit()
		{
			return dailyDepositLimit;
		}
		public void setDailyDepositLimit(Dollar dailyDepositLimit)
		{
			this.dailyDepositLimit = dailyDepositLimit;
		}
		public Dollar getMonthlyDepositLimit()
		{
			return monthlyDepositLimit;
		}
		public void setMonthlyDepositLimit(Dollar monthlyDepositLimit)
		{
			this.monthlyDepositLimit = monthlyDepositLimit;
		}
	}
}
