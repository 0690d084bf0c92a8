/*
 * Declares two profile operations, each taking a boolean flag and returning ProfileResponse.
 */
package com.braletec.sig.android.service;

public interface IProfileService {
	
	ProfileResponse refreshProfile(boolean pTransactionOptionRequired);

	ProfileResponse loadProfile(boolean pTransactionOptionRequired);

}
