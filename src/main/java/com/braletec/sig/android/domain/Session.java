/*
 * Mutable login session state: the authentication, the current and cached profile, splash data for
 * features under maintenance, cached warning texts, and assorted public flags read by callers.
 * Whenever a profile with maintenance info is installed, by the two-argument constructor or by a
 * successful refreshProfile, splashResponse is rebuilt from that info's blocked features. Most
 * state lives in public fields that callers read and write directly, with few accessors.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.service.ProfileResponse;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.UnreadMessageCountResponse;

import java.util.List;

public class Session {

    /**
     * Static, so every Session shares it; 300000 ms is five minutes, and changing it affects all
     * sessions at once.
     */
    public static long sessionTimeoutMillis = 300000;

    public boolean loggedOut;
    public boolean fingerprintLogin;
    public boolean fetchUnreadMessageCount = true;
    public boolean offersRequested = true;
    public boolean visibleFlag = true;
    public boolean flagU = false;
    public boolean drawerReselectHandled = false;
    public boolean offersAvailable;
    public boolean offersViewed;
    public boolean flagB;
    public boolean hasAgreement;
    public boolean limitedQasReference;

    public CacheActivityData cacheActivityData;
    public CacheActivityData alternateCacheActivityData;
    public IProfile profile;

    public Authentication authentication;

    /**
     * Zero until a caller records activity.
     */
    public long lastActivityTime = 0;

    public IProfile cachedProfile;
    public TabletDrawerState tabletDrawerState = null;
    public SplashResponse splashResponse;
    public UnreadMessageCountResponse unreadMessageCount;
    public QuickPayTodoReferenceResponse quickPayTodoReference;

    public Session() {}

    public final IProfile getProfile() {
        return profile;
    }

    public final SplashResponse getSplashResponse() {
        return splashResponse;
    }

    /**
     * Warning messages are the texts cached by the warning message task, keyed by warning code.
     */
    public final boolean hasWarningMessages() {
        // True as soon as the cache object exists, even if it holds no entry for a given code.
        return alternateCacheActivityData != null;
    }

    /**
     * Call only when hasWarningMessages returns true; the value cached under the code is cast to
     * String and returned.
     */
    public final String getWarningMessage(String warningCode) {
        return (String) alternateCacheActivityData.getCacheData(warningCode);
    }

    /**
     * splashResponse stays null unless the profile is non-null and has maintenance info. In that
     * case the blocked feature list from that info seeds a new SplashResponse.
     */
    public Session(Authentication authentication, IProfile profile) {
        this.authentication = authentication;
        this.profile = profile;
        boolean isMaintenanceInfoNotNull = this.profile != null && this.profile.getMaintenanceInfo() != null;
        if (isMaintenanceInfoNotNull) {
            List<SplashInfo> featuresOnMaintenance = profile.getMaintenanceInfo().getfeaturesBlocked();
            splashResponse = new SplashResponse(featuresOnMaintenance);
        }
    }

    /**
     * Delegates the fetch to profileService and swaps in the new profile only when the response
     * exists, carries a profile and has no errors. The response is returned in every case, so the
     * caller can inspect errors. When the new profile has no maintenance info, the earlier
     * splashResponse stays as it was.
     */
    public final ProfileResponse refreshProfile(boolean fromSignIn, ProfileService profileService) {
        ProfileResponse profileResponse = profileService.refreshProfile(fromSignIn);
        if (profileResponse != null) {
            if (profileResponse.getProfile() != null && !profileResponse.hasErrors()) {
                profile = profileResponse.getProfile();
                boolean isMaintenanceInfoNotNull = profile != null && profile.getMaintenanceInfo() != null;
                if (isMaintenanceInfoNotNull) {
                    List<SplashInfo> featuresOnMaintenance =
                            profile.getMaintenanceInfo().getfeaturesBlocked();
                    splashResponse = new SplashResponse(featuresOnMaintenance);
                }
            }
        }
        return profileResponse;
    }
}
