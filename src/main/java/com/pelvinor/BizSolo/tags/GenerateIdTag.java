/*
 * Generates a unique ID with the utility bean in doEndTag and stores it as a page-scope attribute
 * named by the id attribute, so later page code can read it under that name.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.UtilityBean;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class  GenerateIdTag extends TagSupport {
  String id = null;

  public void release() {
    id = null;
    super.release();
  }

  public void setId(String val) {
    id = val;
  }

  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    pageContext.getOut();

    String uniqueId = UtilityBean.generateUniqueId();

    pageContext.setAttribute(id, uniqueId);
    return EVAL_PAGE;
  }
}
