/*
 * Loads a work item's details and dataslot values into this action's properties. commit gets the
 * PAKBizSoloBean for the session, BizLogic session id and work item id, and uses id -1 to mean a
 * new instance started from a template. Before copying, it checks that the session user may work
 * on the item, using getEmailAddress and isEmailPerformer when the performer does not resolve to a
 * user. Access refusals throw BizSoloRuntimeException. A missing session id returns -1. Other
 * exceptions are rethrown in BizSite adapter mode and return -1 otherwise.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.SBM;
import com.pelvinor.sbm.bizlogic.server.svo.XML;
import com.tdiinc.userManager.User;
import com.tdiinc.userManager.UserManager;

import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class PAKGetDS extends GenericAction {

	/**
	 * Copies the property names into an array in their vector order; a non-String name causes
	 * ClassCastException.
	 */
	public String[] getInputList() {
		Vector inputs = getAllNames();
		Enumeration e = inputs.elements();
		String[] ins = new String[inputs.size()];
		int ii = 0;
		while (e.hasMoreElements()) {
			ins[ii] = (String) e.nextElement();
			ii++;
		}

		return ins;

	}

	@Override
	public int commit() throws Exception {
		String workitemName = getPropString("workitemName");
		String ptName = getPropString("ptName");
		String mode = getPropString("MODE");
		long workitemId = getPropLong("workitemId");
		String httpSessionId = getPropString("sessionId");
		Locale locale = getUserLocale(httpSessionId);
		TimeZone timeZone = getUserTimeZone(httpSessionId);
		// A subprocess request returns 0 before any bean lookup or property change.
		if ("true".equals(getPropString("isSubprocess"))) return 0;
		// In SLAVE mode, a template name without a work item name means starting a new instance,
		// so the id is forced to -1 for getInstance and the branches below.
		if (workitemName == null && (ptName != null && "SLAVE".equalsIgnoreCase(mode)))
			workitemId = -1;
		String blsid = getPropString("BizLogicSID");

		if (blsid == null) {
			String msg = "No BizLogic connection information received. Aborting ...";
			Log.log(msg, Log.ERROR);
			setError(msg);
			return -1;
		}
		try {
			if (Log.isDebugEnabled())
				Log.log("GetDsPresentationTag :Getting PAKBizSoloBean object using values:"
						+ "httpSessionId =" + httpSessionId + ", bLSID=" + blsid + ",workitem id="
						+ workitemId, Log.DEBUG);
			PAKBizSoloBean pakbean = PAKBizSoloBean
					.getInstance(httpSessionId, blsid, workitemId);
			if (workitemId == -1) {
				pakbean.setStartWorkstepDS(ptName);
			}
			String wiperf = pakbean.getWorkitemPerformer();
			boolean isEmailPerf = isEmailPerformer(wiperf);

			// For an assigned item whose performer is an email performer, the session user passes
			// only if the performer equals that user's email attribute or the user name itself.
			if (wiperf != null && isEmailPerf
					&& (PAKBizSoloBean.WI_ASSIGNED == pakbean.getWorkitemStatus())) {
				// if email performer
				String sessUser = pakbean.getSessionUser();
				String userEmailId = getEmailAddress(sessUser);
				if (wiperf.equals(userEmailId) || wiperf.equals(sessUser))
					// if wiperformer email id or BizLogic user is same as
					// sessionuser, allow
					;
				else {
					String error = wiperf + " needs to login with the right credentails ";
					setPropString("error", error);
					BizSoloLog.log("BizSolo_ERR_091", new Exception(error));
					throw new BizSoloRuntimeException(error);
				}

			}
			else if ((pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_ASSIGNED
					&& (pakbean.getSessionUser() != null && !BizSoloUtil.comparePerformer(pakbean
							.getSessionUser(), pakbean.getWorkitemPerformer()))
					&& !pakbean.isDelegatePerformer())
					|| pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED) {
				// Reached when the item is completed, or assigned to a different user who is not a
				// delegate; the session's bean is removed from the cache before the error is
				// thrown.
				String error = "";
				if (pakbean.getWorkitemStatus() == PAKBizSoloBean.WI_COMPLETED)
					error = workitemName + " task has been already completed.";
				else
					error = workitemName + " task has been already assigned to "
							+ pakbean.getWorkitemPerformer() + ".";
				setPropString("error", error);
				BizSoloLog.log("BizSolo_ERR_091", new Exception(error));
				PAKBizSoloBean.removePAKBizSoloBeanFromCache(httpSessionId);

				throw new BizSoloRuntimeException(error);
			}

			String[] dsi = pakbean.getInputDataslotList();
			String[] dso = pakbean.getOutputDataslotList();

			// For an existing item, instance details come from the bean, but an instance name
			// already in the properties is kept. For -1, only the template name is set, and other
			// non-positive ids set neither.
			if (workitemId > 0) {
				if (BizSoloUtil.isEmpty((getPropString("bizsite_instanceName"))))
					setPropString("bizsite_instanceName", pakbean.getPIname());
				setPropString("bizsite_instanceId", pakbean.getPIID());
				setPropString("ptName", pakbean.getPTname());
				setPropString("bizsite_dueDate", pakbean.getDueDate(locale, timeZone));
			}
			else if (workitemId == -1) {
				setPropString("ptName", ptName);
			}
			setPropString("bizsite_priority", pakbean.getPriority());
			setPropString("bizsite_startDate", pakbean.getStartDate(locale, timeZone));
			setPropString("bizsite_instruction", pakbean.getInstruction(locale));

			// Each input dataslot becomes a property of the same name; a failing value is logged
			// and rethrown into the generic catch.
			for (int i = 0; i < dsi.length; i++) {
				if (Log.isDebugEnabled())
					Log.log("PAKGetDS Input: " + dsi[i] + " , value: "
							+ pakbean.getInputDataslotValue(dsi[i]), Log.DEBUG);
				try {
					setPropObject(dsi[i], pakbean.getInputDataslotValue(dsi[i]));
				}
				catch (Exception e) {
					Log.log("Error retrieving input ds name:" + dsi[i] + " error: "
							+ e.toString(), Log.ERROR);
					throw e;
				}
			}
			// Outputs are written after inputs, so for a name that is both, the output value is
			// the last one set.
			for (int i = 0; i < dso.length; i++) {
				if (Log.isDebugEnabled())
					Log.log("PAKGetDS Output: " + dso[i] + " , value: "
							+ pakbean.getOutputDataslotValue(dso[i]), Log.DEBUG);
				try {
					Object obj = pakbean.getOutputDataslotValue(dso[i]);
					if (workitemId == -1) {
						if ((obj instanceof BSDocument || obj instanceof XML)) {

							// dont put bsdoc/bsxml since already gets it via
							// input dataslots
						}
						else
							setPropObject(dso[i], obj);
					}
					else {
						setPropObject(dso[i], obj);
					}
				}
				catch (Exception e) {
					Log.log("Error retrieving output ds name:" + dso[i] + " error: "
							+ e.toString(), Log.ERROR);
					throw e;
				}

			}
		}
		catch (BizSoloRuntimeException bizSoloEx) {
			throw bizSoloEx;
		}
		catch (Exception ex) {
			// The rethrow decision reads __adapterMode, not the MODE property used earlier.
			mode = getPropString("__adapterMode");
			Log.log("PAKGetDS mode: " + mode, ex, Log.ERROR);
			setError(ex.toString());
			if ("BizSite".equalsIgnoreCase(mode)) {
				// User entered BS URL
				// need to throw the stack up
				throw ex;
			}
			else
				return -1;
		}
		return 0;
	}

	/**
	 * The attribute name comes from user.email.attr in umacl.conf and falls back to "email" when
	 * it is missing, blank or its lookup throws; any failure fetching the user returns null.
	 */
	private String getEmailAddress(String userName) {
		if (userName == null) return null;
		String emailAttribute = null;
		try {
			emailAttribute = SBM.getParameter("umacl.conf", "user.email.attr");
		}
		catch (Throwable ignore) {}
		if (emailAttribute == null || "".equals(emailAttribute.trim())) emailAttribute = "email";// default

		User user = null;
		try {
			user = UserManager.getUser(userName);
			return user.getAttribute(emailAttribute);
		}
		catch (Throwable ignore) {
			return null;
		}
	}

	/**
	 * Returns true exactly when UserManager.getUser throws for the name, so any name that resolves
	 * to a user is treated as a non-email performer.
	 */
	private boolean isEmailPerformer(String perf) {
		User user = null;
		try {
			user = UserManager.getUser(perf);
			return false;
		}
		catch (Throwable ignore) {
			return true;
		}

	}

	private static Locale getUserLocale(String httpSessionId) {
		return com.pelvinor.sbm.bizmanage.util.UserManager.getUserLocale(httpSessionId);
	}

	private static TimeZone getUserTimeZone(String httpSessionId) {
		return com.pelvinor.sbm.bizmanage.util.UserManager.getUserTimeZone(httpSessionId);
	}

}
