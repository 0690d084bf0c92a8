/*
 * Models one QuickPay payment or money request: amount, accounts, both parties, dates, repeat
 * schedule and status flags. Most members are plain accessors, and the overridden *Value methods
 * hand the same data to IQuickPayDisplayableTransaction callers, mostly through the matching
 * getter. A few accessors derive values: the due date and the edit and cancel flags are converted
 * from strings when set, the expiry date is formatted when read, and the preferred notification
 * address falls back to a party's contact details. getNickName and getSenderOrRecipient consult
 * the parties in opposite order.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

public class QuickPayTransaction implements Serializable, IQuickPayDisplayableTransaction {

	/**
	 * Fixed so Java serialization can read stored instances across compatible field changes;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -6941893359514170784L;

	private String accountId;
	private String accountName;
	private String amount;
	private String CVV;
	private QuickPayRecipient recipient;
	private QuickPayRecipient sender;
	private String memo;
	private Date deliverByDate;
	private Date sendOnDate;
	private Date nextSendOnDate;
	private Date dueDate;
	private String status;
	private String transactionId;
	private String senderCode;
	private boolean isSubmitted = false;
	private boolean repeating = false;
	private boolean unlimited = false;
	/**
	 * Edit and cancel start true, so a transaction whose setters are never called counts as
	 * editable and cancellable.
	 */
	private boolean canEdit = true;
	private boolean canCancel = true;
	private boolean isResponseToARequest = false;
	private boolean isInvoiceRequest = false;
	private String invoiceId;
	private boolean isRequest;
	private String type;
	private String token;
	private Date nextPaymentDate;
	private String payFromAccountName;

	private String numberOfRemainingPayments;
	private String repeatingId;
	private String repeatingToken;
	private String sentOn;
	private boolean displayConfirmation;
	private String formId;
	private String smsReason;
	private boolean smsEligible;
	private boolean isEditing;
	private String accountTypeIndicator;
	private String requestTransactionId;

	private String frequency;
	private String frequencyLabel;
	private String payOnDescription;
	private String duration;
	private String expiredDate;
	private String subFrequency1;
	private String subFrequency2;



	private String acceptedOn;
	private String preferredNotificationValue;
	private String qpSettlementMsgType;
	private String qpSettlementMsg;

	@Override
	public QuickPayRecipient getRecipient() {
		return recipient;
	}

	public void setRecipient(QuickPayRecipient recipient) {
		this.recipient = recipient;
	}

	/**
	 * Requires recipient to be set; a null recipient throws NullPointerException instead of
	 * returning null.
	 */
	public String getRecipientId() {
		return recipient.getRecipientId();
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Returns accountName, not payFromAccountName, which is a separate field.
	 */
	@Override
	public String getAccountNameValue() {
		return getAccountName();
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Date getSendOnDate() {
		return sendOnDate;
	}

	/**
	 * The message lives in memo; getMessage, setMessage and getMessageValue all use that one
	 * field.
	 */
	public String getMessage() {
		return memo;
	}

	public void setMessage(String message) {
		memo = message;
	}

	/**
	 * Same precondition as getRecipientId, which getEmailValue inherits.
	 */
	public String getRecipientEmail() {
		return recipient.getEmail();
	}

	/**
	 * Prefers the recipient and uses the sender only when there is no recipient, the reverse of
	 * getSenderOrRecipient; a recipient without a nickname still wins and gives null, and with
	 * neither party the result is null.
	 */
	public String getNickName() {
		if(recipient != null) {
			return recipient.getNickname();
		} else if(sender != null){
			return sender.getNickname();
		}
		return null;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getSenderCode() {
		return senderCode;
	}

	public void setSenderCode(String senderCode) {
		this.senderCode = senderCode;
	}

	public String getCVV() {
		return CVV;
	}

	public void setCVV(String cvv) {
		CVV = cvv;
	}

	public boolean isSubmitted() {
		return isSubmitted;
	}

	public void setIsSubmitted(boolean submitted) {
		isSubmitted = submitted;
	}


	public String getEmailValue() {
		return getRecipientEmail();
	}

	public String getNicknameValue() {
		return getNickName();
	}

	@Override
	public String getAmountValue() {
		return amount;
	}

	@Override
	public String getMessageValue() {
		return getMessage();
	}

	public void setInvoiceId(String invoiceId) {
		this.invoiceId = invoiceId;
	}

	public String getInvoiceId() {
		return invoiceId;
	}

	@Override
	public String getTransactionValue() {
		return getTransactionId();
	}

	@Override
	public String getStatusValue() {
		return getStatus();
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	public boolean isRequest() {
		return isRequest;
	}

	public void setUnlimited(boolean unlimitedRepeating) {
		unlimited = unlimitedRepeating;
	}

	public boolean isUnlimited() {
		return unlimited;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * Converts at set time through StringUtil.toDate, so getDueDate returns the stored Date
	 * without reparsing.
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = StringUtil.toDate(dueDate);
	}

	/**
	 * Independent of nextSendOnDate; neither setter updates the other.
	 */
	public Date getNextPaymentDate() {
		return nextPaymentDate;
	}

	public void setNextPaymentDate(Date nextPaymentDate) {
		this.nextPaymentDate = nextPaymentDate;
	}

	public String getPayFromAccountName() {
		return payFromAccountName;
	}

	public void setPayFromAccountName(String payFromAccountName) {
		this.payFromAccountName = payFromAccountName;
	}

	public void setSendOnDate(Date date) {
		sendOnDate = date;
	}

	public Date getDeliverByDate() {
		return deliverByDate;
	}

	public void setDeliverByDate(Date date) {
		deliverByDate = date;
	}

	public String getNumberOfRemainingPayments() {
		return numberOfRemainingPayments;
	}

	public void setNumberOfRemainingPayments(String numberOfRemainingPayments) {
		this.numberOfRemainingPayments = numberOfRemainingPayments;
	}

	public Date getNextSendOnDate() {
		return nextSendOnDate;
	}

	public void setNextSendOnDate(Date nextSendOnDate) {
		this.nextSendOnDate = nextSendOnDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public String getRepeatingToken() {
		return repeatingToken;
	}

	public void setRepeatingToken(String repeatingToken) {
		this.repeatingToken = repeatingToken;
	}

	public String getRepeatingId() {
		return repeatingId;
	}

	public void setRepeatingId(String repeatingId) {
		this.repeatingId = repeatingId;
	}

	public String getSentOn() {
		return sentOn;
	}

	public void setSentOn(String sentOn) {
		this.sentOn = sentOn;
	}

	@Override
	public String getSentOnValue() {
		return getSentOn();
	}

	public void setDisplayConfirmation(boolean displayConfirmation) {
		this.displayConfirmation = displayConfirmation;
	}

	public boolean isDisplayConfirmation() {
		return displayConfirmation;
	}

	@Override
	public String getSenderCodeValue() {
		return getSenderCode();
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormId() {
		return formId;
	}

	/**
	 * Calls equalsIgnoreCase on the argument, so it must be non-null; "TRUE" or "true" gives true
	 * and any other text gives false.
	 */
	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit.equalsIgnoreCase("true");
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	/**
	 * Compares from the literal side, so null gives false instead of throwing; "True" gives true,
	 * "yes" gives false.
	 */
	public void setCanCancel(String canCancel) {
		this.canCancel = "true".equalsIgnoreCase(canCancel);
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	/**
	 * Checks only invoiceId through StringUtil.isNotNullOrEmpty; the isInvoiceRequest flag is not
	 * consulted.
	 */
	public boolean hasInvoice() {
		return StringUtil.isNotNullOrEmpty(invoiceId);
	}

	public boolean isResponseToARequest() {
		return isResponseToARequest;
	}

	public void setResponseToARequest(boolean isResponseToARequest) {
		this.isResponseToARequest = isResponseToARequest;
	}

	@Override
	public boolean isInvoiceRequest() {
		return isInvoiceRequest;
	}

	public void setInvoiceRequest(boolean isInvoiceRequest) {
		this.isInvoiceRequest = isInvoiceRequest;
	}

	public void setSmsReason(String smsReason) {
		this.smsReason = smsReason;
	}

	public String getSmsReason() {
		return smsReason;
	}

	public void setSmsEligible(boolean smsEligible) {
		this.smsEligible = smsEligible;
	}

	public boolean isSmsEligible() {
		return smsEligible;
	}

	public void setIsEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public void setAccountTypeIndicator(String accountTypeIndicator) {
		this.accountTypeIndicator = accountTypeIndicator;
	}

	public String getAccountTypeIndicator() {
		return accountTypeIndicator;
	}

	public String getRequestTransactionId() {
		return requestTransactionId;
	}

	public void setRequestTransactionId(String requestTransactionId) {
		this.requestTransactionId = requestTransactionId;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getFrequencyLabel() {
		return frequencyLabel;
	}

	public void setFrequencyLabel(String frequencyLabel) {
		this.frequencyLabel=frequencyLabel;
	}

	public void setPayOnDescription(String payOnDescription) {
		this.payOnDescription = payOnDescription;
	}

	public String getPayOnDescription() {
		return payOnDescription;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public QuickPayRecipient getSender() {
		return sender;
	}

	/**
	 * Prefers the sender and falls back to the recipient, which may itself be null.
	 */
	@Override
	public QuickPayRecipient getSenderOrRecipient(){
		if (sender != null){
			return sender;
		}
		else {
			return recipient;
		}
	}

	public void setSender(QuickPayRecipient sender) {
		this.sender = sender;
	}

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * Formats the stored string through StringUtil.formatDate on each read; setExpiredDate stores
     * it unchanged.
     */
    @Override
    public String getExpiredDateValue() {
        return StringUtil.formatDate(expiredDate);
    }

	/**
	 * A stored value that passes StringUtil.isNullOrEmpty as non-empty is returned as is. With no
	 * stored value, a sender with an empty email and a mobile number gives that mobile number;
	 * with no sender, the recipient's email is tried first; with neither party the result is null.
	 */
	public String getPreferredNotificationValue(){
		if (StringUtil.isNullOrEmpty(preferredNotificationValue)) {
			// Fall back to the sender's (or else the recipient's) e-mail, then mobile number
			String value = null;
			if (sender != null || recipient != null) {

				// Once a sender exists the recipient is never consulted, even if both of the
				// sender's contacts are empty.
				if (sender != null) {
					value = sender.getEmail();
					if (StringUtil.isNullOrEmpty(value)) {
						value = sender.getMobileNumber();
					}
				}
				else {
					// Reached only when sender is null, so the outer check guarantees recipient is
					// non-null here.
					value = recipient.getEmail();
					if (StringUtil.isNullOrEmpty(value)) {
						value = recipient.getMobileNumber();
					}
				}
			}
			return value;
		}
		return this.preferredNotificationValue;
	}

	public void setPreferredNotificationValue(String preferredNotificationValue){
		this.preferredNotificationValue = preferredNotificationValue;
	}

	public String getAcceptedOn() {
		return acceptedOn;
	}

	public void setAcceptedOn(String acceptedOn) {
		this.acceptedOn = acceptedOn;
	}

	public String getSubFrequency1() {
		return subFrequency1;
	}

	public void setSubFrequency1(String subFrequency1) {
		this.subFrequency1 = subFrequency1;
	}

	public String getSubFrequency2() {
		return subFrequency2;
	}

	public void setSubFrequency2(String subFrequency2) {
		this.subFrequency2 = subFrequency2;
	}

	public String getQPSettlementMsgType() {
		return qpSettlementMsgType;
	}

	public void setQPSettlementMsgType(String qpSettlementMsgType) {
		this.qpSettlementMsgType = qpSettlementMsgType;
	}

	public String getQPSettlementMsg() {
		return qpSettlementMsg;
	}

	public void setQPSettlementMsg(String qpSettlementMsg) {
		this.qpSettlementMsg = qpSettlementMsg;
	}
}
