/*
 * Carries one mobile check deposit: the entered and read amounts, both check images as raw bytes,
 * routing and account numbers, the chosen account and location, and balance and hold details. The
 * class is Serializable and fromIntent reads it back from an Intent's extras under
 * "quick_deposit", so every field, image bytes included, travels with it. The thumbnail getters
 * decode the stored bytes on every call through scaleBitmap, which downsamples and then scales to
 * a requested height. Fields are set independently, and nothing makes images or amounts present
 * before they are used.
 */
package com.braletec.sig.android.domain;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

public class QuickDeposit implements Serializable
{
	/**
	 * Service error codes kept as strings; nothing in this class reads them.
	 */
	public static final String ERROR_QD_DUPLICATE_CHECK = "20057";
	public static final String ERROR_QD_DUPLICATE_CHECK_ER112 = "20358";
	public static final String ERROR_QD_DAILY_OVERLIMIT = "20100";
	public static final String ERROR_SOFT_VALUE_MISMATCH = "20452";
	/**
	 * A fixed version id, so deserialization keeps working while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Dollar amount;
	/**
	 * Encoded image bytes, decoded only when a thumbnail is requested; hasBackImage and
	 * hasFrontImage simply test these fields for null.
	 */
	private byte[] checkImageBack;
	private byte[] checkImageFront;
	private String accountNumber;
	private String routingNumber;
	private Date effectiveDate;
	private Dollar readAmount;
	private Dollar presentBalance;
	private Dollar availableBalance;
	/**
	 * Two hold slots, each a delayed amount paired with an availability date string; the four
	 * fields are set separately and never checked against each other.
	 */
	private Dollar delayedAmount1;
	private String delayedAmountAvailableDate1;
	private Dollar delayedAmount2;
	private String delayedAmountAvailableDate2;
	private String locationId;
	private String locationName;
	private QuickDepositAccount depositToAccount;
	private String largeDollar;
	private String payingBank;
	private String onus;
	private String footnote;
	private String standardBottom;
	private String variableBottom;
	private String itemSequenceNumber;
	private String updateRequired;
	private boolean checkImageChanged;
	/**
	 * No increment logic here; callers read, change and store the count through the accessors.
	 */
	private int submitCounter;
	private String transactionId;
	private int depositAccountSize;

	/**
	 * Dimensions recorded by callers; scaleBitmap neither reads nor writes them.
	 */
	private int imageWidthUsed;
	private int imageHeightUsed;

	
	public int getImageWidthUsed() {
		return imageWidthUsed;
	}
	public void setImageWidthUsed(int imageWidthUsed) {
		this.imageWidthUsed = imageWidthUsed;
	}
	public int getImageHeightUsed() {
		return imageHeightUsed;
	}
	public void setImageHeightUsed(int imageHeightUsed) {
		this.imageHeightUsed = imageHeightUsed;
	}

	public int getSubmitCounter()
	{
		return submitCounter;
	}
	public void setSubmitCounter(int submitCounter)
	{
		this.submitCounter = submitCounter;
	}
	public String getTransactionId()
	{
		return transactionId;
	}
	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}
	public void setRoutingNumber(String routingNumber)
	{
		this.routingNumber = routingNumber;
	}
	public void setAccountNumber(String accountNumber)
	{
		this.accountNumber = accountNumber;
	}
	public String getAccountNumber()
	{
		return accountNumber;
	}
	public byte[] getCheckImageBack()
	{
		return checkImageBack;
	}

	/**
	 * Decodes the back image again on every call, so callers should keep the returned bitmap. A
	 * null image throws NullPointerException, so check hasBackImage first.
	 */
	public Bitmap getCheckImageBackThumbnail(int height)
	{
		return scaleBitmap(getCheckImageBack(), height);
	}

	public byte[] getCheckImageFront()
	{
		return checkImageFront;
	}

	public Bitmap getCheckImageFrontThumbnail(int height)
	{
		return scaleBitmap(getCheckImageFront(), height);
	}

	public String getRoutingNumber()
	{
		return routingNumber;
	}

	public Dollar getPresentBalance()
	{
		return presentBalance;
	}
	public void setPresentBalance(Dollar presentBalance)
	{
		this.presentBalance = presentBalance;
	}
	public Dollar getAvailableBalance()
	{
		return availableBalance;
	}
	public void setAvailableBalance(Dollar availableBalance)
	{
		this.availableBalance = availableBalance;
	}
	public Dollar getDelayedAmount1()
	{
		return delayedAmount1;
	}
	public void setDelayedAmount1(Dollar delayedAmount1)
	{
		this.delayedAmount1 = delayedAmount1;
	}
	public Dollar getDelayedAmount2()
	{
		return delayedAmount2;
	}
	public void setDelayedAmount2(Dollar delayedAmount2)
	{
		this.delayedAmount2 = delayedAmount2;
	}
	public String getDelayedAmountAvailableDate1()
	{
		return delayedAmountAvailableDate1;
	}
	public void setDelayedAmountAvailableDate1(String delayedAmountAvailableDate1)
	{
		this.delayedAmountAvailableDate1 = delayedAmountAvailableDate1;
	}
	public String getDelayedAmountAvailableDate2()
	{
		return delayedAmountAvailableDate2;
	}
	public void setDelayedAmountAvailableDate2(String delayedAmountAvailableDate2)
	{
		this.delayedAmountAvailableDate2 = delayedAmountAvailableDate2;
	}
	public Dollar getAmount()
	{
		return this.amount;
	}

	/**
	 * Returns a bitmap scaled down to heightToScale with its aspect ratio kept. Example: a
	 * 2400x1200 image decodes at inSampleSize 4 to about 600x300; with heightToScale 150 the
	 * factor is 0.5, which gives 300x150. If the decoded height is already below the target, the
	 * decoded bitmap comes back unscaled and is never enlarged.
	 */
	@SuppressWarnings("deprecation")
	private static Bitmap scaleBitmap(byte[] bitmap, int heightToScale)
	{
		// decode downsampled by a factor of 4
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		// The bytes must be decodable image data, because decodeByteArray returns null otherwise.
		Bitmap original = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length, options);

		int width = original.getWidth();
		int height = original.getHeight();

		// don't scale if the original is smaller than what we want.
		if (height < heightToScale) 
			return original;

		// One factor for both axes keeps the aspect ratio. The float cast avoids integer division,
		// which would give 0 for any target below the height.
		float scaleHeight = ((float) heightToScale) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleHeight, scaleHeight);
		// createBitmap can return the source itself, for example at factor 1.0 when the height
		// equals the target. For that reason the original is recycled only when a distinct bitmap
		// came back; recycling the returned one would leave the caller with an unusable bitmap.
		Bitmap resizedBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
		if (resizedBitmap != original)
			original.recycle();
		return resizedBitmap;
	}

	public void setAmount(Dollar amount)
	{
		this.amount = amount;
	}

	public void setCheckImageBack(byte[] image)
	{
		this.checkImageBack = image;
	}

	public void setCheckImageFront(byte[] image)
	{
		this.checkImageFront = image;
	}

	public boolean hasFrontImage()
	{
		return (checkImageFront != null);
	}

	public boolean hasBackImage()
	{
		return (checkImageBack != null);
	}

	/**
	 * A null or empty string clears the date; otherwise parsing is left to StringUtil.toDate, so
	 * the accepted format is whatever that method takes.
	 */
	public void setEffectiveDate(String date)
	{
		if (StringUtil.isNotEmpty(date))
		{
			this.effectiveDate = StringUtil.toDate(date);
		}
		else
		{
			this.effectiveDate = null;
		}
	}

	public Date getEffectiveDate()
	{
		if (effectiveDate == null)
			return null;
		else
			return this.effectiveDate;
	}

	public void setReadAmount(Dollar readAmount)
	{
		this.readAmount = readAmount;
	}

	public Dollar getReadAmount()
	{
		return this.readAmount;
	}

	/**
	 * An Intent with no extras yields a new empty deposit. Otherwise the object stored under
	 * "quick_deposit" is passed through Cast.cast, so the sender must put the deposit under that
	 * exact key.
	 */
	public static QuickDeposit fromIntent(Intent intent)
	{
		QuickDeposit qd;

		if (intent.getExtras() == null)
			qd = new QuickDeposit();
		else
			qd = Cast.cast(intent.getExtras().getSerializable("quick_deposit"));
		return qd;
	}
	public String getLocationId()
	{
		return locationId;
	}
	public void setLocationId(String locationId)
	{
		this.locationId = locationId;
	}
	public String getLocationName()
	{
		return locationName;
	}
	public void setLocationName(String locationName)
	{
		this.locationName = locationName;
	}
	public QuickDepositAccount getDepositToAccount()
	{
		return depositToAccount;
	}
	public void setDepositToAccount(QuickDepositAccount depositToAccount)
	{
		this.depositToAccount = depositToAccount;
	}
	public String getLargeDollar()
	{
		return largeDollar;
	}
	public void setLargeDollar(String largeDollar)
	{
		this.largeDollar = largeDollar;
	}
	public String getPayingBank()
	{
		return payingBank;
	}
	public void setPayingBank(String payingBank)
	{
		this.payingBank = payingBank;
	}
	public String getOnus()
	{
		return onus;
	}
	public void setOnus(String onus)
	{
		this.onus = onus;
	}
	public String getStandardBottom()
	{
		return standardBottom;
	}
	public void setStandardBottom(String standardBottom)
	{
		this.standardBottom = standardBottom;
	}
	public String getVariableBottom()
	{
		return variableBottom;
	}
	public void setVariableBottom(String variableBottom)
	{
		this.variableBottom = variableBottom;
	}
	public String getItemSequenceNumber()
	{
		return itemSequenceNumber;
	}
	public void setItemSequenceNumber(String itemSequenceNumber)
	{
		this.itemSequenceNumber = itemSequenceNumber;
	}
	public String getUpdateRequired()
	{
		return updateRequired;
	}
	public void setUpdateRequired(String updateRequired)
	{
		this.updateRequired = updateRequired;
	}
	public boolean isCheckImageChanged()
	{
		return checkImageChanged;
	}
	public void setCheckImageChanged(boolean checkImageChanged)
	{
		this.checkImageChanged = checkImageChanged;
	}
	public String getFootnote()
	{
		return footnote;
	}

	public void setFootnote(String footnote)
	{
		this.footnote = footnote;
	}
	/**
	 * A count stored by callers; nothing here derives it from depositToAccount.
	 */
	public int getDepositAccountSize() {
		return depositAccountSize;
	}
	public void setDepositAccountSize(int depositAccountSize) {
		this.depositAccountSize = depositAccountSize;
	}

}
