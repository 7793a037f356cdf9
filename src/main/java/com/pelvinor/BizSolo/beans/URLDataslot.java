package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Description: This class provides dataslot type implementation. This class contains methods for
 * getting/setting attributes of dataslot like value, definition etc.
 * 
 */
public class URLDataslot extends BSObject {

	public URLDataslot() {
		setType("URL");
	}

	public void setUrl(String url) {
		// A null or empty URL leaves the current value unchanged. Others are stored trimmed.
		if (url != null && url.length() != 0)
			setValue(url.trim());
	}

	public String getUrl() {
		return (String) getValue();
	}

	/**
	 * This function will check if a parameter with the specified name exists in the HTTP request, if
	 * does it will get the value and set it as URLDS data
	 * 
	 * @param req
	 *          HTTP Servlet request object
	 * @return this dataslot
	 * @throws Exception
	 */
	public BSObject doReqProcessing(HttpServletRequest req) throws Exception {

		// The request parameter shares the dataslot's name. If it is absent, the value is left as
		// it was.
		String value = req.getParameter(getName());
		if (value != null) {
			// Checks if URL is valid.
			try {
				// Blank input skips validation and is still stored. Non-blank input must parse as
				// java.net.URL, otherwise ERR_114 is thrown.
				if (!value.trim().isEmpty()) {
					new URL(value);
				}
			} catch (MalformedURLException me) {
				throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_114",
						new Object[] { getName() }));
			}

			// Re-decodes text that was read as ISO-8859-1 as UTF-8, so "Ã©" becomes "é".
			// Validation above ran on the undecoded string.
			setValue(new String(value.getBytes("8859_1"), "UTF-8"));
		}
		Log.log("Process request parameter: " + getName() + ", value: " + value);

		Log.log((String) this.getValue());
		return this;
	}

	/**
	 * Function generates html code matching the presentation hints provided.
	 * 
	 * @param inout
	 *          signify if it is an input field or output field for BizSolo application
	 * @param presArgs
	 *          variable matix passed to html field
	 * 
	 * @return String String html field for a particular dataslot
	 */

	public String getPresentation(boolean inout, Hashtable presArgs) {

		String name = getName();
		String value = null;
		String size = "25";
		String maxlength = "256";
		String required = (String) presArgs.get("required");
		presArgs.get("label");

		String styleClass = (String) presArgs.get("styleClass");
		String validationType = (String) presArgs.get("validationType");
		StringBuffer vsb = new StringBuffer();
		if (validationType == null || validationType.length() == 0) {
			validationType = "url|http,https,ftp|false|true";
		}

		// The "|bok" suffix tracks the required flag. Required strips a trailing "|bok", and
		// optional adds one, so "url|x" becomes "url|x|bok".
		if (Boolean.parseBoolean(required)) {
			if (validationType.endsWith("|bok") != false) {
				vsb.append(validationType.substring(0,
						validationType.indexOf("|bok")));
			} else {
				vsb.append(validationType);
			}
		} else {
			if (validationType.endsWith("|bok") == false) {
				vsb.append(validationType).append("|bok");
			} else {
				vsb.append(validationType);
			}
		}

		if (styleClass == null) {
			styleClass = "ApInptText";
		}
		Object val = getValue();
		if (val != null) {
			value = val.toString();
		}
		StringBuffer sb = new StringBuffer();
		// Input mode renders a text field. Output mode returns the link from toString.
		if (inout == true) {
			sb.append("<input type=\"text\" name=\"").append(name).append("\" ");
			if (value != null) {
				sb.append("value=\"").append(escapeHtml(value)).append("\" ");
			}
			if (size != null) {
				sb.append("size=\"").append(size).append("\" ");
			}
			if (maxlength != null) {
				sb.append("maxlength=\"").append(maxlength).append("\" ");
			}
			sb.append("alt=\"").append(vsb.toString()).append("\" ");
			sb.append("class=\"").append(styleClass).append("\">");
		} else {
			return toString();
		}

		return sb.toString();
	}

	/**
	 * @return String String representing URL dataslot data
	 */
	public String toString() {
		// A blank URL shows "N/A". Otherwise the label is the link text, falling back to the URL
		// itself.
		String url = (String) getValue();
		String linkText;
		if (url == null || url.trim().length() == 0)
			return "N/A";
		else {
			linkText = this.getLabel();
			if (linkText == null)
				linkText = url;
			return "<a href=\"" + escapeHtml(url) + "\" target=\"_blank\">" + escapeHtml(linkText) + "</a>";
		}
	}

	// Escapes characters that would break out of HTML text or attribute values
	private static String escapeHtml(String text) {
		// Replaces the five characters below, so a&"b becomes a&amp;&quot;b.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
