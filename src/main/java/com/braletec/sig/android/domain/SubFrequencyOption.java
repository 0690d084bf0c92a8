package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The sub-frequencies (e.g. days of the month) of one type of frequency.
 */
public class SubFrequencyOption implements Serializable {

	private String type;
	private List<SubFrequency> subFrequencies;

	/**
	 * One sub-frequency with its id and label.
	 */
	public static class SubFrequency implements Serializable {

		private String id;
		private String label;

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
	}

	public String getType() {
		return type;
	}

	public List<SubFrequency> getSubFrequencies() {
		return subFrequencies;
	}
}
