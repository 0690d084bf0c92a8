/*
 * Assembles a crash report for a throwable and the thread it happened on, then serializes it to
 * pretty-printed JSON with Gson. buildJsonCrashReport drives a top-down chain: one Event named
 * "log-crash-android" holding an App and a Payload, the Payload wrapping Data, and the Data
 * wrapping a Message built from SDK, device, environment, memory, custom data and error details.
 * The raw values come from CrashReportBuilderHelper, with the timestamps formatted by
 * GenDmfUtilHelper; getInstance() stores both helpers in the enum's shared fields, so it must run
 * before any build method. The Gson instance is created once and cached in the same singleton.
 */
package com.braletec.mob.dmf.cax.util;

import android.util.Log;

import com.braletec.mob.dmf.cax.domain.AndroidFeatures;
import com.braletec.mob.dmf.cax.domain.App;
import com.braletec.mob.dmf.cax.domain.CurrentSizeRange;
import com.braletec.mob.dmf.cax.domain.Data;
import com.braletec.mob.dmf.cax.domain.Device;
import com.braletec.mob.dmf.cax.domain.Display;
import com.braletec.mob.dmf.cax.domain.DmfCrashReport;
import com.braletec.mob.dmf.cax.domain.Environment;
import com.braletec.mob.dmf.cax.domain.Event;
import com.braletec.mob.dmf.cax.domain.ExternalStorageDirs;
import com.braletec.mob.dmf.cax.domain.Memory;
import com.braletec.mob.dmf.cax.domain.Message;
import com.braletec.mob.dmf.cax.domain.Metrics;
import com.braletec.mob.dmf.cax.domain.Payload;
import com.braletec.mob.dmf.cax.domain.Sdk;
import com.braletec.mob.dmf.cax.domain.Specification;
import com.braletec.mob.dmf.cax.domain.State;
import com.braletec.mob.dmf.cax.handle.CustomData;
import com.braletec.mob.dmf.cax.handle.DmfCrashAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Its fields are shared by every caller and are reassigned on each getInstance() call, so the
 * whole process uses one set of helpers.
 */
public enum CrashReportBuilder implements GenConst {
    INSTANCE;

    private CrashReportBuilderHelper builderHelper;
    private GenDmfUtilHelper utilHelper;
    private Gson prettyGson;

    /**
     * Reassigns both helpers on every call, not just the first; reaching INSTANCE directly without
     * this call leaves them null, and any build method that uses them throws a
     * NullPointerException.
     */
    public static CrashReportBuilder getInstance() {
        INSTANCE.builderHelper = CrashReportBuilderHelper.getInstance();
        INSTANCE.utilHelper = GenDmfUtilHelper.getInstance();
        return INSTANCE;
    }

    public final String buildJsonCrashReport(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        final DmfCrashReport crashReport = buildDmfCrashReport(throwable, thread);
        // Built on first use and reused for later reports.
        final Gson prettyGson = findPrettyGson();

        String json;
        if (crashReport == null) {
            json = prettyGson.toJson(JsonNull.INSTANCE);
        } else {
            // Passing the runtime class makes Gson serialize the fields of the actual report type.
            json = prettyGson.toJson(crashReport, crashReport.getClass());
        }
        // Writes the whole JSON to logcat under the tag GSON-PRETTY1 through android.util.Log
        // directly, so CaxLogger's debug switch does not silence it.
        Log.d("GSON-PRETTY1",json);
        return json;
    }

    public final DmfCrashReport buildDmfCrashReport(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        // Each call yields a fresh report and adds a one-element event list built from the given
        // throwable and thread.
        final DmfCrashReport report = new DmfCrashReport();
        report.addEvents(buildEvents(throwable, thread));
        return report;
    }

    /**
     * Create a list of events
     *
     * @param throwable Throwable
     * @param thread       Thread
     * @return List
     * @throws DmfCaxException
     */
    private List<Event> buildEvents(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        final Event event = buildEvent(throwable, thread);
        final List<Event> events = new LinkedList<Event>();
        events.add(event);
        return events;
    }

    private Event buildEvent(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        // The App is built before the payload, so a DmfCaxException from the app lookups stops the
        // build before any crash data is gathered.
        final App app = buildApp();
        final Payload payload = buildPayload(throwable, thread);
        return new Event("log-crash-android", app, payload);
    }

    public final App buildApp() throws DmfCaxException {
        // The four lookups are passed positionally in the order the App constructor takes them:
        // name, language, version, platform.
        final String name = builderHelper.findAppName();
        final String language = builderHelper.findAppLanguage();
        final String version = builderHelper.findAppVersion();
        final String platform = builderHelper.findPlatform();
        return new App(name,language,version,platform);
    }

    private Payload buildPayload(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        final String reporter = "AndDmfCrashReporter";
        // Formatted here at build time; buildData takes its own new Date() afterwards, so the two
        // timestamps can differ by the time spent gathering data.
        final String timestamp = utilHelper.formatDate(new Date());
        final Data data = buildData(throwable, thread);
        return new Payload(reporter,timestamp,data);
    }

    private Data buildData(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        // The app start date comes from the helper, while timestamp (the crash date) is the time of
        // building; type is always FATAL.
        final String appStartDate = builderHelper.findAppStartDate();
        final String timestamp = utilHelper.formatDate(new Date());
        final String type = "FATAL";
        final Message message = buildMessage(throwable, thread);
        return new Data(type,appStartDate,timestamp,message);
    }

    /**
     * Aka error message
     *
     * @param throwable Throwable
     * @param thread       Thread
     * @return Message
     * @throws DmfCaxException
     */
    public final Message buildMessage(Throwable throwable, Thread thread) throws DmfCaxException, NoSuchAlgorithmException {
        // Sections are built in this fixed order, and an exception from any of them aborts the
        // whole message; nothing partial is returned.
        final Sdk sdk = buildSdk();
        final Device device = buildDevice(thread);
        final Environment environment = buildEnvironment();
        final Memory memory = buildMemory();
        final List<CustomData.KeyValue> customData = buildCustomDataList();
        // Hash and message are both derived from the same throwable by the helper; the hash path
        // declares NoSuchAlgorithmException, which is why every caller up to buildJsonCrashReport
        // declares it too.
        final String errorHash = buildErrorHash(throwable);
        final String errorMessage = builderHelper.buildStackTraceErrorMessage(throwable);
        final String errorFunction = builderHelper.buildErrorFunction(throwable);
        // The last argument hands the throwable's cause chain, as listed by
        // ExceptionUtils.getThrowableList (the throwable first, then each cause), to
        // DmfExceptionUtils, which combines their stack elements.
        return new Message(sdk,device,environment,memory,customData,errorHash,errorMessage,errorFunction,
                DmfExceptionUtils.combineStackElementsOfThrowable(ExceptionUtils.getThrowableList(throwable)));
    }

    public final Sdk buildSdk() throws DmfCaxException {
        // Arguments are positional and the Sdk constructor order differs from the lookup order:
        // the release goes third, after codeName and incremental.
        final String release = builderHelper.findRelease();
        final String codeName = builderHelper.findCodeName();
        final String incremental = builderHelper.findIncremental();
        final int number = builderHelper.findSdkNumber();
        final String patch = builderHelper.findSecurityPatch();
        return new Sdk(codeName,incremental,release,number,patch);
    }

    /**
     * The thread is needed only for its name in the state section; the other three parts come from
     * the helper alone.
     */
    public final Device buildDevice(Thread thread) throws DmfCaxException {
        final Specification specification = buildSpecification();
        final State state = buildState(thread);
        final Display display = buildDisplay();
        final AndroidFeatures androidFeatures = buildFeatures();
        return new Device(specification,state,display,androidFeatures);
    }

    public final Specification buildSpecification() throws DmfCaxException {
        // Nine values are passed positionally, most of them Strings, so swapping two lookups would
        // still compile but would put values in the wrong fields.
        final String androidId = builderHelper.findSpecificationId();
        final String androidMake = builderHelper.findSpecificationMake();
        final String androidModel = builderHelper.findSpecificationModel();
        final String androidModelVersion = builderHelper.findSpecificationModelVersion();
        final String androidOs = builderHelper.findSpecificationOs();
        final String androidOsVersion = builderHelper.findSpecificationOsVersion();
        final String androidOsVersionBuild = builderHelper.findSpecificationOsVersionBuild();
        final String androidHardware = builderHelper.findSpecificationHardware();
        final String androidHardwareUuid = builderHelper.findSpecificationBuildUuid();
        return new Specification(androidId,androidMake,androidModel,androidModelVersion,androidOs,androidOsVersion,androidOsVersionBuild,androidHardware,androidHardwareUuid);
    }

    public final State buildState(Thread thread) throws DmfCaxException {
        // Twenty-five values go into State by position, mostly ints, so an order mistake compiles
        // without error and puts values in the wrong fields.
        final int configCompatScreenHeightDp = builderHelper.findStateCompatScreenHeightDp();
        final int configCompatScreenWidthDp = builderHelper.findStateCompatScreenWidthDp();
        final int configSmallestScreenWidthDp = builderHelper.findStateCompatSmallestScreenWidthDp();
        final int configDensityDpi = builderHelper.findStateDensityDpi();
        final float configFontScale = builderHelper.findStateFontScale();
        final int configHardKeyboardHidden = builderHelper.findStateHardKeyboardHidden();
        final int configKeyboard = builderHelper.findStateKeyboard();
        final int configKeyboardHidden = builderHelper.findStateKeyboardHidden();
        final String configLocale = builderHelper.findStateLocale();
        final int configMcc = builderHelper.findStateMcc();
        final int configMnc = builderHelper.findStateMnc();
        final int configNavigation = builderHelper.findStateNavigation();
        final int configNavigationHidden = builderHelper.findStateNavigationHidden();
        final int configOrientation = builderHelper.findStateOrientation();
        final int configScreenHeightDp = builderHelper.findStateScreenHeightDp();
        final int configScreenLayout = builderHelper.findStateScreenLayout();
        final int configScreenWidthDp = builderHelper.findStateScreenWidthDp();
        final int configSmallestScreenWidth = builderHelper.findStateSmallestScreenWidthDp();
        final int configTouchscreen = builderHelper.findStateTouchscreen();
        final int configUiMode = builderHelper.findStateUiMode();
        final boolean gps = builderHelper.findStateGpsStatus();
        final String connection = builderHelper.findStateConnection();
        // The only value not taken from the helper: the name of the thread that threw, e.g. "main"
        // for a crash on the UI thread.
        final String threadName = thread.getName();
        final String runningState = builderHelper.findStateAppRunningState();
        final String batteryLevel = builderHelper.findStateBatteryLevel();
        return new State(configCompatScreenHeightDp,configCompatScreenWidthDp,configSmallestScreenWidthDp,configDensityDpi,
                configFontScale,configHardKeyboardHidden,configKeyboard,configKeyboardHidden,configLocale,configMcc,configMnc,
                configNavigation,configNavigationHidden,configOrientation,configScreenHeightDp,configScreenLayout,
                configScreenWidthDp,configSmallestScreenWidth,configTouchscreen,configUiMode,gps,connection,threadName,
                runningState,batteryLevel);
    }

    public final Display buildDisplay() throws DmfCaxException {
        // Size range and metrics are nested objects built by their own methods; the remaining
        // fields are single helper lookups.
        final CurrentSizeRange currentSizeRange = buildCurrentSizeRange();
        final String flags = builderHelper.findDisplayFlags();
        final int height = builderHelper.findDisplayHeight();
        final Metrics metrics = buildMetrics();
        final String name = builderHelper.findDisplayName();
        final int format = builderHelper.findDisplayPixelFormat();
        final int[] rect = builderHelper.findDisplayRectSize();
        final double refreshRate = builderHelper.findDisplayRefreshRate();
        final int rotation = builderHelper.findDisplayRotation();
        final int width = builderHelper.findDisplayWidth();
        return new Display(currentSizeRange,flags,height,metrics,name,format,rect,refreshRate,rotation,width);
    }

    public final CurrentSizeRange buildCurrentSizeRange() {
        // Both bounds come back from the helper as int arrays and are passed through unchanged.
        final int[] smallest = builderHelper.findCurrentSizeRangeSmallest();
        final int[] largest = builderHelper.findCurrentSizeRangeLargest();
        return new CurrentSizeRange(smallest,largest);
    }

    public final Metrics buildMetrics()  {
        // Floats and ints alternate in the Metrics constructor, so these seven must stay in this
        // order.
        final float density = builderHelper.findMetricsDensity();
        final int densityDpi = builderHelper.findMetricsDensityDpi();
        final float scaledDensity = builderHelper.findMetricsScaledDensity();
        final int widthPixels = builderHelper.findMetricsWidthPixels();
        final int heightPixels = builderHelper.findMetricsHeightPixels();
        final float xdpi = builderHelper.findMetricsXdpi();
        final float ydpi = builderHelper.findMetricsYdpi();
        return new Metrics(density,densityDpi,scaledDensity,widthPixels,heightPixels,xdpi,ydpi);
    }

    public final AndroidFeatures buildFeatures() {
        // Twenty-two boolean flags are passed to AndroidFeatures by position; because all share
        // one type, a swap would still compile, so this order must match the constructor exactly.
        final boolean nfc = builderHelper.findFeaturesHasNfc();
        final boolean nfcHce = builderHelper.findFeaturesHasNfcHce();
        final boolean bluetooth = builderHelper.findFeaturesHasBluetooth();
        final boolean bluetoothLe = builderHelper.findFeaturesHasBluetoothLe();
        final boolean sensorAccel = builderHelper.findFeaturesHasAccelerometer();
        final boolean touch = builderHelper.findFeaturesHasTouchScreen();
        final boolean touchMultitouch = builderHelper.findFeaturesHasMultitouch();
        final boolean cameraAutofocus = builderHelper.findFeaturesHasAutofocus();
        final boolean portrait = builderHelper.findFeaturesHasScreenPortrait();
        final boolean microphone = builderHelper.findFeaturesHasMicrophone();
        final boolean compass = builderHelper.findFeaturesHasSensorCompass();
        final boolean camera = builderHelper.findFeaturesHasCamera();
        final boolean landscape = builderHelper.findFeaturesHasLandscape();
        final boolean cameraAny = builderHelper.findFeaturesHasCameraAny();
        final boolean touchTouchScreenMultitouchDistinct = builderHelper.findFeaturesHasTouchscreenMultitouchDistinct();
        final boolean locationNetwork = builderHelper.findFeaturesHasLocationNetwork();
        final boolean location = builderHelper.findFeaturesHasLocation();
        final boolean homescreen = builderHelper.findFeaturesHasHomeScreen();
        final boolean webview = builderHelper.findFeaturesHasWebView();
        final boolean connectionService = builderHelper.findFeaturesHasConnectionService();
        final boolean wifi = builderHelper.findFeaturesHasWifi();
        final boolean wifiDirect = builderHelper.findFeaturesHasWifiDirect();
        return new AndroidFeatures(nfc,nfcHce,bluetooth,bluetoothLe,sensorAccel,touch,
                touchMultitouch,cameraAutofocus,portrait,microphone,compass,camera,landscape,cameraAny,
        touchTouchScreenMultitouchDistinct,locationNetwork,location,homescreen,
        webview,connectionService,wifi,wifiDirect);
    }

    public final Environment buildEnvironment() throws DmfCaxException {
        // Ten values from the helper; the external storage directories arrive as a ready-made
        // ExternalStorageDirs object rather than a string.
        final String dataDir = builderHelper.findEnvironmentDataDirectory();
        final String dataDownloadCacheDir = builderHelper.findEnvironmentDownloadCacheDirectory();
        final ExternalStorageDirs externalStorageDirs = builderHelper.findEnvironmentExternalStorageDirs();
        final String externalStorageState = builderHelper.findEnvironmentExternalStorageState();
        final String rootDir = builderHelper.findEnvironmentRootDirectory();
        final String secureDataDir = builderHelper.findEnvironmentSecureDataDirectory();
        final String storageDir = builderHelper.findEnvironmentStorageDirectory();
        final boolean encryptionEnabled = builderHelper.findEnvironmentEncryptedFilesystemEnabled();
        final boolean externalStorageEmulated = builderHelper.findEnvironmentExternalStorageEmulated();
        final boolean externalStorageRemovable = builderHelper.findEnvironmentExternalStorageRemovable();
        return new Environment(dataDir, dataDownloadCacheDir,externalStorageDirs,externalStorageState,rootDir,
                secureDataDir, storageDir, encryptionEnabled, externalStorageEmulated,externalStorageRemovable);
    }

    public final Memory buildMemory() {
        // Three longs passed in the order available, max, total.
        final long availMem = builderHelper.findMemAppAvailable();
        final long maxMem = builderHelper.findMemAppMax();
        final long totalMem = builderHelper.findMemAppTotal();
        return new Memory(availMem,maxMem,totalMem);
    }

    /*
    Get the custom data stored in CustomData class and return its internal list of custom data key/value pairs
     */
    public final List<CustomData.KeyValue> buildCustomDataList() {
        return findCustomData().getAll();
    }

    /*
    Build Error Hash
     */
    public final String buildErrorHash(Throwable throwable) throws NoSuchAlgorithmException {
        // Delegates to the helper, passing on its NoSuchAlgorithmException.
        return builderHelper.buildStackTraceErrorHash(throwable);
    }

    /**
     * Custom data is always read from the DmfCrashAnalytics instance.
     *
     * @return CustomData<String, Object>
     */
    private CustomData<String, Object> findCustomData() {
        return DmfCrashAnalytics
                .getInstance()
                .getExtraCustomData();
    }


    /*
    +**************************************************************+ GSON Formatting  (private)
    ||                                                              |
    +**************************************************************+
    */
    private Gson findPrettyGson() {
        // Only the first call builds Gson; later calls return the cached field.
        prettyGson = prettyGson == null ? makePrettyGson() : prettyGson;
        return prettyGson;
    }

    private Gson makePrettyGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Pretty printing indents the output; the LONG date style only affects fields Gson sees as
        // java.util.Date, since the timestamps built above reach the report as preformatted
        // strings.
        gsonBuilder.setPrettyPrinting().setDateFormat(DateFormat.LONG);
        return gsonBuilder.create();
    }

}
