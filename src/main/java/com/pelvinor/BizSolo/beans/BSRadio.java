/*
 * Handles a radio button group with a single selected value. Request processing stores the
 * submitted value. getPresentation renders one of three forms: one radio per key of a map value,
 * the plain escaped value in output mode, or one radio per choice in input mode, checking the one
 * equal to the current value.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;
import com.pelvinor.sbm.bizmanage.aim.AimUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo RADIO Object.
 * 
 */
public class BSRadio extends BSObject {

  public BSRadio() {
    super();
    setType(RADIO_TYPE);
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = BizSoloAPI.getUTFString(req, getName());
    // An absent parameter keeps the previously stored value instead of clearing it.
    if (value != null) {
      setValue(value);
    }
    return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    String required = (String) presArgs.get("required");
    // The map branch is taken in both modes. It puts each radio in its own table row, uses the key
    // as both value and visible text, and ignores writePerm. It checks keys whose entry equals
    // TRUE ignoring case, and a null entry counts as FALSE.
    if (getValue() instanceof HashMap) {
      StringBuffer sb = new StringBuffer();
      Map mapDsValue = (Map) getValue();
      Set keys = mapDsValue.keySet();
      Iterator iter = keys.iterator();
      sb.append("<table>");
      while ((iter != null) && iter.hasNext()) {
        String key = (String) iter.next();
        String crtOptionValue = "FALSE";
        if (mapDsValue.get(key) != null) {
          crtOptionValue = mapDsValue.get(key).toString();
        }
        sb.append("<tr>\n");
        sb.append("<td><input type=\"radio\" name=\"");
        sb.append(getName());
        sb.append("\" value=\"");
        sb.append(key);
        sb.append("\"");
        String styleClass = (String) presArgs.get("styleClass");
        if (styleClass == null) {
          styleClass = "ApInptRadio";
        }
        sb.append(" class=\"");
        sb.append(styleClass);
        sb.append("\"");
        if ("true".equals(required)) {
          sb.append(" alt=\"radio\"");
        }
        if ("TRUE".equalsIgnoreCase(crtOptionValue)) {
          sb.append(" checked ");
        }
        sb.append(">");
        sb.append(key);
        sb.append("</td>");
        sb.append("</tr>\n");
      }
      sb.append("</table>");
      return sb.toString();
    } else {
      if (!inout) {
        // The value must be a String here; a null value is passed to getHtmlSafeString as is.
        return AimUtil.getHtmlSafeString((String) getValue());
      } else {
        String name = getName();
        Vector choiceList = getChoices();
        Locale locale = (Locale) presArgs.get("locale");
        AppInfo appInfo = (AppInfo) presArgs.get("appInfo");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < choiceList.size(); i++) {
          // More than one radio can be checked only when choices repeat the same string, since
          // each is compared with the single current value.
          String value = (String) getValue();
          String crtOptionValue = (String) choiceList.elementAt(i);
          sb.append("<input type=\"radio\" name=\"");
          sb.append(name);
          sb.append("\" value=\"");
          sb.append(crtOptionValue);
          sb.append("\"");
          String styleClass = (String) presArgs.get("styleClass");
          if (styleClass == null) {
            styleClass = "ApInptRadio";
          }
          sb.append(" class=\"");
          sb.append(styleClass);
          sb.append("\"");
          if ("true".equals(required)) {
            sb.append(" alt=\"radio\"");
          }
          // Compare the crtOptionValue with value in the object
          if (crtOptionValue.equals(value)) {
            sb.append(" checked ");
          }
          // writePerm defaults to true, so only an explicit false, in any case, disables every
          // radio in the group.
          String writePerm = (String) presArgs.get("writePerm");
          if (writePerm == null) {
            writePerm = "true";
          }
          if ("false".equalsIgnoreCase(writePerm)) {
            sb.append(" disabled ");
          }
          sb.append(">");
          // The label is localized through appInfo, falling back to the raw choice value. Radios
          // are separated by line breaks rather than table rows.
          sb.append(getLocalizedOptionLabel(appInfo, name, crtOptionValue, locale));
          sb.append("<br>\n");
        }
        return sb.toString();
      }
    }
  }
}
