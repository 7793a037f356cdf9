/*
 * Writes the message to standard error, ignoring the level and thread arguments.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class Console {
  public static int LOG_ERR = 4;
  
  public static void log(final int level, final Object thread, final Object msg) {
    System.err.println(msg);
  }
}
