/*
 * Response that adds one extra string, otrCode, to the JPResponse base, with a plain getter and
 * setter.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.service.JPResponse;

public class ChasePayDeviceRegistrationResponse extends JPResponse{

	private String otrCode;

	public String getOtrCode() {
		return otrCode;
	}

	public void setOtrCode(String otrCode) {
		this.otrCode = otrCode;
	}
	
}
