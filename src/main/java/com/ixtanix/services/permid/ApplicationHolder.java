/*
 * Process-wide holder for an Application. setApplication creates the singleton if needed and
 * stores the reference, which callers then read through getInstance().application.
 */
package com.ixtanix.services.permid;

import android.app.Application;

public class ApplicationHolder {
    public Application application;

    private static ApplicationHolder instance= null;
    private ApplicationHolder(){}
    public static ApplicationHolder getInstance(){
        if(instance == null){
            instance = new ApplicationHolder();
        }

        return instance;
    }

    public static void setApplication(Application application){
        if(instance == null){
            instance = new ApplicationHolder();
        }
        instance.application = application;
    }
}
