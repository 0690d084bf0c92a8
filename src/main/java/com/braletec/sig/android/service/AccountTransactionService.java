/*
 * Sends transaction requests to the gateway: a filtered and sorted activity list, the rewards for
 * one transaction, and an update of a transaction's category and memo. Each method starts from the
 * default parameters and adds its own. executeAndParse maps the reply onto the response type, and
 * any exception becomes a generic fatal error on the response instead of being thrown.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.AccountActivityListResponse;
import com.braletec.sig.android.domain.AccountActivityRewardsResponse;
import com.braletec.sig.android.domain.AccountSortFilter;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class AccountTransactionService extends JPService
{

	public AccountTransactionService(Context context, ChaseApplication app)
	{
		super(context, app);
	}

	/**
	 * A null data argument throws inside the try and becomes a fatal error on the response.
	 */
	public final AccountActivityListResponse getAccountTransactions(AccountSortFilter data)
	{
		String path = getGatewayUrl( "path_activity_list");
		AccountActivityListResponse response = new AccountActivityListResponse();
		
		try 
		{
			ApplicationInfo appAddress = applicationInfo;
			Hashtable<String,String>  params = getDefaultParams(appAddress);
			
			
			// Each filter field is sent only when non-empty; for example, a filter with just
			// accountId and sortType set adds exactly those two parameters to the defaults.
			if(StringUtil.isNotEmpty(data.getAccountId())){
				params.put("accountId",data.getAccountId());
			}
			
			if(StringUtil.isNotEmpty(data.getFilterKeyword())){
				params.put("filterKeyword",data.getFilterKeyword());
			}
			
			if(StringUtil.isNotEmpty(data.getAmountHi())){
				params.put("amountHi",data.getAmountHi());
			}
			
			if(StringUtil.isNotEmpty(data.getAmountLo())){
				params.put("amountLo",data.getAmountLo());
			}
			
			if(StringUtil.isNotEmpty(data.getDateHi())){
				params.put("dateHi",data.getDateHi());
			}
			
			if(StringUtil.isNotEmpty(data.getDateLo())){
				params.put("dateLo",data.getDateLo());
			}
			
			if(StringUtil.isNotEmpty(data.getStatementPeriodId())){
				params.put("statementPeriodId",data.getStatementPeriodId());
			}
			
			if(StringUtil.isNotEmpty(data.getFilterTranType())){
				params.put("filterTranType",data.getFilterTranType());
			}
			
			if(StringUtil.isNotEmpty(data.getSortType())){
				params.put("sortType",data.getSortType());
			}
			if(StringUtil.isNotEmpty(data.getIncludePendingTransactions())){
				params.put("includePendingTransactions",data.getIncludePendingTransactions());
			}
			response = executeAndParse(appAddress, path, params, AccountActivityListResponse.class);
			
		}		    		
		catch(Exception ex)	
		{
			response.addGenericFatalError(ex,
					"Failed retrieving AccountActivityResponse", context,applicationInfo);		
			
		}
		
		return response;
	}
	
	public final AccountActivityRewardsResponse getTransactionRewards(String accountId,String tranId){
		
		AccountActivityRewardsResponse response = new AccountActivityRewardsResponse();
		String path = getGatewayUrl( "path_get_reward");
		
		try 
		{
			// Hashtable rejects null values, so a null accountId or tranId throws
			// NullPointerException, which the catch turns into a fatal error.
			Hashtable<String,String>  params = getDefaultParams(applicationInfo);
			params.put("accountId",accountId);
			params.put("tranId",tranId);
			response = executeAndParse(applicationInfo, path, params, AccountActivityRewardsResponse.class);
		}		    		
		catch(Exception ex)	
		{
			response.addGenericFatalError(ex,
					"Failed retrieving rewards details", context,applicationInfo);		
			
		}
		
		return response;
	}
	
	public final JPResponse updateTransactionDetails(String accountId,String tranId,String categoryId,String memo){
		
		JPResponse response = new JPResponse();
		String path = getGatewayUrl( "path_update_transaction_details");
		
		try 
		{
			// The same null rule applies here: categoryId and memo must both be non-null for the
			// request to be sent, so a caller with no memo must pass an empty string.
			Hashtable<String,String>  params = getDefaultParams(applicationInfo);
			params.put("accountId",accountId);
			params.put("tranId",tranId);
			params.put("categoryId",categoryId);
			params.put("memo",memo);
			// The reply is parsed as a plain JPResponse, so only the fields that type holds are
			// kept.
			response = executeAndParse(applicationInfo, path, params, JPResponse.class);
		}		    		
		catch(Exception ex)	
		{
			response.addGenericFatalError(ex,
					"Failed retrieving rewards details", context,applicationInfo);		
			
		}
		
		return response;
	}

}
