package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bpmportal.util.IHTML;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * Transfer request attributes to the specified data slots.
 * The data slots may be either String or BizSolo business objects.
 * 
 */
public class SetDsTag extends TagSupport {
	private Bean bean;

	private boolean hexencoded = false;

	/**
	 * One or more Acronyms must be separated by comma ",". If a value is set,
	 * it is stored in the data slot directly.
	 */
	private String name;

	/** Set the type of the data slot */
	private String type;

	/** Set value from a scriptlet */
	private Object value;

	/**
	 * 
	 * Hexadecimal encoded value of the result to be stored.
	 */
	private String hexval = null;

	@Override
	public void release() {
		bean = null;
		hexencoded = false;
		name = null;
		type = null;
		value = null;
		hexval = null;
		super.release();
	}

	/**
	 * Set the acronym name for this tag.
	 * 
	 * @param val
	 *            the acronym name for this tag. More than one names can be
	 *            provided with "," as the separator.
	 */
	public void setName(String val) {
		name = val;
	}

	/**
	 * Set the type for the data slot (optional).
	 * 
	 * @param val
	 *            the data slot type
	 */
	public void setType(String val) {
		type = val;
	}

	/**
	 * Set value for this data slot.
	 * 
	 * @param val
	 *            Object instance (not null and of same type of this acronym)
	 */
	public void setValue(Object val) {
		value = val;
	}

	/**
	 * 
	 * Appending the hexadecimal encoded result.
	 * 
	 * @param val
	 *            the hexadecimal encoded result
	 */
	public void setHexval(String val) {
		hexval = val;
	}

	public int doStartTag() throws JspException {

		HttpSession s = pageContext.getSession();
		bean = (Bean) s.getAttribute("bean");
		if (bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}

		if (bean.isEmpty()) { // Session has expired
			throw new JspException(
					"Session has expired, please restart application");
		}

		// Use of the webapp after application deployment
		if (!bean.isACurrentAppContext()) {
			Log
					.log(
							"Detected pre-4.0 SP1 runtime; using compatibility mode",
							Log.INFO);
			bean.clear();
			bean.addAppContext("GenericApplication");
		}

		return SKIP_BODY; // Currently don't support adding into the HTML page
	}

	/**
	 * 
	 * Fill in the specified data slots using the request object or the value
	 * attribute. Any exceptions are converted to JSP exceptions.
	 * 
	 */

	public int doEndTag() throws JspException {

		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

		// Check if more than one name is tied to this data slot
		StringTokenizer token = new StringTokenizer(name, ",");
		while (token.hasMoreTokens()) {
			// This local name shadows the field, so errors and logs show the single token.
			// StringTokenizer skips empty tokens, so "a,,b" updates only a and b.
			String name = token.nextToken();
			BSObject obj = bean.getPropBSObject(name);
			if (obj == null) {
				throw new JspException(
						"Session bean doesn't contain the dataslot: " + name);
			}
			// The order of checks matters. A widget binding comes first, then business objects,
			// then the IHTML wrapper, then the value attribute, and the request only as a last
			// resort.
			try {
				// A widget-bound slot is not read from the request on this pass. The flag is
				// reset, so the next use of the tag processes the slot.
				if (!obj.isBoundToWidget()) {
					// Update the value from request attributes from a jsp page.
					if (obj instanceof BSBusinessObject) {
						// The object returned by request processing replaces the slot in the bean.
						Object i_obj = obj.doReqProcessing(req);
						bean.setPropBSObject(name, (BSBusinessObject) i_obj);
					} else {
						// Check if this is a string input wrapper for HTML
						// resultset
						if ((obj.getValue() != null)
								&& obj.getValue() instanceof IHTML) {
							// The wrapper's own processing result is stored both in the bean and
							// in the slot object, replacing the IHTML value.
							IHTML output = (IHTML) obj.getValue();
							Object i_obj = output.doReqProcessing(req);
							bean.setPropObject(name, i_obj);
							obj.setValue(i_obj);
						} else if (value != null && !("".equals(value))) {
							// overwrite the wrapper object values with the
							// value provided by the value attribute on the UI
							bean.setPropObject(name, value);
						} else {
							// Reached only when there is no non-empty value attribute. More than
							// one request value marks the slot as multi-value.
							obj.doReqProcessing(req);
							if (obj.getValues().size() > 1) {
								bean.setMultiValue(name, true);
							}

						}
					}
				} else {
					obj.setBoundToWidget(false);
				}

				if (Log.isDebugEnabled()) {
					Log.log("Updated object: " + obj.toString(), Log.DEBUG);
				}
			} catch (Exception ex) {
				// The log entry is written only with debug enabled, but the exception is rethrown
				// either way.
				if (Log.isDebugEnabled()) {
					Log.log("Unable to update value for " + name, ex, Log.ERROR);
				}
				throw new JspException(ex.getMessage());
			}
		}

		return EVAL_PAGE;
	}
}
