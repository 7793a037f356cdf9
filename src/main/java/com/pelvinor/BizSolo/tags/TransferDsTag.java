/*
 * Ends a web step by either completing the workitem in the BizLogic process, resetting a
 * subprocess flag, or purging temporary documents. doStartTag must run first: it loads the session
 * "bean" and rejects an empty Bean as an expired session. doEndTag reads the workitem name, id,
 * creator, session id and mode from that Bean. Completion copies each output dataslot named by the
 * PAKBizSoloBean into a PAKSetDS and commits it. Any failure there becomes a JspException.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DocumentPurger;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.BizSolo.beans.PAKSetDS;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.fileUpload.service.FileManager;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TransferDsTag extends TagSupport {
	Bean bean;
	private static final String WORKITEMNAME = "workitemName";
	private static final String WORKITEMID = "workitemId";
	private static final String HTTP_SESSION_ID = "sessionId";
	private static final String BL_CREATOR = "bizsite_user";
	private static final String BL_SID = "BizLogicSID";

	public int doStartTag() throws JspException {
		HttpSession s = pageContext.getSession();
		this.bean = (Bean) s.getAttribute("bean");
		if (this.bean == null) {
			throw new JspException("BizSoloBean not found in the session scope");
		}
		if (bean.isEmpty())
			throw new JspException("Session has expired, please restart application");
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		String workitem = this.bean.getPropString(WORKITEMNAME);
		String creator = this.bean.getPropString(BL_CREATOR);
		long workitemId = this.bean.getPropLong(WORKITEMID);
		String httpSessionId = this.bean.getPropString(HTTP_SESSION_ID);
		HttpSession session = pageContext.getSession();

		String bizSoloMode = bean.getPropString("MODE");

		// Completion runs only when a workitem name exists, __completeWI is "true" in any case,
		// and isSubprocess is not exactly "true".
		if (workitem != null && "TRUE".equalsIgnoreCase(this.bean.getPropString("__completeWI"))
				&& "true".equals(this.bean.getPropString("isSubprocess")) == false) {
			String blsid = this.bean.getPropString(BL_SID);
			// A BizLogic session id is required to reach the process, so a null or empty one stops
			// completion with an error.
			if (blsid == null || blsid.length() == 0) {
				String msg = "Unable to receive BizLogic connection information. Workitem will NOT be completed";
				Log.log(msg, Log.ERROR);
				throw new JspException(msg);
			}
			try {

				if (Log.isDebugEnabled()) {
					Log.log("Completing " + workitem + " created by " + creator);
				}

				PAKSetDS paksetds = new PAKSetDS();
				paksetds.setPropString(WORKITEMNAME, workitem);
				paksetds.setPropString(BL_CREATOR, creator);
				paksetds.setPropString(BL_SID, blsid);
				paksetds.setPropLong(WORKITEMID, workitemId);
				paksetds.setPropString(HTTP_SESSION_ID, httpSessionId);

				if (Log.isDebugEnabled()) {
					Log.log("TransferDsTag :Getting PAKBizSoloBean object using values:workitem id=" + workitemId, Log.DEBUG);
				}
				PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(session.getId(), blsid, workitemId);
				// The PAKBizSoloBean for this session, BizLogic id and workitem decides which
				// dataslots go back; only those Bean values are copied.
				String[] sr_outputds = pakbean.getOutputDataslotList();
				// Transfer dataslots from web process to the BL process..
				for (int i = 0; i < sr_outputds.length; i++) {
					paksetds.setPropObject(sr_outputds[i], this.bean.getPropObject(sr_outputds[i]));
				} // for.

				int res = paksetds.commit();
				// The commit result is kept on the Bean as the long property "res".
				this.bean.setPropLong("res", res);

				// With the JavaScript document interface, XML documents stored under the HTTP
				// session id are removed once the commit succeeds.
				if (SBMConf.BIZSOLO_DOC_INTERFACE.equals("JavaScript")) {
					FileManager.remove(PublicResources.APP_TYPE.BIZSOLO.toString(),
							PublicResources.DOC_TYPE.XML.toString(), httpSessionId);
				}
			} catch (Throwable tb) {
				// Every Throwable, Errors included, is logged and rethrown as a JspException
				// carrying the original as its cause.
				Log.log("Exception in completing workitem in TransferDsTag: ", new Exception(tb));
				throw new JspException(tb.getMessage(), tb);
			}
		} else if ("true".equals(this.bean.getPropString("isSubprocess"))) {
			this.bean.setPropString("isSubprocess", "false");
		} else {
			// Purge temporary documents of the data slots
			DocumentPurger.self().purge(bean.getDataSlots(),bizSoloMode,workitem);
		}

		return EVAL_PAGE;
	}
}
