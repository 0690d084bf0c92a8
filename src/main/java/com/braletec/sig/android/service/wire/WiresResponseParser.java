/*
 * Turns wire JSON replies into domain objects for the move-money framework. parseTransaction
 * builds a WireTransaction from a single payment object, reading summary fields and then detail
 * fields. parseServiceResponse copies payment dates, id and status, plus an optional form id, onto
 * an existing ServiceResponse.
 */
package com.braletec.sig.android.service.wire;

import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.movemoney.ResponseParser;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.util.Dollar;

import org.json.JSONObject;

public class WiresResponseParser extends ResponseParser {
	/**
	 * Missing string keys become "" and missing boolean keys become false, so a bare object still
	 * produces a transaction.
	 */
	@Override
	public final Transaction parseTransaction(JSONObject wireObj) {
		WireTransaction wireTransaction = new WireTransaction();
		wireTransaction.setTransactionId(wireObj.optString("paymentId"));
		wireTransaction.setPayeeNickName(wireObj.optString("payeeNickName"));
		wireTransaction.setAmount(new Dollar(wireObj.optString("amount")));
		wireTransaction.setStatus(wireObj.optString("status"));
		wireTransaction.setDeliverByDate(wireObj.optString("dueDate"));
		wireTransaction.setFromAccountNickname(wireObj.optString("fundingAccountNickName"));
		wireTransaction.setFromAccountMask(wireObj.optString("fundingAccountNumber"));
		wireTransaction.setFromAccountId(wireObj.optString("accountId"));
	
		// This is the same object and not a copy, so the amount, due date and status written again
		// below simply overwrite themselves with equal values.
		WireTransaction detailedInfo = wireTransaction;
		detailedInfo.setAmount(new Dollar(wireObj.optString("amount")));
		detailedInfo.setDeliverByDate(wireObj.optString("dueDate"));
		detailedInfo.setStatus(wireObj.optString("status"));
		detailedInfo.setFedReference(wireObj.optString("fedReference"));
		detailedInfo.setFrequency(wireObj.optString("frequency"));
		detailedInfo.setRemainingInstances(wireObj.optString("remainingInstances"));
		detailedInfo.setRecipientMessage(wireObj.optString("recipientMessage"));
		detailedInfo.setBankMessage(wireObj.optString("bankMessage"));
		detailedInfo.setMemo(wireObj.optString("memo"));
		detailedInfo.setCancellable(wireObj.optBoolean("cancellable"));
		detailedInfo.setPaymentToken(wireObj.optString("paymentToken"));
		detailedInfo.setPaymentModelId(wireObj.optString("paymentModelId"));
		detailedInfo.setPaymentModelToken(wireObj.optString("paymentModelToken"));
		// The JSON key "updatable" drives the editable flag, and it defaults to false when absent.
		detailedInfo.setEditable(wireObj.optBoolean("updatable"));
		detailedInfo.setPayeeId(wireObj.optString("payeeId"));
		detailedInfo.setOpenEnded(wireObj.optString("openEnded"));
		detailedInfo.setToAccountMask(wireObj.optString("payeeAccountMask"));
		return detailedInfo;
	}
	
	@Override
	public final ServiceResponse parseServiceResponse(ServiceResponse serviceResponse, JSONObject response) {

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the payment fields.
		if(!response.isNull("payment")){
			
			JSONObject paymentObj = (JSONObject)response.opt("payment");
			serviceResponse.setProcessDate(paymentObj.optString("processDate"));
			serviceResponse.setDueDate(paymentObj.optString("dueDate"));
			serviceResponse.setPaymentId(paymentObj.optString("paymentId"));
			serviceResponse.setStatus(paymentObj.optString("status"));
		}
		
		// This is checked separately from payment, so a form id is copied even when no payment is
		// present.
		if(response.has("formId")) {
			serviceResponse.setFormId(response.optString("formId"));
		}			
		
		// The passed-in object is mutated and returned, not replaced.
		return serviceResponse;
	}
}
