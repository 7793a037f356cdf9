// Stand-in for the BizLogic client library's error: a request rejected on the client side (bad arguments).
package com.pelvinor.sbm.bizlogic.util;

public class BizLogicClientException extends Exception {

    public BizLogicClientException(String message) {
        super(message);
    }

    public BizLogicClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
