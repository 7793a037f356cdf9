/*
 * Acts as the fallback branch of an enclosing ChooseTag. Its body is included only if no earlier
 * branch has marked the ChooseTag evaluated, and taking the branch sets that mark.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class OtherwiseTag extends TagSupport {

	public void release() { 
		super.release();    
	}

    public int doStartTag() throws JspException {
         ChooseTag chooseTag = (ChooseTag) 
		 				findAncestorWithClass(this, ChooseTag.class);
         // Used outside a ChooseTag, the tag fails with a JspTagException.
         if (chooseTag == null)
			 throw new JspTagException("OtherwiseTag is not enclosed by parent ChooseTag");
         if (chooseTag.isEvaluated()) 
		 	return SKIP_BODY;
         else {
			chooseTag.setEvaluated(true);
	        return EVAL_BODY_INCLUDE;
         }
    }

    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }	
}
