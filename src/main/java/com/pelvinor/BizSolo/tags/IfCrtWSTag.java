package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Encloses the block of one workstep in the controller page of a web
 * application: the body runs when the request is for that workstep (the
 * request parameter crtPage names it), the body of the default block when the
 * request names no workstep.
 */
public class IfCrtWSTag extends TagSupport {
	private String name = null;
	private boolean isDefault = false;

	public void release() {
		name = null;
		isDefault = false;
		super.release();
	}

	public void setName(String val) {
		name = val;
	}

	/**
	 * Any value other than "true" (case ignored), including null, gives false.
	 */
	public void setIsDefault(String val) {
		isDefault = Boolean.valueOf(val).booleanValue();
	}

	public int doStartTag() throws JspException {
		String crtPage = pageContext.getRequest().getParameter("crtPage");
		// A missing or empty crtPage runs only the default block. A crtPage that matches no name
		// runs no block at all, not even the default.
		if (crtPage == null || crtPage.length() == 0) {
			return isDefault ? EVAL_BODY_INCLUDE : SKIP_BODY;
		}
		return crtPage.equals(name) ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
}
