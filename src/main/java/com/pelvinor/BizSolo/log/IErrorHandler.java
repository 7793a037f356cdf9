package com.pelvinor.BizSolo.log;

/*
 * This interface defines useful operations for the error handler. Every error handler
 * contains the list of messages on which it operates.
 */

public interface IErrorHandler {
    /** Log the specified message, a full stack trace will be printed if the policy call for it */
    boolean errLog(String msg, Throwable t);

    /** Log the specified message, a full stack trace will be printed if the policy call for it */
    boolean errLog(String msg, Object[] args, Throwable t);

    /** Log the specified message, a full stack trace will not be printed even if the policy call for it */
    boolean errLog(String msg, String str);

    /** Log the specified message, a full stack trace will not be printed even if the policy call for it */
    boolean errLog(String msg, Object[] args);

    /** Log the specified message, a full stack trace will not be printed even if the policy call for it */
    boolean errLog(String msg);

    /** Log the specified message and append a string to it, a full stack trace will be printed if the policy call for it */
    boolean errLog(String msg, String str, Throwable t);

    /** Get Error message with only a token specified */
    String getMessage(String token);

    /** Get Error message with a token and Object array specified */
    String getMessage(String token, Object[] args);

    /** Get Error message with a token and an additional string specified */
    String getMessage(String token, String str);

    /** Get last error if any */
    Throwable getError();
}
