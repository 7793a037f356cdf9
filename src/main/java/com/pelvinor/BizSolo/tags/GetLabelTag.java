/*
 * Writes a localized label to the page for the name given as an attribute, choosing its source by
 * name, type and resource class. doEndTag checks the session bean and the mode, then resolves the
 * user's locale from the bizsite_user property and the request. It loads application label data
 * from AppInfoKeeper in BizSite mode, or from WebAppInfoKeeper with the parent application
 * otherwise. Template, dataslot and link labels come from that data. Other names come from a user
 * bundle loaded through an application class loader, or from the BizSoloResources bundle. A
 * missing label falls back to the name itself.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.ClassLoaderManager;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class GetLabelTag extends TagSupport {
	private static final String baseClass = "com.pelvinor.BizSolo.Server.BizSoloResources";
	private Bean bean = null;
	private String name = null;
	private String wsName = null;
	private String resClass = null;
	/**
	 * These defaults are restored by release, since a container may reuse a tag instance; type
	 * decides the label source and mode decides the application lookup.
	 */
	private String type = "DATASLOT";
	private String mode = "STANDALONE";

	public GetLabelTag() {
	}

	public void release() {
		this.bean = null;
		this.name = null;
		this.wsName = null;
		this.resClass = null;
		this.type = "DATASLOT";
		this.mode = "STANDALONE";
		super.release();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWsName(String wsName) {
		this.wsName = wsName;
	}

	public void setResClass(String resClass) {
		this.resClass = resClass;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int doEndTag() throws JspException {
		HttpSession session = this.pageContext.getSession();

		if ((this.bean = (Bean) session.getAttribute("bean")) == null) {
			throw new JspException(
					"BizSoloBean not found in the session scope");
		}

		// The mode check ignores case, but the BizSite branch below compares exactly, so "bizsite"
		// passes here yet takes the WebAppInfoKeeper path.
		if (!"STANDALONE".equalsIgnoreCase(this.mode)
				&& !"INTERACTION".equalsIgnoreCase(this.mode)
				&& !"SLAVE".equalsIgnoreCase(this.mode)
				&& !"WebApp".equalsIgnoreCase(this.mode)
				&& !"BizSite".equalsIgnoreCase(this.mode)) {
			throw new JspException(
					"Illegal value ("
							+ this.mode
							+ ") for mode. Use "
							+ "WebApp"
							+ ", "
							+ "BizSite"
							+ ", "
							+ "STANDALONE"
							+ ", "
							+ "INTERACTION"
							+ " or " + "SLAVE");
		}

		String appName = this.bean.getPropString("__webAppName");

		// This comparison is case-sensitive, so only the exact DATASLOT type requires a workstep
		// name.
		if ("DATASLOT".equals(this.type) && this.wsName == null) {
			String msg = "Unspecified workstep name. You must specify it when requesting a dataslot label";
			Log.log(msg, Log.ERROR);
			throw new JspException(msg);
		}

		String userName = this.bean.getPropString("bizsite_user");

		if (session.getAttribute("BizLogicSID") != null) {
			Log.log("User information found for username <" + userName + ">.",
					Log.DEBUG);
		}

		Locale userLocale = UserLocaleManager.getUserLocale(userName,
				this.pageContext.getRequest());
		Log.log("Application: <" + appName + ">. Generate label for <"
				+ this.name + "> using locale: " + userLocale.toString(), Log.DEBUG);
		AppInfo appInfo = null;
		String parentApp = null;
		boolean inBizSiteMode = false;
		if ("BizSite".equals(this.mode)) {
			appInfo = AppInfoKeeper.getAppInfo(appName);
			inBizSiteMode = true;
		} else {
			parentApp = this.bean.getPropString("__blParentApp");

			if (parentApp != null) {
				Log.log("Generating labels for private webapp <" + appName
						+ "> with BizLogic parent <" + parentApp + ">", Log.DEBUG);
			}

			appInfo = WebAppInfoKeeper.getAppInfo(appName, parentApp);
		}

		String label = null;
		// The template name is checked first, whatever the type, and with no template label the
		// application name is shown; name must be set, as it is dereferenced here.
		if (this.name.equals("processTemplateLabel_")) {
			label = appInfo.getTemplateLabel(userLocale);
			if (label == null) {
				label = appName;
			}
		} else if (this.type.equals("DATASLOT")) {
			String dataslotLabel = appInfo.getDataslotLabel(this.name,
					this.wsName, userLocale, inBizSiteMode);
			if (dataslotLabel == null || dataslotLabel.length() == 0) {
				dataslotLabel = this.name;
			}

			// Example: name Amount with no stored label gives <Label for="Amount">Amount</Label>.
			StringBuffer dataWorkstepLabel = new StringBuffer();
			dataWorkstepLabel.append("<Label for=\"").append(this.name)
					.append("\">").append(dataslotLabel).append("</Label>");
			label = dataWorkstepLabel.toString();
		} else if (this.type.equals("LINK")) {
			label = appInfo.getLinkLabel(this.name, userLocale);
		} else if (this.resClass != null) {
			label = this.getUserResourceLabel(appName, parentApp,
					this.name, this.resClass, userLocale);
		} else if (this.name.equals("SAVE_LABEL")
				&& session.getAttribute("isAvailable") != null) {
			label = this.getSystemResourceLabel("ASSIGN2ME_LABEL",
					userLocale);
			session.removeAttribute("isAvailable");
		} else {
			label = this.getSystemResourceLabel(this.name, userLocale);
		}

		if (label == null) {
			label = this.name;
		}

		try {
			JspWriter out = this.pageContext.getOut();
			out.write(label);
		} catch (IOException e) {
			Log.log("Label for " + this.name + " was not output properly.", Log.WARN);
		}

		return EVAL_PAGE;
	}

	/**
	 * A missing bundle is an error, but a missing key gives null so doEndTag falls back to the
	 * name.
	 */
	private String getSystemResourceLabel(String key, Locale userLocale)
			throws JspException {
		ResourceBundle bundle = null;

		try {
			bundle = ResourceBundle.getBundle(
					"com.pelvinor.BizSolo.Server.BizSoloResources", userLocale);
		} catch (MissingResourceException e) {
			String[] messageArgs = new String[] {
					"com.pelvinor.BizSolo.Server.BizSoloResources",
					userLocale.toString() };
			throw new JspException("Unable to find resource file : "
					+ messageArgs[0] + " ; current Locale is : "
					+ messageArgs[1]);
		}

		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	private String getUserResourceLabel(String appName, String parentApp,
			String key, String baseName, Locale userLocale)
			throws JspException {
		ResourceBundle bundle = null;
		Vector vCP = new Vector();
		// Example: appName Orders with no BIZSOLO_ROOT/Orders directory searches
		// SBM_WEBAPPDIR/ebmsapps/<parent>/webapp/Orders/WEB-INF/classes, then
		// SBM_WEBAPPDIR/BizSolo/common/classes.
		String sWebAppClass = SBMConf.BIZSOLO_ROOT + "/" + appName;
		File fClass = new File(sWebAppClass);

		// Use the application's own directory when present, otherwise the
		// private webapp classes and the shared BizSolo classes.
		if (fClass.exists()) {
			vCP.add(fClass);
		} else {
			String privateClassPath = SBMConf.SBM_WEBAPPDIR + "/ebmsapps/"
					+ parentApp + "/webapp/" + appName + "/WEB-INF/classes";
			String classPath = SBMConf.SBM_WEBAPPDIR
					+ "/BizSolo/common/classes";
			vCP.add(new File(privateClassPath));
			vCP.add(new File(classPath));
		}
		// The loader is obtained per application name from ClassLoaderManager, given this class's
		// loader and the directories above, and the bundle named by resClass is searched through
		// it.
		final ClassLoader cl = ClassLoaderManager.getLoader(appName, this.getClass()
				.getClassLoader(), vCP);

		try {
			bundle = ResourceBundle.getBundle(baseName, userLocale, cl);
		} catch (MissingResourceException e) {
			String[] messageArgs = new String[] {
					baseName,
					userLocale.toString() };
			throw new JspException("Unable to find resource file : "
					+ messageArgs[0] + " ; current Locale is : "
					+ messageArgs[1]);
		}

		// Same rule as the system bundle: a missing key means null, not an error.
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
