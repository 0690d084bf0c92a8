/*
 * Holds one detail row: label, sub-label, type and treatment as text, the value as an
 * Account.Value, and a list of Action objects. It can be constructed empty and filled by setters,
 * or given its label and type up front.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.domain.ui.Action;
import java.io.Serializable;
import java.util.List;

/**
 * An account detail row as the server sends it: label, sub-label, type, value, treatment and actions.
 */
public class Item implements IItem, Serializable {

	private String label;
	private String subLabel;
	private String type;
	private Account.Value value;
	private String treatment;
	/**
	 * Has a getter but no setter, so the list is whatever filled the field, and it is null when
	 * nothing did.
	 */
	private List<Action> actions;

	public Item() {
	}

	public Item(String label, String type) {
		this.label = label;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubLabel() {
		return subLabel;
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Account.Value getValue() {
		return value;
	}

	public void setValue(Account.Value value) {
		this.value = value;
	}

	public String getTreatment() {
		return treatment;
	}

	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}

	public List<Action> getActions() {
		return actions;
	}
}
