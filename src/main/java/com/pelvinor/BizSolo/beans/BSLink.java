/*
 * Stores a submitted link value and renders a query URL built from wdata: startPage followed by
 * the activityMode, crtApp, crtPage, SB_Name and fiid parameters.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class BSLink extends BSObject {

	public BSLink() {
		super();
		setType("LINK");
	}

	public com.pelvinor.BizSolo.beans.BSObject doReqProcessing(
			HttpServletRequest req) throws Exception {
		// A missing parameter keeps the previous value.
		String value = BizSoloAPI.getUTFString(req, getName());
		try {
			if (value != null) {
				setValue(value);
			}
		} finally {
		}
		return this;
	}// end-doReqProcessing

	public String getPresentation(boolean html, Hashtable wdata) {
		String name = getName();
		String startPage = (String) wdata.get("startPage");
		String taskMode = (String) wdata.get("activityMode");
		String appName = (String) wdata.get("SBName");
		String activeApp = (String) wdata.get("crtApp");
		String activePage = (String) wdata.get("crtPage");
		String fiid = (String) wdata.get("fiid");
		StringBuffer sb = new StringBuffer();
		// The stored value and the html flag do not affect the result. Entries from wdata are
		// appended as they are, and a missing entry appears as the text null, for example
		// activityMode=null.
		sb.append(startPage).append("?");
		sb.append("activityMode=").append(taskMode);
		sb.append("&crtApp=").append(activeApp);
		sb.append("&crtPage=").append(activePage);
		sb.append("&SB_Name=").append(appName);
		sb.append("&fiid=").append(fiid);
		return sb.toString();
	}// end-getPresentation

}// end-Class-BSLink
