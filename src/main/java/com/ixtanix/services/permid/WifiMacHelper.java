/*
 * Gathers device facts for an identifier: the name of the first interface matching "wlan" or
 * "eth", a Wi-Fi MAC that is not made only of 00 and 02 octets, and a lowercase serial.
 * getCompositeId passes all three to CryptoHelper.transformString. getMacAddress2 instead asks
 * native addr for the interface MAC, falling back to WifiManager and then to an all-zero string.
 * Every helper is static, and the singleton holds no state.
 */
package com.ixtanix.services.permid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ixtanix.orchestration.MMEManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/***
 *
 * Class : WifiMacHelper
 * Description :
 * Class that is used to get the MAC address, based on android Permission
 *
 */
public class WifiMacHelper {

    private static WifiMacHelper instance = null;
    private WifiMacHelper(){

    }

    public static WifiMacHelper getInstance(){
        if(instance == null){
            instance = new WifiMacHelper();
        }
        return instance;
    }

    /**
     * Method : getDeviceSerial
     *
     * @return String -   Return the serial number, Validation performed to get serial number  based on the SDK version
     *
     *
     * */
    private static String getDeviceSerial(){
        String ret = null;
        String serialNumber = null;
        try {

            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String)get.invoke(c, "ro.serialno");
        }
        catch (Exception ignored) {
        }

        // Build.SERIAL wins over the property whenever it is non-null; an "unknown" value is kept,
        // unlike in DeviceIdGenerator.
        ret = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO ? Build.SERIAL
                : null;

        ret = (ret != null) ? ret : serialNumber;

        ret = (ret != null && !"".equals(ret)) ? ret.toLowerCase(Locale.ENGLISH) : ret;

        // A null serial becomes "", so callers never get null.
        return (ret == null) ? "" : ret;
    }


    /**
     *
     * Method : isValidMac
     *
     * @param macAddress - colon separated address, e.g. 11:22:33:44:55:66
     * @return boolean -   Return true if any octet is neither 00 nor 02
     *
     * */
    private static boolean isValidMac(String macAddress){
        // Example: "02:00:00:00:00:00" has only 02 and 00 octets and returns false;
        // "02:1a:00:00:00:00" reaches "1a", breaks, and returns true. A null input returns false.
        boolean ret = false;
        if(macAddress != null){
            String[] bytes = macAddress.split(":");
            for (String byteStr: bytes
                    ) {
                if("02".equals(byteStr) || "00".equals(byteStr)){
                    ret = false;
                }else{
                    ret = true;
                    break;
                }

            }
        }
        return ret;
    }

    /**
     *
     * Method : getInterfaceName
     *
     *
     * @return String -   Return the interface name (Ex: wlan0/eth0/swlan0)
     *
     * */
    private static String getInterfaceName(){
        String interfaceName = null;

        try{
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                String displayName = iface.getDisplayName();
                // Uses substring matching in enumeration order: the first interface containing
                // either text wins, so "swlan0" matches, and an "eth" interface listed before any
                // "wlan" one is chosen.
                if(displayName != null && displayName.contains("wlan")){
                    interfaceName = displayName;
                    break;
                }else if(displayName != null && displayName.contains("eth")){
                    interfaceName = displayName;
                    break;
                }
            }

        } catch (SocketException e) {

        }

        return interfaceName;
    }


    /**
     *
     * Method : getWifiMacAddress
     * @param context
     *
     * @return String -   Return the wifi mac address
     *
     * */
    private static String getWifiMacAddress(Context context) {

        String macAddress = null;

        try {
            WifiManager wm = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
            PackageManager pm = MMEManager.getApplication().getPackageManager();
            if(wm.isWifiEnabled()){
                macAddress = wm.getConnectionInfo().getMacAddress();
                // A rejected address becomes null, for example "02:00:00:00:00:00"; an accepted
                // one is lowercased.
                macAddress = (macAddress != null && !isValidMac(macAddress)) ? null :macAddress;
                macAddress = (macAddress != null) ? macAddress.toLowerCase(Locale.ENGLISH) : macAddress;
            }
            else if (pm.checkPermission(Manifest.permission.CHANGE_WIFI_STATE, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                // Above API 22 the toggle needs coarse or fine location permission; on older
                // releases, CHANGE_WIFI_STATE is enough.
                if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 ){
                    if(pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED || pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, MMEManager.getApplication().getPackageName()) == PackageManager.PERMISSION_GRANTED){
                        wm.setWifiEnabled(true);
                        macAddress = wm.getConnectionInfo().getMacAddress();
                        macAddress = (macAddress != null && !isValidMac(macAddress)) ? null :macAddress;
                        macAddress = (macAddress != null) ? macAddress.toLowerCase(Locale.ENGLISH) : macAddress;
                        wm.setWifiEnabled(false);
                    }
                }
                else{
                    wm.setWifiEnabled(true);
                    macAddress = wm.getConnectionInfo().getMacAddress();
                    macAddress = (macAddress != null && !isValidMac(macAddress)) ? null :macAddress;
                    macAddress = (macAddress != null) ? macAddress.toLowerCase(Locale.ENGLISH) : macAddress;
                    wm.setWifiEnabled(false);
                }

            }
        }catch (Exception ex){
            // Any exception, such as a null context or a missing MMEManager application, yields
            // null.
            macAddress = null;
        }

        return macAddress;
    }


    /**
     *
     * Method : getCompositeId
     * @param application
     *
     * @return String -   Return the Composite id, containing different details ( Serial number/Wifi Mac address/Wifi Interface name)
     *
     * */
    public static String getCompositeId(Application application){

        // When no interface matches, "wlan0" and its length 5 are used. A null MAC keeps length 0.
        String interfaceName = "wlan0";
        int interfaceNameLen = 5;

        String macAddress = null;
        int macAddressLen = 0;

        String serialNumber = null;
        int serialNumberLen = 0;

        if(instance == null)
            instance = new WifiMacHelper();
        String foundName = getInterfaceName();
        interfaceName = foundName != null ? foundName : interfaceName;
        interfaceNameLen = interfaceName != null ? interfaceName.length() : interfaceNameLen;

        if(instance == null)
            instance = new WifiMacHelper();

        // The Application serves directly as the Context for the Wi-Fi read.
        macAddress = getWifiMacAddress(application);
        macAddressLen = macAddress != null ? macAddress.length() : macAddressLen;

        if(instance == null)
            instance = new WifiMacHelper();

        serialNumber = getDeviceSerial();
        // getDeviceSerial never returns null, so the length is at least 0 from "".
        serialNumberLen = serialNumber != null ? serialNumber.length() : serialNumberLen;

        // The interface name goes in as the message, the MAC as the key, and the serial as the IV.
        return CryptoHelper.getInstance().transformString(interfaceName,interfaceNameLen,macAddress,macAddressLen,serialNumber,serialNumberLen);

    }


    public static String getMacAddress2() {

        String macAddress = null;
        String interfaceName =  getInterfaceName();
        if(interfaceName != null){
            int length = interfaceName.length();
            // Bytes use the default charset while length counts chars; the two agree for ASCII
            // names such as "wlan0".
            byte[] nativeMacAddress = PNDK.getInstance().addr(interfaceName.getBytes(),length);
            if (nativeMacAddress != null) {
                macAddress = new String(nativeMacAddress);
                // A native result of 10 chars or fewer is treated as no MAC and replaced by the
                // WifiManager read; a 17-char "aa:bb:cc:dd:ee:ff" is kept and lowercased.
                if("".equals(macAddress) || macAddress.length() <= 10){
                    // The WifiManager fallbacks need MMEManager to hold an application.
                    macAddress = getWifiMacAddress(MMEManager.getApplication().getApplicationContext());
                }else{
                    macAddress = macAddress.toLowerCase(Locale.ENGLISH);
                }
            }else{
                macAddress = getWifiMacAddress(MMEManager.getApplication().getApplicationContext());
            }
        }else{
            macAddress = getWifiMacAddress(MMEManager.getApplication().getApplicationContext());
        }


        // Every path that found no MAC ends here, so the method never returns null.
        macAddress = macAddress == null ? "00:00:00:00:00:00" : macAddress;

        return macAddress;
    }

}
