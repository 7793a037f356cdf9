/*
 * Renders a numeric field for a named resource, built by a BSDouble from the resource's default
 * value. doStartTag checks the session and then fills presentationArgs with styling, validation,
 * sizing and permission settings, the user's locale and an AppInfo chosen by mode. doEndTag reads
 * that AppInfo back out of presentationArgs, so doStartTag must run first on the same instance.
 * doEndTag then sets the resource's default value on the BSDouble and writes the presentation it
 * returns. Any failure in that step is logged and rethrown as a JspException.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSDouble;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.common.appinfo.AppInfoKeeper;
import com.pelvinor.common.appinfo.WebAppInfoKeeper;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p> Resource presentation tag.
 *
 */
public class ResourcePresentationTag extends TagSupport {

   /**
    * These are the defaults for the size and maxlength arguments; setSize and setMaxlength keep
    * them when given null or empty text.
    */
   private final static String TEXT_FIELD_SIZE = "20";
   private final static String TEXT_FIELD_MAX_LENGTH = "20";
   /**
    * Any mode other than BizSite, including this default, resolves AppInfo through
    * WebAppInfoKeeper together with the parent application.
    */
   private final static String APPLICATION_MODE = "STANDALONE";
   private final static String EMPTY_STRING="";  
   
   private Bean bean = null;
   /**
    * Created once in the constructor and emptied in release, so the map is reused across uses of
    * the tag; doStartTag puts its keys again on each start.
    */
   private Hashtable presentationArgs = null;
   private String name = null;
   private String wsName = null;
   private String styleClass=null;
   /**
    * Booleans are kept as text. doEndTag parses writePerm with the Boolean constructor, so any
    * text other than true (in any case) counts as false.
    */
   private String writePerm = Boolean.TRUE.toString();
   private String required = Boolean.FALSE.toString();
   private String label = EMPTY_STRING;
   private String size = TEXT_FIELD_SIZE;
   private String maxlength = TEXT_FIELD_MAX_LENGTH;
   private String mode=APPLICATION_MODE;
   
   public void release() {
      bean=null;
      presentationArgs.clear();
      name=null;
      styleClass=null;
      writePerm = Boolean.TRUE.toString();
      required = Boolean.FALSE.toString();
      label = EMPTY_STRING;
      size = TEXT_FIELD_SIZE;
      maxlength = TEXT_FIELD_MAX_LENGTH;
      mode=APPLICATION_MODE;
      super.release();
   }

   public ResourcePresentationTag(){
      presentationArgs=new Hashtable();
   }

   public void setName(String val) {
      this.name = val;
   }
   
   public void setWsName(String val) {
       this.wsName = val;
    }

   public void setStyleClass(String val) {
      this.styleClass = val;
   }

   public void setWritePerm(String val) {
      this.writePerm = val;
   }

   /**
    * Sets required value to true or false 
    * @param val
    */   
   public void setRequired(String val) {
      this.required = val;
   }

   /**
    * Sets the column/row html field label.
    * @param val
    */   
   public void setLabel(String val) {
      if (val != null && val.length()!=0)
         this.label = val;
   }

   /**
    * Sets the column/row html field length.
    * @param val
    */   
   public void setSize(String val) {
      // Null or empty text is ignored, so setSize("") leaves size at 20.
      if (val != null && val.length()!=0)
         this.size = val;
   }

   /**
    * Sets the column/row html length limit.
    * @param val
    */   
   public void setMaxlength(String val) {
      if (val != null && val.length()!=0)
         this.maxlength = val;
   }
   
   public void setMode(String val) {
      if (val != null && val.length()!=0)
         this.mode = val;
   }   

   public int doStartTag()throws JspException{
      
      HttpSession s=pageContext.getSession();
      
      // A session that is new for this request is reported as expired, which stops the page before
      // any lookup.
      if(s.isNew())
         throw new JspException("HTTP session expired. Please restart application.");
         
      bean=(Bean)s.getAttribute("bean");
       
      if(bean==null)
         throw new JspException("BizSoloBean not found in the session scope");          
       
      String appThemeBase="/sbm/bpmportal/css/"+SBMConf.BPMPORTAL_APPLICATION_THEME;


      if(styleClass != null)
          presentationArgs.put("styleClass",styleClass);
      
      presentationArgs.put("appThemeBase",appThemeBase);
      presentationArgs.put("required",required);
      // The validation type is always double, to match the BSDouble built in doEndTag.
      presentationArgs.put("validationType","double");
      presentationArgs.put("label",label);
      presentationArgs.put("size",size);
      presentationArgs.put("maxlength",maxlength);
      presentationArgs.put("writePerm",writePerm);
      
      String username=bean.getPropString("bizsite_user");       
          
      Log.log("User information found for username <"+username+">.",Log.DEBUG);
          
      Locale locale=BizSoloUtil.getUserLocale(username,bean,pageContext.getRequest(),s);
      
      presentationArgs.put("locale",locale);       
       
      String appName=bean.getPropString("__webAppName");       

      AppInfo appInfo = ("BizSite".equals(mode)) ? 
                        AppInfoKeeper.getAppInfo(appName): WebAppInfoKeeper.getAppInfo(appName, bean.getPropString("__blParentApp"));
      
      presentationArgs.put("appInfo",appInfo);
      
      return Tag.SKIP_BODY;
   }   

   public int doEndTag()throws JspException{
       
      HttpSession s=pageContext.getSession();
      
      if(s.isNew())
         throw new JspException("HTTP session expired. Please restart application.");
         
      bean=(Bean)s.getAttribute("bean");
       
      if(bean==null)
         throw new JspException("BizSoloBean not found in the session scope");          

      BSObject obj = new BSDouble();
      // The field is named resources. plus the resource name, so a resource called cpu gives a
      // field named resources.cpu, while the label uses the bare name.
      obj.setName("resources."+name);       
      obj.setLabel(name);   
      JspWriter out = pageContext.getOut();
      
      try{
        AppInfo appInfo=(AppInfo)presentationArgs.get("appInfo");
        String value = appInfo.getResourceDefaultValue(name,wsName);
        // Double.valueOf parses the default value text; a null or non-numeric value throws, and
        // the catch below turns that into a JspException.
        obj.setValue(Double.valueOf(value));  
        String pres = obj.getPresentation
                      (
                         new Boolean(writePerm).booleanValue(),
                         presentationArgs
                      );
        
        // A null presentation writes nothing instead of the text null.
        if (pres == null) pres=EMPTY_STRING;
        
        out.write(pres);        
      }
      catch(Exception ex){
         Log.log(ex.getMessage(),ex);
         throw new JspException(ex.getMessage());
      }
      return EVAL_PAGE;
   }
}
