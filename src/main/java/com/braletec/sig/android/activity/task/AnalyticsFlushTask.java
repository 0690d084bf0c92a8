/*
 * Background thread that sends the collected analytics data to the server in one ping after a
 * fixed delay. run sleeps, stamps and serializes the shared tracking data, clears its screens and
 * attributes, adds a user id, chooses the authenticated or anonymous flush path from the session,
 * and pings. Start it as a thread; an interrupt during the sleep means nothing is sent.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.analytics.TrackingData;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.PingService;
import com.braletec.sig.android.util.StringUtil;

import java.util.Date;
import java.util.Hashtable;

public class AnalyticsFlushTask extends Thread {

    /** The wait before the flush, 12 minutes (tests shorten it). */
    static long waitMillis = 12 * 60 * 1000;

    private JPActivity activity;

    public AnalyticsFlushTask(final JPActivity appActivity) {
        this.activity = appActivity;
    }

    @Override
    public void run() {
        try {
            // 12 minutes wait time before requesting flush data.
            sleep(waitMillis);

            Hashtable<String, String> params = new Hashtable<String, String>();

            // stamp the tracking data with the current time
            TrackingData.getTrackingData().timestamp = new Date().getTime();

            // The JSON is taken before screens and attributes are cleared, so the sent payload
            // keeps them while the next flush starts from empty lists; the timestamp is not reset.
            String trackingJSON = TrackingData.getTrackingData().toJson();
            TrackingData trackingData = TrackingData.getTrackingData();
            trackingData.screens.clear();
            trackingData.attributes.clear();
            params.put("trackingData", trackingJSON);

            // send the user id as its own top level parameter
            ChaseApplication application = ChaseApplication.getInstance();
            // The session is created if it is absent, so the reads below cannot hit a null
            // session.
            if (application.session == null) {
                application.session = new Session();
            }
            Authentication authentication = application.session.authentication;
            String userId;
            // A missing authentication or a blank user id sends "Not Available"; otherwise the
            // session's user id is sent. For example, a session with no authentication yields
            // userId "Not Available".
            if (StringUtil.isBlank(authentication != null ? authentication.getUserId() : "")) {
                userId = "Not Available";
            } else {
                ChaseApplication currentApplication = ChaseApplication.getInstance();
                if (currentApplication.session == null) {
                    currentApplication.session = new Session();
                }
                Authentication currentAuthentication = currentApplication.session.authentication;
                userId = currentAuthentication != null ? currentAuthentication.getUserId() : "";
            }
            params.put("userId", userId);

            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication pingApplication = ChaseApplication.getInstance();
            ChaseApplication sessionApplication = ChaseApplication.getInstance();
            if (sessionApplication.session == null) {
                sessionApplication.session = new Session();
            }
            // The presence of an authentication object alone chooses
            // "path_authenticated_flush_data"; without one, "path_flush_data" is used.
            String path = sessionApplication.session.authentication != null ? "path_authenticated_flush_data" : "path_flush_data";
            PingService service = new PingService(applicationContext, pingApplication, path, params);
            service.ping();
        } catch (InterruptedException e) {
            // interrupted: skip the flush
        }
    }

}
