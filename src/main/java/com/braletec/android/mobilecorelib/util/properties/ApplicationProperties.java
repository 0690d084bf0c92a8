/*
 * Process-wide holder of the environment_config.properties asset, used to build URLs for the
 * current environment.
 */
package com.braletec.android.mobilecorelib.util.properties;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;

public class ApplicationProperties extends BaseProperties {
    private static ApplicationProperties instance;
    private final Context context;

    /**
     * The singleton is created lazily under synchronization. The Context from the first call is
     * kept, and later arguments are ignored.
     */
    public static synchronized ApplicationProperties getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationProperties(context, "environment_config.properties");
        }
        return instance;
    }

    private ApplicationProperties(Context context, String fileNameToOpen) {
        super(context, fileNameToOpen);
        this.context = context;
    }

    public final String getEnvironmentUrl(ApplicationInfo applicationInfo, String key) {
        // For example, environment name qa and key login give the lookup key environment.qa.login.
        String hostPropertyKey = "environment." + applicationInfo.getEnvironmentName() + "." + key;
        String rawHostUrl = this.properties.getProperty(hostPropertyKey);
        String hostPort = applicationInfo.getHostAndPort();
        // A missing property returns null, and a missing host and port returns the raw URL
        // unchanged.
        if (rawHostUrl == null || hostPort == null) {
            return rawHostUrl;
        }
        // Every _HOST_AND_PORT_ placeholder is replaced, e.g. a/_HOST_AND_PORT_/b with
        // example:8443 gives a/example:8443/b.
        return rawHostUrl.replace("_HOST_AND_PORT_", hostPort);
    }
}
