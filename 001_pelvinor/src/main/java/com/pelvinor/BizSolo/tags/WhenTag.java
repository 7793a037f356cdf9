package com.pelvinor.BizSolo.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * BizSolo tag that bundles bodyContent HTML & JSP to be written out if
 * specified test attribute evaluates to true. If not, tag content is simply
 * ignored.
 * 
 * This tag is used in mutually exclusive cases with OtherwiseTag along with an
 * enclosing tag ChooseTag.
 * 
 * <BR>
 * Tag Attributes : test : Assertion that determines execution of bodyContent.
 * Type Boolean.
 * 
 */

public class WhenTag extends TagSupport {

	private boolean test = false;

	public void release() {
		test = false;
		super.release();
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * Inside a ChooseTag, the first WhenTag whose test is true marks the ChooseTag evaluated.
	 * Later WhenTag and OtherwiseTag siblings then skip their bodies, even when their own test is
	 * true.
	 */
	public int doStartTag() throws JspException {

		ChooseTag chooseTag = (ChooseTag) findAncestorWithClass(this,ChooseTag.class);
		try {
			if (chooseTag == null)
				throw new JspTagException("WhenTag is not enclosed by parent ChooseTag");
			
				if (chooseTag.isEvaluated())
					return SKIP_BODY;
			
				if (test) {
					chooseTag.setEvaluated(true);
					return EVAL_BODY_INCLUDE;
				}
					return SKIP_BODY;
			} catch(JspException je) {
			throw je;
		}
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}
}
