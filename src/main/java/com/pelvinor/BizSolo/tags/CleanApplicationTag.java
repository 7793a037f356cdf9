/*
 * Drops the cached work item bean that belongs to the current HTTP session and to the work item of
 * the session's bean, then skips the tag body. doStartTag gets the session ID from the portal
 * utility, reads the work item ID from the bean's workitemId property and passes both to the cache
 * removal. A missing session or bean raises a runtime exception with a localized message.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.BizSoloRuntimeException;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.util.NLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CleanApplicationTag extends TagSupport {

  public int doStartTag() throws JspException {
    HttpSession session = null;
    HttpServletRequest request = null;
    Bean bean = null;
    try {
      request = (HttpServletRequest) this.pageContext.getRequest();
      session = this.pageContext.getSession();
      if (session == null) {
        String msg = NLog.bsl.getMessage("BM_PW18037", "CleanApplicationTag.doStartTag()", new Object[0]);
        throw new BizSoloRuntimeException(msg);
      }
      String httpSessionId = PortalUtil.getSessionId(session);

      bean = (Bean) session.getAttribute("bean");
      if (bean == null) {
        String msg = NLog.bsl.getMessage("BM_PW18038", "CleanApplicationTag.doStartTag()", new Object[0]);
        throw new BizSoloRuntimeException(msg);
      }
      long wiid = bean.getPropLong("workitemId");
      if (Log.isDebugEnabled()) {
        NLog.bsl.debugKey("BM_PW18040", "CleanApplicationTag.doStartTag()", new Object[] { wiid,
            httpSessionId });
      }
      PAKBizSoloBean.removePAKBizSoloBeanFromCache(httpSessionId, wiid);
    } catch (Throwable th) {
      NLog.bsl.errorKey("BM_PW18039", "CleanApplicationTag.doStartTag()", th, new Object[0]);
      throw new BizSoloRuntimeException(th.getMessage());
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }
}
