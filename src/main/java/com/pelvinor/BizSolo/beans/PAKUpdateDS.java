/*
 * Writes a workitem's dataslot values from the current request back to BizLogic. commit reads the
 * request properties and builds a locale from them. It resolves the user from the cached BizLogic
 * session and fetches the PAKBizSoloBean for the HTTP session and workitem. It then settles who
 * owns the workitem, gathers each listed dataslot's value into one map and saves the map together
 * with the locale. It returns 0 on success. It returns -1 on bad input or refusal, and on failures
 * outside BizSite mode, where it throws PortalException instead.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.common.proxy.Proxies;
import com.pelvinor.common.proxy.ProxyManager;
import com.pelvinor.sbm.bizlogic.server.svo.DateTime;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.bpmportal.util.PortalException;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PAKUpdateDS extends GenericAction {
	public int commit() throws Exception {
		String mode = getPropString("__adapterMode");
		// An absent mode counts as WebApp. Only WebApp and BizSite (either case) collect dataslot
		// values; any other mode logs an error for each dataslot and saves none of them.
		if (mode == null) mode = "WebApp";

		String workitemName = getPropString("workitemName");
		long workitemId = getPropLong("workitemId");

		String httpSessionId = getPropString("sessionId");

		String localeCountry = getPropString("localeCountry");
		String localeLanguage = getPropString("localeLanguage");
		String localeVariant = getPropString("localeVariant");
		Locale locale = null;

		// The default locale is used only when all three parts are missing. Otherwise each missing
		// part becomes "", so a language of "fr" alone gives Locale("fr", "", "").
		if (localeCountry == null && localeLanguage == null && localeVariant == null)
			locale = Locale.getDefault();
		else
			locale = new Locale(localeLanguage == null ? "" : localeLanguage,
					localeCountry == null ? "" : localeCountry,
					localeVariant == null ? "" : localeVariant);

		if (workitemName == null) {
			setError("Invalid workitemName");
			return -1;
		}

		String blsid = getPropString("BizLogicSID");
		if (blsid == null) {
			String msg = "PAKUpdateDS: No BizLogic connection information received. Aborting ...";
			Log.log(msg, Log.ERROR);
			setError(msg);
			return -1;
		}

		Session session = BPMPortalSessionManager.self().getSessionFromCache(blsid);
		String user = session.getUser();
		try {
			if (Log.isDebugEnabled())
				Log.log("PAKUpdateDS :Getting PAKBizSoloBean object using values:httpSessionId ="
						+ httpSessionId + ", bLSID=" + blsid + ",workitem id=" + workitemId, Log.DEBUG);
			// The bean is keyed by the HTTP session id, the BizLogic session id and the workitem
			// id.
			PAKBizSoloBean pakbean = PAKBizSoloBean.getInstance(httpSessionId, blsid,
					workitemId);

			// A workitem assigned to another performer may only be updated by one of that performer's proxies
			if (PAKBizSoloBean.WI_ASSIGNED == pakbean.getWorkitemStatus()) {
				String performer = pakbean.getWorkitemPerformer();
				// When the session user is not the performer, a proxy of the performer continues
				// as the performer after the workitem is reassigned by name. Anyone else gets an
				// error log and -1, and nothing is saved.
				if (!BizSoloUtil.comparePerformer(user, performer)) {
					Proxies p = ProxyManager.getProxies(performer);
					List delegatedUsers = p.getProxyUserNames();
					if (delegatedUsers.contains(user)) {
						user = performer;
						pakbean.reassignWorkitem(workitemName, user);
					} else {
						PortalUtil.self().getLogger()
								.errorKey("BM_PW1939", "PAKUpdateDS.commit()", new Object[] { user });
						return -1;
					}
				}
			} else if (PAKBizSoloBean.WI_AVAILABLE == pakbean.getWorkitemStatus())
				pakbean.assignCrtWorkitem();
			else
				PortalUtil.self().getLogger().infoKey("BM_PW1940", "PAKUpdateDS.commit()",
						new Object[0]);

			// Use the output dataslot list; if it is empty, fall back to the input dataslot list
			String dso[] = (String[]) getPropObject("dataslotOutputList");
			// If the input list is also missing, reading its length throws NullPointerException,
			// which the Throwable handler below turns into -1, or into PortalException in BizSite
			// mode.
			if (dso == null || dso.length == 0)
				dso = (String[]) getPropObject("dataslotInputList");
			HashMap<String, Object> dataslotUpdates = new HashMap<String, Object>(dso.length);
			List<String> ignoreDS = new ArrayList<String>();
			for (int i = 0; i < dso.length; i++) {
				String propertyName = dso[i];
				// Each value is read from the property that has the dataslot's own name.
				Object propertyValue = getPropObject(propertyName);
				if (PortalUtil.self().getLogger().isDebugEnabled())
					PortalUtil.self().getLogger().debugKey("BM_PW1942", "PAKUpdateDS.commit()",
							new Object[] { propertyName, mode });
				if ("BizSite".equalsIgnoreCase(mode)
						|| "WebApp".equalsIgnoreCase(mode)) {
					String dsType = pakbean.getOutputDataslotType(propertyName);
					if (dsType == null) {
						// not an output dataslot of this workitem; skipped and reported below
						ignoreDS.add(propertyName);
					} else {
						// DATETIME values come as strings of epoch milliseconds, so "1500" becomes
						// a Timestamp 1.5 seconds after the epoch. "" is stored as null, and a
						// non-numeric string throws NumberFormatException into the Throwable
						// handler.
						if ("DATETIME".equals(dsType) && propertyValue != null) {
							if ("".equals(propertyValue))
								propertyValue = null;
							else
								propertyValue = new DateTime(new Timestamp(Long
										.parseLong((String) propertyValue)));
						}
						// Values of other types are stored exactly as read, null included.
						dataslotUpdates.put(propertyName, propertyValue);
					}
				} else {
					PortalUtil.self().getLogger().errorKey("BM_PW1941", "PAKUpdateDS.commit()",
							new Object[] { propertyName, mode });
				}
			}
			// Every skipped name is reported in one warning, together with the full list that was
			// processed.
			if (!ignoreDS.isEmpty())
				PortalUtil.self().getLogger().warnKey("BM_PW1944", "PAKUpdateDS.commit()",
						new Object[] { ignoreDS, Arrays.asList(dso) });
			// All updates go out in a single call. An empty map still reaches this call.
			pakbean.saveDataslotsToBizLogic(dataslotUpdates, locale);
			return 0;
		} catch (BizSoloRuntimeException bizSoloEx) {
			// Rethrown here so the Throwable handler below does not swallow it.
			throw bizSoloEx;
		} catch (Throwable th) {
			PortalUtil.self().getLogger().errorKey("BM_PW1945", "PAKUpdateDS.commit()", th,
					new Object[0]);
			// Only BizSite turns the failure into a PortalException; every other mode returns -1.
			if ("BizSite".equalsIgnoreCase(mode))
				throw (PortalException) PortalUtil
						.self()
						.getExceptionService()
						.createException("BM_PW1943", "PAKUpdateDS.comit()", th);
			else
				return -1;
		}
	}
}
