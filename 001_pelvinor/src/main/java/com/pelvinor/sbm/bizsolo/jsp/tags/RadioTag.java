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
 * Radio tag handler.
 *  
 * Use: <code>&lt;bizsolo:radio name="[dataslot name]" value="[value]" disabled="true|false"&gt;</code>.
 * 
 * Get the dataslot from the Bean, if it is not found exit.
 * Otherwise, iterate through the dataslot values and check whether the current value is 
 * one of the selected values or not, if yes - mark as checked, otherwise keep unchecked.
 */
public class RadioTag extends TagSupport {

  /** Name of dataslot to get value from */
  private String name = null;                     
  
  /** Value assigned to the radio button */
  private String value = null;  
  
  /** disabled - when set true, control will be grayed out */
  private String disabled = Boolean.FALSE.toString();

  /**
   * Set whether the radio button is disabled.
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
   * Set the value assigned to the radio button.
   * 
   * @param s <i>Value</i> attribute's value.
   */
  public void setValue(String s) {
   value = s;
  }
  
  
  /**
   * Gets the value of the disabled attribute.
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
   * Returns the radio value attribute
   * 
   * @return Value attribute
   */
  public String getValue() {
    return value;
  }
  
  /**
   * Method is called when the object is no longer needed. This is responsible 
   * for cleaning up class attributes when it is out of
   * scope.
   */
  public void release() {
    super.release();
    name = null;
    // Unlike the checkbox, there is no default value. Without a value attribute no stored value
    // can match, so the button is never checked.
    value = null;
    disabled = Boolean.FALSE.toString();
  }
  
  /**
   * Overrides TagSupport.doStartTag, this is responsible for
   * setting up the tag and for writing anything to output stream.
   * 
   * This is the method that gets called when the bizsolo:radio element
   * is encountered in a jsp page, takes the parameters - 
   * <i>name</i> and <i>value</i> and uses them to get a dataslot
   * from the Bean and then accesses its values, finally writes
   * the radio control.
   * 
   * @throws JspException if the radio control cannot be written
   */  
  public int doStartTag() throws JspException {        
    NLog.bsl.debug("<bizsolo:radio>  begin doStartTag()");

    HttpSession session = pageContext.getSession();
    Bean theBean = (Bean) session.getAttribute("bean");
    BSObject theBSObject = theBean.getPropBSObject(name);

    // A missing dataslot writes nothing, and the page continues without this button.
    if (theBSObject == null) {
      NLog.bsl.warn("<bizsolo:radio>  dataslot, " + name + ", not found.");
      return(SKIP_BODY);
    }

    if (NLog.bsl.isDebugEnabled()) {
      NLog.bsl.debug("<bizsolo:radio>  dataslot name: " + name);
      NLog.bsl.debug("<bizsolo:radio>  type: " + value);
      NLog.bsl.debug("<bizsolo:radio>  disabled: " + disabled);
      NLog.bsl.debug("<bizsolo:radio>  bean contents: " + theBean);
      NLog.bsl.debug("<bizsolo:radio>  BSObject: " + theBSObject);
    }

    String disabledVal = "";
    // Only "true", in any letter case, disables the button; other strings leave it enabled.
    if(disabled.equalsIgnoreCase(Boolean.TRUE.toString()))
      disabledVal = " disabled";

    Vector theVector = theBSObject.getValues();
    String checked = "";
    // The exact, case-sensitive toString match on any stored value checks the button. An empty
    // dataslot leaves it unchecked.
    for (int i  = 0; i < theVector.size(); i++) {
      if( (theVector.elementAt(i)).toString().equals(value) ) {
        checked = " checked";
        break;
      }
    }
    try {
      // name is the dataslot name, so every radio tag bound to one dataslot forms a single browser
      // group with one selectable choice.
      pageContext.getOut().write("<input" + disabledVal + " type=\"radio\" name=\"" + name + "\" value=\"" + value + "\"" + checked + "/>");
    } catch (IOException io)  {
      // Write failures reach the JSP engine as a JspException carrying the I/O message.
      throw new JspException(io.getMessage());
    }
    NLog.bsl.debug("<bizsolo:radio>  end doStartTag()");
    // All output is written here; any body content is ignored.
    return(SKIP_BODY);
  }
}
