/*
 * Serializable bean for one e-gift card that pairs the merchant's identity and logo with order,
 * purchase, balance, status and redemption data. Every value is kept as a String with plain
 * getters and setters, so no parsing or validation happens here.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class EGiftCard implements Serializable {
		/**
		 * Balances are text, so any arithmetic or comparison needs parsing by the caller; as
		 * strings, "10.00" and "10" are not equal.
		 */
		private String originalBalance;

		private String itemId;

		private String merchantId;

		private String currentBalance;

		private String redemptionUrl;

		/**
		 * The accessors spell this "EGiftCardId" while the field is "egiftCardId", so tools that
		 * bind by field name and tools that bind by getter name see different keys.
		 */
		private String egiftCardId;

		/**
		 * Dates are stored in whatever text form they are given; nothing here checks the format.
		 */
		private String purchaseDate;

		private String orderId;

		private String egiftCardStatus;

		private String merchantLogoUrl;

		private String merchantName;

		public String getItemId ()
		{
			return itemId;
		}

		public void setItemId (String itemId)
		{
			this.itemId = itemId;
		}

		public String getOrderId ()
		{
			return orderId;
		}

		public void setOrderId (String orderId)
		{
			this.orderId = orderId;
		}

		public String getCurrentBalance ()
		{
			return currentBalance;
		}

		public void setCurrentBalance (String currentBalance)
		{
			this.currentBalance = currentBalance;
		}

		public String getOriginalBalance ()
		{
			return originalBalance;
		}

		public void setOriginalBalance (String originalBalance)
		{
			this.originalBalance = originalBalance;
		}

		public String getEGiftCardId ()
		{
			return egiftCardId;
		}

		public void setEGiftCardId (String egiftCardId)
		{
			this.egiftCardId = egiftCardId;
		}

		public String getMerchantId ()
		{
			return merchantId;
		}

		public void setMerchantId (String merchantId)
		{
			this.merchantId = merchantId;
		}

		public String getRedemptionUrl ()
		{
			return redemptionUrl;
		}

		public void setRedemptionUrl (String redemptionUrl)
		{
			this.redemptionUrl = redemptionUrl;
		}

		public String getPurchaseDate ()
		{
			return purchaseDate;
		}

		public void setPurchaseDate (String purchaseDate)
		{
			this.purchaseDate = purchaseDate;
		}

		public String getEGiftCardStatus ()
		{
			return egiftCardStatus;
		}

		public void setEGiftCardStatus (String egiftCardStatus)
		{
			this.egiftCardStatus = egiftCardStatus;
		}

		public String getMerchantLogoUrl ()
		{
			return merchantLogoUrl;
		}

		public void setMerchantLogoUrl (String merchantLogoUrl)
		{
			this.merchantLogoUrl = merchantLogoUrl;
		}

		public String getMerchantName ()
		{
			return merchantName;
		}

		public void setMerchantName (String merchantName)
		{
			this.merchantName = merchantName;
		}
}
