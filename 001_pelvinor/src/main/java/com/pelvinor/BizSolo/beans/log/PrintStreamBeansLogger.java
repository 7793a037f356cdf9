/*
 * Writes every message to the single PrintStream given at construction and ignores the log level;
 * the one- and two-argument forms pass INFO to the level-taking overloads.
 */
package com.pelvinor.BizSolo.beans.log;

import java.io.PrintStream;

/**
 * PrintStreamBeansLogger redirects logs to the given PrintStream at any log
 * level
 * 
 */
public class PrintStreamBeansLogger implements IBeansLogger {
	PrintStream ps = null;

	public PrintStreamBeansLogger(java.io.PrintStream ps) {
		this.ps = ps;
	}

	public Throwable getError() {
		return null;
	}

	public void log(String s) {
		log(s, INFO);
	}

	public void log(String s, Exception e) {
		log(s, e, INFO);
	}

	public void log(String s, Exception e, int logLevel) {
		ps.println(s);
		// The exception must not be null, because its stack trace is always printed after the
		// message.
		e.printStackTrace(ps);
	}

	public void log(String s, int logLevel) {
		ps.println(s);
	}
}
