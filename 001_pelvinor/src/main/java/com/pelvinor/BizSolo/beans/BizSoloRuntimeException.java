package com.pelvinor.BizSolo.beans;

import com.pelvinor.util.NLog;

/**
* Exception used to denote RuntimeException in BizSolo
*/
public class BizSoloRuntimeException extends RuntimeException
{
    /**
    * Constructor creates Exception with the passed msg.
    */
    public BizSoloRuntimeException(String msg)
    {
        // Every construction writes the message to the debug log, even if the exception is caught
        // later.
        super(msg);
	NLog.bsl.debug("BizSoloRuntimeException:");
	NLog.bsl.debug(msg);
    }
}
