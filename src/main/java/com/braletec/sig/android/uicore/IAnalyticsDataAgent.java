package com.braletec.sig.android.uicore;

import java.util.HashMap;

/**
 * Supplies the analytics data for a tracked screen.
 */
public interface IAnalyticsDataAgent {


	/**
	 * Get the Analytics data encapsulated as a HashMap;
	 * @return HashMap
	 */
	public HashMap getAnalyticsData();
	
	/**
	 * Get the session id for this instance.
	 * 
	 * @return a session id
	 */
	public String getSessionId();
	
	/**
	 * Get the screen detail (name) for this instance
	 * 
	 * @return the screen detail
	 */
	public String getScreenName();
	
	/**
	 * Get the version
	 */
	public String getVersion();
	
	/**
	 * Determines whether the DataAgent should be used to send data to the server.
	 * 
	 * @return Does the DataAgent object wish to send data to the server.
	 */
	public boolean isAnalyticsEnabled();
}
