/*
 * Holds one investment account transaction as settable fields. Money values are Dollar objects,
 * each paired with its own currency String, the share quantity is a double, and dates are unparsed
 * text. The transaction type is written with setTransactionType and read back only through
 * getType. The inner FilterType describes one filter choice, and its equality rests on its code
 * and value alone, so a matching type can be found in a list.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import java.io.Serializable;

/**
 * One transaction of an investment account, as read from its values.
 */
public class InvestmentTransaction implements Serializable {

	private String description;
	private String imageType;
	private String linkType;
	private String udk;
	private String seqNum;
	/**
	 * Each Dollar value has its own currency field; the two are set independently, and nothing
	 * here keeps them consistent.
	 */
	private Dollar amount;
	private String amountCurrency;
	private Dollar price;
	private String priceCurrency;
	private Dollar cost;
	private String costCurrency;
	private String date;
	private boolean intraDay;
	private String asOfDate;
	/**
	 * A double, so fractional share counts are kept, subject to binary floating-point rounding.
	 */
	private double quantity;
	private boolean trade;
	private String transactionType;
	private String settleDate;
	private String tradeDate;
	private String symbol;
	/**
	 * Its setter is named setIsSymbol because setSymbol already writes the symbol text.
	 */
	private boolean isSymbol;

	/**
	 * The kind of transaction shown: the type of transaction.
	 */
	public String getType() {
		// Reads the field written by setTransactionType, which is the only way that value is
		// exposed.
		return transactionType;
	}

	public boolean isSymbol() {
		return isSymbol;
	}

	public void setIsSymbol(boolean isSymbol) {
		this.isSymbol = isSymbol;
	}

	/**
	 * A type of transaction the list can be filtered by.
	 */
	public class FilterType implements Serializable {

		/**
		 * As a non-static inner class, each FilterType holds a reference to an enclosing
		 * InvestmentTransaction, which must exist to create one and is serialized along with it.
		 */
		private String code;
		private String name;
		/**
		 * Ignored by equals and hashCode, so two types that differ only in order or name count as
		 * the same filter.
		 */
		private int sortOrder;
		private String value;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSortOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/** The filter list shows the type's name. */
		@Override
		public String toString() {
			return name;
		}

		/** The same filter: same code and value (the filter screen finds the one in use among the bank's types). */
		@Override
		public boolean equals(Object other) {
			// String.valueOf turns a null code or value into text before the comparison, so no
			// NullPointerException occurs and two types that both lack a code still match. For
			// example, code AB with value 1 equals code AB with value 1 whatever their names.
			return other instanceof FilterType && String.valueOf(code).equals(String.valueOf(((FilterType) other).code))
					&& String.valueOf(value).equals(String.valueOf(((FilterType) other).value));
		}

		@Override
		public int hashCode() {
			// Built from the same two fields as equals, as 31 times the code hash plus the value
			// hash, so equal types always hash alike in sets and maps.
			return String.valueOf(code).hashCode() * 31 + String.valueOf(value).hashCode();
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getUdk() {
		return udk;
	}

	public void setUdk(String udk) {
		this.udk = udk;
	}

	public String getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}

	public Dollar getAmount() {
		return amount;
	}

	public void setAmount(Dollar amount) {
		this.amount = amount;
	}

	public String getAmountCurrency() {
		return amountCurrency;
	}

	public void setAmountCurrency(String amountCurrency) {
		this.amountCurrency = amountCurrency;
	}

	public Dollar getPrice() {
		return price;
	}

	public void setPrice(Dollar price) {
		this.price = price;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public Dollar getCost() {
		return cost;
	}

	public void setCost(Dollar cost) {
		this.cost = cost;
	}

	public String getCostCurrency() {
		return costCurrency;
	}

	public void setCostCurrency(String costCurrency) {
		this.costCurrency = costCurrency;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIntraDay(boolean intraDay) {
		this.intraDay = intraDay;
	}

	public void setAsOfDate(String asOfDate) {
		this.asOfDate = asOfDate;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public boolean isTrade() {
		return trade;
	}

	public void setTrade(boolean trade) {
		this.trade = trade;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getSettleDate() {
		return settleDate;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
