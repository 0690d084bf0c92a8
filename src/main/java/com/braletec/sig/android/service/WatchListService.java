package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

import java.util.Hashtable;

public class WatchListService extends JPService
{
	/**
	 * Constructor.
	 * @param context
	 */
	public WatchListService(final Context context, final ChaseApplication application)
	{
		super(context, application);
	}
	
	/**
	 * This method is used to get the watch list.
	 * @return Response for watch list service call
	 */
	public final WatchListResponse getWatchList()
	{
		WatchListResponse jpResponse = new WatchListResponse();

		try {
			// The parameters and URL are built inside the try, so their failures also become
			// errors on the response.
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);

			String gatewayOverride = getGatewayUrl("path_quotes_watchlist");

			jpResponse = executeAndParse(applicationInfo, gatewayOverride, params, WatchListResponse.class);

		} catch (Exception e) {
			// The fallback response has a null watch list, so getWatchList() on it returns null
			// alongside the error.
			jpResponse.addGenericFatalError(e, "Unexpected error.", this.context, this.applicationInfo);
		}

		return jpResponse;
	}	
}
