/*
 * Writes the default value of a named resource, taken from the AppInfo that AppInfoKeeper holds
 * for the web application named in the session bean. The wsName attribute is passed to that lookup
 * along with the name. With no name set, the tag only logs a warning and writes nothing. It never
 * evaluates a body.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.util.NLog;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ResourceValueTag extends TagSupport{

    private String name = null; // attribute 
    private String wsName = null; // attribute 
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setWsName(String name){
        this.wsName = name;
    }
    
    public String getName(){
        return this.name;
    }
    
    public String getWsName(){
        return this.wsName;
    }
    
    public int doStartTag()throws JspException{
        
        NLog.bsl.debug("<bizsolo:resourceValue>  begin doStartTag()" );
        HttpSession session = pageContext.getSession();
        Bean bean = (Bean)session.getAttribute("bean");
        
        // This branch runs only when name is null, so the warning always shows null as the
        // resource.
        if (name == null)
        {
           NLog.bsl.warn("<bizsolo:resourceValue>  resource, "+name+", not found.");
           return SKIP_BODY;
        }
        
        if (NLog.bsl.isDebugEnabled())
        {
           NLog.bsl.debug("<bizsolo:resourceValue>  resource name: "+name);
           NLog.bsl.debug("<bizsolo:resourceValue>  bean contents: "+String.valueOf(bean));
        }

        JspWriter out = pageContext.getOut();
        
        try
        {
           String appName=bean.getPropString("__webAppName");       
              
           AppInfo appInfo = AppInfoKeeper.getAppInfo(appName);
           String value = appInfo.getResourceDefaultValue(name,wsName);
           NLog.bsl.debug("<bizsolo:resourceValue>  end doStartTag()");
           // String.valueOf writes a null default value as the text null instead of failing.
           out.write(String.valueOf(value));
        }
        catch (IOException ioe)
        {
           // A write failure becomes a JspException that carries only the IOException's message.
           throw new JspException(ioe.getMessage());
        }
        
        NLog.bsl.debug("<bizsolo:resourceValue>  end doStartTag()" );
        
        return SKIP_BODY;
        
    }

    public void release() {
        super.release();
        this.name = null ;
        this.wsName = null;
    }
}
