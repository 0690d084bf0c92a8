/*
 * Checked exception carrying a severity level, a description, and either a wrapped cause or an
 * HTTP status code, depending on which constructor is used. The Exception superclass gets no
 * message or cause, so callers read getDescription and getInnerException instead.
 */
package com.braletec.sig.android.util;

public class ChaseException extends Exception {


    public static int SEVERITY_NOT_SET = 0;
    public static int SEVERITY_FATAL = 1;

    protected int severity = SEVERITY_NOT_SET;
    protected Exception exception;
    protected String description;
    protected int httpStatusCode;

    public ChaseException(int severity, Exception e, String description) {
        this.severity = severity;
        this.exception = e;
        this.description = description;
    }

    public ChaseException(int severity, String description, int httpStatusCode) {
        this.severity = severity;
        this.description = description;
        this.httpStatusCode = httpStatusCode;
    }

    /**
     * Method constructor with error message
     *
     * @param severity
     * @param errorMessage
     */
    public ChaseException(int severity, String errorMessage) {
        // Delegates with a null inner exception, so toString uses its shorter form.
        this(severity, null, errorMessage);
    }

    public ChaseException(Exception e, String description) {
        // Without an explicit severity the exception is treated as fatal, so isFatal returns true.
        this(SEVERITY_FATAL, e, description);
    }

    public int getSeverity() {
        return severity;
    }

    public boolean isFatal() {
        return severity == SEVERITY_FATAL;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Stays 0 unless the status-code constructor was used.
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public Exception getInnerException() {
        return exception;
    }

    @Override
    public String toString() {
        if (exception == null) {
            return String.format("[Severity=%s; Description=%s", severity, description);
        }
        return String.format("[Severity=%s; Description=%s; InnerException=%s", severity, description, exception.toString());
    }
}
