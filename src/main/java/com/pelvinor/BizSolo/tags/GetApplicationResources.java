/*
 * Writes a script block that sets sbm.i18n.properties[baseName] to the localized strings of one
 * resource bundle for the page's locale. doEndTag reads the locale from a page-scope attribute and
 * turns the bundle manager's data into a table of per-locale tables. It skips keys that start with
 * sticky., annotation. or group. and escapes each key and value for a single-quoted JavaScript
 * literal. Any exception is swallowed; when one occurs, no script is printed, because printing is
 * the last step.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.sbm.bpmportal.tag.TagConstants;
import com.pelvinor.sbm.bpmportal.util.InternationalizationManager;
import com.pelvinor.sbm.bpmportal.util.UtilManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

public class GetApplicationResources
    extends TagSupport implements TagConstants {
    
  private static final String PREFIX_REOSURCE_KEY_NOTES = "sticky.";
  private static final String PREFIX_REOSURCE_KEY_ANNOTATION = "annotation.";
  private static final String PREFIX_REOSURCE_KEY_GROUP = "group.";
  private String baseName;

  @Override
  public int doStartTag() throws JspException {
    return EVAL_BODY_INCLUDE;
  }

  @Override
  public int doEndTag() throws JspException {

    Locale locale = null;
    ResourceBundle resourceBundle = null;
    JspWriter out = pageContext.getOut();

    try {
      locale =
          (Locale)pageContext.getAttribute("bpmportal.page.locale",
                                           PageContext.PAGE_SCOPE);
      resourceBundle =
          (ResourceBundle)pageContext.getAttribute("bpmportal.page.resourceBundle",
                                                   PageContext.PAGE_SCOPE);
      Hashtable ht =
        InternationalizationManager.getResourceBundleManager(baseName).toHashtable();
      if (ht == null) {
        throw new IllegalStateException("Can't find the resources for '" + baseName +
                                        "' baseName");
      }
      // The per-locale table is found by the Locale object itself; if the locale is missing, the
      // lookup returns null and the failure ends in the empty catch.
      Hashtable language = (Hashtable)ht.get(locale);
      Iterator keys = language.keySet().iterator();
      StringBuilder script=new StringBuilder();
      script.append("<script>\n");
      script.append("sbm.i18n.properties['").append(baseName).append("'] = {");

      boolean first = true;
      while (keys.hasNext()) {
        String key = (String)keys.next();
        if (key.startsWith(PREFIX_REOSURCE_KEY_NOTES) ||
            key.startsWith(PREFIX_REOSURCE_KEY_ANNOTATION) ||
            key.startsWith(PREFIX_REOSURCE_KEY_GROUP)) {
          continue;
        }
        // Each entry except the first is preceded by a separator, giving {'a':'x'\n,'b':'y'} with
        // no trailing comma.
        if (!first)
          script.append("\n,");
        else
          first = false;
        String value = (String)language.get(key);
        // Values go through the portal line-feed helper first; then both key and value are
        // ECMAScript-escaped so quotes and backslashes cannot end the literal early.
        value = UtilManager.escapeLineFeed(value);
        key = StringEscapeUtils.escapeEcmaScript(key);
        value = StringEscapeUtils.escapeEcmaScript(value);
        script.append("'").append(key).append("':'").append(value).append("'");
      }

      script.append("};\n");
      script.append("</script>");
      out.print(script);
    } catch (Exception e) {
    }

    return SKIP_BODY;
  }

  public String getBaseName() {
    return baseName;
  }

  public void setBaseName(String baseName) {
    this.baseName = baseName;
  }
}
