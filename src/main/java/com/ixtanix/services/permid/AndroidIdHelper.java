/*
 * Builds a device-bound key string from two inputs. The first is an identifier: the telephony
 * device ID, or the Settings.Secure ANDROID_ID when that is unavailable. The second is a lowercase
 * Wi-Fi MAC address. Both go to CryptoHelper.encryptBytes, and the native bytes it returns are
 * decoded as a UTF-8 string. Reading the MAC may switch Wi-Fi on and back off when the app holds
 * the needed permissions. The MAC is stored in a field of the shared singleton, so it carries over
 * between calls.
 */
package com.ixtanix.services.permid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixtanix.orchestration.MMEManager;
import com.ixtanix.orchestration.MMEUtilities;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class AndroidIdHelper {
    /**
     * Written by getSecureId and kept afterwards; when no branch of the Wi-Fi block reads it, the
     * value from an earlier call (null on the first) is used.
     */
    private String macAddress;

    private static AndroidIdHelper instance = null;
    private AndroidIdHelper(){

    }
    public static AndroidIdHelper getInstance(){
        if(instance == null){
            instance = new AndroidIdHelper();
        }
        return instance;
    }

    /**
     * Any path without a usable telephony ID falls back to ANDROID_ID, so the result never depends
     * on phone-state permission alone.
     */
    public final String getSecureId(Application application){
        String deviceId;
        Context context = application.getApplicationContext();

        // With phone-state permission the telephony ID is preferred; a null result or a
        // SecurityException both drop to ANDROID_ID.
        if(MMEUtilities.hasPhoneStatePermission()) {
            final TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            if (MMEUtilities.hasPhoneStatePermission()) {
                try {
                    deviceId = tm.getDeviceId() != null ? tm.getDeviceId()
                            : Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (SecurityException ex) {
                    deviceId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
            }else{
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }else{
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        // MAC choice: if Wi-Fi is already on, read it directly. Otherwise, CHANGE_WIFI_STATE is
        // required, and above API 22 coarse or fine location is also required, before Wi-Fi is
        // toggled on, read and turned off.
        try {
            WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            // Uses MMEManager's application rather than the argument, so MMEManager must already
            // hold one; if it does not, the throw lands in the catch below.
            PackageManager pm = MMEManager.getApplication().getPackageManager();
            if(wm.isWifiEnabled()){
                macAddress = wm.getConnectionInfo().getMacAddress();
            }
            else if (pm.checkPermission(Manifest.permission.CHANGE_WIFI_STATE, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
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
            // Any failure while reading the MAC, including a null service, uses this fixed
            // fallback string.
            macAddress =  "9a41f875e3b4";
        }
        // Example: "AA:BB:CC:DD:EE:FF" becomes "aa:bb:cc:dd:ee:ff"; the colons are removed later
        // by encryptBytes.
        String lowerMac = macAddress == null ? "9a41f875e3b4" : macAddress.toLowerCase(Locale.ENGLISH);

        byte[]  secure =  CryptoHelper.getInstance().encryptBytes(deviceId,lowerMac);
        String seckey = null;
        try {
            // Invalid UTF-8 sequences in the native output are replaced during decoding, so the
            // string is not a byte-exact copy of secure.
            seckey =  new String(secure,"UTF-8");
        } catch (UnsupportedEncodingException ex) {

        }


        return seckey;
    }
}
