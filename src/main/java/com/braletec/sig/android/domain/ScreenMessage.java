package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A message of the screen content and the screen locations it is shown at.
 */
public class ScreenMessage implements Serializable {

	private List<String> locations;
	private Message message;

	/**
	 * The text of a screen message.
	 */
	public static class Message implements Serializable {

		private String text;

		public String getText() {
			return text;
		}
	}

	public List<String> getLocations() {
		return locations;
	}

	public Message getMessage() {
		return message;
	}
}
