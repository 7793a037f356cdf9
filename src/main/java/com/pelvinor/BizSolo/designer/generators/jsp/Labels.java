/*
 * Label lookup that ignores the category and returns the key unchanged.
 */
package com.pelvinor.BizSolo.designer.generators.jsp;

public class Labels {

  public final static String GENERATOR = "generator";
  
  public static String get(String category, String key) {
    return key;
  }
}
