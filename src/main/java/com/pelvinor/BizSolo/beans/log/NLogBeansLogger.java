/*
 * Routes IBeansLogger calls to the NLog.bsl logger and maps each severity to the matching level
 * call. No failure escapes this class: NLog.init() in the constructor and every log call are
 * wrapped, and the last Throwable caught is kept for getError() to return.
 */
package com.pelvinor.BizSolo.beans.log;

import com.pelvinor.util.NLog;

public class NLogBeansLogger implements IBeansLogger
{
  /**
   * Holds the most recent failure from init or logging. A later failure overwrites it, and a later
   * success never clears it.
   */
  Throwable err = null;

  public NLogBeansLogger()
  {
	  try { NLog.init(); } catch(Throwable th) { err=th; }
  }

  public Throwable getError()
  { return err; }

  public void log(String s)
  {
    // Null becomes a visible placeholder so the logger still receives a message.
    if(s==null) s="(null)";
    try{ NLog.bsl.info(s); }catch(Throwable th2){ err = th2;}
  }

  public void log(String s, Exception ex)
  {
    if(s==null) s="(null)";
    try{ NLog.bsl.error(s, ex); }catch(Throwable th2){ err = th2;}
  }

  public void log(String s, Exception ex, int severity)
  {
    try{
      if(s==null) s="(null)";
      // Severity is checked against the interface constants in turn. Any other value logs a
      // complaint at error level, and s and ex are dropped.
      if (severity == DEBUG)
        NLog.bsl.debug(s, ex);
      else if (severity == INFO)
        NLog.bsl.info(s, ex);
      else if (severity == WARN)
        NLog.bsl.warn(s, ex);
      else if (severity == ERROR)
        NLog.bsl.error(s, ex);
      else if (severity == FATAL)
        NLog.bsl.fatal(s, ex);
      else
        NLog.bsl.error("Incorrect log level: <"+ severity +">. Please use 1=DEBUG, 2=INFO, 3=WARN, 4=ERROR or 5=FATAL");
    }catch(Throwable th2){ err = th2;}
  }

  public void log(String s, int severity)
  {
    try{
      // This is the same dispatch as the overload above, but without an exception and without the
      // null guard on s.
      if (severity == DEBUG)
        NLog.bsl.debug(s);
      else if (severity == INFO)
        NLog.bsl.info(s);
      else if (severity == WARN)
        NLog.bsl.warn(s);
      else if (severity == ERROR)
        NLog.bsl.error(s);
      else if (severity == FATAL)
        NLog.bsl.fatal(s);
      else
        NLog.bsl.error("Incorrect log level: <"+ severity +">. Please use 1=DEBUG, 2=INFO, 3=WARN, 4=ERROR or 5=FATAL");
    }catch(Throwable th2){ err = th2;}
  }

}
