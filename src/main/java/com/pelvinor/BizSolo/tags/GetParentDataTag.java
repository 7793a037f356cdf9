/*
 * Copies the values a parent application handed over into the dataslots of the running child
 * application. doStartTag takes the Bean from the session attribute "bean" and fails when it is
 * missing. doEndTag then uses the Bean's DataTransferBean only when that bean names this
 * application as its child. It records the parent's return page and copies each listed dataslot
 * that was handed over. doStartTag must run first, because doEndTag reads the Bean that doStartTag
 * stored.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DataTransferBean;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * At the start of a child application (a subprocess), the counterpart of
 * getCallerData: copies the values its parent handed over (setCallerData)
 * into the listed dataslots of the child.
 */
public class GetParentDataTag extends TagSupport {
	/**
	 * Set by doStartTag and read by doEndTag; release clears it together with dsList so that a
	 * pooled tag instance starts empty.
	 */
	private Bean bean = null;
	private String dsList = null;

	public void release() {
		bean = null;
		dsList = null;
		super.release();
	}

	public void setDsList(String val) {
		this.dsList = val;
	}

	public int doStartTag() throws JspException {
		HttpSession s = pageContext.getSession();
		bean = (Bean) s.getAttribute("bean");
		if (bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		DataTransferBean dtb = bean.getDataTransferInfo();
		// The hand-over is used only when its child name equals this application's __webAppName;
		// String.valueOf lets the comparison run even when getChild gives null.
		if (dtb == null || !String.valueOf(dtb.getChild()).equals(bean.getPropString("__webAppName"))) {
			Log.log("No data handed over by a parent application", Log.DEBUG);
			return EVAL_PAGE;
		}
		// the child's end page returns there (retAddr)
		bean.setPropString("returnPage", dtb.getReturnPage());
		// Without a dataslot list, only the return page is taken from the parent.
		if (dsList == null) {
			return EVAL_PAGE;
		}

		// The list is split on commas without trimming, so "A, B" looks up "A" and " B"; an empty
		// list gives one empty name.
		String[] dslist = dsList.split("[,]");
		for (int i = 0; i < dslist.length; i++) {
			String dsName = dslist[i];
			// A name the parent did not hand over is skipped, so the child keeps its current value
			// for it.
			if (!dtb.getAllValues().containsKey(dsName)) {
				continue;
			}
			Object dsVal = dtb.getValue(dsName);
			// When both sides hold a DocLocator, the child keeps its own locator object and takes
			// only the parent's folder id.
			if (dsVal instanceof DocLocator && bean.getPropObject(dsName) instanceof DocLocator) {
				DocLocator locator = (DocLocator) bean.getPropObject(dsName);
				locator.setFolderId(((DocLocator) dsVal).getFolderId());
				dsVal = locator;
			}
			Log.log("Updating dataslot " + dsName + "'s value from parent '" + dtb.getParent() + "': " + dsVal, Log.DEBUG);
			bean.setPropObject(dsName, dsVal);
		}
		return EVAL_PAGE;
	}
}
