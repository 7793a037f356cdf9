/*
 * Writes the value of a named configuration parameter, read through UtilityBean, into the page;
 * the tag has no body.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UtilityBean;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class GetParameterTag extends TagSupport {
	private String name = null;

	public GetParameterTag() {
	}

	public void release() {
		this.name = null;
		super.release();
	}

	public void setName(String name) {
		this.name = name;
	}

	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		JspWriter out = this.pageContext.getOut();
		String parameterValue = UtilityBean.getConfigParameter(this.name);

		// Unlike the label tag, a write failure here is rethrown as a JspException rather than
		// only logged.
		try {
			out.write(parameterValue);
		} catch (IOException e) {
			String info = "Unable to write to JSP writer";
			Log.log(info, e, Log.ERROR);
			throw new JspException(info);
		}

		return EVAL_PAGE;
	}
}
