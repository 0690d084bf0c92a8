/*
 * Holds one locator result, a branch or an ATM, with its address, contact data, position and
 * distance, and lists of opening hours, services and languages. The setters fill it field by
 * field.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A branch or ATM found by the locator.
 */
public class BranchLocation implements Serializable {

	private String name;
	private String label;
	private String type;
	private String locationType;
	private String accessType;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	private String atms;
	private String bank;
	/**
	 * Numeric, so results can be compared or sorted by distance; the unit is whatever the filling
	 * code uses.
	 */
	private double distance;
	/**
	 * Latitude and longitude are primitives and default to 0.0 until set, so an unset position
	 * cannot be told apart from one at 0,0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Each hours entry is one display line. The getters return the stored list itself, so edits
	 * through them change this location.
	 */
	private ArrayList<String> lobbyHours;
	private ArrayList<String> driveUpHours;
	private ArrayList<String> services;
	private ArrayList<String> languages;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocationType() {
		return locationType;
	}

	public void setLocationType(String locationType) {
		this.locationType = locationType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAtms(String atms) {
		this.atms = atms;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public ArrayList<String> getLobbyHours() {
		return lobbyHours;
	}

	/**
	 * Stores the given list as is, without a copy; a null argument leaves the hours null.
	 */
	public void setLobbyHours(ArrayList<String> lobbyHours) {
		this.lobbyHours = lobbyHours;
	}

	public ArrayList<String> getDriveUpHours() {
		return driveUpHours;
	}

	public void setDriveUpHours(ArrayList<String> driveUpHours) {
		this.driveUpHours = driveUpHours;
	}

	public void setServices(ArrayList<String> services) {
		this.services = services;
	}

	public void setLanguages(ArrayList<String> languages) {
		this.languages = languages;
	}
}
