/*
 * Collects device, OS, display, storage and app facts for a crash report, each through its own
 * getter that reads Android framework services or Build constants. Callers get the single enum
 * instance through getInstance, which must run before any getter because it fills the util helper,
 * version info, runtime and logger fields the getters use. Getters that need a Context take the
 * Application held by DmfCrashAnalytics, so that must be set up first. Configuration, Display and
 * DisplayMetrics are fetched on first use and cached in fields for later calls, and the metrics
 * are read from the cached display. Failures in optional probes are logged and replaced with
 * fallbacks such as "NA".
 */
package com.braletec.mob.dmf.cax.util;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import com.braletec.mob.dmf.cax.domain.ExternalStorageDirs;
import com.braletec.mob.dmf.cax.domain.StackTrace;
import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.google.common.base.Throwables;

import java.io.File;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Enum containing helper methods for building the crash information to be sent to the crash endpoint.
 */
public enum CrashReportBuilderHelper implements GenConst {

    /**
     * The only instance, so the fields below are state shared by every caller of getInstance.
     */
    INSTANCE;

    // General Dmf variables
    private GenDmfUtilHelper utilHelper;
    /**
     * Overwritten on every findAppVersionInfo call, so it holds whatever the util helper last
     * returned.
     */
    private AppVersionInfo appVersionInfo;
    /**
     * JVM runtime used by the three heap getters; all their values are in bytes.
     */
    private Runtime runtime;
    // Lazily cached device attributes
    private Configuration configurationState;
    /**
     * Set by buildDeviceDisplay on first use and reused by every display and metrics getter after
     * that.
     */
    private Display displayForDevice;
    private DisplayMetrics displayMetrics;
    // Dmf logger for exceptions
    private CaxLogger logger;

    /**
     * Reassigns all four dependency fields on every call, not only the first, so each caller sees
     * the current helper and logger singletons.
     */
    public static final CrashReportBuilderHelper getInstance() {
        INSTANCE.utilHelper = GenDmfUtilHelper.getInstance();
        // Must follow the utilHelper assignment, because findAppVersionInfo reads utilHelper and
        // would fail on a null field otherwise.
        INSTANCE.appVersionInfo = INSTANCE.findAppVersionInfo();
        INSTANCE.runtime = Runtime.getRuntime();
        INSTANCE.logger = CaxLogger.getInstance();
        return INSTANCE;
    }

    /**
     * Delegates hashing to the util helper; NoSuchAlgorithmException comes from there when the
     * digest algorithm is unavailable.
     */
    public final String buildStackTraceErrorHash(final Throwable caught) throws NoSuchAlgorithmException {
        return utilHelper.buildStackTraceErrorHash(caught);
    }

    /**
     * Search the integer flags for specific labeled flags
     *
     * @param flagsHash all known flags
     * @param allFlags  flag as integer
     * @return the flag labels as a '+' separated string
     */
    private String findActiveFlags(final SparseArray<String> flagsHash, final int allFlags) {
        // Joins the labels of every key whose bits overlap allFlags; e.g. keys 1 to "A", 2 to "B",
        // 4 to "C" with allFlags 5 give "A+C".
        final StringBuilder flags = new StringBuilder();
        int sharedBits;
        for (int i = 0; i < flagsHash.size(); i++) {
            // The label is looked up by the overlapping bits rather than by the key, so a
            // single-bit key maps to its own label.
            if ((sharedBits = allFlags & flagsHash.keyAt(i)) > 0) {
                if (flags.length() > 0) {
                    flags.append('+');
                }
                flags.append(flagsHash.get(sharedBits));
            }
        }
        return flags.toString();
    }

    /**
     * Re-fetches on every call, so getters that call it always read fresh version info instead of
     * the value captured in getInstance.
     */
    public final AppVersionInfo findAppVersionInfo() {
        appVersionInfo = utilHelper.findAppVersionInfo();
        return appVersionInfo;
    }

    public final long findMemAppTotal() {
        return runtime.totalMemory();
    }

    public final long findMemAppMax() {
        return runtime.maxMemory();
    }

    /**
     * Free memory is measured inside the heap already allocated (findMemAppTotal), not against the
     * maximum heap.
     */
    public final long findMemAppAvailable() {
        return runtime.freeMemory();
    }

    /**
     * Uses the root cause's toString when the throwable has a cause chain, otherwise the throwable
     * itself.
     */
    public final String buildStackTraceErrorMessage(final Throwable caught) {
        return DmfExceptionUtils.getMessageFromStackTrace(caught);
    }

    public final String buildErrorFunction(final Throwable caught) {
        // Picks the last frame of the root cause whose text contains the app package name and
        // formats it as the part after the package name up to "(", a colon, and the line number;
        // returns null when no frame matches.
        return DmfExceptionUtils.getClassNameFromStackTrace(findAppVersionInfo().getPackageName(), caught);
    }

    public final String findAppStartDate() {
        // The start calendar is recorded by DmfCrashAnalytics; the date is formatted by the util
        // helper.
        final Calendar appStartCal = DmfCrashAnalytics.getInstance().getAppStartCal();
        final Date appStartDate = appStartCal.getTime();
        return utilHelper.formatDate(appStartDate);
    }

    public final String findRelease() {
        return Build.VERSION.RELEASE;
    }

    public final String findCodeName() {
        return Build.VERSION.CODENAME;
    }

    public final String findIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public final int findSdkNumber() {
        return Build.VERSION.SDK_INT;
    }

    public final String findSecurityPatch() {
        String securityPatch = "NA";
        try {
            // Catching Throwable covers platforms where this Build field does not exist, which
            // raises an Error rather than an Exception; the result then stays "NA".
            securityPatch = Build.VERSION.SECURITY_PATCH;
        }
        catch ( Throwable e ) {
            CaxLogger.getInstance().e( e );
        }
        return securityPatch;
    }

    final List<StackTrace> buildStackTraceElements() {
        return new ArrayList<StackTrace>();
    }

    /**
     * Guava renders the full trace, including each "Caused by" section, as one string.
     */
    public final String buildExpandedStackTraceString(final Throwable caught) {
        return Throwables.getStackTraceAsString(caught);
    }

    //
    // Specification Attributes
    //

    public final String findAppName() {
        final ApplicationInfo info = findAppVersionInfo().getApplicationInfo();
        final PackageManager pm = findPackageManager();
        // Stays empty when either the application info or the package manager is missing, so the
        // result is never null.
        CharSequence label = "";
        if ((info != null) && (pm != null)) {
            label = info.loadLabel(pm);
        }
        return label.toString();
    }

    public final String findAppLanguage() {
        // The language name is shown in the default display locale, e.g. "English" for an English
        // device locale.
        return Locale.getDefault().getDisplayLanguage();
    }

    public final String findAppVersion() {
        // String concatenation turns the numeric version code into text, e.g. 42 becomes "42".
        return "" + findAppVersionInfo().getVersionCode();
    }

    public final String findPlatform() {
        return findAppVersionInfo().getClientType();
    }

    public final String findSpecificationId() {
        final Context context = findContext();
        // ANDROID_ID is read from secure settings through the app's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final String findSpecificationMake() {
        return Build.MANUFACTURER;
    }

    public final String findSpecificationModel() {
        return Build.MODEL;
    }

    public final String findSpecificationModelVersion() {
        // Reads the same constant as findRelease.
        return Build.VERSION.RELEASE;
    }

    public final String findSpecificationOs() {
        String val = "NA";
        try {
            val = Build.VERSION.BASE_OS;
        }
        catch ( final Throwable t ) {
            logger.e( t );
        }
        // An empty BASE_OS is also reported as "NA", so this getter never returns an empty string.
        if ( StringUtils.isEmpty( val ) ) {
            val = "NA";
        }
        return val;
    }

    public final String findSpecificationOsVersion() {
        return Build.VERSION.CODENAME;
    }

    public final String findSpecificationOsVersionBuild() {
        // Reads the same constant as findSpecificationOsVersion and findCodeName.
        return Build.VERSION.CODENAME;
    }

    public final String findSpecificationHardware() {
        return Build.HARDWARE;
    }

    public final String findSpecificationBuildUuid() {
        return Build.ID;
    }

    //
    // State Attributes
    //

    public final Configuration findConfigurationState() {
        // Reads the Configuration from resources only once; every state getter below then reads
        // the same cached object.
        configurationState = (configurationState == null ? buildConfigurationState() : configurationState);
        return configurationState;
    }

    private Configuration buildConfigurationState() {
        final Context context = findContext();
        return context.getResources().getConfiguration();
    }

    /**
     * Returns the same field as findStateScreenHeightDp; the compat width getters likewise mirror
     * their non-compat twins.
     */
    public final int findStateCompatScreenHeightDp() {
        return findConfigurationState().screenHeightDp;
    }

    public final int findStateCompatScreenWidthDp() {
        return findConfigurationState().screenWidthDp;
    }

    public final int findStateCompatSmallestScreenWidthDp() {
        return findConfigurationState().smallestScreenWidthDp;
    }

    public final int findStateDensityDpi() {
        return findConfigurationState().densityDpi;
    }

    public final float findStateFontScale() {
        return findConfigurationState().fontScale;
    }

    public final int findStateHardKeyboardHidden() {
        return findConfigurationState().hardKeyboardHidden;
    }

    public final int findStateKeyboard() {
        return findConfigurationState().keyboard;
    }

    public final int findStateKeyboardHidden() {
        return findConfigurationState().keyboardHidden;
    }

    public final String findStateLocale() {
        // Locale.toString gives language and country joined by an underscore, e.g. "en_US".
        return findConfigurationState().locale.toString();
    }

    public final int findStateMcc() {
        // Configuration uses 0 for the mobile country code when none is known.
        return findConfigurationState().mcc;
    }

    public final int findStateMnc() {
        return findConfigurationState().mnc;
    }

    public final int findStateNavigation() {
        return findConfigurationState().navigation;
    }

    public final int findStateNavigationHidden() {
        return findConfigurationState().navigationHidden;
    }

    public final int findStateOrientation() {
        return findConfigurationState().orientation;
    }

    public final int findStateScreenHeightDp() {
        return findConfigurationState().screenHeightDp;
    }

    public final int findStateScreenLayout() {
        return findConfigurationState().screenLayout;
    }

    public final int findStateScreenWidthDp() {
        return findConfigurationState().screenWidthDp;
    }

    public final int findStateSmallestScreenWidthDp() {
        return findConfigurationState().smallestScreenWidthDp;
    }

    public final int findStateTouchscreen() {
        return findConfigurationState().touchscreen;
    }

    public final int findStateUiMode() {
        return findConfigurationState().uiMode;
    }

    public final boolean findStateGpsStatus() {
        final Context context = findContext();
        final LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        boolean status = false;
        try {
            // Any failure, including a missing location service, is logged and reported as GPS
            // disabled.
            status = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }
        catch ( final Throwable t ) {
            logger.e( t );
        }
        return status;
    }

    public final String findStateConnection() {
        String val = "NA";
        final ConnectivityManager connectivityManager = findConnectivityManager();
        // Without the network-state permission, the result stays "NA" and the connectivity manager
        // is never queried.
        if ( hasNetworkStateAccessPermission() ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                try {
                    // Walks every network the system knows about, not only the default one, so
                    // several transports can be reported at once.
                    for ( final Network network : connectivityManager.getAllNetworks() ) {
                        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo( network );
                        if ( networkInfo.isConnectedOrConnecting() ) {
                            // drop the "NA" placeholder once a connected network is found
                            val = ("NA".equals( val ) ? "" : val) + networkInfo.getTypeName() + " ";
                        }
                    }
                }
                catch ( Throwable t ) {
                    logger.e( t );
                }
            }
            else {
                // Before Lollipop only the active network is checked; no active network gives an
                // empty string rather than "NA".
                NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
                if ( currentNetwork != null ) {
                    val = currentNetwork.getTypeName();
                }
                else {
                    val = "";
                }
            }
        }
        return val;
    }

    private boolean hasNetworkStateAccessPermission() {
        return utilHelper.hasNetworkStateAccessPermission();
    }

    private ConnectivityManager findConnectivityManager() {
        final Context context = findContext();
        return (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
    }

    public final String findStateAppRunningState() {
        // The empty start value marks that no error occurred, so the later check can tell a failed
        // probe from a good one.
        String val = "";
        boolean isInBackground = false;
        try {
            isInBackground = isAppInBackground( findContext() );
        }
        catch ( final Throwable t ) {
            // A failed probe yields "UNKNOWN", which skips the background or foreground choice
            // below.
            val = "UNKNOWN";
            logger.e( t );
        }

        if ( StringUtils.isEmpty( val ) ) {
            if ( isInBackground ) {
                val = "BACKGROUND";
            }
            else {
                val = "FOREGROUND";
            }
        }
        return val;
    }

    public final String findStateBatteryLevel() {
        Float batteryValue;
        final Context context = findContext();
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast.
        final Intent batteryStatus = context.registerReceiver( null, new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) );
        int level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
        int scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
        // The level is scaled to a percentage, e.g. level 45 with scale 50 gives 90.0 and the
        // string "90.0".
        batteryValue = (level / (float) scale) * 100;
        return Float.toString( batteryValue );
    }

    //
    // Device Attributes
    //

    public final Display findDeviceDisplay() {
        // The display is looked up once and cached; buildDeviceDisplay also writes the field
        // itself.
        displayForDevice = (displayForDevice == null ? buildDeviceDisplay() : displayForDevice);
        return displayForDevice;
    }

    private Display buildDeviceDisplay() {
        final Context context = findContext();
        // Below API 17 the window manager's default display is used; from API 17 on, the first
        // entry from the display manager is used.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            final WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
            displayForDevice = wm.getDefaultDisplay();
        }
        else {
            final DisplayManager dm = (DisplayManager) context.getSystemService( Context.DISPLAY_SERVICE );
            displayForDevice = dm.getDisplays()[0];
        }
        return displayForDevice;
    }

    public final String findDisplayFlags() {
        final SparseArray<String> dumpFlags = new SparseArray<String>();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            final Display display = findDeviceDisplay();
            final int flags = display.getFlags();
            // Reads the public FLAG_ constants of the display class by reflection to build a
            // value-to-name table for findActiveFlags.
            final Field[] fields = display.getClass().getFields();
            for ( Field field : fields ) {
                final String fieldName = field.getName();
                if ( fieldName.startsWith( "FLAG_" ) ) {
                    try {
                        // Passing null reads the static field value; a field that cannot be read
                        // is skipped and its flag goes unnamed.
                        dumpFlags.put( field.getInt( null ), fieldName );
                    }
                    catch ( IllegalAccessException ignored ) {
                    }
                }
            }
            return findActiveFlags( dumpFlags, flags );
        }
        else {
            // Below API 17 display flags cannot be read, so null is returned instead of a string.
            return null;
        }
    }

    public final int findDisplayHeight() {
        return findDeviceDisplay().getHeight();
    }

    public final String findDisplayName() {
        // Display names need API 17, so older platforms report "NA".
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? findDeviceDisplay().getName() : "NA");
    }

    public final int findDisplayPixelFormat() {
        return findDeviceDisplay().getPixelFormat();
    }

    public final int[] findDisplayRectSize() {
        final int[] sizes = new int[4];
        final Display display = findDeviceDisplay();
        final Rect size = new Rect();
        display.getRectSize( size );
        // Array layout is top, left, width, height, in pixels.
        sizes[0] = size.top;
        sizes[1] = size.left;
        sizes[2] = size.width();
        sizes[3] = size.height();
        return sizes;
    }

    public final double findDisplayRefreshRate() {
        final Display display = findDeviceDisplay();
        // The refresh rate is passed to the util helper's truncateDouble with a precision argument
        // of 2.
        return utilHelper.truncateDouble( display.getRefreshRate(), 2 );
    }

    public final int findDisplayRotation() {
        return findDeviceDisplay().getRotation();
    }

    public final int findDisplayWidth() {
        return findDeviceDisplay().getWidth();
    }

    public final int[] findCurrentSizeRangeSmallest() {
        final int[] sizes = new int[2];
        // Below API 16 the size range is not read and both entries stay 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            final Display display = findDeviceDisplay();
            final Point point = new Point();
            // getCurrentSizeRange fills both points; only the smallest is kept here, and the
            // second point is discarded.
            display.getCurrentSizeRange( point, new Point() );
            sizes[0] = point.x;
            sizes[1] = point.y;
        }
        return sizes;
    }

    public final int[] findCurrentSizeRangeLargest() {
        final int[] sizes = new int[2];
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            final Display display = findDeviceDisplay();
            final Point smallest = new Point();
            final Point largest = new Point();
            // Only the largest point is kept, as width then height.
            display.getCurrentSizeRange( smallest, largest );
            sizes[0] = largest.x;
            sizes[1] = largest.y;
        }
        return sizes;
    }

    //
    // Metrics Attributes
    //

    private DisplayMetrics findDisplayMetrics() {
        // Metrics are built once from the cached display and reused by every metrics getter.
        displayMetrics = (displayMetrics == null ? buildDisplayMetrics() : displayMetrics);
        return displayMetrics;
    }

    private DisplayMetrics buildDisplayMetrics() {
        // Also assigns the field, so the cache is filled whether or not the caller stores the
        // result.
        displayMetrics = new DisplayMetrics();
        findDeviceDisplay().getMetrics( displayMetrics );
        return displayMetrics;
    }

    public final float findMetricsDensity() {
        return findDisplayMetrics().density;
    }

    public final int findMetricsDensityDpi() {
        return findDisplayMetrics().densityDpi;
    }

    public final float findMetricsScaledDensity() {
        return findDisplayMetrics().scaledDensity;
    }

    public final int findMetricsWidthPixels() {
        return findDisplayMetrics().widthPixels;
    }

    public final int findMetricsHeightPixels() {
        return findDisplayMetrics().heightPixels;
    }

    public final float findMetricsXdpi() {
        return findDisplayMetrics().xdpi;
    }

    public final float findMetricsYdpi() {
        return findDisplayMetrics().ydpi;
    }

    //
    // Environment attributes
    //

    public final String findEnvironmentDataDirectory() {
        String val = "";
        final ApplicationInfo info = findAppVersionInfo().getApplicationInfo();
        // Falls back to an empty string when the version info carries no application info.
        if ( info != null ) {
            val = info.dataDir;
        }
        return val;
    }

    public final String findEnvironmentDownloadCacheDirectory() {
        return Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * Each entry is the app-specific external directory for one media type, with an empty string
     * where it is unavailable.
     */
    public final ExternalStorageDirs findEnvironmentExternalStorageDirs() throws DmfCaxException {
        final String musicDir = findDirAbsPath( Environment.DIRECTORY_MUSIC );
        final String podcastsDir = findDirAbsPath( Environment.DIRECTORY_PODCASTS );
        final String ringtonesDir = findDirAbsPath( Environment.DIRECTORY_RINGTONES );
        final String alarmsDir = findDirAbsPath( Environment.DIRECTORY_ALARMS );
        final String notificationsDir = findDirAbsPath( Environment.DIRECTORY_NOTIFICATIONS );
        final String picturesDir = findDirAbsPath( Environment.DIRECTORY_PICTURES );
        final String moviesDir = findDirAbsPath( Environment.DIRECTORY_MOVIES );

        return new ExternalStorageDirs( musicDir, podcastsDir, ringtonesDir, alarmsDir, notificationsDir, picturesDir, moviesDir );
    }

    private String findDirAbsPath(final String dirName) {
        final Context context = findContext();
        // getExternalFilesDir returns null when external storage is not available, which this
        // helper maps to an empty string.
        final File directory = context.getExternalFilesDir( dirName );
        String val = "";
        if ( directory != null ) {
            val = directory.getAbsolutePath();
        }
        return val;
    }

    public final String findEnvironmentExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public final String findEnvironmentRootDirectory() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    public final String findEnvironmentSecureDataDirectory() {
        final Context context = findContext();
        // Reads the application info straight from the Context instead of through the version info
        // used by findEnvironmentDataDirectory.
        final ApplicationInfo info = context.getApplicationInfo();
        return info.dataDir;
    }

    public final String findEnvironmentStorageDirectory() {
        // Returns the system data directory, not the app's own data directory.
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public final boolean findEnvironmentEncryptedFilesystemEnabled() {
        boolean val = false;
        final Context context = findContext();
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService( Context.DEVICE_POLICY_SERVICE );
        final int status = devicePolicyManager.getStorageEncryptionStatus();
        // Encryption that is active or still being activated both count as enabled; any other
        // status gives false.
        if ( status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING ) {
            val = true;
        }
        else if ( status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE ) {
            val = true;
        }
        return val;
    }

    public final boolean findEnvironmentExternalStorageEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    public final boolean findEnvironmentExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    // Utility methods
    private Context findContext() {
        // Every Context-based getter depends on DmfCrashAnalytics already holding the Application.
        return DmfCrashAnalytics.getInstance().getApplication();
    }

    private boolean isAppInBackground(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        // Starts as true, so the app counts as foreground only when a check below finds its
        // package.
        boolean isInBackground = true;
        // Above API 20, scans running processes for one with foreground importance whose package
        // list includes this app.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for ( ActivityManager.RunningAppProcessInfo processInfo : runningProcesses ) {
                if ( processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
                    for ( String activeProcess : processInfo.pkgList ) {
                        if ( activeProcess.equals( context.getPackageName() ) ) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        else {
            // On API 20 and below, only the package of the top activity of the most recent task is
            // compared.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks( 1 );
            ComponentName componentInfo = taskInfo.get( 0 ).topActivity;
            if ( componentInfo.getPackageName().equals( context.getPackageName() ) ) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    private PackageManager findPackageManager() {
        final DmfCrashAnalytics instance = DmfCrashAnalytics.getInstance();
        // Goes through the Application's base context to get the package manager.
        return instance.getApplication().getBaseContext().getPackageManager();
    }

    //
    // Features attributes
    //

    public final boolean findFeaturesHasNfc() {
        final PackageManager pm = findPackageManager();
        // Each feature getter asks the package manager whether the device declares one system
        // feature; all of them follow this pattern.
        return pm.hasSystemFeature( PackageManager.FEATURE_NFC );
    }

    public final boolean findFeaturesHasNfcHce() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_NFC_HOST_CARD_EMULATION );
    }

    public final boolean findFeaturesHasTouchScreen() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN );
    }

    public final boolean findFeaturesHasBluetooth() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH );
    }

    public final boolean findFeaturesHasBluetoothLe() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE );
    }

    public final boolean findFeaturesHasAccelerometer() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_SENSOR_ACCELEROMETER );
    }

    public final boolean findFeaturesHasMultitouch() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH );
    }

    public final boolean findFeaturesHasAutofocus() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA_AUTOFOCUS );
    }

    public final boolean findFeaturesHasScreenPortrait() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_SCREEN_PORTRAIT );
    }

    public final boolean findFeaturesHasMicrophone() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_MICROPHONE );
    }

    public final boolean findFeaturesHasSensorCompass() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_SENSOR_COMPASS );
    }

    public final boolean findFeaturesHasCamera() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA );
    }

    public final boolean findFeaturesHasLandscape() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_SCREEN_LANDSCAPE );
    }

    public final boolean findFeaturesHasCameraAny() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
    }

    public final boolean findFeaturesHasTouchscreenMultitouchDistinct() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT );
    }

    public final boolean findFeaturesHasLocationNetwork() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_LOCATION_NETWORK );
    }

    public final boolean findFeaturesHasLocation() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_LOCATION );
    }

    public final boolean findFeaturesHasHomeScreen() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_HOME_SCREEN );
    }

    public final boolean findFeaturesHasWebView() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_WEBVIEW );
    }

    public final boolean findFeaturesHasConnectionService() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_CONNECTION_SERVICE );
    }

    public final boolean findFeaturesHasWifi() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_WIFI );
    }

    public final boolean findFeaturesHasWifiDirect() {
        final PackageManager pm = findPackageManager();
        return pm.hasSystemFeature( PackageManager.FEATURE_WIFI_DIRECT );
    }

}
