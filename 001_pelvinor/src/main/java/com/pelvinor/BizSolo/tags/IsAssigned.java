/*
 * Renders its body only when the work item whose ID is stored in the session is assigned, loading
 * the item through the BizSite bean's BizLogic session.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.sbm.bizlogic.server.ejb.BLServer;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean;
import com.pelvinor.sbm.bpmportal.domain.BLConnection;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsAssigned extends TagSupport {
	private static BLServer blServer = BLConnection.getBLServer();

	private boolean isAssigned() {
		try {
			HttpSession session = this.pageContext.getSession();
			BizSiteBean bizSite = (BizSiteBean) session
					.getAttribute("bizSite");
			String taskNameE = (String) session
					.getAttribute("bizsite_taskNameE");
			long taskId = ((Long) session.getAttribute("bizsite_taskId"))
					.longValue();

			bizSite.hexDecode(taskNameE);

			WorkItem task = WorkItem.get(bizSite.getBizlogicSession(), taskId);
			return task.isAssigned();
		} catch (Exception e) {
			return false;
		}
	}

	public int doStartTag() throws JspException {
		// 1 is EVAL_BODY_INCLUDE and 0 is SKIP_BODY.
		return this.isAssigned() ? 1 : 0;
	}

	public int doEndTag() throws JspException {
		return 6;
	}
}
