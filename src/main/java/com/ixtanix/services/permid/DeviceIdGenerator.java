/*
 * Builds a device ID from three sources: the telephony device ID (or a fixed fallback), a
 * lowercase Wi-Fi MAC read as in AndroidIdHelper, and a hardware serial. The serial comes from
 * Build.SERIAL or the ro.serialno system property. CryptoHelper.encryptString receives these as
 * message, key and IV, and its native result is returned. The MAC is held in a singleton field, so
 * a call that reads no MAC reuses the previous one.
 */
package com.ixtanix.services.permid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixtanix.orchestration.MMEManager;
import com.ixtanix.orchestration.MMEUtilities;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceIdGenerator {
    private static DeviceIdGenerator instance = null;

    /**
     * Shared across every caller of getInstance and overwritten only when a MAC branch runs or an
     * exception occurs.
     */
    private String macAddress;
    private DeviceIdGenerator(){

    }
    public static DeviceIdGenerator getInstance(){
        if(instance == null){
            instance = new DeviceIdGenerator();
        }
        return instance;
    }

    public final String getDeviceId(Application application){
        String deviceId;
        String oemKey;
        String serialNumber = null;
        Context context = application.getApplicationContext();

        // Without the permission, or with a null ID or a SecurityException, every device gets the
        // same fixed message string here.
        if(MMEUtilities.hasPhoneStatePermission()) {
            final TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            if (MMEUtilities.hasPhoneStatePermission()) {
                String tmDevice;
                try {
                    tmDevice = tm.getDeviceId() != null ? tm.getDeviceId() : "927402948381627";
                } catch (SecurityException ex) {
                    tmDevice = "927402948381627";
                }
                deviceId = tmDevice;
            }else{
                deviceId = "927402948381627";
            }
        }else{
            deviceId = "927402948381627";
        }
        try {
            WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            // Requires MMEManager to hold an application; otherwise the exception is caught and
            // the fallback MAC is used.
            PackageManager pm = MMEManager.getApplication().getPackageManager();
            if(wm.isWifiEnabled()){
                macAddress = wm.getConnectionInfo().getMacAddress();
            }
            else if (pm.checkPermission(Manifest.permission.CHANGE_WIFI_STATE, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // Above API 22 (LOLLIPOP_MR1), Wi-Fi is toggled only with coarse or fine location
                // permission; on older releases, CHANGE_WIFI_STATE alone suffices.
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 ){
                    if(pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED || pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED){
                        wm.setWifiEnabled(true);
                        macAddress = wm.getConnectionInfo().getMacAddress();
                        wm.setWifiEnabled(false);
                    }
                }
                else{
                    wm.setWifiEnabled(true);
                    macAddress = wm.getConnectionInfo().getMacAddress();
                    wm.setWifiEnabled(false);
                }

            }
        }catch (Exception ex){
            macAddress =  "9a41f875e3b4";
        }
        String lowerMac = macAddress == null ? "9a41f875e3b4" : macAddress.toLowerCase(Locale.ENGLISH);

        try {

            // Reads ro.serialno by reflection; any failure leaves serialNumber null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String)get.invoke(c, "ro.serialno");
        }
        catch (Exception ignored) {
        }
        // Build.SERIAL is consulted only above API 8 (FROYO).
        String serial = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO ? Build.SERIAL
                : null;

        // Fall back to the system property when Build.SERIAL is missing or reports "unknown"
        if(serial == null || (serial.equals("unknown") && serialNumber != null)){
            // Example: serial "unknown" and serialNumber "abc123" give IV "abc123" with length 6.
            // If serialNumber is null, an "unknown" serial goes to the else branch and is used as
            // is. If serial is null and the property read failed, serialNumber.length() throws.
            oemKey = CryptoHelper.getInstance().encryptString(deviceId, deviceId.length(), lowerMac, serialNumber, serialNumber.length());
        }else{
            oemKey = CryptoHelper.getInstance().encryptString(deviceId, deviceId.length(), lowerMac, serial, serial.length());
        }

        return oemKey;
    }
}
