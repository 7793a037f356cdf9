package com.pelvinor.sbm.bizsolo.util.session;

import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 *           This implementation has sense when you want to manage multiple work contexts
 *           (i.e. sessions) within _one_ user HTTP session.
 *           Work context are separate and valid until user HTTP session varid.
 *           For working with it you have to create unique ID for each Instance, then use it in
 *           get based URL for switch between instance data.
 *           Please see FlowSession and VirtualSessionManager sources for details.
 */
@SuppressWarnings(value = "")
public class BizSoloRequest extends HttpServletRequestWrapper {
  /**
   * parameter name, which value detect actual work context rather then plain HttpSession
   */
  public static final String BSS_FIID = "fiid"; // BizSolo virtual session flow ID

  private String fiid;

  /**
   * constructor
   */
  public BizSoloRequest(HttpServletRequest request) {
    // A missing, blank or literal "null" fiid all count as no work context, so fiid stays null.
    super(request);
    fiid = request.getParameter(BSS_FIID);
    if (fiid == null || fiid.trim().length() == 0 || "null".equals(fiid)) {
      fiid = null;
    }
  }

  /**
   * @see javax.servlet.http.HttpServletRequest#getSession()
   */
  public HttpSession getSession() {
    // Every session handed out is routed through wrapSession, so callers see the work context
    // chosen by fiid rather than the plain container session.
    return wrapSession(super.getSession());
  }

  /**
   * @see javax.servlet.http.HttpServletRequest#getSession(boolean)
   */
  public HttpSession getSession(boolean create) {
    return wrapSession(super.getSession(create));
  }

  /**
   * @see javax.servlet.http.HttpServletRequest#getRequestedSessionId()
   */
  public String getRequestedSessionId() {
    // The container's id only decides whether the client asked for a session; the id returned is
    // the one reported by the wrapped session.
    final String result = super.getRequestedSessionId();
    if (result == null) {
      return null;
    }
    HttpSession sess = getSession(false);
    if (sess == null) {
      return null;
    }
    return sess.getId();
  }

  /**
   * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid()
   */
  public boolean isRequestedSessionIdValid() {
    // Valid here means an id was requested and a session exists now; the container's own validity
    // check is not consulted.
    return getRequestedSessionId() != null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServletRequest#getParameterMap()
   */
  public Map getParameterMap() {
    final Map parameterMap = super.getParameterMap();
    // A copy is made only when fiid is present; the underlying map is never modified.
    if (parameterMap == null || parameterMap.isEmpty() || parameterMap.get(BSS_FIID) == null) {
      return parameterMap;
    }
    final Map result = new HashMap(parameterMap);
    result.remove(BSS_FIID);
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.http.HttpServletRequest#getParameterNames()
   */
  public Enumeration getParameterNames() {
    Map parameterMap = super.getParameterMap();
    if (parameterMap == null || parameterMap.isEmpty() || parameterMap.get(BSS_FIID) == null) {
      return super.getParameterNames();
    }
    // Names come from the filtered map so fiid is hidden here too; their order may differ from the
    // container's.
    return new Vector(getParameterMap().keySet()).elements();
  }

  /**
   * helper function for create flow session wrapper depending from current fiid.
   * 
   * @param session - HttpSession for wrap
   * @return either wrapped or unwrapped HttpSession depending from current fiid
   */
  private HttpSession wrapSession(HttpSession session) {
    // A session that is already a FlowSession proxy is returned as is, so it is never wrapped
    // twice.
    if (session == null
        || (Proxy.isProxyClass(session.getClass()) && Proxy.getInvocationHandler(session) instanceof FlowSession)) {
      return session;
    }
    return FlowSession.getProxySession(session, fiid);
  }
}
