/*
 * Includes its body only when the test attribute is true; release resets test to false so a reused
 * instance starts closed.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IfTag extends TagSupport {
	private boolean test = false;

	public IfTag() {
	}

	public void release() {
		this.test = false;
		super.release();
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public int doStartTag() throws JspException {
		return this.test ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
}
