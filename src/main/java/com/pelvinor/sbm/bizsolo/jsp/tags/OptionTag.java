/*
 * Renders an HTML option element whose selected state follows the current value of a dataslot in
 * the session bean. doStartTag writes the opening tag and marks it selected when the value
 * attribute equals the string form of the dataslot's value. It then asks for the body to be
 * buffered. doEndTag writes that buffered body text and then the closing tag, so the option's
 * visible text comes from the tag body. Name and value are both HTML-escaped before they are
 * written into attributes.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.util.NLog;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class OptionTag extends BodyTagSupport {
    private String name = null; // attribute
    private String value = null; // attribute

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void release() {
        super.release();
        this.name = null;
        this.value = null;
    } // end release


    public int doStartTag() throws JspException {
        NLog.bsl.debug("<bizsolo:option>  begin doEndTag()");
        HttpSession session = pageContext.getSession();
        Bean bean = (Bean) session.getAttribute("bean");
        BSObject bsObj = bean.getPropBSObject(name);
        
        // When the dataslot is missing, the page is stopped with a JspException and no option is
        // written.
        if (bsObj == null) {
            NLog.bsl.warn("<bizsolo:option>  dataslot, " + name + ", not found.");
            throw new JspException("Dataslot " + name + " not found.");
        }

        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl.debug("<bizsolo:option>  dataslot name: " + name);
            NLog.bsl.debug("<bizsolo:option>  type: " + value);
            NLog.bsl.debug("<bizsolo:option>  bean contents: " + String.valueOf(bean));
            NLog.bsl.debug("<bizsolo:option>  BSObject: " + String.valueOf(bsObj));
        }

        Object obj = bsObj.getValue();
        
        try {
            // The values are compared as strings, so a value of 5 matches a dataslot holding the
            // Integer 5, and a null dataslot value matches only the text null.
            if (value.equals(String.valueOf(obj))) {
                pageContext.getOut().write("<option name=\"" + escapeAttribute(name) + "\" value=\"" + escapeAttribute(value) + "\" selected>");
            } else {
                pageContext.getOut().write("<option name=\"" + escapeAttribute(name) + "\" value=\"" + escapeAttribute(value) + "\">");
            }
        } catch (IOException ioe) {
            throw new JspException(ioe.getMessage()); 
        }

        NLog.bsl.debug("<bizsolo:option>  end doStartTag()");
        
        // Buffering keeps the body out of the page until doEndTag copies it after the opening tag.
        return EVAL_BODY_BUFFERED;
    } // end doStartTag

    public int doEndTag() throws JspException {
        NLog.bsl.debug("<bizsolo:option>  begin doEndTag()");
        BodyContent bc = getBodyContent();
        // A null BodyContent is treated as empty text. The buffer is cleared once its text has
        // been copied out.
        String str = bc == null ? "" : bc.getString();
        if (bc != null) bc.clearBody();

        NLog.bsl.debug("<bizsolo:option>  body content value: " + str);

        try {
            pageContext.getOut().write(str + "</option>"); 
        } catch (IOException ioe) {
            throw new JspException(ioe.getMessage()); 
        }
        
        NLog.bsl.debug("<bizsolo:option>  end doEndTag()");
        return Tag.EVAL_PAGE;
    } // end doEndTag

    /**
     * Replaces the five characters that are special in HTML attributes with entities, so a"b
     * becomes a&quot;b; a null argument becomes the text null.
     */
    private static String escapeAttribute(String s) {
        String str = String.valueOf(s);
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
