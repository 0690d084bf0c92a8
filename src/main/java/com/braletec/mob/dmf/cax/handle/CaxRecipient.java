package com.braletec.mob.dmf.cax.handle;

/**
 * Receives the JSON crash report built when an uncaught exception ends a thread.
 */
public interface CaxRecipient {

    void postCrashReport(String jsonCrashReport);

    String getJsonCrashReport();
}
