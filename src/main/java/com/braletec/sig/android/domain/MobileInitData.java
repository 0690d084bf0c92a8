/*
 * Holds startup configuration: the channels that need a root check, rating prompt configs, events,
 * location settings, URL whitelists and four bypass lists. The channel-based lookups search the
 * stored collections on each call, while the step-up list is fixed in code rather than read from
 * data. Gson annotations map two fields to JSON keys that differ from the field names.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MobileInitData implements Serializable {
    
	private Whitelists whitelists;

	/**
	 * Gson reads and writes this set under the JSON key "matching", not under the field name.
	 */
	@SerializedName("matching")
	private HashSet<String> rootCheckRequiredChannels;
	/**
	 * Each map is one config keyed by strings, including the channelID and matchingVersion entries
	 * that getRatingPromptConfig compares.
	 */
	private List<HashMap<String, String>> ratingPromptConfig;
	private List<MobileInitEvent> events;
	private List<LocationParams> locationSettings;
	private List<String> bypassProfile;
	private List<String> bypassDWM;
	private List<String> bypassOnboard;
	private List<String> bypassAOO;

	public Whitelists getWhitelists() {
		return whitelists;
	}

	public void setWhitelists(Whitelists whitelists) {
		this.whitelists = whitelists;
	}

	public boolean isRootCheckRequiredForChannel(String channelID) {
		
		// A null set, as when the key was absent, means no channel needs the check; otherwise the
		// channel id must be contained exactly.
		return rootCheckRequiredChannels != null && rootCheckRequiredChannels.contains(channelID);
	}
	
	/**
	 * Gives back the first config in list order whose "channelID" and "matchingVersion" entries
	 * equal the arguments, and null when none does. Both arguments must be non-null, because
	 * equals is called on them.
	 */
	public HashMap<String, String> getRatingPromptConfig(String channelID, String appVersion) {
		if (ratingPromptConfig == null)
			return null;
		for (HashMap<String,String> config : ratingPromptConfig) {
			if (channelID.equals(config.get("channelID")) && appVersion.equals(config.get("matchingVersion")))
				return config;
		}
		return null;
	}
	
	public static List<String> getStepUpList() {
		// Arrays.asList builds a new fixed-size list on each call, so add or remove throws
		// UnsupportedOperationException.
		return Arrays.asList(
				"billpay/payee/add/list",
				"billpay/payment/edit/enter",
				"bill_pay_R2/home",
				"quickpay/recipent/contact/list",
				"quickpay/payment/add/enter",
				"quickpay/payment/edit/enter",
				"transfer/payment/add/enter",
				"wires/payment/add/enter",
				"alerts/subscription/add/list");
	}
	
    /**
     * As a non-static inner class, each Whitelists holds a hidden reference to its MobileInitData,
     * and serializing one also serializes that outer object.
     */
    public class Whitelists implements Serializable {
    	
		/**
		 * The JSON key hybridDomainWhitelist fills this field.
		 */
		@SerializedName("hybridDomainWhitelist")
    	private List<String> webViewDomainWhiteList;
    	private List<String> chasepayWhitelist;
    	private List<String> hybridInternalHostList;
    	
    	/**
    	 * The only constructor sets just this list; the other two stay null until their setters
    	 * run.
    	 */
    	public Whitelists(List<String> webViewDomainWhiteList) {
            this.webViewDomainWhiteList = webViewDomainWhiteList;
        }
    	
    	public List<String> getWebViewDomainWhiteList() {
    		return webViewDomainWhiteList;
    	}

    	public void setWebViewDomainWhiteList(List<String> webViewDomainWhiteList) {
    		this.webViewDomainWhiteList = webViewDomainWhiteList;
    	}

        public List<String> getChasepayWhitelist() {
    		return chasepayWhitelist;
    	}
        
        public void setChasepayWhitelist(List<String> chasepayWhitelist) {
    		this.chasepayWhitelist = chasepayWhitelist;
    	}

        public List<String> getHybridInternalHostList() {
            return hybridInternalHostList;
        }

        public void setHybridInternalHostList(List<String> hybridInternalHostList) {
            this.hybridInternalHostList = hybridInternalHostList;
        }
        
    }

	public List<MobileInitEvent> getEvents() {
		return events;
	}


	public void setEvents(List<MobileInitEvent> events) {
		this.events = events;
	}


	public List<LocationParams> getLocationSettings() {
		return locationSettings;
	}


	public void setLocationSettings(List<LocationParams> locationParams) {
		this.locationSettings = locationParams;
	}

	public List<String> getBypassProfile() {
		return bypassProfile;
	}

	public void setBypassProfile(List<String> bypassProfile) {
		this.bypassProfile = bypassProfile;
	}

	public List<String> getBypassDWM() {
		return bypassDWM;
	}

	public void setBypassDWM(List<String> bypassDWM) {
		this.bypassDWM = bypassDWM;
	}

	public List<String> getBypassOnboard() {
		return bypassOnboard;
	}

	public void setBypassOnboard(List<String> bypassOnboard) {
		this.bypassOnboard = bypassOnboard;
	}

	public List<String> getBypassAOO() {
		return bypassAOO;
	}

	public void setBypassAOO(List<String> bypassAOO) {
		this.bypassAOO = bypassAOO;
	}

}
