package com.pelvinor.sbm.bizsolo.util.session;

import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.util.SBMUtil;
import com.pelvinor.sbm.util.logger.SBMLogger;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This VirtualSessionManager partially bring 'BizSite multi business process in one user session' like functionality for
 * BizSolo users. VirtualSessionManager hosted inside standard HttpSession implementation via serving special purpose get
 * request based parameter ( named fiid ). All BizSolo created web pages should have given parameter be embedded.
 * 
 * BizSolo users should remember that fiid is constant inside instance of flow. For work with the same flow every time
 * fiid should be extracted from flow context ( you can use value of "EditTask.wi.id1" as flowId as example).
 * 
 * All data stored inside virtual session will be invalidated after end of user session inside which it was created, so
 * if you don't like use session memory you may use database for store flow specific information.
 * 
 */
@SuppressWarnings("")
public class VirtualSessionManager implements Filter, ServletContextListener {
  public static final String PROP_BIZSOLO_MULTISESSION = "bizsolo.multisession.filter.enable";
  public static final String PROP_BIZSOLO_MULTISESSION_CLEAN = "bizsolo.multisession.filter.cleanup.enable";
  public static final String PROP_BIZSOLO_FIID_FACTORY = "bizsolo.multisession.fiid.factory";
  public static final String PROP_BIZSOLO_VIRTSESSION_SHAREID = "bizsolo.multisession.share_id";
  public static final String PROP_BIZSOLO_VIRTSESSION_RANDOM_FACTOR = "bizsolo.multisession.random_factor";
  public static final String ATTR_NEED_CLEANUP = "##need_cleanup";

  private boolean persistent;

  /**
   * These statics are set by init and shared by every filter instance; the last init wins.
   */
  private static boolean enabled;
  private static boolean _cleanup_enabled;

  static SBMLogger logger;
  final static boolean __internal_debug = false;

  static boolean shareId;

  static long randomFactor;

  void setUsePersistance(boolean on) {
    this.persistent = on;
  }

  /**
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
   */
  public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
    // When disabled, requests pass through unwrapped and fiid stays visible as an ordinary
    // parameter.
    if (enabled) {
      BizSoloRequest bsreq = null;
      try {
        bsreq = new BizSoloRequest((HttpServletRequest) req);
        chain.doFilter(bsreq, resp);
      } finally {
        // bsreq is null only if wrapping threw, for example on a non-HTTP request.
        if (bsreq != null) {
          /**
           * clean up work instance session if it was marked that way
           */
          HttpSession sess = bsreq.getSession(false);
          // Runs after the chain even if it threw. The marker must be the String "true" in any
          // case; any other value leaves the session alone.
          if (sess != null && "true".equalsIgnoreCase((String) sess.getAttribute(ATTR_NEED_CLEANUP)) && _cleanup_enabled) {
            // The bean cache entry is dropped before invalidation, while the session can still be
            // read.
            PAKBizSoloBean.removePAKBizSoloBeanFromCache(sess.getId(), sess);
            destroy(sess);
          }
        }
      }
    } else {
      chain.doFilter(req, resp);
    }
  }

  /**
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public synchronized void init(FilterConfig config) throws ServletException {
    // Without a logger, init returns before reading config, so enabled keeps its previous value,
    // false on first start.
    logger = SBMUtil.self().getLogger();
    if (logger == null) {
      System.err.println("Can't obtain logger, virtual session filter is disabled");
      return;
    }
    enabled = getConfigParameter(PROP_BIZSOLO_MULTISESSION, Boolean.TRUE).booleanValue();
    shareId = getConfigParameter(PROP_BIZSOLO_VIRTSESSION_SHAREID, Boolean.FALSE).booleanValue();
    _cleanup_enabled = getConfigParameter(PROP_BIZSOLO_MULTISESSION_CLEAN, Boolean.FALSE).booleanValue();
    // The Long default makes getConfigParameter parse with Long.valueOf; a non-numeric value makes
    // init throw.
    randomFactor = getConfigParameter(PROP_BIZSOLO_VIRTSESSION_RANDOM_FACTOR, Long.MAX_VALUE).longValue();
  }

  /**
   * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
   */
  public void contextDestroyed(ServletContextEvent ce) {
  }

  /**
   * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
   */
  public void contextInitialized(ServletContextEvent ce) {
  }

  /***************************************************************************
   * B I Z S O L O M U L T I S E S S I O N O N L Y M E T H O D S
   */
  /**
   * trick function which invoke FlowSession.appendFlowId in case of multi session enabled or return existing url
   * unmodified in case if multi session disabled.
   * 
   * @param url
   * @param fid
   * @return
   */
  public static String makeSessionURL(String url, String fid) {
    // Disabled mode returns the URL unchanged, even for a null fid.
    if (!enabled) {
      return url;
    }
    if (fid == null) {
      throw new RuntimeException("Improper reaching work step in multi session context.");
    }
    return FlowSession.appendFlowId(url, fid, null);
  }

  /**
   * make URL for a new instance of itself instance of web application. A newly generated flow ID is used as work
   * instance ID.
   * 
   * @param request - HTTP request for extract from him request URL
   * @return url identical to request except new(unique for current user session) instance ID
   */
  public static String makeItselfSessionURL(HttpServletRequest request) {
    return makeItselfSessionURL(request, false);
  }

  /**
   * make URL for a new instance of itself instance of web application. A newly generated flow ID is used as work
   * instance ID unless the BizLogicSID is requested and present.
   * 
   * @param request - HTTP request for extract from him request URL
   * @param useBizLogicId - if true and presented parameter BizLogicSID it value will be used as work instance ID
   * @return url identical to request except new(unique for current user session) instance ID
   */
  public static String makeItselfSessionURL(HttpServletRequest request, boolean useBizLogicId) {
    // getSession() creates a session if none exists, even when useBizLogicId is false.
    Object bizLogId = request.getSession().getAttribute("BizLogicSID");

    final String fid = useBizLogicId && bizLogId != null ? bizLogId.toString() : FlowSession.generateFIID();
    StringBuffer rurl = request.getRequestURL();
    String query = request.getQueryString();
    // Gives "/app/page?fiid=X" without a query, "/app/page?a=1&fiid=X" with one.
    if (query == null) {
      rurl.append('?');
    } else {
      rurl.append('?').append(query).append('&');
    }
    try {
      // If encoding fails, the URL comes back ending in '?' or '&' with no fiid pair.
      rurl.append(URLEncoder.encode(BizSoloRequest.BSS_FIID, "UTF-8")).append('=').append(URLEncoder.encode(fid, "UTF-8"));
    } catch (Exception e) {
      if (logger != null) {
        logger.error("Failure in Multisession manager :: ", e);
      } else {
        // logger is null when init has not run or found no logger.
        System.out.println("Failure in Multisession manager :: " + e);
      }
    }
    return rurl.toString();
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void destroy(HttpSession sess) {
    // Only FlowSession proxies are invalidated, and only while enabled; a plain HttpSession is
    // never touched.
    if (enabled) {
      if (Proxy.isProxyClass(sess.getClass()) && Proxy.getInvocationHandler(sess) instanceof FlowSession) {
        sess.invalidate();
        return;
      }
    }
  }

  /***************************************************************************
   * P R I V A T E S E C T I O N
   */
  /**
   * special purpose method for VirtualSessionManager of use inside enabled property value as default.
   * 
   * @param name
   * @param defaultValue
   * @return
   */
  @SuppressWarnings("unchecked")
  static <T> T getConfigParameter(final String name, final T defaultValue) {
    if (name == null) {
      throw new IllegalArgumentException("No null name allowed for config parameter");
    }
    final String value = SBMConf.BIZSOLO_CONF.getProperty(name);
    if (value == null) {
      return defaultValue;
    }
    // The default's type picks the parsing: any Number default yields a Long, and a null default
    // with a set property ends in the exception below.
    if (defaultValue instanceof String) {
      return (T) value;
    }
    if (defaultValue instanceof Number) {
      return (T) Long.valueOf(value);
    }
    if (defaultValue instanceof Boolean) {
      // Only "true", in any case, gives true; every other value, such as "yes" or "1", gives
      // false.
      return (T) Boolean.valueOf("TRUE".equalsIgnoreCase(value));
    }

    throw new IllegalArgumentException("Not supported value type " + defaultValue);
  }
}
