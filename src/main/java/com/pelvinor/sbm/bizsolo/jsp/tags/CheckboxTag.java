/*
 * JSP tag that writes one HTML checkbox for a dataslot of the session bean. The box is checked
 * when any of the dataslot's values matches the tag's value attribute. The container sets the
 * attributes through the setters before doStartTag runs, and release puts back the defaults so a
 * pooled instance starts clean. The body is never evaluated.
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

public class CheckboxTag extends TagSupport {
  public static final String DEFAULT_VALUE = "true";
  private String name = null;
  private String value = DEFAULT_VALUE;
  private String disabled = Boolean.FALSE.toString();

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
    return disabled;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Restores the same defaults as the field initializers, because the container may reuse this
   * instance for another occurrence of the tag.
   */
  public void release() {
    super.release();
    name = null;
    value = DEFAULT_VALUE;
    disabled = Boolean.FALSE.toString();
  }

  public int doStartTag() throws javax.servlet.jsp.JspException {
    NLog.bsl.debug("<bizsolo:checkbox>  begin doStartTag()");
    HttpSession session = pageContext.getSession();
    Bean bean = (Bean) session.getAttribute("bean");
    // Expects a session attribute named "bean". An unknown dataslot only logs a warning and writes
    // nothing.
    BSObject bsObj = bean.getPropBSObject(name);
    if (bsObj == null) {
      NLog.bsl.warn("<bizsolo:checkbox>  dataslot, " + name + ", not found.");
      return SKIP_BODY;
    }
    if (NLog.bsl.isDebugEnabled()) {
      NLog.bsl.debug("<bizsolo:checkbox>  dataslot name: " + name);
      NLog.bsl.debug("<bizsolo:checkbox>  type: " + value);
      NLog.bsl.debug("<bizsolo:checkbox>  disabled: " + disabled);
      NLog.bsl.debug("<bizsolo:checkbox>  bean contents: " + String.valueOf(bean));
      NLog.bsl.debug("<bizsolo:checkbox>  BSObject: " + String.valueOf(bsObj));
    }
    // This local shadows the field. Only the attribute text "true", in any letter case, adds the
    // disabled attribute.
    String disabled = "";
    if (this.disabled.equalsIgnoreCase(Boolean.TRUE.toString())) {
      disabled = " disabled";
    }
    Vector<Object> v = bsObj.getValues();
    String checked = "";
    // Compares each value by its string form, so a dataslot holding true checks a box with the
    // default value; the first match is enough.
    for (int i = 0; i < v.size(); i++) {
      if (v.elementAt(i).toString().equals(value)) {
        checked = " checked";
        break;
      }
    }
    try {
    	pageContext.getOut().write("<input" + disabled + " type=\"checkbox\" name=\"" + name + "\" value=\"" + value + "\"" + checked + "/>");
    } catch (IOException e) { 
      throw new JspException(e.getMessage());
    }
    NLog.bsl.debug("<bizsolo:checkbox>  end doStartTag()");
    return SKIP_BODY; 
  }
  
}
