/*
 * Renders one BizSolo dataslot, named by the tag's name attribute, as HTML in a JSP page.
 * doStartTag checks the session, takes the "bean" session attribute and its dataslot object, then
 * runs a chain of private stages that fill the shared presentationArgs table: locale and events,
 * run mode and date formats, application info, type-specific number, date and document options,
 * and BizLogic connection details. Some stages also write date patterns and instruction text back
 * into the bean as properties. doEndTag may swap the dataslot for a widget class chosen by the
 * type attribute and resolves "@" references to other bean properties. It then writes the
 * dataslot's presentation text and resets the per-use fields for the next use of the tag instance.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSCBusinessObject;
import com.pelvinor.BizSolo.beans.BSCheckBox;
import com.pelvinor.BizSolo.beans.BSLink;
import com.pelvinor.BizSolo.beans.BSMSelect;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.BSRadio;
import com.pelvinor.BizSolo.beans.BSSelect;
import com.pelvinor.BizSolo.beans.BSString;
import com.pelvinor.BizSolo.beans.BSTextArea;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.bizmanage.util.UserManager;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.util.DateTimeUtils;
import com.pelvinor.sbm.bpmportal.util.IHTML;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * Tag attributes arrive through the setters before doStartTag. The doStartTag stages and doEndTag
 * share bsobj, bean, presentationArgs, type, writePerm and isBusinessObjectAttribute through
 * fields rather than parameters.
 */
public class GetDsPresentationTag extends TagSupport {
  private static final String TEXT_FIELD_SIZE = "20";

  private static final String TEXT_FIELD_MAX_LENGTH = "20";

  private static final String TEXT_AREA_ROWS = "4";

  private static final String TEXT_AREA_COLS = "20";

  private static final String LIST_BOX_ROWS = "4";

  private static final String DOCUMENT_INTERFACE_TYPE = "JAVAAPPLET";

  private static final String APPLICATION_MODE = "STANDALONE";

  private static final String EMPTY_STRING = "";

  private static final String INTERACTION = "INTERACTION";

  private static final String TARGET = "_target";

  private static final String DOT = ".";

  private static final String KEY_BIZ_MANAGE = "bizManage";

  private static final String PRESENTAION_KEY_MODE = "mode";

  private static final String PRESENTAION_KEY_PT = "pt";

  private static final String DATE_FORMAT = "DateFormat";

  /**
   * Presentation map text passed to BSCBusinessObject.parsePresentationMap, both when a
   * CBusinessObject dataslot is created in doStartTag and again before it renders in doEndTag.
   */
  private String presentationMap = null;

  private String classType = null;

  /**
   * Forwarded under "render" only when the attribute was set.
   */
  private String render = null;

  /**
   * Forwarded only when the dataslot's type is BUSINESSOBJECT, in any letter case.
   */
  private String repeatSectionPaths = null;

  /**
   * Dataslot being presented. It is looked up from the bean by name, then may be replaced by a
   * link, a new CBusinessObject or a widget subclass before rendering.
   */
  private BSObject bsobj = null;

  /**
   * Taken from the "bean" session attribute in each doStartTag; doEndTag relies on it still being
   * set.
   */
  private Bean bean = null;

  /**
   * Options handed to the dataslot's getPresentation. It is filled stage by stage during
   * doStartTag and read in doEndTag, whose finally block then replaces it with an empty table.
   */
  @SuppressWarnings("unchecked")
  private Hashtable presentationArgs = null;

  private String name = null;

  /**
   * Widget type attribute. "date" and "CBusinessObject" take special paths for dotted names;
   * combo, checkbox, select, list, radio, text and textarea choose a widget class; null makes a
   * non-IHTML dataslot read-only. It is set back to null after each doEndTag.
   */
  private String type = null;

  private String styleClass = null;

  @SuppressWarnings("unused")
  private String webapp_mode = null;

  /**
   * Boolean as text, parsed with Boolean.valueOf when rendering, so any text other than "true" in
   * any letter case renders read-only.
   */
  private String writePerm = Boolean.TRUE.toString();

  private String required = Boolean.FALSE.toString();

  private String password = Boolean.FALSE.toString();

  private String label = "";

  /**
   * Text-field width. For list boxes the default is swapped for LIST_BOX_ROWS-like four rows in
   * updateBSObject.
   */
  private String size = TEXT_FIELD_SIZE;

  private String maxlength = TEXT_FIELD_MAX_LENGTH;

  private String rows = TEXT_AREA_ROWS;

  private String cols = TEXT_AREA_COLS;

  private String docInterface = DOCUMENT_INTERFACE_TYPE;

  /**
   * Replaced by the bean's MODE property when that is set. INTERACTION and SLAVE enable the user
   * time zone and the portal date formatter.
   */
  private String mode = APPLICATION_MODE;

  private String multiline = Boolean.FALSE.toString();

  private String appendWith = EMPTY_STRING;

  private String precision = "10";

  private String scale = "2";

  private String wsName = EMPTY_STRING;

  private String file = null;

  /**
   * Set only by updateDateType. It makes doEndTag let the owning business object produce the
   * output instead of this tag.
   */
  private boolean isBusinessObjectAttribute = false;

  private String validationType = EMPTY_STRING;

  private static final String COMBOBOX = "combo";

  private static final String CHECKBOX = "checkbox";

  private static final String LIST = "select";

  private static final String RADIO = "radio";

  private static final String TEXT = "text";

  private static final String TEXTAREA = "textarea";

  private String isStart = EMPTY_STRING;

  /**
   * JSON object text of event handlers, turned into a map by getEventMap.
   */
  private String handleEvents = EMPTY_STRING;

  /**
   * Recorded per dotted attribute name in the business object's date-only field map.
   */
  private String dateOnly = null;

  private String id = null;

  private String extJsVer = null;

  /**
   * Restores attribute defaults when the container releases the tag. The argument table is cleared
   * in place, which needs the table created in the constructor or by doEndTag.
   */
  public void release() {
    bsobj = null;
    bean = null;

    presentationArgs.clear();

    name = null;
    id = null;
    type = null;
    styleClass = null;
    writePerm = Boolean.TRUE.toString();
    required = Boolean.FALSE.toString();
    password = Boolean.FALSE.toString();
    dateOnly = Boolean.FALSE.toString();
    label = EMPTY_STRING;
    size = TEXT_FIELD_SIZE;
    maxlength = TEXT_FIELD_MAX_LENGTH;
    rows = TEXT_AREA_ROWS;
    cols = TEXT_AREA_COLS;
    docInterface = DOCUMENT_INTERFACE_TYPE;
    mode = APPLICATION_MODE;
    multiline = Boolean.FALSE.toString();
    appendWith = EMPTY_STRING;
    precision = "10";
    scale = "2";
    wsName = EMPTY_STRING;
    isStart = null;
    file = null;
    extJsVer = null;
    super.release();
  }

  /**
   * Creates the argument table so release and doStartTag have one before the first doEndTag
   * replaces it.
   */
  public GetDsPresentationTag() {
    super();
    presentationArgs = new Hashtable();
  }

  public void setName(String val) {
    name = val;
  }
  
  public void setType(String val) {
    type = val;
  }

  public void setStyleClass(String val) {
    styleClass = val;
  }

  public void setWritePerm(String val) {
    writePerm = val;
  }

  public void setRequired(String val) {
    required = val;
  }

  public void setPassword(String val) {
    password = val;
  }

  /**
   * Null or empty text is ignored and the default stays. The same guard is used by the size,
   * maxlength, rows, cols, mode, docInterface, multiline, appendWith, precision and scale setters,
   * but not by the others.
   */
  public void setLabel(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    label = val;
  }

  public void setSize(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    size = val;
  }

  public void setMaxlength(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    maxlength = val;
  }

  public void setRows(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    rows = val;
  }

  public void setCols(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    cols = val;
  }

  public void setMode(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    mode = val;
  }

  public void setDocInterface(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    docInterface = val;
  }

  public void setMultiline(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    multiline = val;
  }

  public void setAppendWith(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    appendWith = val;
  }

  public void setPrecision(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    precision = val;
  }

  public void setScale(String val) {
    if ((val == null) || (val.length() == 0))
      return;
    scale = val;
  }

  /**
   * Also called by updateTypePresentationArgs to store a validation type looked up from the
   * application info when none was given.
   */
  public void setValidationType(String validationType) {
    this.validationType = validationType;
  }

  public void setClassType(String classType) {
    this.classType = classType;
  }

  public void setRender(String render) {
    this.render = render;
  }

  public String getRender() {
    return render;
  }

  public void setRepeatSectionPaths(String repeatSectionPaths) {
    this.repeatSectionPaths = repeatSectionPaths;
  }

  public String getRepeatSectionPaths() {
    return repeatSectionPaths;
  }

  public void setWsName(String wsName) {
    this.wsName = wsName;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public void setIsStart(String isStart) {
    this.isStart = isStart;
  }

  public String getFile() {
    return file;
  }

  public String getWsName() {
    return wsName;
  }

  public String getValidationType() {
    return validationType;
  }

  public void setPresentationMap(String presentationMap) {
    this.presentationMap = presentationMap;
  }

  public void setHandleEvents(String events) {
    handleEvents = events;
  }

  public String getHandleEvents() {
    return handleEvents;
  }

  public void setDateOnly(String dateOnly) {
    this.dateOnly = dateOnly;
  }

  public String getDateOnly() {
    return dateOnly;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getExtJsVer() {
    return extJsVer;
  }

  public void setExtJsVer(String extJsVer) {
    this.extJsVer = extJsVer;
  }

  /**
   * Does all preparation; output happens only in doEndTag. SKIP_BODY means any tag body is not
   * evaluated.
   */
  @SuppressWarnings("unchecked")
  public int doStartTag() throws JspException {
    try {
      HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
      HttpSession session = pageContext.getSession();
      if (session == null)
        throw new IllegalStateException("session can not be null.");
      // A session created by this request cannot yet hold the bean, so the request is rejected as
      // an expired session.
      if (session.isNew())
        throw new JspException("HTTP session expired. Please restart application.");
      bean = (Bean)session.getAttribute("bean");
      if (bean == null)
        throw new JspException("BizSoloBean not found in the session scope");
      // May be null here. Dotted business-object names, target-suffixed names and new
      // CBusinessObject dataslots are handled in updateBSObjectBeanProps, and a dataslot still
      // missing there raises a JspException.
      bsobj = bean.getPropBSObject(this.name);
      updateBSObjectBeanProps(session, req);
      return SKIP_BODY;
    } catch (JspException jspex) {
      Log.log("JspException in GetDsPresentation#doStartTag: " + jspex.getMessage(), jspex, Log.ERROR);
      throw jspex;
    } catch (RuntimeException e) {
      throw new JspException("Exception in GetDsPresentation#doStartTag: ", e);
    }
  }

  /**
   * First stage: chooses the locale, parses event handlers, handles dotted business-object names
   * and target links, then hands over to setApplicationMode. When checkBusinessObjects reports the
   * tag as handled, it returns early and all later stages are skipped.
   */
  private void updateBSObjectBeanProps(HttpSession session, HttpServletRequest req) throws JspException {
    // locale used for the presentation
    BizManageBean bizManage = (BizManageBean)session.getAttribute("bizManage");
    Locale locale = null;
    // Without a BizManage bean, or with one whose name is empty, the browser locale is used;
    // otherwise the user's portal locale.
    if (bizManage == null || PortalUtil.isEmpty(bizManage.getName()))
      locale = UserLocaleManager.getBrowserLocale(this.bean, req);
    else
      locale = bizManage.getLocale();
    this.presentationArgs.put("locale", locale);

    // When no events are given, or the text cannot be parsed, getEventMap yields an empty map, and
    // that is what gets stored.
    Map<String, String> eventMap = getEventMap(this.handleEvents);
    if (null != eventMap)
      this.presentationArgs.put("events", eventMap);

    // Date-only pattern for the chosen locale, used for every date-only formatter made by the
    // later stages.
    String dateOnlyFormat = BizManageConfiguration.BizManageResources.getString(locale, "Portal.DateOnlyFormat");
    // A name like "order.shipDate" takes the business-object path only when the text before the
    // first dot, "order", names a dataslot in the bean.
    if (StringUtils.contains(this.name, DOT) && bean.getPropBSObject(StringUtils.substringBefore(this.name, DOT)) != null) {
      if (checkBusinessObjects(dateOnlyFormat, locale, session, req)) {
        return;
      }
    }

    // Dataslots named with the target suffix are presented as links
    if (StringUtils.contains(this.name, TARGET)) {
      // The link is named by the text before the first "_target", e.g. "report_target" gives
      // "report". It is stored under the full name so the bean lookup in later requests finds it.
      bsobj = new BSLink();
      bsobj.setName(StringUtils.substringBefore(this.name, TARGET));
      bean.setPropObject(this.name, bsobj);
    }

    if (bsobj == null) {
      throw new JspException("Dataslot " + this.name + " not found in the session scope");
    }
    Log.log("Request for presenting: " + bsobj, Log.DEBUG);

    // Theme CSS base under the context path, e.g. "/app/bpmportal/css/" plus the user's theme, or
    // plus the configured default theme when the session has no BizManage bean.
    String appThemeBase = req.getContextPath() + "/bpmportal/css/" + (bizManage == null ? SBMConf.BPMPORTAL_APPLICATION_THEME : bizManage.getAppTheme());

    if (this.styleClass != null) {
      this.presentationArgs.put("styleClass", this.styleClass);
    }

    setApplicationMode(session, req, appThemeBase, dateOnlyFormat, bizManage);
  }

  /**
   * Second stage: takes the run mode from the bean, adds time zone, render and web-app arguments,
   * installs date formats, then calls updateAppPresentationArgs. appMode keeps the raw MODE
   * property, which may be null, while this.mode falls back to the tag attribute or STANDALONE.
   */
  private void setApplicationMode(HttpSession session, HttpServletRequest request, String appThemeBase, String dateOnlyFormat, BizManageBean bizManageParam) throws JspException{
    BizManageBean bizManage = bizManageParam;
    if (bean.getPropString("MODE") != null)
      this.mode = bean.getPropString("MODE");
    String appMode = bean.getPropString("MODE");

    // In portal-driven modes the user's time zone is looked up by the session's cache id.
    if ((this.mode.equals("INTERACTION")) || (this.mode.equals("SLAVE"))) {
      this.presentationArgs.put("timezone", UserManager.getUserTimeZone(BizSoloUtil.getCacheId(session)));
    }
    if (this.render != null) {
      this.presentationArgs.put("render", this.render);
    }

    // These modes read the BizManage bean from the session and use its formatter and locale
    // directly, so the bean must be present there.
    if ((this.mode.equals("INTERACTION")) || (this.mode.equals("SLAVE"))) {
      bizManage = (BizManageBean)session.getAttribute("bizManage");
      updateJsCalendarDateFormat(bizManage.getDateFormatter(), bizManage.getLocale(), dateOnlyFormat);
    } else {
      // date format of the browser locale
      Locale browserLocale = UserLocaleManager.getBrowserLocale(bean, request);
      SimpleDateFormat formatter = new SimpleDateFormat(BizManageConfiguration.BizManageResources.getString(browserLocale, DATE_FORMAT), UserLocaleManager.getBrowserLocale(this.bean, request));
      updateJsCalendarDateFormat(formatter, browserLocale, dateOnlyFormat);
    }

    // Repeat-section paths matter only to business-object dataslots.
    if ((this.repeatSectionPaths != null) && "BUSINESSOBJECT".equalsIgnoreCase(this.bsobj.getType())) {
      this.presentationArgs.put("repeatSectionPaths", this.repeatSectionPaths);
    }
    
    // The WebApp flag is forwarded only in INTERACTION mode. The subprocess flag is added only
    // when the bean is a subprocess.
    if ((INTERACTION.equals(this.mode)) && (bean.getPropString("WebApp") != null)) {
      webapp_mode = bean.getPropString("WebApp");
      this.presentationArgs.put("WebApp", webapp_mode);
      if (bean.isSubprocess())
        this.presentationArgs.put("isSubprocess", bean.getPropString("isSubprocess"));
    }
    
    updateAppPresentationArgs(session, request, appThemeBase, appMode, bizManage);
  }

  /**
   * Handles dotted names whose prefix is a dataslot in the bean. It returns true when preparation
   * should stop here. Type "date" only configures date formats. Type "CBusinessObject", with a
   * presentation map and no existing dataslot, creates and registers a new BSCBusinessObject.
   * Every other case returns false and preparation continues.
   */
  private boolean checkBusinessObjects(String dateOnlyFormat, Locale locale, HttpSession session, HttpServletRequest req) {
    // A dotted name refers to an attribute of a business object
    if ("date".equals(type)) {
      updateDateType(dateOnlyFormat, locale, session, req);
      return true;
    } else if ("CBusinessObject".equals(type) && presentationMap != null && bsobj == null) {
      Log.log("GetDsPresentationTag processing the BSCBusinessObject type for '" + this.name + "' dataslot.... ", Log.DEBUG);
      BSCBusinessObject cBusinessObject = new BSCBusinessObject();
      cBusinessObject.setType("CBusinessObject");
      cBusinessObject.setName(this.name);
      Log.log("GetDsPresentationTag setting the presentation map for '" + this.name + "' dataslot: '" + presentationMap + "'", Log.DEBUG);
      // The map is parsed before the class name is set and before the object is stored in the
      // bean.
      cBusinessObject.parsePresentationMap(presentationMap);
      cBusinessObject.setClassName(classType);
      this.bsobj = cBusinessObject;
      // Stored under the full dotted name, so on later requests doStartTag finds it and this
      // creation branch is not taken again.
      bean.setPropBSObject(this.name, cBusinessObject);
      return true;
    }
    return false;
  }

  /**
   * Third stage: resolves the application info, fills the common arguments and decides whether the
   * dataslot is editable. With no type attribute and a value that is not IHTML, writePerm becomes
   * false and the type-specific stages are skipped.
   */
  @SuppressWarnings("unchecked")
  private void updateAppPresentationArgs(HttpSession session, HttpServletRequest request, String appThemeBase, String appMode, BizManageBean bizManage)
      throws JspException{
    presentationArgs.put("sessionId", session.getId());
    String appName = bean.getPropString("__webAppName");

    // BizSite mode looks up the application registry; any other mode looks up the web-app registry
    // without a parent. A private web app replaces that with the lookup under its parent
    // application.
    AppInfo appInfo = "BizSite".equals(appMode) ? AppInfoKeeper.getAppInfo(appName) : WebAppInfoKeeper.getAppInfo(appName, null);
    String isPrivateWebapp = bean.getPropString(PublicResources.IS_PRIVATE_WEBAPP);
    if (isPrivateWebapp != null) {
      presentationArgs.put("private", isPrivateWebapp);
      String parentApp = bean.getPropString("__blParentApp");
      appInfo = WebAppInfoKeeper.getAppInfo(appName, parentApp);
    }
    if ((appInfo != null) && (name != null)) {
      // On the start workstep, the bizsite_instruction dataslot is filled with that step's
      // instruction text before it renders.
      if ((name.equals("bizsite_instruction")) && (wsName != null) && (wsName.equals(appInfo.getStartWorkstepName()))) {
        bean.setPropString(name, appInfo.getWorkstepInstruction(appInfo.getStartWorkstepName()));
      }
    }
    addPresentationArgs(appInfo, appName, session, request, appThemeBase);
    // IHTML values render themselves, so they get a type and keep their write permission.
    if (type == null && bsobj.getValue() instanceof IHTML)
      type = "Object";
    if (type == null) {
      writePerm = Boolean.FALSE.toString();
    } else {
      updateTypePresentationArgs(session, appName, appInfo, bizManage, request);
    }
  }

  /**
   * Fourth stage, reached only with a non-null type. It sets the type and validation type
   * arguments, formats the STARTTIME system dataslot, then calls setBSObjectValues.
   */
  private void updateTypePresentationArgs(HttpSession session, String appName, AppInfo appInfo, BizManageBean bizManageParam, HttpServletRequest request) throws JspException {
  BizManageBean bizManage = bizManageParam;
  presentationArgs.put("type", type);

  // A missing validation type is looked up by dataslot name, and an unknown one becomes empty
  // text.
  if (StringUtils.isEmpty(validationType)) {
    String newValidationType = appInfo.getDataslotValidationType(bsobj.getName());
    if (newValidationType == null) {
      newValidationType = EMPTY_STRING;
    }

    setValidationType(newValidationType);
  }
  presentationArgs.put("validationType", validationType);

  String sysDsName = bsobj.getName();
  Object strVal = bsobj.getValue();
  // STARTTIME holds a numeric time as text. A non-zero value is replaced by a date formatted for
  // the user's locale; null or "0" becomes empty text.
  if("STARTTIME".equals(sysDsName)) {
      if(strVal !=null && (!"0".equals(strVal))) {
          bizManage = (BizManageBean)session.getAttribute(KEY_BIZ_MANAGE);
          try {
              SimpleDateFormat formatter = DateTimeUtils.getDateFormat(appName, sysDsName, bizManage.getLocale(),bizManage.getHttpSessionId());
              Object obj = DateTimeUtils.formatDate(formatter, new Long(strVal.toString()));
              bsobj.setValue(obj);
          }
          catch(Exception e) {
              throw new JspException("Error in getDateFormat", e);
          }
      }
      else bsobj.setValue("");
  }

  setBSObjectValues(session, appInfo, bizManage, request);
}

  /**
   * Marks the tag as a business-object attribute, so doEndTag asks the business object for the
   * output. It gives that object a date-only formatter and a full date formatter, and records the
   * dateOnly flag under the full name, e.g. "order.shipDate" mapped to "true". The cast requires
   * the prefix dataslot to be a BSBusinessObject.
   */
  private void updateDateType(String dateOnlyFormat, Locale locale, HttpSession session, HttpServletRequest request) {
    isBusinessObjectAttribute = true;
    BSBusinessObject bsObject = (BSBusinessObject)bean.getPropBSObject(StringUtils.substringBefore(this.name, DOT));
    SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat(dateOnlyFormat, locale);
    bsObject.setDateOnlyFormatter(dateOnlyFormatter);
    Map<String, String> fieldsMap = bsObject.getDateOnlyFields();
    fieldsMap.put(this.name, dateOnly);
    bsObject.setDateOnlyFields(fieldsMap);

    // Outside INTERACTION and SLAVE, the DateFormat resource pattern is used with the browser
    // locale; inside them, the BizManage bean's formatter is used.
    if ((!INTERACTION.equals(bean.getPropString("MODE"))) && (!"SLAVE".equals(bean.getPropString("MODE")))) {
      SimpleDateFormat formatter = new SimpleDateFormat(BizManageConfiguration.BizManageResources.getString(locale, DATE_FORMAT), UserLocaleManager.getBrowserLocale(this.bean, request));
      bsObject.setDateFormatter(formatter);
      updateBeanDateFormat(formatter, dateOnlyFormat);
    } else {
      BizManageBean bizManage = (BizManageBean)session.getAttribute("bizManage");
      SimpleDateFormat formatter = bizManage.getDateFormatter();
      bsObject.setDateFormatter(formatter);
      updateBeanDateFormat(formatter, dateOnlyFormat);
    }
  }

  /**
   * Business-object dataslots receive both formatters. Every call also publishes the patterns to
   * the bean.
   */
  private void updateJsCalendarDateFormat(SimpleDateFormat formatter, Locale locale, String dateOnlyFormat) {
    if ("BUSINESSOBJECT".equalsIgnoreCase(this.bsobj.getType())) {
      ((BSBusinessObject)this.bsobj).setDateFormatter(formatter);
    }
    SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat(dateOnlyFormat, locale);
    if ("BUSINESSOBJECT".equalsIgnoreCase(this.bsobj.getType())) {
      ((BSBusinessObject)this.bsobj).setDateOnlyFormatter(dateOnlyFormatter);
    }
    updateBeanDateFormat(formatter, dateOnlyFormat);
  }

  /**
   * Stores each pattern twice: converted to the JavaScript calendar syntax for the client-side
   * picker, and unchanged under the bizsolo keys. A later tag on the page overwrites these
   * properties.
   */
  private void updateBeanDateFormat(SimpleDateFormat formatter, String dateOnlyFormat) {
    bean.setPropString("jsCalendarDateFormat", DateTimeUtils.convertToJSCalendarDateFormat(formatter.toPattern()));
    bean.setPropString("jsCalendarDateOnlyFormat", DateTimeUtils.convertToJSCalendarDateFormat(dateOnlyFormat));
    bean.setPropString("bizsolo.calendardateformat", formatter.toPattern());
    bean.setPropString("bizsolo.calendardateonlyformat", dateOnlyFormat);
  }

  /**
   * Fills the arguments every type receives. LINK dataslots first get a link label in the browser
   * locale, start page, activity mode and origin application and page, and are handed the table at
   * that point.
   */
  @SuppressWarnings("unchecked")
  private void addPresentationArgs(AppInfo appInfo, String appName, HttpSession session, HttpServletRequest request, String appThemeBase) {
    if ("LINK".equals(this.bsobj.getType())) {
      if (appInfo != null)
        this.presentationArgs.put("SBName", appInfo.getLinkLabel(this.bsobj.getName(), UserLocaleManager.getBrowserLocale(this.bean, request)));
      this.presentationArgs.put("startPage", "Start.jsp");
      this.presentationArgs.put("activityMode", "procReq");
      this.presentationArgs.put("crtApp", appName);
      this.presentationArgs.put("crtPage", wsName);
      this.bsobj.setPresentationArgs(this.presentationArgs);
    }
    this.presentationArgs.put("appName", appName);
    if (appInfo != null)
      this.presentationArgs.put("appInfo", appInfo);
    this.presentationArgs.put("sessionId", session.getId());
    this.presentationArgs.put("appThemeBase", appThemeBase);
    this.presentationArgs.put("password", password);
    this.presentationArgs.put("required", required);
    // Dataslot labels are looked up in the server's configured language and country, not in the
    // user's locale.
    if (appInfo != null)
      this.presentationArgs.put("label", appInfo.getDataslotLabel(this.name, wsName, new Locale(SBMConf.SBM_LANGUAGE, SBMConf.SBM_COUNTRY)));
    if (wsName != null) {
      this.presentationArgs.put("wsName", wsName);
    }
    this.presentationArgs.put("size", size);
    this.presentationArgs.put("maxlength", maxlength);
    this.presentationArgs.put("rows", rows);
    this.presentationArgs.put("cols", cols);
    this.presentationArgs.put("writePerm", writePerm);
  }

  /**
   * Choice widgets (combo, checkbox, radio, select) skip number, date and document preparation.
   * For them only a debug line is logged when the session holds a BizLogic id.
   */
  private void setBSObjectValues(HttpSession session, AppInfo appInfo, BizManageBean bizManage, HttpServletRequest req) {
    if ((!this.type.equalsIgnoreCase("combo")) && (!this.type.equalsIgnoreCase("checkbox")) && (!this.type.equalsIgnoreCase("radio"))
        && (!this.type.equalsIgnoreCase("select"))) {
      updatePrecision(appInfo);
      addDateFormatter(appInfo, bizManage);
      prepareDocuments(session, req);
    } else {
      String username = bean.getPropString("bizsite_user");
      if (session.getAttribute("BizLogicSID") != null) {
        Log.log("User information found for username <" + username + ">.", Log.DEBUG);
      }
    }
  }

  /**
   * DECIMAL dataslots get precision and scale from the application info, plus an id when one is
   * given. For DECIMAL, and for DOUBLE or LONG values held as Double or Long, the current value is
   * passed back through setValue.
   */
  @SuppressWarnings("unchecked")
  private void updatePrecision(AppInfo appInfo) {
    if ("DECIMAL".equals(bsobj.getType())) {
      presentationArgs.put("precision", appInfo.getPrecision(bsobj.getName()));
      presentationArgs.put("scale", appInfo.getScale(bsobj.getName()));
      if (StringUtils.isNotEmpty(id))
        presentationArgs.put("id", id);

      Object obj = bsobj.getValue();
      bsobj.setValue(obj);
    }
    if ("DOUBLE".equals(bsobj.getType()) && bsobj.getValue() instanceof Double) {
      bsobj.setValue(bsobj.getValue());
    }
    if ("LONG".equals(bsobj.getType()) && bsobj.getValue() instanceof Long) {
      bsobj.setValue(bsobj.getValue());
    }
  }

  /**
   * DATETIME dataslots get the script library URL, mode, id and a date-only flag. The flag is true
   * when the dataslot is date-only on this workstep or date-only in general. In INTERACTION mode
   * with a BizManage bean, the user's formatter is also passed.
   */
  @SuppressWarnings("unchecked")
  private void addDateFormatter(AppInfo appInfo, BizManageBean bizManage) {
    if ("DATETIME".equals(bsobj.getType())) {
      presentationArgs.put("jsCodeBase", SBMConf.BIZSOLO_JAVASCRIPT_LIB_URL);
      presentationArgs.put(PRESENTAION_KEY_MODE, mode);
      boolean isDateOnly = appInfo.isDataslotDateOnly(this.name, this.wsName);

      if (!isDateOnly && appInfo.isDataslotDateOnly(this.name))
        isDateOnly = true;
      if (getId() != null)
        this.presentationArgs.put("id", getId());
      this.presentationArgs.put("isDateOnly", String.valueOf(isDateOnly));
      if ((INTERACTION.equalsIgnoreCase(mode)) && (bizManage != null)) {
        SimpleDateFormat formatter = bizManage.getDateFormatter();
        presentationArgs.put("dateFormatter", formatter);
      }
    }
  }

  /**
   * DOCUMENT and XML dataslots get display options, the web server base URL and document server
   * details; other types are left unchanged.
   */
  @SuppressWarnings("unchecked")
  private void prepareDocuments(HttpSession session, HttpServletRequest request) {
    if (("DOCUMENT".equals(bsobj.getType())) || ("XML".equals(bsobj.getType()))) {
      Log.log("preparing hashtable for presenting document " + name, Log.DEBUG);
      presentationArgs.put(PRESENTAION_KEY_MODE, this.mode);
      presentationArgs.put("multiLine", this.multiline);
      presentationArgs.put("appendWith", this.appendWith);
      presentationArgs.put("isStart", this.isStart);
      // web-server URL of the request
      presentationArgs.put("webUrl", StringUtils.substringBefore(request.getRequestURL().toString(), request.getContextPath()));
      if (("DOCUMENT".equals(bsobj.getType())) || ("XML".equals(bsobj.getType()))) {
        presentationArgs.put("sessionId", session.getId());
      }
      if (file != null)
        presentationArgs.put("file", file);

      addDocServerUrl(session, request);
    }
  }

  /**
   * When the bean names a workitem and is not a subprocess, BizLogic workitem details are added.
   * Otherwise the process template name comes from ptName, then __blParentApp, then the web
   * application name, together with the bean's unique id. The document server URL is the context
   * path plus "/bizsite".
   */
  @SuppressWarnings("unchecked")
  private void addDocServerUrl(HttpSession session, HttpServletRequest request) {
    String workitem = bean.getPropString("workitemName");
    long workitemId = bean.getPropLong("workitemId");
    if ((workitem != null) && (!"true".equals(bean.getPropString("isSubprocess")))) {
      provideConnectionInfo(session, workitemId, workitem);
    } else {
      String ptName = bean.getPropString("ptName");
      if (ptName == null) {
        ptName = bean.getPropString("__blParentApp");
        if (ptName == null) {
          Log.log("GetDS: Unspecified BizLogic process template name, using web application name instead.", Log.WARN);
          ptName = bean.getPropString("__webAppName");
        }
      }
      presentationArgs.put(PRESENTAION_KEY_PT, ptName);
      presentationArgs.put("uniqueId", bean.getPropString("__uniqueId"));
    }
    presentationArgs.put("docServerURL", request.getContextPath() + "/bizsite");
    presentationArgs.put("docCodeBase", SBMConf.BIZSOLO_DOC_APPLET_CODEBASE);
    presentationArgs.put("bzsid", session.getId());
    // Only SLAVE mode, in any letter case, names the creator.
    if ("SLAVE".equalsIgnoreCase(mode)) {
      presentationArgs.put("creator", bean.getPropString("bizsite_user"));
    }
  }

  /**
   * Without a BizLogic session id, the workitem arguments are not added and an error is logged.
   * The user is added only when appendWith is "true" in SLAVE or INTERACTION mode and the bean has
   * a BIZSITE_USER.
   */
  @SuppressWarnings("unchecked")
  private void provideConnectionInfo(HttpSession session, long workitemId, String workitem) {
    String blsid = bean.getPropString("BizLogicSID");
    if (StringUtils.isEmpty(blsid)) {
      String msg = "Unable to receive BizLogic connection info. Document dataslot " + name
          + " will NOT be presented";
      Log.log(msg, Log.ERROR);
    } else {
      updatePresentationArgs(session, blsid, workitemId, workitem);
    }
    if (("true".equals(this.appendWith)) && (("SLAVE".equals(bean.getPropString("MODE"))) || (INTERACTION.equals(bean.getPropString("MODE")))) && (bean.getPropString("BIZSITE_USER") != null)) {
      this.presentationArgs.put("user", bean.getPropString("BIZSITE_USER"));
    }
  }

  /**
   * Gets the workitem's BizLogic bean for this HTTP session and workitem id, then adds workitem,
   * process template and instance identifiers. BLDSName is added only when that bean maps this
   * dataslot to a BizLogic dataslot name.
   */
  @SuppressWarnings("unchecked")
  private void updatePresentationArgs(HttpSession session, String blsid, long workitemId, String workitem) {
    if (Log.isDebugEnabled()) {
      Log.log("GetDsPresentationTag :Getting PAKBizSoloBean object using values:workitem id="
          + workitemId, Log.DEBUG);
    }
    PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(session.getId(), blsid, workitemId);
    presentationArgs.put("blsid", blsid);
    presentationArgs.put("workitem", workitem);
    presentationArgs.put("workitemid", workitemId);
    presentationArgs.put(PRESENTAION_KEY_PT, pakbean.getPTname());
    presentationArgs.put("pi", bean.getPropString("bizsite_instanceName"));
    presentationArgs.put("piid", bean.getPropString("bizsite_instanceId"));

    String dsname = pakbean.getBizLogicDSName(name);
    if (dsname != null) {
      presentationArgs.put("BLDSName", dsname);
    }
  }
  
  /**
   * Parses a JSON object such as {"onchange":"f()"} into a map from event name to handler. Empty
   * input, a JSON null, {} or text that fails to parse yields an empty map; a parse failure is
   * also logged.
   */
  @SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
  private Map getEventMap(String eventsJsonStr) {
    Map<String, String> events = new HashMap<String, String>();
    try {
      if (!BizSoloUtil.isEmpty(eventsJsonStr)) {
        JSONObject eventsJson = JSONObject.fromObject(eventsJsonStr);
        if (!(eventsJson.isNullObject() || eventsJson.isEmpty())) {
          events = (Map) JSONObject.toBean(eventsJson, Map.class);
        }
      }
    } catch (Exception e) {
      Log.log("GetDsPresentationTag:getEventMap(eventsJsonStr) :: Error occurred while getting the event map from the event json string [" + eventsJsonStr + "]", e);
    }
    return events;

  }

  /**
   * Swaps the dataslot for the widget class named by the type attribute, copying name, label,
   * values, choices, document and presentation arguments. Null, "field" and unrecognised types
   * keep the original object. The swap does not change the bean, which still holds the original
   * object.
   */
  private void updateBSObject() {
    if ((this.type == null) || ("field".equals(this.type))) {
      return;
    }
    // name
    String name = this.bsobj.getName();
    // label
    String label = this.bsobj.getLabel();
    // value
    Object value = this.bsobj.getValue();
    // values
    Vector values = this.bsobj.getValues();
    // choices
    Vector choices = this.bsobj.getChoices();
    // doc
    Document doc = this.bsobj.getDoc();
    // presentation arguments
    Hashtable presArgs = this.bsobj.getPresArgs();

    // A value that is a map, with an empty type, is shown as an editable checkbox group.
    if ((type != null) && (type.length() == 0) && (value instanceof Map)) {
      type = "checkbox";
      writePerm = Boolean.TRUE.toString();
      presentationArgs.put("writePerm", writePerm);
    }
    if (this.type.equalsIgnoreCase("checkbox")) {
      this.bsobj = new BSCheckBox();
    } else if (this.type.equalsIgnoreCase("combo")) {
      this.bsobj = new BSSelect();
    } else if ((this.type.equalsIgnoreCase("select")) || (this.type.equalsIgnoreCase("LIST"))) {
      // When size still refers to the default text-field width constant, a list box shows four
      // rows instead.
      if (this.size == "20")
        this.size = "4";
      this.presentationArgs.put("size", this.size);
      this.bsobj = new BSMSelect();
    } else if (this.type.equalsIgnoreCase("radio")) {
      this.bsobj = new BSRadio();
    } else if (this.type.equalsIgnoreCase("text")) {
      this.bsobj = new BSString();
    } else if (this.type.equalsIgnoreCase("textarea")) {
      this.bsobj = new BSTextArea();
    } else {
      return;
    }

    this.bsobj.setName(name);
    this.bsobj.setLabel(label);
    // The value is copied only together with a values list.
    if (values != null) {
      this.bsobj.setValues(values);

      this.bsobj.setValue(value);
    }
    this.bsobj.setChoices(choices);
    this.bsobj.setDoc(doc);
    if (presArgs != null)
      this.bsobj.setPresentationArgs(presArgs);
  }

  /**
   * Writes data to jsp page
   */
  public int doEndTag() throws JspException {
    // Delegates business-object attributes to their owner. Otherwise it converts the dataslot to
    // its widget, resolves "@" references in value and choices from bean properties, writes the
    // presentation text, then restores the captured lists.
    String pres = null;
    HttpServletRequest req = null;
    try {
      req = (HttpServletRequest)pageContext.getRequest();
      JspWriter out = pageContext.getOut();

      // Attributes of a business object are presented by the business object itself
      if ((isBusinessObjectAttribute) && (StringUtils.contains(name, DOT))) {
        // The business object renders the attribute by its full dotted name and id; a null result
        // writes nothing.
        String businessObjectName = StringUtils.substringBefore(name, DOT);
        BSBusinessObject bsBusinessObject = (BSBusinessObject)bean.getPropBSObject(businessObjectName);
        pres = bsBusinessObject.getTimestampPresentation(name, id, req);
        if (pres == null)
          pres = EMPTY_STRING;
        out.write(pres);
        return EVAL_PAGE;
      }
      updateBSObject();
      Vector valuesList = this.bsobj.getValues();
      Vector choicesList = this.bsobj.getChoices();
      Object value = this.bsobj.getValue();
      // a value starting with "@" names another bean property holding the real value
      if ((value != null) && ((value instanceof String))) {
        String val = (String)value;
        if (val.startsWith("@")) {
          // E.g. "@colors" is replaced by the bean property "colors". A Vector becomes the values
          // list; any other value must be a String.
          value = bean.getPropObject(val.substring(1));
          Log.log("Replacing dynamic info with real value: " + value, Log.DEBUG);
          if (value != null) {
            if ((value instanceof Vector))
              this.bsobj.setValues((Vector)value);
            else {
              this.bsobj.setValue((String)value);
            }

          }

        }

      }

      String objType = this.bsobj.getType();
      // Uses the values list captured before "@" resolution. For select-type objects with values,
      // the values are copied into a new list that becomes the choices.
      if ((objType != null) && (objType.equalsIgnoreCase("select")) && (!valuesList.isEmpty())) {
        Vector list = new Vector();
        for (int i = 0; i < valuesList.size(); i++) {
          list.add(valuesList.elementAt(i));
        }
        if (!list.isEmpty()) {
          this.bsobj.setChoices(list);
        }
      } else {
        // A first choice starting with "@" names a bean property holding the real choices. A
        // Vector is used directly, a String is split into items, and any other type is rejected.
        if (!choicesList.isEmpty()) {
          value = choicesList.elementAt(0);
          if ((value != null) && ((value instanceof String))) {
            String val = (String)value;
            if (val.startsWith("@")) {
              val = val.substring(1);
              value = bean.getPropObject(val);
              if (value != null) {
                if ((value instanceof Vector)) {
                  this.bsobj.setChoices((Vector)value);
                } else {
                  if (!(value instanceof String)) {
                    throw new JspException("Unsupported type passed as choices: " + value.toString());
                  }
                  BSObject newObj = null;
                  String[] st = null;
                  Vector v = new Vector();

                  val = (String)value;
                  // For choice widgets the text is split on "|", e.g. "red|green" gives two
                  // choices.
                  if ((this.type.equalsIgnoreCase("combo")) || (this.type.equalsIgnoreCase("checkbox")) || (this.type.equalsIgnoreCase("radio")) ||
                      (this.type.equalsIgnoreCase("select"))) {
                    st = val.split("[|]");
                    CollectionUtils.addAll(v, st);
                    this.bsobj.setChoices(v);
                  } else {
                    // For other types the separator picks the widget, tested in this order: "|" a
                    // combo, "," radio buttons, ";" checkboxes, ":" a multi-select. Text with none
                    // of them is rejected. E.g. "a,b;c" contains a comma, so it becomes radio
                    // choices "a" and "b;c".
                    if (val.indexOf('|') >= 0) {
                      newObj = new BSSelect();

                      st = val.split("[|]");
                    } else if (val.indexOf(',') >= 0) {
                      st = val.split("[,]");

                      newObj = new BSRadio();
                    } else if (val.indexOf(';') >= 0) {
                      st = val.split("[;]");

                      newObj = new BSCheckBox();
                    } else {
                      if (val.indexOf(':') < 0) {
                        throw new JspException("String " + val + " does not contain a valid list of choices for dataslot " + this.bsobj.getName());
                      }

                      newObj = new BSMSelect();
                      st = val.split("[:]");
                    }

                    newObj.setName(this.bsobj.getName());
                    newObj.setLabel(this.bsobj.getLabel());
                    newObj.setValues(this.bsobj.getValues());
                    CollectionUtils.addAll(v, st);
                    newObj.setChoices(v);
                    this.bsobj = newObj;
                  }
                }
              }
            }
          }
        }
        // CBusinessObject dataslots parse the presentation map again before rendering; this branch
        // is not reached for select-type objects with values.
        if (("CBusinessObject".equals(bsobj.getType())) && (this.presentationMap != null)) {
          Log.log("GetDsPresentationTag processing the BSCBusinessObject type for '" + this.name + "' dataslot.... ", Log.DEBUG);
          BSCBusinessObject cBusinessObject = (BSCBusinessObject)this.bsobj;
          Log.log("GetDsPresentationTag setting the presentation map for '" + this.name + "' dataslot: '" + presentationMap + "'", Log.DEBUG);
          cBusinessObject.parsePresentationMap(this.presentationMap);
        }
      }
      // IHTML values render themselves from the write flag alone, without the argument table.
      if ((this.bsobj.getValue() instanceof IHTML)) {
        try {
          IHTML ihtmlinput = (IHTML)this.bsobj.getValue();
          pres = ihtmlinput.getPresentation(Boolean.valueOf(writePerm));
        } catch (Exception e) {
          throw e;
        }
      } else {
        try {
          // If the document server zone cannot be determined, that argument is simply left out.
          try {
            this.presentationArgs.put("docServerZone", BizSoloUtil.getDocServerZone(req, EMPTY_STRING));
          } catch(Throwable e) {
          
          }
          // The fiid request parameter is forwarded only when the request carries it.
          String fiid = req.getParameter("fiid");
          if (fiid != null) {
            this.presentationArgs.put("fiid", fiid);
          }
          setExtJSVersion();
          pres = this.bsobj.getPresentation(Boolean.valueOf(writePerm).booleanValue(), this.presentationArgs);
        } catch (Exception e) {
          throw e;
        }
      }

      if (pres == null) {
        pres = EMPTY_STRING;
      }
      out.write(pres);
      // Puts back the values and choices lists captured before "@" resolution, so a dataslot
      // object kept in the bean keeps its "@" references for later renderings.
      this.bsobj.setValues(valuesList);
      this.bsobj.setChoices(choicesList);
      return EVAL_PAGE;
    } catch (Exception ex) {
      Log.log(ex.getMessage(), ex, Log.ERROR);
      throw new JspException(ex.getMessage());
    } finally {
      presentationArgs = new Hashtable();
      type = null;
      writePerm = Boolean.TRUE.toString();
      validationType = EMPTY_STRING;
      isBusinessObjectAttribute = false;
    }
  }

  /**
   * Always supplies extJsVersion, as empty text when the attribute was not set.
   */
  @SuppressWarnings("unchecked")
  private void setExtJSVersion() {
    if (getExtJsVer() == null) {
      this.presentationArgs.put("extJsVersion", "");
    } else {
      this.presentationArgs.put("extJsVersion", getExtJsVer());
    }
  }
}
