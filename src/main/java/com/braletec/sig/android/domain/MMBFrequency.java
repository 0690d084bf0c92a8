/*
 * Lists repeat intervals, each with an uppercase label code and a display string, and converts
 * between enum, code, display text and list position.
 */
package com.braletec.sig.android.domain;

public enum MMBFrequency {

	WEEKLY("WEEKLY", "Weekly"),
	BIWEEKLY("BIWEEKLY", "Every 2 Weeks"),
	MONTHLY("MONTHLY", "Monthly"),
	QUARTERLY("QUARTERLY", "Quarterly"),
	SEMI_ANNUALLY("SEMI_ANNUALLY", "Twice a Year"),
	YEARLY("YEARLY", "Yearly");

	private String labelValue;
	private String formattedValue;


	MMBFrequency(String labelValue, String formattedValue) {
		this.labelValue = labelValue;
		this.formattedValue = formattedValue;
	}

	/**
	 * Array order matches declaration order, so index i holds the text of the constant with
	 * ordinal i, which is what getPositionFor returns; null gives -1, which is no index.
	 */
	public static String[] labeledValues() {
		return new String[]{WEEKLY.formattedValue, BIWEEKLY.formattedValue, MONTHLY.formattedValue,
				QUARTERLY.formattedValue, SEMI_ANNUALLY.formattedValue, YEARLY.formattedValue};
	}

	public static int getPositionFor(MMBFrequency frequency) {
		if (frequency == null) {
			return -1;
		}
		return frequency.ordinal();
	}
	
	/**
	 * Case-sensitive match on the label code; "weekly" or null finds nothing and gives null.
	 */
	public static MMBFrequency fromLabel(String label) {
		for (MMBFrequency freq : values()) {
			if (freq.labelValue.equals(label)) {
				return freq;
			}
		}
		return null;
	}

	public static String getFormattedValue(MMBFrequency frequency) {
		if (frequency == null) {
			// A missing frequency reads as one-time: getFormattedValue("BIWEEKLY") gives "Every 2
			// Weeks", while "biweekly" falls through fromLabel's null to "One-Time".
			return "One-Time";
		}
		return frequency.formattedValue;
	}

	public static String getFormattedValue(String labelValue) {
		return getFormattedValue(fromLabel(labelValue));
	}
	
	/**
	 * Reverse lookup by display text; "One-Time" has no constant, so it gives null.
	 */
	public static MMBFrequency getFrequency(String capitalizedValue) {
		for (MMBFrequency freq : values()) {
			if (freq.formattedValue.equals(capitalizedValue)) {
				return freq;
			}
		}
		return null;
	}
	
}
