/*
 * Forwards the request to the page named by the page attribute. doStartTag only checks that the
 * page is set and logs it. doEndTag appends an activityMode parameter, forwards through the
 * request's RequestDispatcher and returns SKIP_PAGE, so the rest of the calling page is not
 * evaluated.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ForwardURLTag extends TagSupport {
	
	private String lpage = null;
	
	public void setPage(String page) {
		this.lpage = page;
	}
	
	public int doStartTag() throws JspException {
		try {
			if (lpage == null) {
				Log.log("Exception in ForwardURL: page parameter is undefined. Unable to determine next page.", 4);
				throw new JspException("Exception in ForwardURL: page parameter is undefined. Unable to determine next page.");
			} else {
				Log.log("ForwardURLTag: forwarding the page with page value \"" + lpage + "\".", 1);
			}				
		} catch (JspException je) {
			throw je;
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		RequestDispatcher dispatcher = null;
		try {
			request = (HttpServletRequest) pageContext.getRequest();
			response =(HttpServletResponse) pageContext.getResponse();
			// The suffix is appended without a value, so "next.jsp?x=1" is dispatched as
			// "next.jsp?x=1&activityMode=".
			String actmode="&activityMode=";
			if (lpage == null) {			
				throw new IllegalStateException("ForwardURL: page can not be null...");
			}
			dispatcher = request.getRequestDispatcher(lpage+actmode);
			dispatcher.forward(request, response);
		} catch (Exception e) {
			// Forwarding failures are only logged at level 4; the method still returns SKIP_PAGE.
			Log.log(e.getMessage(), e, 4);
		}
		return SKIP_PAGE;
	}

	public void release() {
		lpage = null;
		super.release();
	}
}
