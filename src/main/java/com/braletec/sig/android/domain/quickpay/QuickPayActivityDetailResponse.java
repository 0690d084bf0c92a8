/*
 * Activity detail for a quick pay item, extending the generic activity detail with the paying and
 * receiving parties, their accounts, an invoice number, the activity type, and a settlement
 * message with its type. isTodoItem combines the inherited received and accepted dates with the
 * activity type to classify the item as a to-do.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.ActivityDetailResponse;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class QuickPayActivityDetailResponse extends ActivityDetailResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private QuickPayRecipient toPayee; // where to pay to; activity
    private QuickPayRecipient fromPayee; // where to pay from; activity

    private Account toAccount;
    private Account fromAccount;

    /**
     * Boxed Long, so it stays null when no invoice number was set.
     */
    private Long invoiceNumber;

    private QuickPayActivityType activityType;
    
    /**
     * Type and text of a settlement message, each set and read separately through the QP-prefixed
     * accessors.
     */
    private String qpSettlementMsgType;
    private String qpSettlementMsg;

    public void setFromPayee(QuickPayRecipient sender)
    {
        this.fromPayee = sender;
    }

    public QuickPayRecipient getFromPayee()
    {
        return fromPayee;
    }

    public void setToPayee(QuickPayRecipient recipient)
    {
        this.toPayee = recipient;
    }

    public QuickPayRecipient getToPayee()
    {
        return toPayee;
    }

    public void setFromAccount(Account fromAccount)
    {
        this.fromAccount = fromAccount;
    }

    public Account getFromAccount()
    {
        return fromAccount;
    }

    public void setToAccount(Account toAccount)
    {
        this.toAccount = toAccount;
    }

    public Account getToAccount()
    {
        return toAccount;
    }

    public void setInvoiceNumber(Long invoiceNumber)
    {
        this.invoiceNumber = invoiceNumber;
    }

    public Long getInvoiceNumber()
    {
        return invoiceNumber;
    }

    public void setActivityType(QuickPayActivityType activityType)
    {
        this.activityType = activityType;
    }

    public QuickPayActivityType getActivityType()
    {
        return activityType;
    }

    /**
     * True only when both inherited dates, getReceivedOn and getAcceptedOn, are blank and the type
     * is not MoneySent. The != compares by reference, so a null activityType also passes. For
     * example, an item with no dates and a null type counts as a to-do, while any item with an
     * accepted date does not.
     */
    public boolean isTodoItem() {
        return StringUtil.isBlank(getReceivedOn()) && StringUtil.isBlank(getAcceptedOn()) && QuickPayActivityType.MoneySent != activityType;
    }
    
    public String getQPSettlementMsgType()
    {
    	return qpSettlementMsgType;
    }
    
    public void setQPSettlementMsgType(String qpSettlementMsgType)
    {
    	this.qpSettlementMsgType = qpSettlementMsgType;
    }
    
    public String getQPSettlementMsg()
    {
    	return qpSettlementMsg;
    }
    
    public void setQPSettlementMsg(String qpSettlementMsg)
    {
    	this.qpSettlementMsg = qpSettlementMsg;
    }
}
