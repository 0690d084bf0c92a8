package com.braletec.sig.android.domain;

import java.io.Serializable;

public class MobilePhoneNumber implements Serializable {

	private String label;
	private String id;

	private String mobileNumber;

	public MobilePhoneNumber(String mobileNumber, String id, final String label) {
		setMobileNumber(mobileNumber);
		this.id = id;
		this.label = label;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * Sanitizes on every call and leaves the stored number unchanged.
	 */
	public String getSanitizedMobileNumber() {
		return sanitizePhoneNumber(mobileNumber);
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * Keep only the digits of the phone number, dropping leading zeros, and strip a leading "1"
	 * when ten or more digits remain.
	 * @param mobileNumber The phone number to clean up
	 * @return The cleaned up number
	 */
	public static String sanitizePhoneNumber(String mobileNumber) {
		// Null comes back as null. Input with no digit from 1 to 9 gives an empty string.
		if(mobileNumber == null) {
			return mobileNumber;
		}
		String sanitizedPhoneNumber = "";
		char currentChar;
		// Stays true until the first nonzero digit, so leading zeros are dropped. Any character
		// that is not a digit is always dropped.
		boolean zeroNotAllowed = true;
		for( int i = 0; i < mobileNumber.length(); i++){
			 currentChar = mobileNumber.charAt(i);
			 if(currentChar == '0' && zeroNotAllowed == false) {
				 sanitizedPhoneNumber += currentChar;
				 continue;
			 }
			 if(currentChar >= '1' && currentChar <= '9' ) {
				 zeroNotAllowed = false;
				 sanitizedPhoneNumber += currentChar;
			 }
		}
		
		
		//strip a leading "1" country code from numbers of ten or more digits
		
		if (sanitizedPhoneNumber.startsWith("1") && sanitizedPhoneNumber.length() > 9 ){
			return sanitizedPhoneNumber.substring(1);
		}
		return sanitizedPhoneNumber;
	}

	
}
