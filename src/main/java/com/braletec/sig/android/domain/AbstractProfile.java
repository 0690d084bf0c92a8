/*
 * Base profile data with a public name, agreement, maintenance info and attributes, plus a profile
 * id and an optional set of allowed values; the accessors are final, so subclasses cannot override
 * them.
 */
package com.braletec.sig.android.domain;

import java.util.HashSet;
import java.util.LinkedHashMap;

public abstract class AbstractProfile {
	public String name;
	public Agreement agreement;
	public MaintenanceInfo maintenanceInfo;
	public LinkedHashMap attributes;

	protected String profileId;

	// set of allowed values
	protected HashSet allowedValues;

	public final String getName() {
		return this.name;
	}

	public final Agreement getAgreement() {
		return agreement;
	}

	public final MaintenanceInfo getMaintenanceInfo() {
		return this.maintenanceInfo;
	}

	public final void setAllowedValues(HashSet allowedValues) {
		this.allowedValues = allowedValues;
	}

	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public final String getProfileId() {
		return this.profileId;
	}

	/**
	 * False when no set has been given, so every value is rejected until setAllowedValues runs.
	 */
	protected final boolean isAllowedValue(String value) {
		return ((null != this.allowedValues) && this.allowedValues.contains(value));
	}

    private String getLogoType()
    {
        String logoType = null;
        
        if (null != attributes && attributes.containsKey("logoType"))
        {
            // The value is cast to String, so the map must hold a String under this key.
            logoType = (String)attributes.get("logoType");
        }

        return logoType;
    }

    public final boolean isCpcLogo()
    {
        String logoType = getLogoType();
        // The comparison ignores case, so "CPCLOGO" gives true; a missing attributes map or key
        // gives false.
        return null != logoType && logoType.equalsIgnoreCase("cpcLogo");
    }
}
