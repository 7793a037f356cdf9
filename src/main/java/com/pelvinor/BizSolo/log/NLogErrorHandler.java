/*
 * Implements IErrorHandler by delegating each call to an ErrorHandler, which is built in the
 * constructor either from a log4j category or from SBMConf.SBM_HOME and a log level. Every
 * delegated call catches failures, stores them in error for getError, and returns a default:
 * false, null, or for the context getMessage a composed "code (context)" string. If construction
 * fails, error_handler stays null; each later call then fails inside its try block, and the new
 * failure replaces the stored one.
 */
package com.pelvinor.BizSolo.log;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.tdiinc.common.error.ErrorHandler;

import org.apache.log4j.Category;

public class NLogErrorHandler implements IErrorHandler {

    /**
     * Holds the most recent failure; it is never reset, so it keeps reporting an old failure even
     * after later calls succeed.
     */
    Throwable error = null;
    com.tdiinc.common.error.ErrorHandler error_handler = null;

    public NLogErrorHandler() {
        // Uses a category named "BizSolo".
        this (new LogCategory ("BizSolo"));
    }

    public NLogErrorHandler(LogCategory cat) {

        try {
            // Uses the log4j 1 Category lookup by the given category's name.
            Category catLog4j = Category.getInstance (cat.getName());
            error_handler = new com.tdiinc.common.error.ErrorHandler ("BizSolo", "1", catLog4j);
        } catch (Throwable ex) {
            error = ex;
            System.err.println ("Cannot create a NLOG error handler");
        }

    }

    /**
     * Make an instance of com.tdiinc.common.error.ErrorHandler
     */
    public NLogErrorHandler(long logLevel) {
        try {
            // Passes one more than the requested level to the delegate.
            error_handler = new com.tdiinc.common.error.ErrorHandler (SBMConf.SBM_HOME, "BizSolo", "1",
                    logLevel + 1,
                    "verbose",
                    true, false, false, false);
        } catch (Throwable ex) {
            error = ex;
            System.err.println ("Cannot create a NLOG ErrorHandler");
        }
    }

    @Override
    public boolean errLog(String errorCode){
        // Stays false when the delegate throws.
        boolean ret = false;
        try {
            ret=error_handler.errLog(errorCode);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public boolean errLog(String errorCode, Object[] arguments) {
        boolean ret = false;
        try {
            ret = error_handler.errLog (errorCode,arguments);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public boolean errLog(String errorCode, Object[] msgArgs, Throwable errT) {
        boolean ret = false;
        try {
            ret = error_handler.errLog (errorCode,msgArgs,errT);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public boolean errLog(String errorCode, String contextStr) {
        boolean ret = false;
        try {
            ret = error_handler.errLog (errorCode, contextStr);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public boolean errLog(String errorCode, String contextStr, Throwable errT) {
        boolean ret = false;
        try {
            ret = error_handler.errLog (errorCode, contextStr, errT);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public boolean errLog(String errorCode, Throwable errT) {
        boolean ret = false;
        try {
            ret = error_handler.errLog (errorCode, errT);
        } catch (Throwable ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public Throwable getError() {
        return error;
    }



    @Override
    public String getMessage(String errorCode) {
        // Returns null when the delegate throws. The other getMessage overload that takes
        // arguments behaves the same way.
        String ret = null;
        try {
            ret = error_handler.getMessage(errorCode);
        } catch (Exception ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public String getMessage(String errorCode, Object[] arguments) {
        String ret = null;
        try {
            ret = error_handler.getMessage(errorCode, arguments);
        } catch (Exception ex) {
            error = ex;
        }
        return ret;  
    }

    @Override
    public String getMessage(String errorCode,  String context) {
        // Used only when the delegate throws; for example, code "E1" with context "load" gives "E1
        // (load)".
        String ret = errorCode +" (" + context +")";
        try {
            ret = error_handler.getMessage(errorCode, context);
        } catch (Exception ex) {
            error = ex;
        }
        return ret;  
    }
}
