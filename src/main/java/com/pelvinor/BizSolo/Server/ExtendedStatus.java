/*
 * Holds an operation's outcome as a boolean status, a message and an integer return code, each
 * with a paired getter and setter.
 */
package com.pelvinor.BizSolo.Server;

public class ExtendedStatus {
    private boolean status;
    private String msg;
    private int code;

    public ExtendedStatus() {}

    public ExtendedStatus(boolean status, String message) {
        this.status = status;
        this.msg = message;
    }
    /**
     * Delegates to the two-argument constructor, then sets the code; the other constructors leave
     * the code at 0.
     */
    public ExtendedStatus(boolean status, String message, int retCode) {
        this(status, message);
        this.code = retCode;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
    public boolean getStatus() {
        return this.status;
    }
    public void setMessage(String message) {
        this.msg = message;
    }
    public String getMessage() {
        return this.msg;
    }

    public void setReturnCode(int rc) {
        this.code = rc;
    }
    public int getReturnCode() {
        return this.code;
    }
}
