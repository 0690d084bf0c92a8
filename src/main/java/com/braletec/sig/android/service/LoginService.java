/*
 * Signs a user in against the authentication endpoint and sets up the app session. login calls the
 * private authenticate, which assembles device details, context id, device cookie and id, OTP and
 * token fields, and, for credential logins, the user id and password. authenticate posts them and
 * builds an Authentication from the JSON reply. login then records errors, submits any nonce to
 * SecureDetectRootTask, and either stores the authentication on a session directly or calls
 * updateSession. updateSession loads the profile through ProfileService and installs a new
 * Session. Only the public constructor supplies the ProfileService that updateSession needs.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.safetynet.SecureDetectRootTask;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.net.HttpCookie;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class LoginService extends JPService {
    private ProfileService profileService;

    private LoginService(Context context, ChaseApplication applicationInfo) {
        super(context, applicationInfo);
    }

    public LoginService(Context context,
                        ChaseApplication applicationInfo,
                        ProfileService profileService) {
        this(context, applicationInfo);
        this.profileService = profileService;
    }

    /**
     * A ChaseException from authenticate is caught and recorded as a fatal error on the returned
     * GenericResponse rather than thrown. The later branches are chosen by refreshProfile and
     * ffInvest.
     */
    public final GenericResponse login(String username, String password, String otp,
                           String otpOption, String token,
                           String nextToken, String locationId, String assId,
                           String otpReason, boolean refreshProfile, boolean ffInvest) {
        GenericResponse genericResponse = new GenericResponse();
        Authentication authenticateResponse = null;
        try {
            authenticateResponse = authenticate(username, password, otp, otpOption, token, nextToken, locationId, assId, otpReason, ffInvest);
            // A null locationId means a credential login. For that path, a "criticalerror"
            // response adds the sign-in error message.
            if (locationId == null) {
                if (authenticateResponse.getResponse().equals("criticalerror")) {
                    genericResponse.addError(new ServiceError(applicationInfo.getSignInErrorMessage(), true));
                }
            } else if (genericResponse.hasErrors()) {
                return genericResponse;
            } 
        } catch (ChaseException e) {
            // authenticateResponse stays null in this case, so the nonce step below is skipped and
            // the session branches store or pass on a null authentication.
            genericResponse.addGenericFatalError(e, e.getDescription(), context, applicationInfo);
        }
        
        // The nonce goes to SecureDetectRootTask only after a successful authentication that
        // returned a non-empty auth_nonce.
        if (null != authenticateResponse && authenticateResponse.isSuccess() && StringUtil.isNotEmpty(authenticateResponse.getNonce())) {
        	SecureDetectRootTask.getInstance().submit(authenticateResponse.getNonce());
        }
        
        if (!refreshProfile) {
            // With ffInvest, the existing session is kept and only its authentication is swapped,
            // after refreshing the CSRF token when authentication succeeded. Without ffInvest, a
            // new Session holding just the authentication replaces the old one.
            if (ffInvest) {
                if (authenticateResponse != null && authenticateResponse.isSuccess()) {
                    genericResponse.setErrorMessages(new CreateCsrfTokenService(context, applicationInfo).refreshCsrfToken().getErrors());
                }
                applicationInfo.getSession().authentication = authenticateResponse;
            } else {
                Session session = new Session();
                session.authentication = authenticateResponse;
                applicationInfo.setSession(session);
            }
        } else {
            // updateSession returns null when authentication failed or is missing; otherwise it
            // returns a ProfileResponse, so the instanceof check holds whenever response is not
            // null.
            AbstractProfileResponse response = updateSession(authenticateResponse, true);

            if (response != null) {
                if (response.hasFatalErrors()) {
                    genericResponse.setErrorMessages(response.getErrorMessages());
                }
                if (response instanceof ProfileResponse) {
                    IProfile profile = response.getProfile();
                    if ( (profile != null) && (profile.getAgreement() == null) ) {
                        // neither an agreement nor loan accounts on the profile
                        if (profile.getLoanAccounts().size() <= 0) {
                            // A profile with no agreement and an empty loan-account list gets the
                            // no-accounts error.
                            genericResponse.addError(new ServiceError(applicationInfo.getNoAccountsErrorMessage(), true));
                        }
                    }

                }
            }
        }
        return genericResponse;
    }

    /**
     * Replaces the application's session on every call, even after a failed login, in which case
     * the new session has a null profile and hasAgreement false. The profile is loaded only for a
     * successful authentication; if it has an agreement, loadProfile(false) runs a second time to
     * fill cachedProfile. Returns null when no profile was loaded.
     */
    public final ProfileResponse updateSession(Authentication authenticateResponse, boolean includeAdditionalErrors) {
        IProfile profile = null;
        ProfileResponse profileResponse = null;
        if (authenticateResponse != null && authenticateResponse.isSuccess()) {
            profileResponse = profileService.loadProfile(includeAdditionalErrors);
            profile = profileResponse.getProfile();
        }
        Session session = new Session(authenticateResponse, profile);
        boolean hasAgreement = null != profile && null != profile.getAgreement();
        if (hasAgreement) {
            session.cachedProfile = profileService.loadProfile(false).getProfile();
        }

        session.hasAgreement = profile != null && (profile.getAgreement() != null);
        applicationInfo.setSession(session);
        return profileResponse;
    }

    /**
     * Builds the form parameters for the authentication request and turns the JSON reply into an
     * Authentication. Every exception is rethrown as a fatal ChaseException with the message
     * "Login service failure.", and a ChaseException from the fetch is rewrapped around its inner
     * exception.
     */
    private Authentication authenticate(String username, String password, String otp, String otpOption, String token, String nextToken, String locationId, String assId, String otpReason, boolean ffInvest) throws ChaseException {
        try {
            final ApplicationProperties applicationProperties = ApplicationProperties.getInstance(context);

            String authenticationPath = applicationProperties.getEnvironmentUrl(applicationInfo, "auth")
                    + UrlProperties.getInstance(context).properties.getProperty(String.format("environment.URL.%s", "path_authentication"));

            Hashtable<String, String> defaultPairs = getDefaultParams(applicationInfo);

            final String language = applicationInfo.getDeviceLanguage();
            // Device and app details as one query-style string. DEVLOCALE and LANGUAGE both take
            // the device language.
            String a056Data = String.format("DEVMAKE=%s&DEVID=%s&DEVOS=%s&DEVMODELVER=%s&DEVOSVER=%s&DEVMODEL=%s&DEVAPPINSTALL=%s&DEVAPPVER=%s&DEVLOCALE=%s&LANGUAGE=%s",
                    Build.BRAND, applicationInfo.getAppDeviceId(), "Android", Build.PRODUCT, Build.VERSION.RELEASE, Build.MODEL,
                    StringUtil.formatDate(applicationInfo.getCreationDate()), applicationInfo.getAppBuildVersion(), language, language);

            defaultPairs.put("auth_mobile_mis", a056Data);
			defaultPairs.put("auth_devicename", String.format("%s;%s;%s", Build.BRAND, Build.PRODUCT, Build.MODEL));
            defaultPairs.put("LOB", "RBGLogon");
            defaultPairs.put("Referer", "https://www.bank.example");

            // A caller-supplied assId is used as is. Otherwise, a non-empty locationId selects a
            // refresh-token login and is sent as the token id, with the FINGERPRINT_ID token type
            // when ffInvest is set; with neither, the context is "login". For example, assId null,
            // locationId "r1" and ffInvest true send auth_contextId=loginWithRefreshToken,
            // auth_refreshtokenId=r1 and auth_tokentype=FINGERPRINT_ID.
            if (StringUtil.isEmpty(assId)) {
                if (StringUtil.isNotEmpty(locationId)) {
                    assId = "loginWithRefreshToken";
                    defaultPairs.put("auth_refreshtokenId", locationId);
                    if (ffInvest) {
                        defaultPairs.put("auth_tokentype", "FINGERPRINT_ID");
                    }
                } else {
                    assId = "login";
                }
            }
            defaultPairs.put("auth_contextId", assId);
            String envName = applicationInfo.getEnvironmentName();
            // Environments whose name starts with QF or IST get a suffixed cookie name; for
            // example, "QF2" gives "adtoken_qf2". All others use "adtoken".
            if (envName.startsWith("QF") || envName.startsWith("IST")) {
                defaultPairs.put("auth_deviceCookie", String.format("adtoken_%s", envName.toLowerCase()));
            } else {
                defaultPairs.put("auth_deviceCookie", "adtoken");
            }
            
            // A stored device id wins; only when it is empty is the id taken from the adtoken
            // cookies.
            String deviceId = applicationInfo.getAuthDeviceId();
			if (StringUtil.isNotEmpty(deviceId)) {
	            defaultPairs.put("auth_deviceId", deviceId);
            } else {
            	addDeviceIdFromCookies(defaultPairs);
            }
            
            if (StringUtil.isNotEmpty(token)) defaultPairs.put("auth_tokencode", token);
            if (StringUtil.isNotEmpty(nextToken)) defaultPairs.put("auth_nexttokencode", nextToken);

            final String fingerPrint = "{ \"navigator\": {},\"plugins\": [{ \"name\": \"MOBID\", \"version\": \"%s\" } ], \"screen\": {},  \"extra\": {}}";
            // String.replace swaps the literal "%s" for the app device id instead of formatting,
            // so the id lands in the MOBID plugin version and the rest of the template stays as
            // written.
            final String deviceFingerPrintAroundSignature = fingerPrint.replace("%s", applicationInfo.getAppDeviceId());

            defaultPairs.put("auth_deviceSignature", deviceFingerPrintAroundSignature);
            defaultPairs.put("auth_externalData", "LOB=RBGLogon");

            // Null OTP fields are sent as empty strings, and the OTP reason is sent only when an
            // OTP is present too.
            defaultPairs.put("auth_otp", otp == null ? "" : otp);
            defaultPairs.put("auth_otpprefix", otpOption == null ? "" : otpOption);
            defaultPairs.put("auth_otpreason", otp == null || otpReason == null ? "" : otpReason);

            // Credentials are sent only with a credential login; a refresh-token login (non-empty
            // locationId) omits them. The user id is lower-cased, so "JDoe" becomes "jdoe".
            if (!StringUtil.isNotEmpty(locationId)) {
                defaultPairs.put("auth_userId", username != null ? username.toLowerCase() : "");
                defaultPairs.put("auth_passwd", password != null ? password : "");
            }

            defaultPairs.put("auth_siteId", applicationInfo.getChannelId());
            defaultPairs.put("type", "json");

            final JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, authenticationPath, defaultPairs);
            // optString yields "" for absent keys, but newstoken is read with getString, so a
            // reply without it fails the login. Boolean.valueOf gives true only for "true" in any
            // letter case.
            final String authResponse = jsonObject.optString("response");
            final String smToken = jsonObject.optString("smtoken");
            final boolean newSTokenIsAvailable = Boolean.valueOf(jsonObject.getString("newstoken"));
            final String deviceIdFromResponse = jsonObject.optString("deviceId");
            if (StringUtil.isNotEmpty(deviceIdFromResponse)) {
                // A device id in the reply is saved as authDeviceId in the private
                // application.preferences file, and commit writes it synchronously before the
                // method continues.
                SharedPreferences appPrefs = applicationInfo.getChaseApplication().getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("authDeviceId", deviceIdFromResponse);
				editor.commit();
				
            }

            String spid = jsonObject.has("spid") ? jsonObject.getString("spid") : null;
            // Without auth_rscd in the reply, the caller's otpReason is kept.
            String rscd = jsonObject.has("auth_rscd") ? jsonObject.getString("auth_rscd") : otpReason;

            String[] tokens = new String[]{token, nextToken};

            final String nonce = jsonObject.has("auth_nonce") ? jsonObject.getString("auth_nonce") :  null;
            
            return new Authentication(username, authResponse, smToken, newSTokenIsAvailable, spid, tokens, rscd, nonce);
        } catch (ChaseException e) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL, e.getInnerException(), "Login service failure.");
        } catch (Exception e) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "Login service failure.");
        }
    }

	/**
	 * Every cookie whose name starts with "adtoken" overwrites auth_deviceId, so the last match in
	 * the store's order wins; with no match the parameter is left unset.
	 */
	private void addDeviceIdFromCookies(Hashtable<String, String> defaultPairs) {
    	List<HttpCookie> cookies = applicationInfo.getCookieManager().getCookieStore().getCookies();
    	for (HttpCookie c : cookies) {
    		if(c.getName().startsWith("adtoken")){
    			defaultPairs.put("auth_deviceId", c.getValue());
    		}
    	}
    }
}
