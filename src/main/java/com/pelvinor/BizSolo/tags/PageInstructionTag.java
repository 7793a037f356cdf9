package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizmanage.aim.AimUtil;

import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 
 * Insert the task page specific instruction for the current task node.
 * 
 */
public class PageInstructionTag extends BodyTagSupport {
	private String value = null;
	private String bodyString = null;

	/**
	 * 
	 * Release objects and set to null.
	 * 
	 */
	@Override
	public void release() {
		value = null;
		bodyString = null;
		super.release();
	}

	/**
	 * 
	 * Set the value for this instruction.
	 * 
	 * @param val
	 *            This value can be static text or a data slot name prefixed
	 *            with "@".
	 */
	public void setValue(String val) {
		value = val;
	}

	/**
	 * 
	 * Write out the page instruction as html output.
	 * 
	 * 
	 * <pre>
	 *    &lt;td class=&quot;ApSegDataLabel&quot;&gt;Instr&lt;/td&gt;&lt;p&gt;
	 * </pre>
	 */
	public int doEndTag() throws JspException {
		HttpSession s = pageContext.getSession();
		Bean bean = (Bean) s.getAttribute("bean");
		if (bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}

		JspWriter out = pageContext.getOut();

		// Handle any body content
		BodyContent bc = getBodyContent();
		// Body content takes precedence over the value attribute and is trimmed. With neither, the
		// instruction is empty.
		if (bc != null) {
			bodyString = bc.getString();
			bc.clearBody();
			value = bodyString.trim();
		} else if (value == null) {
			value = "";
		}

		// Retrieve from data slot if needed
		if (value.startsWith("@")) {
			value = value.substring(1);
			if (Log.isDebugEnabled()) {
				Log.log("Retrieving real instruction from dataslot: " + value,
						Log.DEBUG);
			}
			Object val = bean.getPropObject(value);
			// A missing or list-valued dataslot only logs a warning, and value stays the bare
			// dataslot name, which is then written. Dataslot text is HTML-escaped through AimUtil;
			// static text and body content are written as given.
			if (val == null || val instanceof Vector) {
				Log.log("Incorrect value for page instruction retrieved from "
						+ value, Log.WARN);
			} else {
				value = AimUtil.getHtmlSafeString(val.toString());
			}
		}

		try {
			// For example, "Fill in form" becomes <td class="ApSegDataLabel">Fill in form</td><p>.
			value = "<td class=\"ApSegDataLabel\">" + value + "</td><p>";
			out.write(value);
		} catch (Exception ex) {
			throw new JspException(ex.getMessage());
		}

		return EVAL_PAGE;
	}

}
