/*
 * Acts as the process-wide Application. onCreate sets up, in this order: certificate pins, the
 * PRNG fixes, preferences, a process-default cookie manager, crash reporting, an asynchronous
 * device risk check, GCM registration and an HTTP response cache. The constructor publishes the
 * instance statically, and static helpers and GCMIntentService reach it through getInstance.
 * Session state lives in the session field. Whether that session is authenticated is mirrored into
 * the "is_authenticated" flag under "application.preferences", which GCMIntentService reads when a
 * new push registration id arrives. Environment lookups combine the stored environment name and
 * host with a properties asset that is loaded lazily and cached statically.
 */
package com.braletec.sig.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.braletec.mob.dmf.cax.util.DmfCaxException;
import com.braletec.mob.dmf.hybridutils.network.DmfCacheManager;
import com.braletec.mob.dmf.hybridutils.network.HybridNetworkUtilities;
import com.braletec.sig.analytics.AspectAnalyticsUtil;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.task.AnalyticsFlushTask;
import com.braletec.sig.android.activity.task.SessionTimerTask;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.InAuthScore;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.ChaseCertificatePinningManager;
import com.braletec.sig.android.util.CrashReportSender;
import com.braletec.sig.android.util.PRNGFixes;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.google.android.gcm.GCMRegistrar;
import com.ixtanix.orchestration.FdmgManager;
import com.ixtanix.orchestration.MMEUtilities;
import com.ixtanix.services.malware.MalwareLog;
import com.ixtanix.services.root.RootLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;

public class ChaseApplication extends BaseApplication implements GCMIntentService.INotification {
    static {
        Uri.parse("content://com.braletec.sig.settings.provider.AppDebugSettings");
    }

    /**
     * The current session. getSession and requiresReauthentication create an empty Session when it
     * is null, so their callers never see null, while hasAuthenticatedSession reads the field as
     * it is.
     */
    public Session session;
    /**
     * Set only by the risk-check listener in onCreate. It stays null until that listener runs, and
     * on mips devices, where the check is skipped, it is never set.
     */
    public InAuthScore inAuthScore;
    public MobileInitData mobileInitData;
    public CookieManager cookieManager;
    /**
     * When this is set, onNotification tells the activity that the alert count changed; nothing in
     * this class assigns it.
     */
    public AccountsActivity accountsActivity;

    public SplashResponse splashResponse;
    private DmfCrashAnalytics crashAnalytics;
    /**
     * True when no install date had been stored before this launch. onCreate computes it before
     * getCreationDate stores one.
     */
    public boolean firstLaunch = false;
    public boolean initialized = false;
    public boolean useDebugServer = false;

    public HybridNetworkUtilities hybridNetworkUtilities = null;
    private static ChaseApplication instance;
    private static Properties environmentProperties;
    private static AnalyticsFlushTask analyticsFlushTask;

    public ChaseApplication() {
        super();
        // The constructor publishes this instance to getInstance. Until then it returns null, so
        // static helpers such as getScreenWidth and isTabletLayout cannot run earlier.
        instance = this;
    }

    @Override
    public final String getSignInErrorMessage() {
        return getString(R.string.app_key);
    }

    @Override
    public final String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public final String getAppSource() {
        return "Google_Android_Marketplace";
    }

    /**
     * The tested string is a fixed literal, so the result is the same for every call in a given
     * build.
     */
    public static boolean isAmazonBuild() {
        return "mobileapp".contains("Amazon");
    }

    @Override
    public final Session getSession() {
        // Lazily creates an empty session so callers can read its fields without a null check.
        if (null == session) {
            session = new Session();
        }
        return session;
    }

    @Override
    public final void setSession(final Session newSession) {
        // Assigns the field, then persists whether the session is authenticated. The stored flag
        // uses the same four conditions as hasAuthenticatedSession: a null session, missing
        // authentication, failed authentication or a missing profile each store false. apply
        // updates the in-memory preferences at once and writes to disk in the background.
        session = newSession;
        SharedPreferences.Editor edits =
                getSharedPreferences("application.preferences", MODE_PRIVATE).edit();

        if (newSession == null || newSession.authentication == null || !newSession.authentication.isSuccess() ||
                newSession.profile == null) {
            edits.putBoolean("is_authenticated", false);
        } else {
            edits.putBoolean("is_authenticated", true);
        }
        edits.apply();
    }

    public final boolean hasAuthenticatedSession() {
        return session != null && session.authentication != null && session.profile != null &&
                session.authentication.isSuccess();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ChaseCertificatePinningManager.setPinOverrides(CertificatePinProvider.getPinnedCertificates());

        // This must run before the getCreationDate call near the end of onCreate, which stores the
        // install date on the first run; reading it afterwards would always give false. Example: a
        // fresh install reads the default -1, so firstLaunch is true.
        firstLaunch =
                getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                        .getLong("app_install_date", -1) == -1;

        PRNGFixes.apply();

        PreferencesHelper.init(this);

        // A null store makes CookieManager use its default in-memory store. Setting it as the
        // process default makes HttpURLConnection requests share these cookies, and
        // getCookieManager hands out the same instance.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        //Start the uncaught exception handler
        Log.d("CRP_LOG", "Start uncaught exception handler");
        CrashReportSender sender = new CrashReportSender(getApplicationContext(), this);
        try {
            // Registration errors are caught and dropped, so the app carries on without crash
            // reporting and crashAnalytics can stay null.
            crashAnalytics = DmfCrashAnalytics.getInstance(this).withReportSender(sender).register();
            /*****
             * Any custom data to be added to the crash report can be accomplished by calling addCustomData
             ******/
            try {
                crashAnalytics.addCustomData("channelId", "MOD");
            } catch (DmfCaxException e) {
                "DMF - Error adding custom data to crash report ... \n".concat(String.valueOf(e));
            }
        } catch (DmfCaxException e) {
            "DMF - Error registering Crash report lib ... \n".concat(String.valueOf(e));
        }
        // Check if mips
        boolean isMipsPhone = Build.CPU_ABI.contains("mips") || Build.CPU_ABI2.contains("mips");
        // The device risk check runs only when neither the primary nor the secondary ABI names
        // mips.
        if (!isMipsPhone) {
            // Start InAuth
            final FdmgManager.InitCompletionListener initListener = new FdmgManager.InitCompletionListener() {
                @Override
                public void onInitComplete(String result) {
                    // Every failure inside this callback is swallowed, so inAuthScore can be left
                    // with only some of its fields filled.
                    try {
                        inAuthScore = new InAuthScore();
                        RootLog rootLog = FdmgManager.getInstance().getRootLog();
                        MalwareLog malwareLog = FdmgManager.getInstance().getMalwareLog();
                        // Missing root fields are treated as a compromised report. Example: a null
                        // name becomes "COMPROMISED", which maps to threshold 2, while an
                        // unrecognised name such as "UNKNOWN" maps to 3.
                        if (rootLog.version == null)
                            rootLog.version = "COMPROMISED";
                        if (rootLog.name == null)
                            rootLog.name = "COMPROMISED";
                        // Root status: 0 not rooted, 1 rooted, 2 compromised, 3 other
                        inAuthScore.threshold = "DEVICE_NOT_ROOTED".equalsIgnoreCase(rootLog.name) || "ROOT_APPLICATIONS_INSTALLED".equalsIgnoreCase(rootLog.name) ? 0
                                : "DEVICE_ROOTED".equalsIgnoreCase(rootLog.name) ? 1
                                : "COMPROMISED".equalsIgnoreCase(rootLog.name) ? 2
                                : 3;
                        // The malware report gets the same fallback: a null result becomes
                        // "COMPROMISED", giving riskLevel 2.
                        if (malwareLog.errorCode == null)
                            malwareLog.errorCode = "COMPROMISED";
                        if (malwareLog.result == null)
                            malwareLog.result = "COMPROMISED";
                        // Malware status: 0 none found, 1 found, 2 compromised, 3 other
                        inAuthScore.riskLevel = "NO_MALWARE_FOUND".equalsIgnoreCase(malwareLog.result) ? 0
                                : "MALWARE_FOUND".equalsIgnoreCase(malwareLog.result) ? 1
                                : "COMPROMISED".equalsIgnoreCase(malwareLog.result) ? 2
                                : 3;
                        // After this line threats is never null, so the check below only rejects
                        // an empty list, and an empty list leaves sessionId unset.
                        if (malwareLog.threats == null)
                            malwareLog.threats = new ArrayList<String>();
                        List<String> threats = malwareLog.threats;
                        if (threats != null && threats.size() > 0) {
                            // Comma separated list of the reported threats
                            StringBuffer threatsB = new StringBuffer();
                            for (int i = 0, threatsSize = threats.size(); i < threatsSize; i++) {
                                String threat = threats.get(i);
                                if (StringUtil.isNotEmpty(threat)) {
                                    threatsB.append(threats.get(i)).append(",");
                                }
                            }
                            // Empty entries are skipped and the trailing comma is removed.
                            // Example: threats ["a", "", "b"] builds "a,b," and stores "a,b" in
                            // sessionId; if every entry is empty the buffer stays empty and
                            // sessionId becomes "".
                            if (threatsB.length() > 0 && ",".equals(threatsB.substring(threatsB.length() - 1))) {
                                inAuthScore.sessionId = threatsB.substring(0, threatsB.length() - 1);
                            } else {
                                inAuthScore.sessionId = threatsB.toString();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            FdmgManager manager = FdmgManager.getInstance();
            String keyFilePath = null;
            try {
                // Copy failures are swallowed, so keyFilePath can stay null here.
                keyFilePath = MMEUtilities.copyAssetToFile("offline_keys_message.json", getInstance());
            } catch (Exception e) {
            }
            // A null path gives a null file, and readFileBytes errors are swallowed as well, so
            // message is null whenever the key asset was not copied or could not be read.
            File file = keyFilePath != null ? new File(keyFilePath) : null;
            byte[] message = null;
            try {
                message = MMEUtilities.readFileBytes(file);
            } catch (Exception e) {
            }

            ChaseApplication applicationContext = getInstance();
            if (applicationContext != null) {
                // The risk-check library receives this application and an editor for the default
                // preferences as static fields before its init task starts.
                FdmgManager.application = applicationContext;
                FdmgManager.prefsEditor =
                        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
                // Without a key message the listener runs at once with "INTERNAL_ERROR", so a
                // score exists; the offline init task below is still started.
                if (message == null) {
                    initListener.onInitComplete("INTERNAL_ERROR");
                }
                manager.initListener = new FdmgManager.InitResultListener(manager, initListener);
                // Initialisation runs on a new cached thread pool, so onCreate does not wait for
                // it, and getInAuthScore can return null early in the launch.
                Executors.newCachedThreadPool().execute(new FdmgManager.OfflineInitTask(manager, applicationContext, message));

            } else {
                initListener.onInitComplete("INTERNAL_ERROR");
            }
        }
        // Called for its side effect of storing the install date on the first launch, which is why
        // firstLaunch is read earlier.
        getCreationDate();
        JPActivity.getFlavor();
        // With false, a new GCM registration is requested only when no id is stored.
        // Re-registering after a version change is left to callers that pass true.
        registerGcm(false);
        setTheme(R.style.ChaseTheme);

        String savedVersionText = PreferencesHelper.getSavedAppVersion();
        // A null saved version, as on a first install, does not count as an upgrade. Only a stored
        // version that differs from the current build string resets the rating-dialog suppression.
        boolean upgrade =
                (savedVersionText != null &&
                        !savedVersionText.equals(getString(R.string.app_build_version)));
        if (upgrade) {
            PreferencesHelper.setUserSupressedRatingDialog(false);
        }
        // Clears this flag on every start so it never outlives the process. isAtmMobileAuthFlow
        // reads the same flag.
        if (PreferencesHelper.isAtmMobileAuthFlow()) {
            PreferencesHelper.setAtmMobileAuthFlow(false);
        }

        Picasso.with(this).setIndicatorsEnabled(false);
        // Initialize cache for Hybrid Networking
        hybridNetworkUtilities = new HybridNetworkUtilities("MOD");
        DmfCacheManager hybridCache = hybridNetworkUtilities.cacheManager;
        try {
            // Installs a 10485760-byte (10 MiB) response cache in the "http" folder under the app
            // cache directory. On failure only a log line is written and responseCache is not
            // assigned.
            hybridCache.responseCache = HttpResponseCache.install(new File(getCacheDir(), "http"), 10485760L);
        } catch (IOException e) {
            Log.i("CACHE_ERR", "HTTP response cache installation failed:" + e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Loads the properties asset once per process and caches it in a static field. The Properties
     * object is assigned before the asset is opened, so if opening or loading fails it stays empty
     * rather than null. Lookups then return null and no reload is tried.
     */
    private String loadEnvironmentProperty(final String name) {
        // Load environment properties file
        if (ChaseApplication.environmentProperties == null)
                try {
                    final AssetManager assetManager = this.getAssets();

                    ChaseApplication.environmentProperties = new Properties();
                    try (final InputStream environmentPropertiesStream =
                            assetManager.open("environment_config.properties")) {
                        ChaseApplication.environmentProperties.load(environmentPropertiesStream);
                    }
                } catch (final Exception exception) {
                }

        // Handle load fails
        if (ChaseApplication.environmentProperties == null) {
            return null;
        }

        return ChaseApplication.environmentProperties.getProperty(name);
    }

    @Override
    public final String getEnvironmentName() {
        final SharedPreferences appSettings =
                this.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
        final String envNameKey = "CURRENT_ENVIRONMENT";
        // Defaults to "production" when no environment name is stored.
        String environmentName = "production";
        if (appSettings.contains(envNameKey)) {
            environmentName = appSettings.getString(envNameKey, null);
        }

        return environmentName;
    }

    @Override
    public final String getHostAndPort() {
        final SharedPreferences appSettings =
                this.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);

        // Null when no host is stored; getEnvironmentValue then leaves the host placeholder
        // untouched.
        return appSettings.getString("CURRENT_ENVIRONMENT_HOSTNAME", null);
    }

    @Override
    public final String getChannelId() {
        return "MOD";
    }

    @Override
    public final String getNoAccountsErrorMessage() {
        return getString(R.string.sig_error_no_accounts);
    }

    @Override
    public final String getAppBuildVersion() {
        return getString(R.string.app_build_version);
    }

    @Override
    public final String getAppVersion() {
        // Returns "0" if the package lookup fails.
        String versionName = "0";

        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        catch (NullPointerException e) {
        }

        return versionName;
    }

    @Override
    public final Date getCreationDate() {
        long time = -1;
        time = getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                .getLong("app_install_date", time);
        // Any stored value below 1, including the default -1, counts as missing, and the current
        // time is stored and returned. commit writes synchronously, so the date is on disk before
        // the method returns.
        if (time < 1) {
            Date date = new Date();
            time = date.getTime();
            SharedPreferences.Editor editor =
                    getSharedPreferences("application.preferences", Context.MODE_PRIVATE)
                            .edit();
            editor.putLong("app_install_date", time);
            editor.commit();
        }
        return new Date(time);
    }

    @Override
    public final String getSessionId() {
        // Formats the stored install date, so every call returns the same id, across launches too,
        // until app data is cleared.
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.S", Locale.US);
        return format.format(getCreationDate());
    }

    public final String getEnvironmentValue(final String environmentKey) {
        String envValue = null;

        // Recover environment settings
        final String baseKeyName = "environment";
        final String environmentName = this.getEnvironmentName();
        // Example: with environment "production" and key "loginUrl", the lookup key is
        // "environment.production.loginUrl". If that value contains "_HOST_AND_PORT_" and a host
        // is stored, each occurrence is replaced by the host; otherwise the value is returned as
        // read.
        final String fullKeyName = baseKeyName + "." + environmentName + "." + environmentKey;
        envValue = loadEnvironmentProperty(fullKeyName);
        final SharedPreferences appSettings =
                this.getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
        final String envNameKey = "CURRENT_ENVIRONMENT_HOSTNAME";
        final String serverName = appSettings.getString(envNameKey, null);
        if (envValue != null && serverName != null)
            envValue = envValue.replace("_HOST_AND_PORT_", serverName);

        return envValue;
    }

    public static void startSessionTimer(JPActivity activity) {
        SessionTimerTask.getInstance().attach(activity);
    }

    public static void detachSessionTimer() {
        SessionTimerTask.getInstance().detach();
    }

    public static AnalyticsFlushTask getAnalyticsFlushTaskInstance() {
        // Returns the task last passed to setAnalyticsFlushTask, or null before any call.
        return analyticsFlushTask;
    }

    public static void setAnalyticsFlushTask(final AnalyticsFlushTask task) {
        ChaseApplication.analyticsFlushTask = task;
    }

    @Override
    public final ChaseApplication getChaseApplication() {
        return instance;
    }

    @Override
    public final void resetInactivityTimer() {
        SessionTimerTask.getInstance().resetTimer();
    }

    @Override
    public final void recordTrackingData(final String url, final Hashtable<String, String> trackingData) {
        BehaviorAnalyticsAspect.aspectOf();
        // Only URLs containing "/gws/" are recorded; a null url throws NullPointerException here.
        if (url.contains("/gws/")) {
            AspectAnalyticsUtil.setBandwidthType();
            AspectAnalyticsUtil.addTrackingData(trackingData);
        }
    }

    public final void registerGcm(final boolean addAdditionalCondition) {
        // Does nothing when GCMRegistrar.checkDevice rejects the device. GCMIntentService then
        // never receives this application, so its onMessage and onUnregistered ignore incoming
        // events.
        if (canRegisterGcm()) {
            final String regId = GCMRegistrar.getRegistrationId(this);
            boolean registerNewId = false;
            if (addAdditionalCondition) {
                final SharedPreferences settings = getSharedPreferences("application.preferences", Context.MODE_PRIVATE);
                String lastAppVersionForGcmId =
                        settings.getString("gcmRegisteredInAppVersion", null);
                // Compares the current build version with the one GCMIntentService.onRegistered
                // stored after the last successful registration. A missing stored value also
                // forces a new registration.
                registerNewId = !(getString(R.string.app_build_version).equals(lastAppVersionForGcmId));
            }
            if (registerNewId || StringUtil.isEmpty(regId)) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            }
            // Gives GCMIntentService the application it forwards notifications to.
            GCMIntentService.setApplication(this);
        }
    }

    public final boolean canRegisterGcm() {
        // Only UnsupportedOperationException from GCMRegistrar.checkDevice maps to false; other exceptions
        // propagate.
        try {
            GCMRegistrar.checkDevice(this);
        } catch (final UnsupportedOperationException e) {
            return false;
        }

        return true;
    }

    @Override
    public final void onNotification(final Bundle alerts) {
        // Shows the notification first, then tells accountsActivity, if set, to refresh its alert
        // count.
        NotificationHelper.showNotification(alerts);
        if (accountsActivity != null) {
            accountsActivity.onAlertCountChanged();
        }
    }

    @Override
    public final InAuthScore getInAuthScore() {
        return inAuthScore;
    }

    public static boolean isSupportedDevice() {
        return true;
    }

    @Override
    public final String getUnableToConnectMessage() {
        return getString(com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
    }

    @Override
    public final String getDeviceLanguage() {
        return CoreUtil.getDeviceLanguage();
    }

    @Override
    public final CookieManager getCookieManager() {
        return cookieManager;
    }

    public static boolean hasBackCamera() {
        // Starts from true, and every exception also yields true, so only a completed scan that
        // finds no back-facing camera returns false. Example: a device reporting one front-facing
        // camera sets the flag to false, and the loop ends without finding a back camera.
        boolean hasBackCam = true;
        try {
            Class cameraClass = Class.forName("android.hardware.Camera");
            Method getNumberOfCamera = cameraClass.getMethod("getNumberOfCameras");
            int cameraCount = 0;
            if (null != getNumberOfCamera) {
                // Passing null as the argument array invokes the static, no-argument
                // getNumberOfCameras.
                cameraCount =
                        ((Integer) getNumberOfCamera.invoke(null, null)).intValue();
            }
            Class cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
            Object cameraInfoObj = null;
            if (null != cameraInfoClass) {
                cameraInfoObj = cameraInfoClass.newInstance();
            }
            Field facingField = null;
            if (null != cameraInfoObj) {
                facingField = cameraInfoObj.getClass().getField("facing");
            }
            Method getCameraInfo = cameraClass.getMethod("getCameraInfo", int.class,
                    cameraInfoClass);
            if ((null != getCameraInfo) && (null != cameraInfoClass) && (null != facingField)) {
                hasBackCam = false;
                for (int i = 0; i < cameraCount; i++) {
                    // The same CameraInfo object is refilled for each camera index.
                    getCameraInfo.invoke(null, i, cameraInfoObj);
                    int facing = facingField.getInt(cameraInfoObj);
                    if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        hasBackCam = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            hasBackCam = true;
        }
        return hasBackCam;
    }

    public static JPServiceRegistry getServiceRegistry() {
        return CoreUtil.getServiceRegistry();
    }

    public static int getScreenWidth() {
        return getInstance().getApplicationContext().getResources().
                getDisplayMetrics().widthPixels;
    }

    public static boolean isTabletLayout() {
        return getInstance().getResources().getBoolean(R.bool.is_tablet_layout);
    }

    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    public final boolean requiresReauthentication() {
        // Unlike hasAuthenticatedSession, this creates an empty session as a side effect when none
        // exists.
        if (session == null) {
            session = new Session();
        }

        Authentication authentication = session.authentication;
        boolean isAuthenticated = authentication != null && authentication.hasAuthToken();
        IProfile profile = session.profile;
        // Without a profile, the answer depends only on CoreUtil.isProfileEnabled.
        if (profile == null) {
            return CoreUtil.isProfileEnabled();
        }

        boolean isAlertPreviewCard =
                (profile.isAlertsEnabled() && !PreferencesHelper.isAccountPreviewDisabledForAllUsers());
        boolean isOnboarding = profile.isOnboarded();
        boolean isFingerprintSupported = true;
        try {
            isFingerprintSupported = FingerprintUtil.isFingerprintAvailable(this);
        } catch (RuntimeException e) {
            // assume support when the check fails
        }
        // Fingerprint sign-in counts only while there is no auth token.
        boolean isFingerprint =
                profile.isPrivacyAccepted() && isFingerprintSupported &&
                        PreferencesHelper.isAndroidFingerprintEnabled() && !isAuthenticated;
        boolean isVerifyMfa = profile.isAccessible();
        // Any single condition is enough to require reauthentication. Example: a profile for which
        // every check is false except isOnboarded still returns true.
        return (CoreUtil.isProfileEnabled() || isVerifyMfa || isFingerprint || isAlertPreviewCard || isOnboarding);

    }

    public static boolean isAtmMobileAuthFlow() {
        return PreferencesHelper.isAtmMobileAuthFlow();
    }

    public static void setAtmMobileAuthFlow(boolean atmMobileAuthFlow) {
        PreferencesHelper.setAtmMobileAuthFlow(atmMobileAuthFlow);
    }

    /**
     * True in the private banking build, whose channel id is "PBD".
     */
    public final boolean isPrivateBanking() {
        return "PBD".equals(getChannelId());
    }

    public static boolean isSmallScreen() {
        // Masks screenLayout down to its size bits and matches only the small size class, so
        // normal, large and xlarge all return false.
        return (getInstance().getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) == android.content.res.Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * True when the small background images are to be used: on phones, not on tablet layouts.
     */
    public static boolean useSmallImages() {
        return !isTabletLayout();
    }

    /**
     * Screenshots are allowed only in beta builds; release builds keep FLAG_SECURE on balances.
     */
    public static boolean isScreenCaptureAllowed() {
        return isBetaBuild();
    }

    public static void logScreenView(JPActivity activity) {
        BehaviorAnalyticsAspect.trackActivity(activity);
    }

    public static boolean isBetaBuild() {
        // The flag is tested in a fixed literal, so the result is fixed for a build;
        // isScreenCaptureAllowed depends on it.
        return StringUtil.containsFlag("mobileapp", "Beta");
    }
}
