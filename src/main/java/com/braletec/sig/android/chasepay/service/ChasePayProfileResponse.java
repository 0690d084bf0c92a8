/*
 * Profile response that adds an Agreement, an online-availability flag and a profile to
 * AbstractProfileResponse. getProfile overrides the base accessor and returns whatever setProfile
 * last stored, so it is null until setProfile runs.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.service.AbstractProfileResponse;

public class ChasePayProfileResponse extends AbstractProfileResponse {

	private Agreement agreement;
	
	/**
	 * Defaults to false until setChasePayOnlineAvailable is called.
	 */
	private boolean isChasePayOnlineAvailable;
	
	public Agreement getAgreement() {
		return agreement;
	}

	public void setAgreement(Agreement agreement) {
		this.agreement = agreement;
	}

	public boolean isChasePayOnlineAvailable() {
		return isChasePayOnlineAvailable;
	}

	public void setChasePayOnlineAvailable(boolean isChasePayOnlineAvailable) {
		this.isChasePayOnlineAvailable = isChasePayOnlineAvailable;
	}

	private IProfile profile;

	public void setProfile(IProfile profile) {
        this.profile = profile;
    }

    @Override
    public IProfile getProfile() {
        return profile;
    }

}
