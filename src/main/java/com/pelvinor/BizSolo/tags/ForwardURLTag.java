/*
 * Forwards the request to the page named by the page attribute and stops the current JSP from
 * rendering further. doStartTag rejects a missing page, and doEndTag adds an empty activityMode
 * parameter and dispatches.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class  ForwardURLTag extends TagSupport {
  private String page = null;

  public void setPage(String page) {
    this.page = page;
  }

  public int doStartTag() throws JspException {
    if (page == null) {
      Log.log("Exception in ForwardURL: page parameter is undefined. Unable to determine next page.", Log.ERROR);
      throw new JspException("Exception in ForwardURL: page parameter is undefined. Unable to determine next page.");
    } else {
    	Log.log("ForwardURLTag: forwarding the page with page value \"" + page + "\".", Log.DEBUG);
    	return SKIP_BODY;
    }
	}
  
  public int doEndTag() throws JspException {
    HttpServletRequest request = null;
    HttpServletResponse response = null;
    try {
      request = (HttpServletRequest)this.pageContext.getRequest();
      response = (HttpServletResponse)this.pageContext.getResponse();
      if (page == null)
        throw new IllegalStateException("ForwardURL: page can not be null...");
      // Appends with & and no ?, so page should already have a query string; "next.jsp?id=1"
      // becomes "next.jsp?id=1&activityMode=".
      String forward =page + "&activityMode=";      
      request.getRequestDispatcher(forward).forward(request, response);
      
    } catch(Exception ex) {
      Log.log(ex.getMessage(),ex, Log.ERROR);
    }
    return SKIP_PAGE;
  }

  public void release() {
    page = null;
    super.release();
  }
}
