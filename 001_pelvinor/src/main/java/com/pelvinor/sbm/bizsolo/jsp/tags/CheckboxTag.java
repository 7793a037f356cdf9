package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.util.NLog;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Checkbox tag handler.
 *  
 * Use: <code>&lt;bizsolo:checkbox name="[dataslot name]" value="[value]" disabled="true|false"&gt;</code>.
 * 
 * Get the dataslot from the Bean, if it is not found exit.
 * Otherwise, iterate through the dataslot values and check whether the current value is 
 * one of the selected values or not, if yes - mark as checked, otherwise keep unchecked.
 */
public class CheckboxTag extends TagSupport {

  /** Default value when no value is set */
  public static final String DEFAULT_VALUE = "true";

  /** Name of dataslot to get value from */
  private String name = null;

  /** Value assigned to the checkbox */
  private String value = DEFAULT_VALUE;

  /** disabled - when set true, control will be grayed out */
  private String disabled = Boolean.FALSE.toString();

  /**
   * Set whether the checkbox is disabled. 
   * 
   * @param s "true" to disable the checkbox
   */
  public void setDisabled(String s) {
    disabled = s;
  }

  /**
   * Set which dataslot is going to retrieve value from. 
   * 
   * @param s Name of dataslot
   */
  public void setName(String s) {
    name = s;
  }

  /**
   * Set the value assigned to the checkbox.
   * 
   * @param s <i>Value</i> attribute's value.
   */
  public void setValue(String s) {
    value = s;
  }

  /**
   * Gets the value of the disabled attribute.
   * 
   * @return Value of the disabled attribute.
   */
  public String getDisabled() {
    return disabled;
  }
  
  /**
   * Gets the dataslot name (value of the name attribute).
   * 
   * @return Value of the name attribute.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the checkbox value attribute
   * 
   * @return Value attribute
   */
  public String getValue() {
    return value;
  }

  /**
   * Method is called when the object is no longer needs to exist. 
   * Responsible for cleaning up class attributes when it is out of
   * scope.
   */
  public void release() {
    super.release();
    name = null;
    // Resets to the same defaults as the field initializers, so a reused handler with no value
    // attribute renders value "true" again and is enabled.
    value = DEFAULT_VALUE;
    disabled = Boolean.FALSE.toString();
  }

  /**
   * Overrides TagSupport.doStartTag, this is responsible for
   * setting up the tag and for writing anything to output stream.
   * 
   * This is the method that gets called when the bizsolo:checkbox
   * element is encountered in a jsp page, takes the parameters - 
   * <i>name</i> and <i>value</i> and uses them to get a dataslot
   * from the Bean and then accesses its values, finally writes
   * the checkbox control.
   * 
   * @throws JspException if the checkbox cannot be written
   */
  public int doStartTag() throws JspException {
    NLog.bsl.debug("<bizsolo:checkbox>  begin doStartTag()");

    HttpSession session = pageContext.getSession();
    Bean theBean = (Bean) session.getAttribute("bean");
    BSObject theBSObject = theBean.getPropBSObject(name);
    
    // A missing dataslot writes nothing and skips the body, so the page still renders, just
    // without this control.
    if (theBSObject == null) {
      NLog.bsl.warn("<bizsolo:checkbox>  dataslot, " + name + ", not found.");
      return(SKIP_BODY);
    }
    
    if (NLog.bsl.isDebugEnabled()) {
      NLog.bsl.debug("<bizsolo:checkbox>  dataslot name: " + name);
      NLog.bsl.debug("<bizsolo:checkbox>  type: " + value);
      NLog.bsl.debug("<bizsolo:checkbox>  disabled: " + disabled);
      NLog.bsl.debug("<bizsolo:checkbox>  bean contents: " + theBean);
      NLog.bsl.debug("<bizsolo:checkbox>  BSObject: " + theBSObject);
    }

    String disabledVal = "";
    // Only "true", in any letter case, disables the box; any other string, e.g. "yes", leaves it
    // enabled.
    if(disabled.equalsIgnoreCase(Boolean.TRUE.toString()))
      disabledVal = " disabled";

    Vector theVector = theBSObject.getValues();
    String checked = "";
    // Each stored value's toString is compared exactly, case included. The first match marks the
    // box checked, so duplicates change nothing. With values ["a","true"] and the default value
    // "true" the box renders checked; an empty dataslot leaves it unchecked.
    for (int i  = 0; i < theVector.size(); i++) {
      if( (theVector.elementAt(i)).toString().equals(value) ) {
        checked = " checked";
        break;
      }
    }
    try {
      pageContext.getOut().write("<input" + disabledVal + " type=\"checkbox\" name=\"" + name + "\" value=\"" + value + "\"" + checked + "/>"); 
    } catch (IOException io) {
      // Write failures reach the JSP engine as a JspException carrying the I/O message.
      throw new JspException(io.getMessage());
    }
    NLog.bsl.debug("<bizsolo:checkbox>  end doStartTag()");
    // All output is produced here; any body content of the tag is ignored.
    return(SKIP_BODY);
  }
}
