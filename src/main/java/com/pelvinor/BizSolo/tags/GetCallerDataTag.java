/*
 * Copies data slot values returned by a called sub-application into the session bean's properties.
 * doStartTag must run first. It loads the bean, takes out its data transfer info and removes its
 * current app context, then splits dsList on commas. It also defaults the parent name to the
 * bean's __webAppName property and resolves an @-form child name. doEndTag keeps the removed
 * transfer info only if its parent matches. Otherwise it fetches the child's transfer info, then
 * writes each listed slot into the bean.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DataTransferBean;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;

import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GetCallerDataTag extends TagSupport {
	

	private Bean bean = null;

	private DataTransferBean dtb = null;

	private String parent = null;

	private String child = null;

	private String dsList = null;

	/**
	 * Filled from dsList; it stays empty when no list is given, so doEndTag copies nothing.
	 */
	private String[] dslist = new String[0];

	public void release() {
		bean = null;
		dtb = null;
		parent = null;
		child = null;
		dsList = null;

		super.release();
	}

	public void setParentApp(String val) {
		this.parent = val;
	}

	public void setChildApp(String val) {
		this.child = val;
	}

	public void setDsList(String val) {
		this.dsList = val;
	}

	public int doStartTag() throws JspException {

		HttpSession s = this.pageContext.getSession();
		bean = (Bean) s.getAttribute("bean");

		if (bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		} 

		dtb = bean.removeDataTransferInfo();
		bean.removeCurrentAppContext();

		if (dsList != null) {
			dslist = dsList.split("[,]");
		}

		if (parent == null) {
			parent = bean.getPropString("__webAppName");
		}

		// An @ in childApp means the first token between @ signs names a bean property holding the
		// real child name; childApp must be set, because it is dereferenced here.
		String temp = child;
		if (temp.indexOf("@") >= 0) {
			StringTokenizer st = new StringTokenizer(temp, "@");
			if (st.hasMoreTokens()) {
				temp = st.nextToken();
				child = bean.getPropString(temp);
			}
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {

		Log.log(bean.toString(), Log.DEBUG);
		String receivedParent = dtb.getParent();
		// Transfer info with no parent or a different parent is replaced by the info stored for
		// the child application.
		if (receivedParent == null || !receivedParent.equals(parent)) {
			dtb = bean.getDataTransferInformation(child);
		}

		// Each entry is either a name, copied from the transfer value of the same name, or
		// dsName@mappingName, which copies transfer value mappingName into bean slot dsName. For
		// example, "total@subTotal" sets total from subTotal.
		for (int i = 0; i < dslist.length; i++) {
			String tmp = dslist[i];
			Object dsVal = null;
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

				dsVal = dtb.getValue(mappingName);
				if (Log.isDebugEnabled()) {
					Log.log("Prepare to update dataslot " + dsName
							+ "'s value from subprocess' dataslot: "
							+ mappingName, Log.DEBUG);
					Log.log("Transfer values for mapped dataslot '"
							+ mappingName + "'  is:" + dsVal, Log.DEBUG);
				}
				// For a document value, only the folder ID of the bean's existing locator is
				// updated, and only when the returned folder ID is non-null.
				if (dsVal instanceof DocLocator) {
					if (((DocLocator) dsVal).getFolderId() != null) {
					DocLocator locator = (DocLocator) bean.getPropObject(dsName);
					locator.setFolderId(((DocLocator) dsVal).getFolderId());
					Log.log(
							"Updating document dataslot " + dsName
									+ "'s value from subprocess' dataslot with value= "
									+ locator, Log.DEBUG);
					bean.setPropObject(dsName, locator);
				}
				} else {
					Log.log(
							"Updating dataslot " + dsName
									+ "'s value from subprocess' dataslot with value= "
									+ dsVal, Log.DEBUG);
					// Non-document values, null included, replace the bean slot directly.
					bean.setPropObject(dsName, dsVal);
				}
			} else {
				dsVal = dtb.getValue(tmp);
				if (Log.isDebugEnabled()) {
					Log.log("Prepare to update dataslot " + tmp
							+ "'s value from subprocess' dataslot: " + tmp, Log.DEBUG);
				}
				bean.setPropObject(tmp, dsVal);
			}
		}

		return EVAL_PAGE;
	}
}
