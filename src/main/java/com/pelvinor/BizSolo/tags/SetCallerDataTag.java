package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.ApplicationContext;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UtilityBean;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Retrieve the data slot values from the calling application and save them
 * locally into the Bean class. This is only relevant for sub-process. Also
 * construct the return value from the sub-process
 * 
 */
public class SetCallerDataTag extends TagSupport {
	private Bean bean = null;

	private String parent = null; // parent application (caller)

	private String child = null; // child application (sub-process)

	private String dsList = null;

	private String dslist[] = new String[] {}; // initialize with empty array

	private String returnPage = null; // Full return value of subprocess

	/**
	 * 
	 * Reset all the private variables to null.
	 * 
	 */
	@Override
	public void release() {
		bean = null;
		parent = null;
		child = null;
		dsList = null;
		returnPage = null;
		super.release();
	}

	/**
	 * 
	 * Set the parent application name. If not set, the current web
	 * application name is used.
	 * 
	 * @param val
	 *            The value should be the same as the console application name.
	 */
	public void setParentApp(String val) {
		parent = val;
	}

	/**
	 * 
	 * The child application name. This is the subprocess workflow name.
	 * 
	 * @param val
	 *            The value should be the same as the console application name.
	 *            Use @dsname to retrieve it from a data slot.
	 */
	public void setChildApp(String val) {
		child = val;
	}

	/**
	 * 
	 * List of all the parent data slot acronyms for HTTP request/session
	 * reference. Either the same acronym can be used or another acronym if
	 * different variable names.
	 * 
	 * @param val
	 *            Comma separated data slot list. Use parentName@childName to
	 *            transfer a parent data slot to a child data slot of another
	 *            name.
	 */
	public void setDsList(String val) {
		dsList = val;
	}

	/**
	 * Set the URL where the calling application expects to go to upon
	 * completion of the subprocess.
	 * 
	 * @param val
	 *            This value should typically be defined as a static value. The
	 *            tag prefixes it with the HTTP alias and the parent
	 *            application name.
	 */
	public void setReturnPage(String val) {
		returnPage = val;
	}

	/**
	 * returnPage is rewritten in place to alias + "/" + parent + "/" + returnPage. For example,
	 * alias A, parent P and page x.jsp give "A/P/x.jsp".
	 */
	public int doStartTag() throws JspException {
		HttpSession s = pageContext.getSession();
		bean = (Bean) s.getAttribute("bean");
		if (bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}

		// Extract the relevant information from the tag
		// and the real workflow name for return
		if (dsList != null) {
			dslist = dsList.split("[,]"); // list of data slots as string array
		}

		if (parent == null) {
			// Falls back to the __webAppName slot when no parentApp attribute was given.
			parent = bean.getPropString("__webAppName");
		}

		String temp = child;
		// An "@" in the child name means that a data slot holds the real name. StringTokenizer
		// skips empty tokens, so "@order" reads the slot "order", and its string value becomes the
		// child name.
		if (temp.indexOf("@") >= 0) {
			StringTokenizer st = new StringTokenizer(temp, "@");
			if (st.hasMoreTokens()) {
				temp = st.nextToken();
				child = bean.getPropString(temp);
			}
		}

		// Prefix with the global HTTP alias and the parent application
		returnPage = UtilityBean.getConfigParameter("HTTPAlias") + "/" + parent
				+ "/" + returnPage;

		if (Log.isDebugEnabled()) {
			Log.log("<" + parent + ">: set return address for subprocess <"
					+ child + "> to:" + returnPage, Log.DEBUG);
		}

		return SKIP_BODY;
	}

	/**
	 * 
	 * Collect the values of the listed parent data slots and pass them,
	 * together with the return page, to setDataTransferInfo in the bean.
	 * 
	 */
	public int doEndTag() throws JspException {
		// Keys are child slot names. A later entry with the same key replaces an earlier one.
		Map map = new HashMap();
		HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

		for (int i = 0; i < dslist.length; i++) {

			String tmp = dslist[i];
			Object dsVal = null;

			// Determine if a pair is found. First is parents, and second child.
			if (tmp.indexOf("@") >= 0) {
				StringTokenizer st = new StringTokenizer(tmp, "@");
				String dsName = null;
				String mappingName = null;
				if (st.hasMoreTokens()) {
					dsName = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					mappingName = st.nextToken();
				}

				// Now get object from parent, set in child
				dsVal = bean.getPropObject(dsName);

				if (Log.isDebugEnabled()) {
					Log.log("Prepare to transfer " + dsName
							+ "'s value to subprocess: " + child, Log.DEBUG);
				}

				map.put(mappingName, dsVal);

			} else {

				dsVal = bean.getPropObject(tmp);

				if (Log.isDebugEnabled()) {
					Log.log("Prepare to transfer " + tmp
							+ "'s value to subprocess: " + child, Log.DEBUG);
				}

				map.put(tmp, dsVal);
			}
		}

		// Rewrite returnPage to be relative to the EBMS webapp
		ApplicationContext parentCtx = bean.getCurrentAppContext();
		// Only for private webapps. The path becomes contextPath/ebmsapps/ptName/webapp/ + parent
		// + the text after the first occurrence of parent. For example, "A/P/x.jsp" with context
		// "/c" and ptName "T" gives "/c/ebmsapps/T/webapp/P/x.jsp". If parent does not occur in
		// returnPage, substringAfter gives "" and only the prefix remains.
		if (Boolean.TRUE.toString().equals(
				parentCtx.getPropString(PublicResources.IS_PRIVATE_WEBAPP))) {
			StringBuffer sb = new StringBuffer(req.getContextPath());
			sb.append("/ebmsapps/").append(parentCtx.getPropString("ptName")).append(
					"/webapp/");
			sb.append(parent).append(
					StringUtils.substringAfter(returnPage, parent));
			returnPage = sb.toString();
		}

		// Final step: get all collected parameters to be set in the bean
		bean.setDataTransferInfo(parent, child, map, returnPage);

		return EVAL_PAGE;
	}

}
