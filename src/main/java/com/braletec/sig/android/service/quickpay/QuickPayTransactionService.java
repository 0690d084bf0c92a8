package com.braletec.sig.android.service.quickpay;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayCancelPendingTransactionResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionConfirmResponse;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionVerifyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionListResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayTransactionService extends JPService
{
	public QuickPayTransactionService(Context context, BaseApplication app)
	{
		super(context, app);
	}

	public final QuickPayTodoReferenceResponse getTodoReference()
	{
		QuickPayTodoReferenceResponse response = new QuickPayTodoReferenceResponse();

		try
		{
			String getTodoReferenceUrl = getGatewayUrl("path_quickpay_todo_reference");
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			response = executeAndParse(applicationInfo, getTodoReferenceUrl, parameters, 
															 QuickPayTodoReferenceResponse.class);
		}
		catch (Exception e)
		{
			response.addGenericFatalError(e, "Could not retrieve to do items", context, applicationInfo);
		}

		return response;
	}

	public final QuickPayTodoListResponse getTodoList(Hashtable<String, String> sortParameters, int pageNumber)
	{
		QuickPayTodoListResponse response = new QuickPayTodoListResponse();

		try
		{
			sortParameters.put("start", Integer.toString(pageNumber));
			sortParameters.put("rows", "25");
			sortParameters.put("includeFrequencyList", "true");

			String getTodoListUrl = getGatewayUrl("path_quickpay_todo_list");
			sortParameters.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, getTodoListUrl, sortParameters, QuickPayTodoListResponse.class);
		}
		catch (Exception e)
		{
			response.addGenericFatalError(e, "Could not retrieve to do items", context, applicationInfo);
		}

		return response;
	}

	public final QuickPayReferenceResponse fetchReference(boolean isEdit, QuickPayReferenceRequest... fetchRequestTransactions)
	{
		String addReferenceUrl = isEdit ? "path_quickpay_edit_reference" : "path_quickpay_add_reference";

		QuickPayReferenceResponse response = new QuickPayReferenceResponse();

		Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
		QuickPayReferenceRequest fetchRequestTransaction = fetchRequestTransactions[0];

		Hashtable<String, String> args = new Hashtable<String, String>();
		QuickPayReferenceRequest.putIfPresent(args, "invoiceId", fetchRequestTransaction.contactId);
		QuickPayReferenceRequest.putIfPresent(args, "requestId", fetchRequestTransaction.recipientId);
		QuickPayReferenceRequest.putIfPresent(args, "paymentId", fetchRequestTransaction.token);
		QuickPayReferenceRequest.putIfPresent(args, "modelId", fetchRequestTransaction.memo);

		parameters.putAll(args);

		try
		{
			response = executeAndParse(applicationInfo, getGatewayUrl(addReferenceUrl),
											parameters,
											QuickPayReferenceResponse.class);
		}
		catch (Exception e)
		{
			response.addGenericFatalError(e, "Unable to retrieve edit reference detail.", context, applicationInfo);
		}

		return response;
	}

	public final QuickPaySendTransactionVerifyResponse verifySendTransaction(QuickPayTransaction transaction)
	{
		QuickPaySendTransactionVerifyResponse response = new QuickPaySendTransactionVerifyResponse();

		String verifySendTransactionUrl = getGatewayUrl("path_quickpay_send_transaction_verify");
		Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

		String transactionId = null;
		String invoiceId = null;
		String requestTransactionId = null;

		if (transaction.isResponseToARequest())
		{
			transactionId = "0";

			if (transaction.isInvoiceRequest())
				invoiceId = transaction.getTransactionId();
			else
				invoiceId = "0";

			requestTransactionId = transaction.getTransactionId();
		}
		else if (transaction.isRepeating() && transaction.isEditing())
		{
			transactionId = transaction.getTransactionId();

			invoiceId = "0";

			if (!transaction.isUnlimited()) {
				parameters.put("numberOfPayments", transaction.getNumberOfRemainingPayments());
			}

			parameters.put("editing", transaction.isEditing() ? "true" : "false");
		}
		else if (transaction.isEditing())
		{
			transactionId = transaction.getTransactionId();

			invoiceId = "0";

			parameters.put("editing", transaction.isEditing() ? "true" : "false");
		}
		else
		{
			transactionId = transaction.getTransactionId();
			invoiceId = transaction.getInvoiceId();
		}

		if (transactionId != null)
			parameters.put("transactionId", transactionId);
		if (invoiceId != null)
			parameters.put("invoiceId", invoiceId);
		if (requestTransactionId != null)
			parameters.put("requestTransactionId", requestTransactionId);

		parameters.put("selectedRecipientId", transaction.getRecipientId());

		String formId = transaction.getFormId();
		parameters.put("formId", null != formId ? formId : "0");

		final QuickPayRecipient recipient = transaction.getRecipient();

		if (transaction.isRepeating())
		{
			String repeatingId = transaction.getRepeatingId();
			if (repeatingId != null)
				parameters.put("repeatingId", repeatingId);

			parameters.put("frequency", transaction.getFrequency());
			parameters.put("numberOfPayments", StringUtil.intToString(transaction.getNumberOfRemainingPayments()));
			parameters.put("unlimitedPayments", transaction.isUnlimited() ? "true" : "false");

			String token = transaction.getToken();
			if (null != token)
				parameters.put("token", token);

			parameters.put("subFrequency1", transaction.getSubFrequency1());

			String subFrequency2 = transaction.getSubFrequency2();
			if (subFrequency2 != null)
				parameters.put("subFrequency2", subFrequency2);
		}
		else
		{
			String token = transaction.getToken();
			if (null != token)
				parameters.put("token", token);
		}

		String accountId = transaction.getAccountId();
		if (null != accountId)
			parameters.put("selectedAccountId", accountId);

		String accountType = transaction.getAccountTypeIndicator();
		if (null != accountType)
			parameters.put("accountType", accountType);

		parameters.put("amount", transaction.getAmount());

		if (transaction.getSendOnDate() != null)
			parameters.put("sendOnDate", StringUtil.formatDate(transaction.getSendOnDate()));

		String universalPayeeId = transaction.getRecipient().getUniversalPayeeId();

		if (null != universalPayeeId &&
		    !universalPayeeId.equals("0") &&
		    !universalPayeeId.equalsIgnoreCase("null"))
			parameters.put("universalPayeeId", universalPayeeId);

		final String preferredNotificationContact = transaction.getPreferredNotificationValue();

		// Falls back to phone when no contact matches the preferred notification value
		String preferredNotificationMethod = "PHONE";
		for(final QuickPayContact contact : recipient.getContacts()) {
			if (contact.getValue().equalsIgnoreCase(preferredNotificationContact)) {
				preferredNotificationMethod = contact.getContactType();
				break;
			}
		}

		if (preferredNotificationMethod.equalsIgnoreCase("email"))
		{
			String recipientEmail = transaction.getPreferredNotificationValue();
			if (recipientEmail != null)
				parameters.put("recipientEmail", recipientEmail);
		}
		else
		{
			String phoneNumber = transaction.getPreferredNotificationValue();
			if (phoneNumber != null)
				parameters.put("phoneNumber", phoneNumber);
		}

		String name = transaction.getRecipient().getName();
		if (name != null)
			parameters.put("recipientName", name);

		String nickname = transaction.getRecipient().getNickname();
		if (nickname != null)
			parameters.put("recipientNickname", nickname);

		if (transaction.getDueDate() != null)
			parameters.put("dueDate", StringUtil.formatDate(transaction.getDueDate()));

		parameters.put("memo", transaction.getMessage());

		String cvv = transaction.getCVV();
		if (cvv != null)
			parameters.put("cvv", cvv);

		parameters.put("isRepeatingPayment", transaction.isRepeating() ? "true" : "false");
		parameters.put("isInvoiceRequest", transaction.isInvoiceRequest() ? "true" : "false");

		parameters.put("direction", transaction.isRequest() ? "inbound" : "outbound");

		try
		{
			response = executeAndParse(applicationInfo, verifySendTransactionUrl, parameters,
									 QuickPaySendTransactionVerifyResponse.class);
		}

		catch (Exception e)
		{
			response.addGenericFatalError(e, "Unexpected error. Could not verify Quick pay send ", context, applicationInfo);
		}

		return response;
	}

	public final QuickPaySendTransactionConfirmResponse confirmSendTransaction(QuickPayTransaction transaction)
	{
		QuickPaySendTransactionConfirmResponse response = new QuickPaySendTransactionConfirmResponse();

		String confirmSendTransactionUrl = null;
		Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

		if (transaction.isEditing())
		{
			confirmSendTransactionUrl =
					getGatewayUrl("path_quickpay_send_transaction_modify_confirm");

			String token = null;

			if (transaction.isRepeating()){
				token = transaction.getToken();
			}
			else{
				token = transaction.getToken();
			}
			parameters.put("token", token);
		}
		else
		{
			confirmSendTransactionUrl =
					getGatewayUrl("path_quickpay_send_transaction_add_confirm");

			parameters.put("direction", transaction.isRequest() ? "inbound" : "outbound");
		}

		String formId = transaction.getFormId();
		parameters.put("formId", null != formId ? formId : "0");


		parameters.put("isRepeatingPayment", transaction.isRepeating() ? "true" : "false");

		try
		{
			response = executeAndParse(applicationInfo, confirmSendTransactionUrl, parameters, QuickPaySendTransactionConfirmResponse.class);
		}

		catch (ChaseException e)
		{
			response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}

		return response;
	}

	public final QuickPayAcceptMoneyResponse acceptMoney(QuickPayAcceptMoneyTransaction acceptMoneyTransaction)
	{
		QuickPayAcceptMoneyResponse response = new QuickPayAcceptMoneyResponse();

		String acceptMoneyUrl = getGatewayUrl("path_quickpay_accept_money");
		Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

		parameters.put("transactionId", acceptMoneyTransaction.getTransactionId());
		parameters.put("token", acceptMoneyTransaction.getToken());

		try
		{
			response = executeAndParse(applicationInfo, acceptMoneyUrl, parameters, QuickPayAcceptMoneyResponse.class);
		}
		catch (Exception e)
		{
			response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}

		return response;
	}

	public final QuickPayDeclineResponse declineMoney(QuickPayDeclineTransaction declineMoneyTransaction)
	{
		QuickPayDeclineResponse response = new QuickPayDeclineResponse();

		String declineMoneyUrl = getGatewayUrl("path_quickpay_decline");
		Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

		parameters.put("transactionId", declineMoneyTransaction.getTransactionId());
		parameters.put("activityType", declineMoneyTransaction.getType());
		parameters.put("declineReason", declineMoneyTransaction.getDeclineReason());
		parameters.put("isInvoiceRequest", declineMoneyTransaction.isInvoiceRequest() ? "true" : "false");
		parameters.put("token", declineMoneyTransaction.getToken());

		try
		{
			response = executeAndParse(applicationInfo, declineMoneyUrl, parameters, QuickPayDeclineResponse.class);
		}

		catch (ChaseException e)
		{
			response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}

		return response;
	}

	public final QuickPayCancelPendingTransactionResponse cancelPendingTransaction(QuickPayActivityDetailResponse response, Boolean isCancelLastPaymentOnly) {
		QuickPayCancelPendingTransactionResponse errorResponse = new QuickPayCancelPendingTransactionResponse();

		try{
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("isRepeatingPayment", response.isRepeating() ? "true" : "false");
			if (response.isRepeating()){
				parameters.put("transactionId", isCancelLastPaymentOnly ? ""+ response.getId() : "" + response.getRecurrence().getId());
				parameters.put("token", isCancelLastPaymentOnly ? ""+ response.getToken() : "" + response.getRecurrence().getToken());
			} else{
				parameters.put("transactionId", ""+ response.getId());
				parameters.put("token", ""+ response.getToken());
			}

			parameters.put("cancelEntireSeries", isCancelLastPaymentOnly ? "false" : "true");

			String quickPayUrl = getGatewayUrl("path_quickpay_cancel_pending_transactions");
			JSONObject fetchQuickPayResponse = JSONClient.fetchJsonWithParams(applicationInfo, quickPayUrl, parameters);

			QuickPayCancelPendingTransactionResponse cancelResponse = new QuickPayCancelPendingTransactionResponse();
			cancelResponse.setErrorMessagesFromJSONArray(fetchQuickPayResponse);

			if(!cancelResponse.hasErrors()) {
				JSONObject jsonObject = fetchQuickPayResponse.getJSONObject("paymentDetails");

				QuickPayPendingTransaction pendingTransaction = new QuickPayPendingTransaction();

				if (jsonObject.has("transactionId")) {
					JSONObject transactionIdResult = jsonObject.optJSONObject("transactionId");
					pendingTransaction.setTransactionId(transactionIdResult != null ? (transactionIdResult.isNull("value") ? "" : transactionIdResult.optString("value")) : "");
				}

				if (jsonObject.has("status")) {
					JSONObject statusResult = jsonObject.optJSONObject("status");
					pendingTransaction.setStatus(statusResult != null ? (statusResult.isNull("value") ? "" : statusResult.optString("value")) : "");
					pendingTransaction.setIsSubmitted(true);
				}

				if (jsonObject.has("canEdit")) {
					JSONObject canEditResult = jsonObject.optJSONObject("canEdit");
					pendingTransaction.setCanEdit(canEditResult != null ? (canEditResult.isNull("value") ? "" : canEditResult.optString("value")) : "");
				}

				if (jsonObject.has("canCancel")) {
					JSONObject canCancelResult = jsonObject.optJSONObject("canCancel");
					pendingTransaction.setCanCancel(canCancelResult != null ? (canCancelResult.isNull("value") ? "" : canCancelResult.optString("value")) : "");
				}

				if (jsonObject.has("recipient")) {
					pendingTransaction.setRecipient(parseRecipient(jsonObject.optJSONObject("recipient")));
				}

				if (jsonObject.has("repeatingInfo")) {
					JSONObject repeatingInfo = jsonObject.optJSONObject("repeatingInfo");
					if (repeatingInfo != null) {
						pendingTransaction.setRepeating(true);
						pendingTransaction.setFrequency(repeatingInfo.optString("frequency"));
						pendingTransaction.setFrequencyLabel(repeatingInfo.optString("frequencyLabel"));
						pendingTransaction.setUnlimited("true".equalsIgnoreCase(repeatingInfo.optString("openEnded")));
						pendingTransaction.setNumberOfRemainingPayments(repeatingInfo.optString("numberOfRemainingPayments"));
						pendingTransaction.setNextPaymentDate(StringUtil.parseDate(repeatingInfo.optString("nextDeliverByDate")));
						pendingTransaction.setNextSendOnDate(StringUtil.parseDate(repeatingInfo.optString("nextSendonDate")));
						pendingTransaction.setRepeatingToken(repeatingInfo.optString("token"));
						pendingTransaction.setRepeatingId(repeatingInfo.optString("repeatingId"));
					}
				}

				JSONObject displayDateResult = jsonObject.optJSONObject("displayDate");
				pendingTransaction.setDisplayDate(displayDateResult != null ? (displayDateResult.isNull("value") ? "" : displayDateResult.optString("value")) : "");

				JSONObject amountResult = jsonObject.optJSONObject("amount");
				pendingTransaction.setAmount(amountResult != null ? (amountResult.isNull("value") ? "" : amountResult.optString("value")) : "");

				JSONObject payFromAccount = jsonObject.optJSONObject("payFromAccount");
				pendingTransaction.setAccountName(payFromAccount.optString("displayName"));
				pendingTransaction.setAccountId(payFromAccount.optString("id"));
				pendingTransaction.setAccountTypeIndicator(payFromAccount.optString("accountType", null));

				JSONObject tokenResult = jsonObject.optJSONObject("token");
				pendingTransaction.setToken(tokenResult != null ? (tokenResult.isNull("value") ? "" : tokenResult.optString("value")) : "");

				JSONObject memoResult = jsonObject.optJSONObject("memo");
				pendingTransaction.setMessage(memoResult != null ? (memoResult.isNull("value") ? "" : memoResult.optString("value")) : "");

				JSONObject sentOnResult = jsonObject.optJSONObject("sentOn");
				pendingTransaction.setSendOnDate(StringUtil.parseDate(sentOnResult != null ? (sentOnResult.isNull("value") ? "" : sentOnResult.optString("value")) : ""));

				cancelResponse.setPendingTransaction(pendingTransaction);
			}

			errorResponse = cancelResponse;
		} catch (Exception e){
			errorResponse.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}

		return errorResponse;
	}

	private static QuickPayRecipient parseRecipient(JSONObject json) {
		QuickPayRecipient recipient = new QuickPayRecipient();

		recipient.setName(json.optString("name"));
		recipient.setId(json.optString("id"));
		recipient.setToken(json.optString("token"));
		recipient.setStatus(json.optString("status"));
		recipient.setRecipientId(json.optString("recipientId"));

		if(!json.isNull("nickname"))
			recipient.setNickname(json.optString("nickname"));

		JSONArray contactInfoArray;

		try { contactInfoArray = json.getJSONArray("contacts"); }
		catch (JSONException e) { contactInfoArray = new JSONArray(); }

		for (int i = 0; i < contactInfoArray.length(); i++)
		{
			if(contactInfoArray.isNull(i))
				break;
			JSONObject currentIndex;

			try { currentIndex = contactInfoArray.getJSONObject(i); }
			catch (JSONException e) { currentIndex = new JSONObject(); }

			if ("PHONE".equalsIgnoreCase(currentIndex.optString("contactType")))
				recipient.setMobileNumberObj(new MobilePhoneNumber(currentIndex.optString("value"), currentIndex.optString("id"), currentIndex.optString("label")));
			else
			{
				Boolean isPrimaryEmail = "PRIMARY".equalsIgnoreCase(currentIndex.optString("label"));
				recipient.addEmail(new Email(currentIndex.optString("value"), isPrimaryEmail, currentIndex.optString("id")));
			}
		}

		return recipient;
	}

	public final QuickPayTransactionListResponse getTransactionList(QuickPayActivityType activityType, int currentPageNumber)
	{
		QuickPayTransactionListResponse response = new QuickPayTransactionListResponse();

		try
		{
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("start", Integer.toString(currentPageNumber));
			parameters.put("rows", Integer.toString(25));
			parameters.put("activityType", activityType.name());
			parameters.put("sortByColumn", "date");

			String quickPayUrl = getGatewayUrl("path_quickpay_activity");
			response = executeAndParse(applicationInfo, quickPayUrl, parameters,
																							QuickPayTransactionListResponse.class);

		}
		catch (Exception e)
		{
			response.addGenericFatalError(e, "Unexpected error, could not retrieve Quick Pay activity", context, applicationInfo);
		}

		return response;
	}




	public final QuickPayActivityDetailResponse getActivityDetail(String transactionId, QuickPayActivityType activityType, String isInvoiceRequest)
	{
		String url = null;

		QuickPayActivityDetailResponse response = new QuickPayActivityDetailResponse();

		try
		{
			switch (activityType)
			{
				case MoneyReceived:
				{
					url = getGatewayUrl("path_quickpay_activity_money_received_details");

					break;
				}

				case MoneySent:
				{
					url = getGatewayUrl("path_quickpay_activity_money_sent_details");

					break;
				}

				case RequestReceived:
				{
					if (StringUtil.isNotEmpty(isInvoiceRequest) && isInvoiceRequest.equalsIgnoreCase("true"))
						url = getGatewayUrl("path_quickpay_activity_invoice_request_received_details");
					else
						url = getGatewayUrl("path_quickpay_activity_request_received_details");

					break;
				}

				case RequestSent:
				{
					if (StringUtil.isNotEmpty(isInvoiceRequest) && isInvoiceRequest.equalsIgnoreCase("true"))
						url = getGatewayUrl("path_quickpay_activity_invoice_request_sent_details");
					else
						url = getGatewayUrl("path_quickpay_activity_request_sent_details");


					break;
				}
			}

			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("transactionId", transactionId);

			response = executeAndParse(applicationInfo, url, parameters, QuickPayActivityDetailResponse.class);
			response.setActivityType(activityType);
		}

		catch (Exception e)
		{
			response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}

		return response;
	}
}
