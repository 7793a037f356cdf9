/*
 * Prints one script element that assigns sbm.i18n.properties[baseName] an object literal of every
 * message for the page locale. The messages come from the Hashtable of bundles that
 * InternationalizationManager holds for baseName. Keys with the sticky, annotation or group
 * prefixes are left out. Each value has line feeds escaped and is then HTML-escaped. Any exception
 * is swallowed, so on failure the tag prints nothing and the page carries on.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.sbm.bpmportal.tag.TagConstants;
import com.pelvinor.sbm.bpmportal.util.InternationalizationManager;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.sbm.bpmportal.util.UtilManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Get I18N properties and output as a Java Script
 */
public class GetApplicationResources extends TagSupport implements TagConstants {

	private String baseName;

	private static final String PREFIX_REOSURCE_KEY_NOTES = "sticky.";

	private static final String PREFIX_REOSURCE_KEY_ANNOTATION = "annotation.";

	private static final String PREFIX_REOSURCE_KEY_GROUP = "group.";

	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();
		StringBuilder result;

		try {
			Locale locale = (Locale) pageContext.getAttribute(
					"bpmportal.page.locale", PageContext.PAGE_SCOPE);
			ResourceBundle rb = (ResourceBundle) pageContext.getAttribute(
					"bpmportal.page.resourceBundle", PageContext.PAGE_SCOPE);
			Hashtable bundles = InternationalizationManager
					.getResourceBundleManager(baseName).toHashtable();
			if (bundles == null) {
				throw new IllegalStateException("Can't find the resources for '"
						+ baseName + "' baseName");
			}
			// If the locale is null or has no table, this line or the next throws, and the catch
			// leaves the page without the script.
			Hashtable i18nProperties = (Hashtable) bundles.get(locale);
			Iterator keys = i18nProperties.keySet().iterator();
			result = new StringBuilder();
			boolean isFirst = true;

			result.append("<script>\nsbm.i18n.properties['")
			.append(baseName)
			.append("'] = {");
			// Keys come out in Hashtable iteration order, not sorted.
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// filter out the annotation, group and sticky notes from output
				// as it is present in other portal js files
				if (key.startsWith(PREFIX_REOSURCE_KEY_NOTES)
						|| key.startsWith(PREFIX_REOSURCE_KEY_ANNOTATION)
						|| key.startsWith(PREFIX_REOSURCE_KEY_GROUP))
					continue;
				// isFirst puts the separator only between entries: keys a and b give
				// {'a':'x'\n,'b':'y'};.
				if (isFirst)
					isFirst = false;
				else
					result.append("\n,");
				// Line feeds are escaped before HTML escaping, so a multi-line value stays inside
				// the single-quoted literal.
				String text = PortalUtil.applyHtmlEscapeStyle(
						UtilManager.escapeLineFeed((String) i18nProperties.get(key)));
				result.append("'").append(key).append("':'").append(text)
						.append("'");
				
			}
			result.append("};\n");
			result.append("</script>");

			out.print(result);
		}
		catch (Exception ex) {
			// do nothing, I will not print this exception in UI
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
