package com.braletec.sig.android.service;

import android.content.Context;
import android.location.Location;

import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.BranchLocation;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds branches and ATMs near a location or around a geocoded address.
 */
public class BranchLocatorService extends JPService {
	/**
	 * Upper bound on results, sent as-is in the "maxCount" parameter.
	 */
	private static String maxCount = "25";

	public BranchLocatorService(Context context, ChaseApplication application) {
		super(context, application);
	}

	/**
	 * A null array gives an empty list; each element is taken as a string, with "" as the
	 * fallback.
	 */
	private static ArrayList<String> toStringList(JSONArray arr) {
		ArrayList<String> result = new ArrayList<String>();
		if (arr == null) {
			return result;
		}
		for (int i = 0; i < arr.length(); i++) {
			result.add(arr.optString(i, ""));
		}
		return result;
	}

	/**
	 * Fetch list of branch locations based on location (if available)
	 * and address.
	 *
	 * @param location    Current location, if available.
	 * @param address    The address to look up.
	 * @return List of branch locations found
	 */
	public final BranchLocateResponse findBranchLocations(Location location, String address) {
		BranchLocateResponse response = new BranchLocateResponse();

		// An address, when given, replaces the passed location
		if (!StringUtil.isBlank(address)) {
			// A geocoding failure is recorded as an error; no result yields null, which ends the search below.
			try {
				location = geocodeAddress(address);
			} catch (RuntimeException e) {
				response.addGenericFatalError(e, "Could not locate the entered address", this.context, this.applicationInfo);
				return response;
			}
		}

		// Without a location there is nothing to search around
		if (location == null) {
			// Returned with null locations and no error recorded.
			return response;
		}

		// Only JSONException and ChaseException become response errors; other exceptions reach the
		// caller.
		try {
			final String gwoUrl = this.getGwoUrl(true);
			final String path = UrlProperties.getInstance(this.context).properties
					.getProperty(String.format("environment.URL.%s", "path_branch_locate"));
			final String realUrl = String.format("%s%s", gwoUrl, path);

			Hashtable<String, String> params = new Hashtable<String, String>();
			if (location != null) {
				params.put("lat", Double.toString(location.getLatitude()));
				params.put("lng", Double.toString(location.getLongitude()));
			}

			params.put("maxCount", maxCount);

			// The address, when given, is sent along with the geocoded coordinates.
			if (StringUtil.isNotBlank(address)) {
				params.put("address", address);
			}

			final JSONObject json = JSONClient.fetchJsonWithParams(this.applicationInfo, realUrl, params);
			// Server errors are recorded, but the locations are still parsed.
			response.setErrorMessagesFromJSONArray(json);

			// Parse the results
			List<BranchLocation> locations = new ArrayList<BranchLocation>();
			// A missing "locations" array yields an empty list, not null.
			final JSONArray results = json.optJSONArray("locations");
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					final JSONObject jo = results.getJSONObject(i);
					BranchLocation loc = new BranchLocation();
					loc.setAccessType(jo.optString("access"));
					loc.setAddress(jo.optString("address"));
					loc.setAtms(jo.optString("atms"));
					loc.setBank(jo.optString("bank"));
					loc.setCity(jo.optString("city"));
					// optDouble returns NaN for missing numeric fields.
					loc.setDistance(jo.optDouble("distance"));
					loc.setLabel(jo.optString("label"));
					loc.setLatitude(jo.optDouble("lat"));
					loc.setLongitude(jo.optDouble("lng"));
					loc.setLocationType(jo.optString("locType"));
					loc.setName(jo.optString("name"));
					loc.setPhone(jo.optString("phone"));
					loc.setState(jo.optString("state"));
					loc.setType(jo.optString("type"));
					loc.setZip(jo.optString("zip"));
					loc.setAtms(jo.optString("atms"));
					loc.setDriveUpHours(toStringList(jo.optJSONArray("driveUpHrs")));
					loc.setLobbyHours(toStringList(jo.optJSONArray("lobbyHrs")));
					loc.setServices(toStringList(jo.optJSONArray("services")));
					loc.setLanguages(toStringList(jo.optJSONArray("languages")));

					locations.add(loc);
				}
			}
			response.setLocations(locations);

		} catch (JSONException e) {
			response.addGenericFatalError(e, "Error parsing branch/ATM locations", this.context, this.applicationInfo);
		} catch (ChaseException e) {
			response.addGenericFatalError(e, "Could not retrieve branch/atm locations", context, applicationInfo);
		}

		return response;
	}

	/**
	 * Use our standard Geolookup service to get a Location based on an address.
	 * @param address The address to look up
	 * @return The location found for the address, or null
	 */
	private Location geocodeAddress(String address) {
		// Use our geolocator service to get a geolocation
		JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
		// The geocoder is created lazily and stored in the shared registry for reuse.
		if (registry.geocoderService == null) {
			registry.geocoderService = new GeocoderService(this.context, this.applicationInfo);
		}
		GeocoderService geocoder = registry.geocoderService;
		GeocoderService.GeoLocationResponse geoResponse = null;
		// Any geocoding exception or recorded error is passed on to the caller as an unchecked exception.
		try {
			geoResponse = geocoder.geocodeAddress(address);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (geoResponse == null) {
			return null;
		}
		if (geoResponse.hasErrors()) {
			throw new RuntimeException(geoResponse.getErrorMessages().get(0).getMessage());
		}
		Location location = geoResponse.getLocation();
		if (location instanceof Location) {
			return location;
		}
		return null;
	}
}
