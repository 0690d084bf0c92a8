/*
 * Updates enrollment contact details and lists primary contacts through the gateway. Both methods
 * send the default parameters, parse the reply into their response type, and turn any exception
 * into a fatal error on that response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.EnrollmentUpdateContacts;
import com.braletec.sig.android.domain.PrimaryContactsResponse;

import java.util.Hashtable;

public class EnrollmentUpdateContactsService extends JPService {

	public EnrollmentUpdateContactsService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final EnrollmentUpdateContacts updateContacts(Hashtable<String, String> params) {
		EnrollmentUpdateContacts enrollmentUpdateContact = new EnrollmentUpdateContacts();

		String requestUrl = getGatewayUrl("path_enrollment_update_contacts");
		try {

			// The defaults are merged into the caller's map, so the map passed in is changed.
			// Default values win over caller entries with the same key.
			params.putAll(getDefaultParams(applicationInfo));

			enrollmentUpdateContact = executeAndParse(applicationInfo, requestUrl, params, EnrollmentUpdateContacts.class);

		} catch (Exception e) {
			enrollmentUpdateContact.addGenericFatalError(e, "Failed retrieving accounts for transfers", context, applicationInfo);
		}

		return enrollmentUpdateContact;
	}

	public final PrimaryContactsResponse getPrimaryContacts() {
		PrimaryContactsResponse primaryContacts = new PrimaryContactsResponse();
		String requestUrl = getGatewayUrl("path_enrollment_list_primary_contacts");
		try {

			Hashtable<String, String> params = getDefaultParams(applicationInfo);

			primaryContacts = executeAndParse(applicationInfo, requestUrl, params, PrimaryContactsResponse.class);

		} catch (Exception e) {
			primaryContacts.addGenericFatalError(e, "Failed retrieving accounts for transfers", context, applicationInfo);
		}

		return primaryContacts;
	}

}
