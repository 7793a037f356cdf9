/*
 * Renders a single-choice select list from the choices, marking the one equal to the stored value,
 * and stores the submitted value during request processing.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo SELECT Object. It lets you choose none or only one value from the SELECT Box.
 * 
 * 
 */
public class BSSelect extends BSObject {

  public BSSelect() {
    super();
    setType(SELECT_TYPE);
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = BizSoloAPI.getUTFString(req, getName());
    // A missing parameter leaves the stored value unchanged.
    if (value != null) {
      setValue(value);
    }
    return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    Vector options = getChoices();
    String crtValue = (String) getValue();
    String name = getName();
    String styleClass = (String) presArgs.get("styleClass");
    Locale locale = (Locale) presArgs.get("locale");
    AppInfo appInfo = (AppInfo) presArgs.get("appInfo");
    StringBuffer sb = new StringBuffer();
    sb.append("<select name=\"").append(name).append("\"");
    if (styleClass == null) {
      styleClass = "ApInptSelect";
    }
    // Output mode renders the same list but disabled, rather than as plain text.
    sb.append(" class=\"").append(styleClass).append("\"").append((!inout ? " disabled" : "")).append(">").append("\n");
    for (int i = 0; i < options.size(); i++) {
      String option = (String) options.get(i);
      sb.append("<option value=\"").append(option).append("\"");
      // A null stored value selects no option, so the browser shows the first one.
      if ((crtValue != null) && crtValue.equals(option)) {
        sb.append(" selected");
      }
      // The visible label is localized through appInfo and falls back to the option value itself.
      sb.append(" >").append(getLocalizedOptionLabel(appInfo, getName(), option, locale)).append("</option>").append("\n");
    }
    sb.append("</select>");
    return sb.toString();
  }
}
