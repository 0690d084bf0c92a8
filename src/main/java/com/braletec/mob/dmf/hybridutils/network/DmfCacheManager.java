/*
 * Process-wide singleton, created eagerly when the class loads, that holds an optional HTTP
 * response cache and a fixed list of four file extensions.
 */
package com.braletec.mob.dmf.hybridutils.network;

import android.net.http.HttpResponseCache;

import java.util.ArrayList;

public class DmfCacheManager {

	/**
	 * Eager creation means getInstance never returns null and needs no locking.
	 */
	private static final DmfCacheManager instance = new DmfCacheManager();
	/**
	 * Stays null unless a caller assigns it.
	 */
	public HttpResponseCache responseCache = null;
	private ArrayList cacheableExtensions  = null;
	
	private DmfCacheManager() {
		cacheableExtensions = new ArrayList();
		cacheableExtensions.add(".jpeg");
		cacheableExtensions.add(".css");
		cacheableExtensions.add(".js");
		cacheableExtensions.add(".woff");
	}
	
	public static DmfCacheManager getInstance() {
		return instance;
	}

}
