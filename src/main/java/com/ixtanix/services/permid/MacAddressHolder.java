/*
 * Static front for WifiMacHelper.getCompositeId: setApplication stores the Application, and
 * getMacAddress passes it on. The result is the native composite of interface name, MAC and
 * serial, not a bare MAC. Without setApplication, a null application makes the Wi-Fi read fail,
 * which yields a null MAC.
 */
package com.ixtanix.services.permid;

import android.app.Application;

public class MacAddressHolder {
    private static MacAddressHolder instance= null;
    private Application application;

    private MacAddressHolder(){}
    public static MacAddressHolder getInstance(){
        if(instance == null){
            instance = new MacAddressHolder();
        }

        return instance;
    }

    static public void setApplication(Application application){
        if(instance == null){
            instance = new MacAddressHolder();
        }
        instance.application = application;
    }



    public static String getMacAddress(){
        WifiMacHelper.getInstance();

        if(instance == null){
            instance = new MacAddressHolder();
        }
        return WifiMacHelper.getCompositeId(instance.application);
    }


}
