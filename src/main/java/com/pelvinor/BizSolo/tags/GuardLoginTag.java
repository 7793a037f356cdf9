/*
 * Ensures the HTTP session has a BizLogic session before the rest of the page runs. doStartTag
 * only requires the session bean. doEndTag reuses the session ID stored under BizLogicSID, or else
 * asks BizPassAPI to authenticate the request. It then opens a new BizLogic connection with the
 * credentials BizPass leaves in the session.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizPass.BizPassAPI;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizlogic.server.ejb.BLServer;
import com.pelvinor.sbm.bizlogic.server.ejb.BLServerHome;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.util.SBMHomeFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GuardLoginTag extends TagSupport {
	private Bean bean = null;

	public GuardLoginTag() {
	}

	public void release() {
		this.bean = null;
		super.release();
	}

	public int doStartTag() throws JspException {
		HttpSession session = this.pageContext.getSession();

		if ((this.bean = (Bean) session.getAttribute("bean")) == null) {
			throw new JspException(
					"BizSoloBean not found in the session scope");
		}

		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		Session bizlogicSession = null;
		HttpSession session = this.pageContext.getSession();
		String sessionID = (String) session.getAttribute("BizLogicSID");
		// The ID is stored after the first successful connect, so later requests in the same HTTP
		// session skip authentication and take the else branch.
		if (sessionID == null) {
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			HttpServletResponse response = (HttpServletResponse) this.pageContext.getResponse();

			boolean guarded = BizPassAPI.guardLogin(request, response);

			if (!guarded) {
				Log.log(
						"Unauthenticated user, restarting the application ...",
						Log.INFO);
				// SKIP_PAGE: the rest of the page is not rendered for an unauthenticated user.
				return SKIP_PAGE;
			} else {
				String bizlogicUserName = (String) session
						.getAttribute("BizPass.userID");
				String bizlogicPassword = (String) session
						.getAttribute("BizPass.userPassword");
				Log.log("User " + bizlogicUserName
						+ " has been succesfully authenticated.", Log.DEBUG);

				try {
					BLServerHome home = (BLServerHome) SBMHomeFactory
							.self().lookupHome(BLServerHome.class);
					BLServer blServer = home.create();
					bizlogicSession = blServer.connect(bizlogicUserName,
							bizlogicPassword);
					sessionID = String.valueOf(bizlogicSession.getID());
					// The new session is cached with the portal session manager and its ID saved
					// in the HTTP session as a string, matching the cast above.
					BPMPortalSessionManager.self().addToCache(
							bizlogicSession);
					session.setAttribute("BizLogicSID", sessionID);
					Log.log(bizlogicUserName
							+ " will use newly created BL session: "
							+ sessionID, Log.DEBUG);
				} catch (Exception e) {
					// Any lookup, create or connect failure is logged with its cause and aborts
					// the page as a JspException.
					String msg = "An error occured while connecting to BizLogic server";
					Log.log(msg, e, Log.ERROR);
					throw new JspException(msg);
				}
			}
		} else {
			Log.log("GuardLogin: using received BL session: " + sessionID, Log.DEBUG);
		}

		return EVAL_PAGE;
	}
}
