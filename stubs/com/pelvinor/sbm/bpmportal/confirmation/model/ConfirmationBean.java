// Stand-in for the BPM portal's confirmation message shown after a task action (action and message text).
package com.pelvinor.sbm.bpmportal.confirmation.model;

import java.io.Serializable;

public class ConfirmationBean implements Serializable {

    private final String action;
    private final String message;

    public ConfirmationBean(String action, String message) {
        this.action = action;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
