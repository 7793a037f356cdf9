/*
 * Custom JSP tag that writes a localized resource label. At its end tag it reads the web
 * application name and user from the session attribute "bean", resolves the user's locale, looks
 * the label up in the application's AppInfo and writes it to the page, falling back to the raw
 * name. The container sets name, resClass and mode before doEndTag, and release restores their
 * defaults between uses.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ResourceLabelTag extends TagSupport {

    /* remove all references */
    public void release() {
        bean = null;
        name = null;
        resClass = null;
        // Reset to the same default as the field initializer, so a reused instance does not keep
        // an earlier page's mode.
        mode = "WebApp";
        super.release();
    }

    private Bean bean;

    private String name = null;

    private String resClass = null;

    /**
     * Only the exact, case-sensitive value "BizSite" selects AppInfoKeeper; any other value,
     * including this default, takes the WebAppInfoKeeper branch.
     */
    private String mode = "WebApp";

    /* Set the name for the label **/
    public void setName(String name) {
        this.name = name;
    }

    public void setResClass(String resClass) {
        this.resClass = resClass;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int doEndTag() throws JspException {
        
    	// Fetch the bean, webappname and username from the session bean
        HttpSession session = pageContext.getSession();
        bean = (Bean) session.getAttribute("bean");
        // Without the session bean there is no application name or user, so the tag fails the page
        // instead of writing anything.
        if (bean == null)
            throw new JspException(
                "BizSoloBean not found in the session scope");
        String webappname = (String) bean.getPropString("__webAppName");
        String username = bean.getPropString("bizsite_user");
        
        // some kind of debug message
        if (session.getAttribute("BizLogicSID") != null)
            Log.log("User information found for username <" + username
                    + ">.", 1);
        
        // fetch the user's locale from UserLocaleManager
        Locale userLocale = UserLocaleManager.getUserLocale(username,
                pageContext.getRequest());
        
        // some kind of debug message
        Log.log("Application: <" + webappname + ">. Generate label for <"
                + name + "> using locale: " + userLocale.toString(),
                1);

        Object[] valueArgs = null;
        String[] messageStyle = null;
        int style = 0;      	
        AppInfo appInfo;
        
        /* If mode is "BizSite", use AppInfoKeeper to read webappname information
         * else, it would use WebappInfoKeeper to read the same 
         */        
        if ("BizSite".equals(mode))
            appInfo = AppInfoKeeper.getAppInfo(webappname);
        else {
            String parentWebAppName = (String) bean.getPropString("__blParentApp");
            // Null when the webapp has no BizLogic parent; it is still passed to WebAppInfoKeeper,
            // and only the log line is skipped.
            if (parentWebAppName != null)
                Log.log("Generating labels for private webapp <"
                        + webappname + "> with BizLogic parent <"
                        + parentWebAppName + ">", 1);
            appInfo = WebAppInfoKeeper.getAppInfo(webappname,
                    parentWebAppName);
        }

        // Example: if name is "orderTotal" and no label exists for the user's locale, the page
        // shows "orderTotal".
        String label = appInfo.getResourceLabel(name, userLocale);
        
        // if no corresponding label found
        if (label == null)
        	// output the name itself
            label = name;

        try {
            pageContext.getOut().write(label);
        } catch (IOException ioe) {
            Log.log("Label for " + name + " was not output properly.",
                    3);
        }

        return EVAL_PAGE;
    }

}
