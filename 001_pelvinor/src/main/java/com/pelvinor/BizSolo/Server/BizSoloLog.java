package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.log.IErrorHandler;
import com.pelvinor.BizSolo.log.LogCategory;
import com.pelvinor.BizSolo.log.NLogErrorHandler;
import com.pelvinor.BizSolo.log.PrintStreamErrorHandler;
import com.pelvinor.sbm.util.SBMConstants;

/** BizSoloLog is used to implement logging in BizSolo
 */
public class BizSoloLog
{
  /**
   * Handlers are built lazily on first use. getErrorHandler prefers the set handler, then the init
   * handler, then the backup.
   */
  private static IErrorHandler errHandlerBackup = null;
  private static IErrorHandler errHandlerInit   = null;
  private static IErrorHandler errHandlerSet    = null;

  /**
   * Log levels from 1 (error) to 5 (debug).
   */
  public static final long LOG_ERROR   = 1L;
  public static final long LOG_WARNING = 2L;
  public static final long LOG_NOTICE  = 3L;
  public static final long LOG_INFO    = 4L;
  public static final long LOG_DEBUG   = 5L;

  // Return a backup handler to use when the init handler generates errors
  protected static IErrorHandler getErrorHandlerBackup()
  {
    // Writes to System.err so messages still go out when the category-based handlers report an
    // error.
    if (errHandlerBackup == null)
      errHandlerBackup = new PrintStreamErrorHandler(System.err);
    return errHandlerBackup;
  }

  // Return an initial handler
  protected static IErrorHandler getErrorHandlerInit()
  {
    if (errHandlerInit == null)
    {
      LogCategory logCategory = new LogCategory("BizSolo");
      errHandlerInit = new NLogErrorHandler(logCategory);
    }
    return errHandlerInit;
  }

  // Return the error handler. If one exist use it, otherwise use the init handler
  public static IErrorHandler getErrorHandler()
  {
    // A handler whose getError() is non-null is skipped. The backup is returned even if it also
    // reports an error, so the result is never null.
    IErrorHandler h = errHandlerSet;
    if ((h == null) || (h.getError() != null))
      h = getErrorHandlerInit();
    if ((h == null) || (h.getError() != null))
      h = getErrorHandlerBackup();
    return h;
  }

  // Return a string (a message key or a formatted message)
  public static String getMessage(String message)
  {
    return getErrorHandler().getMessage(message);
  }
  // Return a formatted message string from a message key
  public static String getMessage(String message, Object[] args)
  {
    return getErrorHandler().getMessage(message, args);
  }
  // Return a formatted message string
  public static String getMessage(String message, String key)
  {
    return getErrorHandler().getMessage(message, key);
  }
  // Initiate logging using service level name (BPMWorkflow)
  public static IErrorHandler init()
  {
    SBMConstants.self();
    return init(new LogCategory("BPMWorkflow"));
  }
  // Initiate logging using custom logcategory
  public static IErrorHandler init(LogCategory logCategory)
  {
    // Replaces any earlier init handler. A handler given to setErrorHandler still takes precedence
    // while it reports no error.
    errHandlerInit = new NLogErrorHandler(logCategory);
    return errHandlerInit;
  }
  // Initiate logging with custom nloglevel
  public static IErrorHandler init(long nLogLevel)
  {
    errHandlerInit = new NLogErrorHandler(nLogLevel);
    return errHandlerInit;
  }
  // Log a message only (a message or message key can be sent)
  public static void log(String message)
  {
    getErrorHandler().errLog(message);
  }
  public static void log(String message, Object[] args)
  {
    getErrorHandler().errLog(message, args);
  }
  public static void log(String message, Object[] args, Throwable t)
  {
    getErrorHandler().errLog(message, args, t);
  }
  public static void log(String message, String param)
  {
    getErrorHandler().errLog(message, param);
  }
  public static void log(String message, String param, Throwable t)
  {
    getErrorHandler().errLog(message, param, t);
  }
  public static void log(String message, Throwable t)
  {
    getErrorHandler().errLog(message, t);
  }
  /**
   * Passing null clears it, so logging falls back to the init handler.
   */
  public static void setErrorHandler(IErrorHandler eh)
  {
    errHandlerSet = eh;
  }

}
