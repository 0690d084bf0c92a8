/*
 * Holds one payment as a set of fields that callers fill through setters and read back through
 * getters, on top of what Transaction provides. Amounts are Dollar values, both dates are kept as
 * text, and the four display flags plus showOtherAmount are plain booleans set from outside.
 * setValuesFromJSON is the only method that builds data itself, turning a JSON array into
 * TransactionDetail rows stored in values. The Date overloads of setProcessDate and setDueDate
 * convert through StringUtil.formatDate, so both overloads of each setter feed the same String
 * field.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends Transaction {
	private String paymentId;
	private String payeeNickName;
	private String product;
	/**
	 * Rows of field, format, fieldId and value text, passed in whole through setValues or built by
	 * setValuesFromJSON; setValues stores the caller's list object and getValues returns that same
	 * object.
	 */
	private ArrayList<TransactionDetail> values;
	private String headerText;
	private String payeeId;
	private String paymentOptionLabel;
	private Agreement agreement;
	private Payee payee;
	private String advanceOptionId;
	private String processDate;
	private String dueDate;
	private Dollar additionalEscrow;
	private Dollar additionalPrincipal;
	private Dollar additionalInterest;
	private Dollar otherFees;
	private Dollar unpaidLateCharges;
	private Dollar totalPaymentAmount;
	private Dollar advancedPaymentAmount;
	private String fromAccountLabel;
	private boolean displayAdditionalEscrow;
	private boolean displayAdditionalPrincipal;
	private boolean displayAdditionalInterest;
	private boolean displayAdvancePayment;
	private boolean showOtherAmount;
	private Dollar amountForDisplay;
	private String memo;
	private Account from;
	private Account billPayPayee;
	/**
	 * Kept as the caller's list object; no method here reads or changes its entries.
	 */
	private ArrayList<RateLock> additionalPrincipalLocks;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPayeeNickName() {
		return payeeNickName;
	}

	public void setPayeeNickName(String payeeNickName) {
		this.payeeNickName = payeeNickName;
	}

	public ArrayList<TransactionDetail> getValues() {
		return values;
	}

	public void setValues(ArrayList<TransactionDetail> values) {
		this.values = values;
	}

	/**
	 * Builds a fresh list and assigns it only after every element converts, so a JSONException
	 * from getJSONObject or getString leaves the previous values untouched. For example, an array
	 * holding two objects gives two TransactionDetail rows in array order, while a null array
	 * gives an empty list rather than null.
	 */
	public void setValuesFromJSON(JSONArray jsonValues) throws JSONException {
		ArrayList<TransactionDetail> values = new ArrayList<TransactionDetail>();
		if(jsonValues!=null){
			for (int i = 0; i < jsonValues.length(); i++) {
				JSONObject obj=jsonValues.getJSONObject(i);
				// Each object must carry all four keys, since getString throws JSONException for a
				// missing key; because TransactionDetail is an inner class, this Payment becomes
				// the enclosing instance of each row.
				values.add(new TransactionDetail(obj.getString("field"), obj.getString("format"), obj.getString("fieldId"), obj.getString("value")));
			}
		}
		this.values =values;
	}

	public ArrayList<RateLock> getAdditionalPrincipalLocks() {
		return this.additionalPrincipalLocks;
	}

	public void setAdditionalPrincipalLocks(ArrayList<RateLock> rateLocks) {
		this.additionalPrincipalLocks = rateLocks;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getPaymentOptionLabel() {
		return paymentOptionLabel;
	}

	public void setPaymentOptionLabel(String paymentOptionLabel) {
		this.paymentOptionLabel = paymentOptionLabel;
	}

	public Agreement getAgreement() {
		return agreement;
	}

	public void setAgreement(Agreement agreement) {
		this.agreement = agreement;
	}

	public Payee getPayee() {
		return payee;
	}

	public void setPayee(Payee payee) {
		this.payee = payee;
	}

	public String getAdvanceOptionId() {
		return advanceOptionId;
	}

	public void setAdvanceOptionId(String advanceOptionId) {
		this.advanceOptionId = advanceOptionId;
	}

	public String getProcessDate() {
		return processDate;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	/**
	 * Stores the text from StringUtil.formatDate, so getProcessDate returns a String whichever
	 * overload set it.
	 */
	public void setProcessDate(Date processDate) {
		this.processDate = StringUtil.formatDate(processDate);
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Same conversion as the Date overload of setProcessDate, feeding the dueDate text field.
	 */
	public void setDueDate(Date dueDate) {
		this.dueDate = StringUtil.formatDate(dueDate);
	}

	public Dollar getAdditionalEscrow() {
		return additionalEscrow;
	}

	public void setAdditionalEscrow(Dollar additionalEscrow) {
		this.additionalEscrow = additionalEscrow;
	}

	public Dollar getAdditionalPrincipal() {
		return additionalPrincipal;
	}

	public void setAdditionalPrincipal(Dollar additionalPrincipal) {
		this.additionalPrincipal = additionalPrincipal;
	}

	public Dollar getAdditionalInterest() {
		return additionalInterest;
	}

	public void setAdditionalInterest(Dollar additionalInterest) {
		this.additionalInterest = additionalInterest;
	}

	public Dollar getOtherFees() {
		return otherFees;
	}

	public void setOtherFees(Dollar otherFee) {
		this.otherFees = otherFee;
	}

	public Dollar getUnpaidLateCharges() {
		return unpaidLateCharges;
	}

	public void setUnpaidLateCharges(Dollar unpaidLateCharges) {
		this.unpaidLateCharges = unpaidLateCharges;
	}

	public Dollar getTotalPaymentAmount() {
		return totalPaymentAmount;
	}

	public void setTotalPaymentAmount(Dollar totalPaymentAmount) {
		this.totalPaymentAmount = totalPaymentAmount;
	}

	public Dollar getAdvancedPaymentAmount() {
		return advancedPaymentAmount;
	}

	public void setAdvancedPaymentAmount(Dollar advancedPaymentAmount) {
		this.advancedPaymentAmount = advancedPaymentAmount;
	}

	public String getFromAccountLabel() {
		return fromAccountLabel;
	}

	public void setFromAccountLabel(String fromAccountLabel) {
		this.fromAccountLabel = fromAccountLabel;
	}

	public boolean displayAdditionalEscrow() {
		return displayAdditionalEscrow;
	}

	/**
	 * The argument is stored unchanged, so passing true makes displayAdditionalEscrow() return
	 * true; the same holds for the three display setters below.
	 */
	public void setDisplayAdditionalEscrow(boolean disableAdditionalEscrow) {
		this.displayAdditionalEscrow = disableAdditionalEscrow;
	}

	public boolean displayAdditionalPrincipal() {
		return displayAdditionalPrincipal;
	}

	public void setDisplayAdditionalPrincipal(boolean disableAdditionalPrincipal) {
		this.displayAdditionalPrincipal = disableAdditionalPrincipal;
	}

	public boolean displayAdditionalInterest() {
		return displayAdditionalInterest;
	}

	public void setDisplayAdditionalInterest(boolean disableAdditionalInterest) {
		this.displayAdditionalInterest = disableAdditionalInterest;
	}

	public boolean displayAdvancePayment() {
		return displayAdvancePayment;
	}

	public void setDisplayAdvancePayment(boolean disableAdvancePayment) {
		this.displayAdvancePayment = disableAdvancePayment;
	}

	public Dollar getAmountForDisplay() {
		return amountForDisplay;
	}

	public void setAmountForDisplay(Dollar amountForDisplay) {
		this.amountForDisplay = amountForDisplay;
	}

	/**
	 * A plain flag with no link to amountForDisplay or any other field in this class.
	 */
	public boolean showOtherAmount() {
		return showOtherAmount;
	}

	public void setShowOtherAmount(boolean showOtherAmount) {
		this.showOtherAmount = showOtherAmount;
	}

	/**
	 * Reads and writes this class's own memo field rather than calling the Transaction version.
	 */
	@Override
	public String getMemo() {
		return this.memo;
	}

	@Override
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Always returns null, whatever payee fields have been set.
	 */
	@Override
	public String getTo() {
		return null;
	}

	/**
	 * The Account object for the source, held apart from fromAccountLabel; setting one does not
	 * update the other.
	 */
	public Account getFrom() {
		return from;
	}

	public void setFrom(Account from) {
		this.from = from;
	}

	public Account getBillPayPayee() {
		return billPayPayee;
	}

	public void setBillPayPayee(Account billPayPayee) {
		this.billPayPayee = billPayPayee;
	}

	/**
	 * Inner, non-static class, so each instance holds a reference to the Payment that created it;
	 * setValuesFromJSON creates rows this way.
	 */
	public class TransactionDetail implements Serializable
	{
		private String field;
		private String format;
		private String fieldId;
		private String value;
		
		/**
		 * Takes the four strings in the same order as the JSON keys field, format, fieldId and
		 * value read by setValuesFromJSON.
		 */
		public TransactionDetail(String field, String format, String fieldId, String value) {
			this.field = field;
			this.format = format;
			this.fieldId = fieldId;
			this.value = value;
		}
		
		public String getField() {
			return field;
		}
		
		public void setField(String field) {
			this.field = field;
		}
		
		public String getFormat() {
			return format;
		}
		
		public void setFormat(String format) {
			this.format = format;
		}
		
		public String getFieldId() {
			return fieldId;
		}
		
		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	}
}
