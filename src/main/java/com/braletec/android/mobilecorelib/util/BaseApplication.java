/*
 * Base application class that records itself in a static field when constructed and keeps the
 * current session and device identifiers. Device ids live in the private "application.preferences"
 * store. The auth id is only read here. The app id is created as a random UUID on first request
 * and committed, so later calls return the same value.
 */
package com.braletec.android.mobilecorelib.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Session;

import java.util.UUID;

public abstract class BaseApplication extends Application implements ApplicationInfo {
    private static BaseApplication instance;
    private Session session;

    /**
     * Returns null until the application object has been constructed. The cast throws
     * ClassCastException if the instance is another subclass.
     */
    public static ChaseApplication getInstance() {
        // ChaseApplication is the only application class of the app.
        return (ChaseApplication) instance;
    }

    public BaseApplication() {
        instance = this;
    }

    @Override
    public Session getSession() {
        // A missing session yields a new empty Session on each call. That Session is not stored,
        // so changes to it are lost unless it is passed to setSession.
        return this.session == null ? new Session() : this.session;
    }

    @Override
    public void setSession(Session session) {
        this.session = session;
    }

    @Override
    public final String getAuthDeviceId() {
        return getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getString("authDeviceId", null);
    }

    @Override
    public final String getAppDeviceId() {
        String deviceId = getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getString("deviceId", null);
        if (deviceId != null) {
            return deviceId;
        }
        deviceId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = getSharedPreferences("application.preferences", Context.MODE_PRIVATE).edit();
        editor.putString("deviceId", deviceId);
        // commit writes synchronously, so the new id is stored before it is returned.
        editor.commit();
        return deviceId;
    }

    @Override
    public final String getAuthOrDeviceId() {
        // Same lookup as getAuthDeviceId. getAppDeviceId may create and store an id as a side effect.
        String authDeviceId = getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getString("authDeviceId", null);
        // An auth id takes precedence. Only when it is absent is the app id read or created.
        if (authDeviceId != null) {
            return authDeviceId;
        }
        return getAppDeviceId();
    }
}
