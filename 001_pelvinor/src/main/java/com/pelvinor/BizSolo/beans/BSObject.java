/*
 * Base bean for a named, typed form value that a servlet page reads from the request and renders
 * as HTML. Values are held in a lazily created Vector whose first element serves as the single
 * value, and choice widgets keep their options in a second Vector. Rendering goes through
 * getPresentation, which stores any presentation table and then picks getHTML for read-only or
 * setHTML for edit. Subclasses override these methods and doReqProcessing, which here returns the
 * object unchanged. The collections are created on first access, so getValues, getChoices and
 * getPresArgs never return null.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class BSObject implements Cloneable {
  private String name = null;
  private String type = null;
  private String label = null;
  /**
   * Value list in which single-valued objects use index 0; it can be replaced wholesale through
   * setValues, even with null, which getValues then swaps for a fresh empty Vector.
   */
  private Vector values = null;
  // for Option Type variables
  private Vector choices = null;

  /**
   * Presentation options keyed by strings such as styleClass or locale; setPresentationArgs stores
   * the caller's table by reference rather than copying it.
   */
  protected Hashtable presArgs = null;
  protected org.w3c.dom.Document doc = null;
  private boolean boundToWidget = false;

  /**
   * Type codes assigned through setType; VECTOR_TYPE carries the text LIST, so comparisons must
   * use the constant rather than its name.
   */
  public static final String STRING_TYPE = "STRING";
  public static final String LONG_TYPE = "LONG";
  public static final String BOOLEAN_TYPE = "BOOLEAN";
  public static final String DOUBLE_TYPE = "DOUBLE";
  public static final String DECIMAL_TYPE = "DECIMAL";
  public static final String DATETIME_TYPE = "DATETIME";
  public static final String DOCUMENT_TYPE = "DOCUMENT";
  public static final String URL_TYPE = "URL";
  public static final String XML_TYPE = "XML";
  public static final String VECTOR_TYPE = "LIST";
  public static final String RECORD_TYPE = "RECORD";
  public static final String OBJECT_TYPE = "OBJECT";
  public static final String BSOBJECT_TYPE = "BSOBJECT";
  public static final String MAP_TYPE = "MAP";
  public static final String BUSINESS_OBJECT_TYPE = "BUSINESSOBJECT";
  public static final String LIST_BUSINESS_OBJECT_TYPE = "CBusinessObject";
  public static final String LINK_TYPE = "LINK";

  // ABL record object types
  public static final String ABL_CHARACTER_TYPE = "ABL_CHARACTER";
  public static final String ABL_INTEGER_TYPE = "ABL_INTEGER";
  public static final String ABL_INT64_TYPE = "ABL_INT64";
  public static final String ABL_LOGICAL_TYPE = "ABL_LOGICAL";
  public static final String ABL_DECIMAL_TYPE = "ABL_DECIMAL";
  public static final String ABL_DATETIMETZ_TYPE = "ABL_DATETIMETZ";
  public static final String ABL_LONGCHAR_TYPE = "ABL_LONGCHAR";

  /**
   * Widget type codes, set by the widget subclasses' constructors: BSRadio stores radio, BSSelect
   * stores combo and BSTextArea stores textarea.
   */
  public static final String TEXTAREA_TYPE = "textarea";
  public static final String RADIO_TYPE = "radio";
  public static final String CHECKBOX_TYPE = "checkbox";
  public static final String SELECT_TYPE = "combo";
  public static final String MSELECT_TYPE = "select";
  public static final String DYNAMIC_CHOICES_TYPE = "DYNCHOICES";
  public static int flag ;
  
  
  /**
   * This method gets the XML represntation of the BizSolo Object. Note that this
   * is an optional method; the default implementation returns null.
   */
	public Element getXML() {
    return null;
  }

  public void setDoc(org.w3c.dom.Document doc) {
    this.doc = doc;
  }

  /**
   * Creates the document on the first call; if creation fails, the failure is logged, null is
   * returned and the next call tries again.
   */
  public org.w3c.dom.Document getDoc() {
    if (null == doc) {
      try {
        doc = com.pelvinor.BizSolo.Server.Util.newDocumentInstance();
      }
      catch (Exception ex) {
        Log
            .log("BSObject: Unable to create a XML document fragment. XSL support will not be available",
                ex, 4);
      }
    }
    return doc;
  }

  /**
   * Returns the read-only or the editable presentation.
   * 
   */

  public String getPresentation(boolean doEdit) {
    if (!doEdit) {
      return getHTML();

    }
    return setHTML();
  }

  /**
   * Stores the table first so that getHTML or setHTML, reached through the one-argument overload,
   * can read it through presArgs.
   */
  public String getPresentation(boolean doEdit, Hashtable presCfg) {
    setPresentationArgs(presCfg);
    return getPresentation(doEdit);
  }

  public String getHTML() {
    return "Please implement getHTML() for this custom object";
  }

  public String setHTML() {
    return "Please implement setHTML() for this custom object";
  }

  public void setPresentationArgs(Hashtable presCfg) {
    presArgs = presCfg;
  }

  public Hashtable getPresArgs() {
    if (null == presArgs) {
      presArgs = new Hashtable();
    }
    return presArgs;
  }

  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    return this;
  }

  public String getName() {
    return name;
  }

  public void setName(String string) {
    name = string;
  }

  public String getType() {
    return type;
  }

  public void setType(String string) {
    type = string;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String string) {
    label = string;
  }

  /**
   * @return Returns the values.
   */
  public Vector getValues() {
    if (null == values)
      values = new Vector();
    return values;
  }

  /**
   * @param values The values to set.
   */
  public void setValues(Vector values) {
    this.values = values;
  }

  /**
   * Returns element 0, or null when the list is empty; any further elements are ignored here.
   */
  public Object getValue() {
    if (getValues().size() > 0)
      return getValues().elementAt(0);
    else
      return null;
  }
  
  public Object getLocalizedValue(Locale locale) {
     return getValue();
  }

  /**
   * Appends when the list is empty so the first value lands at index 0; otherwise overwrites index
   * 0 and leaves later elements in place. Example: values [a, b] followed by setValue(c) gives [c,
   * b].
   */
  public void setValue(Object object) {
    if (getValues().size() == 0) {
      getValues().addElement(object);
      return;
    }
    getValues().setElementAt(object, 0);
  }

  /**
   * Replaces an existing slot only; an index at or beyond the current size makes Vector throw
   * ArrayIndexOutOfBoundsException.
   */
  public void setValue(int index, Object value) {
    getValues().setElementAt(value, index);
  }

  public void addValue(Object value) {
    getValues().add(value);
  }

  /**
   * @return Returns the choices.
   */
  public Vector getChoices() {
    if (null == choices)
      choices = new Vector();
    return choices;
  }

  /**
   * @param choices The choices to set.
   */
  public void setChoices(Vector choices) {
    this.choices = choices;
  }

  /**
   * @return Returns the boundToWidget.
   */
  public boolean isBoundToWidget() {
    return boundToWidget;
  }

  /**
   * @param boundToWidget The boundToWidget to set.
   */
  public void setBoundToWidget(boolean boundToWidget) {
    this.boundToWidget = boundToWidget;
  }

  /**
   * Goes through getValues and getChoices, so printing an object also allocates its empty
   * containers.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append("@[").append("Name:").append(name);
    sb.append(", type:").append(type);
    sb.append(", value:");
    sb.append(getValues().toString());
    sb.append(", options:");
    sb.append(getChoices().toString());
    sb.append("]");

    return sb.toString();
  }
  
  /**
   * To add localization support for values of attributes of type Option
   */
  protected String getLocalizedOptionLabel(AppInfo appInfo, String objectName,
      String value, Locale locale) {
    // Falls back to the raw value when there is no AppInfo or it has no label, so a non-null value
    // always yields a non-null label.
    String localizedValue = null;
    if(appInfo != null)
      localizedValue = appInfo.getOptionLabel(objectName,value,locale);
    Log.log("Using option label: "+localizedValue,1);
    if(localizedValue == null)
      localizedValue = value;
    return localizedValue;
  } 
  
  /**
   * Copies go one level deep: the clone gets its own values and choices Vectors and its own
   * presentation table, but the elements inside are shared with the original. The doc reference
   * and boundToWidget are carried over unchanged by super.clone.
   */
  public Object clone(){
      BSObject clone = null;
      try{
    	  clone = (BSObject)super.clone();
      }catch(CloneNotSupportedException e){};
    
      clone.name = this.name; 
      clone.type = this.type; 
      clone.label = this.label; 
      clone.setValues((Vector)this.getValues().clone());
      clone.setChoices((Vector)this.getChoices().clone());
      clone.setPresentationArgs((Hashtable)this.getPresArgs().clone());
    return clone;
  }
}
