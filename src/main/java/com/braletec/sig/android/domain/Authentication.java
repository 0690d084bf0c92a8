/*
 * Models the outcome of a login call: constructors or setters store the server's response word,
 * tokens, ids and a response code, and getStatus turns the response word into one of the STATUS_
 * constants. isSuccess and isDeviceCodeRequired call getStatus on each use, so a later setResponse
 * changes their answers at once. hasAuthToken and hasTwoAuthTokens inspect the authTokens array,
 * and isPasswordSha1 compares the response code with RESPONSE_CODE_SHA1. No constructor sets
 * prefix; only setPrefix does.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class Authentication implements Serializable {
    private String userId;
    private String prefix;
    private String response;
    private String token;
    private boolean newsToken;
    private String[] authTokens;
    private String spid;
    private String responseCode;
    private String nonce;

    /**
     * Status codes returned by getStatus; any response word it does not recognise maps to
     * STATUS_INVALID.
     */
    public static final int STATUS_INVALID = 1;
    public static final int STATUS_SUCESS = 2;
    public static final int STATUS_UNKNOWN = 3;
    public static final int STATUS_DEVICE_CODE_REQUIRED = 4;
    public static final int STATUS_SECOND_AUTH_CODE_REQUIRED = 5;
    public static final int STATUS_LOCKED = 6;
    public static final int STATUS_SUSPEND = 7;
    public static final int STATUS_INACTIVE = 8;
    public static final int STATUS_FRAUD = 9;
    public static final int STATUS_SUSPICIOUS = 10;
    public static final int STATUS_PASSWORD = 11;
    public static final int STATUS_EXPIRED = 12;
    public static final int STATUS_TOKEN_EXPIRED = 13;
    public static final int STATUS_CRITICAL = 14;

    /**
     * Response words matched by getStatus; the public ERROR_ strings below are not final, so
     * assigning one changes what getStatus recognises.
     */
    private static String lockedError = "lockederror";
    private static String suspendError = "suspenderror";
    private static String inactiveError = "inactiveerror";
    private static String fraudError = "frauderror";
    private static String rsaSecondCode = "rsasecondcode";
    private static String suspiciousError = "suspiciouserror";
    public static String ERROR_PASSWORD = "passworderror";
    public static String ERROR_EXPIRED = "expirederror";
    public static String ERROR_TOKEN_EXPIRED = "expired";
    public static String ERROR_CRITICAL = "criticalerror";

    public static String RESPONSE_CODE_SHA1 = "6";

    public Authentication() {
    }

    public Authentication(String userId, String response, String token, boolean newsToken, String spid) {
        // Passes null for authTokens, responseCode and nonce, so hasAuthToken is false until
        // setAuthToken is called, and isPasswordSha1 stays false since responseCode has no setter.
        this(userId, response, token, newsToken, spid, null, null, null);
    }

    public Authentication(String userId, String response, String token, boolean newsToken, String spid, String[] authTokens, String responseCode, String nonce) {
        this.userId = userId;
        this.response = response;
        this.token = token;
        this.newsToken = newsToken;
        this.spid = spid;
        this.authTokens = authTokens;
        this.responseCode = responseCode;
        this.nonce = nonce;
    }

    public void setNewsToken(boolean flag) {
        this.newsToken = flag;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the newsToken
     */
    public boolean getNewsToken() {
        return newsToken;
    }

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * "success", "secauth" and rsaSecondCode are matched case-sensitively, the rest ignoring case;
     * for example "SUCCESS" misses every test and yields STATUS_INVALID, while "LOCKEDERROR"
     * yields STATUS_LOCKED. A null response throws NullPointerException.
     */
    public int getStatus() {
        if (response.equals("success")) {
            return STATUS_SUCESS;
        } else if (response.equals("secauth")) {
            return STATUS_DEVICE_CODE_REQUIRED;
        } else if (response.equals(rsaSecondCode)) {
            return STATUS_SECOND_AUTH_CODE_REQUIRED;
        } else if (response.equalsIgnoreCase(fraudError)) {
            return STATUS_FRAUD;
        } else if (response.equalsIgnoreCase(ERROR_PASSWORD)) {
            return STATUS_PASSWORD;
        } else if (response.equalsIgnoreCase(ERROR_EXPIRED)) {
            return STATUS_EXPIRED;
        } else if (response.equalsIgnoreCase(lockedError)) {
            return STATUS_LOCKED;
        } else if (response.equalsIgnoreCase(suspendError)) {
            return STATUS_SUSPEND;
        } else if (response.equalsIgnoreCase(inactiveError)) {
            return STATUS_INACTIVE;
        } else if (response.equalsIgnoreCase(suspiciousError)) {
            return STATUS_SUSPICIOUS;
        } else if (response.equalsIgnoreCase(ERROR_TOKEN_EXPIRED)) {
            return STATUS_TOKEN_EXPIRED;
        } else if (response.equalsIgnoreCase(ERROR_CRITICAL)) {
            return STATUS_CRITICAL;
        } else {
            return STATUS_INVALID;
        }
    }

    public boolean isSuccess() {
        return getStatus() == STATUS_SUCESS;
    }

    public boolean isDeviceCodeRequired() {
        return getStatus() == STATUS_DEVICE_CODE_REQUIRED;
    }

    public String getSPID() {
        return spid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setAuthToken(String[] authTokens) {
        this.authTokens = authTokens;
    }

    public String[] getAuthToken() {
        return this.authTokens;
    }

    /**
     * True only when the array exists, has at least one element and its first element passes
     * StringUtil.isNotBlank.
     */
    public boolean hasAuthToken() {
        return this.authTokens != null
                && this.authTokens.length > 0
                && StringUtil.isNotBlank(this.authTokens[0]);
    }

    /**
     * Builds on hasAuthToken, so the first token must also be non-blank: {"", "abc"} gives false,
     * {"t1", "t2"} gives true.
     */
    public boolean hasTwoAuthTokens() {
        return hasAuthToken()
                && this.authTokens.length > 1
                && StringUtil.isNotBlank(this.authTokens[1]);
    }

    /**
     * Exact, case-sensitive comparison with "6"; a null responseCode gives false rather than an
     * exception.
     */
    public boolean isPasswordSha1() {
        if (responseCode != null) {
            return responseCode.equals(RESPONSE_CODE_SHA1);
        }
        return false;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
