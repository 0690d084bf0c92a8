/*
 * Loads the contact team through JSONClient rather than executeAndParse. getTeamInfo fetches JSON
 * with the default parameters, copies the server's error messages into a TeamInfoResponse, reads
 * the company name, and turns each advisorView object into an Advisor. JSON errors and other
 * exceptions are recorded as generic fatal errors on the same response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Advisor;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.JSONObjects;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves phone and e-mail of private banking and client services team
 *
 */
public class TeamInfoService extends JPService {
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public TeamInfoService(final Context context, final ChaseApplication application) {
		super(context, application);
	}

	/**
	 * Method for retrieving the team information from service
	 *
	 * @return response with team's details
	 */
	public final TeamInfoResponse getTeamInfo() {
		String url = getGatewayUrl("path_team_info");
		JSONObject json;
		TeamInfoResponse jpResponse = new TeamInfoResponse();
		Advisor teamMember;
		List<Advisor> advisorList;

		// This call sits outside the try, so an exception here reaches the caller instead of
		// becoming a response error.
		Hashtable<String, String> params = getDefaultParams(this.applicationInfo);

		try {
			json = JSONClient.fetchJsonWithParams(applicationInfo, url,params);
			jpResponse.setErrorMessagesFromJSONArray(json);

			if (json != null) {
				// contactCompanyField is required: getString throws JSONException if it is
				// missing, and the advisor list is then never set.
				jpResponse.setCompanyName(json.getString("contactCompanyField"));
				advisorList = new ArrayList<Advisor>();

				// A missing or null advisorView still leaves an empty advisor list on the
				// response, not null.
				if(JSONObjects.hasNonNull(json,"advisorView")) {
					JSONArray advisorJSONList = json.getJSONArray("advisorView"); 
					int advisorCount = advisorJSONList.length();

					if (advisorCount > 0) {
						for (int index = 0; index < advisorCount; index++) {

							JSONObject obj = advisorJSONList.getJSONObject(index);

							if(obj != null) {

								// optString gives an empty string for a missing field; the trimmed
								// display name then decides the final argument.
								String displayName = obj.optString("displayName");
								String nameTemp = StringUtil.isNotBlank(displayName) ? displayName.trim() : "";

								// The last argument is true only when the trimmed display name is
								// exactly Client Service Team or Private Banking Mobile Support.
								// Phone and email use getStringOrEmpty, while the other fields use
								// optString.
								teamMember =   new Advisor(
										JSONObjects.getStringOrEmpty(obj,"phone"),
										JSONObjects.getStringOrEmpty(obj,"email"),
										obj.optString("middleInitial"),
										obj.optString("relationship"),
										obj.optString("firstName"),
										obj.optString("lastName"),
										displayName,
										("Client Service Team".equals(nameTemp)
												|| "Private Banking Mobile Support".equals(nameTemp)));

								advisorList.add(teamMember);
							}
						}
					}
				}

				jpResponse.setAdvisors(advisorList);
			}

		} catch (JSONException e) {
			jpResponse.addGenericFatalError(e, "Could not parse response JSON.", this.context, this.applicationInfo);

		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Unexpected error.", this.context, this.applicationInfo);
		}

		return jpResponse;
	}
}
