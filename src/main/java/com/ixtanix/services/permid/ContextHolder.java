/*
 * Process-wide holder for an Application. setApplication lazily creates the singleton and stores
 * the reference, which is then public on getInstance().application.
 */
package com.ixtanix.services.permid;

import android.app.Application;

public class ContextHolder {
    public Application application;

    private static ContextHolder instance= null;
    private ContextHolder(){}
    public static ContextHolder getInstance(){
        if(instance == null){
            instance = new ContextHolder();
        }

        return instance;
    }

    public static void setApplication(Application application){
        if(instance == null){
            instance = new ContextHolder();
        }
        instance.application = application;
    }
}
