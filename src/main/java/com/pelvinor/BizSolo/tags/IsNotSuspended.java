/*
 * Conditional tag that includes its body unless the current BizLogic work item is suspended. With
 * no bizsite_taskId in the session the page is taken as the start workstep and the body is always
 * shown. Otherwise the bizSite bean's BizLogic session is used to load the work item and check it.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean;
import com.pelvinor.util.NLog;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IsNotSuspended extends TagSupport {

	/*
	 * returns true for the start workstep or when the workItem is not suspended
	 */
	private boolean isNotSuspended() {

		try {
			HttpSession session = pageContext.getSession();
			BizSiteBean bizSite = (BizSiteBean) session.getAttribute("bizSite");
			
			// This check comes before any use of bizSite, so the start workstep shows the body
			// even when no bizSite bean is in the session.
			boolean isStartWorkstep = session.getAttribute("bizsite_taskId")== null;
			if(isStartWorkstep) return true;

            long bizsite_taskId = ((Long) session.getAttribute("bizsite_taskId")).longValue();
            
			Session blSession = bizSite.getBizlogicSession();
			WorkItem wi = WorkItem.get(blSession, bizsite_taskId);
			
            return !wi.isSuspended();
            	

		} catch (Throwable th) {
			// Any failure while loading or checking the work item is logged and hides the body.
			NLog.bsl.error("Error executing IsSuspended.isSuspended() ", th);
			return false;
		}
	}

	/*
	 * includes the tag body only when the workItem is not suspended
	 */
	@Override
    public int doStartTag() throws JspException {
		return isNotSuspended() ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

	@Override
    public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

}
