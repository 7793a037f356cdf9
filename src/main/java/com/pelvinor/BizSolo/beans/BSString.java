/*
 * Handles a single-line text or password field. Request processing stores the submitted string.
 * getPresentation returns either the escaped value, translated for the priority field, or an input
 * element carrying size, maxlength, style class and a validation hint in its alt attribute.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizmanage.aim.AimUtil;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo (String) Object.
 * 
 */
public class BSString extends BSObject {

  public BSString() {
    super();
    setType(STRING_TYPE);
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = BizSoloAPI.getUTFString(req, getName());
    if (value != null) {
      setValue(value);
    }
    Log.log("Process request parameter: " + getName(), Log.DEBUG);
    return this;
  }

  /*
   * Uses the 'password' presentation arg to decide between a password and a text input field.
   */
  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    String name = getName();
    String value = null;
    Object val = getValue();
    Locale locale = (Locale) presArgs.get("locale");
    if (val != null) {
      value = val.toString();
    }
    String size = (String) presArgs.get("size");
    String maxlength = (String) presArgs.get("maxlength");
    String password = (String) presArgs.get("password");
    // Boolean.valueOf accepts true in any case; a missing or other value gives a text field.
    boolean pass = (Boolean.valueOf(password)).booleanValue();
    String required = (String) presArgs.get("required");
    String validationType = (String) presArgs.get("validationType");
    // For a required field, a validation type ending in |bok loses that suffix, so "email|bok"
    // becomes "email", and an empty or missing one becomes "blank". An optional field keeps its
    // type as given.
    if ("true".equals(required) && (validationType != null) && (validationType.endsWith("|bok"))) {
      validationType = validationType.substring(0, validationType.indexOf("|bok"));
    } else if ("true".equals(required) && ((validationType == null) || (validationType.length() == 0))) {
      validationType = "blank";
    }
    StringBuffer sb = new StringBuffer();
    if (!inout) { // Only output a string.
      // Do Translation for PRIORITY_... label entries
      if (name.equals("bizsite_priority")) {
        // The bizsite_priority field shows a localized label instead of its stored code.
        return AimUtil.getHtmlSafeString(getPriorityLabel(value, locale));
      }
      return AimUtil.getHtmlSafeString(value);
    } else { // This option is for input.
      sb.append("<input type=\"").append((pass ? "password" : "text")).append("\"").append(" name=\"").append(name).append(
          "\" ").append(" id=\"").append(name).append("\" ");
      // The value attribute is left out when there is no value, so the field starts empty.
      if (value != null) {
        sb.append("value=\"").append(AimUtil.getHtmlSafeString(value)).append("\" ");
      }
      if (size != null) {
        sb.append("size=\"").append(size).append("\" ");
      }
      if (maxlength != null) {
        sb.append("maxlength=\"").append(maxlength).append("\" ");
      }
      String styleClass = (String) presArgs.get("styleClass");
      if (styleClass == null) {
        styleClass = "ApInptText";
      }
      // An empty validation type writes no alt attribute at all.
      if ((validationType != null) && (validationType.length() != 0)) {
        sb.append("alt=\"").append(validationType).append("\" ");
      }
      sb.append("class=\"").append(styleClass).append("\">");
      return sb.toString();
    }
  }

  /**
   * Looks up PRIORITY_ plus the upper-cased value, so high gives PRIORITY_HIGH. It returns the
   * value itself when the bundle or key is missing, and null when the value is null.
   */
  private String getPriorityLabel(String resName, Locale myLocale) {
    ResourceBundle myResources = null;
    String baseClass = "com.pelvinor.BizSolo.Server.BizSoloResources";
    String label = resName;
    try {
      myResources = ResourceBundle.getBundle(baseClass, myLocale);
      if (myResources != null && resName != null) {
        label = myResources.getString("PRIORITY_" + resName.toUpperCase());
      }
    } catch (MissingResourceException mrex) {
      String[] args = { resName, myLocale.toString() };
      Log.log("Could not find the label for : " + args[0] + "for locale " + args[1], Log.DEBUG);
    }
    return label;
  }
}
