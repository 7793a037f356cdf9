/*
 * Prints log messages to the PrintStream it is given and ignores severity. getError() always
 * returns null, so failures are never reported.
 */
package com.pelvinor.BizSolo.beans.log;

import java.io.PrintStream;

public class PrintStreamBeansLogger implements IBeansLogger
{
  PrintStream ps = null;

  public PrintStreamBeansLogger(PrintStream ps)
  {
    this.ps = ps;
  }

  public Throwable getError()
  { return null; }

  public void log(String s)
  { 
    // Both short overloads end up in a printing method at INFO, and neither printing method reads
    // the severity.
    log(s, INFO);
  }

  public void log(String s, Exception ex)
  {
    log(s, ex, INFO);
  }

  public void log(String s, Exception ex, int severity)
  {
    ps.println(s);
    ex.printStackTrace(ps);
  }

  public void log(String s, int severity)
  {
    ps.println(s);
  }
}
