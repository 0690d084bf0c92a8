/*
 * Holds one QuickPay transaction as a set of LabeledValue fields plus sender, recipient and
 * pay-from account objects, and implements IQuickPayDisplayableTransaction by unwrapping those
 * into plain strings and booleans for display. Every field is filled through its setter or
 * directly, and the display getters read those fields back without changing them. Most of the
 * *Value getters dereference their field and its value directly, so they expect that field to have
 * been set. isTodoItem, isInvoiceRequest, isSmsEligible, isRepeating and getExpiredDateValue check
 * for a missing field first. Sender and recipient can both be set, and the two lookups that use
 * them choose between them in opposite order.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class QuickPayTransactionActivityItem implements Serializable, IQuickPayDisplayableTransaction {

	private LabeledValue transactionId;
	private LabeledValue status;
	private LabeledValue amount;
	private LabeledValue completed;
	private QuickPayRepeatingInfo repeatingInfo;
	private QuickPayRecipient sender;
	private PayFromAccount payFromAccount;
	private LabeledValue type;
	private LabeledValue sentOn;
	private LabeledValue dueDate;
	private LabeledValue displayDate;
	private QuickPayRecipient recipient;
	private LabeledValue token;
	private LabeledValue recipientCode;
	/**
	 * The memo is read and written only through getMessage and setMessage, and getMessageValue
	 * unwraps it.
	 */
	private LabeledValue memo;
	private LabeledValue canEdit;
	private LabeledValue canCancel;
	private LabeledValue expiredDate;
	private LabeledValue moneySentFootnote;
	private LabeledValue fundsAvailabilityMessage;
	private LabeledValue receivedOn;
	private LabeledValue declineReason;
	private LabeledValue acceptedOn;
	private LabeledValue isInvoiceRequest;
	private LabeledValue isSmsEligible;
	private LabeledValue invoiceNumber;
	private LabeledValue canInquire;
	/**
	 * These three are plain strings rather than LabeledValue, so they carry no label, and no
	 * display getter here reads them.
	 */
	private String frequencyLabel;
	private String qpSettlementMsgType;
	private String duration;

	public LabeledValue getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(LabeledValue transactionId) {
		this.transactionId = transactionId;
	}

	public LabeledValue getStatus() {
		return status;
	}

	public void setStatus(LabeledValue status) {
		this.status = status;
	}

	public LabeledValue getAmount() {
		return amount;
	}

	public void setAmount(LabeledValue amount) {
		this.amount = amount;
	}

	public LabeledValue getCompleted() {
		return completed;
	}

	public void setCompleted(LabeledValue completed) {
		this.completed = completed;
	}

	public QuickPayRepeatingInfo getRepeatingInfo() {
		return repeatingInfo;
	}

	public void setRepeatingInfo(QuickPayRepeatingInfo repeatingInfo) {
		this.repeatingInfo = repeatingInfo;
	}

	public QuickPayRecipient getSender() {
		return sender;
	}

	public void setSender(QuickPayRecipient sender) {
		this.sender = sender;
	}

	/**
	 * Sender wins when both are set, so an item with both returns the sender. It returns null when
	 * neither is set.
	 */
	@Override
	public QuickPayRecipient getSenderOrRecipient() {
		if (sender != null) {
			return sender;
		} else {
			return recipient;
		}
	}

	public PayFromAccount getPayFromAccount() {
		return payFromAccount;
	}

	public void setPayFromAccount(PayFromAccount payFromAccount) {
		this.payFromAccount = payFromAccount;
	}

	public LabeledValue getIsInvoiceRequest() {
		return isInvoiceRequest;
	}

	public void setIsInvoiceRequest(LabeledValue isInvoiceRequest) {
		this.isInvoiceRequest = isInvoiceRequest;
	}

	public LabeledValue getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(LabeledValue invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public LabeledValue getType() {
		return type;
	}

	public void setType(LabeledValue type) {
		this.type = type;
	}

	public LabeledValue getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(LabeledValue displayDate) {
		this.displayDate = displayDate;
	}

	public LabeledValue getSentOn() {
		return sentOn;
	}

	public void setSentOn(LabeledValue sentOn) {
		this.sentOn = sentOn;
	}

	public LabeledValue getDueDate() {
		return dueDate;
	}

	public void setDueDate(LabeledValue dueDate) {
		this.dueDate = dueDate;
	}

	public LabeledValue getToken() {
		return token;
	}

	public void setToken(LabeledValue token) {
		this.token = token;
	}

	public LabeledValue getRecipientCode() {
		return recipientCode;
	}

	public void setRecipientCode(LabeledValue recipientCode) {
		this.recipientCode = recipientCode;
	}

	public LabeledValue getMessage() {
		return memo;
	}

	public void setMessage(LabeledValue memo) {
		this.memo = memo;
	}

	public LabeledValue getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(LabeledValue canEdit) {
		this.canEdit = canEdit;
	}

	public LabeledValue getCanCancel() {
		return canCancel;
	}

	public void setCanCancel(LabeledValue canCancel) {
		this.canCancel = canCancel;
	}

	public LabeledValue getCanInquire() {
		return canInquire;
	}

	public void setCanInquire(LabeledValue canInquire) {
		this.canInquire = canInquire;
	}

    public void setRecipient(QuickPayRecipient recipient) {
        this.recipient = recipient;
    }

    public LabeledValue getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(LabeledValue declineReason) {
        this.declineReason = declineReason;
    }

    public LabeledValue getReceivedOn() {
        return receivedOn;
    }

    public void setReceivedOn(LabeledValue receivedOn) {
        this.receivedOn = receivedOn;
    }

    public LabeledValue getAcceptedOn() {
        return acceptedOn;
    }

    public void setAcceptedOn(LabeledValue acceptedOn) {
        this.acceptedOn = acceptedOn;
    }

    /**
     * An item counts as to-do only when neither receivedOn nor acceptedOn holds a real value: each
     * may be absent, have a null value, or be "". For example, receivedOn holding "" and
     * acceptedOn absent gives true. Any non-empty acceptedOn value gives false.
     */
    public boolean isTodoItem() {
        return (getReceivedOn() == null || getReceivedOn().getValue() == null || getReceivedOn().getValue().equals("")) &&
               (getAcceptedOn() == null || getAcceptedOn().getValue() == null || getAcceptedOn().getValue().equals(""));
    }

    /**
     * Unlike getSenderOrRecipient, this prefers the recipient over the sender. Within the chosen
     * party, the name is used only when the nickname is null, so an empty nickname is still
     * returned. It returns null when neither party is set.
     */
    public String getNicknameValue() {
        if (getRecipient() != null) {
            if (getRecipient().getNickname() != null) {
                return getRecipient().getNickname();
            } 
            else {
                return getRecipient().getName();
            }
        }
        else if (getSender() != null) {
            if (getSender().getNickname() != null) {
                return getSender().getNickname();
            }
            else {
                return getSender().getName();
            }
        }
        return null;
    }

    /**
     * Always reads the recipient, with no fallback to the sender, so a recipient must be set
     * before calling.
     */
    public String getEmailValue() {

        return getRecipient().getEmail();
    }
    
    /**
     * Expects payFromAccount to be set; it returns that account's display name.
     */
    @Override
    public String getAccountNameValue(){
        return getPayFromAccount().getDisplayName();
    }
    
    @Override
    public String getAmountValue(){
        return getAmount().getValue();
    }
    
    @Override
    public String getMessageValue(){
        return getMessage().getValue();
    }
    
    /**
     * Returns false whatever invoiceNumber or isInvoiceRequest hold.
     */
    public boolean hasInvoice(){
        return false;
    }
    
    /**
     * Compares case-insensitively, so "true" and "TRUE" both give true and any other string gives
     * false. A missing field gives false. A field that is present must carry a non-null value.
     */
    @Override
    public boolean isInvoiceRequest(){
        return getIsInvoiceRequest() != null && getIsInvoiceRequest().getValue().equalsIgnoreCase("true");
    }
        
    @Override
    public String getTransactionValue(){
        return getTransactionId().getValue();
    }

    @Override
    public String getStatusValue() {
        return getStatus().getValue();
    }

    @Override
    public String getSentOnValue() {
        return getSentOn().getValue();
    }

    @Override
    public QuickPayRecipient getRecipient() {
        return this.recipient;
    }

    /**
     * Reads the sender's recipient id with no fallback to the recipient, so a sender must be set.
     */
    @Override
    public String getSenderCodeValue() {
        
        return getSender().getRecipientId();
    }
    
    /**
     * Always returns null.
     */
    public String getSmsReason(){
        return null;
    }
    
    /**
     * Follows the same rule as isInvoiceRequest: a missing field gives false, and otherwise the
     * value is compared case-insensitively with "true".
     */
    public boolean isSmsEligible() {
    	if (getIsSmsEligible() != null) {
    		return getIsSmsEligible().getValue().equalsIgnoreCase("true");
    	}
    	return false;
    }
    
    /**
     * Only checks that repeatingInfo is set; its contents are not inspected.
     */
    public boolean isRepeating() {
    	return getRepeatingInfo() != null;
    }

    public LabeledValue getIsSmsEligible() {
		return isSmsEligible;
	}

	public void setIsSmsEligible(LabeledValue isSmsEligible) {
		this.isSmsEligible = isSmsEligible;
	}

	


	public void setExpiredDate(LabeledValue date) {
		this.expiredDate = date;
	}

	public LabeledValue getExpiredDate() {
		return expiredDate;
	}
	
	/**
	 * Returns null when no expired date is set. Otherwise it passes the raw value through
	 * StringUtil.formatDate rather than returning it unchanged as the other *Value getters do.
	 */
	@Override
	public String getExpiredDateValue() {
		if (expiredDate == null) {
			return null;
		}
		return StringUtil.formatDate(expiredDate.getValue());
	}
    
    public LabeledValue getMoneySentFootnote() {
        return moneySentFootnote;
    }    
    
    public void setMoneySentFootnote(LabeledValue moneySentFootnote) {
        this.moneySentFootnote = moneySentFootnote;
    }

    public LabeledValue getFundsAvailabilityMessage() {
		return fundsAvailabilityMessage;
	}

	public void setFundsAvailabilityMessage(LabeledValue fundsAvailabilityMessage) {
		this.fundsAvailabilityMessage = fundsAvailabilityMessage;
	}

	public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

	public String getFrequencyLabel() {
		return frequencyLabel;
	}

	public void setFrequencyLabel(String frequencyLabel) {
		this.frequencyLabel = frequencyLabel;
	}

	public String getQPSettlementMsgType() {
		return qpSettlementMsgType;
	}

	public void setQPSettlementMsgType(String qpSettlementMsgType) {
		this.qpSettlementMsgType = qpSettlementMsgType;
	}

}
