/*
 * Read-only view of one detail entry: labels, an Account.Value, treatment, type and actions.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.domain.ui.Action;

import java.util.List;

public interface IItem {

	String getLabel();

	Account.Value getValue();

	String getTreatment();

	String getType();

	String getSubLabel();

	List<Action> getActions();

}
