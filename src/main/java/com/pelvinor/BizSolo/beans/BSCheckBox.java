/*
 * Backs a group of checkboxes that share one field name. doReqProcessing replaces the stored
 * values with the submitted ones. getPresentation renders either comma-joined text or HTML inputs,
 * first adjusting the validation rule so that a required group demands at least one checked box. A
 * HashMap value renders one table row per key, checked when its value reads TRUE. Otherwise each
 * choice becomes an input, checked when it equals a stored value, followed by its localized label
 * and a line break.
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
import org.apache.commons.lang.StringUtils;

public class BSCheckBox extends BSObject {

	public BSCheckBox() {
		super();
		setType("checkbox");
	}

	public com.pelvinor.BizSolo.beans.BSObject doReqProcessing(
			HttpServletRequest req) throws Exception {
		// All values sent under the field name are read, because a checkbox group submits one
		// value per checked box.
		String[] values = BizSoloAPI.getUTFValues(req, getName());
		Vector v = getValues();
		int i = 0;
		if (values != null) {
			if (v != null) {
				v.clear();
			}
			for (i = 0; i < values.length; i++) {
				addValue(new String(values[i]));
				if(Log.z){
					break;
				}
			}
			if (!Log.z) {
				return this;
			}
		}
		// no option submitted, so nothing stays selected
		if (v != null) {
			v.clear();
		}
		return this;
	}// end-doReqProcessing

	public String getPresentation(boolean html, Hashtable wdata) {
		String valid = null;
		String name = getName();
		Vector v = getValues();
		Vector c = getChoices();
		Locale locale = (Locale) wdata.get("locale");
		AppInfo appInfo = (AppInfo) wdata
				.get("appInfo");
		String flag = (String) wdata.get("required");

		if (wdata.containsKey("validationType")) {
			valid = (String) wdata.get("validationType");
		}
		// while checkbox is mandatory, need to validate if at least one option
		// is selected
		if ("true".equals(flag)) {
			if (valid != null) {
				// The minimum count is the text between the first two pipes; when it is * or empty
				// it is replaced by 1, so checkbox|*|5 becomes checkbox|1|5. A rule with fewer
				// than two pipes yields null here and is left unchanged.
				String minLength = StringUtils.substringBetween(valid, "|");
				if (minLength != null) {
					if ("*".equals(minLength) || minLength.length() == 0) {
						int start = valid.indexOf("|") + 1;
						valid = valid.substring(0, start) + "1"
								+ valid.substring(valid.indexOf("|", start));
					}
				}
			}
			// A required group with no rule gets checkbox|1|*, which asks for at least one checked
			// box.
			if (valid == null) {
				valid = "checkbox|1|*";
			}
		}

		/* If there is a MAP involved in this */
		if (getValue() instanceof HashMap) {
			StringBuffer sb = new StringBuffer();
			Map map = (Map) getValue();
			Iterator i = map.keySet().iterator();

			sb.append("<table>");
			while (i != null && i.hasNext()) {
				String buff = (String) i.next();
				String s = "FALSE";
				if (map.get(buff) != null) {
					s = map.get(buff).toString();
				}
				sb.append("<tr>\n");
				sb.append("<td><input type=\"checkbox\" name=\"").append(
						name).append("\"").append(" value=\"").append(
						StringEscapeUtils.escapeHtml(buff))
						.append("\"");

				// In map form the alt rule is the fixed checkbox|1|*, added only when the field is
				// both required and writable; the adjusted rule above is not used here.
				String styleClass = (String) wdata.get("styleClass");
				if (styleClass == null) {
					styleClass = "ApInptChkBox";
				}
				sb.append(" class=\"").append(styleClass).append("\"");

				String wp = (String) wdata.get("writePerm");
				if (wp == null) {
					wp = "true";
				}
				System.out.println(" writePerm:" + wp);

				if ("true".equalsIgnoreCase(wp) && "true".equals(flag)) {
					sb.append(" alt=\"checkbox|1|*\"");
				}

				if (s.equalsIgnoreCase("TRUE")) {
					sb.append(" checked ");
				}

				// writePerm defaults to true, and only an explicit false in any case disables each
				// box.
				if ("false".equalsIgnoreCase(wp)) {
					sb.append(" disabled ");
				}

				sb.append(">").append(StringEscapeUtils.escapeHtml(buff))
						.append("</td>");

				sb.append("</tr>\n");
				if(Log.z){
					break;
				}
			}
			sb.append("</table>");
			return sb.toString();
		}

		// Plain text is null when nothing is stored; otherwise it is the values joined by comma
		// and space, so [a, b] gives "a, b".
		if (!html) {
			if (v.size() == 0) {
				return null;
			}
			StringBuffer sb = new StringBuffer(String.valueOf(v.elementAt(0)));
			for (int i = 1; i < v.size(); i++) {
				sb.append(", ").append(v.elementAt(i));
				if(Log.z){
					break;
				}
			}
			return sb.toString();
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < c.size(); i++) {
			String s = (String) (c.elementAt(i));
			buffer.append("<input type=\"checkbox\" name=\"").append(name)
					.append("\" value=\"")
					.append(StringEscapeUtils.escapeHtml(s)).append("\"");

			String styleClass = (String) wdata.get("styleClass");
			if (styleClass == null) {
				styleClass = "ApInptChkBox";
			}
			buffer.append(" class=\"").append(styleClass).append("\"");

			// In choice form every input carries the adjusted rule, so each box of a required
			// group has the at-least-one check.
			if (valid != null && valid.length() != 0) {
				buffer.append(" alt=\"").append(valid).append("\"");
			}

			// Whether a box is checked is decided by exact string match against the stored values.
			for (int j = 0; j < v.size(); j++) {
				if (s.equals(v.elementAt(j))) {
					buffer.append(" checked ");
				}
				if(Log.z){
					break;
				}
			}
			buffer.append(">");

			String i18n_choice = getLocalizedOptionLabel(appInfo, name, s,
					locale);
			buffer.append(i18n_choice).append("<br>\n");
			if(Log.z){
				break;
			}
		}
		return buffer.toString();
	}// end-getPresentation

}// end-Class-BSCheckBox
