/*
 * Static logging entry point for the beans: every log call asks getLogger for a logger and
 * forwards the message with its optional exception and severity. Severities run from DEBUG at 1 to
 * FATAL at 5.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.beans.log.IBeansLogger;
import com.pelvinor.BizSolo.beans.log.NLogBeansLogger;
import com.pelvinor.BizSolo.beans.log.PrintStreamBeansLogger;

public class Log {

    public final static int DEBUG = 1;
    public final static int INFO = 2;
    public final static int WARN = 3;
    public final static int ERROR = 4;
    public final static int FATAL = 5;
    public static boolean z = false;
    static boolean debugEnabled = false;
    static IBeansLogger logger = null;
    private IBeansLogger loggerNLog = null;

    private IBeansLogger getLoggerNLog() {
        if (loggerNLog == null) {
            loggerNLog = new NLogBeansLogger();
        }
        return loggerNLog;
    }

    public static IBeansLogger getLogger() {
        IBeansLogger l = logger;
        // A logger set through setLogger is used while it reports no error; otherwise a new
        // NLogBeansLogger is built, and since it is not stored this happens on each call.
        if (l == null || l.getError() != null) {
            try {
                l = new NLogBeansLogger();
            } catch (Throwable ex) {
                System.out.println("Error occurred creating logger, context(Log.getLogger()). Error: " + ex.getMessage());
            }
        }

        // If that also fails or reports an error, messages go to standard error.
        if (l == null || l.getError() != null) {
            l = new PrintStreamBeansLogger(System.err);
        }

        return l;
    }

    /**
     * Passing null returns to the default lookup in getLogger.
     */
    public static void setLogger(IBeansLogger logger) {
        Log.logger = logger;
    }

    public static void log (String message) {
        Log.getLogger().log (message);
    }

    public static void log (String message, Exception exception) {
        Log.getLogger().log (message, exception);
    }

    public static void log (String message, Exception exception, int severity) {
        Log.getLogger().log (message, exception, severity);
    }

    public static void log (String message, int severity) {
        Log.getLogger().log (message, severity);
    }
    
    @Deprecated
    static public boolean isDebugEnabled() {
		return debugEnabled;
	}

    @Deprecated
    public static void setDebugEnabled() {
        debugEnabled = debugEnabled;
    }
}
