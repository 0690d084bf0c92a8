/*
 * Keeps one process-wide crash reporter. getInstance(Application) creates it, and withReportSender
 * and addCustomData set it up. register() puts a handler in front of whatever default handler
 * already exists. When a thread dies, that handler builds the report, gives it to the sender if
 * one is set, and then passes the same thread and exception to the earlier handler, if there was
 * one.
 */
package com.braletec.mob.dmf.cax.handle;

import android.app.Application;

import com.braletec.mob.dmf.cax.util.CaxLogger;
import com.braletec.mob.dmf.cax.util.CrashReportBuilder;
import com.braletec.mob.dmf.cax.util.DmfCaxException;

import java.util.Calendar;

/**
 * Crash reporting entry point. register() installs an uncaught exception handler that builds the
 * JSON report with CrashReportBuilder, gives it to the report sender, then hands the exception on
 * to the handler that was installed before.
 */
public final class DmfCrashAnalytics {

    /**
     * Set only by the first getInstance(Application) call and never replaced afterwards.
     */
    private static DmfCrashAnalytics instance;

    private final Application application;
    /**
     * Taken when the instance is created, so it marks the first getInstance(Application) call, not
     * the later register().
     */
    private final Calendar appStartCal = Calendar.getInstance();
    private final CustomData<String, Object> extraCustomData = new CustomData<String, Object>();
    private CaxRecipient reportSender;

    private DmfCrashAnalytics(Application application) {
        this.application = application;
    }

    /**
     * The first call creates the instance for the application; later calls return that same one.
     */
    public static synchronized DmfCrashAnalytics getInstance(Application application) {
        // The check runs under the class lock, so two threads cannot create two instances; an
        // application passed after the first call is ignored.
        if (instance == null) {
            instance = new DmfCrashAnalytics(application);
        }
        return instance;
    }

    /**
     * Null until getInstance(Application) has run.
     */
    public static DmfCrashAnalytics getInstance() {
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public Calendar getAppStartCal() {
        return appStartCal;
    }

    public CustomData<String, Object> getExtraCustomData() {
        return extraCustomData;
    }

    public DmfCrashAnalytics withReportSender(CaxRecipient sender) {
        this.reportSender = sender;
        return this;
    }

    public void addCustomData(String key, String value) throws DmfCaxException {
        // Null or empty keys are rejected; a null value is accepted and stored as it is.
        if (key == null || key.length() == 0) {
            throw new DmfCaxException("Custom data needs a key");
        }
        extraCustomData.add(key, value);
    }

    public DmfCrashAnalytics register() throws DmfCaxException {
        if (application == null) {
            throw new DmfCaxException("No application to report crashes for");
        }
        // Read when register() runs; the new handler holds on to this one and hands each crash on
        // to it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Any failure while building or posting, even an Error, is caught and logged, so
                // the earlier handler still gets the crash.
                try {
                    String report = CrashReportBuilder.getInstance().buildJsonCrashReport(throwable, thread);
                    if (reportSender != null) {
                        reportSender.postCrashReport(report);
                    }
                } catch (Throwable t) {
                    CaxLogger.getInstance().e("DMF", "Crash report not built", t);
                }
                // Without an earlier handler, the exception goes no further than this handler.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        return this;
    }
}
