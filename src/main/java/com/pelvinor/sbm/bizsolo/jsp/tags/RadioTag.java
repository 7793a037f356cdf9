/*
 * Renders one radio button input bound to a dataslot in the session bean, checked when that
 * dataslot holds the button's value. doStartTag reads the dataslot's values and builds the checked
 * and disabled attributes. It then writes a self-closed input with an escaped name and value, and
 * it never evaluates a body. If the dataslot is missing, this is only logged and the tag writes
 * nothing.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.util.NLog;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/** Radio button tag */
public class RadioTag extends TagSupport {
    private String name = null; // attribute
    private String value = null; // attribute
    /**
     * Held as text and compared with true ignoring case, so TRUE or True also disables the button;
     * release restores the false default.
     */
    private String disabled = Boolean.FALSE.toString(); // attribute

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisabled() {
        return this.disabled;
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
        this.disabled = Boolean.FALSE.toString();
    }

    public int doStartTag() throws JspException {
        NLog.bsl.debug("<bizsolo:radio>  begin doStartTag()");
        HttpSession session = pageContext.getSession();
        Bean bean = (Bean) session.getAttribute("bean");
        BSObject bsObj = bean.getPropBSObject(name);
        
        if (bsObj == null) {
            NLog.bsl.warn("<bizsolo:radio>  dataslot, " + name + ", not found.");
            return SKIP_BODY;
        }

        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl.debug("<bizsolo:radio>  dataslot name: " + name);
            NLog.bsl.debug("<bizsolo:radio>  type: " + value);
            NLog.bsl.debug("<bizsolo:radio>  disabled: " + this.disabled);
            NLog.bsl.debug("<bizsolo:radio>  bean contents: " + String.valueOf(bean));
            NLog.bsl.debug("<bizsolo:radio>  BSObject: " + String.valueOf(bsObj));
        }

        // This local shadows the field and holds the attribute fragment written into the tag,
        // which stays empty unless the field says true.
        String disabled = "";
        if (this.disabled.equalsIgnoreCase(Boolean.TRUE.toString()))
            disabled = " disabled";
        
        // Each stored value is compared by its string form, and the first match marks the button
        // checked; an empty vector leaves it unchecked.
        Vector v = bsObj.getValues();
        String checked = "";
        
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i).toString().equals(value)) {
                checked = " checked";
                break;
            }
        }

        try {
            pageContext.getOut().write("<input" + disabled 
                    + " type=\"radio\" name=\"" + escapeAttribute(name) 
                    + "\" value=\"" + escapeAttribute(value) + "\"" 
                    + checked + "/>");
        } catch (IOException ioe) {
            throw new JspException(ioe.getMessage()); 
        }
        
        NLog.bsl.debug("<bizsolo:radio>  end doStartTag()");
        
        return SKIP_BODY;
    } // end doStartTag

    /**
     * Escapes &, <, >, and double and single quotes as entities so that name and value cannot
     * close the attribute early; null becomes the text null.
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
