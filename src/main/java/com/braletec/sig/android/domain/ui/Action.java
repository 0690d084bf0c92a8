package com.braletec.sig.android.domain.ui;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An action of an account detail row: its label and the url it calls.
 */
public class Action implements Serializable {

	private String label;
	private Url url;

	/**
	 * The uri of an action and the request parameters that go with it.
	 */
	public static class Url implements Serializable {

		private String uri;
		private Hashtable<String, String> parameters;

		public String getUri() {
			return uri;
		}

		public Hashtable<String, String> getParameters() {
			return parameters;
		}
	}

	public String getLabel() {
		return label;
	}

	public Url getUrl() {
		return url;
	}
}
