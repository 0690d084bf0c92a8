/*
 * Creates the Intents that drawer entries launch. buildFaqIntent points the activity mapped to a
 * drawer key at the FAQ document. buildSecureMessageIntent builds two intents: an interstitial
 * screen, and a ManagedContentActivity intent whose web URL is put together from URL properties
 * and environment values. It returns the web intent directly when the signed-in user's preferences
 * say to skip the interstitial. Otherwise it returns the interstitial with the web intent attached
 * as the one to continue to.
 */
package com.braletec.sig.android.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.braletec.android.mobilecorelib.util.properties.BaseProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.ManagedContentActivity;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.util.ActivityClassMap;

import java.util.Locale;

/**
 * Various intents for NavigationDrawerManager.
 */
public class NavigationDrawerIntentBuilder {

    /**
     * The context used both to build component intents and for resource, property and preference
     * lookups. Drawer managers also read it directly when they create their own intents.
     */
    Context context;

    public NavigationDrawerIntentBuilder(Context context){
        this.context = context;
    }

    /**
     * Get an Intent that will open the FAQ html within the activity mapped to the given drawer item key.
     *
     * @return A new Intent with the correct parameters for the FAQ.
     */
    public final Intent buildFaqIntent(final String drawerItemKey) {
        final Intent intent = new Intent(context, ActivityClassMap.getActivityClass(drawerItemKey));
        // The view title is passed as a string resource id, not as text.
        intent.putExtra("documentId", "faq.html");
        intent.putExtra("viewTitle", R.string.account_preview_settings_text_2);
        return intent;
    }

    // Secure message center
    public final Intent buildSecureMessageIntent(final String drawerItemKey) {
        // True only on API levels up to Ice Cream Sandwich (15). This switches the URL path, the
        // environment key and pinch zoom to their legacy versions.
        final boolean compatibleAndroidOS = Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        Intent intent = new Intent(context, ActivityClassMap.getActivityClass(drawerItemKey));

        // These extras set up the interstitial's title, body, continue button and the preference
        // key its "don't show again" choice is tied to.
        intent.putExtra("uriForInterstitialActivity", "smc/start");

        intent.putExtra("activityTitleResId", R.string.view_title_2);
        ChaseApplication.getInstance();
        if ("PBD".equals("MOD")) {
            intent.putExtra("contentResId", R.string.navigation_drawer_intent_builder_text);
        } else {
            intent.putExtra("contentResId", R.string.navigation_drawer_intent_builder_text);
        }

        intent.putExtra("continueResId", R.string.navigation_drawer_intent_builder_text_2);
        intent.putExtra("dontShowAgainPrefKey",
                "secureMessageCenterDontShowInterstitial");

        intent.putExtra("FROM_SMC", true);

        // The intent for the real message center page. It becomes either the result or the
        // interstitial's continue target.
        Intent secureMessageCenter = new Intent(this.context, ManagedContentActivity.class);

        BaseProperties urlProperties = UrlProperties.getInstance(this.context);

        // The property key is "environment.URL." plus a path name:
        // "path_legacy_secure_message_center" on old OS versions, otherwise "path_message_center".
        String urlSuffix = compatibleAndroidOS ?
                urlProperties.properties.getProperty(String.format("environment.URL.%s", "path_legacy_secure_message_center")) :
                urlProperties.properties.getProperty(String.format("environment.URL.%s", "path_message_center"));

        String currentLanguage = Locale.getDefault().getLanguage();

        String globalVariableSuffix;

        // The language is checked only on old OS versions. A Spanish default locale picks the
        // Spanish-specific legacy environment key.
        if(currentLanguage.equals("es")) {
            globalVariableSuffix = "epsanol_legacy_secure_message_center";
        } else {
            globalVariableSuffix = "legacy_secure_message_center";
        }

        String globalVariable = ChaseApplication.getInstance().getEnvironmentValue(compatibleAndroidOS ?
                globalVariableSuffix : "emb");

        if(compatibleAndroidOS) {
            secureMessageCenter.putExtra("pinchZoom", true);
        }

        // The URL is the environment value, then the path suffix, then "MOD", joined with no
        // separators.
        secureMessageCenter.putExtra("webUrl", String.format("%s%s%s",
                globalVariable,
                urlSuffix,
                "MOD"));
        secureMessageCenter.putExtra("FROM_SMC", true);

        String viewTitle = this.context.getString(R.string.view_title_2);
        secureMessageCenter.putExtra("viewTitleString", viewTitle);

        // Determine if the interstitial should be shown or skipped (show the actual
        // secure message center activity instead)
        boolean dontShowInterstitialAgain = false;
        SharedPreferences sharedPreferences = null;
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        Session session = application.session;
        if (session != null && session.authentication != null) {
            // Preferences are stored per user, in a file named "customer_prefs." followed by the
            // user id. Without authentication, no file is read, and the interstitial is always
            // shown.
            sharedPreferences = this.context.getSharedPreferences(String.format("customer_prefs.%s",
                    session.authentication.getUserId()), Context.MODE_PRIVATE);
        }
        if (sharedPreferences != null) {
            // This reads the same key passed above as dontShowAgainPrefKey, so both refer to one
            // stored choice.
            dontShowInterstitialAgain = sharedPreferences.getBoolean(
                    "secureMessageCenterDontShowInterstitial", false);
        }

        // When skipping, the interstitial intent built above is discarded and the message center
        // intent is returned.
        if (dontShowInterstitialAgain) {
            intent = secureMessageCenter;
        } else {
            // The interstitial continues to the secure message center.
            intent.putExtra("continueIntent", secureMessageCenter);
        }

        return intent;
    }

}
