package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**BizSolo tag that checks that the BizSolo bean is present in the session scope.
 * <BR>Tag Attributes : None.
 */
public class SecureIdTag extends TagSupport {
 
	Bean bean = null ;
	HttpSession session = null;
	HttpServletRequest request = null;
	HttpServletResponse response = null;

   /**
    * Fails the page with a JspException when the session has no "bean" attribute. When the bean is
    * present, the body is always skipped.
    */
   public int doStartTag() 
		throws JspException {

      // check if parent BizSoloSession bean is set in session scope
	  try {
	      session = pageContext.getSession();
	      request = (HttpServletRequest) pageContext.getRequest();
	      response = (HttpServletResponse) pageContext.getResponse();
	      // check if BizSoloBean found in session scope
	      bean = (Bean) session.getAttribute("bean");
	      if (bean == null) 
	         throw new JspException("BizSoloBean not found in the session scope");   
	      return SKIP_BODY;
      } catch(JspException je) {
      	throw je;
      }
   }
   
   
   public int doEndTag() 
		throws JspException {

	  return EVAL_PAGE;
   }
}
