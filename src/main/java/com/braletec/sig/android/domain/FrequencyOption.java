package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A frequency of a repeating payment and the sub-frequencies it asks for.
 */
public class FrequencyOption implements Serializable {

	private String id;
	private String label;
	private List<SubFrequencyMapping> subFrequencyMapping;

	/**
	 * Which sub-frequency type a frequency asks for, with the label and prefix it is shown with
	 * and the id chosen by default.
	 */
	public static class SubFrequencyMapping implements Serializable {

		private String type;
		private String label;
		private String prefix;
		private String defaultId;

		public String getType() {
			return type;
		}

		public String getLabel() {
			return label;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getDefaultId() {
			return defaultId;
		}
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<SubFrequencyMapping> getSubFrequencyMapping() {
		return subFrequencyMapping;
	}
}
