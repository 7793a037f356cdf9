/*
 * Unchecked BizSolo exception with an optional error code. Only the three-argument constructor
 * sets the code. The other two constructors write the message to NLog.bsl at error level each time
 * an exception is created.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.util.NLog;

/**
 * Defines exceptions in BizSolo.
 */
public class BizSoloRuntimeException extends RuntimeException
{
  /**
   * Null unless the three-argument constructor was used.
   */
  private String errorCode;

  public BizSoloRuntimeException(String errorCode, String message, Throwable ex)
  {
    super(message, ex);
    this.errorCode = errorCode;
  }

  public BizSoloRuntimeException(String message)
  {
    super(message);
    NLog.bsl.error("BizSoloRuntimeException: "+message);
  }

  public BizSoloRuntimeException(String message, Throwable th)
  {
    super(message, th);
    NLog.bsl.error("BizSoloRuntimeException: "+message,th);
  }

  public String getErrorCode()
  {
    return errorCode;
  }
}
