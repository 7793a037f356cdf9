package com.pelvinor.BizSolo.Server;

/**
 * <pre>
 * class ExtendedStatus
 *
 * Extended status of command execution:
 * a status flag, a message and a return code.
 * </pre>
 */
public class ExtendedStatus {
    private boolean status;
    private String msg;
    private int code;

    /**
     * Defaults are status false, message null and code 0.
     */
    public ExtendedStatus() {
    }

    public ExtendedStatus(boolean status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    /**
     * The two-argument constructor leaves the code at 0.
     */
    public ExtendedStatus(boolean status, String msg, int code) {
        this(status, msg);
        this.code = code;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return msg;
    }

    public void setReturnCode(int code) {
        this.code = code;
    }

    public int getReturnCode() {
        return code;
    }
}
