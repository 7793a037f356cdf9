// Stand-in for the BPM portal's confirmation message shown after a task action (its message text).
package com.pelvinor.sbm.bpmportal.confirmation.model;

import java.io.Serializable;

public class ConfirmationBean implements Serializable {

    private final String message;

    public ConfirmationBean(String action, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
