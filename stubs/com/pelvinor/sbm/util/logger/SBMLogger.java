// Stand-in for the BPM platform's logger: hands messages on to log4j 1.2 and resolves message keys
// ("<key>.message", MessageFormat) from the bundle com/pelvinor/BizSolo/log/messages.
package com.pelvinor.sbm.util.logger;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SBMLogger {

    public static final String BUNDLE = "com.pelvinor.BizSolo.log.messages";

    private final Logger logger;

    public SBMLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(Object msg) { logger.debug(msg); }
    public void debug(Object msg, Throwable t) { logger.debug(msg, t); }
    public void info(Object msg) { logger.info(msg); }
    public void info(Object msg, Throwable t) { logger.info(msg, t); }
    public void warn(Object msg) { logger.warn(msg); }
    public void warn(Object msg, Throwable t) { logger.warn(msg, t); }
    public void error(Object msg) { logger.error(msg); }
    public void error(Object msg, Throwable t) { logger.error(msg, t); }
    public void fatal(Object msg) { logger.fatal(msg); }
    public void fatal(Object msg, Throwable t) { logger.fatal(msg, t); }

    public void debugKey(String key, String context, Object[] args) { logKey(Level.DEBUG, key, context, null, args); }
    public void infoKey(String key, String context, Object[] args) { logKey(Level.INFO, key, context, null, args); }
    public void warnKey(String key, String context, Object[] args) { logKey(Level.WARN, key, context, null, args); }
    public void warnKey(String key, String context, Throwable t, Object[] args) { logKey(Level.WARN, key, context, t, args); }
    public void errorKey(String key, String context, Object[] args) { logKey(Level.ERROR, key, context, null, args); }
    public void errorKey(String key, String context, Throwable t, Object[] args) { logKey(Level.ERROR, key, context, t, args); }
    public void errorKey(String key, Object[] args, Throwable t) { logKey(Level.ERROR, key, null, t, args); }

    /** The text of a message key, formatted with the arguments. */
    public String getMessage(String key, Object[] args) {
        return message(key, args);
    }

    /** The text of a message key, formatted with the arguments; the context names the caller and is only logged. */
    public String getMessage(String key, String context, Object[] args) {
        return message(key, args);
    }

    private void logKey(Level level, String key, String context, Throwable t, Object[] args) {
        if (!logger.isEnabledFor(level))
            return;
        String text = key + ": " + message(key, args);
        if (context != null)
            text = text + " [" + context + "]";
        logger.log(level, text, t);
    }

    /** Text of the key from the bundle formatted with args, or the key with its arguments if the bundle lacks it. */
    public static String message(String key, Object[] args) {
        String text = lookup(key);
        if (args == null)
            args = new Object[0];
        if (text == null)
            return args.length == 0 ? key : key + " " + Arrays.toString(args);
        return new MessageFormat(text).format(args);
    }

    /** The pattern stored for the key, or null. */
    public static String lookup(String key) {
        if (key == null)
            return null;
        try {
            return ResourceBundle.getBundle(BUNDLE).getString(key + ".message");
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
