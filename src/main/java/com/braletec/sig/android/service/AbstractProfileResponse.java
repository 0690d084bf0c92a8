package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.IProfile;

/**
 * Base for responses that carry a profile; each subclass says where the profile comes from.
 */
public abstract class AbstractProfileResponse extends JPResponse {

	/**
	 * Gets the profile information
	 * @return - profile information contained in the response
	 */
	public abstract IProfile getProfile();

}
