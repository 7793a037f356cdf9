package com.pelvinor.BizSolo.beans.log;

/**
 * Levels rise from DEBUG (1) to FATAL (5). An implementation may ignore the level, as
 * PrintStreamBeansLogger does.
 */
public interface IBeansLogger {
	/**
	 * debug
	 * 
	 */
	public static final int DEBUG = 1; // debug

	/**
	 * info
	 * 
	 */
	public static final int INFO = 2; // info

	/**
	 * warn
	 * 
	 */
	public static final int WARN = 3; // warn

	/**
	 * error
	 * 
	 */
	public static final int ERROR = 4; // error

	/**
	 * fatal
	 * 
	 */
	public static final int FATAL = 5; // fatal

	/**
	 * log with info loglevel
	 * 
	 * @param s
	 */
	void log(String s);

	/**
	 * log with info loglevel
	 * 
	 * @param s
	 * @param e
	 */
	void log(String s, Exception e);

	/**
	 * log with given loglevel
	 * 
	 * @param s
	 * @param e
	 * @param loglevel
	 */
	void log(String s, Exception e, int loglevel);

	/**
	 * log with given loglevel
	 * 
	 * @param s
	 * @param loglevel
	 */
	void log(String s, int loglevel);

	/**
	 * Retrieve errors occurred during the execution
	 * 
	 * @return If there is no error, then null is returned; else, the first
	 *         error object is returned.
	 */
	Throwable getError();
}
