/*
 * Holds one delivery contact as an id, a masked value and a type string. getLabel and toString
 * compare that type with the TYPE_ constants to produce display text.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class OneTimePasswordContact implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_UNKNOWN = "?";
	public static final String TYPE_SMS = "TEXT";
	public static final String TYPE_PHONE = "PHONE";
	public static final String TYPE_EMAIL = "EMAIL";

	private String id;
	private String mask;
	private String type;
	private String label;

	public OneTimePasswordContact(String id, String mask, String type) {
		this.id = id;
		this.mask = mask;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getMask() {
		return mask;
	}
	
	public String getMethod() {
		return type;
	}
	/**
	 * Maps EMAIL, PHONE and TEXT to "Email", "Call" and "Text" and stores the result in label. Any
	 * other type, TYPE_UNKNOWN included, leaves label as it was, which is null because the
	 * constructor never sets it. type must be non-null.
	 */
	public String getLabel() {
		if (this.type.equals(OneTimePasswordContact.TYPE_EMAIL)) {
			label = "Email";
		} else if (this.type.equals(OneTimePasswordContact.TYPE_PHONE)) {
			label = "Call";
		} else if (this.type.equals(OneTimePasswordContact.TYPE_SMS)) {
			label = "Text";
		}
			return label;
	}
	
	@Override
	public String toString() {
		// A PHONE contact with mask "**12" prints as "CALL : **12", while an unmatched type prints
		// "??? : " followed by the mask.
		String string = "???";
		if (this.type.equals(OneTimePasswordContact.TYPE_EMAIL)) {
			string = TYPE_EMAIL;
		} else if (this.type.equals(OneTimePasswordContact.TYPE_PHONE)) {
			string = "CALL";
		} else if (this.type.equals(OneTimePasswordContact.TYPE_SMS)) {
			string = TYPE_SMS;
		}
		return string + " : " + this.mask;
	}
}
