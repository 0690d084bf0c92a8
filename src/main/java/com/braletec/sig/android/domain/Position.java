package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Transfer object to get marketable security (Trades) details.
 * 
 */
public class Position implements Serializable, Comparable<Position> {
	private static final long serialVersionUID = 1L;

	private String shortName;

	/**
	 * Used for ordering.
	 */
	private String cusip;
	private String tickerSymbol;

	private String description;
	private String quantity;
	private String assetClass1;
	private String assetClass2;
	private Dollar value;
	private Dollar unrealizedChange;
	private Dollar valueChange;
	private Dollar cost;
	private String quoteCode;
	private Dollar price;
	private String priceAsOfDate;
	private ArrayList<String> costIndicators;
	private ArrayList<String> quantityIndicators;

	// Accessors & modifiers
	public Dollar getValue() {
		return this.value;
	}

	public void setValue(Dollar aValue) {
		this.value = aValue;
	}

	public String getShortName() {
		return this.shortName;
	}

	public void setShortName(String aShortName) {
		this.shortName = aShortName;
	}

	public Dollar getPrice() {
		return this.price;
	}

	public void setPrice(Dollar aClosingPrice) {
		this.price = aClosingPrice;
	}

	public Dollar getUnrealizedChange() {
		return this.unrealizedChange;
	}

	public void setUnrealizedChange(Dollar aUnrealizedChange) {
		this.unrealizedChange = aUnrealizedChange;
	}

	public Dollar getCost() {
		return this.cost;
	}

	public void setCost(Dollar aCost) {
		this.cost = aCost;
	}

	public String getQuantity() {
		return this.quantity;
	}

	public void setQuantity(String aQuantity) {
		this.quantity = aQuantity;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTickerSymbol(String aTickerSymbol) {
		this.tickerSymbol = aTickerSymbol;
	}

	public void setCusip(String aCusip) {
		this.cusip = aCusip;
	}

	/**
	 * @return True if Trades is quoted asset
	 */
	public boolean isQuote() {
		// Any ticker that StringUtil.isBlank rejects counts as no ticker, and the position is then
		// identified by its CUSIP.
		return !StringUtil.isBlank(this.tickerSymbol);
	}

	/**
	 * Return the symbol represented by the Trades. Returns ticker symbol if
	 * Trades is a quote else returns cusip value.
	 * 
	 * @return String Security symbol
	 */
	public String getSymbol() {
		// Falls back to cusip, which may itself be null when neither value was set.
		String symbol = this.cusip;
		if (this.isQuote()) {
			symbol = this.tickerSymbol;
		}
		return symbol;
	}

	/**
	 * Returns the label for security symbol which can be a ticker symbol for
	 * quotes or a cusip value for a holding.
	 * 
	 * @return Label
	 */
	public String getSymbolLabel() {
		String label = "CUSIP";
		if (this.isQuote()) {
			label = "Symbol";
		}
		return label;
	}

	/**
	 * Sets asset class description of marketable securities
	 * 
	 * @param aAssetClass1
	 */
	public void setAssetClass1(String aAssetClass1) {
		this.assetClass1 = aAssetClass1;

	}

	/**
	 * Return asset class description of Trades
	 * 
	 * @return String asset class description
	 */
	public String getAssetClassDescription() {
		// For example, ("Equity", null) gives "Equity" and ("Equity", "Large Cap") gives "Equity -
		// Large Cap". assetClass2 alone is ignored and gives "--".
		if (this.assetClass1 == null) {
			return "--";
		}

		if (this.assetClass2 == null) {
			return this.assetClass1;
		}

		return String.format("%s - %s", this.assetClass1, this.assetClass2);
	}

	/**
	 * Sets second asset class description of marketable securities
	 * 
	 * @param aAssetClass2
	 */
	public void setAssetClass2(String aAssetClass2) {
		this.assetClass2 = aAssetClass2;
	}

	public static long getSerialVersionUid() {
		return serialVersionUID;
	}

	/**
	 * Return type of Trades
	 * 
	 * @return PositionType
	 */
	public PositionType getType() {
		return PositionType.fromString(this.assetClass1);
	}

	public void setPriceAsOfDate(String aPriceAsOfDate) {
		this.priceAsOfDate = aPriceAsOfDate;
	}

	public String getPriceAsOfDate() {
		return this.priceAsOfDate;
	}

	/**
	 * Compare this Trades with Trades passed as argument
	 * 
	 */
	@Override
	public int compareTo(Position aPosition) {
		// Orders by shortName, then cusip, then quantity. shortName must be non-null on both
		// sides: a null here throws, and a null in the argument is passed to String.compareTo,
		// which also throws.
		int result = this.shortName.compareTo(aPosition.getShortName());
		// Ties are broken on cusip only when both sides have one. Otherwise the name result
		// stands.
		if (result == 0 && this.cusip != null && aPosition.cusip != null) {
			result = this.cusip.compareTo(aPosition.cusip);
		}
		if (result == 0 && this.quantity != null && aPosition.quantity != null) {
			// Quantities compare as strings, so "10" sorts before "9".
			result = quantity.compareTo(aPosition.quantity);
			result = result == 0 ? 1 : result;
		}
		return result;
	}

	/**
	 * @return the valueChange
	 */
	public Dollar getValueChange() {
		return valueChange;
	}

	/**
	 * @param valueChange
	 *            the valueChange to set
	 */
	public void setValueChange(Dollar valueChange) {
		this.valueChange = valueChange;
	}

	/**
	 * @return the quoteCode
	 */
	public String getQuoteCode() {
		return quoteCode;
	}

	/**
	 * @param quoteCode
	 *            the quoteCode to set
	 */
	public void setQuoteCode(String quoteCode) {
		this.quoteCode = quoteCode;
	}

	public ArrayList<String> getCostIndicators() {
		return costIndicators;
	}

	public void setCostIndicators(ArrayList<String> costIndicators) {
		this.costIndicators = costIndicators;
	}

	public ArrayList<String> getQuantityIndicators() {
		return quantityIndicators;
	}

	public void setQuantityIndicators(ArrayList<String> quantityIndicators) {
		this.quantityIndicators = quantityIndicators;
	}

}
