/*
 * Prints log_message as one line to System.err, whatever log_code and log_message_object hold;
 * LOG_ERR is a public, non-final code callers can pass.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

//------------------------------------------------------------------------------
/**
 * Frequently used constants and methods.
 */
public class Console {

	public static int LOG_ERR = 4;

	public static void log(final int log_code,
		final Object log_message_object, final Object log_message) {
		System.err.println(log_message);
	}

}
