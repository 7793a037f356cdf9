package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.UtilityBean;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
    This tag is used to generate unique id. Unique id is generated from UtilityBean by invoking "generateUniqueId()" method.
    The id attribute names the page attribute that holds the unique id.
 **/
public class GenerateIdTag extends TagSupport {

	String id = null;
	public void release() {
		id=null;
		super.release();
	}

	public void setId(String id) {
		this.id = id;
	}

	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		String uniqueId=null;
		pageContext.getOut();

		uniqueId=UtilityBean.generateUniqueId();
		// The id is stored in page scope under the name given by the id attribute, so id must be
		// set.
		pageContext.setAttribute(id ,uniqueId );
		return EVAL_PAGE;
	}
}
