package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * Transfer request attributes to the specified data slots. The data slots may
 * be either String or BizSolo business objects.
 * 
 */
public class SetAllDsTag extends TagSupport {
	private Bean bean;

	private String dsList = null;

	private String dslist[] = new String[] {}; // initialize with empty array

	/**
	 * 
	 * Reset all the private variables to null.
	 * 
	 */
	@Override
	public void release() {
		bean = null;
		dsList = null;
		super.release();
	}

	/**
	 * 
	 * List of all the data slot acronyms separated by "," for HTTP
	 * request reference. No spaces allowed.
	 * 
	 * @param val
	 *            Comma separated data slot names.
	 */
	public void setDsList(String val) {
		dsList = val;
	}

	public int doStartTag() throws JspException {
		HttpSession s = pageContext.getSession();

		bean = (Bean) s.getAttribute("bean");
		if (bean == null)
			throw new JspException("BizSoloBean not found in the session scope");

		if (bean.isEmpty()) // Session has expired
			throw new JspException(
					"Session has expired, please restart application");

		// Use of the webapp after application deployment
		if (!bean.isACurrentAppContext()) {
			Log
					.log(
							"Detected pre-4.0 SP1 runtime; using compatibility mode",
							Log.INFO);
			// The bean is cleared before the generic context is added, so that context is the only
			// one added here.
			bean.clear();
			bean.addAppContext("GenericApplication");
		}

		// Extract the relevant information from the tag
		if (dsList != null) {
			// Splits on every comma with no trimming, so "a, b" yields the name " b". Trailing
			// empty entries are dropped by split, but an inner one, as in "a,,b", stays and is
			// looked up as a name.
			dslist = dsList.split("[,]"); // list of data slots as string array
		}
		return SKIP_BODY;
	}

	/**
	 * 
	 * Fill in all the specified data slots using the request object. All
	 * exceptions are caught and converted to JSP exceptions.
	 * 
	 */
	public int doEndTag() throws JspException {

		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

		// Relies on doStartTag having stored the bean. Every listed name must already exist in the
		// bean, and the tag fails on the first one that is missing.
		for (int i = 0; i < dslist.length; i++) {
			String name = dslist[i];
			BSObject obj = bean.getPropBSObject(name);
			if (obj == null) {
				throw new JspException(
						"Session bean doesn't contain the dataslot: " + name);
			}
			try {
				obj.doReqProcessing(req);
				// Only more than one value changes the flag. A single value leaves any earlier
				// multi-value setting in place.
				if (obj.getValues().size() > 1) { // Should be a multiselect
													// widget
					bean.setMultiValue(name, true);
				}
				if (Log.isDebugEnabled()) {
					Log.log("Updated object: " + obj.toString(), Log.DEBUG);
				}
			} catch (Exception ex) {
				Log.log("Unable to update value for " + name, ex, Log.ERROR);
				// The JspException carries only the message. The stack trace is in the log entry
				// just above.
				throw new JspException(ex.getMessage());
			}
		}

		return EVAL_PAGE;

	}

}
