// Stand-in for the BizLogic process server's error, carried to the client inside a RemoteException.
package com.pelvinor.sbm.bizlogic.util;

public class BizLogicException extends Exception {

    /** Code of "the object (work item, process instance, template) does not exist". */
    public static final int NOT_FOUND = 1548;

    private final int code;

    public BizLogicException(String message) {
        super(message);
        this.code = 0;
    }

    public BizLogicException(int code, String message) {
        super("(" + code + ") " + message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
