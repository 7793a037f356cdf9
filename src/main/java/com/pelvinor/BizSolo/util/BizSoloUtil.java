/*
 * Static helpers for BizSolo pages. They compare users under the configured case sensitivity and
 * build file-upload HTML and JavaScript with escaped string arguments. They also resolve locales
 * and document-server paths, render event attributes, build XML FileBeans and close JDBC
 * resources.
 */
package com.pelvinor.BizSolo.util;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.util.ServletUtil;
import com.pelvinor.sbm.bpmportal.fileUpload.bean.FileBean;
import com.pelvinor.sbm.bpmportal.util.PortalConstants;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.bpmportal.web.SessionManagement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class BizSoloUtil
{
	
	/**
	 * sessionUser must not be null. Case-sensitive matching is used only when the configuration
	 * value is exactly "true".
	 */
	public static boolean comparePerformer(String sessionUser, String performer)
	{
		if ("true".equals(SBMConf.SBM_USERMANAGER_CASESENSITIVE))
		{
			return sessionUser.equals(performer);
		}
		else
		{
			return sessionUser.equalsIgnoreCase(performer);
		}
	}

	public static final String EDIT_DECIMAL_DS = "editDecimalDataslot";
	
	/*
	 * Compare the login user is delegated user of task (work item), if any, then return true else false.
	 */
	public static boolean compareDelegateUser(List delegateUsersList, String sessionUser)
	{
		boolean isDelegatedUser = false;
		
		// A null or empty list, or a null or empty user, gives false without any comparison.
		if (delegateUsersList != null && !delegateUsersList.isEmpty() && sessionUser != null && sessionUser.length() > 0)
		{
			Iterator delegateUsersItr = delegateUsersList.iterator();
			String delegateUser = null;
			while (delegateUsersItr.hasNext())
			{
				// Elements are cast to String; the loop stops at the first delegate matching under
				// comparePerformer's case rule.
				delegateUser = (String) delegateUsersItr.next();
				isDelegatedUser = comparePerformer(sessionUser, delegateUser);
				if (isDelegatedUser)
				{
					break;
				}
			}
		}
		return isDelegatedUser;
	}


    public static String getPresentation(final String ptName,final String piName,final String dsName,
          final String fiid,final String fileName, final boolean isEditable,long xmlid,
          final String appType, final boolean required,final String instanceId) 
    {
        final String divName = "fileEnclPanel_";
        String divNameId = divName + dsName;
        String fileNameXML = fileName;
        if (fileNameXML == null) fileNameXML = "";
        StringBuilder sb = new StringBuilder();
        // A null file name counts as empty, and then the xml id sent to the script is -1.
        if(PortalUtil.isEmpty(fileNameXML)) xmlid = -1; // Set to -1 when there is no file yet
        sb.append("\n<div id =\"" + divNameId + "\" name =\"" + divNameId + "\"></div>");
        sb.append("\n<script language=\"JavaScript\">");
        sb.append("\nExt.onReady(function(){");
        // Strings are escaped; isEditable, required and xmlid are booleans or a long and are
        // written as they are.
        sb.append("fileUploadUtil(\"" + escapeJsString(ptName) + "\", \"" + escapeJsString(piName) + "\",\"" + escapeJsString(dsName) + "\",\""
                + escapeJsString(fileNameXML) + "\"," + isEditable + ",\"" + xmlid + "\", \"" + escapeJsString(appType) + "\", \""+PublicResources.DOC_TYPE.XML+"\"," + required + ",\"" + escapeJsString(fiid) + "\",\"" + escapeJsString(instanceId) +  "\");");
        sb.append("});");
        sb.append("</script>");
        return sb.toString();
    }

    private static String escapeJsString(final String value)
    {
        // String.valueOf turns null into the text "null".
        final String s = String.valueOf(value);
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            final char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20
                    || c == (char) 0x2028 || c == (char) 0x2029)
            {
                out.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }
    
  
    /**
    *  This method is used to prepare the FileBean Object 
    * @param xmlObj the XMLObject object (not null)
    * @param refKey the refKey
    * @param appType the appType
    * @param instanceId the instanceId passed to the FileBean, may be null
    * @return FileBean the FileBean object
    */
    public static FileBean prepareFileBean(final XMLObject xmlObj, final String refKey, final String appType,
    		final String instanceId )
    {
        String content = xmlObj.getContent();
        long fileSize = 0;
        byte[] xmlContent = null;
        if (content != null)
        {
            // getBytes uses the platform default charset, so the size is the byte count; null
            // content gives size 0 and no bytes.
            xmlContent = content.getBytes();
            fileSize = xmlContent.length;
        }       
        final FileBean fileBean = new FileBean(xmlObj.getDocName(), fileSize, "XML", "XML", refKey,
                     appType,xmlContent,null,instanceId);
        return fileBean;
    }   

	public static Locale getLocale(final HttpServletRequest request) 
	{
		Locale locale = null;
		// Without a session the result is null.
		HttpSession session = SessionManagement.getSession(request);
		if (session != null)
		{
			BizManageBean bizManage = 
				(BizManageBean) session.getAttribute("bizManage");
			// A BizManage bean with a non-empty name supplies the locale; otherwise the browser
			// locale is taken with the session's "bean".
			if (bizManage != null && !PortalUtil.isEmpty(bizManage.getName()))
			{	
				locale = bizManage.getLocale();
			}
			if (locale == null && session != null)
			{
				locale = UserLocaleManager.getBrowserLocale((Bean) session.getAttribute("bean"),request);
			}
		}
		return locale;
	}
	
	public static String getEventsHtml(Map<String, String> events)
	{
		StringBuilder sb = new StringBuilder();
		if (events != null && !events.isEmpty())
		{
			Set<Map.Entry<String,String>> eMap = events.entrySet();			
			for (Map.Entry<String,String> entry: eMap) 
			{
				String eventName = entry.getKey();
				String eventHandler = entry.getValue();
				// Only entries with non-blank name and handler are written; {"onclick":"doIt"}
				// gives ` onclick="doIt()" `, in map iteration order.
				if(!isEmpty(eventName)&& !isEmpty(eventHandler)&& sb!=null)
				{
					sb.append(" ");
					sb.append(eventName);
					sb.append("=");
					sb.append("\""+eventHandler+"()\" ");
				}
			}
		}
		return sb.toString();
	}
	
	public static boolean isEmpty(String value)
	{
		// Whitespace-only strings count as empty.
		if (value == null || value.trim().length() == 0) 
		{
			return true;
		}
		return false;
	}
	
	
	 /**
     * This method returns the docServerZone for the specified servlet name
     * @return String dcoServerZone
     */
  public static String getDocServerZone(HttpServletRequest request, String servletName) 
  {  
  	String docServerZone = SBMConf.SBM_DOCSERVER_ZONE;  	
    //Handle DocServerZone when PCT context included
    if(ServletUtil.isPCTLogin(request))
    {        
      // On a PCT login the first occurrence of the SBM context is replaced with the PCT context;
      // replaceFirst reads the SBM context as a regular expression.
      docServerZone =docServerZone.replaceFirst(PortalConstants.ProductContext.SBM.getContext(), PortalConstants.ProductContext.PCT.getContext());        
    }    
    
    if(!isEmpty(servletName))
    {
    	// A blank servlet name leaves the zone without a trailing path segment.
    	docServerZone += "/" + servletName;
    }
   
    return docServerZone;
  }
  
  public static String getCacheId(HttpSession sess)
	{
		// The "sessionId" attribute takes precedence; the container session id is the fallback.
		String result=(String)sess.getAttribute("sessionId");
		if(result==null)
			result = sess.getId();
		return result;
	}
  /**
   * To get the USER LOCALE
   */
  public static Locale getUserLocale(String username, Bean bean, ServletRequest request, HttpSession session)
	   {
	      Locale locale = null;
	           
	      	// A blank user name gives the browser locale; otherwise the SBM user locale is looked
	      	// up by the portal session id.
	      	if(username == null || username.trim().length()==0)
	      	{
	      	     //get locale from request
	      		locale = UserLocaleManager.getBrowserLocale(bean, request);
	      	}
	      	else
	      	{
	      		locale = UserLocaleManager.getSBMUserLocale(PortalUtil.getSessionId(session));
	      	}      
	      
	      return locale;
	   }
  
	/**
	 * Closes in order result set, statement, connection; nulls are skipped, and a failing close is
	 * ignored so the later ones still run.
	 */
	public static void closeResources(ResultSet rs,Statement stmt,Connection conn){
		if (rs!=null){
			try{
				rs.close();
			}catch(Throwable t){/*ignore*/}
		}
		if (stmt!=null){
			try{
				stmt.close();
			}catch(Throwable t){/*ignore*/}
		}
		if (conn!=null){
			try{
				conn.close();
			}catch(Throwable t){/*ignore*/}
		}
	}
}
