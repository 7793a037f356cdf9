// Stand-in for the BPM portal's checked exception (message key, method and cause).
package com.pelvinor.sbm.bpmportal.util;

public class PortalException extends Exception {

    private final String key;

    public PortalException(String key, String message, Throwable cause) {
        super(message, cause);
        this.key = key;
    }

    /** The message key the exception was created for. */
    public String getKey() {
        return key;
    }
}
