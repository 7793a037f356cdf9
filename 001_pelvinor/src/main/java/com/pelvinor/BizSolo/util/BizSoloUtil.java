/*
 * Static helpers for BizSolo pages. They match performer names using the case-sensitivity setting
 * in SBMConf and build the div and script snippets a page embeds. They also wrap an XMLObject's
 * content in a FileBean for upload, and resolve a request's locale, document server zone and
 * session cache id. compareDelegateUser relies on comparePerformer, and getEventsHtml and
 * getDocServerZone rely on isEmpty.
 */
package com.pelvinor.BizSolo.util;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.util.ServletUtil;
import com.pelvinor.sbm.bpmportal.fileUpload.bean.FileBean;
import com.pelvinor.sbm.bpmportal.util.PortalConstants;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BizSoloUtil {
	//Constants
	public static final String EDIT_DECIMAL_DS = "editDecimalDataslot";
	public static int guard = 0;

	/**
	 * The comparison is case-sensitive only when the setting is exactly "true"; any other value,
	 * including null, uses equalsIgnoreCase. perf1 must not be null.
	 */
	public static boolean comparePerformer(String perf1, String perf2){
		if("true".equals(SBMConf.SBM_USERMANAGER_CASESENSITIVE)){
			return perf1.equals(perf2);
		} else {
			return perf1.equalsIgnoreCase(perf2);
		}		
	}

	/**
	 * Stops at the first entry that matches. A null or empty list, or a null or empty performer,
	 * gives false. Each entry is cast to String.
	 */
	public static boolean compareDelegateUser(List delegatedList,
			String performer) {
		boolean isValidDelegateUser = false;
		if (delegatedList != null && !delegatedList.isEmpty()) {
			if (performer != null && performer.length() > 0) {
				for (Object delegatedUser : delegatedList) {
					isValidDelegateUser = comparePerformer(performer, (String) delegatedUser);
					if ((isValidDelegateUser) || (guard != 0))
						break;
				}
			}
		}
		return isValidDelegateUser;
	}
	
	/**
	 * Returns an empty div plus a script that calls fileUploadUtil on Ext.onReady with the
	 * arguments in this order. The div id is "fileEnclPanel_" plus the dataslot name, e.g.
	 * fileEnclPanel_invoice.
	 */
	public static String getPresentation(String pName, String pVersion, String strDataslotName, 
			String strSuperDoc, String strDocument, boolean bMultiple, 
			long nMaxAllowedFiles, String attachmentFolder, boolean bDeleteRow, String refresh)
	{
		StringBuilder fileUploadScript = new StringBuilder();
		String strDivId= "fileEnclPanel_" + strDataslotName;
		if(strDocument == null)
			strDocument= "";
		
		// no limit on the number of files without a document
		if(PortalUtil.isEmpty(strDocument))
			nMaxAllowedFiles= -1L;
		
		fileUploadScript.append("\n<div id =\"" + strDivId + "\" name =\"" +strDivId + "\"></div>");
		fileUploadScript.append("\n<script language=\"JavaScript\">");
		fileUploadScript.append("\nExt.onReady(function(){");
		fileUploadScript.append("fileUploadUtil(\"" +pName + "\", \"" +pVersion +"\",\"" +strDataslotName +"\",\"" +strDocument +"\"," +bMultiple + ",\"" 
								+nMaxAllowedFiles +"\", \"" +attachmentFolder + "\", \"" + PublicResources.DOC_TYPE.XML + "\"," +bDeleteRow +",\"" +strSuperDoc +"\",\"" +refresh+ "\");");
		fileUploadScript.append("});");
		fileUploadScript.append("</script>");
		return fileUploadScript.toString();
	}
	
	/**
	 * size is the content's byte count in the platform default charset. When the content is null,
	 * size is 0 and the bytes are null.
	 */
	public static FileBean prepareFileBean(XMLObject thisObj, String appName,
			String attachmentFolder, String comment) {
		String xmlContent = thisObj.getContent();
		byte jsonBytes[] = null;
		long size = 0l;
		if (xmlContent != null) {
			jsonBytes = xmlContent.getBytes();
			size = jsonBytes.length;
		}
		FileBean fileBean = new FileBean(thisObj.getDocName(), size, "XML",
				"XML", appName, attachmentFolder, jsonBytes, null, comment);
		return fileBean;
	}
	
	/**
	 * A bizManage bean with a non-empty name supplies the locale. With no session, no bean, an
	 * empty name or a null bean locale, the browser locale is used.
	 */
	public static Locale getLocale(HttpServletRequest request) {
		Locale locale = null;
		HttpSession session = SessionManagement.getSession(request);
		if (session != null) {
			BizManageBean bizMgrBean = (BizManageBean) session
					.getAttribute("bizManage");
			if ((bizMgrBean != null) && (!PortalUtil.isEmpty(bizMgrBean.getName()))) {
				locale = bizMgrBean.getLocale();
			}
		}
		if(locale == null){
			locale = UserLocaleManager.getBrowserLocale(request);
		}
		return locale;
	}
	
	/**
	 * Method to build html for events map
	 */
	public static String getEventsHtml(Map<String,String> eventsMap){
		StringBuilder strBuilder = new StringBuilder();
		if(eventsMap != null && !eventsMap.isEmpty()){
			for(Map.Entry<String, String> entry: eventsMap.entrySet()){
				String event = entry.getKey();
				String functionName = entry.getValue();
				// Entries whose key or value is blank after trimming are skipped. For example,
				// {onLoad=init} yields ' onLoad="init()" ', with a space before and after.
				if(!isEmpty(event) && !isEmpty(functionName) && strBuilder != null){
					strBuilder.append(" ");
					strBuilder.append(event); // onLoad
					strBuilder.append("="); 
					strBuilder.append("\"" + functionName + "()\" "); // fnName()
				}
				if(guard != 0) break;
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Check whether the given string is empty or null
	 */
	public static boolean isEmpty(String str){
		return str == null || str.trim().length() == 0;
	}
	/*
	 * Utility method to get the document server zone id
	 */
	public static String getDocServerZone(HttpServletRequest req, String tradingPartnerId){
		String zoneId = SBMConf.SBM_DOCSERVER_ZONE;
		//Replace Productcontext when PCT is being used.
		if(ServletUtil.isPCTLogin(req)){
			// Only the first occurrence is replaced, and replaceFirst reads the SBM context as a
			// regular expression.
			zoneId= zoneId.replaceFirst(PortalConstants.ProductContext.SBM.getContext(), PortalConstants.ProductContext.PCT.getContext());
		}
		if(!isEmpty(tradingPartnerId)){
			//Use a subfolder of the zone for the given id.
			zoneId += "/" + tradingPartnerId;
		}
		return zoneId;
	}	
	
	/**
	 * The "sessionId" attribute takes precedence over the container's id. session must not be
	 * null.
	 */
	public static String getCacheId(HttpSession session)
	{
		String cacheId = (String) session.getAttribute("sessionId");
		if (cacheId == null) cacheId = session.getId();
		return cacheId;
	}
}
