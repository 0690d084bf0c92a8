/*
 * Calls gateway endpoints for paperless enrollment: reading the enrollment, fetching and
 * acknowledging the paperless promotion, and updating the enrollment. Every method starts from an
 * empty response and builds its parameters on top of getDefaultParams. It then replaces the empty
 * response with the parsed result. Any exception is recorded on the response as a generic fatal
 * error, and the response is returned instead of throwing.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.OfferDetail;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.ui.PromotionsResponse;

import java.util.Hashtable;

public class EnrollmentPaperlessService extends JPService {

	public EnrollmentPaperlessService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final PaperlessResponse getPaperlessEnrollment(boolean fromIntercept) {
		PaperlessResponse paperlessResponse = new PaperlessResponse();

		String requestUrl = getGatewayUrl("path_enrollment_paperless");
		try {

			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			// The flag is always sent, as the literal string true or false, so the server never
			// sees the field missing.
			if (fromIntercept)
				params.put("fromIntercept", "true");
			else
				params.put("fromIntercept", "false");

			paperlessResponse = executeAndParse(applicationInfo, requestUrl, params, PaperlessResponse.class);

		} catch (Exception e) {
			paperlessResponse.addGenericFatalError(e, "Failed retrieving accounts for paperless", context, applicationInfo);
		}

		return paperlessResponse;
	}

	public final PromotionsResponse getPaperlessPromotions() {
		PromotionsResponse promotionResponseValue = new PromotionsResponse();

		String requestUrl = getGatewayUrl("path_promotion_paperless_interceptor");
		try {

			Hashtable<String, String> params = getDefaultParams(applicationInfo);

			promotionResponseValue = executeAndParse(applicationInfo, requestUrl, params, PromotionsResponse.class);

		} catch (Exception e) {
			promotionResponseValue.addGenericFatalError(e, "Failed retrieving accounts for paperless promotions", context, applicationInfo);
		}

		return promotionResponseValue;
	}

	public final AcknowlegementResponse acknowledgePaperlessPromotion(OfferDetail promotion) {
		AcknowlegementResponse acknowlegementResponse = new AcknowlegementResponse();

		String requestUrl = getGatewayUrl("path_promotion_paperless_acknowledgement");
		try {

			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			// Numeric and status fields are turned into strings with String.valueOf. A null
			// promotion, or a null trackKey that Hashtable rejects, throws inside the try and ends
			// up as a fatal error on the response.
			params.put("trackType", String.valueOf(promotion.getTrackType()));
			params.put("trackKey", promotion.getTrackKey());
			params.put("viewCount", String.valueOf(promotion.getViewCount()));
			params.put("status", String.valueOf(promotion.getStatus()));

			acknowlegementResponse = executeAndParse(applicationInfo, requestUrl, params, AcknowlegementResponse.class);

		} catch (Exception e) {
			acknowlegementResponse.addGenericFatalError(e, "Failed retrieving accounts for paperless promotions", context, applicationInfo);
		}

		return acknowlegementResponse;
	}

	public final PaperlessResponse updatePaperlessEnrollment(Hashtable<String, String> params) {

		PaperlessResponse paperlessResponse = new PaperlessResponse();

		String requestUrl = getGatewayUrl("path_enrollment_update_paperless");
		try {
			// This writes into the caller's own map, so after the call the caller's params also
			// hold the default parameters. A default key with the same name as a caller key
			// overwrites the caller's value. A null map fails here and is reported as a fatal
			// error.
			params.putAll(getDefaultParams(applicationInfo));
			paperlessResponse = executeAndParse(applicationInfo, requestUrl, params, PaperlessResponse.class);
		} catch (Exception e) {
			paperlessResponse.addGenericFatalError(e, "Failed retrieving accounts for paperless", context, applicationInfo);
		}

		return paperlessResponse;
	}

}
