/*
 * Wire-transfer service built on the generic move-money service, typed to WireTransaction and
 * wired with the wire request generator and response parser. The constructor hands all
 * collaborators to the superclass. fetchPayees calls the payees gateway endpoint, copies any error
 * messages onto the response, and turns each JSON payee into a Payee. Failures are reported on the
 * returned response and are not thrown.
 */
package com.braletec.sig.android.service.wire;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.ServiceURL;
import com.braletec.sig.android.service.movemoney.WiresRequestGenerator;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WireService extends MoveMoneyService<WireTransaction> {

	public WireService(Context context, ChaseApplication application, ServiceURL serviceUrl, 
			WiresRequestGenerator serviceRequestGenerator, WiresResponseParser responseParser) {
		super(context, application, serviceUrl, serviceRequestGenerator, responseParser);
	}

	/**
	 * Always returns a response. On success it carries a payee list, possibly empty, and on
	 * failure it carries a generic fatal error with no payee list set.
	 */
	public final WireGetPayeesResponse fetchPayees(Hashtable<String, String> parameters) {
		WireGetPayeesResponse response = new WireGetPayeesResponse();
		try {
			// The endpoint is looked up by key, so the actual path comes from configuration and
			// not from this class.
			String url = getGatewayUrl("path_wire_get_payees");
			JSONObject payeesResponse = JSONClient.fetchJsonWithParams(applicationInfo, url, parameters);
			final List<Payee> payees = new ArrayList<Payee>();
			
			// Errors are read before the payees are parsed, so a reply that reports errors can
			// still carry payees.
			response.setErrorMessagesFromJSONArray(payeesResponse);
			JSONArray payeesArray =  payeesResponse.optJSONArray("payees");
			
			// A missing or empty "payees" array leaves the list empty, and that empty list is
			// still set at the end.
			if (payeesArray != null && payeesArray.length() > 0) {
				for (int arrayIdx = 0; arrayIdx < payeesArray.length(); arrayIdx++) {
					JSONObject payeeObj = payeesArray.getJSONObject(arrayIdx);
					Payee payee = new Payee();
					// optString returns an empty string for a missing key, so an absent field
					// becomes "" rather than null.
					payee.setAccountNumber(payeeObj.optString("accountNumber"));
					payee.setBankInstructions(payeeObj.optString("bankInstructions"));
					payee.setEarliestPaymentDeliveryDate(payeeObj.optString("earliestPaymentDeliveryDate"));
					payee.setEarliestPaymentSendDate(payeeObj.optString("earliestPaymentSendDate"));
					payee.setMemo(payeeObj.optString("memo"));
					payee.setNickName(payeeObj.optString("nickName"));
					payee.setPayeeId(payeeObj.optString("payeeId"));
					payee.setSpecialInstructions(payeeObj.optString("specialInstructions"));
					payee.setAccountNumberMask(payeeObj.optString("accountNumber"));
					payees.add(payee);
				}
			}
			response.setPayees(payees);
		} catch (Exception ex) {
			// Any exception, such as a failed fetch or a non-object array element, lands here
			// before setPayees, so no partial list is returned.
			response.addGenericFatalError(ex, "Could not get wire payees.", context, applicationInfo);
		}
		
	return response;
	}
}
