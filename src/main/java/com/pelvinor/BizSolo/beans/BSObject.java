package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.common.appinfo.AppInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the base class for all BizSolo-Objects.
 * 
 */
public class BSObject implements Cloneable {

  // BizSolo object name.
  private String name = null;

  // BizSolo object type.
  private String type = null;

  // BizSolo object label.
  private String label = null;

  // BizSolo object value.
  private Vector values = null;

  // List of choices for radio and select widget.
  private Vector choices = null;

  // Presentation attributes.
  protected Hashtable presArgs = null;

  // XML Document to work with.
  protected Document doc = null;

  // Is this object bound to a BizSolo Web Widget.
  private boolean boundToWidget = false;
  
  // Allowed basic types.
  public final static String STRING_TYPE = "STRING";
  public final static String LONG_TYPE = "LONG";
  public final static String BOOLEAN_TYPE = "BOOLEAN";
  public final static String DOUBLE_TYPE = "DOUBLE";
  public final static String DECIMAL_TYPE = "DECIMAL";
  public final static String DATETIME_TYPE = "DATETIME";
  public final static String DOCUMENT_TYPE = "DOCUMENT";
  public final static String URL_TYPE = "URL";
  public final static String XML_TYPE = "XML";
  public final static String VECTOR_TYPE = "LIST";
  public final static String RECORD_TYPE = "RECORD";
  public final static String OBJECT_TYPE = "OBJECT";
  public final static String BSOBJECT_TYPE = "BSOBJECT";
  public final static String MAP_TYPE = "MAP";
  public final static String BUSINESS_OBJECT_TYPE = "BUSINESSOBJECT";
  public final static String LIST_BUSINESS_OBJECT_TYPE = "CBusinessObject";
  public final static String LINK_TYPE = "LINK";

  // The following XXX_TYPE constants are required for BizSolo web widgets.
  public final static String TEXTAREA_TYPE = "textarea";
  public final static String RADIO_TYPE = "radio";
  public final static String CHECKBOX_TYPE = "checkbox";
  public final static String SELECT_TYPE = "combo";
  public final static String MSELECT_TYPE = "select";
  public final static String DYNAMIC_CHOICES_TYPE = "DYNCHOICES";

  // Contructor.
  public BSObject() {
    super();
  }

  /**
   * Returns null, so this must be over-ridden to support XML functionality.
   */
  public Element getXML()  {
    return null;
  }

  /**
   * This method sets the XML DOM document to use for generating XML elements corresponding to this object.
   * 
   * @param doc
   */
  public void setDoc(Document doc) {
    this.doc = doc;
  }

  /**
   * This method returns a XML DOM document that can be used by this object to generate XML elements.
   */
  public Document getDoc()  {
    // The document is created lazily. If creation fails, the error is logged and null is returned,
    // so callers must handle null. A later call tries again because doc is still null.
    if (this.doc == null) {
      try {
        this.doc = Util.newDocumentInstance();
      } catch (Exception ex) {
        Log.log("BSObject: Unable to create a XML document fragment. "
            + "XSL support will not be available", ex, Log.ERROR);
      }
    }
    return this.doc;
  }

  /**
   * This method returns the HTML presentation of this object for a BizSolo page.
   * 
   * @param inout - true to get the value for input; otherwise, false.
   * @see getHTML
   * @see setHTML
   */
  public String getPresentation(boolean inout) {
    // false renders output through getHTML, true renders input through setHTML.
    return (inout == false ? getHTML() : setHTML());
  }

  /**
   * This method returns the HTML presentation of this object for a BizSolo page using the specified presentation args.
   * This might be useful for binding BizSolo-Soap Objects to BizSolo Web Objects.
   * 
   * @param inout - true to get the value for input; otherwise, false.
   * @param presAttrs - Presentation Arguments (contains the BizSolo web page arguments)
   * @see getHTML
   * @see setHTML
   */
  public String getPresentation(boolean inout, Hashtable presAttrs) {
    // The args are stored on the object before delegating, so getHTML and setHTML can read them.
    // They stay set after the call returns.
    setPresentationArgs(presAttrs);
    return getPresentation(inout);
  }

  /**
   * This method should return the HTML presentation of this object when it is in output mode. Subclasses must
   * implement this method.
   * 
   * @see getPresentation
   * @see setHTML
   */
  public String getHTML() {
    return "Please implement getHTML() for this custom object";
  }

  /**
   * This method should return the HTML presentation of this object when it is in input mode. Subclasses must implement
   * this method.
   * 
   * @see getPresentation
   * @see getHTML
   */
  public String setHTML() {
    return "Please implement setHTML() for this custom object";
  }

  /**
   * This method can be used to set the Presentation Arguments (which include the BizSolo HTTP Request arguments).
   * 
   * @see getPresArgs
   */
  public void setPresentationArgs(Hashtable presArgs) {
    this.presArgs = presArgs;
  }

  /**
   * The can be used to get the Presentation Arguments (which include the BizSolo HTTP Request arguments).
   * 
   * @see setPresentationArgs
   */
  public Hashtable getPresArgs() {
    // Created on first use, so this never returns null.
    if (this.presArgs == null) {
      this.presArgs = new Hashtable();
    }
    return this.presArgs;
  }

  /**
   * This method does the request processing for this BizSolo Object. Subclasses override it to read their values from
   * the request.
   * 
   * @param req - The BizSolo page HttpServletRequest object.
   */
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    return this;
  }

  /**
   * Returns the name of the object.
   */
  public String getName() {
    return name;
  }

  /**
   * Set the name of the object.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the type of the object.
   */
  public String getType() {
    return type;
  }

  /**
   * Set the type of the object.
   */
  public final void setType(String type) {
    this.type = type;
  }

  /**
   * Returns the label of the object.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Set the label of the object.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns the values Vector.
   */
  public Vector getValues() {
    // Created on first use, so this never returns null. getValue, setValue and addValue rely on
    // that.
    if (values == null) {
      values = new Vector();
    }
    return values;
  }

  /**
   * Set the value of the object.
   */
  public void setValues(Vector values) {
    this.values = values;
  }

  /**
   * Returns the value of this object. Note that only one value can be returned.
   * 
   * @see getValues.
   */
  public Object getValue() {
    // Only element 0 is returned. The result is null both when the list is empty and when element
    // 0 is null.
    if (!getValues().isEmpty()) {
      return getValues().elementAt(0);
    }
    return null;
  }

  /**
   * Returns the localized / internationalized value of this object. Note that only one value can be returned.
   */
  public Object getLocalizedValue(Locale locale) {
    return getValue();
  }

  /**
   * Store the value in this object.
   */
  public void setValue(Object val) {
    // Replaces element 0, or appends it to an empty list. Any other elements are left untouched.
    if (getValues().isEmpty()) {
      getValues().addElement(val);
    } else {
      getValues().setElementAt(val, 0);
    }
  }

  /**
   * Store the value in this object.
   */
  public void setValue(int index, Object val) {
    // index must be below the current size, or Vector throws ArrayIndexOutOfBoundsException. This
    // method cannot grow the list.
    getValues().setElementAt(val, index);
  }

  /**
   * Add a value to this object.
   */
  public void addValue(Object val) {
    getValues().add(val);
  }

  /**
   * Returns the choices Vector for this object.
   */
  public Vector getChoices() {
    if (choices == null) {
      choices = new Vector();
    }
    return choices;
  }

  /**
   * Set the choices for this object.
   */
  public void setChoices(Vector choices) {
    this.choices = choices;
  }

  /**
   * Is this object bound to any BizSolo Web Widget?
   */
  public boolean isBoundToWidget() {
    return this.boundToWidget;
  }

  /**
   * Set if this object is bound to any BizSolo Web Widget or not.
   */
  public void setBoundToWidget(boolean bound) {
    this.boundToWidget = bound;
  }

  /**
   * Prints information about this object.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName());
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
   * Gets a localized label for the given option value.
   * 
   * @return String
   */
  protected String getLocalizedOptionLabel(AppInfo appInfo, String name, String crtOptionValue, Locale locale) {
    String optionLabel = null;
    // Falls back to the raw option value when there is no AppInfo or no label is found.
    if (appInfo != null) {

      optionLabel = appInfo.getOptionLabel(name, crtOptionValue, locale);
    }
    Log.log("Using option label: " + optionLabel, Log.DEBUG);
    if (optionLabel == null) {
      optionLabel = crtOptionValue;
    }
    return optionLabel;
  }

  /**
   * Returns a clone of this object.
   */
  @Override
  public Object clone() {
    BSObject bsObj = null;
    try {
      // super.clone copies all fields shallowly, including doc and boundToWidget. The values,
      // choices and presArgs containers are then replaced by copies, so adding or removing entries
      // on the clone does not affect this object. The elements themselves are still shared. The
      // getters also create empty containers on this object when they were null.
      bsObj = (BSObject) super.clone();
      if (bsObj != null) {
        bsObj.name = this.name;
        bsObj.type = this.type;
        bsObj.label = this.label;
        bsObj.setValues((Vector) getValues().clone());
        bsObj.setChoices((Vector) getChoices().clone());
        bsObj.setPresentationArgs((Hashtable) getPresArgs().clone());
      }
    } catch (CloneNotSupportedException e) {
      // This should never happen since this class implements Cloneable.
    }
    return bsObj;
  }
}
