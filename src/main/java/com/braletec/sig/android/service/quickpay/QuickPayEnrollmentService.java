/*
 * Wraps four gateway calls in the QuickPay enrollment flow: fetching enrollment options, adding an
 * enrollment, verifying a contact with a code, and resending that code. Each method looks up its
 * endpoint by key with getGatewayUrl, starts from getDefaultParams, adds its own fields and hands
 * the map to executeAndParse, which returns the typed response. An exception inside the try is
 * caught and recorded on a freshly built empty response, so callers get a response object back
 * rather than the exception and must check it for errors.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentResendResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentVerifyContactResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class QuickPayEnrollmentService extends JPService {

	public QuickPayEnrollmentService(BaseApplication context, BaseApplication applicationInfo) {
		super(context, applicationInfo);
	}

	public final QuickPayOptionsResponse getEnrollmentOptions() {
		QuickPayOptionsResponse quickPayOptionsResponse = new QuickPayOptionsResponse();
		// The URL is resolved outside the try block, so a failure here reaches the caller instead
		// of becoming a fatal error on the response.
		String uri = getGatewayUrl("path_quickpay_enrollment_options");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			// The preallocated object is replaced by the parsed one; it survives only when an
			// exception is thrown before this assignment completes, and it then carries the fatal
			// error.
			quickPayOptionsResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayOptionsResponse.class);
		} catch (Exception e) {
			quickPayOptionsResponse.addGenericFatalError(e, "Failed retrieving enrollment options", this.context, applicationInfo);
		}
		return quickPayOptionsResponse;
	}

	public final QuickPayAddResponse addEnrollment(final String contactId, final String newEmail, final String agreementVersion) {
		QuickPayAddResponse quickPayAddResponse = new QuickPayAddResponse();
		String uri = getGatewayUrl("path_quickpay_enrollment_add");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			// contactId and newEmail are sent only when non-blank, so null or an empty string
			// leaves the key out entirely.
			if(StringUtil.isNotBlank(contactId)) parameters.put("contactId", contactId);
			if(StringUtil.isNotBlank(newEmail)) parameters.put("newEmail", newEmail);
			// agreementVersion is put without a check, and Hashtable rejects null values, so a
			// null version throws here and the catch turns it into a fatal error on the response.
			parameters.put("agreementVersion", agreementVersion);
			quickPayAddResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayAddResponse.class);
		} catch (Exception e) {
			quickPayAddResponse.addGenericFatalError(e, "Failed retrieving enrollment add response", this.context, applicationInfo);
		}
		return quickPayAddResponse;
	}

	/**
	 * Submits the code received for a contact; both values are put unguarded, so either one being
	 * null ends in the fatal-error path before any request is made.
	 */
	public final QuickPayEnrollmentVerifyContactResponse verifyEnrollmentContact(final String contactId, final String verificationCode) {
		QuickPayEnrollmentVerifyContactResponse verifyContactResponse = new QuickPayEnrollmentVerifyContactResponse();
		String uri = getGatewayUrl("path_quickpay_mfa_verify_contact");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("contactId", contactId);
			parameters.put("verificationCode", verificationCode);
			verifyContactResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayEnrollmentVerifyContactResponse.class);
		} catch (Exception e) {
			verifyContactResponse.addGenericFatalError(e, "Failed retrieving quickpay enrollment verify contact", this.context, applicationInfo);
		}
		return verifyContactResponse;
	}

	public final QuickPayEnrollmentResendResponse resendEnrollmentCode(final String currentContactId, final String newContact, final boolean isNewContactMobile) {
		QuickPayEnrollmentResendResponse quickPayEnrollmentResendResponse = new QuickPayEnrollmentResendResponse();
		String uri = getGatewayUrl("path_quickpay_mfa_resend");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("currentContactId", currentContactId);
			if(isNewContactMobile){
				if(StringUtil.isNotBlank(newContact)) {
					parameters.put("newMobile", newContact);
				}
			}else if(StringUtil.isNotBlank(newContact)) {
				parameters.put("newEmail", newContact);
			}
			quickPayEnrollmentResendResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayEnrollmentResendResponse.class);
		} catch (Exception e) {
			quickPayEnrollmentResendResponse.addGenericFatalError(e, "Failed retrieving quickpay enrollment verify contact", this.context, applicationInfo);
		}
		return quickPayEnrollmentResendResponse;
	}
}
