/*
 * Maps transfer JSON into a TransferTransaction and a ServiceResponse. parseTransaction reads
 * every field with opt calls, so a missing string key leaves an empty string and a missing boolean
 * key leaves false.
 */
package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.Dollar;

import org.json.JSONException;
import org.json.JSONObject;

public class TransfersResponseParser extends ResponseParser {

	@Override
	public final Transaction parseTransaction(JSONObject obj) {
		TransferTransaction tt = new TransferTransaction();
		tt.setTransactionId(obj.optString("paymentId"));
		tt.setFromAccountId(obj.optString("fundingAccountId"));
		tt.setAmount(new Dollar(obj.optString("amount")));
		tt.setDeliverByDate(obj.optString("dueDate"));
		tt.setPaymentToken(obj.optString("paymentToken"));
		tt.setMemo(obj.optString("memo"));
		tt.setSendOnDate(obj.optString("processDate"));
		tt.setToAccountId(obj.optString("creditAccountId"));
		tt.setCancellable(obj.optBoolean("cancellable"));
		tt.setEditable(obj.optBoolean("updatable"));
		tt.setFromAccountNickname(obj.optString("fundingAccountNickName"));
		tt.setFromAccountMask(obj.optString("fundingAccountNumber"));
		tt.setToAccountNickname(obj.optString("creditAccountNickName"));
		// creditAccountNumber feeds both the account number and the mask, and frequency below
		// feeds both frequency setters.
		tt.setToAccountNumber(obj.optString("creditAccountNumber"));
		tt.setToAccountMask(obj.optString("creditAccountNumber"));
		tt.setStatus(obj.optString("status"));

		// Model Fields Only
		tt.setFrequency(obj.optString("frequency"));
		tt.setMMBFrequency(obj.optString("frequency"));
		tt.setRemainingInstances(obj.optString("remainingInstances"));
		tt.setPaymentModelId(obj.optString("paymentModelId"));
		tt.setPaymentModelToken(obj.optString("paymentModelToken"));
		tt.setOpenEnded(obj.optString("openEnded"));
		tt.setPayOn(obj.optString("payOnDescription"));
		tt.setDuration(obj.optString("duration"));
		tt.setRepeatingSeriesCancelable(obj.optBoolean("repeatingSeriesCancelable"));
		tt.setRepeatingSeriesUpdatable(obj.optBoolean("repeatingSeriesUpdatable"));

		// Optional Fields Only
		if (!obj.isNull("fundingAccountDisplayName")) {
			tt.setFundingAccountDisplayName(obj
					.optString("fundingAccountDisplayName"));
		}

		if (!obj.isNull("creditAccountDisplayName")) {
			tt.setCreditAccountDisplayName(obj
					.optString("creditAccountDisplayName"));
		}

		return tt;
	}

	@Override
	public final ServiceResponse parseServiceResponse(ServiceResponse response, JSONObject obj) {
		if (!obj.isNull("payment")) {
			// When a payment object is present, the passed-in response is replaced by a new one
			// parsed from it, so nothing set on the argument before this call survives.
			response = JPService.parseJson(
					((JSONObject) obj.opt("payment")).toString(), ServiceResponse.class);
		}

		if (obj.has("formId")) {
			try {
				// If getString throws, the formId is left as it was.
				response.setFormId(obj.getString("formId"));
			} catch (JSONException e) {
				// dont care
			}
		}

		return response;
	}
}
