/*
 * Writes a block of stylesheet link elements and a favicon link into the page when the tag ends.
 * The three theme stylesheets come from the request's app theme path unless href is given. The
 * ExtJS theme include depends on extJsVer and the theme of the bizManage session bean. The cx
 * stylesheets and the favicon always come from the context path. All markup is built in one
 * StringBuffer and written at once, and a write failure is only logged.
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
	/**
	 * Format template whose %s is the favicon URL; the leading newline puts the tag on its own
	 * line.
	 */
	private static final String FAVICON_TAG = "\n<link rel=\"icon\" type=\"image/x-icon\" href=\"%s\">"; 
    private static final String FAVICON_NAME = "favicon.png";

    private Bean bean = null;
    /**
     * rel is used on every link except the ExtJS 3 theme link, which is always written as
     * "stylesheet".
     */
    private String rel, href, style, extJsVer;
    
    public LinkTag() {
        super();
    }

    public void setRel(String value) {
        rel = value;
    }

    public void setHref(String value) {
        href = value;
    }

    public void setStyle(String value) {
        style = value;
    }
    
    public void setExtJsVer(String extJsVer) {
    	this.extJsVer = extJsVer;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    @Override
    public void release() {
        bean = null;
        rel = href = style = extJsVer = null;
        
        super.release();
    }

    @Override
    public int doEndTag() throws JspException {
        HttpSession s = pageContext.getSession();
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
        // A bizManage bean must be in the session, since its app theme picks the ExtJS theme CSS.
        BizManageBean bizManage = (BizManageBean) s.getAttribute("bizManage");
        String appThemeValue = bizManage.getAppTheme();
        JspWriter out = pageContext.getOut();
        StringBuffer sb = new StringBuffer();
        sb.append("<link rel=\"").append(rel).append("\" href=\"");
        // When href is set it replaces all three theme stylesheet URLs, so the same href is
        // written three times.
        if(href != null) 
        	sb.append(href);
        else {        
        	sb.append(ServletUtil.getAppThemePath(req) + "/" + SBMConf.DEFAULT_CSS_NAME);
        }
        sb.append("\" type=\"text/css\" />\n");
        
        
        // Adding calendar.css file format
        sb.append("<link rel=\"").append(rel).append("\" href=\"");
        if(href != null) 
        	sb.append(href);
        else {
        			sb.append(ServletUtil.getAppThemePath(req)).append("/").append("jscalendar.css");
        		}
        sb.append("\" type=\"text/css\" />");
        
        // Adding businessobjects.css file format
        sb.append("<link rel=\"").append(rel).append("\" href=\"");
        if(href != null) 
        	sb.append(href);
        else {
         			sb.append(ServletUtil.getAppThemePath(req)).append("/").append("businessobjects.css");
        			}
        sb.append("\" type=\"text/css\" />\n");
        
        
        // Only extJsVer exactly "4" uses the ExtJS 4 theme and decimal field includes; any other
        // value, including none, links the ExtJS 3 theme CSS under
        // bpmportal/javascript/ext/resources/css.
        if (!BizSoloUtil.isEmpty(extJsVer) && "4".equals(extJsVer)) {
         			sb.append(PortalUtil.getAppThemeCssIncludes(appThemeValue, req.getContextPath()));
         			sb.append(DataUtil.getDecimalFieldIncludes(appThemeValue, req.getContextPath()));
        					} else {
         						sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
         						sb.append(req.getContextPath());
         						sb.append("/bpmportal/");
         						sb.append("javascript/ext/resources/css/");
         						sb.append(PortalConstants.AppThemesExtv3.getAppThemeCssName(
         								appThemeValue)).append("\">");
        					}
    
         	
        // The cx master and style sheets are always linked from the context path, whatever href
        // says.
        sb.append("<link rel=\"").append(rel).append("\" type=\"text/css\" href=\"");        
 		sb.append(req.getContextPath()).append("/bpmportal/css/cx")
 		.append("/cx-master.css\" />")
         	.append("\n");
        
    	sb.append("<link rel=\"").append(rel).append("\" type=\"text/css\" href=\"");        
    	sb.append(req.getContextPath()).append("/bpmportal/css/cx")
    		.append("/cx-styles.css\" />")
    		.append("\n");
    	sb.append(getFaviconTag(req.getContextPath()));
        
        try {
            out.write(sb.toString());
        } catch (Exception ex) {
            // A failed write is logged only, and the page still goes on with EVAL_PAGE.
            Log.log("Unable to write link reference to the JSPWriter", ex, Log.ERROR);
        }
  
        return EVAL_PAGE;
    }

    /**
     * For context path "/app" this yields a link whose href is "/app/bpmportal/css/favicon.png".
     */
    static String getFaviconTag(String contextPath) {
    	return String.format(FAVICON_TAG, 
  				  contextPath + "/bpmportal/" + 
  				  "css/" +
  				  FAVICON_NAME);
    }
}
