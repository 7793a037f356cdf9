/*
 * Removes the cached PAKBizSoloBean of the current work item when the tag starts. The session's
 * "bean" attribute supplies the workitemId, and the PortalUtil session id plus that workitemId
 * form the cache key. A missing session or bean raises BizSoloRuntimeException with a localized
 * message. The body is skipped.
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

/**
* Removes the PAKBizSoloBean of the current work item from the cache.
*/
public class CleanApplicationTag extends TagSupport {

  public int doStartTag() throws JspException {
    Bean pak = null;
    HttpServletRequest request = null;
    HttpSession session = null;
    String sessionId = null;
    try {
      request = (HttpServletRequest) pageContext.getRequest();
      session = pageContext.getSession();
      // A null session is tested before any attribute is read, so the failure carries message
      // BM_PW18037 rather than surfacing as a NullPointerException.
      if (session == null) {
        String errorMsg = NLog.bsl.getMessage("BM_PW18037", "CleanApplicationTag.doStartTag()", new Object[0]);
        throw new BizSoloRuntimeException(errorMsg);
      }

      sessionId = PortalUtil.getSessionId(session);
      pak = (Bean) session.getAttribute("bean");
      if (pak == null) {
        String errorMsg = NLog.bsl.getMessage("BM_PW18038", "CleanApplicationTag.doStartTag()", new Object[0]);
        throw new BizSoloRuntimeException(errorMsg);
      }

      long workitemId = pak.getPropLong("workitemId");
      // Checking the debug level first means the argument array, with its boxed workitemId, is
      // only built when debug output is enabled.
      if (Log.isDebugEnabled()) {
        NLog.bsl.debugKey("BM_PW18040", "CleanApplicationTag.doStartTag()", new Object[]{workitemId, sessionId});
      }
      PAKBizSoloBean.removePAKBizSoloBeanFromCache(sessionId, workitemId);
    } catch (Throwable e) {
      NLog.bsl.errorKey("BM_PW18039", "CleanApplicationTag.doStartTag()", e, new Object[0]);
      throw new BizSoloRuntimeException(e.getMessage());
    }
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }
}
