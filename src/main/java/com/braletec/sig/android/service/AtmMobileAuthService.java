/*
 * Requests one-time passwords from the gateway. getAtmOneTimePassword sends the device position
 * and account, and getAtmEnrollmentOtp sends the profile with a fixed product code. Both add their
 * values to the default parameters, map the reply with executeAndParse, and record exceptions as a
 * generic fatal error.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.location.Location;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.AtmMobileAuthEnrollmentResponse;
import com.braletec.sig.android.domain.AtmMobileAuthResponse;

import java.util.Hashtable;

/**
 * Service to get an Atm Mobile one time password
 */
public class AtmMobileAuthService extends JPService {

	public AtmMobileAuthService(Context context, ChaseApplication app) {
		super(context, app);
	}

	public final AtmMobileAuthResponse getAtmOneTimePassword(Location coord, String accountId) {
		AtmMobileAuthResponse response = new AtmMobileAuthResponse();
		String path = getGatewayUrl("path_create_otp");
		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			// Coordinates are sent as decimal text from String.valueOf; for example, -73.5 becomes
			// "-73.5". A null Location throws here and is reported as a fatal error.
			params.put("deviceLongitude", String.valueOf(coord.getLongitude()));
			params.put("deviceLatitude", String.valueOf(coord.getLatitude()));
			params.put("accountId", accountId);
			response = executeAndParse(applicationInfo, path, params, AtmMobileAuthResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Failed retrieving one time password", context, applicationInfo);
		}
		return response;
	}

	public final AtmMobileAuthEnrollmentResponse getAtmEnrollmentOtp(String profileId) {
		AtmMobileAuthEnrollmentResponse response = new AtmMobileAuthEnrollmentResponse();
		String path = getGatewayUrl("path_enroll_otp");
		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			params.put("profileId", profileId);
			// productCode is the same constant on every enrollment request made by this method.
			params.put("productCode", "2070");
			response = executeAndParse(applicationInfo, path, params, AtmMobileAuthEnrollmentResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Failed retrieving one time password", context, applicationInfo);
		}
		return response;
	}
}
