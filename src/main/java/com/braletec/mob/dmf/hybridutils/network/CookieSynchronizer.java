/*
 * Holds the channel id that HybridNetworkUtilities.syncCookies writes as a channel-id cookie for
 * each synced domain.
 */
package com.braletec.mob.dmf.hybridutils.network;

public class CookieSynchronizer {
	
    String channelId = null;
    
    public CookieSynchronizer(String channelId) {
    	this.channelId = channelId;
    }
	
}
