/*
 * Gives one real HTTP session several independent attribute stores, one per flow ID.
 * getProxySession keeps a per-flow FlowSession in a container stored on the real session under
 * SESS_SUBSESS_EXT, and returns a dynamic HttpSession proxy whose calls all pass through invoke.
 * Attribute writes stay in the flow's own map, reads fall back to the real session for names not
 * held locally, and everything else is delegated to the real session. Invalidating a flow, or
 * unbinding the container from the real session, clears the flow's map and makes later proxy calls
 * throw IllegalStateException.
 */
package com.pelvinor.sbm.bizsolo.util.session;

import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.sbm.util.Sequence;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

@SuppressWarnings("")
public class FlowSession implements InvocationHandler {

  /**
   * Maps each flow ID to its FlowSession; because it is a binding listener, removing it from the
   * real session, including by that session's invalidation, invalidates every flow it holds.
   */
  public static class VirtSessContainer extends HashMap<String, FlowSession> implements HttpSessionBindingListener {
    /**
     * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueBound(HttpSessionBindingEvent event) {
      VirtualSessionManager.logger.info("Virtual sessions got created for user HTTP session:" + event.getSession());
    }

    /**
     * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
      VirtualSessionManager.logger.info("Virtual sessions got destroyed for user HTTP session:" + event.getSession());
      // Each FlowSession.invalidate unbinds that flow's own listener values before the map is
      // emptied.
      for (FlowSession fs : values()) {
        fs.invalidate();
      }
      clear();
    }
  }

  /**
   * Example: with randomFactor 1000 and Math.random() giving 0.4567, 456.7 rounds to "457";
   * results range from 0 to randomFactor inclusive.
   */
  public static class NextRandomIdGen {
    public static String getNextId() {
      long factor = VirtualSessionManager.randomFactor;
      return ("" + Math.round(Math.random() * factor));
    }
  }

  public static class FiIDSeqGen {
    public static String getNextId() {
      // Reuses the Sequence already registered as "wiSeq" and builds one over BIZLOGIC_SEQUENCE
      // only when none exists.
      Sequence seq = Sequence.getSequenceObject("wiSeq");
      try {
        if (seq == null) {
          seq = new Sequence("wiSeq", "BIZLOGIC_SEQUENCE");
        }
        return ("" + seq.getNextNumber());
      } catch (SQLException e) {
        // The wrapped exception reaches generateFIID as a reflective invocation failure, so it
        // falls back to a random ID.
        throw new RuntimeException("Error in generation flow Id", e);
      }
    }
  }

  final static String SESS_SUBSESS_EXT = "##virtsess**";

  /**
   * The proxy handed to callers; listener events and the bean cache key use it, so they see the
   * flow-specific ID.
   */
  HttpSession proxySession;
  /**
   * The real container session that reads fall back to and unhandled calls are delegated to.
   */
  HttpSession currentSess;
  String fiid;

  /**
   * Flow-local attributes; it is set to null on invalidation, after which invoke rejects every
   * call.
   */
  Map<String, Object> bssession;
  private boolean persistent;
  private final long createTime = System.currentTimeMillis();
  private boolean invalid;

  private static Method fiidGenMet;
  private static boolean factoryInitFailed;

  /**
   * Names read only from the flow's own map, so a flow without its own "bean", "EditTask" or
   * "EditApp" sees null instead of the real session's value.
   */
  private static final HashSet<String> VIRTSESS_ONLY = new HashSet<String>();
  static {
    // constant names which should not try get from main session
    VIRTSESS_ONLY.add("bean");
    VIRTSESS_ONLY.add("EditTask");
    VIRTSESS_ONLY.add("EditApp");
  }

  protected FlowSession(String _fiid) {
    this.fiid = _fiid;
    this.bssession = new HashMap<String, Object>();
    // Makes the flow ID readable as the "fiid" attribute of the virtual session.
    this.bssession.put(BizSoloRequest.BSS_FIID, _fiid);
  }

  boolean isPersistent() {
    return persistent;
  }

  /**
   * Snapshots three real-session values into the flow map; a null copied here still lets reads
   * fall back to the real session, because invoke treats a null local value as absent.
   */
  private void migrateContent(HttpSession session) {
    this.currentSess = session;
    bssession.put("bizsite_taskNameE", currentSess.getAttribute("bizsite_taskNameE"));
    bssession.put("sessionId", currentSess.getId());
    bssession.put("BizLogicSID", currentSess.getAttribute("BizLogicSID"));
  }

  /**
   * function for generate new flow ID. Uses the configured factory class, falling back to FiIDSeqGen if it can't be
   * used and to NextRandomIdGen.getNextId if generation fails.
   * 
   * @return new working instance ID
   */
  public static String generateFIID() {
    synchronized (FlowSession.class) {
      // The generator method is looked up at most once per class unless lookup fails entirely; the
      // lock prevents two threads resolving it together.
      if (fiidGenMet == null && !factoryInitFailed) {
        String className = VirtualSessionManager.getConfigParameter(VirtualSessionManager.PROP_BIZSOLO_FIID_FACTORY,
            NextRandomIdGen.class.getName());
        try {
          fiidGenMet = Class.forName(className).getMethod("getNextId");
        } catch (Exception e) {
          VirtualSessionManager.logger.error("Cannot use FIID generator", e);
          try {
            fiidGenMet = FiIDSeqGen.class.getMethod("getNextId");
            // Set after falling back so the configured class is not retried on later calls.
            factoryInitFailed = true;
            VirtualSessionManager.logger.error("Default ID generator " + FiIDSeqGen.class.getName()
                + " will be used", e);
          } catch (NoSuchMethodException nsm) {
            VirtualSessionManager.logger.error("Code integrity problem", nsm);
          }

        }
      }
    }
    try {
      if (fiidGenMet != null) {
        return (String) fiidGenMet.invoke(null);
      }
    } catch (Exception e) {
      VirtualSessionManager.logger.error("Failed generate FIID", e);
    }
    // Reached when no generator method could be resolved or its invocation threw.
    return NextRandomIdGen.getNextId();
  }

  /**
   * add/replace to/for existing URL flow identificational parameter specified by value param.
   * 
   * @param url - original url to transform
   * @param flowId - identificational value to add ( if null or length 0 new ID will be generated )
   * @param seed - optional seed for FIID, may be null
   * @return the url with embedded parameter
   */
  public static String appendFlowId(String url, String flowId, String seed) {
    // Drops any existing fiid pair first: "a?x=1&fiid=5&y=2" becomes "a?x=1&y=2" and then
    // "a?x=1&y=2&fiid=" plus the encoded seed and flow ID.
    int fip = url.indexOf(BizSoloRequest.BSS_FIID + "=");
    if (fip > 0) {
      int eps = url.indexOf('&', fip + BizSoloRequest.BSS_FIID.length());
      String endPart = "";
      if (eps >= 0) {
        endPart = url.substring(eps + 1);
      }
      url = url.substring(0, fip) + endPart;
    }

    if (flowId == null || flowId.length() == 0) {
      flowId = generateFIID();
    }

    int qmp = url.indexOf('?');
    char sep = qmp < 0 ? '?' : '&';
    try {
      // The seed, when given, is prefixed to the flow ID before encoding.
      return url + sep + BizSoloRequest.BSS_FIID + '=' + URLEncoder.encode((seed == null ? "" : seed) + flowId);
    } catch (Exception e) {
      return url;
    }
  }

  public static HttpSession getProxySession(HttpSession session, String fiid) {
    if (session == null) {
      return null;
    }
    if (fiid == null) {
      // return original session if no flow instance id processed
      return session;
    }
    // Double-checked creation under the session lock so that concurrent requests share one
    // container per real session.
    VirtSessContainer bssessions = (VirtSessContainer) session.getAttribute(SESS_SUBSESS_EXT);
    if (bssessions == null) {
      synchronized (session) {
        bssessions = (VirtSessContainer) session.getAttribute(SESS_SUBSESS_EXT);
        if (bssessions == null) {
          bssessions = new VirtSessContainer();
          session.setAttribute(SESS_SUBSESS_EXT, bssessions);
        }
      }
    }
    FlowSession fs = bssessions.get(fiid);
    if (fs == null) {
      // The proxy is built only after migrateContent, so the first call through it already sees
      // the copied values.
      fs = new FlowSession(fiid);
      fs.migrateContent(session);
      fs.proxySession = (HttpSession) Proxy.newProxyInstance(fs.getClass().getClassLoader(),
          new Class[] { HttpSession.class }, fs);
      synchronized (bssessions) {
        bssessions.put(fiid, fs);
      }
      VirtualSessionManager.logger.debug("Session for " + fiid + " created.");
    }
    return fs.getProxySession();
  }

  protected HttpSession getProxySession() {
    return proxySession;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
   */
  public Object invoke(Object session, Method met, Object[] args) throws Throwable {
    if (invalid) {
      throw new IllegalStateException("Can't access invalidated session");
    }
    String mn = met.getName();
    // Stored values never reach the real session; writes to the container key are ignored so flow
    // code cannot replace it.
    if ("setAttribute".equals(mn) || "putValue".equals(mn)) { // setAttribute - new API, putValue - old API
      if (SESS_SUBSESS_EXT.equals(args[0])) {
        return null;
      }
      // keep data inside internal bs context storage
      Object oldVal = null;
      synchronized (bssession) {
        oldVal = bssession.put((String) args[0], args[1]);
      }
      // Binding events are fired for the new value, then unbinding events for the replaced one,
      // both carrying the proxy as source.
      if (args[1] != null && args[1] instanceof HttpSessionBindingListener) {
        ((HttpSessionBindingListener) args[1])
            .valueBound(new HttpSessionBindingEvent(this.proxySession, (String) args[0]));
      }
      if (oldVal != null && oldVal instanceof HttpSessionBindingListener) {
        ((HttpSessionBindingListener) oldVal).valueUnbound(new HttpSessionBindingEvent(this.proxySession,
            (String) args[0]));
      }
      return oldVal;
    }
    if ("getAttribute".equals(mn) || "getValue".equals(mn)) {
      if (SESS_SUBSESS_EXT.equals(args[0])) {
        return null;
      }
      Object result = bssession.get(args[0]);
      // Only a null local value triggers the fallback, so a flow attribute shadows a real-session
      // attribute of the same name.
      if (result == null && !VIRTSESS_ONLY.contains(args[0])) {
        result = currentSess.getAttribute((String) args[0]);
      }
      return result;
    }
    if ("removeAttribute".equals(mn) || "removeValue".equals(mn)) {
      if (!SESS_SUBSESS_EXT.equals(args[0])) {
        remove((String) args[0]);
      }
      return null;
    }
    if ("getAttributeNames".equals(mn) || "getValueNames".equals(mn)) {
      HashSet<String> result = new HashSet<String>();
      // Merges real-session names, minus the container key, with flow names; the set removes
      // duplicates, and getValueNames receives an array instead of an Enumeration.
      Enumeration ae = currentSess.getAttributeNames();
      while (ae.hasMoreElements()) {
        final String entryName = (String) ae.nextElement();
        if (SESS_SUBSESS_EXT.equals(entryName)) {
          continue;
        }
        result.add(entryName);
      }
      synchronized (bssession) {
        for (String attr : bssession.keySet()) {
          result.add(attr);
        }
      }
      if ("getValueNames".equals(mn)) {
        return result.toArray(new String[result.size()]);
      }
      final Iterator<String> enumrest = result.iterator();
      return new Enumeration() {
        /*
         * (non-Javadoc)
         * 
         * @see java.util.Enumeration#hasMoreElements()
         */
        public boolean hasMoreElements() {
          return enumrest.hasNext();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.Enumeration#nextElement()
         */
        public Object nextElement() {
          return enumrest.next();
        }

      };
    }
    if ("getId".equals(mn)) {
      // Example: real ID "ABC" and fiid "42" give "ABC-42"; with shareId enabled the call falls
      // through and returns the real session's own ID.
      if (fiid != null && !VirtualSessionManager.shareId) {
        return currentSess.getId() + '-' + fiid;
      }
    }
    if ("invalidate".equals(mn)) {
      invalidate();
      // Unregisters this flow so a later request with the same fiid gets a fresh FlowSession
      // instead of the invalidated one.
      VirtSessContainer bssessions = (VirtSessContainer) currentSess.getAttribute(SESS_SUBSESS_EXT);
      if (bssessions != null) {
        synchronized (bssessions) {
          bssessions.remove(fiid);
        }
      }
      return null;
    }
    if ("getCreationTime".equals(mn)) {
      // Reports when this FlowSession was created, not the real session.
      return createTime;
    }

    // Any other HttpSession method, such as getMaxInactiveInterval, acts on the real session
    // unchanged.
    return met.invoke(currentSess, args);
  }

  protected void invalidate() {
    // Runs while the flow is still valid, since proxySession.getId() itself goes through invoke.
    PAKBizSoloBean.removePAKBizSoloBeanFromCache(proxySession.getId(), proxySession);
    // Names are copied first because remove changes bssession during the loop, so each listener
    // value receives valueUnbound.
    HashSet<String> allNames = new HashSet<String>();
    Iterator<String> ni = bssession.keySet().iterator();
    while (ni.hasNext()) {
      allNames.add(ni.next());
    }
    for (String n : allNames) {
      remove(n);
    }
    invalid = true;
    bssession.clear();
    bssession = null;
  }

  /**
   * Shared by removeAttribute and invalidate so that both fire valueUnbound for a removed listener
   * value.
   */
  private void remove(String attrName) {
    Object result = null;
    synchronized (bssession) {
      result = bssession.remove(attrName);
    }
    if (result != null && result instanceof HttpSessionBindingListener) {
      ((HttpSessionBindingListener) result).valueUnbound(new HttpSessionBindingEvent(proxySession, attrName));
    }
  }
}
