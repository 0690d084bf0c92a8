/*
 * Serializable holder for an announcement and two SplashInfo lists, feature and featuresBlocked,
 * each null until set and returned as stored.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

public class MaintenanceInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as field
	 * changes stay serialization-compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Announcement announcement;
	private List<SplashInfo> feature;
	private List<SplashInfo> featuresBlocked;

	public Announcement getAnnouncement() {
		return announcement;
	}

	public void setAnnouncment(Announcement announcement) {
		this.announcement = announcement;
	}

	public List<SplashInfo> getfeaturesBlocked() {
		return featuresBlocked;
	}

	public void setfeaturesBlocked(List<SplashInfo> featuresBlocked) {
		this.featuresBlocked = featuresBlocked;
	}

	/**
	 * @return the feature
	 */
	public List<SplashInfo> getFeature() {
		return feature;
	}

	/**
	 * @param feature
	 *            The feature to set.
	 */
	public void setFeature(List<SplashInfo> feature) {
		this.feature = feature;
	}
	
}
