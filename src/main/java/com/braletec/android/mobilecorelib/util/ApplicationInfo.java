/*
 * Declares what an application object supplies to the library: user messages, app and device
 * identifiers, environment and host details, the session, cookies and tracking hooks.
 * BaseApplication implements the device-id and session members and leaves the rest to subclasses.
 */
package com.braletec.android.mobilecorelib.util;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.InAuthScore;
import com.braletec.sig.android.domain.Session;

import java.net.CookieManager;
import java.util.Date;
import java.util.Hashtable;

public interface ApplicationInfo {
    String getUnableToConnectMessage();

    String getSignInErrorMessage();

    String getAppVersion();

    String getAppName();

    String getAuthDeviceId();

    /**
     * BaseApplication returns the stored auth device id if there is one, and otherwise the app
     * device id.
     */
    String getAuthOrDeviceId();

    Date getCreationDate();

    ChaseApplication getChaseApplication();

    CookieManager getCookieManager();

    String getAppDeviceId();

    String getChannelId();

    String getEnvironmentName();

    String getHostAndPort();

    InAuthScore getInAuthScore();

    String getAppBuildVersion();

    String getSessionId();

    Session getSession();

    String getDeviceLanguage();

    String getAppSource();

    String getNoAccountsErrorMessage();

    void resetInactivityTimer();

    void recordTrackingData(String url, Hashtable<String, String> trackingData);

    /**
     * BaseApplication pairs this with getSession, which returns a fresh empty Session while none
     * has been set.
     */
    void setSession(Session session);
}
