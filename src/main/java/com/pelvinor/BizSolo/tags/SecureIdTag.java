/*
 * Stores the session, request, response and session bean in package-visible fields during
 * doStartTag, failing with a JspException when the session has no bean. doEndTag does nothing, so
 * the fields serve only code that reads them after the start tag runs.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * Keeps the session, request, response and BizSolo bean of the current page.
 * 
 */
public class SecureIdTag extends TagSupport {
	Bean bean;

	HttpSession s;

	HttpServletRequest request;

	HttpServletResponse response;

	public int doStartTag() throws JspException {
		s = pageContext.getSession();

		request = (HttpServletRequest) pageContext.getRequest();
		response = (HttpServletResponse) pageContext.getResponse();

		bean = (Bean) s.getAttribute("bean");
		if (bean == null)
			throw new JspException("BizSoloBean not found in the session scope");

		return SKIP_BODY;
	}

	/**
	 * 
	 * Does nothing for now.
	 * 
	 */
	public int doEndTag() throws JspException {

		return EVAL_PAGE;
	}
}
