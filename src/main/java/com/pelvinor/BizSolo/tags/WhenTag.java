/*
 * Renders its body only for the first WhenTag with a true test inside an enclosing ChooseTag. The
 * ChooseTag's evaluated flag is the shared state that ends the choice.
 */
package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class WhenTag extends TagSupport
{
	private boolean test = false;
	
	public void release()
	{
        this.test = false;
	    super.release();
	}

	public void setTest(final boolean val)
	{
	    this.test = val;
	}
	
	public int doStartTag() throws JspException
	{
	    final ChooseTag parent = (ChooseTag) findAncestorWithClass(this,ChooseTag.class);
	    if(parent == null)
	    {
	        throw new JspTagException("WhenTag is not enclosed by parent ChooseTag");
	    }
	    // Once an earlier When has matched, every later one skips its body whatever its test.
	    if(parent.isEvaluated()) 
	    {
	    	return SKIP_BODY;
	    }
	    else if(this.test)
	    {
	    	// The parent is marked before the body is included, so later siblings see the choice
	    	// as made.
	    	parent.setEvaluated(true);
	    	return EVAL_BODY_INCLUDE;
	    }
	    else
	    {
	    	return SKIP_BODY;
	    }
	}

	public int doEndTag() throws JspException
	{
	    return EVAL_PAGE;
	}
}
