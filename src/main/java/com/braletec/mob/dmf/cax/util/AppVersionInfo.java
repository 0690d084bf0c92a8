package com.braletec.mob.dmf.cax.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;

import java.io.Serializable;

public class AppVersionInfo implements Serializable {

	public static final String PLATFORM_IOS = "IOS";
	public static final String PLATFORM_ANDROID = "Android";

	/**
	 * Keep this value unchanged, or forms serialized earlier will no longer deserialize into this
	 * class.
	 */
	private static final long serialVersionUID = -4393479995374032803L;

	private String packageName; // package name of the app

	private String clientType; // which client app this version information is associated with, e.g. ios vs android

	private double versionCode; // aka. Release version
	private String versionLevel; // aka. Indicate the level of change from initial release version
	
	private transient ApplicationInfo applicationInfo;
	private int intVersionCode; // 100*versionCode stored as an int
	
	private String versionName; //aka public version name of the app

	private transient ConfigurationInfo[] configurationInfo;

	public AppVersionInfo() {
		super();
	}

	public AppVersionInfo(double versionCode, String versionLevel, String packageName, String clientType, ApplicationInfo applicationInfo, ConfigurationInfo[] configurationInfo) {
		this();
		this.packageName = packageName;
		this.versionCode = versionCode;
		// Rounds to the nearest int, so 1.15, held as a double just under it, gives 115. Values
		// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		this.intVersionCode = new Double(Math.round(100*versionCode)).intValue();
		this.versionLevel = versionLevel;
		this.clientType = clientType;
		this.applicationInfo = applicationInfo;
		this.configurationInfo = configurationInfo;
	}
	
	public AppVersionInfo(double versionCode, String versionLevel, String packageName, String clientType, String versionName, ApplicationInfo applicationInfo, ConfigurationInfo[] configurationInfo) {
		// versionName stays null when the shorter constructor is used.
		this(versionCode, versionLevel, packageName, clientType, applicationInfo, configurationInfo);
		this.versionName = versionName;
	}
	
	/**
	 * Case-sensitive match against PLATFORM_IOS; a null client type gives false.
	 */
	public boolean isIosClientType(){
		return clientType != null && clientType.equals(PLATFORM_IOS);
	}
	
	public boolean isAndroidClientType(){
		return clientType != null && clientType.equals(PLATFORM_ANDROID);
	}

	public double getVersionCode() {
		return versionCode;
	}
	
	public int getIntVersionCode() {
		return intVersionCode;
	}
	
	/**
	 * Changes only the int form; versionCode keeps its old value, so the two can disagree
	 * afterwards.
	 */
	public void setIntVersionCode(int intVersionCode) {
		this.intVersionCode = intVersionCode;
	}

	public String getVersionLevel() {
		return versionLevel;
	}

	public void setVersionLevel(String versionLevel) {
		this.versionLevel = versionLevel;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	
	public String getVersionName() {
		return versionName;
	}

}
