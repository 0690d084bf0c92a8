/*
 * Holds the application object given at construction and returns that same instance from its
 * provider method, which the generated adapter calls.
 */
package com.braletec.sig.android.presenter;

import com.braletec.sig.android.ChaseApplication;

/**
 * Module that provides the application's dependencies
 */
public class AppModule {

    private final ChaseApplication mApplication;

    public AppModule(ChaseApplication application) {
        mApplication = application;
    }

    public ChaseApplication provideChaseApplication() {
        return mApplication;
    }

}
