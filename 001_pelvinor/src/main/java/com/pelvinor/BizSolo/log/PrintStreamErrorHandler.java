package com.pelvinor.BizSolo.log;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Error handler which output everything on a stream
 */

public class PrintStreamErrorHandler implements IErrorHandler {
    /**
     * Null means System.err; see getPrintStream.
     */
    PrintStream    	ps = null;
    /**
     * Loaded lazily by getResourceBundle and kept once found. If loading fails it stays null and
     * the load is tried again on the next lookup.
     */
    ResourceBundle	rb = null; // Error messages kicks here

    /** Use system err as default */
    public PrintStreamErrorHandler() {
        this.ps = null;
        this.rb = null;
    }

    /** Output all the message on the specified print stream */
    public PrintStreamErrorHandler(PrintStream ps) {
        this.ps = null;
        this.rb = null;
        this.ps = ps;
    }

    /** Log the specified message and print the full stack trace */
    public boolean errLog(String msg, Throwable t) {
        boolean rc = true; //For the moment always return true
        getPrintStream().println(getMessage(msg));
        // t must not be null, since printStackTrace is called on it directly.
        t.printStackTrace(getPrintStream());
        return rc;
    }

    /** Log the specified message and print the full stack trace */
    public boolean errLog(String msg, Object[] param, Throwable t) {
        boolean rc = true; //For the moment always return true
        getPrintStream().println(getMessage(msg, param));
        t.printStackTrace(getPrintStream());
        return rc;
    }

    public boolean errLog(String msg, String msg2) {
        boolean rc = true; //For the moment always return true
        getPrintStream().println(getMessage(msg, msg2));
        return rc;
    }

    public boolean errLog(String msg, Object[] param) {
        boolean rc = true; //For the moment always return true
        getPrintStream().println(getMessage(msg, param));
        return rc;
    }

  public boolean errLog(String msg) {
    boolean rc = true; //For the moment always return true
    getPrintStream().println(getMessage(msg));
    return rc;
  }

  public boolean errLog(String msg, String msg2, Throwable t) {
    boolean rc = true; //For the moment always return true
    getPrintStream().println(getMessage(msg, msg2));
    t.printStackTrace(getPrintStream());
    return rc;
  }

  public String getMessage(String token) {
    return getMessage(token, new Object[] {});
  }

  public String getMessage(String token, Object[] param) {
    String rc = null;
    ResourceBundle rb = getResourceBundle();
    if (rb != null) {
      try {
        // Keys are the token with ".message" appended, so token "E1" reads "E1.message".
        rc = rb.getString(token + ".message");
      } catch (MissingResourceException e) {
        rc = null;
      }
      if (rc != null && rc.length() > 0) {
        // Only a non-empty pattern is formatted; placeholders such as {0} take the entries of
        // param in order.
        MessageFormat mf = new MessageFormat(rc);
        rc = mf.format(param);
      }
    }
    // Fallback when there is no bundle, no key or an empty value: the token followed by the
    // non-null params, e.g. "E1" with {"a", null} gives "E1 [a, ]".
    if (rc == null || rc.length() == 0) {
      rc = token + " [";
      for (Object obj : param) if (obj != null) rc += obj.toString() + ", ";
      rc += "]";
    }
    return rc;
  }

  public String getMessage(String token, String msg) {
    return getMessage(token, new Object[] { msg });
  }

  public PrintStream getPrintStream() {
    return (ps == null) ? System.err : ps;
  }

  protected ResourceBundle getResourceBundle() {
    if (rb == null) {
      try {
        rb = ResourceBundle.getBundle("com.pelvinor.BizSolo.log.messages", Locale.getDefault(),
            PrintStreamErrorHandler.class.getClassLoader());
      } catch (Exception e) {
        System.err.println("Cannot load messages.properties");
        e.printStackTrace();
      }
    }
    return rb;
  }

  /**
   * This handler records no failures, so there is never a last error.
   */
  public Throwable getError() {
        return null;
    }

}
