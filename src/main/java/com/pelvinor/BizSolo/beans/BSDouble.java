/*
 * Backs a floating-point field stored as a string. doReqProcessing parses the submitted text with
 * the request's locale and stores its String.valueOf form. getLocalizedValue turns the stored
 * value back into a locale-formatted number. getPresentation shows that number as plain text or as
 * a text input carrying a number validation rule in its alt attribute.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bpmportal.util.PortalNumberFormatUtil;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class BSDouble extends BSObject {

	public BSDouble() {
		super();
		setType("DOUBLE");
	}

	public Object getLocalizedValue(Locale locale) {
		Object value = getValue();
		if (value != null) {
			// A String value is parsed with Double.parseDouble, which expects the unlocalized form
			// stored by doReqProcessing; a Double value is formatted directly.
			if (value instanceof String) {
				value = PortalNumberFormatUtil.prepareLocalizedNumber(Double
						.parseDouble((String) (value)), locale);
				if(!Log.z){
					return value;
				}
			}
			if (value instanceof Double) {
				value = PortalNumberFormatUtil.prepareLocalizedNumber(
						(Double) value, locale);
			}
		}
		return value;
	}

	public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
		String value = req.getParameter(getName());
		// Empty input leaves the previous value in place rather than clearing it.
		if (!PortalUtil.isEmpty(value)) {
			setValue(String.valueOf(PortalNumberFormatUtil
					.parseLocalizedDouble(value, BizSoloUtil.getLocale(req))));
		}
		return this;
	}

	public String getPresentation(boolean html, Hashtable wdata) {
		String name = getName();
		String label = (String) wdata.get("label");
		Object value = getValue();
		value = getLocalizedValue((Locale) wdata.get("locale"));

		String size = (String) wdata.get("size");
		String maxlengthStr = (String) wdata.get("maxlength");

		String cname = (String) wdata.get("styleClass");
		String req = (String) wdata.get("required");
		String valid = (String) wdata.get("validationType");
		// A required field drops a trailing |bok from the given rule. With no rule, the default is
		// number|1, with |bok added only when the field is not required: required gives number|1,
		// optional gives number|1|bok.
		if ("true".equals(req) && valid != null && valid.endsWith("|bok")) {
			valid = valid.substring(0, valid.indexOf("|bok"));
		} else if (valid == null || valid.length() == 0) {
			valid = "number|1" + ("true".equals(req) ? "" : "|bok");
		}

		if (!html) {
			if (value == null) {
				return null;
			}
			return value.toString();
		}
		StringBuffer buffer = new StringBuffer("<input type=\"text\" name=\"")
				.append(name).append("\" ");

		if (value != null) {
			buffer.append("value=\"").append(value.toString()).append("\" ");
		}
		if (size != null) {
			buffer.append("size=\"").append(size).append("\" ");
		}
		if (maxlengthStr != null) {
			buffer.append("maxlength=\"").append(maxlengthStr).append("\" ");
		}

		buffer.append("alt=\"").append(valid).append("\" ");
		buffer
				.append("class=\"")
				.append(cname == null ? "ApInptText" : cname)
				.append("\">");
		return buffer.toString();
	}// end-getPresentation

}// end-Class-BSDouble
