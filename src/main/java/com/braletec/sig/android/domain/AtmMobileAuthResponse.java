/*
 * Holds the reply to a request that returns a one-time token. Besides the response fields
 * inherited from GenericResponse, it keeps the token, its expiration as an unparsed string, and a
 * list of AtmMobileAuthLocation entries. All of them move in and out through plain setters and
 * getters with no checks, and the list reference is stored as given.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;
import java.util.List;

public class AtmMobileAuthResponse extends GenericResponse implements
        Serializable {
    private String otpToken;
    private String otpExpiration;
    private List<AtmMobileAuthLocation> locations;

    public void setOtpToken(String token) {
        this.otpToken = token;
    }

    public String getOtpToken() {
        return otpToken;
    }

    public void setOtpExpiration(String otpExpiration) {
        this.otpExpiration = otpExpiration;
    }

    public String getOtpExpiration() {
        return otpExpiration;
    }

    public void setLocations(List<AtmMobileAuthLocation> locations) {
        this.locations = locations;
    }

    public List<AtmMobileAuthLocation> getLocations() {
        return locations;
    }

}
