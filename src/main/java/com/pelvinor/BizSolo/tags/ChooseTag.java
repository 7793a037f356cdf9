/*
 * Container tag that always includes its body and carries a public evaluated flag, which other
 * code can read or set while the body runs; doEndTag resets the flag to false.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class  ChooseTag extends TagSupport {
  public boolean evaluated = false;

  public void release() {
    evaluated = false;
    super.release();
  }

  public void setEvaluated(boolean val) {
    this.evaluated = val;
  }

  public boolean isEvaluated() {
    return this.evaluated;
  }

  public int doStartTag() throws JspException {
    return EVAL_BODY_INCLUDE;
  }

  public int doEndTag() throws JspException {
    evaluated = false;
    return EVAL_PAGE;
  }
}
