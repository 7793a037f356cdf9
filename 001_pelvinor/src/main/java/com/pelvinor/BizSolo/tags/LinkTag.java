/*
 * Emits stylesheet link elements into the page when the tag closes. It writes three theme
 * stylesheets (the default CSS, jscalendar.css and businessobjects.css) under the request's theme
 * path, then Ext JS styling chosen by the extJsVer attribute. The setters fill the attributes
 * before doEndTag runs, and release clears them so a reused handler starts empty. All the markup
 * is built in one buffer and written in a single call.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.util.ServletUtil;
import com.pelvinor.sbm.bpmportal.util.DataUtil;
import com.pelvinor.sbm.bpmportal.util.PortalConstants;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class LinkTag extends TagSupport {

   private Bean bean;
   private String rel;
   private String href;
   private String style;
   private String extJsVer;
   
   public void setRel(String rel) {
      this.rel      = rel;
   }
   public void setHref(String href) { 
      this.href     = href;     
   }
   public void setStyle(String style) { 
      this.style    = style;
   }
   public void setExtJsVer(String extJsVer) {
      this.extJsVer = extJsVer;
   }

   public void release() {
      bean    = null;
      rel     = null;
      href    = null;
      style   = null;
      extJsVer = null; 
      super.release();
   }

   public int doEndTag() throws JspException {
      
      HttpSession session = this.pageContext.getSession();
      HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

      // Requires a BizManageBean stored under the session attribute bizManage; its theme name
      // selects the Ext JS stylesheets further down.
      String appTheme = ((BizManageBean) session.getAttribute("bizManage")).getAppTheme();

      JspWriter out = pageContext.getOut();
      StringBuffer sb = new StringBuffer();
   	
      sb.append("<link rel=\"").append(rel).append("\" href=\"");
      // A non-null href replaces the theme path here and in each of the two links that follow, so
      // all three then point at the same address.
      if(null!=href)
      {
         sb.append(href);
      }
      else
      {
         sb.append(ServletUtil.getAppThemePath(request) + "/" + SBMConf.DEFAULT_CSS_NAME);
      }
      sb.append("\" type=\"text/css\" />\n");
      sb.append("<link rel=\"").append(rel).append("\" href=\"");
      if(null!=href)
      {
         sb.append(href);
      }
      else
      {
         sb.append(ServletUtil.getAppThemePath(request)).append("/").append("jscalendar.css");
      }
      sb.append("\" type=\"text/css\" />");
      sb.append("<link rel=\"").append(rel).append("\" href=\"");
      if(null!=href)
      {
         sb.append(href);
      }
      else
      {
         sb.append(ServletUtil.getAppThemePath(request)).append("/").append("businessobjects.css");
      }
      sb.append("\" type=\"text/css\" />\n");
      // Only the exact string 4 takes the Ext JS 4 branch with the theme and decimal-field
      // includes. Null, empty or any other value, such as 3, falls through to a single Ext JS 3
      // stylesheet link under /bpmportal/javascript/ext/resources/css/.
      if (!(BizSoloUtil.isEmpty(extJsVer))
               && "4".equals(extJsVer)) {
         sb.append(PortalUtil.getAppThemeCssIncludes(appTheme, request.getContextPath()));
         sb.append(DataUtil.getDecimalFieldIncludes(appTheme, request.getContextPath()));
      } else {
         sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
         sb.append(request.getContextPath());
         sb.append("/bpmportal/");
         sb.append("javascript/ext/resources/css/");
         sb.append(PortalConstants.AppThemesExtv3.getAppThemeCssName(appTheme));
         sb.append("\">");
      }

      try {
            out.write(sb.toString());
      } catch(Exception e) {
         Log.log("Unable to write link reference to the JSPWriter",e,4);
      } 
	  
      return EVAL_PAGE;
   }

}
