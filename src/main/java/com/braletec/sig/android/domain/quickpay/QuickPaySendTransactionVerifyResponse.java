/*
 * Carries the server's answer to a send-payment check: duplicate and warning flags, SMS and ATM
 * eligibility, the recipient and the payment details to confirm. Gson fills the fields, and
 * @SerializedName maps JSON keys whose names differ from the fields. Several flags have two
 * setters that write the same field, and the nickname match is kept as text and read as a boolean.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuickPaySendTransactionVerifyResponse extends JPResponse implements Serializable {
    /**
     * A fixed id keeps Java serialization stable; changing it makes forms written earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1065190196045166061L;
    private String duplicateMessage;

    /**
     * The JSON key "duplicate" fills this field; setIsDuplicate and setDuplicate both write it.
     */
    @SerializedName("duplicate")
    private boolean isDuplicate;
    private boolean universalPayeeDuplicate;
    private boolean expedited;
    /**
     * The JSON key "accountDisplayName" fills this field.
     */
    @SerializedName("accountDisplayName")
    private String accountName;
    /**
     * The JSON key "isRepeatingPayment" fills this field.
     */
    @SerializedName("isRepeatingPayment")
    private boolean repeatingPayment;
    private String frequencyLabel;
    /**
     * With no annotation, Gson's default naming reads the key "isAtmEligible".
     */
    private boolean isAtmEligible;
    private String payOnDescription;
    private String duration;
    private String dueDate;
    private String feeDisclaimer;
    /**
     * The nested recipient is stored by reference, so changes to it show through this response.
     */
    private QuickPayRecipient recipient;
    private String formId;
    private boolean isWarning;
    private String invoiceId;
    private String smsReason;
    private String duplicateRecipientFoundMsg;
    private String duplicateRecipientFoundTitle;

    //Details
    private String amount;
    private String sendOnDate;
    private String memo;
    private String duplicateLeftButton;
    private String duplicateRightButton;
    private String nickname;
    private String feeNotice;
    private String inboundMemo;    
    private String inboundDueDate;
    private String outboundMemo;
    private String outboundSendOnDate;

    /**
     * The JSON key "isSmsEligible" fills this field.
     */
    @SerializedName("isSmsEligible")
    private boolean smsEligible;

    /**
     * It starts empty rather than null, so isNickNameMatched reads false until a value arrives.
     */
    private String isNickNameMatched="";
    private String qpSettlementMsgType;
    private String qpSettlementMsg;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean getIsDuplicate() {
        return isDuplicate;
    }

    public void setIsDuplicate(boolean isDuplicate) {
        this.isDuplicate = isDuplicate;
    }

    public String getDuplicateMessage() {
        return duplicateMessage;
    }


    public void setDuplicateMessage(String duplicateMessage) {
        this.duplicateMessage = duplicateMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getSendOnDate() {
        return sendOnDate;
    }

    public void setSendOnDate(String sendOnDate) {
        this.sendOnDate = sendOnDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setRepeatingPayment( boolean repeatingPayment ) {
        this.repeatingPayment = repeatingPayment;
    }

    public boolean isRepeatingPayment() {
        return repeatingPayment;
    }

    public void setFrequencyLabel( String frequencyLabel ) {
        this.frequencyLabel = frequencyLabel;
    }

    public boolean getIsAtmEligible() {
        return isAtmEligible;
    }

    /**
     * This setter pairs with getIsAtmEligible despite the different name.
     */
    public void setAtmEligible(boolean isAtmEligible) {
		this.isAtmEligible = isAtmEligible;    
    }

    public String getFrequencyLabel() {
		return frequencyLabel;
	}

	public void setPayOnDescription( String payOnDescription ) {
		this.payOnDescription = payOnDescription;
	}

	public String getPayOnDescription() {
		return payOnDescription;
	}

	public void setDuration( String duration ) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public void setFeeDisclaimer( String feeDisclaimer ) {
		this.feeDisclaimer = feeDisclaimer;
	}

	public String getFeeDisclaimer() {
		return feeDisclaimer;
	}

	public void setRecipient( QuickPayRecipient recipient ) {
		this.recipient = recipient;
	}

	public QuickPayRecipient getRecipient() {
		return recipient;
	}

	public void setFormId( String formId )  {
		this.formId = formId;
	}

	public String getFormId() {
		return formId;
	}

	public void setSmsReason( String smsReason ) {
		this.smsReason = smsReason;
	}

	public String getSmsReason() {
		return smsReason;
	}

	public boolean isNickNameMatched() {
		// The check is case-insensitive against "yes": "YES" gives true, while "true" or an empty
		// value gives false.
		return StringUtil.isNotBlank( isNickNameMatched ) && isNickNameMatched.equalsIgnoreCase("yes");
	}

	/**
	 * This writes the same field as setIsNickNameMatched.
	 */
	public void setNickNameMatched( String isNickNameMatched ) {
		this.isNickNameMatched = isNickNameMatched;
	}

    /**
     * setWarning writes the same field.
     */
    public void setIsWarning( boolean isWarning ) {
		this.isWarning = isWarning;
	}

	public boolean isWarning() {
		return isWarning;
	}

	public void setSmsEligible( boolean smsEligible ) {
		this.smsEligible = smsEligible;
	}

	public boolean isSmsEligible() {
		return smsEligible;
	}

	public void setDuplicateRecipientFoundMsg( String duplicateRecipientFoundMsg ) {
		this.duplicateRecipientFoundMsg = duplicateRecipientFoundMsg;
	}

	public String getDuplicateRecipientFoundMsg() {
		return duplicateRecipientFoundMsg;
	}

	public void setDuplicateRecipientFoundTitle(
			String duplicateRecipientFoundTitle ) {
		this.duplicateRecipientFoundTitle = duplicateRecipientFoundTitle;
	}

	public String getDuplicateRecipientFoundTitle() {
		return duplicateRecipientFoundTitle;
	}

	public void setNickname( String nickname ) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIsNickNameMatched() {
		return isNickNameMatched;
	}

public void setIsNickNameMatched( String isNickNameMatched ) {
		this.isNickNameMatched = isNickNameMatched;
	}

	public String getInboundMemo() {
	    return inboundMemo;
	}

        public void setInboundMemo(String inboundMemo) {
        		this.inboundMemo = inboundMemo;
	}

    public String getInboundDueDate() {
		    return inboundDueDate;
	}

    public void setInboundDueDate(String inboundDueDate) {
		    this.inboundDueDate = inboundDueDate;
	}

    public String getOutboundMemo() {
		    return outboundMemo;
	}

    public void setOutboundMemo(String outboundMemo) {
		    this.outboundMemo = outboundMemo;
	}

    public String getOutboundSendOnDate() {
		    return outboundSendOnDate;
	}

    public void setOutboundSendOnDate(String outboundSendOnDate) {
		    this.outboundSendOnDate = outboundSendOnDate;
	}

	public String getDuplicateLeftButton() {
		return duplicateLeftButton;
	}

	public void setDuplicateLeftButton( String duplicateLeftButton ) {
		this.duplicateLeftButton = duplicateLeftButton;
	}

	public String getDuplicateRightButton() {
		return duplicateRightButton;
	}

	public void setDuplicateRightButton( String duplicateRightButton ) {
		this.duplicateRightButton = duplicateRightButton;
	}

	public String getFeeNotice() {
		return feeNotice;
	}

	public void setFeeNotice( String feeNotice ) {
		this.feeNotice = feeNotice;
	}

	public boolean isUniversalPayeeDuplicate() {
	    return universalPayeeDuplicate;
	}

	public void setUniversalPayeeDuplicate( boolean universalPayeeDuplicate ) {
	    this.universalPayeeDuplicate = universalPayeeDuplicate;
	}

	public String getDueDate() {
	    return dueDate;
	}

	public void setDueDate( String dueDate ) {
	    this.dueDate = dueDate;
	}

	/**
	 * This writes the same field as setIsDuplicate.
	 */
	public void setDuplicate( boolean isDuplicate ) {
		this.isDuplicate = isDuplicate;
	}

	public void setWarning( boolean isWarning ) {
		this.isWarning = isWarning;
	}

    public boolean isExpedited() {
        return expedited;
    }

    public void setExpedited( boolean expedited ) {
        this.expedited = expedited;
    }

    /**
     * The QP-prefixed accessor names do not follow the field name.
     */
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
