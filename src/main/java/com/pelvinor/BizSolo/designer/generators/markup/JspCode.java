package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Provides jsp code.
 */
public interface JspCode {

  /**
   * Implementations return JSP source; nothing here constrains null or empty.
   */
  String getCode();

}
