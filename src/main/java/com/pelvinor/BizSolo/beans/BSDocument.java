/*
 * Renders a document data slot as HTML, either as an applet object/embed pair or as a JavaScript
 * button, and on form submission reattaches the slot's DocumentDS from a cache kept per HTTP
 * session. getPresentation copies the attribute table into instance fields and resolves the mode
 * and the process template path. It caches the DocumentDS for the session, copies the template's
 * files for this slot into the document root and derives the multiline flag, then hands off to the
 * markup builders. The builders, hasDocument and doReqProcessing all read the fields set by
 * getPresentation, so getPresentation must run first on an instance. DocReceiver's cache, keyed by
 * session id and data-slot name, is the link between rendering and request processing.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.DocumentResolver;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.doclets.DocReceiver;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.bpmportal.util.PortalConfig;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;
import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class BSDocument extends BSObject {

	/**
	 * Compared with SBMConf.BIZSOLO_DOC_INTERFACE to choose applet markup over JavaScript markup,
	 * and in getDocUrl to decide whether the document URL gets an absolute web-URL prefix.
	 */
	private static final String JAVA_APPLET = "JavaApplet";
	/**
	 * Opens each applet param element; CLOSING_TAG ends its value attribute and the tag.
	 */
	private static final String PARAM_NAME = "\n\t\t <param name=\"";
	private static final String CLOSING_TAG = "\">";
	private static final String DOUBLE_QUOTATION = "\"";
	private static final String METHOD_GET_PRESENTATION = "BSDocument#getPresentation";
	/**
	 * Compared with equals, so matching is case-sensitive, unlike the equalsIgnoreCase test
	 * applied to isStart.
	 */
	private static final String TRUE = "true";
	
	/** mode : 0 = standalone, 1 = interaction, 2 = slave */
	private int mode = 0;
	
	private boolean isPrivateWebapp = false;
	
	/** is sub-process */
	private boolean isSubprocess = false;
	
	private String appendWith = null;
	private String blSid = null;
	private String creator = null;
	private String user = null;
	private String dsName = null;
	private String multiline = null;
	private String piName = null;
	private String ptName = null;
	private String appName = null;
	/**
	 * Holds the string "true" or "false", the inverse of the writePerm attribute, and is written
	 * into the markup as it is.
	 */
	private String readonly = null;
	private String required = null;
	private String uniqueId = null;
	private String wiName = null;
	private String wsName = null;
	/**
	 * Compared in interaction mode with PublicResources.IS_PRIVATE_WEBAPP to choose the
	 * private-webapp template path.
	 */
	private String webapp_mode = null;
	private String webUrl = null;
	private String folderId = null;
	private String sessionId=null;
	/**
	 * Normalised to "false" unless the attribute equals "true" ignoring case, then passed
	 * unescaped as an openDocAttWin argument.
	 */
	private String isStart = null;
	
	/**
	 * Reset on every getPresentation call from the "locale" attribute and used only to look up the
	 * document button label.
	 */
	private Locale locale = Locale.getDefault();

	/**
	 * Reads the process template to find the document file names and multiline attributes declared
	 * for each data slot.
	 */
	DocumentResolver documentResolver = new DocumentResolver();
	
	public BSDocument() {
		this.setType("DOCUMENT");
	}
	
	public String getPresentation(boolean isReadonly, Hashtable attrTable) {
		NLog.bsl.debug("BSDocument:");
		NLog.bsl.debug("  received arguments=" + attrTable);
		
		// Must run before getPtPath, which switches on mode; an unrecognised mode string leaves
		// mode at whatever the previous call set.
		initMode((String)attrTable.get("mode"));
		setFieldsFromAttrTable(attrTable);

		// The same "sessionId" attribute is the PAKBizSoloBean lookup key here and the DocReceiver
		// cache key in addDocumentDSToCache.
		String httpSessionId = (String)attrTable.get("sessionId");
		locale = (Locale)attrTable.get("locale");
		if (locale == null) {
			locale = Locale.getDefault();
		}
		// Relies on wiName, which setFieldsFromAttrTable has just filled in.
		long workItemId = this.getWorkitemId(attrTable);
		NLog.bsl.debug(METHOD_GET_PRESENTATION+" : HTTP Session Id ="+httpSessionId);
		NLog.bsl.debug(METHOD_GET_PRESENTATION+" : Workitem Id ="+workItemId);
		
		// The slot value is expected to be a DocLocator; setFolderId dereferences it without a
		// null check.
		DocLocator docLocator = (DocLocator) getValue();
		
		// The cache is filled only when a session id was supplied, because without one
		// doReqProcessing has no key to read it back.
		if (attrTable.containsKey("sessionId")) {
			addDocumentDSToCache(attrTable, docLocator);
		}

		setFolderId(docLocator);
		setAppName(attrTable);
		setWebAppMode(attrTable);
		
		String ptPath = getPtPath();
		// Falls back to uniqueId before copyFiles builds the target folder, e.g. with no "pi" and
		// uniqueId "u7" the files land under ROOT/pt/u7/bizsite_dataslot_name.
		if (StringUtils.isEmpty(piName)) {
			this.piName = this.uniqueId;
		}
		// The returned count is the number of files the template declares for this slot; more than
		// one forces multiline on.
		int fileCount = copyFiles(ptPath, this.ptName, this.piName);
		setMultilineFlag(fileCount);
		return constructPresentationString(attrTable, httpSessionId, workItemId);
	}

	/**
	 * Most fields are overwritten and become null when their key is absent, but isSubprocess is
	 * only ever switched on and webUrl is kept when its key is missing.
	 */
	private void setFieldsFromAttrTable(Map<Object, Object> attrTable) {
		
		if(TRUE.equals(attrTable.get("isSubprocess"))) {
			this.isSubprocess = true;
		}

		if(attrTable.containsKey("webUrl")) {
			webUrl = (String)attrTable.get("webUrl");
		}
		
		this.appendWith = (String)attrTable.get("appendWith");
		this.blSid = (String)attrTable.get("blsid");
		this.creator = (String)attrTable.get("creator");
		this.user = (String)attrTable.get("user");
		this.dsName = (String) attrTable.get("BLDSName");
		this.isPrivateWebapp = Boolean.valueOf((String)attrTable.get("private"));
		this.multiline = (String) attrTable.get("multiline");
		this.piName = (String) attrTable.get("pi");
		this.ptName = (String) attrTable.get("pt");
		// A writePerm of "true" gives readonly "false"; a missing writePerm gives
		// Boolean.valueOf(null), which is false, so readonly becomes "true".
		this.readonly = "" + !Boolean.valueOf((String)attrTable.get("writePerm")).booleanValue();
		this.required = (String)attrTable.get("required");
		this.uniqueId = (String) attrTable.get("uniqueId");
		this.wiName = (String) attrTable.get("workitem");
		this.wsName = (String) attrTable.get("wsName");
		this.isStart = (String)attrTable.get("isStart");
		// A null value becomes "false"; "TRUE" passes the case-insensitive test and is kept
		// unchanged.
		if(!"true".equalsIgnoreCase(isStart)){
			isStart = "false";
		}
	}

	/**
	 * More than one template file forces "true". Otherwise, unless the attribute already said
	 * "true", the template's per-slot multiline value is used, which may be null. A lookup failure
	 * is logged and the previous value is kept.
	 */
	private void setMultilineFlag(int fileCount) {
		if (fileCount > 1) {
			multiline = TRUE;
		} else if (!TRUE.equals(multiline)) {
			try {
				Map<Object, Object> map = documentResolver.getMultilineAttributes(getPtPath());
				this.multiline = (String) map.get(getName());
			} catch (IOException | SAXException | RuntimeException e) {
				NLog.bsl
						.error("Exception in " + METHOD_GET_PRESENTATION + " : " +"Getting multiline attributes for the path "+getPtPath(),e);
			}
		}
	}

	/**
	 * Returns -1 when the request has no work item; otherwise the "workitemid" attribute must hold
	 * a Long.
	 */
	private long getWorkitemId(Map<Object, Object> attrTable) {
		long workitemId = -1;
		if(this.wiName!=null){
			workitemId = (Long)attrTable.get("workitemid");	
		}
		return workitemId;
	}

	private void setWebAppMode(Map<Object, Object> attrTable) {
		// Overwrites only when the key is present, so the value from an earlier call on this
		// instance survives.
		if(attrTable.containsKey("WebApp")){
			this.webapp_mode=(String)attrTable.get("WebApp");
		}
	}

	private void setAppName(Map<Object, Object> attrTable) {
		// Overwrites only when the key is present, so the value from an earlier call on this
		// instance survives.
		if(attrTable.containsKey("appName")){
			this.appName = (String)attrTable.get("appName");
		}
	}

	/**
	 * The order of the two checks matters: when a DocumentDS is attached it wins, and folderId
	 * becomes empty even if the locator also carries a folder id.
	 */
	private void setFolderId(DocLocator docLocator) {
		if(docLocator.getFolderId() != null){
			this.folderId = docLocator.getFolderId();
		}
		if(docLocator.getDocumentDS() != null){
			this.folderId = StringUtils.EMPTY;
		}
		NLog.bsl.debug("  folderId ="+this.folderId);
	}

	private String constructPresentationString(Map<Object, Object> attrTable, String httpSessionId, long workitemId) {
		// A null fiid becomes "" so that getDocUrl ends in "/fiid=" rather than "/fiid=null".
		String docServerZone = (String) attrTable.get("docServerZone");
		String fiid = (String) attrTable.get("fiid");
		if (fiid == null) fiid="";
		StringBuilder presentation = new StringBuilder();
		if (SBMConf.BIZSOLO_DOC_INTERFACE.equals(JAVA_APPLET)) {
			NLog.bsl.debug("  inteface type="+JAVA_APPLET);
			presentation.append(docApplet(httpSessionId, workitemId, docServerZone, fiid));
		} else {
			NLog.bsl.debug("  inteface type=JavaScript");
			// Event handlers are turned into HTML attributes by BizSoloUtil.getEventsHtml and
			// placed on the button.
			Map<String, String> events = (Map)attrTable.get("events");
			presentation.append(docJS(httpSessionId, workitemId, events, docServerZone, fiid));
		}
		return presentation.toString();
	}

	private void addDocumentDSToCache(Map<Object, Object> attrTable,
			DocLocator docLocator) {
		// Stored in the field because hasDocument later reads the cache under this same id.
		this.sessionId=(String)attrTable.get("sessionId");
		NLog.bsl.debug("  documentDS="+docLocator.getDocumentDS());
		// An attached DocumentDS is cached directly. Otherwise, for a work item with a folder id,
		// the DocumentDS is fetched through the BizLogic session cached under blSid. Failures are
		// logged and not rethrown.
		if(docLocator.getDocumentDS() != null){
			NLog.bsl.debug("  adding documentDS for dsName='" + docLocator.getDsName() + "'");
			DocReceiver.addDocumentDSToCache(sessionId, docLocator.getDsName(), docLocator.getDocumentDS());
		} else if(this.wiName!=null && StringUtils.isNotEmpty(docLocator.getFolderId())){
			try {		
				Session session = BPMPortalSessionManager.self().getSessionFromCache(this.blSid);
				DocumentDS docDS = PortalDocumentService.getDocumentDS(docLocator.getFolderId(), docLocator.getDsName(), PortalDocumentService.getDSContext(session));
				DocReceiver.addDocumentDSToCache(sessionId, docLocator.getDsName(), docDS);
			} catch (Exception e) {
				NLog.bsl.error("Exception in " + METHOD_GET_PRESENTATION + " : " + "Getting documentDs from locator object " + docLocator,e);
			}
		}
	}

	// process input request
	public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
		NLog.bsl.debug("BSDocument#doReqProcessing processing request for dsName='" + getName() + "'");
		
		// With a work item, a DocumentDS is taken only from the cache and attached to the existing
		// value. Without one, the locator is created if missing, its own DocumentDS is preferred
		// over the cache, and its folder id is refreshed.
		DocLocator docLocator = null;
		HttpSession session = SessionManagement.getSession(req);
		DocumentDS documentDS = null;
		// The "bean" session attribute is dereferenced directly, so it must have been set before
		// this request.
		Bean bean = (Bean)session.getAttribute("bean");
		if(bean.getPropString("workitemName")!=null){
			Log.log("BSDocument#doReqProcessing trying to retrieve from DocReceiver cache for dataslot : " + getName(),null,Log.DEBUG);
			// The lookup key is the HTTP session id plus this slot's name.
			documentDS = (DocumentDS) DocReceiver.getDocumentValue(session.getId(), getName());
			Log.log("BSDocument#doReqProcessing documentDS from DocReceiver cache for dataslot : " + getName(),null,Log.DEBUG);
			if(documentDS!=null){
				// In the work-item branch the existing value must already be a DocLocator.
				docLocator = (DocLocator) getValue();
				docLocator.setDocumentDS(documentDS);
				this.setValue(docLocator);
			}
		} else {
			Log.log("Session ID...."+session.getId(),null,Log.DEBUG);
			docLocator = (DocLocator) getValue();
			if (docLocator == null) {
				// The new locator uses ptName and piName left over from this instance's last
				// getPresentation call.
				docLocator = new DocLocator(ptName, piName, getName());
				documentDS = (DocumentDS) DocReceiver.getDocumentValue(session.getId(), getName());
			} else {
				documentDS = docLocator.getDocumentDS(); 
				if (documentDS == null) {
					documentDS = (DocumentDS) DocReceiver.getDocumentValue(session.getId(), getName());
				}
			}
			Log.log("Dataslot value...."+documentDS,null,Log.DEBUG);
			if (documentDS != null) {
				docLocator.setDocumentDS(documentDS);
				// The folder id is copied from the DocumentDS so that later presentations emit it
				// as folderId.
				docLocator.setFolderId(documentDS.getDataSlotFolderId());
				this.folderId = docLocator.getFolderId();
				this.setValue(docLocator);
			}
		}
		return this;
	}

	//====================================================================================================
	// private methods start from here
	//====================================================================================================
	
	/**
	 * Returning process template path of a project
	 * @return String containing process template path
	 */
	// dependencies with some class variables
	private final String getPtPath() {
		// Mode 0 and non-private interaction resolve the path through Util by appName.
		// Private-webapp interaction outside a subprocess and slave mode build it under SBM_HOME,
		// e.g. slave with ptName "P" gives SBM_HOME/ebmsapps/P/processtemplates/P.xml. Unknown
		// modes and exceptions return null.
		String ptPath = null;
		try{
			switch (mode) {
			case 0: // stand-alone
				NLog.bsl.debug("  start resolving the pt path for BSDocument ...");
				ptPath = Util.getProcessTemplatePath(appName);
				NLog.bsl.debug("  BSDocument processtemplate path for "+appName+" is :\n" + ptPath);
				break;
			case 1: // interaction
				if (PublicResources.IS_PRIVATE_WEBAPP.equals(webapp_mode) && !isSubprocess) {
					ptPath = SBMConf.SBM_HOME + "/ebmsapps/" + ptName + "/webapp/" + appName + "/WEB-INF/template/" + appName + ".xml";
				} else {
					ptPath = Util.getProcessTemplatePath(appName);
				}
				break;
			case 2: // slave
				ptPath = SBMConf.SBM_HOME + "/ebmsapps/" + ptName
						+ "/processtemplates/" + ptName + ".xml";
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			NLog.bsl.error("BSDocument#getPtPath Exception: ",ex);
		}
		return ptPath;
	}

	private final void initMode(String modeString) {
		// Comparisons are case-sensitive, so "slave" counts as unrecognised and only produces the
		// warnings.
		if (modeString == null) {
			mode = 0;
		} else if ("STANDALONE".equals(modeString)) {
			mode = 0;
		} else if ("SLAVE".equals(modeString)) {
			mode = 2;
		} else if ("INTERACTION".equals(modeString)) {
			mode = 1;
		} else {
			NLog.bsl.warn("  no mode is given to this dataslot: " + getName());
			NLog.bsl.warn("  defaults to the standlone mode");
		}
	}

	/**
	 * Builds the applet based presentation of the document data slot
	 * @param httpSessionId HTTP session id
	 * @param wiid workitem id
	 * @param docServerZone document server zone
	 * @param fiid fiid value appended to the document url
	 * @return String containing the applet markup
	 */

	private String docApplet(String httpSessionId, long wiid, String docServerZone, String fiid) {

		String localName = getName();
		// The BizLogic-to-BizSolo name mapping applies only when both a BizLogic session and a
		// work item are present; otherwise the slot's own name is used.
		if (blSid != null && wiName!=null) {
			PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(httpSessionId, blSid, wiid);
			// bizlogic name -> bizsolo name
			localName = pakbean.getBizLogicDSName(getName());
		}

		DocLocator docLocator = (DocLocator) getValue();
		// With no stored value, a locator is built from the current pt, pi and slot names so the
		// URL still has parts to encode.
		if (docLocator == null) {
			docLocator = new DocLocator(ptName, piName, localName);
		}
		if (docLocator.getFolderId() != null) {
			folderId = docLocator.getFolderId();
		}

		String encodedPt = null;
		String encodedPi = null;
		String encodedUid = null;
		String encodedDocUrlPt = null;
		String encodedDocUrlPi = null;
		String encodedDocUrlBsDsName = null;

		// An encoding failure is logged and leaves the remaining encoded values null, which then
		// appear as "null" in the markup.
		try {
			encodedPt = URLHexCoder.encode(ptName);
			encodedPi = URLHexCoder.encode(piName);
			if(uniqueId!=null)
				encodedUid = URLHexCoder.encode(uniqueId);
			encodedDocUrlPt = URLHexCoder.encode(docLocator.getAppName());
			encodedDocUrlPi = URLHexCoder.encode(docLocator.getInstanceId());
			// The URL's data-slot part is the local name when there is no work item or in slave
			// mode, and the locator's name otherwise.
			encodedDocUrlBsDsName = URLHexCoder.encode(wiName == null || mode == 2? localName : docLocator.getDsName());
		} catch (UnsupportedEncodingException e) {
			NLog.bsl.error(e);
		}

		StringBuilder builder = buildDocumentPartOne(localName, encodedPt);

		String piValue = StringUtils.EMPTY;
		String dsValue = StringUtils.EMPTY;
		// With a work item the pi value is the encoded instance name and ds is the BizLogic slot
		// name (the local name in slave mode); without one, the unique id and the local name are
		// used.
		if (wiName != null) {
			piValue = encodedPi;
			dsValue = mode == 2 ? localName : dsName;
		} else {
			piValue = encodedUid;
			dsValue = localName;
		}
		
		// The user is appended only in mode 1 or 2, with appendWith "true", a non-null user and
		// readonly "false". For example mode 1, appendWith "true", user "u1" and writePerm "true"
		// give "u1"; mode 0 always gives "".
		String userStr = mode != 2 && mode != 1 || !Boolean.valueOf(appendWith).booleanValue() || user == null  || !"false".equals(this.readonly) ? StringUtils.EMPTY : user;
		String url = getDocUrl(encodedDocUrlPt, encodedDocUrlPi, encodedDocUrlBsDsName, fiid);		
		
		// The four parts must be appended in this order: part one opens the div and object, part
		// two adds params, part three adds the last params and opens embed, and part four
		// completes embed and closes every tag.
		builder.append(buildDocumentPartTwo(html(docServerZone), html(piValue), html(dsValue), html(userStr), html(url)));
		// The same limit is written both as an object param and as an embed attribute.
		int docMaxSize = PortalConfig.self().getConfig().getMaxDocSize();
		builder.append(buildDocumentPartThree(localName, encodedPt, html(piValue), docMaxSize));
		builder.append(buildDocumentPartFour(html(docServerZone), html(dsValue), html(userStr), html(url), docMaxSize));
		return builder.toString();
	}

	private static String html(String value) {
		// Escapes HTML-special characters so values stay inside their double-quoted attributes.
		return StringEscapeUtils.escapeHtml4(value);
	}

	private static String jsAttr(String value) {
		// Script-escaping runs first and HTML-escaping second, because the browser HTML-decodes
		// the onclick attribute before parsing the script; a"b becomes a\&quot;b, which the script
		// then sees as a\"b.
		return StringEscapeUtils.escapeHtml4(StringEscapeUtils.escapeEcmaScript(value));
	}

	/**
	 * Mirrors the params of part two as embed attributes, so browsers that read the embed see the
	 * same settings. The docAttacherUrl is the web URL followed directly by the server zone.
	 */
	private StringBuilder buildDocumentPartFour(String docServerZone, String dsValue, String userStr, String url, int docMaxSize) {
		StringBuilder builder = new StringBuilder();
		builder.append(" ds=\"bizsite_dataslot_").append(dsValue).append(DOUBLE_QUOTATION)
		.append(" docurl=\"").append(url).append(DOUBLE_QUOTATION)
		.append(" readonly=\"").append(readonly).append(DOUBLE_QUOTATION)
		.append(" multiLine=\"").append(html(multiline)).append(DOUBLE_QUOTATION)
		.append(" appendWith=\"").append(userStr).append(DOUBLE_QUOTATION)
		.append(" buttonLabel=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_BUTTON).append(DOUBLE_QUOTATION)
		.append(" addFileLabel=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_ADD).append(DOUBLE_QUOTATION)
		.append(" openFileLabel=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_OPEN).append(DOUBLE_QUOTATION)
		.append(" removeFileLabel=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_REMOVE).append(DOUBLE_QUOTATION)
		.append(" docAttacherUrl=\"").append(webUrl==null? SBMConf.SBM_WEB_URL : webUrl).append(docServerZone).append(DOUBLE_QUOTATION);
		
		if (wiName!=null) {
			builder.append(" wiName=\"").append(html(wiName)).append(DOUBLE_QUOTATION);
		}
		
		if (folderId!=null) {
			builder.append(" folderId=\"").append(html(folderId)).append(DOUBLE_QUOTATION);
		}

		builder
		.append(" isXML=\"").append(false).append(DOUBLE_QUOTATION)
		.append(" sessionID=\"").append(mode==0?"BizSolo":StringUtils.EMPTY).append(DOUBLE_QUOTATION)
		.append(" docMaxSize=\"").append(docMaxSize).append(DOUBLE_QUOTATION)

		.append("\n\t\t </embed>")
		.append("\n\t\t </comment>").append("\n\t\t </object>")
		.append("\n\t </div>")
		.append("\n");
		return builder;
	}

	/**
	 * Finishes the object params, then opens the comment and the embed element, leaving the embed
	 * tag open for buildDocumentPartFour to add attributes to.
	 */
	private StringBuilder buildDocumentPartThree(String localName, String encodedPt, String piValue, int docMaxSize) {
		StringBuilder builder = new StringBuilder();
		builder.append(PARAM_NAME).append("isXML\" value=\"").append(false).append(CLOSING_TAG).append(PARAM_NAME)
		.append("sessionID\" value=\"").append(mode==0?"BizSolo":StringUtils.EMPTY).append(CLOSING_TAG)
		.append(PARAM_NAME).append("docMaxSize\" value=\"").append(docMaxSize).append(CLOSING_TAG)

		.append("\n\t\t <comment>").append("\n\t\t <embed archive=\"doctransfer.jar\" width=\"100\" height=\"24\" ") 
		.append(" code=\"com.pelvinor.sbm.bpmportal.docapplet.DocTransfer.class\"")
		.append(" codebase=\"" + SBMConf.BIZSOLO_DOC_APPLET_CODEBASE + "\"").append(" name=\"bizsite_dataslot_")
		.append(localName).append(DOUBLE_QUOTATION).append(" type=\"")
		.append(SBMConf.BPMPORTAL_APPLET_EMBED_TYPE).append(DOUBLE_QUOTATION)
		.append(" scriptable=\"true\"").append(" mayscript=\"true\"")
		.append(" pt=\"").append(encodedPt).append(DOUBLE_QUOTATION).append(" pi=\"")
		.append(piValue).append(DOUBLE_QUOTATION);
		return builder;
	}

	/**
	 * Callers pass piValue, dsValue, userStr, url and docServerZone already HTML-escaped; readonly
	 * and the configured labels are appended as they are.
	 */
	private StringBuilder buildDocumentPartTwo(String docServerZone,String piValue, String dsValue, String userStr, String url) {
		StringBuilder builder = new StringBuilder();
		builder.append(PARAM_NAME).append("pi\" value=\"").append(piValue).append(CLOSING_TAG).append(PARAM_NAME)
		.append("ds\" value=\"bizsite_dataslot_").append(dsValue).append(CLOSING_TAG).append(PARAM_NAME)
		.append("docurl\" value=\"").append(url).append(CLOSING_TAG).append(PARAM_NAME)
		.append("readonly\" value=\"").append(readonly).append(CLOSING_TAG).append(PARAM_NAME)
		.append("multiLine\" value=\"").append(html(multiline)).append(CLOSING_TAG).append(PARAM_NAME)
		.append("appendWith\" value=\"").append(userStr).append(CLOSING_TAG).append(PARAM_NAME)
		.append("buttonLabel\" value=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_BUTTON).append(CLOSING_TAG)
		.append(PARAM_NAME).append("addFileLabel\" value=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_ADD).append(CLOSING_TAG)
		.append(PARAM_NAME).append("openFileLabel\" value=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_OPEN).append(CLOSING_TAG)
		.append(PARAM_NAME).append("removeFileLabel\" value=\"").append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_REMOVE).append(CLOSING_TAG)
		.append(PARAM_NAME).append("docAttacherUrl\" value=\"").append(webUrl!=null?webUrl:SBMConf.SBM_WEB_URL).append(docServerZone).append(CLOSING_TAG);
		// wiName and folderId params are written only when set, so standalone forms without a
		// folder omit them.
		if(wiName !=null){
			builder.append(PARAM_NAME).append("wiName\" value=\"").append(html(wiName)).append(CLOSING_TAG);
		}
		
		if(folderId != null){
			builder.append(PARAM_NAME).append("folderId\" value=\"").append(html(folderId)).append(CLOSING_TAG);
		}
		return builder;
	}

	/**
	 * The hidden input carries the slot value on submit, and alt="document" marks it as required.
	 * The object element takes the fixed classid and the configured codebase, and the pt param
	 * comes last because part two continues the param list.
	 */
	private StringBuilder buildDocumentPartOne(String localName, String encodedPt) {
		StringBuilder builder = new StringBuilder(StringUtils.EMPTY);;
		String javaCodebaseUrl = SBMConf.BPMPORTAL_CODEBASE_JAVAURL;
		builder.append("<div name=\"document_div_id\" id=\"document_div_id\"").append("> ")
		.append("<input type=\"hidden\" name=\"bizsite_dataslot_").append(localName).append("\" id=\"bizsite_dataslot_").append(localName).append("\" value=\"\" ")
		.append(Boolean.valueOf(this.required).booleanValue() ? "alt=\"document\"" : StringUtils.EMPTY).append("> ")
		.append("\n\t\t <object classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" width = \"100\" height = \"24\" codebase=\"")
		.append(javaCodebaseUrl).append("\" NAME = \"bizsite_dataslot_").append(localName).append("\">")
		.append(PARAM_NAME).append("java_code\" value = \"com.pelvinor.sbm.bpmportal.docapplet.DocTransfer.class\" >")
		.append(PARAM_NAME).append("java_codebase\" value=\"" + SBMConf.BIZSOLO_DOC_APPLET_CODEBASE + "\"\">")
		.append(PARAM_NAME).append("archive\" value=\"doctransfer.jar\" >")
		.append(PARAM_NAME).append("name\" value=\"bizsite_dataslot_").append(localName).append("\" >")
		.append(PARAM_NAME).append("java_type\" value=\"").append(SBMConf.BPMPORTAL_APPLET_EMBED_TYPE).append("\" >")
		.append(PARAM_NAME).append("scriptable\" value=\"true\" >")
		.append(PARAM_NAME).append("mayscript\" value=\"true\" >")
		.append(PARAM_NAME).append("cabbase\" value=\"DocTransfer.cab\">")
		.append(PARAM_NAME).append("pt\" value=\"").append(encodedPt).append(CLOSING_TAG);
		return builder;
	}

	private String docJS(String httpSessionId, long wiid, Map<String, String> events,String docServerZone, String fiid) {
		String localName = getName();
		// Names are mapped only when a work item exists; with a BizLogic session but no work item
		// the bean instance is still requested and the result ignored.
		if (blSid != null) {
			if (wiName!=null) {
				PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(httpSessionId, blSid, wiid);
				// bizlogic name -> bizsolo name
				localName = pakbean.getBizLogicDSName(getName());
			} else {
				PAKBizSoloBean.getInstance(httpSessionId, blSid, wiid);
			}
		}

		DocLocator dl = (DocLocator) getValue();
		// A fallback locator is built when no value is stored; both encoding branches below store
		// the locator as the slot value.
		if (dl == null) {
			dl = new DocLocator(ptName, piName, localName);
		}
		if (dl.getFolderId() != null) {
			folderId = dl.getFolderId();
		}

		String encodedPt = null;
		String encodedPi = null;
		String encodedDocUrlPt = null;
		String encodedDocUrlPi = null;
		String encodedDocUrlBsDsName = null;

		try {
			encodedPt = URLHexCoder.encode(ptName);
			encodedPi = URLHexCoder.encode(piName);
			encodedDocUrlPt = URLHexCoder.encode(dl.getAppName());
			// Slave mode overwrites the locator's instance id with piName, so the document URL and
			// the stored value use the current instance.
			if (mode == 2){
				encodedDocUrlPi = URLHexCoder.encode(piName);
				dl.setInstanceId(piName);
				this.setValue(dl);
			} else {
				encodedDocUrlPi = URLHexCoder.encode(dl.getInstanceId());
				this.setValue(dl);
			}
			encodedDocUrlBsDsName = URLHexCoder.encode(dl.getDsName());
		} catch (UnsupportedEncodingException e) {
			NLog.bsl.error("Exception in BSDocument#docJS : "+"Encoding Exception for DocLocator "+dl,e);
		}

		// str collects the button markup and sb collects the hidden inputs; the button comes first
		// in the result.
		String str = StringUtils.EMPTY;
		str = str + "\n";
		str = str
				+ "<input class=\"ApScrnButton\" onMouseOver=\"this.className='ApScrnButtonHover';\" onMouseOut=\"this.className='ApScrnButton';\""
				+ BizSoloUtil.getEventsHtml(events) + " id=\"" + localName + "\" name=\"bizsite_docSlotButton_"
				+ localName + "\" onclick='openDocAttWin(\"";
		StringBuffer sb = new StringBuffer();

		sb.append("<input type=\"hidden\" name=\"bizsite_dataslot_").append(localName).append("\" value=\"\" ")
		.append(Boolean.valueOf(this.required).booleanValue() ? "alt=\"document\"": StringUtils.EMPTY).append("> ");
		sb.append("<input type=\"hidden\" name=\"doccheck_mandatory_");


		if(wiName!=null){
			// The openDocAttWin argument order is: field name, blSid, pt, pi, document URL, zone,
			// readonly, multiline, appendWith, isStart, fiid. All of them except readonly and
			// isStart pass through jsAttr.
			str = str
					+ "bizsite_dataslot_" + jsAttr(localName) + "\", \"" + jsAttr(blSid) + "\", \"" + jsAttr(encodedPt) + "\", \"" + jsAttr(encodedPi)
					+ "\", \"" + jsAttr(getDocUrl(encodedDocUrlPt, encodedDocUrlPi, encodedDocUrlBsDsName, fiid)) + "\",\"" + jsAttr(docServerZone) + "\", \"" + readonly + "\", \""
					+ jsAttr(multiline) + "\", \"" + jsAttr(appendWith)
					+ "\", \""+isStart+"\", \""+"" + jsAttr(fiid) + "\")' type=\"button\" value=\""
					+ SBMConf.getLabel("bizsolo.label.document", locale) + "\">\n";
			
			// This hidden input records "true" or "false" from hasDocument, keyed by the local
			// slot name.
			sb.append(localName).append("\" value=\"").append(hasDocument()).append("\" ");
			sb.append(" id=\"").append("doccheck_mandatory_").append(localName).append("\">");
		}//end of if wiName!
		else{
			str = str
			+ "bizsite_dataslot_" + jsAttr(localName) + "\", \"" + jsAttr(blSid) + "\", \"" + jsAttr(encodedPt) + "\", \"" + jsAttr(encodedPi)
			+ "\", \"" + jsAttr(getDocUrl(encodedDocUrlPt, encodedDocUrlPi, encodedDocUrlBsDsName, fiid)) + "\", \"" + jsAttr(docServerZone) + "\", \"" + readonly + "\", \""
			+ jsAttr(multiline) + "\", \"" + jsAttr(appendWith)
			+ "\", \""+isStart+"\", \""+"" + jsAttr(fiid)  + "\")' type=\"button\" value=\""
			+ SBMConf.getLabel("bizsolo.label.document", locale) + "\">\n";
			
			// Same hidden input as in the work-item branch, recording whether a document is
			// already attached.
			sb.append(localName).append("\" value=\"").append(hasDocument()).append("\" ");
			sb.append("id=\"").append("doccheck_mandatory_").append(localName).append("\">");
		}//end of else
		str = str + sb.toString();
		return str;
	} //end of docJS()

	/**
	 * The parameters shadow the fields, and callers pass encoded values. With the applet interface
	 * and no webUrl, ("A","B","C","") gives
	 * SBM_WEB_URL/BizSite.DocSender/pt=A/pi=B/ds=bizsite_dataslot_C/fiid=; in JavaScript mode the
	 * path stays relative.
	 */
	private String getDocUrl (String ptName, String piName, String dsName, String fiid) {
		StringBuffer sb = new StringBuffer();
		if (SBMConf.BIZSOLO_DOC_INTERFACE.equals(JAVA_APPLET)) {
			sb.append(webUrl!=null?webUrl:SBMConf.SBM_WEB_URL);
		}
		sb.append("/BizSite.DocSender/pt=");
		sb.append(ptName).append("/pi=").append(piName).append("/ds=bizsite_dataslot_")
		.append(dsName);
		sb.append("/fiid=").append(fiid);
		return sb.toString();
	}
	
	/**
	 * Returns "false" unless the slot is required. Standalone mode checks the locator's folder
	 * through the portal service; the other modes look up the cached DocumentDS under sessionId
	 * and dsName. Any Throwable is logged and the result stays "false".
	 */
	private String hasDocument() {
		String hasDocs="false";
		DocumentDS documentDs = null;
		// used for logging
		String docDSName = null;
		try{
			if(Boolean.valueOf(this.required)){
				if(mode==0){
					DocLocator docLoc = (DocLocator) this.getValue();
					docDSName = docLoc.getDsName();
					List documentsAttached = PortalDocumentService.checkOutDocuments(docLoc.getFolderId(), PortalDocumentService.getDSContext());
					if(!documentsAttached.isEmpty()){
						hasDocs ="true"; 
					}		
				}
				else {
					docDSName = dsName;
					documentDs = DocReceiver.getDocumentValue(sessionId, dsName);
					if(documentDs==null || documentDs.isEmpty()){
						hasDocs="false";
					}else {
						hasDocs="true";
					}
				}
			}
		}catch(Throwable th){
			NLog.bsl.errorKey("BM_PW18034", new Object[]{docDSName,sessionId}, th);
		}
		return hasDocs;
	}
	
	/**
	 * Returns 0 when the template cannot be read or declares no files for this slot. Otherwise
	 * each declared file is copied into the slot's folder under the document root, and files that
	 * already exist there or have a backup copy are skipped.
	 */
	private int copyFiles(String ptPath, String ptName, String piName) {
		// ask the doc resolver for the documents defined per data slot.
		// the returned count is used to enable the multi-line attribute
		// automatically.
		Map docMap = null;
		try {
			docMap = this.documentResolver.getDocumentNames(ptPath);
		} catch (IOException e1) {
			NLog.bsl.error("BSDocument#copyFiles: IO exception "+ ptPath, e1);
			return 0;
		} catch (SAXException e1) {
			NLog.bsl.error("BSDocument#copyFiles: Parsing exception "+ ptPath, e1);
			return 0;
		}
		
		List fileList = (List) docMap.get(getName());
		if (fileList == null) {
			//no element is found for the same-named data slot
			return 0;
		}

		int fileCount = fileList.size();
		if (fileCount == 0) {
			return 0;
		}

		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("  start copying files w/ these parameters:");
			NLog.bsl.debug("    pt path=" + ptPath);
			NLog.bsl.debug("    pt name=" + ptName);
			NLog.bsl.debug("    pi name=" + piName);
		}

		// a bizsite-doc-folder name like bizsite_dataslot_name is
		// created on the document root
		File docDir = new File(SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT + "/" + ptName + "/" + piName + "/bizsite_dataslot_" + getName());
		// For example ptName "P", piName "u7" and slot "att" give ROOT/P/u7/bizsite_dataslot_att;
		// mkdirs also creates any missing parents.
		if (!docDir.exists()) {
			docDir.mkdirs();
			NLog.bsl.debug("BSDocument:");
			NLog.bsl.debug("  a new document directory created: " + docDir);
		}

		// the files named with data slot name are copied to the above folder
		StringBuffer from = null;
		StringBuffer name = null;
		for (int i = 0; i < fileCount; i++) {
			name = new StringBuffer((String) fileList.get(i));
			StringBuffer testStr = new StringBuffer (this.ptName).append(File.separator).append("processtemplates");
			int index = ptPath.indexOf(testStr.toString());
			if (index != -1) {
				from = new StringBuffer(ptPath.substring(0, index + testStr.length()));
			} else {
				index = ptPath.indexOf(this.ptName);
				from = new StringBuffer(ptPath.substring(0, index + this.ptName.length()));
			}
			from.append("/docs/").append(name);
			File srcFile = new File(from.toString());
			if (!srcFile.exists()) {
				// replaceAll rewrites every occurrence of "docs" in the path, not only the folder
				// name.
				srcFile = new File(from.toString().replaceAll("docs", "docs;"));
			}
			
			StringBuffer dstPath = new StringBuffer(docDir.getAbsolutePath()).append("/").append(name);
			File dstFile = new File(dstPath.toString());
			if (dstFile.exists()) {
				NLog.bsl.debug("  " + name + " already exists. no copy needed.");
			} else {
				StringBuffer backupPath =  new StringBuffer(docDir.getAbsolutePath()).append("/backup/").append(name);
				File backupFile = new File(backupPath.toString());
				// A copy in the backup subfolder is taken as a sign that the file was removed, so
				// it is not restored.
				if (backupFile.exists()) {
					NLog.bsl.debug("  " + name + " has been removed. no copy needed.");
				} else {
					if (NLog.bsl.isDebugEnabled()) {
						NLog.bsl.debug("  copying " + from + " to " + dstFile + " ...");
					}
					FileChannel srcFc = null;
					FileChannel dstFc = null;
					// A failed copy is logged and the loop moves on to the next file.
					try {
						srcFc = new FileInputStream(srcFile).getChannel();
						dstFc = new FileOutputStream(dstFile).getChannel();
						dstFc.transferFrom(srcFc, 0, srcFc.size());
					} catch (IOException ie) {
						NLog.bsl.error(ie.getMessage());
					} finally {
						// Each channel is closed separately so that a failure closing one still
						// lets the other close.
						if (srcFc != null) {
							try {
								srcFc.close();
							} catch (IOException ie) {
								srcFc = null;
							}
						}
						if (dstFc != null) {
							try {
								dstFc.close();
							} catch (IOException ie) {
								dstFc = null;
							}
						}
					}
				}
			}
		}

		// Returns the declared file count rather than the number actually copied.
		return fileCount;
	}

} // BSDocument
