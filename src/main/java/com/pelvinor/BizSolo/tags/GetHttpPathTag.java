/*
 * Resolves an HTTP path when the tag ends and stores it as a page attribute named by id. A
 * UtilityBean built from appName maps pageName to the path.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UtilityBean;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GetHttpPathTag extends TagSupport {

	private UtilityBean utilityBean = null;
	private String pageName = null;
	private String appName = null;

	/**
	 * Resets the three attributes set from the tag; id is left as it is.
	 */
	public void release() {
		utilityBean = null;
		pageName = null;
		appName = null;
		super.release();
	}

	String id = null;

	public void setId(String id) {
		this.id = id;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		String mypath = "";
		try {
			pageContext.getOut();
			utilityBean = new UtilityBean(appName);
			mypath = utilityBean.getHttpPath(pageName);
		} catch (Exception e) {
			String err = "Unable to get HttpPath for " + pageName;
			Log.log(err, e, Log.ERROR);
			throw new JspException(err);
		}
		// Reached only after getHttpPath returned, so the attribute always holds that result.
		pageContext.setAttribute(id, mypath);

		return EVAL_PAGE;
	}
}
