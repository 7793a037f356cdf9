/*
 * Adapts an external ErrorHandler to the IErrorHandler interface. The constructors build the
 * wrapped handler, either from the SBM home directory with a verbosity level or from a log4j
 * Category. If building it fails, the Throwable is kept in error, a line goes to System.err, and
 * error_handler stays null. Every errLog and getMessage call forwards to the wrapped handler
 * inside a try block. Any failure, including the NullPointerException from a handler that was
 * never built, is stored for getError instead of being thrown.
 */
package com.pelvinor.BizSolo.log;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.tdiinc.common.error.ErrorHandler;

import org.apache.log4j.Category;

public class NLogErrorHandler implements IErrorHandler {

	/**
	 * Holds the most recent failure from construction or from a forwarded call; each new failure
	 * overwrites it and the code shown never clears it.
	 */
	Throwable error = null;

	ErrorHandler error_handler = null;

	/**
	 * Without arguments the log4j route is used, through a LogCategory named "BizSolo".
	 */
	public NLogErrorHandler() {
		/* By default we make use of log4j categories */
		this(new LogCategory("BizSolo"));
	}

	public NLogErrorHandler(long verbose) {
		try {
			// The level passed on is one above the caller's value, so a verbose of 0 reaches the
			// ErrorHandler as 1.
			error_handler = new ErrorHandler(SBMConf.SBM_HOME, "BizSolo", "1",
					verbose + 1L, "verbose", true, false, false, false);
		} catch (Throwable t) {
			error = t;
			System.err.println("Cannot create a NLOG ErrorHandler");
		}
	}

	public NLogErrorHandler(LogCategory cat) {
		try {
			// The log4j Category is looked up by the LogCategory's name, so handlers built with
			// equal names share one Category.
			Category log4jCategory = Category.getInstance(cat.getName());
			error_handler = new ErrorHandler("BizSolo", "1", log4jCategory);
		} catch (Throwable t) {
			error = t;
			System.err.println("Cannot create a NLOG error handler");
		}
	}

	public boolean errLog(String msg) {
		// If forwarding throws, false is returned, the same result as a message that was not
		// posted.
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg);
		} catch (Throwable t) {
			error = t;
		}
		return rc;
	}

	public boolean errLog(String msg, Object[] args) {
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg, args);
		} catch (Throwable t) {
			error = t;
		}
		return rc;
	}

	public boolean errLog(String msg, Object[] args, Throwable t) {
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg, args, t);
		} catch (Throwable t2) {
			error = t2;
		}
		return rc;
	}

	public boolean errLog(String msg, String msg2) {
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg, msg2);
		} catch (Throwable t) {
			error = t;
		}
		return rc;
	}

	public boolean errLog(String msg, String msg2, Throwable t3) {
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg, msg2, t3);
		} catch (Throwable t) {
			error = t;
		}
		return rc;
	}

	public boolean errLog(String msg, Throwable t3) {
		boolean rc = false; // Default is no msg has been posted
		try {
			rc = error_handler.errLog(msg, t3);
		} catch (Throwable t) {
			error = t;
		}
		return rc;
	}

	public Throwable getError() {
		return error;
	}

	public String getMessage(String token) {
		String rc = null;
		// Only Exception is caught here, unlike the errLog methods that catch Throwable, so an
		// Error thrown by the wrapped handler propagates to the caller.
		try {
			rc = error_handler.getMessage(token);
		} catch (Exception e) {
			error = e;
		}
		return rc;
	}

	public String getMessage(String token, Object[] param) {
		String rc = null;
		try {
			rc = error_handler.getMessage(token, param);
		} catch (Exception e) {
			error = e;
		}
		return rc;
	}

	public String getMessage(String token, String str) {
		// The fallback is returned whenever the wrapped call throws: token "E1" with str "x" gives
		// "E1 (x)".
		String msg = token + " (" + str + ")";
		try {
			msg = error_handler.getMessage(token, str);
		} catch (Exception e) {
			error = e;
		}
		return msg;
	}
}
