/*
 * Requests the dates on which a recurring payment or transfer may fall, by turning a Recurrence
 * into gateway request parameters and letting the inherited executeAndParse build an
 * AvailableDatesResponse. Both methods follow one pattern: start with an empty response, build the
 * parameter table inside a try, and replace the response with the parsed one. On any exception
 * caught there, they attach a generic fatal error to the empty response instead of throwing.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.service.transfer.TransfersAvailableDatesRequest;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class AvailableDatesService extends JPService {
	public AvailableDatesService(Context context, BaseApplication application) {
		super(context, application);
	}

	/**
	 * Fetch QuickPay available dates for a recurrence.
	 * @param rec The recurrence to use for calculating available dates
	 * @return A Response
	 */
	public final AvailableDatesResponse fetchAvailableDates(Recurrence rec) {
		AvailableDatesResponse response = new AvailableDatesResponse();
		final String url = getGatewayUrl("path_quickpay_available_dates");
		try {
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);
			params.put("isOpenEnded", rec.isOpenEnded() ? "true" : "false");

			String freq = rec.getFrequency();
			// Hashtable throws on null values, so each optional recurrence field is added only
			// when present, and the server then receives no key for it.
			if (freq != null) {
				params.put("frequency", freq);
			}
			String subFreq = rec.getSubFrequency1();
			if (subFreq != null) {
				params.put("subFrequency1", subFreq);
			}
			subFreq = rec.getSubFrequency2();
			if (subFreq != null) {
				params.put("subFrequency2", subFreq);
			}
			freq = rec.getNumberOfPayments();
			if (freq != null) {
				params.put("numberOfPayments", freq);
			}

			// On success the parsed response replaces the empty one; if the call throws, the empty
			// response created above carries the error.
			response = executeAndParse(applicationInfo, url, params, AvailableDatesResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Failed retrieving available transfer dates", context, applicationInfo);
		}
		return response;
	}

	/**
	 * Fetch Transfer available dates for a recurrence.
	 * @param rec The recurrence to use for calculating available dates
	 * @param fromId The account id, sent as the toId parameter
	 * @return A Response
	 */
	public final AvailableDatesResponse fetchTransferAvailableDates(Recurrence rec, String fromId) {
		TransfersAvailableDatesRequest request = new TransfersAvailableDatesRequest();
		// These parses run before the try, so a null or non-numeric account or recurrence id
		// throws NumberFormatException to the caller rather than becoming a response error.
		request.fromId = Long.parseLong(fromId);
		request.modelId = Long.parseLong(rec.getId());
		request.openEnded = rec.isOpenEnded();
		request.remainingPayments = "" + rec.getRemainingPayments();
		request.frequency = rec.getFrequency();
		request.subFrequency1 = rec.getSubFrequency1();
		request.subFrequency2 = rec.getSubFrequency2();

        AvailableDatesResponse response = new AvailableDatesResponse();
        final String servicePath = getGatewayUrl("path_xfer_available_dates");
        try {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("toId", "" + request.fromId);
            params.put("modelId", "" + request.modelId);
            // Frequency and subFrequency1 are put unchecked, so a null value makes Hashtable
            // throw; that is caught below and reported as a fatal error.
            params.put("frequency", request.frequency);
            params.put("subFrequency1", request.subFrequency1);
            if (StringUtil.isNotBlank(request.subFrequency2)) {
                params.put("subFrequency2", request.subFrequency2);
            }
            params.put("remainingPayments", request.remainingPayments);
            params.put("openEnded", request.openEnded ? "true" : "false");

            // Defaults are merged last here, so a default parameter with the same name as one
            // above overwrites it.
            params.putAll(getDefaultParams(applicationInfo));
            response = executeAndParse(applicationInfo, servicePath, params, AvailableDatesResponse.class);
        } catch (Exception e) {
            response.addGenericFatalError(e, "Failed retrieving available transfer dates", context, applicationInfo);
        }

        return response;
    }

}
