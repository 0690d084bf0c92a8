/*
 * Fetches deposit transaction details and deposit item images from the gateway through the
 * JPService helpers. Each method builds a Hashtable of request fields, merges in the default
 * parameters, and calls the endpoint. Both methods return a response object. The response carries
 * an error instead of throwing when the request fails.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.DepositTransactionDetailsResponse;
import com.braletec.sig.android.domain.ImageResponse;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.Hashtable;

public class DepositTransactionDetailsService extends JPService {
	public DepositTransactionDetailsService(Context context,
			ChaseApplication application) {
		super(context, application);
	}

	public final DepositTransactionDetailsResponse fetchDepositTransactionDetails(
			String depositType, String accountId,
			String postDate, String seqNum, String amount) {
		String requestUrl = getGatewayUrl("path_view_deposit_transaction_details");
		DepositTransactionDetailsResponse result = new DepositTransactionDetailsResponse();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("accountId", accountId);
		parameters.put("postDate", postDate);
		parameters.put("seqNum", seqNum);
		parameters.put("amount", amount);
		// depositType must be non-null, because equals runs on it before the try. Only the exact
		// value DEPOSIT_RETURN switches to the returned-item endpoint; any other value keeps the
		// default endpoint.
		if (depositType.equals("DEPOSIT_RETURN")) {
			requestUrl = getGatewayUrl("path_view_deposit_returned_transaction_details");
		}
		try {
			// The defaults are merged after the four request fields, so a default key with the
			// same name replaces the caller's value.
			parameters.putAll(getDefaultParams(applicationInfo));
			result = executeAndParse(applicationInfo, requestUrl, parameters,
					DepositTransactionDetailsResponse.class);
			// The parsed response does not carry the deposit type, so it is tagged here. If
			// executeAndParse throws, result is still the empty instance created above, and the
			// error is added to that instance.
			result.setTransactionType(depositType);
		} catch (Exception e) {
			result.addGenericFatalError(e,
					"Failed retrieving DepositTransactionDetailsResponse",
					context, applicationInfo);
		}
		return result;
	}

	public final ImageResponse fetchDepositImage(String accountId,
			String postingDate, String seqNum,
			String itemImageType, String itemImageFace,
			String udk) {
		String requestUrl = getGatewayUrl("path_view_deposit_image_transaction");
		ImageResponse imageResponse = new ImageResponse();
		// Hashtable rejects null values, and these puts run outside the try. accountId,
		// postingDate, itemImageType and itemImageFace must therefore be non-null.
		Hashtable parameters = new Hashtable();
		parameters.put("accountId", accountId);
		parameters.put("postingDate", postingDate);
		// seqNum and udk are optional and are sent only when non-empty. Either one, both or
		// neither may appear in the request.
		if (StringUtil.isNotEmpty(seqNum))
			parameters.put("seqNum", seqNum);
		if (StringUtil.isNotEmpty(udk))
			parameters.put("udk", udk);
		parameters.put("itemImageType", itemImageType);
		parameters.put("itemImageFace", itemImageFace);
		try {
			parameters.putAll(getDefaultParams(applicationInfo));
			HttpResponse httpResponse = fetchHttpResponse(applicationInfo,
					requestUrl, parameters);
			// The raw body bytes and headers are copied from the HTTP response as they are. No
			// parsing is done here.
			imageResponse.setImageContent(httpResponse.bytes);
			imageResponse.setHeader(httpResponse.headers);
		} catch (Exception e) {
			if ((e instanceof ChaseException)) {

				Exception ex = ((ChaseException) e).getInnerException();
				// A 404 arrives as a ChaseException wrapping another ChaseException that holds the
				// status code. Only that shape gives a NOT_FOUND error and returns early, which
				// skips the generic fatal error below.
				if ((ex != null) && ((ex instanceof ChaseException))
						&& (((ChaseException) ex).getHttpStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)) {
					imageResponse.addError(new ServiceError(IServiceError.NOT_FOUND, null, true));
					return imageResponse;
				}
			}
			imageResponse.addGenericFatalError(e,
					"Failed retrieving DepositTransactionDetailsResponse",
					context, applicationInfo);
		}
		return imageResponse;
	}
}
