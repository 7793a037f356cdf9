/*
 * Copies selected and transfer-listed dataslot values from the session Bean into the Bean's
 * pending data-transfer record, so they can go back to the parent process. doStartTag must run
 * first: it loads the Bean from the "bean" session attribute and splits the dsList attribute.
 * doEndTag then takes the transfer record off the Bean and merges two sources into one map. It
 * refreshes that record's own dataslots from the Bean and stores the merged map back under the
 * same parent and child names.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DataTransferBean;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SetParentDataTag extends TagSupport {
	private Bean bean = null;
	private String dsList = null;
	/**
	 * Parsed slot names start as an empty array, so when no dsList attribute is set the loop in
	 * doEndTag copies nothing.
	 */
	private String[] dslist = new String[0];

	public void release() {
		bean = null;
		dsList = null;
		super.release();
	}

	public void setDsList(final String val) {
		this.dsList = val;
	}

	public int doStartTag() throws JspException {
		HttpSession s = pageContext.getSession();
		this.bean = (Bean) s.getAttribute("bean");
		if (this.bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}
		if (this.dsList != null)
			this.dslist = this.dsList.split("[,]");

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		// The transfer record is removed from the Bean here and put back, with the merged map, at
		// the end of this method.
		DataTransferBean dtb = this.bean.removeDataTransferInfo();

		String obj = this.bean.getPropString("isSubprocess");
		// The isSubprocess flag is cleared before the null check below, so it is cleared even when
		// this method then throws.
		if ("true".equals(obj) == true)
			this.bean.unsetPropObject("isSubprocess");

		if (dtb == null) {
			// Standalone applications have no parent to return to, so a missing transfer record is
			// not an error for them.
			if (this.bean.isStandaloneApp()) {
				return EVAL_PAGE;
			} else {
				String msg = "Data transfer error. Please check your application";
				Log.log(msg, Log.ERROR);
				throw new JspException(msg);
			}
		}

		// Entries from the dsList attribute go in first; same-named dataslots from the transfer
		// record replace them at the putAll below.
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < dslist.length; i++) {
			String tmp = dslist[i];
			Object dsVal = this.bean.getPropObject(tmp);
			if (Log.isDebugEnabled())
				Log.log("Prepare to transfer " + tmp + "'s value to parent process: " + dtb.getParent(), Log.DEBUG);
			map.put(tmp, dsVal);
		}

		Log.log("SetParentDataTag#doEndTag transfering from parent '" + dtb.getParent() + "' to subprocess '" + dtb.getChild()
				+ "' ", Log.DEBUG);

		Map<String, Object> dataslotsMap = (Map<String, Object>) dtb.getAllValues();
		if (dataslotsMap != null) {
			Iterator<String> iterator = dataslotsMap.keySet().iterator();
			while (iterator.hasNext()) {
				String dsName = iterator.next();
				Object value = dataslotsMap.get(dsName);
				// For document slots the locator object is kept, but its folder id and document DS
				// are taken from the Bean's locator when that one has a folder id.
				if (value instanceof DocLocator) {
					if (dataslotsMap.containsKey(dsName) && dataslotsMap.get(dsName) instanceof DocLocator) {
						DocLocator locator = (DocLocator) dataslotsMap.get(dsName);
						if (this.bean.getPropObject(dsName) != null
								&& ((DocLocator) this.bean.getPropObject(dsName)).getFolderId() != null) {
							locator.setFolderId(((DocLocator) this.bean.getPropObject(dsName)).getFolderId());
							locator.setDocumentDS(((DocLocator) this.bean.getPropObject(dsName)).getDocumentDS());
							Log.log("SetParentDataTag#doEndTag setting document dataslot '" + dsName
									+ "' to transfer map vlaue: " + locator + ". ", Log.DEBUG);
							dataslotsMap.put(dsName, locator);
						}
					}
				} else {
						// Every other slot gets the Bean's current value, which may be null if the
						// Bean has none.
						dataslotsMap.put(dsName, this.bean.getPropObject(dsName));
				}
			}
			map.putAll(dataslotsMap);
		}
		Log.log("SetParentDataTag#doEndTag transfering map data :" + map);
		// The record is stored again under the same parent and child, with an empty string as the
		// last argument.
		this.bean.setDataTransferInfo(dtb.getParent(), dtb.getChild(), map, "");

		return EVAL_PAGE; // EVAL_PAGE suggests to continue evaluating the JSP
							// page.
	}
}
