/*
 * Static logging facade: each log overload resolves a logger through getLogger and forwards the
 * message, exception and level to it. getLogger prefers the logger given to setLogger, then a
 * fresh NLogBeansLogger, then a PrintStreamBeansLogger on System.err, and accepts a candidate only
 * when its getError() returns null.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.beans.log.IBeansLogger;
import com.pelvinor.BizSolo.beans.log.NLogBeansLogger;
import com.pelvinor.BizSolo.beans.log.PrintStreamBeansLogger;

public class Log
{
  /**
   * Level constants for the level arguments of the log overloads, ranked from DEBUG at 1 up to
   * FATAL at 5.
   */
  public static final int DEBUG = 1;
  public static final int ERROR = 4;
  public static final int FATAL = 5;
  public static final int INFO = 2;
  public static final int WARN = 3;

  static boolean debugEnabled = false;

  static IBeansLogger logger = null;
  private IBeansLogger loggerNLog = null;

  private IBeansLogger loggerBackup = null;
  public static boolean z = false;

  private IBeansLogger getLoggerNLog()
  {

    if (this.loggerNLog == null)
      this.loggerNLog = new NLogBeansLogger();
    return this.loggerNLog;
  }

  // The resolved fallback logger is not stored; only setLogger changes the shared one.
  public static IBeansLogger getLogger()
  {
    IBeansLogger current = logger;
    try { if ((current != null) && (current.getError() == null)) {
        return current;
      }
    }
    catch (Throwable ex)
    {
      throw ex;
    }

    try {
      // If construction throws, current keeps the shared logger that was already rejected, so the
      // next check fails again and control reaches the System.err fallback.
      current = new NLogBeansLogger();
    } catch (Throwable ex){
      ex.printStackTrace();
    }try
    {
      if ((current != null) && (current.getError() == null)) {
        return current;
      }
    }
    catch (Throwable ex)
    {
      throw ex;
    }

    // Taken without any check, and built anew on every call while neither earlier candidate
    // qualifies.
    current = new PrintStreamBeansLogger(System.err);
    return current;
  }

  @Deprecated
  public static boolean isDebugEnabled()
  {
    return debugEnabled;
  }

  public static void log(String msg)
  {
    getLogger().log(msg);
  }

  public static void log(String msg, Exception e)
  {
    getLogger().log(msg, e);
  }

  public static void log(String msg, Exception e, int logLevel)
  {
    getLogger().log(msg, e, logLevel);
  }

  public static void log(String msg, int level)
  {
    getLogger().log(msg, level);
  }

  @Deprecated
  public static void setDebugEnabled()
  {
    debugEnabled = debugEnabled;
  }

  /**
   * Passing null makes getLogger fall back to the other loggers.
   */
  public static void setLogger(IBeansLogger logger)
  {
    Log.logger = logger;
  }
}
