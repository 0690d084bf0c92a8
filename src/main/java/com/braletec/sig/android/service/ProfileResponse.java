/*
 * Response holding the profile parsed by ProfileService; the profile stays null when the server
 * returned errors.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.IProfile;

public class ProfileResponse extends AbstractProfileResponse {
	IProfile profile;

	@Override
	public IProfile getProfile() {
		return this.profile;
	}

	public void setProfile(IProfile profile) {
		this.profile = profile;
	}
}
