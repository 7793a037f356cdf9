/*
 * Conditional tag that includes its body only when the BizLogic work item whose id is in the
 * session's bizsite_taskId is assigned. isAssigned reads the bizSite bean and the task id from the
 * session and asks the work item; doStartTag turns the answer into include or skip.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean;
import com.pelvinor.util.NLog;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsAssigned extends TagSupport {

	/*
	 * returns true when the workItem is assigned
	 */
	private boolean isAssigned() {

		try {
			
			HttpSession session = pageContext.getSession();
			BizSiteBean bizSite = (BizSiteBean) session.getAttribute("bizSite");
			String bizsite_taskNameE = (String) session.getAttribute("bizsite_taskNameE");
			// The task id must be stored as a Long; if it is absent, unboxing throws and the catch
			// below treats the item as not assigned.
			long bizsite_taskId = ((Long)session.getAttribute("bizsite_taskId")).longValue();

			Session blSession = bizSite.getBizlogicSession();
			WorkItem wi = WorkItem.get(blSession, bizsite_taskId);

			return wi.isAssigned();

		} catch (Throwable th) {
			// Any failure, including missing session attributes or a failed lookup, is logged and
			// hides the body.
			NLog.bsl.error("Error executing IsAssigned.isAssigned() ", th);
			return false;
		}
	}

	/*
	 * includes the tag body only when the workItem is assigned
	 */
	@Override
    public int doStartTag() throws JspException {
		return isAssigned() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	@Override
    public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

}
