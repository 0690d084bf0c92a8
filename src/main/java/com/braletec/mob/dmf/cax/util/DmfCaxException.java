package com.braletec.mob.dmf.cax.util;

/**
 * Class which represents an error condition that has occurred in the use of
 * the CAX Library.
 */
public class DmfCaxException extends Exception {

    /**
     * Carries only a message, with no wrapped cause.
     */
    public DmfCaxException(String message) {
        super(message);
    }

}
