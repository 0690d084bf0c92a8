/*
 * Serializable holder of on/off switches for features such as checking, touch ID, fingerprint
 * sign-in and the enrollment splash, each read and written through a plain getter and setter pair.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;

public class ComponentsBlocked implements Serializable {

    /**
     * All flags start false except the two RJM-allow flags, which start true, so a new instance
     * allows mobile password reset and enrollment until a setter changes them.
     */
    private boolean checking;
    private boolean isTouchIdEnabled;
    private boolean isMobileEnrollmentSplashed;
    private boolean freedomTouchIdEnabled;
    private boolean isFingerprintIdEnabled;
    private boolean mobileResetPasswordRJMAllow = true;
    private boolean mobileEnrollmentRJMAllow = true;

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public boolean isTouchIdEnabled() {
        return isTouchIdEnabled;
    }

    public void setTouchIdEnabled(boolean isTouchIdEnabled) {
        this.isTouchIdEnabled = isTouchIdEnabled;
    }

    public boolean isMobileEnrollmentSplashed() {
        return isMobileEnrollmentSplashed;
    }

    public void setMobileEnrollmentSplashed(boolean isMobileEnrollmentSplashed) {
        this.isMobileEnrollmentSplashed = isMobileEnrollmentSplashed;
    }

    public boolean isFreedomTouchIdEnabled() {
		return freedomTouchIdEnabled;
	}

	public void setFreedomTouchIdEnabled(boolean freedomTouchIdEnabled) {
		this.freedomTouchIdEnabled = freedomTouchIdEnabled;
	}

	/**
	 * The splash-fingerprint getter and setter read and write the isFingerprintIdEnabled field; no
	 * accessor carries that field's own name.
	 */
	public boolean isSplashFingerprintEnabled() {
        return isFingerprintIdEnabled;
    }

    public void setSplashFingerprintEnabled(boolean splashTouchIdEnabled) {
        this.isFingerprintIdEnabled = splashTouchIdEnabled;
    }

    public boolean isMobileResetPasswordRJMAllow() {
        return mobileResetPasswordRJMAllow;
    }

    public void setMobileResetPasswordRJMAllow(boolean mobileResetPasswordRJMAllow) {
        this.mobileResetPasswordRJMAllow = mobileResetPasswordRJMAllow;
    }

    public boolean isMobileEnrollmentRJMAllow() {
        return mobileEnrollmentRJMAllow;
    }

    public void setMobileEnrollmentRJMAllow(boolean mobileEnrollmentRJMAllow) {
        this.mobileEnrollmentRJMAllow = mobileEnrollmentRJMAllow;
    }
}
