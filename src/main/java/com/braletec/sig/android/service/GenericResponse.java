/*
 * Carries an optional Bundle of extras alongside the usual response state.
 */
package com.braletec.sig.android.service;

import android.os.Bundle;

public class GenericResponse extends JPResponse {

	/**
	 * Being transient, the Bundle is left out when the object is serialized.
	 */
	private transient Bundle extras;

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}

}
