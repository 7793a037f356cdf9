// Stand-in for the BPM platform's base exception, which carries a message fit to show to users.
package com.pelvinor.sbm.util;

public class SBMException extends Exception {

    public SBMException(String message) {
        super(message);
    }

    public SBMException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The message without the technical details of the cause. */
    public String getGracefulMessage() {
        return getMessage();
    }
}
