/*
 * Wraps the bill-pay payee gateway calls: listing payees, searching them by text or by check
 * image, validating and adding them, modifying, updating and deleting. Every public method follows
 * the same path. It builds a fresh response object, fills a Hashtable from getDefaultParams plus
 * its own keys, calls the gateway URL for a named path, and copies JSON errors and fields into the
 * response. Any exception is caught and turned into a generic fatal error on the response, so
 * callers always get an object back and must check its errors rather than catch.
 */
package com.braletec.sig.android.service.billpay;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.ImageCaptureData;
import com.braletec.sig.android.domain.MerchantPayee;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.PayeeAddress;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.State;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.PayRequestGenerator;
import com.braletec.sig.android.service.movemoney.PayResponseParser;
import com.braletec.sig.android.service.movemoney.PaymentServiceURL;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillPayPayeeService extends
        MoveMoneyService<Payment> {

	/**
	 * All wiring is handed to MoveMoneyService, which supplies applicationInfo, context,
	 * getGatewayUrl, getDefaultParams and executeAndParse used below.
	 */
	public BillPayPayeeService(Context context, ChaseApplication applicationInfo, PaymentServiceURL urLs,
	        PayRequestGenerator requestGenerator, PayResponseParser responseParser) {
		super(context, applicationInfo, urLs, requestGenerator, responseParser);
	}

	/**
	 * The three payee listings hit the same "path_list_payees" endpoint and differ only in the
	 * single filter key they add: listType, payeeId or accountId.
	 */
	public final GetPayeesResponse getPayeesByListType(String listType) {
		GetPayeesResponse response = new GetPayeesResponse();
		try {
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("listType", listType);
			// On success, the object parsed by executeAndParse replaces the pre-built one. On
			// failure the assignment never completes, so the error lands on the empty response
			// built above.
			response = executeAndParse(applicationInfo,
			        getGatewayUrl("path_list_payees"), params,
			        GetPayeesResponse.class);
		} catch (Exception exception) {
			response.addGenericFatalError(exception, "Could not get bill pay payees",
			        context, applicationInfo);
		}
		return response;
	}

	public final GetPayeesResponse getPayeeById(String payeeId) {
		GetPayeesResponse response = new GetPayeesResponse();
		try {
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("payeeId", payeeId);
			response = executeAndParse(applicationInfo,
			        getGatewayUrl("path_list_payees"), params,
			        GetPayeesResponse.class);
		} catch (Exception exception) {
			response.addGenericFatalError(exception, "Could not get bill pay payees",
			        context, applicationInfo);
		}
		return response;
	}

	public final GetPayeesResponse getPayeesByAccountId(String accountId) {
		GetPayeesResponse response = new GetPayeesResponse();
		try {
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("accountId", accountId);
			response = executeAndParse(applicationInfo,
			        getGatewayUrl("path_list_payees"), params,
			        GetPayeesResponse.class);
		} catch (Exception exception) {
			response.addGenericFatalError(exception, "Could not get bill pay payees",
			        context, applicationInfo);
		}
		return response;
	}

	/**
	 * Name and postal code are always sent, while the account number is added only when it is not
	 * blank. Unlike the add and modify calls, parsing goes on after error messages are read, so
	 * payees and accounts can come back alongside errors.
	 */
	public final BillPayPayeeSearchResponse searchPayees(String name,
	        String postalCode, String accountNumber) {

		BillPayPayeeSearchResponse response = new BillPayPayeeSearchResponse();
		try {
			String resource = getGatewayUrl("path_payee_search");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("name", name);
			params.put("postalCode", postalCode);
			if (StringUtil.isNotBlank(accountNumber)) {
				params.put("accountNumber",
				        accountNumber);
			}

			JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, resource,
			        params);
			response.setErrorMessagesFromJSONArray(jsonObject);
			response.setFlowIndicator(jsonObject.optString("flowIndicator"));
			// optJSONArray gives null when "payees" is missing or is not an array, and the
			// merchant payee list is then left null rather than empty.
			JSONArray layoutArray = jsonObject.optJSONArray("payees");
			if (layoutArray != null) {
				List<MerchantPayee> merchantPayees = new ArrayList<MerchantPayee>();

				for (int i = 0; i < layoutArray.length(); i++) {
					JSONObject merchantJson = layoutArray.getJSONObject(i);
					MerchantPayee merchant = parseMerchantPayee(merchantJson);
					merchantPayees.add(merchant);
				}

				response.setMerchantPayees(merchantPayees);
			}

			JSONArray fundingAccountsArray = jsonObject.optJSONArray("fundingAccounts");
			if (fundingAccountsArray != null) {
				// The list is presized to the array length, since exactly one FundingAccount is
				// added per element.
				List<FundingAccount> fundingAccounts = new ArrayList<FundingAccount>(fundingAccountsArray.length());

				for (int i = 0; i < fundingAccountsArray.length(); i++) {
					JSONObject fundingAccountJson = fundingAccountsArray.getJSONObject(i);

					FundingAccount fundingAccount = new FundingAccount();

					// isNull is true both for a missing key and for a JSON null, so each field is
					// set only when a real value is present and otherwise keeps FundingAccount's
					// default. The optionId is read as a long, but the accountId below is read as
					// an int.
					if (!fundingAccountJson.isNull("optionId")) {
						fundingAccount.setOptionId(fundingAccountJson.optLong("optionId"));
					}
					if (!fundingAccountJson.isNull("availableBalance")) {
						// The balance is read as a string and parsed by Dollar, so a numeric JSON
						// value passes through its text form first.
						fundingAccount.setAvailableBalance(new Dollar(
								fundingAccountJson.optString("availableBalance")));
					}

					if (!fundingAccountJson.isNull("isDefaultAccount")) {
						fundingAccount.setDefaultAccount(fundingAccountJson.optBoolean("isDefaultAccount"));
					}

					if (!fundingAccountJson.isNull("displayLabel")) {
						fundingAccount.setDisplayLabel(fundingAccountJson.optString("displayLabel"));
					}

					if (!fundingAccountJson.isNull("nickname")) {
						fundingAccount.setNickname(fundingAccountJson.optString("nickname"));
					}

					if (!fundingAccountJson.isNull("mask")) {
						fundingAccount.setMask(fundingAccountJson.optString("mask"));
					}

					if (!fundingAccountJson.isNull("accountId")) {
						fundingAccount.setAccountId(fundingAccountJson.optInt("accountId"));
					}

					fundingAccounts.add(fundingAccount);
				}

				response.setFundingAccounts(fundingAccounts);
			}
		} catch (Exception exception) {
			response.addGenericFatalError(exception, "Could not get bill pay payees",
			        context, applicationInfo);
		}
		return response;
	}

	/**
	 * Shared by both text and image search. optString returns "" for any missing key, so the name,
	 * phone and address fields are never null. If "address" is present but is not a JSON object,
	 * the cast throws and the caller's catch records a fatal error.
	 */
	private static MerchantPayee parseMerchantPayee(JSONObject merchantJson) {
		MerchantPayee merchant = new MerchantPayee();
		merchant.setOptionId(merchantJson.optString("optionId"));
		merchant.setName(merchantJson.optString("name"));
		merchant.setPhone(merchantJson.optString("phone"));
		if (merchantJson.has("address")) {
			JSONObject address = (JSONObject)merchantJson.opt("address");
			if (address != null) {
				merchant.setAddressLine1(address.optString("addressLine1"));
				// Whatever StringUtil.isBlankOrNull treats as blank is stored as an empty string,
				// so addressLine2 always holds either real text or "".
				merchant.setAddressLine2(StringUtil.isBlankOrNull(address
				        .optString("addressLine2")) ? "" : address
				        .optString("addressLine2"));
				merchant.setCity(address.optString("city"));
				merchant.setZipCode(address.optString("postalCode"));
				merchant.setState(State.getFromCode(address.optString("state")));
			}
		}
		return merchant;
	}

	/**
	 * The validateOnly flag comes from requestFlags, and formId is sent only when non-null. When
	 * the server reports errors, the object carrying them is returned. Otherwise the whole JSON is
	 * deserialized by Gson into a new BillPayPayeeAddResponse that replaces it.
	 */
	public final BillPayPayeeAddResponse validateAddPayeeForm(String formId, RequestFlags requestFlags) {
		BillPayPayeeAddResponse validateAddPayeeResponse = new BillPayPayeeAddResponse();
		try {
			String resource = getGatewayUrl("path_add_payee");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("validateOnly",
			        String.valueOf(requestFlags.isForValidation()));
			if (formId != null) {
				params.put("formId", formId);
			}
			JSONObject response = JSONClient.fetchJsonWithParams(applicationInfo, resource, params);
			validateAddPayeeResponse.setErrorMessagesFromJSONArray(response);
			if (validateAddPayeeResponse.hasErrors()) {
				return validateAddPayeeResponse;
			}
			Gson gson = new Gson();

			validateAddPayeeResponse = gson.fromJson(response.toString(), BillPayPayeeAddResponse.class);

			return validateAddPayeeResponse;

		} catch (Exception exception) {
			validateAddPayeeResponse.addGenericFatalError(exception,
			        "Sorry, Could not add payee information at this time. Please, try Later.",
			        context, applicationInfo);
		}
		return validateAddPayeeResponse;
	}

	/**
	 * Only error messages are read back; success is signalled by hasErrors() being false on the
	 * returned response.
	 */
	public final DeletePayeeResponse deletePayee(String payeeId,
	        String token) {
		DeletePayeeResponse response = new DeletePayeeResponse();
		try {
			String resource = getGatewayUrl("path_delete_payee");

			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("payeeId", payeeId);
			params.put("token", token);

			JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo,
			        resource, params);
			response.setErrorMessagesFromJSONArray(jsonObject);
		} catch (Exception exception) {
			response.addGenericFatalError(exception,
			        "Sorry, Could not add payee information at this time. Please, try Later.",
			        context, applicationInfo);
		}
		return response;
	}

	public final BillPayPayeeEditResponse modifyPayee(String formId, String token, RequestFlags requestFlags) {
		BillPayPayeeEditResponse response = new BillPayPayeeEditResponse();
		try {
			String resource = getGatewayUrl("path_modify_payee");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("validateOnly",
			        String.valueOf(requestFlags.isForValidation()));
			// Null form id and token are replaced by "" because Hashtable.put throws on a null
			// value, and the request would otherwise end as a fatal error.
			formId = (formId != null) ? formId : "";
			token = (token != null) ? token : "";
			params.put("formId", formId);
			params.put("token", token);

			JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, resource, params);
			response.setErrorMessagesFromJSONArray(jsonObject);
			if (response.hasErrors()) {
				return response;
			}

			response.setFormId(jsonObject.optString("formId"));

			// getJSONObject and getString throw when "payee" or "status" is missing, which turns
			// an otherwise error-free reply into a fatal error. The optString and optInt calls
			// fall back to "" and 0 instead.
			JSONObject payee = jsonObject.getJSONObject("payee");
			response.setPayeeId(payee.optString("payeeId"));
			response.setStatus(payee.getString("status"));
			response.setLeadTime(payee.optInt("leadTime"));
			response.setAccountNumberMask(payee
					.optString("accountNumberMask"));
		} catch (Exception exception) {
			response.addGenericFatalError(
			        exception,
			        "Sorry, Could not add payee information at this time. Please, try Later.",
			        context, applicationInfo);
		}
		return response;
	}

	/**
	 * This call always validates only, since validateOnly is fixed to true. The name and nickname
	 * must be non-null, because Hashtable rejects null values and the exception ends in the catch.
	 * The account number, addressLine2 and memo are sent only when not blank, and the whole
	 * address block is skipped when the payee has no address.
	 */
	public final BillPayPayeeAddResponse validateNewPayee(Payee payee) {

		BillPayPayeeAddResponse response = new BillPayPayeeAddResponse();

		try {
			String resource = getGatewayUrl("path_add_payee");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("validateOnly",
			        Boolean.toString(true));
			params.put("name", payee.getName());
			params.put("nickName",
			        payee.getNickName());

			String accountNumber = payee.getAccountNumber();
			if (StringUtil.isNotBlank(accountNumber)) {
				params.put("accountNumber",
				        accountNumber);
			}

			PayeeAddress address = payee.getAddress();
			if (address != null) {
				params.put("addressLine1",
				        address.getAddressLine1());

				String addressLine2 = address.getAddressLine2();
				if (StringUtil.isNotBlank(addressLine2)) {
					params.put("addressLine2",
					        addressLine2);
				}
				params.put("city",
				        address.getCity());
				// The state is sent here as getCode(), whereas updatePayee sends the enum name().
				params.put("state",
				        address.getState().getCode());
				params.put("zipCode",
				        address.getPostalCode().replace("-", ""));
				// The phone is normalized by StringUtil.formatPhoneNumber before sending, so the
				// server receives the formatted text rather than what the user typed.
				params.put("phone",
				        StringUtil.formatPhoneNumber(address.getPhoneNumber()));
			}

			String memo = payee.getMemo();
			if (StringUtil.isNotBlank(memo)) {
				params.put("memo", memo);
			}

			params.put("fundingAccountOptionId",
			        Long.toString(payee.getFundingAccountOptionId()));

			JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, resource, params);
			response.setErrorMessagesFromJSONArray(jsonObject);
			if (response.hasErrors()) {
				return response;
			}
			Gson gson = new Gson();

			response = gson.fromJson(jsonObject.toString(), BillPayPayeeAddResponse.class);

		} catch (Exception exception) {
			response.addGenericFatalError(
			        exception,
			        "Sorry, Could not validate payee information at this time. Please, try Later.",
			        context, applicationInfo);
		}

		return response;
	}

	/**
	 * Unlike validateNewPayee, every key is sent, with optional values turned into "" through
	 * nullToEmpty and addressLine3 always "". The address is dereferenced without a null check, so
	 * a payee without an address ends as a fatal error. validateOnly is also fixed to true here.
	 */
	public final BillPayPayeeEditResponse updatePayee(Payee payee) {
		BillPayPayeeEditResponse response = new BillPayPayeeEditResponse();

		try {

			String resource = getGatewayUrl("path_modify_payee");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);

			PayeeAddress address = payee.getAddress();

			params.put("payeeId",
			        payee.getPayeeId());
			params.put("token", payee.getToken());
			params.put("name", payee.getName());
			params.put("nickName",
			        payee.getNickName());
			params.put("accountNumber",
			        StringUtil.nullToEmpty(payee.getAccountNumber()));

			params.put("addressLine1",
			        address.getAddressLine1());
			params.put("addressLine2",
			        StringUtil.nullToEmpty(address.getAddressLine2()));
			params.put("city",
			        address.getCity());
			params.put("state",
			        address.getState().name());
			params.put("zipCode",
			        address.getPostalCode().replace("-", ""));
			params.put("phone",
			        StringUtil.nullToEmpty(StringUtil.formatPhoneNumber(address.getPhoneNumber())));

			params.put("memo",
			        StringUtil.nullToEmpty(payee.getMemo()));

			params.put("validateOnly",
			        Boolean.toString(true));

			params.put("addressLine3", "");

			params.put("fundingAccountOptionId",
			        Long.toString(payee.getFundingAccountOptionId()));

			JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, resource, params);
			response.setErrorMessagesFromJSONArray(jsonObject);
			if (response.hasErrors()) {
				return response;
			}

			Gson gson = new Gson();

			// Gson fills the top-level fields first, and then the nested "payee" object overrides
			// the payee id, status, lead time and mask. Since response has already been replaced
			// at this point, an exception from the getString calls below is recorded on the
			// Gson-built object.
			response = gson.fromJson(jsonObject.toString(), BillPayPayeeEditResponse.class);

			JSONObject payeeJson = jsonObject.optJSONObject("payee");

			if (payeeJson != null) {
				response.setPayeeId(payeeJson.optString("payeeId"));
				response.setStatus(payeeJson.getString("status"));
				response.setLeadTime(payeeJson.optInt("leadTime"));
				response.setAccountNumberMask(payeeJson
				        .getString("accountNumberMask"));

			}

		} catch (Exception exception) {
			response.addGenericFatalError(
			        exception,
			        "Sorry, Could not update payee information at this time. Please, try Later.",
			        context, applicationInfo);
		}
		return response;

	}

	/**
	 * Uploads the check image as one multipart JPEG part named "frontImageData". The name, value
	 * and type arrays are matched by index, so each needs the same length. The merchant list is
	 * built up front but attached only when the reply has no errors.
	 */
	public final BillPayPayeeSearchResponse searchPayeeByImage(byte[] checkImage) {
		List<MerchantPayee> merchantPayees = new ArrayList<MerchantPayee>();
		BillPayPayeeSearchResponse r = new BillPayPayeeSearchResponse();
		try {

			String endPoint = getGatewayUrl("path_payee_image_search");
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			String[] imageNames = {"frontImageData"};
			String[] imageTypes = {"image/jpeg"};
			byte[][] imageValues = {checkImage};

			params.put("frontImageType", "JPEG");
			// The channel id is passed alongside the multipart data in addition to the default
			// params.
			JSONObject jsonObject = JSONClient.postMultiPartForm(applicationInfo, endPoint, params,
			        imageNames, imageValues, imageTypes, applicationInfo.getChannelId());
			r.setErrorMessagesFromJSONArray(jsonObject);
			r.setFlowIndicator(jsonObject.optString("flowIndicator"));

			JSONObject detail = jsonObject.optJSONObject("detail");
			if (detail != null) {
				ImageCaptureData captureData = new ImageCaptureData();
				captureData.setBalanceDueAmount(detail.optString("balDueAmount"));
				captureData.setAmountDue(detail.optString("amountDue"));
				captureData.setName(detail.optString("name"));
				captureData.setMinimumAmountDue(detail.optString("minDueAmount"));
				captureData.setInvoiceNumber(detail.optString("invoiceNum"));
				captureData.setAccountNumber(detail.optString("accountNumber"));
				captureData.setDueDate(detail.optString("dueDate"));

				// If "detail" has no "address" object, optJSONObject returns null and the next
				// line throws. The catch then records a fatal error, and capturedData keeps its
				// empty default.
				JSONObject address = detail.optJSONObject("address");
				captureData.setAddressLine1(address.optString("addressLine1"));
				captureData.setAddressLine2(StringUtil.isBlankOrNull(address
						.optString("addressLine2")) ? "" : address
						.optString("addressLine2"));
				captureData.setCity(address.optString("city"));
				captureData.setState(State.getFromCode(address.optString("state")));
				captureData.setPostalCode(address.optString("postalCode"));

				r.setCapturedData(captureData);
			}

			// Payees are parsed only when no errors were reported. In that case "payees" must
			// exist, because getJSONArray throws when it is missing, and that too becomes a fatal
			// error.
			if (!r.hasErrors()) {
				JSONArray layoutArray = jsonObject.getJSONArray("payees");
				for (int i = 0; i < layoutArray.length(); i++) {
					JSONObject merchantJson = layoutArray.getJSONObject(i);
					MerchantPayee merchant = parseMerchantPayee(merchantJson);
					merchantPayees.add(merchant);
				}
				r.setMerchantPayees(merchantPayees);
			}

		} catch (Exception exception) {
			r.addGenericFatalError(exception, "Could not get bill pay payees",
					context, applicationInfo);
		}
		return r;
	}

}
