/*
 * Wraps an incoming request so that every session it hands out is a FlowSession proxy tied to the
 * request's "fiid" parameter. The constructor reads and normalizes that value once, and
 * wrapSession passes it to FlowSession.getProxySession. The parameter itself is hidden from
 * getParameterMap and getParameterNames. The session-id methods report the id of the wrapped
 * session, not the raw cookie or URL value.
 */
package com.pelvinor.sbm.bizsolo.util.session;

import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class BizSoloRequest extends HttpServletRequestWrapper {

   public static final String BSS_FIID = "fiid";
   private String fiid=null;

   public BizSoloRequest(HttpServletRequest request) {
      super(request);

      // A blank value or the literal text "null" counts as absent, so the session is then wrapped
      // with a null fiid.
      fiid=request.getParameter(BSS_FIID);
      if ((fiid == null) || (fiid.trim().length() == 0) || ("null".equals(fiid))) {
         fiid=null;
      }

   }

   public HttpSession getSession() {
      return wrapSession(super.getSession());
   }

   public HttpSession getSession(boolean flag) {
      return wrapSession(super.getSession(flag));
   }

   public String getRequestedSessionId() {
      if (super.getRequestedSessionId() == null) {
         return null;
      }

      // Passing false means that querying the id never creates a session.
      final HttpSession session = getSession(false);
      if (session == null) {
         return null;
      }

      return session.getId();
   }

   public boolean isRequestedSessionIdValid() {
      return (getRequestedSessionId() != null);

   }

   public Map getParameterMap(){
       Map parameterMap = super.getParameterMap();
       if(parameterMap!= null && parameterMap.size()>0){
           if(parameterMap.get(BSS_FIID)!=null) {
              // The map is copied rather than edited, because the servlet spec makes the
              // container's parameter map immutable.
              Map newMap = new HashMap(parameterMap);
              newMap.remove(BSS_FIID);
              return newMap;
           } else {
               return parameterMap;
           }
       } else {
          return parameterMap;
       }

   }

    public Enumeration getParameterNames() {
        Map parameterMap = super.getParameterMap();
        if ((parameterMap != null) && (parameterMap.size() > 0)) {
            if (parameterMap.get(BSS_FIID) != null) {
                // The names come from the filtered map, so "fiid" is left out here as well.
                return new Vector(getParameterMap().keySet()).elements();
            } else {
                return super.getParameterNames();
            }
        } else {
            return super.getParameterNames();
        }

    }


   private HttpSession wrapSession(final HttpSession session){
      // An existing FlowSession proxy is returned as is, so repeated getSession calls never nest
      // proxies.
      if (session == null || (Proxy.isProxyClass(session.getClass()) && (Proxy.getInvocationHandler(session) instanceof FlowSession))) {
         return session;
      }
      return FlowSession.getProxySession(session,fiid);
   }

}
