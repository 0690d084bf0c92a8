package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The url of an account action: a uri and the request parameters that go with it.
 */
public class ActionUrl implements Serializable {

	private String uri;
	private Hashtable<String, String> parameters;

	public String getUri() {
		return uri;
	}

	public Hashtable<String, String> getParameters() {
		return parameters;
	}
}
