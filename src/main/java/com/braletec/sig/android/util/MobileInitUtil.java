package com.braletec.sig.android.util;

import android.os.Build;
import android.view.Display;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.domain.MobileInitEvent;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.util.CoreUtil;

import java.util.List;

public class MobileInitUtil {
    private static MobileInitData mobileInitData;

    static {
        // Runs once, when the class loads. If the application has no init data,
        // WhiteListUtil.loadMobileInitData(null) runs before the field is copied, and later changes to
        // app.mobileInitData are not seen here.
        ChaseApplication app = ChaseApplication.getInstance();
        if (app.mobileInitData == null) {
            WhiteListUtil.loadMobileInitData(null);
        }

        mobileInitData = app.mobileInitData;
    }

    public static boolean isNotSupported() {
        return false;
    }

    public static boolean isUnsupportedFlag() {
        return false;
    }

    public static boolean isDisabledFlag() {
        return false;
    }

    /**
     * True only when some MOD event lists the exact current SDK level and the display meets both
     * minimum sizes. Events without an API list, or with a minimum of zero or less, never
     * activate.
     */
    public static boolean isModEventActive(final HomeActivity activity) {
        // If the mobile init data is null, it isn't. ;-)
        if (mobileInitData == null || mobileInitData.getEvents() == null) {
            return false;
        }

        // Determine if an event for MOD is active.
        for (MobileInitEvent mobileInitEvent : mobileInitData.getEvents()) {
            String channelID = mobileInitEvent.getChannelID();
            ChaseApplication.getInstance();
            if (channelID.equals("MOD")) {
                // Determine the screen height and width.
                Display display = activity.getWindowManager().getDefaultDisplay();
                int height = display.getHeight();
                int width = display.getWidth();

                // Check the min API and screen height/width values.
                boolean isActive = false;

                if (mobileInitEvent.getIncludeAndroidAPI() != null &&
                        mobileInitEvent.getMinScreenHeight() > 0 &&
                        mobileInitEvent.getMinScreenWidth() > 0) {

                    // Determine if the SDK version is accepted.
                    boolean acceptableAPI = false;
                    for (int api : mobileInitEvent.getIncludeAndroidAPI()) {
                        // This is an exact match, not a minimum; an unlisted newer SDK level is
                        // rejected.
                        if (api == Build.VERSION.SDK_INT) {
                            acceptableAPI = true;
                            break;
                        }
                    }

                    // Determine if all acceptable criteria is met.
                    if (acceptableAPI && height >= mobileInitEvent.getMinScreenHeight() && width >= mobileInitEvent.getMinScreenWidth()) {
                        isActive = true;
                    }
                }

                if (isActive) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only on KitKat or newer when no bypass entry matches MOD and the
     * session profile is valid.
     */
    public static boolean isSessionValidForMod() {
        // Check for a bypass match.
        boolean continueCheck = true;

        // Bypass only applies for KitKat and up.
        if (CoreUtil.isSdkAtLeastKitKat()) {
            if (mobileInitData.getBypassAOO() != null) {
                List<String> bypassAOO = mobileInitData.getBypassAOO();
                ChaseApplication.getInstance();
                if (bypassAOO.contains("MOD")) {
                    continueCheck = false;
                }
            }
        } else {
            // Below KitKat the result is always false.
            continueCheck = false;
        }

        // If Kitkat or higher and no bypass match, go through standard session check.
        if (continueCheck) {
            ChaseApplication application = ChaseApplication.getInstance();
            // Ensure a session has been initialized.
            if (application.session == null) {
                // A session is created on demand so that the profile check has an object to read.
                application.session = new Session();
            }

            if (application.session.profile.hasHybridAlwaysOnOffers()) {
                return true;
            }
        }

        // All checks failed.
        return false;
    }
}
