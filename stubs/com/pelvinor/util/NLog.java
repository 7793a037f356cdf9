// Stand-in for the BPM platform's named loggers (NLog.bsl for BizSolo, NLog.portal for the portal):
// log4j 1.2 loggers with message keys read from the bundle com/pelvinor/BizSolo/log/messages.
package com.pelvinor.util;

import com.pelvinor.sbm.util.logger.SBMLogger;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class NLog {

    public static final SBMLogger bsl = new SBMLogger("BizSolo");
    public static final SBMLogger portal = new SBMLogger("BPMPortal");

    private static boolean initialized = false;

    private NLog() {
    }

    /** Makes sure log4j writes somewhere: when nothing configured it (no log4j.properties), logs WARN and up to standard error. */
    public static synchronized void init() {
        if (initialized)
            return;
        initialized = true;
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements()) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%d{ISO8601} %-5p [%c] %m%n"), ConsoleAppender.SYSTEM_ERR));
            root.setLevel(Level.WARN);
        }
    }
}
