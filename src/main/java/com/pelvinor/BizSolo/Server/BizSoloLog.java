package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.log.IErrorHandler;
import com.pelvinor.BizSolo.log.LogCategory;
import com.pelvinor.BizSolo.log.NLogErrorHandler;
import com.pelvinor.BizSolo.log.PrintStreamErrorHandler;

/**
 * Main class for logging BizSolo messages.
 */
public class BizSoloLog {

	/**
	 * <code>errHandlerBackup</code> - backup
	 */
	private static IErrorHandler errHandlerBackup = null;

	/**
	 * <code>errHandlerInit</code> - generated/initialized
	 */
	private static IErrorHandler errHandlerInit = null;

	/**
	 * <code>errHandlerSet</code> - set by user
	 */
	private static IErrorHandler errHandlerSet = null;

	/** Log Level: 5 = DEBUG */
	public static final long LOG_DEBUG = 5; // DEBUG
	/** Log Level: 1 = ERROR */
	public static final long LOG_ERROR = 1; // ERROR
	/** Log Level: 4 = INFO */
	public static final long LOG_INFO = 4; // INFO
	/** Log Level: 3 = NOTICE */
	public static final long LOG_NOTICE = 3; // NOTICE
	/** Log Level: 2 = WARNING */
	public static final long LOG_WARNING = 2; // WARNING

	/**
	 * Returns the error handler backup instance. Creates a new handler instance
	 * for backup if not created yet. So in case other error handler do not
	 * work, this one should work at least.
	 * 
	 * @return The error handler instance used as backup.
	 */
	protected static synchronized IErrorHandler getErrorHandlerBackup() {

      // Created once, on first need, and kept afterwards. It writes only to System.err and needs
      // no LogCategory, so it stays usable when the other handlers report errors.
      if ( null == errHandlerBackup ) {
        errHandlerBackup = new PrintStreamErrorHandler( System.err );
      }

		return errHandlerBackup;
	}

	/**
	 * Returns the error handler instance used at {@link #init() init} time.
	 * Creates the error handler instance if not created yet. So at least one
	 * handler instance is always available.
	 * 
	 * @return The error handler instance used at {@link #init() init} time.
	 */
	protected static synchronized IErrorHandler getErrorHandlerInit() {

      if ( null == errHandlerInit ) {
        // This uses the same category name as the no-argument init(), so lazy creation and init()
        // build the handler the same way.
        LogCategory cat = new LogCategory( "BizSolo" );
        errHandlerInit = new NLogErrorHandler( cat );
      }
		return errHandlerInit;
	}

	/**
	 * Returns the currently set error handler. If none is set then the handler
	 * generated with {@link #init() init} is used. If the handler is not valid
	 * then a backup error handler will be created and used to log messages.
	 * 
	 * @return The error handler currently set.
	 */
	public static IErrorHandler getErrorHandler() {
		// The field is read once into a local, so both checks below test the same instance even if
		// setErrorHandler runs in the meantime.
		IErrorHandler h = errHandlerSet;

		// check
		if ((null == h) || (null != h.getError())) {
			// A handler whose getError() is non-null counts as unusable, so a null or failing user
			// handler falls back to the init handler.
			h = getErrorHandlerInit();
		}

		// check again
		if ((null == h) || (null != h.getError())) {
			// The backup is returned without checking its own getError(), so this method never
			// returns null.
			h = getErrorHandlerBackup();
		}

		return h;
	}

	/***************************************************************************
	 * Direct log handling
	 **************************************************************************/

	/**
	 * Returns the message that corresponds to the passed error key.
	 * 
	 * @param errKey
	 *            The error key where to get the message for.
	 * @return The message that corresponds to the passed error key.
	 */
	public static String getMessage(String errKey) {
		// The message comes from whichever handler getErrorHandler resolves at this moment, so the
		// text can change after init or setErrorHandler.
		return getErrorHandler().getMessage(errKey);
	}

	/**
	 * Returns the message that corresponds to the passed error key and
	 * formatted with the passed arguments.
	 * 
	 * @param errKey
	 *            The error key where to get the message for.
	 * @param arguments
	 *            The arguments to include in the message.
	 * @return The message corresponding to the passed error key and formatted
	 *         with the passed arguments.
	 */
	public static String getMessage(String errKey, Object[] arguments) {
		return getErrorHandler().getMessage(errKey, arguments);
	}

	/**
	 * Returns the message that corresponds to the passed error key and
	 * formatted with the passed context.
	 * 
	 * @param errKey
	 *            The error key where to get the message for.
	 * @param contextStr
	 *            The context to include in the message.
	 * @return The message corresponding to the passed error key and formatted
	 *         with the passed context.
	 */
	public static String getMessage(String errKey, String contextStr) {
		return getErrorHandler().getMessage(errKey, contextStr);
	}

	/**
	 * Reinitializes the error handler for exception handling.
	 * 
	 * @return <code>IErrorHandler</code> The new error handler that was set.
	 */
	public static IErrorHandler init() {

		// Each call builds a new handler and replaces the previous init handler. A handler set
		// through setErrorHandler still takes precedence while its getError() is null.
		LogCategory cat = new LogCategory("BizSolo");
		return init(cat);
	}

	/**
	 * Reinitializes the error handler for exception handling.
	 * 
	 * @param cat
	 *            The category to use for the new handler.
	 * @return <code>IErrorHandler</code> The new error handler that was set.
	 */
	public static synchronized IErrorHandler init(LogCategory cat) {

		// This replaces any lazily created handler, and later getErrorHandlerInit calls return
		// this one.
		errHandlerInit = new NLogErrorHandler(cat);

		return errHandlerInit;
	}

	/**
	 * Reinitializes the error handler for exception handling.
	 * 
	 * @param maxSeverity
	 *            The log level for the new handler.
	 * @return <code>IErrorHandler</code> The new error handler that was set.
	 */
	public static synchronized IErrorHandler init(long maxSeverity) {
		// The expected values are the LOG_ constants, from LOG_ERROR (1) to LOG_DEBUG (5).
		errHandlerInit = new NLogErrorHandler(maxSeverity);

		return errHandlerInit;
	}

	/**
	 * Issues a log entry through the error handler instance for the error code.
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 */
	public static void log(String errKey) {
		// The handler is resolved again on every call, so a handler that starts reporting an error
		// is bypassed from the next call on.
		getErrorHandler().errLog(errKey);
	}

	/**
	 * Issues a log entry through the error handler instance for the error code
	 * with includes for the specified arguments.
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 * @param arguments
	 *            The arguments to include in the message.
	 */
	public static void log(String errKey, Object[] arguments) {
		getErrorHandler().errLog(errKey, arguments);
	}

	/**
	 * Issues a log entry through the error handler instance for the error code
	 * with includes for the specified arguments and the passed throwable object
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 * @param msgArgs
	 *            The arguments to include in the message.
	 * @param errT
	 *            The throwable object responsible for the error.
	 */
	public static void log(String errKey, Object[] msgArgs, Throwable errT) {
		getErrorHandler().errLog(errKey, msgArgs, errT);
	}

	/**
	 * Issues a log entry through the error handler instance for the error code
	 * with includes for the context.
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 * @param contextStr
	 *            The context to include in the message.
	 */
	public static void log(String errKey, String contextStr) {
		getErrorHandler().errLog(errKey, contextStr);
	}

	/**
	 * Issues a log entry through the error handler instance for the error code
	 * with includes for the specified context and the passed throwable object
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 * @param contextStr
	 *            The context to include in the message.
	 * @param errT
	 *            The throwable object responsible for the error.
	 */
	public static void log(String errKey, String contextStr, Throwable errT) {
		getErrorHandler().errLog(errKey, contextStr, errT);
	}

	/**
	 * Issues a log entry through the error handler instance for the error code
	 * with includes for the passed throwable object
	 * 
	 * @param errKey
	 *            The error key used to identify the error.
	 * @param errT
	 *            The throwable object responsible for the error.
	 */
	public static void log(String errKey, Throwable errT) {
		getErrorHandler().errLog(errKey, errT);
	}

	/***************************************************************************
	 * Manipulation of handler
	 **************************************************************************/

	/**
	 * Sets the error handler instance used for currently raised exceptions.
	 * 
	 * @param errorHandler
	 *            The error handler instance to use.
	 */
	public static synchronized void setErrorHandler(IErrorHandler errorHandler) {
		// Passing null clears the user handler. Logging then goes through the init handler, or
		// through the backup if that one reports an error.
		errHandlerSet = errorHandler;
	}
}
