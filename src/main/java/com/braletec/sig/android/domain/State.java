package com.braletec.sig.android.domain;

/**
 * A US state of a payee address. The constant name is the two-letter code the server uses; the
 * display name is what the state spinner shows (its toString).
 */
public enum State {
	AL("Alabama"),
	AK("Alaska"),
	AZ("Arizona"),
	AR("Arkansas"),
	CA("California"),
	CO("Colorado"),
	CT("Connecticut"),
	DE("Delaware"),
	DC("District of Columbia"),
	FL("Florida"),
	GA("Georgia"),
	HI("Hawaii"),
	ID("Idaho"),
	IL("Illinois"),
	IN("Indiana"),
	IA("Iowa"),
	KS("Kansas"),
	KY("Kentucky"),
	LA("Louisiana"),
	ME("Maine"),
	MD("Maryland"),
	MA("Massachusetts"),
	MI("Michigan"),
	MN("Minnesota"),
	MS("Mississippi"),
	MO("Missouri"),
	MT("Montana"),
	NE("Nebraska"),
	NV("Nevada"),
	NH("New Hampshire"),
	NJ("New Jersey"),
	NM("New Mexico"),
	NY("New York"),
	NC("North Carolina"),
	ND("North Dakota"),
	OH("Ohio"),
	OK("Oklahoma"),
	OR("Oregon"),
	PA("Pennsylvania"),
	RI("Rhode Island"),
	SC("South Carolina"),
	SD("South Dakota"),
	TN("Tennessee"),
	TX("Texas"),
	UT("Utah"),
	VT("Vermont"),
	VA("Virginia"),
	WA("Washington"),
	WV("West Virginia"),
	WI("Wisconsin"),
	WY("Wyoming");

	private final String displayName;

	State(String displayName) {
		this.displayName = displayName;
	}

	public String getCode() {
		return name();
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return displayName;
	}

	/**
	 * The state with this code (any case), or null.
	 */
	public static State getFromCode(String code) {
		for (State state : values()) {
			if (state.name().equalsIgnoreCase(code)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * The state with this display name (any case), or null.
	 */
	public static State getFromDisplayName(String displayName) {
		for (State state : values()) {
			if (state.displayName.equalsIgnoreCase(displayName)) {
				return state;
			}
		}
		return null;
	}
}
