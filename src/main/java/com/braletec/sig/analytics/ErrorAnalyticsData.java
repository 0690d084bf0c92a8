/*
 * Holds an error message and an int code; the code stays -1 for a null, empty, "null" or "LOCAL"
 * string, and any other string must parse as an int.
 */
package com.braletec.sig.analytics;

public class ErrorAnalyticsData {
    private String message = "";
    private int code = -1;

    public ErrorAnalyticsData(String errorCode, String errorMessage) {
        message = errorMessage;
        if (errorCode != null && !errorCode.equalsIgnoreCase("null")
                && !errorCode.equalsIgnoreCase("LOCAL")
                && !errorCode.equalsIgnoreCase(""))
              code = Integer.valueOf(errorCode).intValue();
    }
}
