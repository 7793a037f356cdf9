/*
 * Builds a JSP page for one workflow page as a string, choosing markup by the inherited mode field
 * and by the page type, such as START or ACTIVITY. getHtml appends the head, the work-item header,
 * the script includes, the form and the tail in that order. getActivityForm places the
 * instruction, a dataslot table, a resource table, a button table and hidden fields inside one
 * form element. Mode 2 emits create or complete, save and reassign controls with a client-side
 * AlertReassign check. Other modes emit page instructions, submit buttons driven by the page's
 * links, and application hidden fields. The form name and the assignee field name must stay the
 * same across the generated form, inputs and script.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

/**
 * JSPGen for BizLogic. Generation rules are slightly different from
 * those for BizSolo.
 */
public class BL_JSPGen extends JSPGenerator {

	/**
	 * Request parameter that the code from getJspForStart tests at request time; the commit action
	 * runs only when it is present.
	 */
	private static final String BL_WORKITEMNAME = "workitemName";

	private static final String BL_WORKITEMID = "workitemId";

	/**
	 * Used both by the text input in getReassignButton and by the script from get_alertReassign,
	 * which finds the field by this exact name; changing only one of them breaks the
	 * empty-assignee check.
	 */
	private static final String BL_ASSIGNEE_NAME = "bizsite_assigneeName";

	private static final String BL_REASSIGN_BUTTON_NAME = "bizsite_reassignTask";

	private static final String BL_SAVE_BUTTON_NAME = "bizsite_saveTask";

	/**
	 * Fully qualified bean class passed to getActionCode to emit the commit action in
	 * getJspForStart.
	 */
	private static final String PAKGETDS = "com.pelvinor.BizSolo.beans.PAKGetDS";

	public BL_JSPGen(Application application, Page page, int i) {
		super(application, page, i);
	}

	public BL_JSPGen(Application application, Page page) {
		super(application, page, 1);
	}

	/**
	 * Uses the page's own type, so the header, the instruction and the buttons all follow the type
	 * stored on the page.
	 */
	public String getHtml() throws Exception {
		return getHtml(page.getType());
	}

	/**
	 * Get the JSP based on the type (eg. START, ACTIVITY etc.) of the page.
	 */
	public String getHtml(String type) throws Exception {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getHtmlHead());

		/*
		 * Workitem header
		 */
		buffer.append(getWorkitemHeader(type));
		
		buffer.append(getIncludeJSLib());
		/*
		 * Upload Doc JS section should come after JS Lib section.
		 */
		buffer.append(getUploadDocJS());

		/*
		 * Start the form
		 */
		buffer.append(getActivityForm(type));

		/*
		 * custom or generic code for userdefined and local sections.
		 */
		if (mode == 2) {

			// In mode 2 the post function follows the body; other modes write the JSP links before
			// the body instead.
			buffer.append(getHtmlBody());

			buffer.append(get_jsppostfunction());

		} else {

			buffer.append(getJspLinks());
			buffer.append(getHtmlBody());
		}

		buffer.append(getHtmlTail());

		return buffer.toString();
	}

	/**
	 * In mode 2 this returns an empty string unless the type is ACTIVITY. For ACTIVITY pages the
	 * AlertReassign script is written before the title, because the reassign button's onclick
	 * calls it. Other modes always get only the title.
	 */
	public String getWorkitemHeader(String type) {
		StringBuffer buffer = new StringBuffer();

		if (mode != 2) {
			buffer.append(getWorkitemTitle());
		} else {

			if ("ACTIVITY".equals(type)) {
				buffer.append(get_alertReassign());
				buffer.append(getWorkitemTitle());
				// With DBG set, the title is appended a second time.
				if (DBG) {
					buffer.append(getWorkitemTitle());
				}
			}

		}

		return buffer.toString();

	}

	public String getActivityForm() {
		return getActivityForm(page.getType());
	}

	/**
	 * Get the body of the page including dataslot presentation and button
	 * generation.
	 */
	public String getActivityForm(String s) {
		StringBuffer buffer = new StringBuffer();

		/*
		 * Form and hidden fields
		 */
		buffer.append(getFormInfo());

		/*
		 * Get the description of the page as the pageInstruction (not supported
		 * by BizSite).
		 */
		try {
			// If reading the description fails, the catch below logs the error and the rest of the
			// form is still generated, without an instruction.
			String s1 = page.getDescription();

			if (mode == 2) {

				// In mode 2 only START pages get the description, which is declared as a JSP field
				// named instruction. A null description becomes an empty string before it reaches
				// Util.escapeText. The text is escaped because it lands inside a Java string
				// literal.
				if ("START".equals(s)) {

					if (s1 == null) {
						s1 = "";
					}
					buffer.append("<%! String instruction = \"");
					buffer.append(Util.escapeText(s1));
					buffer.append("\"; %>\n");
					buffer.append(getStartTitle());
				}

			} else {

				// Outside mode 2, a null description produces no pageInstruction element, and the
				// description text is appended without escaping.
				if (s1 != null) {
					buffer
							.append("<bizsolo:pageInstruction>\n");
					startParagraph();
					buffer.append(s1);
					buffer.append("\n");
					endParagraph();

					buffer
							.append("</bizsolo:pageInstruction>\n");
				}
			}
		} catch (Exception e) {
			BizSoloLog.log(e.getMessage(), e);
		}

		/*
		 * Dataslot presentation.
		 */
		buffer.append(getDsPresentationTable());

		/*
		 * Resource presentation.
		 */
		buffer.append(getResPresentationTable());

		/*
		 * Get buttons.
		 */
		buffer.append(getButtonInfo(s));

		/*
		 * Get other info
		 */
		buffer.append(getExtraInfo());

		/*
		 * Form end.
		 */
		buffer.append("\n</form>\n");

		return buffer.toString();
	}

	/**
	 * Returns an empty string when page.dslist is empty. Otherwise it returns an ApSegDataTbl
	 * table whose rows come from getAllDsPresentation, one row per listed name.
	 */
	public String getDsPresentationTable() {
		boolean flag = false;
		Vector vector = page.dslist;

		StringBuffer buffer = new StringBuffer();

		/*
		 * Create XML file for BizSite
		 */

		if (flag) {
			if (mode == 2) {
				Log
						.log(
								"XSL is not currently supported in BizLogic/BizSite. Using JSP presentation instead",
								3);
				flag = false;
			}
		}

		if (flag) {

			buffer.append("<br>");
			buffer
					.append("\n<bizsolo:createXML id=\"XMLFile\" page=\"");
			buffer.append(page.getFileName());
			buffer.append("\" ");

			if (vector.size() > 0) {

				boolean db = true;

				buffer.append("dsList=\"");

				for (int i = 0; i < vector.size(); i++) {

					if (db) {
						db = false;
					} else {
						buffer.append(",");
					}

					buffer.append((String) vector.elementAt(i));

					if (DBG)
						break;
				}

				buffer.append("\" ");
			}

			buffer.append("/>");

			buffer
					.append("\n<bizsolo:applyXSL xml=\"<%= XMLFile %>\" xsl=\"/BizSolo/common/xml/bizsolo.xsl\" />\n");

			String s3 = appDir + File.separator + appname + File.separator
					+ "xml" + File.separator + page.getFileName() + ".xml";

			try {
				FileWriter fw = new FileWriter(s3);
				XMLGenerator.generateHTMLData(this.page, fw, this.dslist, this.mode);
			} catch (Exception e) {
				Log.log("Unable to generate HTML presentation data", e, 4);
			}

		} else {
			/*
			 * XSL generation option is not set. Generate html table for ds
			 * presentation.
			 */

			if (vector.size() > 0) {
				buffer.append("<br>");
				buffer.append("\n<table border=0 class=\""
						+ "ApSegDataTbl" + "\">\n");

				buffer.append(getAllDsPresentation());

				buffer.append("\n</table>\n");
			}
		}

		return buffer.toString();
	}

	/**
	 * The XSL setting only causes a warning to be logged in mode 2. The resource table below is
	 * built either way, and it is an empty string when page.reslist is empty.
	 */
	public String getResPresentationTable() {
		boolean flag = Boolean
				.valueOf(SBMConf.BIZSOLO_USE_XSL_GENERATOR)
				.booleanValue();
		Vector vector = page.reslist;

		StringBuffer buffer = new StringBuffer();

		if (flag) {
			if (mode == 2) {
				Log
						.log(
								"XSL is not currently supported in BizLogic/BizSite. Using JSP presentation instead",
								3);
				flag = false;
			}
		}

		/*
		 * Generate html table for resource presentation.
		 */
		if (vector.size() > 0) {
			buffer.append("<br>");
			buffer.append("\n<table border=0 class=\""
					+ "ApSegDataTbl" + "\">\n");

			buffer.append(getAllResPresentation());

			buffer.append("\n</table>\n");
		}

		return buffer.toString();
	}

	/**
	 * Rows follow the order of page.dslist. Each name is resolved against the generator's dslist,
	 * not the page's.
	 */
	public String getAllDsPresentation() {
		boolean flag = false;
		StringBuffer buffer = new StringBuffer();
		Vector vector = page.dslist;

		for (int i = 0; i < vector.size(); i++) {
			buffer.append(getDsPresentation((String) vector.get(i)));

			if (flag)
				break;
		}

		return buffer.toString();
	}

	/*
	 * For Resource
	 */
	public String getAllResPresentation() {
		boolean flag = false;
		StringBuffer buffer = new StringBuffer();
		Vector vector = page.reslist;

		for (int i = 0; i < vector.size(); i++) {
			buffer.append(getResPresentation((String) vector.get(i)));

			if (flag)
				break;
		}

		return buffer.toString();
	}

	public String getDsPresentation(String s) {
		return getDsPresentation(((Ds) dslist.getItemByName(s)));
	}

	/*
	 * For Resource
	 */
	public String getResPresentation(String s) {
		// A name missing from reslist yields null, which the Resource overload turns into an empty
		// string, so that resource produces no row.
		return getResPresentation(((Resource) reslist.getItemByName(s)));
	}

	/*
	 * Generation for Resource
	 */
	public String getResPresentation(Resource resource) {
		// Writes a label cell and a value cell for one resource. The label is always the runtime
		// getResourceLabel tag, so the non-empty check always passes. flag stays false, so no
		// required marker is written. The value comes from getGetResource with the string "true".
		StringBuffer buffer = new StringBuffer();
		boolean flag = false;

		boolean i18n = (Boolean.valueOf(SBMConf.BIZSOLO_I18N_SUPPORT)).booleanValue();

		if (resource == null)
			return "";

		String resLabel = this.getLocalizedResourceLabel(resource.getName());

		/*
		 * Construct the resource labels
		 */
		buffer.append("<td class=\"" + "ApSegDataLabel" + "\">");
		if (resLabel != null && !"".equals(resLabel))
			buffer.append(resLabel);
		if (flag)
			buffer.append("<span class=\"" + "ApRequired" + "\">*</span>");
		buffer.append("</td>\n");

		/*
		 * Construct the presentation string
		 */
		buffer.append("<td class=\"" + "ApSegDataVal" + "\">");
		buffer.append(getGetResource(resource, Boolean.TRUE.toString()));
		buffer.append("</td>\n");

		buffer.append("</tr>\n");

		return buffer.toString();
	}

	/*
	 * Generation for Ds
	 */
	public String getDsPresentation(Ds ds) {
		// Builds one table row for a dataslot: an optional label cell, then a value cell. The
		// editable flag comes from the page, and the required flag comes from whichever format
		// info is chosen.
		StringBuffer buffer = new StringBuffer();
		boolean flag = false;

		// The comparison ignores case, so "javascript" or "JAVASCRIPT" also select the JavaScript
		// document interface.
		boolean useJSInterface = "JavaScript".equalsIgnoreCase(SBMConf.BIZSOLO_DOC_INTERFACE);
		boolean i18n = (Boolean.valueOf(SBMConf.BIZSOLO_I18N_SUPPORT)).booleanValue();

		String dsName = ds.getName();

		// Page-level presentation takes priority; the dataslot's own format info is the fallback,
		// and the fallback is logged at level 1.
		DsFormatInfo dsFormatInfo = page.getFormatInfo(dsName);

		if (dsFormatInfo == null) {
			Log
					.log("No page presentation found for dataslot: " + dsName
							+ " in page " + page.getName()
							+ ". Using default ds presentation", 1);
			dsFormatInfo = ds.getFormatInfo();
		}

		/*
		 * flag is not accessed from ds
		 */
		flag = page.isEditable(dsName);

		/*
		 * required can be reset from page presentation
		 */
		Boolean tempRequired = Boolean.valueOf(dsFormatInfo.getRequired());
		boolean required = tempRequired.booleanValue();

		/* Start the row */
		buffer.append("\n<tr>\n");

		/*
		 * Construct the dataslot labels; not for ds type DOCUMENT when the
		 * javascript interface is used
		 */
		if (("URL".equals(ds.getType()) && flag)
				|| !"DOCUMENT".equals(ds.getType()) || !useJSInterface) {

			// The label cell is omitted only when the type is DOCUMENT and the JavaScript
			// interface is configured, since a URL type already passes the second test. Example: a
			// DOCUMENT dataslot with the interface set to "JavaScript" gets a row with only the
			// value cell.
			String dsLabel;

			// With i18n, a getLabel tag resolves the label at request time. Otherwise the static
			// label from the format info is written, and a null or empty label leaves the cell
			// empty.
			if (i18n) {
				dsLabel = this.getLocalizedLabel(dsName);
			} else {
				dsLabel = dsFormatInfo.getLabel();
			}

			buffer.append("<td class=\"" + "ApSegDataLabel" + "\">");

			if (dsLabel != null && !"".equals(dsLabel))
				buffer.append(dsLabel);

			if (required)
				buffer.append("<span class=\"" + "ApRequired" + "\">*</span>");
			buffer.append("</td>\n");
		}

		/*
		 * Construct the presentation string
		 */
		buffer.append("<td class=\"" + "ApSegDataVal" + "\">");
		// The editable state is passed to getGetDS as the string "true" or "false".
		buffer.append(getGetDS(ds, dsFormatInfo, ((flag) ? Boolean.TRUE.toString() : Boolean.FALSE.toString())));
		buffer.append("</td>\n");

		/*
		 * End the row
		 */
		buffer.append("</tr>\n");

		return buffer.toString();
	}

	/**
	 * Provide the generic buttons (like SUBMIT and custom submits). If there
	 * are no predefined or custom submit buttons, then do not provide the
	 * reset button.
	 */
	public String getButtonInfo(String type) {
		Link link = null;
		StringBuffer buffer = new StringBuffer();

		boolean flag2 = false;

		// In the link-driven part below, editable dataslots decide only whether a reset button is
		// added next to the submit button.
		Vector editableDataslots = this.page.getEditableDataslots();

		buffer.append("\n<table border=0 class=\""
				+ "ApSegDataTbl" + "\">\n");

		/*
		 * Start row
		 */
		if (mode == 2) {

			buffer.append("<tr>\n");

			String buttonLabel;
			String buttonName;

			// START pages get a create button named bizsite_createInstance, and every other type
			// gets complete. With DBG set, a START page also gets the complete button.
			if ("START".equals(type)) {

				buttonLabel = SBMConf.BIZSOLO_LABEL_CREATE;
				buttonName = "bizsite_createInstance";

				if (DBG) {
					/* submit */
					buttonLabel = SBMConf.BIZSOLO_LABEL_COMPLETE;
					buttonName = "bizsite_completeTask";
				}
			} else {
				buttonLabel = SBMConf.BIZSOLO_LABEL_COMPLETE;
				buttonName = "bizsite_completeTask";
			}

			/* start complete button */
			buffer.append("\n");
			buffer.append("<td>");
			buffer.append("<input type=submit name=");
			buffer.append("\"" + buttonName + "\"");
			buffer.append(" value=");
			buffer.append("\"" + buttonLabel + "\"");
			buffer.append(" ONCLICK='clickedButton=this.name;' >");
			buffer.append("</td>\n");

			// START pages add a reset button, plus save and reassign when DBG is set. Other types
			// get save and, when reassignment is mandatory, the reassign controls, which may close
			// this row and open a new one.
			if ("START".equals(type)) {

				/* reset */
				buffer.append("\n");
				buffer.append("<td>");
				buffer.append("<input type=reset name=\""
						+ "SB_Name" + "\" ");
				buffer.append(">");
				buffer.append("</td>\n");

				if (DBG) {
					buffer.append(get_BizSiteButtons()); // will have save and re-assign button
				}
			} else {
				/* save, reassign button */
				buffer.append(get_BizSiteButtons());
			}

			buffer.append("</tr>\n");

			// Without DBG, mode 2 returns here, so page links never become buttons in mode 2.
			if (!DBG) {
				buffer.append("\n</table>\n");
				return buffer.toString();
			}
		}
		/*
		 * End row
		 */

		/*
		 * Print out the custom buttons (links) if present.
		 */
		boolean flag4 = false;

		// Custom SUBMIT links take priority: each one becomes its own submit button, all named
		// SB_Name. With DBG set, the loop and both has-methods examine only the first link.
		if (hasCustomSubmit()) {
			flag4 = true;

			/*
			 * start row
			 */
			boolean i18n = (Boolean.valueOf(SBMConf.BIZSOLO_I18N_SUPPORT)).booleanValue();

			buffer.append("<tr>\n\n");

			NamedObjectList namedobjectlist1 = page.getLinkList();

			for (int i = 0; i < namedobjectlist1.size(); i++) {

				link = (Link) namedobjectlist1.getItem(i);

				if ("SUBMIT".equals(link.getType())) {
					buffer.append("<td>");
					buffer.append("<input type=submit value='");
					// With i18n, the value attribute holds a getLabel tag resolved at request
					// time; otherwise it holds the link text inside single quotes.
					if (i18n) {
						buffer.append("<bizsolo:getLabel type=\""
								+ "LINK" + "\" name=\""
								+ link.getName() + "\" />");
						if (DBG) {
							buffer.append(link.getText());
						}
					} else {
						buffer.append(link.getText());
					}

					buffer.append("'" + " name=\""
							+ "SB_Name"
							+ "\" ONCLICK='clickedButton=\""
							+ "SB_Name" + "\";' >");

					buffer.append("</td>\n");
					buffer.append("\n");
				}

				if (DBG)
					break;
			}
		} else if (hasSubmitButtons()) {
			/*
			 * Print out generic SUBMIT button if no custom SUBMIT buttons are
			 * present.
			 */
			flag2 = true;
			// Reached only when no examined link is SUBMIT but one is UNCONDITION, because a
			// SUBMIT link would already have matched hasCustomSubmit.
			String buttonLabel = SBMConf.BIZSOLO_LABEL_SUBMIT;
			String buttonName = "SB_Name";
			buffer.append("<tr>\n");
			buffer.append("<td>");
			buffer.append("<input type=submit name=");
			buffer.append("\"" + buttonName + "\"");
			buffer.append(" value=");
			buffer.append("\"" + buttonLabel + "\"");

			buffer.append(" ONCLICK='clickedButton=this.name;' >");

			buffer.append("</td>\n");
			buffer.append("\n");
		}

		// A reset button is added only beside a generated submit button, and only when the page
		// has editable dataslots. Example: a page with only an UNCONDITION link and no editable
		// dataslots gets a lone submit button.
		if ((flag2 || flag4) && ((editableDataslots.size() > 0))) {

			buffer.append("<td>");
			buffer.append("<input type=reset name=\""
					+ "SB_Name" + "\" ");
			buffer.append(">");
			buffer.append("</td>\n");
		}

		// If neither kind of submit button was written, no row was opened, so the table closes
		// empty.
		if (flag2 || flag4) {
			buffer.append("\n");
			buffer.append("</tr>\n");
		}

		buffer.append("\n</table>\n");

		return buffer.toString();
	}

	/**
	 * Construct the string to get the resource label during runtime.
	 */
	public String getLocalizedResourceLabel(String resName) {
		// Example: for a resource named Budget on page Review in mode 2, this gives
		// <bizsolo:getResourceLabel name="Budget" wsName="Review" mode="BizSite"/>. Other modes
		// leave out the mode attribute.
		StringBuffer buffer = new StringBuffer();

		buffer
				.append("<bizsolo:getResourceLabel name=\"" + resName
						+ "\" wsName=\"" + this.page.getName() + "\"");

		if (mode == 2) {
			buffer.append(" mode=\"" + "BizSite" + "\"");
		}

		buffer.append("/>");

		return buffer.toString();
	}

	/**
	 * Construct the string to get the dataslot label during runtime.
	 */
	public String getLocalizedLabel(String dsName) {
		// Same pattern as getLocalizedResourceLabel, but uses the getLabel tag keyed by the
		// dataslot name and the page name.
		StringBuffer buffer = new StringBuffer();

		buffer.append("<bizsolo:getLabel name=\"" + dsName + "\" wsName=\""
				+ this.page.getName() + "\"");

		if (mode == 2) {
			buffer.append(" mode=\"" + "BizSite" + "\"");
		}

		buffer.append("/>");

		return buffer.toString();
	}

	/**
	 * Wraps the PAKGetDS commit action in conditional code that runs it only when the workitemName
	 * request parameter is non-null. The emitted expression contains backslash-escaped quotes
	 * around the parameter name.
	 */
	public String getJspForStart() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(getStartIfCode("<%=request.getParameter(\\\"" + BL_WORKITEMNAME
				+ "\\\")!=null %>"));
		startParagraph();

		buffer.append(getActionCode(PAKGETDS, "commit"));
		endParagraph();

		buffer.append(getEndIfCode());

		return buffer.toString();
	}

	/**
	 * Builds the opening form tag with its submit action.
	 */
	private String getFormInfo() {
		boolean flag = false;
		String s1 = "form";

		String s2 = "";

		StringBuffer buffer = new StringBuffer();

		buffer.append("\n");

		String s3 = null;
		// Mode 2 posts to the page's OS name, or to the controller page when DBG is set; other
		// modes post to the controller page. The name is URL-encoded here and later passed through
		// response.encodeURL when the JSP runs, which can add the session id.
		if (flag || (mode == 2)) {
			s3 = URLEncoderX.encode(page.getOSName());
			if (DBG) {
				s3 = URLEncoderX.encode(page.getControllerPage());
			}
		} else {
			s3 = URLEncoderX.encode(page.getControllerPage());
		}

		/*
		 * dynamic set the action to JSP (user code)
		 */
		String s4 = "<%=response.encodeURL(\"" + s3 + "\")%>";
		// The form is named form, which the AlertReassign script addresses as
		// document.forms['form']. onSubmit sets the action and lets the post proceed only when
		// validate() returns true.
		buffer.append("<form method=\"post\" name=\"" + s1 + "\"");
		buffer.append(" onSubmit=\"action='" + s4
				+ "'; return validate();this.onsubmit = new Function('return false');\">");

		return buffer.toString();
	}

	/**
	 * Returns true at the first SUBMIT link; with DBG set, only the first link is examined.
	 */
	private boolean hasCustomSubmit() {
		NamedObjectList namedobjectlist = page.getLinkList();

		for (int i = 0; i < namedobjectlist.size(); i++) {
			Link link = (Link) namedobjectlist.getItem(i);
			if ("SUBMIT".equals(link.getType())) {
				return true;
			}
			if (DBG)
				break;
		}

		return false;
	}

	/**
	 * Returns true if the page has a link of type submit or unconditional dest.
	 */
	private boolean hasSubmitButtons() {
		NamedObjectList namedobjectlist = page.getLinkList();

		for (int i = 0; i < namedobjectlist.size(); i++) {
			Link link = (Link) namedobjectlist.getItem(i);
			String s1 = link.getType();

			if ("SUBMIT".equals(s1)) {
				return true;
			}
			if ("UNCONDITION".equals(s1)) {
				return true;
			}

			if (DBG)
				break;
		}

		return false;
	}

	public String getExtraInfo() {
		boolean flag1 = false;

		StringBuffer buffer = new StringBuffer();
		boolean flag = (Boolean.valueOf(SBMConf.BIZSOLO_WS_CODE)).booleanValue();

		// Mode 2 identifies the page with a single _PageName field. Other modes send the
		// application name, the page file name and activityMode=procReq.
		if (flag1 || (mode == 2)) {
			buffer.append("\n" + "<input type=hidden name=\"_PageName\""
					+ " value=\"" + page.getFileName()
					+ "\"" + ">");
		} else {

			buffer.append("\n" + "<input type=hidden name=\"crtApp\""
					+ " value=\"" + appname + "\""
					+ ">");

			buffer.append("\n" + "<input type=hidden name=\"crtPage\""
					+ " value=\"" + page.getFileName() + "\"" + ">");

			buffer.append("\n" + "<input type=hidden name=\"activityMode\""
					+ " value=\"procReq\"" + ">");
		}

		// When the WS code setting is true, the controller page is also sent as nextPage, encoded
		// at request time.
		if (flag) {
			buffer.append("\n<input type=hidden name=\"nextPage\""
					+ " value=\"<%=response.encodeUrl(\"" + page.getControllerPage()
					+ "\"" + ") %>\">");
		}

		return buffer.toString();
	}
	
	
	/**
	 * Builds a label cell and a cell holding the assignee text field and the reassign submit
	 * button. The button's onclick returns the result of AlertReassign, so it needs the script
	 * that getWorkitemHeader writes for ACTIVITY pages.
	 */
	public String getReassignButton() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<TD CLASS=\"" + "ApSegDataLabel"
				+ "\" WIDTH = '2%' ALIGN='LEFT' NOWRAP>");

		buffer.append(SBMConf.BIZSOLO_LABEL_NEW_ASSIGNEE);
		buffer.append("</td>\n<td>");
		buffer.append("<INPUT TYPE='TEXT' NAME='" + BL_ASSIGNEE_NAME
				+ "' SIZE='20'>");
		buffer.append("<INPUT TYPE='SUBMIT' NAME='"
				+ BL_REASSIGN_BUTTON_NAME + "' " + "MARGIN='1em'"
				+ " VALUE='" + SBMConf.BIZSOLO_LABEL_REASSIGN
				+ "' ONCLICK='clickedButton=this.name; return AlertReassign()'>");

		buffer.append("</td>\n");

		return buffer.toString();
	}
	

	/**
	 * Returns cells for the current button row: always a save button, and reassign controls when
	 * the page requires reassignment.
	 */
	private String get_BizSiteButtons() {
		StringBuffer buffer = new StringBuffer();

		/* save button */
		buffer.append("\n" + "<td><input type=submit value=\""
				+ SBMConf.BIZSOLO_LABEL_SAVE + "\" name=\""
				+ BL_SAVE_BUTTON_NAME + "\" " + "ONCLICK='clickedButton=this.name' >");

		buffer.append("</td>\n\n");

		/* check if re-assign button is applicable */
		if (page.getMandatoryReassign()) {
			// Closes the caller's open row and starts a new one for the reassign controls; the
			// caller still writes the closing tr afterwards.
			buffer.append("</tr>\n\n");
			buffer.append("<br>\n");
			buffer.append("<tr>\n");

			buffer.append(getReassignButton());
		}

		return buffer.toString();
	}

	
	/**
	 * Emits the script that the reassign button calls. It looks up the assignee field by
	 * BL_ASSIGNEE_NAME in the form named form, alerts and focuses the field when it is empty, and
	 * otherwise allows the submit.
	 */
	public String get_alertReassign() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("<SCRIPT LANGUAGE='javascript'>\n");
		buffer.append("<!--\n");
		buffer.append("  function AlertReassign()\n");
		buffer.append("  {\n");
		buffer
				.append("   if (document.forms['form'].elements['"
						+ BL_ASSIGNEE_NAME
						+ "'].value == '' ) {\n");
		buffer
				.append("      alert('Please provide assignee name!');\n");
		buffer
				.append("      document.forms['form'].elements['"
						+ BL_ASSIGNEE_NAME + "'].focus();\n");
		// Returning false makes the button's onclick cancel the reassign submit.
		buffer.append("      return false;\n");
		buffer.append("   } else\n");
		buffer.append("      return true;\n");
		buffer.append("  }\n");
		buffer.append("//-->\n");
		buffer.append("</SCRIPT>\n\n");

		return buffer.toString();
	}
}
