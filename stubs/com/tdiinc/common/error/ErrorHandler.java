// Stand-in for the platform's error handler behind BizSoloLog: resolves error codes through the bundle
// com/pelvinor/BizSolo/log/messages ("<code>.message") and logs them to a log4j 1.2 category.
package com.tdiinc.common.error;

import com.pelvinor.sbm.util.logger.SBMLogger;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class ErrorHandler {

    private final String appName;
    private final String version;
    private final Category category;
    private final boolean verbose;

    /** Logs to the given category. */
    public ErrorHandler(String appName, String version, Category category) {
        this.appName = appName;
        this.version = version;
        this.category = category;
        this.verbose = true;
    }

    /**
     * Logs to the category named appName, at most up to maxSeverity (1 fatal, 2 error, 3 warning,
     * 4-5 notice/info, 6 and more debug); format "verbose" puts the code before each message; the flags
     * send the output to the console and to home/logs/appName.log (syslog and database output are not kept).
     */
    public ErrorHandler(String home, String appName, String version, long maxSeverity, String format,
            boolean toConsole, boolean toFile, boolean toSyslog, boolean toDatabase) throws IOException {
        this.appName = appName;
        this.version = version;
        this.verbose = "verbose".equalsIgnoreCase(format);
        Logger logger = Logger.getLogger(appName);
        logger.setLevel(maxSeverity <= 1 ? Level.FATAL : maxSeverity == 2 ? Level.ERROR
                : maxSeverity == 3 ? Level.WARN : maxSeverity <= 5 ? Level.INFO : Level.DEBUG);
        PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p [%c] %m%n");
        if (toConsole && !logger.getAllAppenders().hasMoreElements())
            logger.addAppender(new ConsoleAppender(layout));
        if (toFile && home != null)
            logger.addAppender(new FileAppender(layout, home + File.separator + "logs" + File.separator + appName + ".log", true));
        this.category = logger;
    }

    public boolean errLog(String errorCode) {
        return log(errorCode, getMessage(errorCode), null);
    }

    public boolean errLog(String errorCode, Object[] arguments) {
        return log(errorCode, getMessage(errorCode, arguments), null);
    }

    public boolean errLog(String errorCode, Object[] arguments, Throwable t) {
        return log(errorCode, getMessage(errorCode, arguments), t);
    }

    public boolean errLog(String errorCode, String context) {
        return log(errorCode, getMessage(errorCode, context), null);
    }

    public boolean errLog(String errorCode, String context, Throwable t) {
        return log(errorCode, getMessage(errorCode, context), t);
    }

    public boolean errLog(String errorCode, Throwable t) {
        return log(errorCode, getMessage(errorCode), t);
    }

    public String getMessage(String errorCode) {
        return SBMLogger.message(errorCode, new Object[0]);
    }

    public String getMessage(String errorCode, Object[] arguments) {
        return SBMLogger.message(errorCode, arguments);
    }

    /** The context fills the {0} of the message; a message without a placeholder gets it appended. */
    public String getMessage(String errorCode, String context) {
        String pattern = SBMLogger.lookup(errorCode);
        if (pattern != null && !pattern.contains("{0"))
            return SBMLogger.message(errorCode, null) + " (" + context + ")";
        return SBMLogger.message(errorCode, new Object[] { context });
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    /** The level follows the code: ..._ERR_.. error, _WRN_ warning, _MSG_ info, _DBG_ debug. */
    private boolean log(String errorCode, String message, Throwable t) {
        Level level = Level.ERROR;
        if (errorCode != null) {
            if (errorCode.contains("_WRN_"))
                level = Level.WARN;
            else if (errorCode.contains("_MSG_"))
                level = Level.INFO;
            else if (errorCode.contains("_DBG_"))
                level = Level.DEBUG;
        }
        String text = verbose && errorCode != null && !errorCode.equals(message) ? errorCode + ": " + message : message;
        category.log(level, text, t);
        return true;
    }
}
