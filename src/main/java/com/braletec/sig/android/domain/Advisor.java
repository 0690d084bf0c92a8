/*
 * Holds the contact data of one team member, either an advisor or a service team member. Every
 * field is set only through the constructor, and the class has no setters.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A member of the customer's team (advisor or client service team) with their contact data.
 */
public class Advisor implements Serializable {

	private String phone;
	private String email;
	private String middleInitial;
	private String relationship;
	private String firstName;
	private String lastName;
	private String displayName;
	private boolean serviceTeam;

	/**
	 * The only way to fill the object; once built, its values cannot change.
	 */
	public Advisor(String phone, String email, String middleInitial, String relationship, String firstName,
			String lastName, String displayName, boolean serviceTeam) {
		this.phone = phone;
		this.email = email;
		this.middleInitial = middleInitial;
		this.relationship = relationship;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.serviceTeam = serviceTeam;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getDisplayName() {
		return displayName;
	}
}
