/*
 * Writes a localized resource label when the tag ends, looked up in application information chosen
 * by the mode attribute. The session bean gives the application name and the user, and from these
 * the user's locale is resolved. In BizSite mode the AppInfo comes from AppInfoKeeper by name
 * alone. In any other mode, including the default WebApp, it comes from WebAppInfoKeeper together
 * with the parent application. If no label is found, the name attribute is written instead.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p> Resource label tag.
 * 
 */

public class ResourceLabelTag extends TagSupport {

    /**
     * Set from the session on each doEndTag and cleared in release.
     */
    private Bean bean;
    private String name;
    private String resClass;
    private String mode = "WebApp";
    private String wsName;
    
    public void release(){
        this.bean=null;
        this.name=null;
        this.resClass=null;
        this.mode="WebApp";        
        this.wsName=null;
        super.release();
    }
    
    public void setName(String val){ name=val; }

    public void setResClass(String val){ resClass=val; }
    
     public void setMode(String val){ mode=val; }  

    public void setWsName(String val){ wsName=val; }
    
     /**
      * Generates resource labels using a locale made from the information 
      * from the session scope.
      */
     
    public int doEndTag()throws JspException{
      
       HttpSession s=pageContext.getSession();
       bean=(Bean)s.getAttribute("bean");
       
       if(bean==null)
          throw new JspException("BizSoloBean not found in the session scope");          

       String appName=bean.getPropString("__webAppName");
       String username=bean.getPropString("bizsite_user");       
          
       // This only logs; the locale below is resolved whether or not the attribute exists.
       if(s.getAttribute("BizLogicSID") != null)
          Log.log("User information found for username <"+username+">.",Log.DEBUG);
          
       // The locale is built from the user name, the bean, the request and the session together.
       Locale myLocale=BizSoloUtil.getUserLocale(username,bean,pageContext.getRequest(),s);   
       
       Log.log("Application: <"+appName+">. Generate label for <"
              +name+"> using "+"locale: "+myLocale.toString(),Log.DEBUG);
              
       AppInfo appInfo = null;
       String parentApp=null;
       boolean mandatoryLabel=false;
       
       if("BizSite".equals(mode)){
          appInfo = AppInfoKeeper.getAppInfo(appName);
          mandatoryLabel=true;
       }
       else {
          parentApp=bean.getPropString("__blParentApp");
          
          if(parentApp !=null)
             Log.log("Generating labels for private webapp <"
                     +appName+"> with BizLogic parent <"
                     +parentApp+">",Log.DEBUG);
          
          appInfo = WebAppInfoKeeper.getAppInfo(appName,parentApp);
       }

       String label=appInfo.getResourceLabel(name,myLocale); 
       
       // Default to using label key as label value.
       if(label==null)
          label=name;     
       
       try {
          JspWriter out = pageContext.getOut();
          out.write(label);
       } catch (IOException ioe) { 
          // A write failure is logged as a warning and the tag still returns EVAL_PAGE, so the
          // rest of the page renders.
          Log.log("Label for "+name+" was not output properly.",Log.WARN);
       }
       return EVAL_PAGE;
    }
}
