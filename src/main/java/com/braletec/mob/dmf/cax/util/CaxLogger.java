/*
 * Wraps android.util.Log behind an enum singleton. Each level method (d, v, i, w, e, wtf) prefixes
 * the tag through prefixTagWithBuildNumber and forwards to the matching Log call, but only when
 * isDebugMode() is true; otherwise it returns NO_LOG. Because isDebugMode() returns false, these
 * calls write nothing and return 0. isLoggable and getStackTraceString call Log directly, without
 * that check.
 */
package com.braletec.mob.dmf.cax.util;

import android.util.Log;

/**
 * The single constant holds no mutable state, so it can be shared from any thread.
 */
public enum CaxLogger implements GenConst {
    INSTANCE;

    public final static CaxLogger getInstance() {
        return CaxLogger.INSTANCE;
    }

    /**
     * Returned in place of the Log call's own result whenever a gated method skips logging.
     */
    public static final int NO_LOG = 0;

    public static final String EASY_TAG = "B_X ";

    /**
     * Example: tag "Net" becomes "B_X DMF_655 Net", so every tag grows by 12 characters.
     */
    public final String prefixTagWithBuildNumber(final String tag) {
        return EASY_TAG + "DMF_655 " + tag;
    }

    /**
     * Puts the same markers after the tag instead, e.g. "Net" gives "Net B_X DMF_655".
     */
    public final String postfixTagWithBuildNumber(final String tag) {
        return tag + " " + EASY_TAG + "DMF_655";
    }

    /**
     * Checks the prefixed tag, the same one the level methods would write under, and is not gated
     * by isDebugMode().
     */
    public final boolean isLoggable(final String tag, final int level) {
        return Log.isLoggable(prefixTagWithBuildNumber(tag), level);
    }

    /**
     * Every level method follows this pattern: the ternary is decided first, so with debug off
     * neither the prefix string nor the Log call is built.
     */
    public final int d(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .d(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int d(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .d(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    public final int v(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .v(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    public final int v(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .v(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int e(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .e(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int e(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .e(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    /**
     * Logs under the fixed tag CAX_ERROR and returns nothing; a throwable without a message is
     * logged with "" in place of null.
     */
    public final void e(final Throwable tr) {
        e("CAX_ERROR",findDecentMessageFromException(tr),tr);
    }



    public final int i(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .i(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int i(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .i(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    /**
     * Unlike the other forwarders, passes the tag through without the prefix, so its output would
     * not carry the markers.
     */
    public final int println(final int priority, final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .println(priority, tag, msg)
                : NO_LOG;
    }

    public final int w(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .w(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int w(final String tag, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .w(prefixTagWithBuildNumber(tag), tr)
                : NO_LOG;
    }

    public final int w(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .w(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    public final int wtf(final String tag, final String msg) {
        return isDebugMode() ?
                Log
                        .wtf(prefixTagWithBuildNumber(tag), msg)
                : NO_LOG;
    }

    public final int wtf(final String tag, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .wtf(prefixTagWithBuildNumber(tag), tr)
                : NO_LOG;
    }

    public final int wtf(final String tag, final String msg, final Throwable tr) {
        return isDebugMode() ?
                Log
                        .wtf(prefixTagWithBuildNumber(tag), msg, tr)
                : NO_LOG;
    }

    /**
     * Not gated, so it returns the formatted stack trace even while logging is off.
     */
    public final String getStackTraceString(final Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    // Logging is switched off
    private boolean isDebugMode() {
        // While this returns false, every gated method above takes the NO_LOG branch; returning
        // true would send all of them to Log.
        return false;
    }

    private String findDecentMessageFromException(Throwable caxError) {
        // A null message becomes "" so the log call always receives a non-null string.
        if (caxError.getMessage() == null) {
            return "";
        }
        return caxError.getMessage();
    }

}
