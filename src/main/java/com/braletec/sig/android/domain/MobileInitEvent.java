/*
 * Holds the settings of one event as a Serializable bean, including message and button texts, link
 * and image paths, a channel ID, a region name, the integer list includeAndroidAPI, minimum screen
 * sizes and a start/end window kept as strings. Callers fill it through the setters. The static
 * isEventActive then reads only the channel ID and the two date strings of a given instance,
 * parses the dates with StringUtil.parseDateTime and compares them with the current time. No
 * method in the class reads the integer list, region, screen minimums or image paths.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MobileInitEvent implements Serializable {

	private String eventId;
	private String messageTitle;
	private String messageText;
	private String channelID;
	private String regionName;
	/**
	 * Both dates stay as text, and isEventActive parses them again on every call instead of
	 * caching Date objects.
	 */
	private String startDate;
	private String endDate;
	private List<Integer> includeAndroidAPI;
	private String acceptButtonTitle;
	private String cancelButtonTitle;
	private String linkPath;
	private String backgroundImagePath40;
	private String backgroundImagePath35;
	private String backgroundImagePath47;
	private String backgroundImagePath55;
	private String buttonImageURLString;
	private int minScreenHeight;
	private int minScreenWidth;

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getButtonImageURLString() {
		return buttonImageURLString;
	}

	public void setButtonImageURLString(String buttonImageURLString) {
		this.buttonImageURLString = buttonImageURLString;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public String getAcceptButtonTitle() {
		return acceptButtonTitle;
	}

	public void setAcceptButtonTitle(String acceptButtonTitle) {
		this.acceptButtonTitle = acceptButtonTitle;
	}

	public String getCancelButtonTitle() {
		return cancelButtonTitle;
	}

	public void setCancelButtonTitle(String cancelButtonTitle) {
		this.cancelButtonTitle = cancelButtonTitle;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}

	public String getBackgroundImagePath40() {
		return backgroundImagePath40;
	}

	public void setBackgroundImagePath40(String backgroundImagePath40) {
		this.backgroundImagePath40 = backgroundImagePath40;
	}

	public String getBackgroundImagePath35() {
		return backgroundImagePath35;
	}

	public void setBackgroundImagePath35(String backgroundImagePath35) {
		this.backgroundImagePath35 = backgroundImagePath35;
	}

	public String getBackgroundImagePath47() {
		return backgroundImagePath47;
	}

	public void setBackgroundImagePath47(String backgroundImagePath47) {
		this.backgroundImagePath47 = backgroundImagePath47;
	}

	public String getBackgroundImagePath55() {
		return backgroundImagePath55;
	}

	public void setBackgroundImagePath55(String backgroundImagePath55) {
		this.backgroundImagePath55 = backgroundImagePath55;
	}

	public List<Integer> getIncludeAndroidAPI() {
		return includeAndroidAPI;
	}

	public void setIncludeAndroidAPI(List<Integer> includeAndroidAPI) {
		this.includeAndroidAPI = includeAndroidAPI;
	}

	public int getMinScreenHeight() {
		return minScreenHeight;
	}

	public void setMinScreenHeight(int minScreenHeight) {
		this.minScreenHeight = minScreenHeight;
	}

	public int getMinScreenWidth() {
		return minScreenWidth;
	}

	public void setMinScreenWidth(int minScreenWidth) {
		this.minScreenWidth = minScreenWidth;
	}
	
	/**
	 * Returns true only when the event's channel matches chanelID and the current time falls in
	 * its window. A different channel gives false without parsing any dates. The event's own
	 * channel ID must be non-null, because equals is called on it rather than on the argument.
	 */
	public static boolean isEventActive(String chanelID,
			MobileInitEvent mobileInitEvent) {
		boolean isActive = false;
		if (mobileInitEvent.getChannelID().equals(chanelID)) {
			// The quoted 'Z' in the pattern is a literal, so the current time is written in the
			// formatter's default time zone, not converted to UTC.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss'Z'");
			// Formatting the clock and parsing it back drops the milliseconds, so rightNow is
			// compared with the stored dates at one-second precision.
			Date rightNow = StringUtil.parseDateTime(formatter.format(System
					.currentTimeMillis()));
			Date startDate = StringUtil.parseDateTime(mobileInitEvent
					.getStartDate());
			Date endDate = StringUtil.parseDateTime(mobileInitEvent.getEndDate());
			// The window includes its start and excludes its end. With a start of 10:00:00 and an
			// end of 11:00:00, a clock of 10:00:00.700 truncates to 10:00:00, equals startDate and
			// counts as active. A clock of 11:00:00 is neither before endDate nor equal to
			// startDate, so it counts as inactive.
			if ((rightNow.after(startDate) && rightNow.before(endDate))
					|| rightNow.equals(startDate)) {
				isActive = true;
			}
		}

		return isActive;
	}
}
