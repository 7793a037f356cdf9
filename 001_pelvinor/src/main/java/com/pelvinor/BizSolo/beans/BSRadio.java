/*
 * Radio-button widget that copies the submitted parameter of the same name into its first value.
 * getPresentation renders one of three forms: a table built from a map value, escaped text when
 * read-only, or one radio input per choice. The presentation table supplies styleClass, required,
 * writePerm, locale and appInfo.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

public class BSRadio extends BSObject {

  public BSRadio() {
    setType(BSObject.RADIO_TYPE);
  }

  /**
   * Keeps the existing value when the parameter is absent, which is what a browser sends when no
   * radio in the group is selected.
   */
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String value = BizSoloAPI.getUTFString(req, getName());
    try {

      if (value != null) {
        setValue(value);
      }
    }
    catch (Exception excp) {
      throw excp;
    }
    return this;
  }

  public String getPresentation(boolean doEdit,Hashtable presArgs) {
    String required = (String)presArgs.get("required");
    // A map value ignores doEdit and writePerm. Each key becomes a radio whose value is the key,
    // and it is checked when the mapped value prints as TRUE in any case, with null treated as
    // FALSE. Example: {x=true, y=null} checks x only.
    if(getValue() instanceof HashMap) {
       StringBuffer sb = new StringBuffer();
       Map map = (Map)getValue();
       Iterator iter = map.keySet().iterator();
       sb.append("<table>");
       while((iter != null) && (iter.hasNext())) {
         String key = (String) iter.next();
         String value = "FALSE";
         if((map.get(key)) != null) {
            value = map.get(key).toString();
         }
         sb.append("<tr>\n");
         sb.append("<td><input type=\"radio\" name=\"").append(getName());
         sb.append("\" value=\"").append(key).append("\"");
         String styleClass = (String)presArgs.get("styleClass");
         if(styleClass == null) {
            styleClass = "ApInptRadio";
         }
         sb.append(" class=\"").append(styleClass).append("\"");
        if("true".equals(required))
            sb.append(" alt=\"radio\"");
         if (value.equalsIgnoreCase("TRUE")) sb.append(" checked ");
         sb.append(">").append(key);
         sb.append("</td>");
         sb.append("</tr>\n");
       }
       sb.append("</table>");
       return sb.toString();
    }

    // Read-only mode shows only the escaped current value, not the list of choices.
    if (!doEdit) {
      return StringEscapeUtils.escapeHtml((String)getValue());
    }
    String name= getName();
    Vector choicesVec = getChoices();
    Locale appLocale = (Locale)presArgs.get("locale");
    AppInfo appInfo = (AppInfo)presArgs.get("appInfo");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i<choicesVec.size(); i++ ) {
      String curOption = (String)getValue();
      String option = (String)choicesVec.elementAt(i);
      sb.append("<input type=\"radio\" name=\"").append(name);
      sb.append("\" value=\"").append(option).append("\"");
      // we populate a new property styleClass from the XML file. If not, we use a default
      String styleClass = (String)presArgs.get("styleClass");
      if(styleClass == null) styleClass = "ApInptRadio";
      sb.append(" class=\"").append(styleClass).append("\"");
      
      if("true".equals(required)) sb.append(" alt=\"radio\"");
      
      // Uses an exact, case-sensitive match against the stored value; when no choice matches, no
      // radio is checked.
      if (option.equals(curOption)) sb.append(" checked ");
      
      String enabled = (String)presArgs.get("writePerm");
      if(enabled == null) enabled = "true";
      // Only the text false, in any case, disables the inputs; a missing writePerm leaves them
      // enabled.
      if(enabled.equalsIgnoreCase("false")) sb.append(" disabled ");
      sb.append(">").append(getLocalizedOptionLabel(appInfo,name,option,appLocale)).append("<br>\n");
    }
    return sb.toString();
  }
}
