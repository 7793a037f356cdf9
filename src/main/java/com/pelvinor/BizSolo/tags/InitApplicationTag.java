/*
 * Prepares the session-scoped Bean before a BizSolo web application page renders. doStartTag
 * checks the preconditions for the mode (a virtual-session redirect when the fiid parameter is
 * missing), fetches the Bean, fills attribute defaults and evicts per-session resources. doEndTag
 * then clears or validates the bean, copies system and request values into it, and links it to a
 * BizSite work item or started application. It then sets date formats and builds one dataslot
 * object for each Dataslot element found directly under Process in the template. Parsed templates
 * are cached across requests in two static maps keyed by the tag's name and are rebuilt when the
 * template file's modification time changes.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.beans.BSBoolean;
import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSCheckBox;
import com.pelvinor.BizSolo.beans.BSDocument;
import com.pelvinor.BizSolo.beans.BSDouble;
import com.pelvinor.BizSolo.beans.BSLong;
import com.pelvinor.BizSolo.beans.BSMSelect;
import com.pelvinor.BizSolo.beans.BSMap;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.BSRadio;
import com.pelvinor.BizSolo.beans.BSSelect;
import com.pelvinor.BizSolo.beans.BSString;
import com.pelvinor.BizSolo.beans.BSTextArea;
import com.pelvinor.BizSolo.beans.BSVector;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DateWrapper;
import com.pelvinor.BizSolo.beans.DecimalWrapper;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.BizSolo.beans.URLDataslot;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.BizSolo.beans.UtilityBean;
import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.BizSolo.beans.XMLWrapper;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.bizsolo.util.CLUtil;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bizsolo.util.session.VirtualSessionManager;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteApp;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteExceptionBean;
import com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteTask;
import com.pelvinor.sbm.bpmportal.cache.UserSessionCache;
import com.pelvinor.sbm.bpmportal.fileUpload.bean.FileBean;
import com.pelvinor.sbm.bpmportal.fileUpload.service.FileManager;
import com.pelvinor.sbm.bpmportal.util.DateTimeUtils;
import com.pelvinor.sbm.bpmportal.util.PortalConfig;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.validator.GenericValidator;
import org.apache.xpath.CachedXPathAPI;
import org.springframework.beans.BeanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * TagHandler handles all the dataslots defined in the process. It sets all the dataslots with default values as defined in
 * the process.
 * 
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class InitApplicationTag extends TagSupport {
  /*
  * Constant strings used in this class 
  */
  private static final String INCORRECT_VALUE_FOR_MODE = "Incorrect value for <mode>: ", USE = ". Use ", DEFAULT_OR = " (default) or ";
  private static final String TRUE = "TRUE";
  private static final String BIZ_SITE = "bizSite";
  private static final String APP_KEY = "app";
  private static final String DOC_MAP = "docMap";
  private static final String DATASLOT = "Dataslot";
  private static final String PROCESS = "Process";
  private static final String DATA_TYPE = "./DataType";
  private static final String DATA_VALUE = "./DataValue";
  private static final String COMMA = ",";
  private static final String OBJECT = "OBJECT";
  private static final String FORMAT = "./Format";
  private static final String TYPE_KEY = "type";
  private static final String FORMAT_LABEL_TEXT = "./Format/Label/text()";
  private static final String NAME_KEY = "name";
  private static final String PIPE = "|";
  private static final String MAP = "MAP";
  private static final String FORMAT_CHOICE_VALUE = "./Format/Choice/@value";
  private static final String FORMAT_CHOICE_TEXT = "./Format/Choice/text()";
  private static final String CHOICES = "./Choices";
  // Static and shared by every tag instance: maps the application name to the template file's
  // last-modified time at the moment dataslotMap's entry was built. The synchronized wrapper only
  // makes single get/put calls atomic.
  private static final Map timestampMap = Collections.synchronizedMap(new HashMap());
  // Static cache from application name to the Vector of prototype BSObjects parsed from the
  // template. initializeDataslots rebuilds or clones most entries per request before putting them
  // into a bean.
  private static final Map dataslotMap = Collections.synchronizedMap(new HashMap());
  private static final String INTERACTION = "INTERACTION";
  private static final String SLAVE = "SLAVE";
  private static final String WEBAPP = "webapp";

  // Created at the start of initializeDataslots() and set back to null at its end. Every XPath
  // helper below dereferences it, so they may only run inside that call.
  private CachedXPathAPI cachedXPathAPI = null;

  private Bean bean = null;
  // name is both the key for the static caches and the application passed to template path lookup.
  // parentApp can be replaced by a task's app name during a request, so parentAppAttr keeps the
  // attribute value for doEndTag to restore.
  private String name = null, parentApp = null, parentAppAttr = null, mode = null, refresh = null;
  // Set when doStartTag sends a redirect, so that doEndTag returns SKIP_PAGE once and resets the
  // flag for the next use of this instance.
  private boolean abortPage;

  // Filled by setDateFormats on each doEndTag and handed to every BSBusinessObject that
  // getBSObject creates.
  private SimpleDateFormat dateFormatter = null, dateOnlyFormatter = null;

  public InitApplicationTag() {
  }

  // Resets the attribute values and the bean reference before the container reuses or discards the
  // instance, then defers to TagSupport.
  @Override
  public void release() {
    bean = null;
    name = null;
    parentApp = null;
    parentAppAttr = null;
    mode = null;
    refresh = null;
    super.release();
  }

  public void setName(String val) {
    name = val;
  }

  // Both fields receive the attribute so the configured value survives when a local web app task
  // overrides parentApp.
  public void setParentApp(String val) {
    parentApp = val;
    parentAppAttr = val;
  }

  public void setMode(String val) {
    mode = val;
  }

  public void setRefresh(String refresh) {
    this.refresh = refresh;
  }

  // Unless mode is BizSite (ignoring case), a request without fiid under enabled virtual sessions
  // is redirected to a session URL and the body is skipped. mode is tested before it gets its
  // "WebApp" default, so a null mode also takes this branch.
  public int doStartTag() throws JspException {
    if (!"BizSite".equalsIgnoreCase(mode)) // these checks are not applied for bizsite mode
    {
      if (VirtualSessionManager.isEnabled()) {
        String fid = pageContext.getRequest().getParameter("fiid");
        if (fid == null) {
          try {
            ((HttpServletResponse) pageContext.getResponse()).sendRedirect(VirtualSessionManager
                .makeItselfSessionURL((HttpServletRequest) pageContext.getRequest()));
            // Read by doEndTag to return SKIP_PAGE, so nothing after the tag renders once the
            // redirect is sent.
            abortPage = true;
          } catch (Exception e) {
            throw new JspException("Can't redirect", e);
          }
          return SKIP_BODY;
        }
      }
    }

    final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    HttpSession s = pageContext.getSession();

    // The "bean" attribute must already be in the session. The tag fails instead of creating one.
    bean = (Bean) s.getAttribute("bean");
    if (bean == null) {
      throw new JspException("BizSoloBean not found in the session scope");
    }

    // These defaults stay in the fields until release, so later calls on the same instance see
    // "WebApp" and "false".
    if (mode == null) {
      // default mode
      mode = "WebApp";
    }
    if (refresh == null) {
      refresh = "false";
    }

    // With the JavaScript document interface, drop the XML files registered for this session
    if (SBMConf.BIZSOLO_DOC_INTERFACE.equals("JavaScript")) {
      FileManager.remove(PublicResources.APP_TYPE.BIZSOLO.toString(), PublicResources.DOC_TYPE.XML.toString(), s.getId());
    }

    // Runs on every start tag that is not redirected. Its failures are only logged, so page setup
    // continues.
    cleanAppResource(request);

    return SKIP_BODY;
  }

  // The order of steps matters. The bean is cleared or validated before any property is written.
  // System and request values come next, because assignBizLogicSessionIdProperty and the BizSite
  // branches read workitemName. Date formats are set before dataslots are built because business
  // objects copy them. Every failure is logged and surfaces as JspException.
  public int doEndTag() throws JspException {
    if (abortPage) {
      abortPage = false;
      return javax.servlet.jsp.tagext.Tag.SKIP_PAGE;
    }
    // Restores the attribute value, since assignPropertyForLocalWebApp may have replaced parentApp
    // with a task's app name during an earlier call on this instance.
    parentApp = parentAppAttr;

    HttpSession session = null;
    HttpServletRequest req = null;

    try {
      req = (HttpServletRequest) pageContext.getRequest();
      session = pageContext.getSession();
      if (session == null) {
        throw new IllegalStateException("session can not be null.");
      }

      clearBizSiteJsp();

      bean.addAppContext(name);

      initializeSystemDataslots(session);

      initializeDataslots(req);

      assignBizLogicSessionIdProperty(session);

      // The BizSite session bean is optional here. When it is absent in WebApp mode, neither work
      // item branch runs.
      BizSiteBean bizSiteBean = (BizSiteBean) session.getAttribute(BIZ_SITE);

      // This comparison is case-sensitive, unlike those in doStartTag and clearBizSiteJsp. In
      // BizSite mode, assignBizSiteProperties runs even with a null bizSiteBean.
      if (bizSiteBean != null && !"BizSite".equals(mode)) {
        try {
          // workitemName was copied from the request just above and was already replaced by the
          // task's presentation name when workitem name labels are enabled.
          if (bean.getPropString("workitemName") != null) {
            // If workitem is there
            handleWorkItemName(session, bizSiteBean);
          } else if (bean.getPropString("workitemName") == null) {
            // no workitem: application started directly
            handleNonWorkItemName(session, bizSiteBean);
          }
        } catch (Exception ex) {
          throw ex; // throw BizSiteException or any other generic Exception
        }
      }
      // Handling the case for BizSite
      else if ("BizSite".equals(mode)) {
        assignBizSiteProperties(bizSiteBean);
      }

      // Must precede initializeDataslots() because getBSObject copies these formatters into
      // business object dataslots.
      setDateFormats(req, session, bean);

      try {
        // Parse, IO and state failures are rewrapped keeping only their message.
        initializeDataslots();
      } catch (SAXException | IOException | IllegalStateException e) {
        throw new JspException(e.getMessage());
      }

      // The docMap folder ids were read by getBSObject for DOCUMENT dataslots. Dropping the
      // attribute keeps a later application start from picking them up.
      if (session.getAttribute(DOC_MAP) != null) {
        session.removeAttribute(DOC_MAP);
      }

    } catch (JspException jspex) {
      Log.log("JspException in InitApplicationTag#doEndTag: " + jspex.getMessage(), jspex, Log.ERROR);
      throw jspex;
    } catch (Exception e) {
      Log.log("Exception in InitApplicationTag#doEndTag: " + e.getMessage(), e, Log.ERROR);
      throw new JspException(e.getMessage());
    }

    return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
  }

  // BizSite mode always starts from an empty bean. WebApp mode keeps the existing content unless
  // the bean reports itself invalid. Any other mode value, e.g. "Portal", is logged and rejected
  // with a message naming the two accepted values. Comparisons ignore case.
  private void clearBizSiteJsp() throws JspException {
    if ("BizSite".equalsIgnoreCase(mode)) {
      bean.clear();
    } else if ("WebApp".equalsIgnoreCase(mode)) {
      if (!bean.isValidApp()) {
        Log.log("Invalid content of the session bean. Cleaning up ...", Log.WARN);
        bean.clear();
      }
    } else {
      final String msg = INCORRECT_VALUE_FOR_MODE + mode + USE + "WebApp" + DEFAULT_OR + "BizSite";
      Log.log(msg, Log.ERROR);
      throw new JspException(msg);
    }
  }

  // Writes the reserved properties. A "sessionId" session attribute set elsewhere wins over the
  // container id. A non-null parentApp marks the app as private. __uniqueId gets a new value on
  // every run and later serves as the document instance id for BizSolo apps. refresh is true only
  // for "true" in any letter case.
  private void initializeSystemDataslots(HttpSession session) {
    bean.setPropString("__webAppName", name);

    String sessId = (String) session.getAttribute("sessionId");
    if (sessId == null) {
      sessId = session.getId();
    }
    bean.setPropString("sessionId", sessId);

    if (parentApp != null) {
      bean.setPropString(PublicResources.IS_PRIVATE_WEBAPP, Boolean.TRUE.toString());
      bean.setPropString("__blParentApp", parentApp);
    }

    bean.setPropString("__completeWI", Boolean.TRUE.toString());

    bean.setPropString("__uniqueId", UtilityBean.generateUniqueId());

    bean.setRefresh(TRUE.equalsIgnoreCase(refresh));
  }

  // Only parameters present in the request are copied, so absent ones keep whatever the bean
  // already held. The boolean marks parameters that arrive hex-encoded.
  private void initializeDataslots(HttpServletRequest req) throws JspException {
    initDsFromRequest(req, "BizLogicSID", false);
    initDsFromRequest(req, "returnPage", true);
    initDsFromRequest(req, "workitemName", true);
    initDsFromRequest(req, "workitemId", false);
    initDsFromRequest(req, "ptName", false);

    initDsFromRequest(req, "bizsite_user", true);
    initDsFromRequest(req, "isSubprocess", false);
    initDsFromRequest(req, "bizsite_priority", true);
    initDsFromRequest(req, "bizsite_instruction", true);
    initDsFromRequest(req, "bizsite_startDate", true);
    initDsFromRequest(req, "bizsite_dueDate", true);
  }

  // Applies only when a work item is opened without a BizLogicSID parameter. The id then comes
  // from the BizSite bean, which must exist. A null id leaves the property unset without error.
  private void assignBizLogicSessionIdProperty(HttpSession session) throws JspException {
    if (bean.getPropString("BizLogicSID") == null && bean.getPropString("workitemName") != null) {
      BizSiteBean bizSiteBean = (BizSiteBean) session.getAttribute(BIZ_SITE);
      if (bizSiteBean == null) {
        throw new JspException("BizSiteBean not found in the session scope");
      }
      String bizLogicSessionId = null;
      try {
        bizLogicSessionId = bizSiteBean.getBizLogicSessionId();
      } catch (Exception ex) {
        Log.log(ex.getMessage(), ex, Log.ERROR);
        throw new JspException("Can not get bizLogicSessionId", ex);
      }
      if (bizLogicSessionId != null) {
        bean.setPropString("BizLogicSID", bizLogicSessionId);
        Log.log(
            "BLSID inited from BizPass with value: " + bizLogicSessionId, Log.DEBUG);
      }
    }
  }

  // If workitem is there
  private void handleWorkItemName(HttpSession session, BizSiteBean bizSiteBean) throws BizSiteExceptionBean, Exception {
    // Credentials are copied only when the BizSite bean carries a user bean.
    if (bizSiteBean.getBMUserBean() != null) {
      // mark this as BIZSITE user
      bean.setPropString("BIZSITE_USER", bizSiteBean.getCurrentUser());
      bean.setPropString("BIZSITE_PASSWORD", bizSiteBean.getCurrentPassword());
    }

    // The numeric work item id, converted to a string, is the lookup key for the per-session task
    // cache.
    String wiid = String.valueOf(bean.getPropLong("workitemId"));

    String httpSessionId = PortalUtil.getSessionId(session);

    BizSiteTask task = retrieveBizSiteTask(bizSiteBean, wiid, httpSessionId);

    assignAppRelatedProperties(task);
  }

  // Looks in the per-session task cache first. On a miss, it fetches the task by work item name
  // and caches it, so a task stored earlier by getTaskNameForPresentation can be reused.
  private BizSiteTask retrieveBizSiteTask(BizSiteBean bizSiteBean, String wiid, String httpSessionId) throws Exception {
    BizSiteTask task = UserSessionCache.self().getTaskCache().get(httpSessionId, wiid);

    if (task == null) {
      task = bizSiteBean.getTask(bean.getPropString("workitemName"));
      UserSessionCache.self().getTaskCache().put(httpSessionId, task);
    }
    return task;
  }

  // Handling the case for BizSite
  private void assignBizSiteProperties(BizSiteBean bizSiteBean) {
    // BizSite mode always runs as SLAVE. bizSiteBean may be null here, in which case only MODE is
    // set.
    bean.setPropString("MODE", SLAVE);

    if (bizSiteBean != null && bizSiteBean.getBMUserBean() != null) {
      bean.setPropString("BIZSITE_USER", bizSiteBean.getCurrentUser());
      bean.setPropString("BIZSITE_PASSWORD", bizSiteBean.getCurrentPassword());
    }
  }

  // A null task leaves the bean unchanged. The local web app check wins over the BizSolo app
  // check.
  private void assignAppRelatedProperties(BizSiteTask task) {
    // These properties are set when application is launched from workitem.
    if (task != null) {
      if (task.isLocalWebApp()) {
        assignPropertyForLocalWebApp(task);
      } else if (task.isBizSoloApp()) {
        assignPropertyForBizSoloApp();
      }
    }
  }

  // no workitem: application started directly
  private void handleNonWorkItemName(HttpSession session, BizSiteBean bizSiteBean) throws BizSiteExceptionBean, Exception {

    // These properties are set when the application is stored in the session scope
    if (pageContext.getAttribute(APP_KEY, PageContext.SESSION_SCOPE) != null) {
      // The "app" session attribute hands the started application over once. It is removed only
      // when its start task is a local web app or a BizSolo app; otherwise it stays for a later
      // request.
      BizSiteApp app = (BizSiteApp) pageContext.getAttribute(APP_KEY, PageContext.SESSION_SCOPE);
      BizSiteTask task = app.getStart(bizSiteBean);
      if (task.isLocalWebApp()) {
        assignPropertyForLocalWebApp(task);
        session.removeAttribute(APP_KEY);
      } else if (task.isBizSoloApp()) {
        // BizSolo apps get ptName from the start task here. Local web apps get it inside
        // assignPropertyForLocalWebApp.
        bean.setPropString("ptName", task.getAppName());
        assignPropertyForBizSoloApp();
        session.removeAttribute(APP_KEY);
      }
    }
  }

  // Marks a BizSolo app started through BizSite as interactive and public. getXmlPath's
  // ebmsapps/<ptName>/webapp branch requires IS_PRIVATE_WEBAPP, which only local web apps set
  // here.
  private void assignPropertyForBizSoloApp() {
    bean.setPropString("MODE", InitApplicationTag.INTERACTION);
    bean.setPropString("WebApp", PublicResources.IS_PUBLIC_WEBAPP);
  }

  // Also replaces the parentApp field, which getProcessTemplatePath uses to find the template for
  // non-subprocess apps. With ptName set and the private flag, getXmlPath resolves documents under
  // ebmsapps/<ptName>/webapp/.
  private void assignPropertyForLocalWebApp(BizSiteTask task) {
    // __blParentApp and ptName are set to the parent application name,
    // MODE is set to INTERACTION

    parentApp = task.getAppName();
    bean.setPropString("__blParentApp", parentApp);
    bean.setPropString("ptName", parentApp);

    bean.setPropString("MODE", InitApplicationTag.INTERACTION);
    bean.setPropString("WebApp", PublicResources.IS_PRIVATE_WEBAPP);
  }

  /**
   * Method that initializes Datalsots from Request parameter values. If the passed <code>hexencoded</code> set to <code>true</code>, hex
   * decoding of the parameter value is performed.
   * 
   * @param req
   * @param dsName
   * @param hexencoded
   * @throws JspException
   */
  private void initDsFromRequest(HttpServletRequest req, String dsName, boolean hexencoded) throws JspException {
    // Decoding and workitemName lookup failures become JspException here. workitemId goes through
    // Long.valueOf outside the try, so a non-numeric value throws NumberFormatException, which
    // doEndTag wraps. Example: workitemId=42 stores Long 42, while a hex-encoded returnPage is
    // decoded and stored as a string.
    String value = req.getParameter(dsName);

    if (value != null) {
      if (hexencoded) {
        try {
          String tmp = URLHexCoder.decode(value);
          if ("workitemName".equalsIgnoreCase(dsName)) {
            value = getTaskNameForPresentation(req.getSession(), tmp);
          } else {
            value = tmp;
          }
        } catch (Exception ex) {
          throw new JspException(ex.getMessage());
        }
      }

      Log.log(dsName + " inited from request with value: " + value, Log.DEBUG);
      if ("workitemId".equals(dsName)) {
        bean.setPropLong(dsName, Long.valueOf(value));
      } else {
        bean.setPropString(dsName, value);
      }
    }
  }

  /**
   * Returns the presentation name of the task when workitem name labels are enabled, otherwise the given task name.
   * 
   * @param session
   * @param taskName
   * @return
   */
  private String getTaskNameForPresentation(HttpSession session, String taskName) throws BizSiteExceptionBean, Exception {
    // With labels off, or when no task is found, the decoded name comes back unchanged. When
    // labels are on, the BizSite bean must be in session, and the found task is cached for the
    // HTTP session as a side effect.
    if (PortalConfig.self().getConfig().isWorkitemNameLabel()) {
      String httpSessionId = PortalUtil.getSessionId(session);
      BizSiteBean bizSite = (BizSiteBean) session.getAttribute(BIZ_SITE);
      BizSiteTask task = bizSite.getTask(taskName);
      if (task != null) {
        UserSessionCache.self().getTaskCache().put(httpSessionId, task);
        taskName = task.getTaskNameForPresentation();
      }
    }
    return taskName;
  }

  /**
   * Getter for property processTemplatePath.
   * 
   * @return Value of property processTemplatePath.
   */
  private final String getProcessTemplatePath() {
    // Refreshes the bean field from the session. Subprocesses resolve their template by
    // application name alone; other apps also pass parentApp.
    HttpSession s = pageContext.getSession();
    bean = (Bean) s.getAttribute("bean");
    if (bean.isSubprocess()) { // in case of subprocess
      return Util.getProcessTemplatePath(name);
    }
    return Util.getProcessTemplatePath(name, parentApp);
  }

  /**
   * This method returned last modified time of the process template file.
   * 
   * @return
   */
  private final long getLastModified() {

    // File.lastModified returns 0 for a missing file, so a missing template yields a timestamp of
    // 0 instead of an error here.
    File file = new File(getProcessTemplatePath());
    return file.lastModified();
  }

  // Reuses the cached prototypes unless the vector or timestamp is missing or the file's
  // modification time differs. Each prototype then becomes a per-request object stored in the bean
  // under its dataslot name. Documents, XML and business objects with a class name are rebuilt
  // through getBSObject because they read bean state or hold live instances; the others are
  // cloned.
  private void initializeDataslots() throws SAXException, IOException {

    cachedXPathAPI = new CachedXPathAPI();

    Long timestamp = (Long) timestampMap.get(name);
    Vector v = (Vector) dataslotMap.get(name);

    // Example: a template cached at time T is reused while getLastModified still returns T. Saving
    // the file changes the time and forces a reparse.
    if (v == null || timestamp == null || timestamp.longValue() != getLastModified()) {
      Document doc = null;
      try {
        doc = getDocument();
      } catch (SAXException e) {
        throw e;
      } catch (IOException e) {
        throw e;
      }

      Element root = doc.getDocumentElement();
      processDataslots(root);
      // processDataslots writes dataslotMap only when at least one Dataslot sits directly under
      // Process, so v can still be null and the method ends without setting anything.
      v = (Vector) dataslotMap.get(name);
      timestampMap.put(name, new Long(getLastModified()));
    }

    if (v == null) {
      cachedXPathAPI = null;
      return;
    }
    for (int i = 0; i < v.size(); i++) {
      BSObject bsObj = (BSObject) v.get(i);

      if (bsObj instanceof BSDocument) {

        // Only a String value is forwarded as the third argument of getBSObject. Any other value
        // rebuilds the document with null, which skips default uploads.
        bsObj = (bsObj.getValue() != null && bsObj.getValue() instanceof String) ? getBSObject(bsObj.getName(), "DOCUMENT",
            (String) bsObj.getValue()) : getBSObject(bsObj.getName(), "DOCUMENT", null);
      } else if (bsObj instanceof XMLWrapper) {

        bsObj = (bsObj.getValue() != null && bsObj.getValue() instanceof String) ? getBSObject(bsObj.getName(), "XML",
            (String) bsObj.getValue()) : getBSObject(bsObj.getName(), "XML", null);
      } else if (bsObj instanceof BSBusinessObject) {
        // Without a class name, the cached business object itself is stored in the bean, neither
        // rebuilt nor cloned.
        if (((BSBusinessObject) bsObj) != null && ((BSBusinessObject) bsObj).getClassName() != null) {

          bsObj = getBSObject(bsObj.getName(), "BUSINESSOBJECT", ((BSBusinessObject) bsObj).getClassName());
        }
      } else {
        // Cloning gives this bean its own object instead of the shared cached prototype.
        bsObj = (BSObject) bsObj.clone();
      }

      bean.setPropObject(bsObj.getName(), bsObj);
    }

    // Released so the XPath cache does not outlive this call.
    cachedXPathAPI = null;
  }

  // getElementsByTagName finds Dataslot elements at any depth, and the parent check keeps only
  // those directly under Process. For each one, it reads DataType, joins every DataValue text,
  // derives the object flags, format type and label, and builds a prototype through getBSObject
  // before filling values and choices. XPath errors are logged, and the slot is built from
  // whatever was read before the error.
  private void processDataslots(Element root) {
    NodeList dataslotList = root.getElementsByTagName(DATASLOT);
    Vector dataslotVector = new Vector();

    for (int i = 0; i < dataslotList.getLength(); i++) {
      Element element = (Element) dataslotList.item(i);

      // only dataslots declared directly under the process
      if (element.getParentNode().getNodeName().equals(PROCESS)) {
        String dataType = null;
        String dataValue = null;
        String dataLabel = null;
        String interfaceType = null;
        String type = null;
        boolean isBusinessObject = false;
        boolean isObject = false;

        try {

          Node dataTypeNode = cachedXPathAPI.selectSingleNode(element, DATA_TYPE);
          // Each Dataslot needs a DataType element with text. Otherwise this dereference throws
          // NullPointerException, which the TransformerException handler does not catch.
          dataType = dataTypeNode.getFirstChild().getNodeValue();

          NodeList dataValueNodeList = cachedXPathAPI.selectNodeList(element, DATA_VALUE);
          dataValue = retrieveDataValue(dataValue, dataValueNodeList);

          // DataType OBJECT with a type attribute other than OBJECT (a missing attribute reads as
          // empty in DOM) becomes a business object. Both set to OBJECT gives a plain object.
          if (element.getAttribute(TYPE_KEY) != null) {
            if (!OBJECT.equals(element.getAttribute(TYPE_KEY)) && OBJECT.equals(dataType)) {
              isBusinessObject = true;
            }
            if (OBJECT.equals(element.getAttribute(TYPE_KEY)) && OBJECT.equals(dataType)) {
              isObject = true;
            }
          }

          interfaceType = retrieveInterfaceType(element, interfaceType);
          dataLabel = retrieveDataLabel(element, dataLabel);
        } catch (TransformerException e) {
          Log.log(e.getMessage());
        }

        String nameValue = element.getAttribute(NAME_KEY);

        // Business and plain objects pass the DataValue text as the class to instantiate, e.g.
        // DataValue "Order". Other types pass the Format type, which picks the widget class for
        // STRING.
        BSObject bsObject = getBSObject(nameValue, isBusinessObject ? "BUSINESSOBJECT" : dataType, isBusinessObject || isObject ? dataValue : interfaceType);

        if (dataLabel != null) {
          bsObject.setLabel(dataLabel);
        }

        if ("BUSINESSOBJECT".equals(bsObject.getType()) || OBJECT.equals(bsObject.getType())) {
          // do nothing
        } else if ("BOOLEAN".equals(bsObject.getType())) {
          // Boolean.valueOf yields true only for "true" in any case. A null or any other text
          // gives false.
          bsObject.setValue(Boolean.valueOf(dataValue));
        } else {
          Vector dataValueVector = new Vector();

          // single value - tokenize
          if (dataValue != null) {
            // A value text is split on "|", e.g. "a|b|c" becomes three values. Several DataValue
            // elements were joined with commas, so "x" and "y" arrive as one token "x,y".
            StringTokenizer token = new StringTokenizer(dataValue, PIPE);
            while (token.hasMoreTokens()) {
              dataValueVector.add(token.nextToken());
            }
            bsObject.setValues(dataValueVector);

          } else {
            // collection - get elements from underlying dataValue
            assignBsObjectValueCollection(root, dataType, nameValue, bsObject);
          }

          // Choices are attached for every type except boolean and the object kinds, as an empty
          // vector when the format defines none.
          Vector choiceVector = createChoiceVector(element);

          bsObject.setChoices(choiceVector);
        }

        dataslotVector.add(bsObject);
        // Each match re-stores the same growing vector, so after the loop the map holds every
        // matching slot of this template.
        dataslotMap.put(name, dataslotVector);
      }
    }
  }

  // Returns the Format element's type attribute, or the passed value when there is no Format
  // element. A Format without the attribute yields an empty string, which gives BSString for
  // STRING slots.
  private String retrieveInterfaceType(Element element, String interfaceTypeParam) throws TransformerException {
    String interfaceType = interfaceTypeParam;
    Node interfaceTypeNode = cachedXPathAPI.selectSingleNode(element, FORMAT);
    if (interfaceTypeNode != null) {
      interfaceType = ((Element) interfaceTypeNode).getAttribute(TYPE_KEY);
    }
    return interfaceType;
  }

  // Keeps the passed value unless the label text is non-empty.
  private String retrieveDataLabel(Element element, String dataLabelParam) throws TransformerException {
    String dataLabel = dataLabelParam;
    Node labelNode = cachedXPathAPI.selectSingleNode(element, FORMAT_LABEL_TEXT);
    if (labelNode != null && labelNode.getNodeValue() != null && labelNode.getNodeValue().length() != 0) {
      dataLabel = labelNode.getNodeValue();
    }
    return dataLabel;
  }

  // Joins the first text child of each DataValue with commas in document order and skips childless
  // ones. Example: <DataValue>a</DataValue><DataValue/><DataValue>b</DataValue> gives "a,b". The
  // result is null when no DataValue has text.
  private static String retrieveDataValue(String dataValueParam, NodeList dataValueNodeList) {
    String dataValue = dataValueParam;
    if (dataValueNodeList != null) {
      for (int j = 0; j < dataValueNodeList.getLength(); j++) {
        dataValue = populateDataValue(dataValueNodeList.item(j), dataValue);
      }
    }
    return dataValue;
  }

  private static String populateDataValue(Node dataValueNode, String dataValueParam) {
    String dataValue = dataValueParam;
    if (dataValueNode != null) {
      Node dataValueChildNode = dataValueNode.getFirstChild();
      if (dataValueChildNode != null) {
        if (dataValue == null) {
          dataValue = dataValueChildNode.getNodeValue();
        } else {
          dataValue = dataValue + COMMA + dataValueChildNode.getNodeValue();
        }
      }
    }
    return dataValue;
  }

  // Reached only when no DataValue text exists. MAP slots read Entries/Entry key and value pairs,
  // and other types read Values/Value texts. An empty result leaves the object's value untouched,
  // and XPath errors are logged and swallowed.
  private void assignBsObjectValueCollection(Element root, String dataType, String nameValue, BSObject bsObject) {
    try {
      if (MAP.equals(dataType)) {
        Map dataValueMap = processEntriesNode(root, nameValue);
        if (!dataValueMap.isEmpty()) {
          bsObject.setValue(dataValueMap);
        }
      } else {
        Vector dataValueVector = processValuesNode(root, nameValue);
        if (!dataValueVector.isEmpty()) {
          bsObject.setValues(dataValueVector);
        }
      }
    } catch (TransformerException e) {
      Log.log(e.getMessage());
    }
  }

  // Choice elements under Format win over a Choices element. The Choices element is used only when
  // no Choice node matched.
  private Vector createChoiceVector(Element element) {
    Vector choiceVector = new Vector();
    NodeList choiceList = retrieveChoices(element);

    // check if we have values provided as <Choice> nodes underneath <Format>
    // if not, try to grab choices provided as text value underneath <Choices>
    if (choiceList == null || choiceList.getLength() == 0) {
      Node choicesNode = retrieveChoicesNode(element);
      if (choicesNode != null) {
        // The whole Choices text becomes a single entry without splitting, so "a|b" stays one
        // string.
        String choices = choicesNode.getFirstChild().getNodeValue();
        choiceVector.add(choices);
      }
    } else {
      for (int j = 0; j < choiceList.getLength(); j++) {
        Node choiceValue = choiceList.item(j);
        choiceVector.add(choiceValue.getNodeValue());
      }
    }
    return choiceVector;
  }

  private NodeList retrieveChoices(Element element) {
    NodeList choiceList = null;
    try {
      choiceList = cachedXPathAPI.selectNodeList(element, FORMAT_CHOICE_VALUE);
      // Value attributes take precedence. If any Choice has one, the text of Choice elements is
      // not read.
      if (choiceList.getLength() == 0) {
        // No attrib found, try to get text value
        choiceList = cachedXPathAPI.selectNodeList(element, FORMAT_CHOICE_TEXT);
      }
    } catch (TransformerException e) {
      Log.log(e.getMessage());
    }
    return choiceList;
  }

  private Node retrieveChoicesNode(Element element) {
    Node choicesNode = null;
    try {
      choicesNode = cachedXPathAPI.selectSingleNode(element, CHOICES);
    } catch (TransformerException e) {
      Log.log(e.getMessage());
    }
    return choicesNode;
  }

  // Per-instance memo from dataslot name to its parsed Value texts. An empty list is stored too,
  // and since only a null lookup triggers parsing, it is never reparsed.
  private final Map _processValuesNodeMap = new HashMap();

  private Vector processValuesNode(Element root, String nodeName) throws TransformerException {
    Vector valueVector = null;
    valueVector = (Vector) _processValuesNodeMap.get(nodeName);
    if (valueVector == null) {
      valueVector = new Vector();
      NodeList valuesList = null;
      try {
        String expression = "./Dataslot[@name='" + nodeName + "']/Values/Value";
        valuesList = cachedXPathAPI.selectNodeList(root, expression);
      } catch (TransformerException e) {
        Log.log(e.getMessage());
        throw e;
      }
      for (int i = 0; i < valuesList.getLength(); i++) {
        Node valueNode = valuesList.item(i);

        // Value elements without a text child are skipped, so the list can be shorter than the
        // number of Value elements.
        if (valueNode != null && valueNode.getFirstChild() != null && valueNode.getFirstChild().getNodeValue() != null) {
          valueVector.add(valueNode.getFirstChild().getNodeValue());
        }
      }
      _processValuesNodeMap.put(nodeName, valueVector);
    }

    return valueVector;
  }

  // Memo of Entries maps by dataslot name. A cached empty map counts as a miss and is reparsed. On
  // a hit the caller gets a copy; on a miss the newly built map is both stored and returned.
  private final Map _processEntriesNodeMap = new HashMap();

  private Map processEntriesNode(Element root, String nodeName) throws TransformerException {
    Map valueMap = new LinkedHashMap();
    if (((Map) _processEntriesNodeMap.get(nodeName)) != null) {
      valueMap = new LinkedHashMap((Map) _processEntriesNodeMap.get(nodeName));
    }
    if (valueMap.isEmpty()) {
      NodeList valuesList = null;
      try {
        String expression = "./Dataslot[@name='" + nodeName + "']/Entries/Entry";
        valuesList = cachedXPathAPI.selectNodeList(root, expression);
      } catch (TransformerException e) {
        Log.log(e.getMessage());
        throw e;
      }
      for (int i = 0; i < valuesList.getLength(); i++) {
        Node valueNode = valuesList.item(i);
        // The LinkedHashMap keeps Entry order. A repeated key keeps its last value, and missing
        // attributes read as empty strings.
        valueMap.put(((Element) valueNode).getAttribute("key"), ((Element) valueNode).getAttribute("value"));
      }
      _processEntriesNodeMap.put(nodeName, valueMap);
    }

    return valueMap;
  }

  // The entity resolver returns empty input for every external entity, so referenced DTDs never
  // need to be reachable. Factory and parser configuration errors are only logged and leave the
  // result null. SAX and IO errors are logged and rethrown, and the stream is closed in every
  // case.
  private Document getDocument() throws SAXException, IOException {
    Document doc = null;
    InputStream in = null;

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver(new EntityResolver() {

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });

      in = new FileInputStream(getProcessTemplatePath());
      InputSource is = new InputSource(in);
      is.setSystemId("");
      doc = builder.parse(is);
    } catch (FactoryConfigurationError e) {
      Log.log(e.getMessage());
    } catch (ParserConfigurationException e) {
      Log.log(e.getMessage());
    } catch (SAXException e) {
      Log.log(e.getMessage());
      throw e;
    } catch (IOException e) {
      Log.log(e.getMessage());
      throw e;
    } finally {
      try {
        if (null != in) {
          in.close();
        }
      } catch (IOException e) {
        /* ignore */}
    }

    return doc;
  }

  // Maps a type name to a BSObject subclass. For STRING the interface type picks the widget:
  // textarea, radio, checkbox, combo gives BSSelect, select gives BSMSelect, and anything else
  // gives BSString. Unmatched types get a generic object whose class comes from interfaceType.
  // Name and type are set last, so the passed type replaces any type a branch set, e.g. OBJECT on
  // the generic object.
  private BSObject getBSObject(String name, String type, String interfaceType) {
    BSObject bsObj = null;
    if (Log.isDebugEnabled()) {
      Log.log("InitApplicationTag.getBSObject(name,type,interfaceType): Getting BSObject for: " + " name:"
          + name + " ,type:" + type + " ,interfaceType:" + interfaceType, Log.DEBUG);
    }
    if (type.equals("STRING")) {
      if ("textarea".equals(interfaceType)) {
        bsObj = new BSTextArea();
      } else if ("radio".equals(interfaceType)) {
        bsObj = new BSRadio();
      } else if ("checkbox".equals(interfaceType)) {
        bsObj = new BSCheckBox();
      } else if ("combo".equals(interfaceType)) {
        bsObj = new BSSelect();
      } else if ("select".equals(interfaceType)) {
        bsObj = new BSMSelect();
      } else {
        bsObj = new BSString();
      }
    } else if (type.equals("LONG")) {
      bsObj = new BSLong();
    } else if (type.equals("DOUBLE")) {
      bsObj = new BSDouble();
    } else if (type.equals("MAP")) {
      bsObj = new BSMap();
    } else if (type.equals("DECIMAL")) {
      bsObj = new DecimalWrapper();
    } else if (type.equals("DATETIME")) {
      bsObj = new DateWrapper();
    } else if (type.equals("BOOLEAN")) {
      bsObj = new BSBoolean();
    } else if (type.equals("URL")) {
      bsObj = new URLDataslot();
    } else if (type.equals("XML")) {
      // No interface type, or "field", gives an empty wrapper. Any other value is passed, together
      // with the app's docs directory from getXmlPath, to the XMLWrapper constructor.
      bsObj = (interfaceType == null || "field".equals(interfaceType)) ? new XMLWrapper() : getXMLInitiatedBSObject(name, interfaceType);
      // keep the initial XML value for workitems running in SLAVE or INTERACTION mode
      if ((SLAVE.equals(bean.getPropString("MODE")) || "INTERACTION".equals(bean.getPropString("MODE")))
          && (bean.getPropString("BizLogicSID") != null && bean.getPropString("workitemName") != null) && bsObj.getValue() instanceof XMLObject
          && ((XMLObject) bsObj.getValue()).getContent() != null) {
        ((XMLWrapper) bsObj).saveInitialXMLValue(name, bean);
      }

      // A work item in SLAVE mode registers its XML as a BizLogic file; every other case registers
      // it as BizSolo.
      String appType = null;
      if (SLAVE.equals(bean.getPropString("MODE")) && bean.getPropString("workitemName") != null) {
        appType = PublicResources.APP_TYPE.BIZLOGIC.toString();
      } else {
        appType = PublicResources.APP_TYPE.BIZSOLO.toString();
      }

      // Only XML with content is registered with FileManager, under the bean's sessionId and the
      // dataslot name, tagged with the process instance id.
      if (((XMLObject) bsObj.getValue()).getContent() != null) {
        FileBean fileBean = BizSoloUtil.prepareFileBean((XMLObject) bsObj.getValue(), name, appType, bean.getPropString("PROCESS_INSTANCE_ID"));
        FileManager.addFile(bean.getPropString("sessionId"), name, fileBean);
      }
    } else if (type.equals("LIST")) {
      bsObj = new BSVector();
    } else if (type.equals("DOCUMENT")) {
      // Without BizLogicSID (BizSolo), or for a start activity, the locator uses this app's name
      // and __uniqueId. For an existing work item it takes the template and instance names from
      // PAKBizSoloBean. In INTERACTION mode, a docMap folder id stored for this dataslot name is
      // attached.
      bsObj = new BSDocument();
      DocLocator locator = new DocLocator();
      String blSid = bean.getPropString("BizLogicSID");
      String appMode = bean.getPropString("MODE");
      String appName = null;
      String instanceId = null;
      // get the sid value
      if (blSid == null) { // biz solo
        appName = this.name;
        // instance id is the generated unique id
        instanceId = bean.getPropString("__uniqueId");
      } else { // bizlogic
        // check is this the first user activity or not
        String wiName = bean.getPropString("workitemName");
        if (wiName == null) { // start user activity
          appName = this.name;
          // instance id is the generated unique id
          instanceId = bean.getPropString("__uniqueId");
          Log.log("Exception InitApplicationTag#getBSObject : mode = "
              + appMode, Log.DEBUG);
          Log.log("Exception InitApplicationTag#getBSObject : wiName = "
              + wiName, Log.DEBUG);
          // A folder id stored in docMap under this dataslot name points the locator at that
          // folder. Failures reading the session are only logged.
          if (INTERACTION.equals(appMode) && (wiName == null)) {
            try {
              HttpSession session = pageContext.getSession();
              if (session.getAttribute(DOC_MAP) != null) {
                Map docMap = (HashMap) session.getAttribute(DOC_MAP);
                if (docMap.containsKey(name)) {
                  // Folder map need to be set
                  locator.setFolderId((String) docMap.get(name));
                }
              }
            } catch (Exception e) {
              Log.log("Error while getting document data from session", e, Log.ERROR);
            }
          }
        } else {
          long wiId = bean.getPropLong("workitemId");
          String sessionId = bean.getPropString("sessionId");
          if (Log.isDebugEnabled()) {
            Log
                .log(
                    "InitApplicationTag :Getting PAKBizSoloBean object using values:httpSessionId ="
                        + sessionId + ", bLSID=" + blSid + ",workitem id="
                        + wiId, Log.DEBUG);
          }
          // Looks up the process template name and instance name by session id, BizLogic session
          // id and work item id.
          PAKBizSoloBean pakBsBean = PAKBizSoloBean.getInstance(sessionId, blSid, wiId);
          appName = pakBsBean.getPTname();
          instanceId = pakBsBean.getPIname();
          if (INTERACTION.equals(appMode)) {
            try {
              HttpSession session = pageContext.getSession();
              if (session.getAttribute(DOC_MAP) != null) {
                Map docMap = (HashMap) session.getAttribute(DOC_MAP);
                if (docMap.containsKey(name)) {
                  // Folder map need to be set
                  locator.setFolderId((String) docMap.get(name));
                }
              }
            } catch (Exception e) {
              Log.log("Error while getting document data from session", e, Log.ERROR);
            }

          }
        }
      }
      locator.setAppName(appName);
      locator.setInstanceId(instanceId);
      locator.setDsName(name);

      // initialize the document dataslot with default value
      if (interfaceType != null && !"field".equals(interfaceType) && (blSid == null || INTERACTION.equals(appMode))) {
        locator = initializeDocLocator(locator, interfaceType, blSid);
      }
      bsObj.setValue(locator);
    }
    else if (type.equals("BUSINESSOBJECT")) {
      Log.log("InitApplicationTag#getBSObject Business Object container for '" + name + "' dataslot has been created..",
          Log.DEBUG);
      // The class is loaded through CLUtil with the bean as context and instantiated with Spring
      // BeanUtils. On failure the container is still returned without a value, and the error is
      // only logged.
      BSBusinessObject businessobject = new BSBusinessObject();
      businessobject.setClassName(interfaceType);
      businessobject.setType("BUSINESSOBJECT");
      businessobject.setDateOnlyFormatter(getDateOnlyFormatter());
      businessobject.setDateFormatter(getDateFormatter());

      // create instance of Business Object class
      try {
        businessobject.setValue(BeanUtils.instantiateClass(CLUtil.singleton().load(interfaceType, bean)));
      } catch (Exception e) {
        Log.log("InitApplicationTag#creating Business Object instance for '" + name + "' has been failed!", e, Log.ERROR);
      }

      Log.log("InitApplicationTag#getBSObject created BSBusinessObject  for '" + name + "' dataslot :" + businessobject,
          Log.DEBUG);
      bsObj = businessobject;
    } else {
      // With no class name the object stays empty. Load or instantiation failures are logged, and
      // the empty object is still returned.
      bsObj = new BSObject();
      bsObj.setType(OBJECT);
      Object objValue = null;
      try {
        if (interfaceType != null && interfaceType.length() != 0) {
          objValue = BeanUtils.instantiateClass(CLUtil.singleton().load(interfaceType, bean));
          bsObj.setValue(objValue);
        }
      } catch (Exception ex) {
        Log.log("Exception in InitApplicationTag#getBSObject failed to initialize BSObject for '" + name + "' dataslot"
            + ", type:" + type + " caused by" + "class instantiation failed: ", ex, Log.ERROR);
      }
    }
    bsObj.setName(name);
    bsObj.setType(type);
    if (Log.isDebugEnabled()) {
      Log.log("bsObj:" + bsObj, Log.DEBUG);
    }

    return bsObj;
  }

  private BSObject getXMLInitiatedBSObject(String name, String value) {
    String path = getXmlPath();
    XMLWrapper wrapper = new XMLWrapper(name, value, path);
    return wrapper;
  }

  // The base directory depends on MODE. Interactive private apps with ptName use
  // SBM_WEBAPPDIR/ebmsapps/<ptName>/webapp/, SLAVE uses SBM_WEBAPPDIR/ebmsapps/, and all others
  // use SBM_WEBAPPDIR/BizSolo/. The app name and docs/ follow, e.g. SLAVE with name "Claims" gives
  // <webappdir>/ebmsapps/Claims/docs/, ending in a separator so a file name can be appended.
  private String getXmlPath() {
    String fileSeparator = "/";
    StringBuilder xml = new StringBuilder();
    // Construct the absolute path
    String beanPropString = bean.getPropString("MODE");

    if (INTERACTION.equals(beanPropString) && PublicResources.IS_PRIVATE_WEBAPP.equals(bean.getPropString("WebApp"))
        && bean.getPropObject("ptName") != null) {
      xml.append(SBMConf.SBM_WEBAPPDIR).append(fileSeparator).append("ebmsapps/").append(
          (String) bean.getPropObject("ptName")).append(fileSeparator).append(WEBAPP).append(fileSeparator);
    } else if (SLAVE.equals(beanPropString)) {
      xml.append(SBMConf.SBM_WEBAPPDIR).append(fileSeparator).append("ebmsapps/");
    } else {
      xml.append(SBMConf.SBM_WEBAPPDIR).append(fileSeparator).append("BizSolo").append(
          fileSeparator);
    }

    xml.append(name).append(fileSeparator).append("docs").append(fileSeparator);
    return xml.toString();
  }

  // A value without a comma names one file. Otherwise each comma token is a file, e.g.
  // "a.pdf,b.pdf" uploads path+"a.pdf" then path+"b.pdf". Tokens are not trimmed. Failures are
  // logged, and in the comma case the first failure stops the remaining uploads.
  private DocLocator initializeDocLocator(DocLocator locator, String value, String blSid) {
    Log.log("InitApplicationTag#initializeDocLocator has been invoked. ", Log.DEBUG);
    File file = null;
    String val = null;
    String path = getXmlPath();
    if (value != null) {
      if ((value.indexOf(",")) == -1) {

        path = path + value;

        try {
          file = new File(path);
          locator.uploadDocument(file, blSid);
          Log.log("InitApplicationTag#initializeDocLocator locator " + locator
              + " has been initailized successfully folder id is :" + locator.getFolderId(), Log.DEBUG);
        } catch (Exception e) {

          Log.log("Exception InitApplicationTag#initializeDocLocator :", e, Log.ERROR);
        }
      } else {
        try {
          StringTokenizer tokens = new StringTokenizer(value, ",");
          while (tokens != null && tokens.hasMoreTokens()) {
            val = tokens.nextToken();
            file = new File(path + val);
            locator.uploadDocument(file, blSid);
          }
          Log.log("InitApplicationTag#initializeDocLocator locator " + locator
              + " has been initailized successfully folder id is :" + locator.getFolderId(), Log.DEBUG);
        } catch (Exception e) {
          Log.log("Exception InitApplicationTag#initializeDocLocator :", e, Log.ERROR);
        }
      }
    }
    return locator;
  }

  // Uses the BizManage session bean's formatter and locale when that bean has a non-blank name.
  // Otherwise it uses the browser locale and the DateFormat pattern from BizManage resources. Both
  // patterns are also stored in the bean, converted for the JavaScript calendar.
  private void setDateFormats(HttpServletRequest req, HttpSession session, Bean bean) {
    Locale locale = null;
    SimpleDateFormat formatter = null;

    BizManageBean bizManage = (BizManageBean) session.getAttribute("bizManage");
    if (bizManage != null && !GenericValidator.isBlankOrNull(bizManage.getName())) {
      formatter = bizManage.getDateFormatter();
      locale = bizManage.getLocale();
    } else {
      locale = UserLocaleManager.getBrowserLocale(bean, req);
      formatter = new SimpleDateFormat(BizManageConfiguration.BizManageResources
          .getString(locale, "DateFormat"), locale);
    }
    setDateFormatter(formatter);
    setDateOnlyFormatter(DateTimeUtils.getDateOnlyFormat(locale));
    bean.setPropString("__jsCalendarDateFormat", DateTimeUtils.convertToExtJSCalendarDateFormat(formatter.toPattern()));
    bean.setPropString("__jsCalendarDateOnlyFormat", DateTimeUtils.convertToExtJSCalendarDateFormat(DateTimeUtils.getDateOnlyFormat(locale).toPattern()));
  }

  public SimpleDateFormat getDateFormatter() {
    return dateFormatter;
  }

  public void setDateFormatter(SimpleDateFormat dateFormatter) {
    this.dateFormatter = dateFormatter;
  }

  public SimpleDateFormat getDateOnlyFormatter() {
    return dateOnlyFormatter;
  }

  public void setDateOnlyFormatter(SimpleDateFormat dateOnlyFormatter) {
    this.dateOnlyFormatter = dateOnlyFormatter;
  }

  // Evicts the cached PAKBizSoloBean for the request's workitemId under the portal session id. A
  // missing or empty parameter does nothing, and any Throwable, including one from a non-numeric
  // id, is only logged as a warning.
  private void cleanAppResource(HttpServletRequest request) {
    try {
      String value = request.getParameter("workitemId");

      if (!BizSoloUtil.isEmpty(value)) {
        long wiid = Long.valueOf(value);

        String httpSessionId = PortalUtil.getSessionId(request);
        PAKBizSoloBean.removePAKBizSoloBeanFromCache(httpSessionId, wiid);
      }
    } catch (Throwable th) {
      NLog.bsl.warnKey("BM_PW18039", "InitApplicationTag.cleanAppResource()", th, new Object[0]);
    }
  }
}
