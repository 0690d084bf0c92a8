/*
 * Drives initialization of a signing-based security SDK and the calls that depend on it.
 * initializeWithOfflineKey parses a JSON offline key message, builds a server keys JSON from fixed
 * entries, and passes both to initializeSdk. initializeSdk stores the application and gathers
 * device identifiers; it asks SigningProvider to sign when verification fails, then stores those
 * identifiers, starts an accelerometer listener and processes any broadcast message. isInitialized
 * gates every other call: it trusts the "ia_ai_nt" preference when it is set, and otherwise
 * re-runs SigningProvider verification and caches the answer. All of these methods share the
 * static application field that initializeSdk sets, so none of them succeeds before it is set.
 */
package com.ixtanix.orchestration;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.braletec.sig.android.ChaseApplication;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtanix.services.accelerometer.AccelerometerMonitor;
import com.ixtanix.services.accelerometer.SecurityFacade;
import com.ixtanix.services.malware.MalwareLog;
import com.ixtanix.services.opaque.OpaqueParser;
import com.ixtanix.services.permid.AndroidIdHelper;
import com.ixtanix.services.permid.ApplicationHolder;
import com.ixtanix.services.permid.ContextHolder;
import com.ixtanix.services.permid.DeviceIdGenerator;
import com.ixtanix.services.permid.MacAddressHolder;
import com.ixtanix.services.root.RootLog;
import com.ixtanix.services.signing.SigningProvider;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MMEManager {

    /**
     * Set only by initializeSdk. While it is null, isInitialized returns false, so every gated
     * call fails.
     */
    private static Application application = null;

    private static MMEManager instance;

    /**
     * Cleared at the start of initializeSdk and passed to every SigningProvider.verify call.
     */
    private static String sseKey = null;

    private MMEManager.ByteArrayCallback callback;

    public static Application getApplication() {

        return application;

    }

    private MMEManager() {
        // Runs processOpaqueObject on the bytes it receives and drops any exception, so a bad
        // object handed to it never aborts initialization.
        callback = new MMEManager.ByteArrayCallback() {
            public final void onBytes(byte[] bytes) {

                try{
                    MMEManager.processOpaqueObject(bytes);
                }catch (Exception e){

                }
            }
        };
    }

    public static MMEManager getInstance() {
        if (instance == null) {
            instance = new MMEManager();
        }

        return instance;
    }

    /**
     * Checks run in this order: null or empty input, then the initialized gate, then the parse,
     * then the error markers. A "BROADCAST" value of "OO_KEY_MISSING", an "INTERNAL_ERROR" value
     * of "INTERNAL_ERROR_1" or a null parse result each throw. Only a non-null result without
     * those markers sets "ia_ai_re", both through storeData and in the default preferences.
     */
    public static HashMap processOpaqueObject(byte[] opaqueObject) {
        try {

            if (opaqueObject == null || opaqueObject.length == 0) {

                throw new Exception("MISSING_PARAMETER : OPAQUE_OBJECT");
            }

            if (isInitialized()) {

                HashMap retProperties = null;

                try {

                    OpaqueParser.getInstance();

                    retProperties = OpaqueParser.parseOpaque(opaqueObject);

                } catch (Exception e) {

                    throw e;
                }

                if ((retProperties != null)
                        && retProperties.containsKey("BROADCAST")
                        && retProperties.get("BROADCAST")
                        .equals("OO_KEY_MISSING")) {

                    throw new Exception("BROADCAST KEY MISSING: RE-REGISTRATION REQUIRED");
                }

                if ((retProperties != null)
                        && retProperties.containsKey("INTERNAL_ERROR")
                        && retProperties.get("INTERNAL_ERROR").equals(
                        "INTERNAL_ERROR_1")) {

                    throw new Exception("INTERNAL_ERROR_1");
                }

                if (retProperties != null) {
                    storeData("ia_ai_re", "TRUE".getBytes());
                    SharedPreferences settings = PreferenceManager
                            .getDefaultSharedPreferences(application);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("ia_ai_re",true);
                    editor.apply();

                } else {

                    throw new Exception("INTERNAL_ERROR");
                }

                return retProperties;

            } else {

                throw new Exception("SDK_NOT_INITIALIZED");
            }

        } catch (Throwable throwable) {
            // Checked exceptions leave through sneakyThrow, so callers receive them even though
            // the method declares none; a catch of Exception still catches them.
            throw sneakyThrow(throwable);
        }
    }

    public final String initializeWithOfflineKey(ChaseApplication application,
                                                 String accountId,
                                                 byte[] offlineKeyMessage) throws Exception {

        String offlineKey = null;

        byte[] broad = null;

        byte[] signature = null;

        if (offlineKeyMessage == null) {

            throw new Exception("MISSING PARAMETER: OFFLINE KEY MESSAGE");
        }

        // Input that is not valid JSON fails the parse, and JSON that is not an object fails the
        // cast. Both happen outside the try below, so they propagate to the caller.
        if (offlineKeyMessage != null) {

            JsonParser parser = new JsonParser();

            JsonObject jsonObject = (JsonObject) parser
                    .parse(new StringReader(new String(offlineKeyMessage)));

            // A missing "inOffKey", "broadObj" or "sigObj" makes get return null and throws inside
            // this try. All three results then stay null, because they are assigned only after all
            // three reads succeed. Every backslash is stripped, so the text a\/b becomes a/b.
            try {

                String iKey = jsonObject.get("inOffKey").getAsString()
                        .replace("\\", "");

                String broadcastKey = jsonObject.get("broadObj").getAsString()
                        .replace("\\", "");

                String signatureKey = jsonObject.get("sigObj").getAsString()
                        .replace("\\", "");

                offlineKey = iKey;

                broad = broadcastKey.getBytes();

                signature = signatureKey.getBytes();

            } catch (Exception e) {

                offlineKey = null;

                broad = null;

            }
        }

        // The server keys message is this map as JSON. gson.toJson never returns null here, so
        // result always holds the bytes passed on.
        Gson gson = new Gson();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("encryptionPubKey", "x");
        map.put("encryptionPubKeyType", "RSA");
        map.put("signature", "x");
        map.put("signatureType", "RSA-PSS-SHA256");
        map.put("signingPubKey", "x");
        map.put("signingPubKeyType", "RSA");

        String keyMessage = gson.toJson(map, map.getClass());

        Object result = null;

        if (keyMessage != null) {
            result = keyMessage.getBytes();
        }

        // result is reused: it holds the key bytes going in and the status string coming out.
        result = this.initializeSdk(application,
                accountId,
                (byte[]) result,
                null,
                offlineKey,
                broad,
                signature);

        return (String) result;

    }

    /**
     * Returns "SUCCESS" when the SDK is already initialized or when signing succeeds. It throws
     * for a missing application, account id or server keys, for a non-zero sign code
     * ("INTERNAL_ERROR"), and for missing signing inputs ("ERROR"). If isInitialized is false but
     * verify then passes, the initial "ERROR" is returned.
     */
    private String initializeSdk(
            Application application,
            String accountGuid, byte[] serverKeysMessage,
            String encryptedPassword,
            String initialOfflineKey,
            byte[] broadcastMessage,
            byte[] broadcastMessageSignature) throws Exception {

        String result = null;

        String serverKeys = null;

        String macAddress = null;

        String rootHash = null;

        String permIdOld = null;

        String persistentId = null;

        String serialNumber = null;

        String mAddrFile = null;

        result = "ERROR";

        if (application == null) {

            throw new Exception("MISSING_PARAMETER : APP");
        }

        if ((accountGuid == null) || "".equals(accountGuid)) {

            throw new Exception("MISSING_PARAMETER : ACCOUNT_GUID");
        }

        if ((serverKeysMessage == null)
                || (serverKeysMessage.length == 0)) {
            throw new Exception("MISSING_PARAMETER : SERVER_KEYS_MESSAGE");
        }

        // Cleared before the initialized check, so the verify calls below and in isInitialized get
        // null.
        sseKey = null;

        if (application != null) {

            if (application != null) {

                MMEManager.application = application;
            }

        }

        // isInitialized reads the application stored just above.
        if (!isInitialized()) {

            if (serverKeysMessage != null) {

                serverKeys = new String(serverKeysMessage);

            }

            ApplicationHolder.getInstance();
            ApplicationHolder.setApplication(application);
            ApplicationHolder applicationHolder = ApplicationHolder
                    .getInstance();

            // Without the READ_PHONE_STATE permission both ids get the marker
            // "READ_PHONE_STATE_DISABLED" in place of a real value.
            if (MMEUtilities.hasPhoneStatePermission()
                    && (applicationHolder.application != null)) {
                permIdOld = DeviceIdGenerator.getInstance()
                        .getDeviceId(
                                ApplicationHolder.getInstance().application);
            } else {
                permIdOld = "READ_PHONE_STATE_DISABLED";

            }

            ContextHolder.getInstance();
            ContextHolder.setApplication(application);
            ContextHolder contextHolder = ContextHolder
                    .getInstance();

            if (MMEUtilities.hasPhoneStatePermission()
                    && (contextHolder.application != null)) {
                persistentId = AndroidIdHelper
                        .getInstance().getSecureId(
                                ContextHolder.getInstance().application);
            } else {
                persistentId = "READ_PHONE_STATE_DISABLED";

            }

            MacAddressHolder.getInstance();
            MacAddressHolder.setApplication(application);
            macAddress = MacAddressHolder.getInstance()
                    .getMacAddress();

            String appPath = null;

            if (null == instance) {

                instance = new MMEManager();
            }

            appPath = application.getFilesDir().getAbsolutePath();

            boolean isSigningInit = SigningProvider.getInstance().verify(
                    appPath, macAddress, sseKey);

            // A passing verify skips signing and everything stored after it, and leaves result as
            // "ERROR".
            if (!isSigningInit) {

                if ((serverKeys != null) && (macAddress != null)
                        && (appPath != null)) {

                    rootHash = null;

                    int returnValue = 0;

                    returnValue = SigningProvider.getInstance().sign(
                            macAddress, rootHash, serverKeys,
                            accountGuid, appPath,
                            initialOfflineKey);

                    // The flag is set before the identifiers are stored, so the isInitialized
                    // check inside storeData reads it rather than running verification again.
                    if (returnValue == 0) {

                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(application);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("ia_ai_nt", true);
                        editor.apply();
                    }

                    if (returnValue != 0) {

                        throw new Exception("INTERNAL_ERROR");

                    } else {

                        result = "SUCCESS";

                        storeData("a_persistentID", persistentId.getBytes());

                        if (permIdOld != null) {

                            storeData("a_permIdOld", permIdOld.getBytes());

                        }

                        mAddrFile = SecurityFacade.getInstance().getPermId();

                        final String BUILD_SERIAL_ID_KEY = "ro.serialno";

                        Class systemPropertyClazz;

                        String serialId = null;

                        // Build.SERIAL is read only above Froyo (SDK 8). When it is null, the reflective
                        // SystemProperties lookup of "ro.serialno" is tried. A failed lookup
                        // leaves it null, and then no serial is stored.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

                            serialId = Build.SERIAL;

                        }

                        if (serialId == null) {

                            try {

                                systemPropertyClazz = Class
                                        .forName("android.os.SystemProperties");

                                Method m = systemPropertyClazz.getMethod("get",
                                        new Class[]{java.lang.String.class});

                                serialId = (String) m.invoke(
                                        systemPropertyClazz,
                                        new Object[]{BUILD_SERIAL_ID_KEY});

                            } catch (Exception e) {

                            }

                        }

                        serialNumber = serialId;

                        if (mAddrFile != null) {
                            storeData("a_mAddrFile", mAddrFile.getBytes());
                        }

                        if (serialNumber != null) {
                            storeData("a_serialN", serialNumber.getBytes());
                        }

                        AccelerometerMonitor accelerometerMonitor = new AccelerometerMonitor();

                        if (null == instance) {

                            instance = new MMEManager();

                        }

                        // register the accelerometer listener at the normal sensor delay
                        Application monitoredApplication = MMEManager.application;

                        // "sensor" is the string value of Context.SENSOR_SERVICE.
                        accelerometerMonitor.sensorManager = (SensorManager) monitoredApplication
                                .getSystemService("sensor");

                        accelerometerMonitor.sensorListener = accelerometerMonitor.new AccelerationListener(
                                monitoredApplication);

                        accelerometerMonitor.sensorManager.registerListener(
                                accelerometerMonitor.sensorListener,
                                accelerometerMonitor.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

                        // Both parts must be present. A failure while processing the message is
                        // ignored, and the signature is then handed to callback, which also runs
                        // it through processOpaqueObject.
                        if ((broadcastMessage != null)
                                && (broadcastMessageSignature != null)) {

                            try {

                                MMEManager.processOpaqueObject(broadcastMessage);

                            } catch (Exception e) {
                            }

                            this.callback
                                    .onBytes(broadcastMessageSignature);

                        }

                    }
                } else {

                    throw new Exception("ERROR");

                }
            }

        } else {

            // Already initialized: identifiers are not collected or stored again, and the
            // accelerometer listener is not registered again.
            result = "SUCCESS";

        }

        return result;
    }

    /**
     * Throws "SDK_NOT_INITIALIZED" when the gate fails; FdmgManager.getRootLog catches that and
     * returns null.
     */
    public static RootLog getRootLog() throws Exception {

        if (!isInitialized()) {

            throw new Exception("SDK_NOT_INITIALIZED");
        }

        return SecurityFacade.getRootLog(application);

    }

    public static MalwareLog getMalwareLog() throws Exception {
        if (!isInitialized()) {
            throw new Exception("SDK_NOT_INITIALIZED");
        }

        return SecurityFacade.runMalwareScan(application);

    }

    /**
     * False when no application is set. Otherwise a stored "ia_ai_nt" of true answers at once,
     * while a false or missing flag re-runs SigningProvider init and verify and writes the outcome
     * back. A single successful verify therefore lets later calls skip verification.
     */
    public static boolean isInitialized() {

        boolean result = false;

        boolean result2 = false;

        if (application != null) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(application);
            // Created up front but used only on the verify path.
            SharedPreferences.Editor editor = settings.edit();

            result = settings.getBoolean("ia_ai_nt", false);

            if (!result) {

                String appPath = application.getFilesDir().getAbsolutePath();

                MacAddressHolder.getInstance();
                MacAddressHolder.setApplication(application);

                String macAddress = MacAddressHolder.getInstance()
                        .getMacAddress();

                SigningProvider.getInstance().init(application);

                result2 = SigningProvider.getInstance().verify(appPath,
                        macAddress, sseKey);

                editor.putBoolean("ia_ai_nt", result2);
                editor.apply();

            } else {

                result2 = true;

            }

            return result2;

        } else {

            return false;

        }

    }

    /**
     * Returns "SUCCESS" only when SigningProvider.store returns 0, and "ERROR" for any other code.
     * An empty name, null data or an uninitialized SDK throw instead.
     */
    private static String storeData(String allocator, byte[] bytes) throws Exception {

        String result = "ERROR";

        if ("".equals(allocator)) {

            throw new Exception("MISSING_PARAMETER : NAME");
        }

        if (bytes == null) {

            throw new Exception("MISSING_PARAMETER : DATA");
        }

        if (!isInitialized()) {

            throw new Exception("SDK_NOT_INITIALIZED");
        }

        int returnValue = 0;

        returnValue = SigningProvider.getInstance().store(allocator, bytes);

        if (returnValue == 0) {

            result = "SUCCESS";

        }

        return result;

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Used by the callback field, which feeds the bytes it receives to processOpaqueObject.
     */
    private interface ByteArrayCallback {
        void onBytes(byte[] bytes);
    }
}
