/*
 * Unchecked exception whose getMessage returns the constructor's string instead of the superclass
 * message.
 */
package com.pelvinor.BizSolo.Server;

public class BizSoloServerException extends RuntimeException {
  private final String errorMsg;

  public BizSoloServerException(String s) {
    errorMsg = s;
  }

  @Override
  public String getMessage() {
    return errorMsg;
  }
}
