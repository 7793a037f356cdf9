/*
 * Logs errors as text lines on a PrintStream, using System.err when none is supplied. Messages are
 * looked up in a resource bundle under the key errorCode + ".message" and formatted with
 * MessageFormat. If the lookup fails or the result is empty, the message falls back to "code
 * [args]". Every errLog overload returns true. The Throwable variants print the stack frames on a
 * second line, and getError always reports null.
 */
package com.pelvinor.BizSolo.log;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple implementation of error logging, which prints to a print stream (System.err by default).
 *
 */
public class PrintStreamErrorHandler implements IErrorHandler {
    /**
     * When null, the stream is chosen on every call, so a later System.setErr takes effect.
     */
    PrintStream ps = null;
    
    /**
     * Loaded lazily and cached; a failed load leaves it null, so each later lookup tries again.
     */
    ResourceBundle rb = null;
    
    public PrintStreamErrorHandler() {}
    
    public PrintStreamErrorHandler(PrintStream ps) {
        this.ps = ps;
    }

    @Override
    public boolean errLog(String errorCode) {
        getPrintStream().println(getMessage(errorCode));
        return true;
    }

    @Override
    public boolean errLog(String errorCode, String contextStr) {
        getPrintStream().println(getMessage(errorCode, contextStr));
        return true;
    }

    @Override
    public boolean errLog(String errorCode, Throwable errT) {
        getPrintStream().println(getMessage(errorCode));
        // Only the stack frames are printed, as one bracketed line; the throwable's own message is
        // not printed, and errT must be non-null.
        getPrintStream().println(java.util.Arrays.toString(errT.getStackTrace()));
        return true;
    }

    @Override
    public boolean errLog(String errorCode, Object[] arguments) {
        getPrintStream().println(getMessage(errorCode, arguments));
        return true;
    }

    @Override
    public boolean errLog(String errorCode, String contextStr, Throwable errT) {
        getPrintStream().println(getMessage(errorCode, contextStr));
        getPrintStream().println(java.util.Arrays.toString(errT.getStackTrace()));
        return true;
    }

    @Override
    public boolean errLog(String errorCode, Object[] msgArgs, Throwable errT) {
        getPrintStream().println(getMessage(errorCode, msgArgs));
        getPrintStream().println(java.util.Arrays.toString(errT.getStackTrace()));
        return true;
    }

    @Override
    public String getMessage(String errorCode) {
        // With no arguments, any "{0}"-style placeholders in the bundle text are left as they are
        // by MessageFormat.
        return getMessage(errorCode, new Object[0]);
    }

    @Override
    public String getMessage(String errorCode, String context) {
        // The context becomes argument {0} of the message pattern.
        return getMessage(errorCode, new Object[] { context });
    }

    @Override
    public String getMessage(String errorCode, Object[] arguments) {
        ResourceBundle rb = getResourceBundle();
        String str = null;
        if (null != rb) {
            try {
                // For example, code "E100" is looked up as "E100.message"; a missing key falls
                // through to the fallback text.
                str = rb.getString(errorCode+".message");
            } catch (MissingResourceException ex) {
                str = null;
            }
            if (null != str && str.length() > 0) {
                MessageFormat msgFmt = new MessageFormat(str);
                // MessageFormat treats single quotes in the pattern as escapes, so bundle text
                // needs doubled quotes to show one.
                str = msgFmt.format(arguments);
            }
        }

        if (null == str || str.length() == 0) {
            // Null arguments are skipped and each kept one is followed by ", "; for example, "E1"
            // with {"x", null, 5} gives "E1 [x, 5, ]".
            str = errorCode + " [";
            for (Object o : arguments ) {
                if (null != o) {
                    str += o.toString() + ", ";
                }
            }
            str += "]";
        }

        return str;
    }
    
    public PrintStream getPrintStream() {
        if (null == ps) {
            return System.err;
        } else {
            return ps;
        }
    }

    @Override
    public Throwable getError() {
        return null;
    }

    /**
     * Loads the messages resource bundle once and caches it
     */
    protected ResourceBundle getResourceBundle() {
        if (null == rb) {
            try {
                // Looks up the bundle by base name with the default locale and this class's
                // loader. The exception is caught so that a missing bundle leaves only the
                // fallback text.
                rb = ResourceBundle.getBundle("com.pelvinor.BizSolo.log.messages", Locale.getDefault(), PrintStreamErrorHandler.class.getClassLoader());
            } catch (Exception ex) {
                System.err.println("Cannot load messages.properties");
                ex.printStackTrace();
            }
        }
        return rb;
    }
}
