/*
 * A ChaseException subtype whose constructors pass severity, cause and message unchanged to the
 * matching superclass constructors.
 */
package com.braletec.sig.android.util;

public class PinningException extends ChaseException{
    public PinningException(final int severity, final String message) {
        super(severity,message);
    }


      public  PinningException(final int severity, final Exception originCause,
                               final String message) {
        super(severity,originCause,message);


    }


    public PinningException(final Exception originCause, final String message) {
        super(originCause,message);
    }
}
