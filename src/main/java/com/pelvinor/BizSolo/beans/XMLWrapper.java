/*
 * Holds an XMLObject as the value of an "XML" dataslot and keeps it in step with the matching
 * process-instance dataslot and the DocReceiver caches. getPresentation runs first: it stores the
 * session key, process ids, instance id and creator from the presentation arguments into fields,
 * seeds the caches with the current value, and renders the document control. doReqProcessing later
 * reads those fields. It takes the XML from the cache and writes it to the process instance
 * through saveXMLSVO, or reloads it through getXMLSVO, then copies content, name and id into the
 * value. saveInitialXMLValue pushes the current content into a process dataslot whose XML has no
 * stored id yet.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bizmanage.aim.AimUtil;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.XML;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.doclets.DocReceiver;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class XMLWrapper extends BSObject {
	/**
	 * Comes from the "creator" presentation argument; saveXMLSVO and getXMLSVO fill it from the
	 * session user only while it is still null.
	 */
	private String creator = null;

	private String ptName = null;

	/**
	 * Key for the cached business-logic Session; set in getPresentation and read by
	 * doReqProcessing, so presentation must happen before request processing.
	 */
	private String blsid = null;

	/**
	 * Either the "pi" argument or, without it, "uniqueId"; saveXMLSVO parses the text after '#' as
	 * the process instance id.
	 */
	private String piId = null;

	private String webUrl = null;
	
	/**
	 * Middle key of the DocReceiver workitem cache: "piid" when a "pi" argument exists, otherwise
	 * "uniqueId", so getPresentation and doReqProcessing address the same entry.
	 */
	private String instanceId = null;

	/**
	 * Starts with an empty XMLObject whose id is 0.
	 */
	public XMLWrapper() {
		init();
		setType("XML");
	}

	/**
	 * The path is joined directly to the file name, so it needs a trailing separator: "/data/"
	 * plus "a.xml" gives "/data/a.xml".
	 */
	public XMLWrapper(String dsname, String filename, String path) {
		init(filename, path);
		setType("XML");
	}

	public void init(XMLObject obj) {
		setValue(obj);
	}

	/**
	 * Loads the file into a new XMLObject named after the file; a missing file gives an empty
	 * value instead. Any exception is only logged, which leaves whatever value was set before.
	 */
	private void init(String filename, String path) {

		FileInputStream inputstream = null;
		XMLObject obj;

		setType("XML");

		try {
			File file = new File(path + filename);

			if (file.exists()) {
				inputstream = new FileInputStream(file);
				// Reads with the platform default charset.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputstream));
				StringBuffer sb = new StringBuffer();
				String inputLine;
				while ((inputLine = reader.readLine()) != null) {
					// readLine drops line terminators, so the lines are concatenated with no
					// newline between them.
					sb.append(inputLine);
				}
				reader.close();

				obj = new XMLObject(0L);
				obj.setDocName(filename);
				obj.setContent(sb.toString());

				Log
						.log(
								"XMLWrapper creating XMLObject successfully for : \n "
										+ path + filename, null, Log.DEBUG);

				init(obj);
			} else {
				Log
						.log(
								"XMLWrapper could not find the specified file: \n "
										+ path + filename, null, Log.DEBUG);

				init();
			}
		} catch (Exception e) {
			Log
					.log(
							"Error occurred initializing the XMLWrapper, context(XMLWrapper.init(S,S))",
							e, Log.ERROR);
		}

	}

	/**
	 * Declared final, so the constructors' call cannot be redirected by a subclass.
	 */
	public final void init() {
		XMLObject newXml = new XMLObject(0L);
		init(newXml);
	}

	/**
	 * Gets the value the user just supplied, from the cache entry for this session, instance and
	 * dataslot, and stores it as this object's value. On any exception it drops the instance's
	 * cache entries, logs, and still returns this.
	 */
	@Override
	public BSObject doReqProcessing(HttpServletRequest req) {

		String content = "";
		String docName = "";
        String sessionId = null;

        XML xml = null;
		XMLObject xmlobj = null;
		// Stays -1 when the BizSolo cache entry is the source but provides no id.
		long docId = -1;
		boolean workitemAvailable = true;

		try {
			HttpSession httpsession = SessionManagement.getSession(req);
			Bean bean = (Bean) httpsession.getAttribute("bean");

			sessionId = httpsession.getId();

			Session blSession = null;

			String mode = bean.getPropString("MODE");
            boolean isValueUpdated = false;

			// && binds tighter than ||, so there is no workitem when the bean lacks "workitemName"
			// or the mode is "INTERACTION".
			if (bean != null && bean.getPropString("workitemName") == null
					|| mode.equals("INTERACTION")) {
				workitemAvailable = false;
			}

			if (workitemAvailable) {

				blSession = BPMPortalSessionManager.self().getSessionFromCache(
						blsid);

				Log
						.log(
								"XMLWrapper workitem is available for "
										+ "dataslot : " + getName(), null, Log.DEBUG);

				// getPresentation seeds this cache, so an entry here means the value should be
				// written back to the process instance; with no entry the stored slot value is
				// read instead.
				if (DocReceiver.getXmlFromCache(sessionId, instanceId, getName()) != null) {

					PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(PortalUtil.getSessionId(req), blsid,
                            bean.getPropLong("workitemId")
                    );

					// Only an assigned or available workitem is written back; for any other status
					// the value is left unchanged.
					if (pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_ASSIGNED
							|| pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_AVAILABLE) {
						// The entry is removed and re-added after the save, so the cache ends up
						// holding the XML that was just written.
						xml = DocReceiver.getXmlFromCache(sessionId, instanceId, getName());

						DocReceiver.removeXmlFromCache(sessionId, instanceId, getName());

						docName = xml.getName();
						content = xml.getContent(blSession);

						// The id comes back from the refreshed process instance, so it reflects
						// what the server stored.
						docId = saveXMLSVO(sessionId, blSession, xml);
                        isValueUpdated = true;

                        DocReceiver.addXMLToCache(sessionId, instanceId, getName(), xml);
					}
				} else {
					// "__blParentApp" is passed as the process template name, which getXMLSVO
					// keeps in ptName.
					xml = getXMLSVO(bean
							.getPropString("BizLogicSID"),
							bean.getPropString("__blParentApp"), bean
									.getPropString("workitemName"), blSession);

                    docName = xml.getName();
                    docId = xml.getID();
                    content = xml.getContent(blSession);
                    isValueUpdated = true;

                    DocReceiver.addXMLToCache(sessionId, instanceId, getName(),
                            xml);
                }
			} else {
				Log
						.log(
								"XMLWrapper workitem is not available for "
										+ "dataslot : " + getName(), null, Log.DEBUG);

				// BizSolo path: the cached XMLObject is consumed once and removed, so a later
				// request without a new entry keeps the current value.
				if (DocReceiver.getBizSoloXMLFromCache(sessionId, getName()) != null) {
					xmlobj = DocReceiver.getBizSoloXMLFromCache(sessionId,
							getName());

					DocReceiver.removeBizSoloXmlFromCache(sessionId, getName());

					content = xmlobj.getContent();
					docName = xmlobj.getDocName();
					docId = xmlobj.getDocId();
					isValueUpdated = true;
				}
			}

            // Without new data the previous value stays untouched.
            if (isValueUpdated) {
                Object oldValue = getValue();

                // The existing XMLObject is changed in place, so other holders of the same
                // instance see the new content.
                if (oldValue instanceof XMLObject) {
                    XMLObject xmlo = (XMLObject) oldValue;
                    xmlo.setContent(content);
                    xmlo.setDocName(docName);
                    xmlo.setDocId(docId);
                    setValue(oldValue);
                } else {
                    XMLObject xmlo = new XMLObject(0L);
                    xmlo.setContent(content);
                    xmlo.setDocName(docName);
                    xmlo.setDocId(docId);
                    setValue(xmlo);
                }
            }
		} catch (Exception e) {

            // The two-argument removal drops the entries for the whole instance, not just this
            // dataslot.
            DocReceiver.removeXmlFromCache(sessionId, instanceId);

			Log
					.log(
							"XMLWrapper Exception occcured in doReqProcessing for"
									+ getName() + " dataslot : ", e, Log.ERROR);
		}
		return this;
	}

	/**
	 * Throws on any failure. With piId "Order#123" the id parsed is 123. Without '#', indexOf
	 * returns -1 and the whole string is parsed.
	 */
	public long saveXMLSVO(String httpSessionId, Session blSession, XML xml)
			throws Exception {
		ProcessInstance pi = null;

		long xmlId = -1;

		if (creator == null) {
			creator = blSession.getUser();
		}
		try {

			// Get the process instance ID from the piId variable ...
			pi = ProcessInstance.get(blSession, Long.parseLong(piId
							.substring(piId.indexOf("#") + 1)));

			// A one-entry map keyed by the dataslot name changes only this slot.
			HashMap processmap = new HashMap(1);

			processmap.put(getName(), xml);
			pi.updateSlotValue(processmap);
			pi.save();
			// The refresh comes before reading the slot, so the returned id is the one assigned on
			// save.
			pi.refresh();

			xmlId = ((XML) pi.getDataSlotValue(getName())).getID();

		} catch (Exception ex) {
			throw ex;
		}

		return xmlId;

	}

	/**
	 * Returns the XML currently held in this dataslot of the workitem's process instance; throws
	 * on a bad workitem name or lookup failure.
	 */
	public XML getXMLSVO(String blsid, String ptName, String workitem,
			Session blSession) throws Exception {

		XML xml = null;
		ProcessInstance pi = null;

		long piid = -1;

		if (creator == null) {
			creator = blSession.getUser();
		}

		this.ptName = ptName;

		try {

			// Get the process instance ID
			piid = workitem.indexOf(":") > 0 ? Long.parseLong(workitem
					.substring(workitem.indexOf("#") + 1, workitem.indexOf(":")))
					: Long.parseLong(workitem.substring(workitem.indexOf("#") + 1));

			pi = ProcessInstance.get(blSession, piid);

			xml = (XML) pi.getDataSlotValue(getName());


		} catch (Exception ex) {
			throw ex;
		}

		return xml;
	}

	/**
	 * Builds the HTML for the document control and records in fields the identifiers that
	 * doReqProcessing and saveXMLSVO rely on.
	 */
	@Override
	public String getPresentation(boolean inout, Hashtable presArgs) {
		StringBuilder sb = new StringBuilder();

		// Read-only is the inverse of inout, kept as text for the markup.
		String readonly = String.valueOf(!inout);
		presArgs.get("appendWith");
		presArgs.get("multiLine");
		String docCodeBase = (String) presArgs.get("docCodeBase");
		String workitem = (String) presArgs.get("workitem");
		String required = (String) presArgs.get("required");
		String pt = (String) presArgs.get("pt");
		ptName = pt;

		blsid = (String) presArgs.get("blsid");

		String pi = (String) presArgs.get("pi");

		piId = pi != null ? pi : (String) presArgs.get("uniqueId");

		creator = (String) presArgs.get("creator");

		String dsName = getName();

		String sessionId = (String) presArgs.get("sessionId");

		String mode = (String) presArgs.get("mode");

        instanceId = (pi != null ? (String) presArgs.get("piid") : (String) presArgs.get("uniqueId"));

        if (presArgs.containsKey("webUrl")) {
			webUrl = (String) presArgs.get("webUrl");
		}

		String fiid = (String) presArgs.get("fiid");
		// An absent "fiid" becomes empty text for BizSoloUtil.
		if (fiid == null) {
			fiid = "";
		}

		XMLObject xmlObj = (XMLObject) getValue();
		boolean bizSoloApp = false;
		long xmlId = -1;
		String docName = "";

		// Caches are seeded only when a value exists and a session id was supplied.
		if (xmlObj != null) {
			xmlId = xmlObj.getDocId();

			docName = xmlObj.getDocName();

			try {
				if (sessionId != null && sessionId.length() != 0) {

					// Same BizSolo test as in doReqProcessing: no workitem, or "INTERACTION" mode.
					if (workitem == null || workitem.length() == 0
							|| mode.equals("INTERACTION")) {
						bizSoloApp = true;

						DocReceiver.addBizSoloXMLToCache(sessionId,
								getName(), xmlObj);
					} else {
						//Check if the XML object exists in the cache.
                        if (DocReceiver.getXmlFromCache(sessionId, instanceId, getName()) == null) {
							// Reached only when no entry is cached, so an existing entry is kept
							// rather than replaced by the stored slot value.
							Session blSession = BPMPortalSessionManager
									.self().getSessionFromCache(blsid);
							
							XML xml = getXMLSVO(blsid, ptName, workitem, blSession);

                            DocReceiver.addXMLToCache(sessionId, instanceId, getName(),
									xml);
						}
					}
				}
			} catch (Exception e) {
				Log
						.log(
								"XMLWrapper Exception occcured in doReqProcessing for"
										+ getName() + " dataslot : ", e, Log.ERROR);

                // On failure the instance's entries are cleared, so doReqProcessing will not find
                // a half-seeded cache.
                DocReceiver.removeXmlFromCache(sessionId, instanceId);
            }
		}

		String encodedPt = null;
		String encodedPi = null;

		// Without "pt" both encoded values stay null, and StringBuilder writes them as the text
		// "null" in the markup.
		if (pt != null) {
			try {
				encodedPt = URLHexCoder.encode(pt);
				encodedPi = URLHexCoder.encode(piId);
				URLHexCoder.encode(dsName);
			} catch (UnsupportedEncodingException e) {
			}
		}

		String javaCodebaseUrl = SBMConf.BPMPORTAL_CODEBASE_JAVAURL;
		String appletEmbedType = SBMConf.BPMPORTAL_APPLET_EMBED_TYPE;
		boolean setXMLValue = true;

		// setXMLValue tells the control whether a named document already exists; a null or empty
		// doc name means none.
		if (xmlObj == null || xmlObj.getDocName() == null || xmlObj.getDocName().length() == 0) {
			setXMLValue = false;
		}
		docName = (docName == null) ? "" : docName;

		String docServerZone = (String) presArgs.get("docServerZone");
		String appType = null;
		// The application type follows the caching choice above.
		if (bizSoloApp) {
			appType = PublicResources.APP_TYPE.BIZSOLO.toString();
		} else {
			appType = PublicResources.APP_TYPE.BIZLOGIC.toString();
		}

		// With the "JavaScript" document interface, BizSoloUtil produces all the markup; otherwise
		// an applet object is built here.
		if ("JavaScript".equals(SBMConf.BIZSOLO_DOC_INTERFACE)) {
            String renderStr = BizSoloUtil.getPresentation(pt, pi, dsName, fiid,
                    docName, Boolean.parseBoolean(readonly), xmlId, appType,
                    Boolean.valueOf(required), instanceId);
			sb.append(renderStr);
 		} else {
	        // An empty hidden field named after the dataslot; required fields carry alt="xml".
	        sb.append("\n  <input type=\"hidden\" name=\"bizsite_dataslot_" + dsName 
	                + "\" value=\"\"").append(
	                Boolean.valueOf(required).booleanValue() ? " alt=\"xml\"" : "")
	                .append("> ");
	        sb.append("<div name=\"document_div_id\" id=\"document_div_id\"").append("> ");
	        // The object tag and the embed nested in its comment block carry the same parameters,
	        // so any parameter change must be made in both.
	        sb
	                .append("\n\t\t <object classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\" width = \"100\" height = \"24\" codebase=\"")
	                .append(javaCodebaseUrl)
	                .append("\" NAME = \"")
	                .append(dsName)
	                .append("\">");
	        sb
	                .append("\n\t\t <param name=\"java_code\" value = \"com.pelvinor.sbm.bpmportal.docapplet.DocTransfer.class\" >");
	        sb
	                .append("\n\t\t <param name=\"java_codebase\" value=\"")
	                .append(docCodeBase).append("\">");
	        sb
	                .append("\n\t\t <param name=\"archive\" value=\"doctransfer.jar\" >");
	        sb
	                .append("\n\t\t <param name=\"name\" value=\"")
	                .append(dsName).append("\" >");
	        sb
	                .append("\n\t\t <param name=\"java_type\" value=\"")
	                .append(appletEmbedType).append("\" >");
	        sb
	                .append("\n\t\t <param name=\"scriptable\" value=\"true\" >");
	        sb
	                .append("\n\t\t <param name=\"mayscript\" value=\"true\" >");
	        sb
	                .append("\n\t\t <param name=\"cabbase\" value=\"DocTransfer.cab\">");
	
	        sb.append("\n\t\t <param name=\"pt\" value=\"").append(encodedPt)
	                .append("\">");
	        sb.append("\n\t\t <param name=\"pi\" value=\"").append(encodedPi)
	                .append("\">");
	        sb.append("\n\t\t <param name=\"ds\" value=\"").append("bizsite_dataslot_" + dsName)
	                .append("\">");
	        sb.append("\n\t\t <param name=\"docurl\" value=\"\">");
	        sb
	                .append("\n\t\t <param name=\"readonly\" value=\"")
	                .append(readonly).append("\">");
	        sb
	                .append("\n\t\t <param name=\"multiLine\" value=\"false\">");
	        sb
	                .append("\n\t\t <param name=\"appendWith\" value=\"false\">");
	        sb
	                .append("\n\t\t <param name=\"buttonLabel\" value=\"")
	                .append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_BUTTON)
	                .append("\">");
	        sb
	                .append("\n\t\t <param name=\"addFileLabel\" value=\"")
	                .append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_ADD).append(
	                        "\">");
	        sb
	                .append("\n\t\t <param name=\"openFileLabel\" value=\"")
	                .append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_OPEN).append(
	                        "\">");
	        sb
	                .append("\n\t\t <param name=\"removeFileLabel\" value=\"")
	                .append(SBMConf.BIZSOLO_LABEL_ATTACHMENT_REMOVE).append(
	                        "\">");
	
	        sb
	                .append("\n\t\t <param name=\"docAttacherUrl\" value=\"")
	                .append(docServerZone).append("\">");
	        sb
	                .append("\n\t\t <param name=\"wiName\" value=\"")
	                .append(workitem == null ? "" : workitem).append("\">");
	        sb.append("\n\t\t <param name=\"isXML\" value=\"true\">");
	        sb.append("\n\t\t <param name=\"xmlvalueID\" value=\"")
	                .append(xmlId).append("\">");
	        sb
	                .append("\n\t\t <param name=\"setXMLValue\" value=\"")
	                .append(setXMLValue).append("\">");
	        // The document name goes through AimUtil.getHtmlSafeString before entering the
	        // attribute value.
	        sb.append("\n\t\t <param name=\"xmlFileName\" value=\"")
	                .append(AimUtil.getHtmlSafeString(docName)).append("\">");
	        // sessionID is "BizSolo" only when no workitem was given.
	        sb
	                .append("\n\t\t <param name=\"sessionID\" value=\"")
	                .append(workitem == null ? "BizSolo" : "")
	                .append("\">");
	        sb.append("\n\t\t <comment>");
	        sb
	                .append("\n <embed archive=\"doctransfer.jar\" width=\"100\" height=\"24\" ");
	        sb
	                .append(" code=\"com.pelvinor.sbm.bpmportal.docapplet.DocTransfer.class\"");
	        sb
	                .append(" codebase=\"").append(docCodeBase).append("\"");
	        sb.append(" name=\"").append(dsName).append("\"");
	        sb.append(" type=\"").append(
	                appletEmbedType).append("\"");
	        sb.append(" scriptable=\"true\"");
	        sb.append(" mayscript=\"true\"");
	        sb.append(" pt=\"").append(encodedPt).append("\"");
	        sb.append(" pi=\"").append(encodedPi).append("\"");
	        sb.append(" ds=\"").append("bizsite_dataslot_" + dsName).append("\"");
	        sb.append(" docurl=\"\"");
	        sb.append(" readonly=\"").append(readonly).append("\"");
	        sb.append(" multiLine=\"false\"");
	        sb.append(" appendWith=\"false\"");
	        sb.append(" buttonLabel=\"").append(
	                SBMConf.BIZSOLO_LABEL_ATTACHMENT_BUTTON)
	                .append("\"");
	        sb.append(" addFileLabel=\"").append(
	                SBMConf.BIZSOLO_LABEL_ATTACHMENT_ADD)
	                .append("\"");
	        sb.append(" openFileLabel=\"").append(
	                SBMConf.BIZSOLO_LABEL_ATTACHMENT_OPEN)
	                .append("\"");
	        sb.append(" removeFileLabel=\"").append(
	                SBMConf.BIZSOLO_LABEL_ATTACHMENT_REMOVE)
	                .append("\"");
	        sb.append(" docAttacherUrl=\"").append(docServerZone)
	                .append("\"");
	        sb.append(" wiName=\"").append(
	                workitem == null ? "" : workitem).append("\"");
	        sb.append(" isXML=\"true\"");
	        sb.append(" xmlvalueID=\"").append(xmlId).append("\"");
	        sb.append(" setXMLValue=\"").append(setXMLValue).append(
	                "\"");
	        sb.append(" xmlFileName=\"").append(AimUtil.getHtmlSafeString(docName)).append("\"");
	        sb.append(" sessionID=\"").append(
	                workitem == null ? "BizSolo" : "").append("\" >");
	        sb.append("\n\t\t </embed>");
	        sb.append("\n\t\t </comment>");
	        sb.append("\n\t\t </object>");
	        sb.append("\n </div>");
	        presArgs.get("validationType");
	        String label = (String) presArgs.get("label");
	        sb.append("\n<script>");
	        // Registers the field's label and required flag with the page script under the
	        // dataslot name.
	        sb.append("addFieldLabel(\"" + dsName + "\", \"document\""
	                + ", " + required + ", \"" + label + "\");");
	        sb.append("</script>");
 		}

		return sb.toString();
	}

	/**
	 * Pushes the current content into the workitem's process dataslot, but only when that slot's
	 * XML has id -1 and this value has content; errors are logged, not thrown.
	 */
	public void saveInitialXMLValue(String dsName, Bean bean) {
		Session session = null;
		ProcessInstance pi = null;
		XML xml = null;
		long piid = -1;
		try {
			String blsid = bean
					.getPropString("BizLogicSID");
			String workitem = bean.getPropString("workitemName");

			session = BPMPortalSessionManager.self().getSessionFromCache(blsid);

			// Get the process instance ID
			piid = workitem.indexOf(":") > 0 ? Long.parseLong(workitem
					.substring(workitem.indexOf("#") + 1, workitem.indexOf(":")))
					: Long.parseLong(workitem.substring(workitem.indexOf("#") + 1));

			pi = ProcessInstance.get(session, piid);
			// Now that the process instance has been obtained, get its dataslot
			if (pi.getDataSlotValue(dsName) != null) {
				xml = (XML) pi.getDataSlotValue(dsName);
				// An id of -1 marks a slot XML never stored, so stored documents are not
				// overwritten.
				if (xml.getID() == -1L) {
					if (((XMLObject) getValue()).getContent() != null) {
						xml.setContent(((XMLObject) getValue()).getContent());
						xml.setName(((XMLObject) getValue()).getDocName());
						// updating the xml attachment in svo.
						HashMap processmap = new HashMap(1);
						processmap.put(dsName, xml);
						pi.updateSlotValue(processmap);
						pi.save();
						pi.refresh();
					}
				}
			}
		} catch (Exception e) {
			Log.log(
					"Exception in XMLWrapper in saveInitialXMLValue method: \n ", e);
		}
	}
}
