/*
 * Creates a process instance from this action's properties and writes the new instance's name and
 * id back as properties. commit picks a template name, copies every property into a Hashtable as
 * input dataslot values, and obtains a PAKBizSoloBean: a fresh login in STANDALONE mode, otherwise
 * the session's bean. It then calls createBizlogicPI. Only STANDALONE mode disconnects afterwards.
 * Every failure is logged, recorded with setError and thrown as BizSoloRuntimeException, so commit
 * returns only 0.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.util.NLog;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class PAKCreatePI extends GenericAction {

	@Override
	public int commit() throws Exception {
		String piName = null;
		String piid = null;
		String ptName = null;
		String httpSessionId = getPropString("sessionId");
		String localeCountry = getPropString("localeCountry");
		String localeLanguage = getPropString("localeLanguage");
		String localeVariant = getPropString("localeVariant");
		Locale locale = null;
		// With none of the three locale parts set the JVM default is used; otherwise a missing
		// part becomes an empty string, so language "fr" alone gives Locale("fr", "", "").
		if (localeCountry == null && localeLanguage == null && localeVariant == null)
			locale = Locale.getDefault();
		else
			locale = new Locale(localeLanguage == null ? "" : localeLanguage,
					localeCountry == null ? "" : localeCountry, localeVariant == null ? "" : localeVariant);

		try {
			// get process template name
			String ptNameValue = getPropString("PT_NAME");
			String appName = getPropString("APPLICATION_NAME");
			boolean useApplicationName = false;

			// Precedence is a non-blank PT_NAME, then a non-blank APPLICATION_NAME (resolved to a
			// template only once the bean exists), then ptName, then __webAppName in SLAVE or
			// BizSite mode; ptName is only tested for null, so a blank value is accepted.
			if (ptNameValue != null && !ptNameValue.trim().isEmpty())
				ptName = ptNameValue;
			else if (appName != null && !appName.trim().isEmpty())
				useApplicationName = true;
			else if (getPropString("ptName") != null) {
				ptName = getPropString("ptName");
			} else {
				if (("SLAVE".equals(getPropString("MODE")) || "BizSite".equals(getPropString("MODE")))
						&& getPropString("__webAppName") != null) {
					ptName = getPropString("__webAppName");
				} else
					throw new BizSoloRuntimeException(
							"PAKCreatePI requires PT_NAME or APPLICATION_NAME as an input.");
			}

			// get user credentials
			String userName = getPropString("BIZSITE_USER");
			String password = getPropString("BIZSITE_PASSWORD");

			if (NLog.bsl.isDebugEnabled())
				NLog.bsl.debugKey("BM_PW18032", "PAKCreatePI.commit()", new Object[] {
						ptName, userName });

			String blSessionId = getPropString("BizLogicSID");

			// fill the settings -- input dataslots from property manager
			Vector names = getAllNames();
			Vector values = getAllValues();

			if (NLog.bsl.isDebugEnabled()) {
				NLog.bsl.debug("  dataslot names=" + names);
				NLog.bsl.debug("  dataslot values=" + values);
			}

			// Names and values are paired by index, so both vectors must share order and length; a
			// repeated name keeps its later value, and a null value makes Hashtable.put throw
			// NullPointerException, which reaches the outer catch.
			Hashtable h = new Hashtable();
			for (int i = 0; i < names.size(); ++i) {
				String key = (String) names.elementAt(i);
				Object value = values.elementAt(i);
				h.put(key, value);
			}

			// When the template came from PT_NAME or APPLICATION_NAME, a supplied instance name
			// containing '#' is removed so it is not passed to createBizlogicPI.
			if (!BizSoloUtil.isEmpty(ptNameValue) || useApplicationName) {
				String pi_Name = (String) h.get("bizsite_instanceName");
				if (!BizSoloUtil.isEmpty(pi_Name) && pi_Name.contains("#"))
					h.remove("bizsite_instanceName");
			}
			NLog.bsl.debug("  Creating PI w/ " + h);

			PAKBizSoloBean pakBean = null;

			// create the process instance and get its name
			try {
				if ("STANDALONE".equals(getPropString("MODE")))
					pakBean = PAKBizSoloBean.connectToBizLogic(userName, password);
				else
					pakBean = PAKBizSoloBean.getInstance(httpSessionId, blSessionId, -1L);

				// The active template for the application can only be looked up here, after the
				// bean has been obtained.
				if (useApplicationName)
					ptName = pakBean.getActiveProcessTemplateName(appName);

				Map<String, String> piInfo = pakBean
						.createBizlogicPI(ptName, h, blSessionId, locale, getPropString("MODE"));
				piName = piInfo.get("bizsite_instanceName");
				piid = piInfo.get("bizsite_instanceId");

				if (NLog.bsl.isDebugEnabled())
					NLog.bsl.debug("  Done. piName=" + piName + "  piid=" + piid);

				setPropString("bizsite_instanceName", piName);
				setPropString("bizsite_instanceId", piid);
			} catch (Throwable th) {
				// Wrapping the failure in RuntimeException hands it to the outer catch, which
				// turns it into a BizSoloRuntimeException.
				NLog.bsl.errorKey("BM_PW18033", "PAKCreatePI.commit()", th, new Object[] { piName });
				throw new RuntimeException(th);
			} finally {
				// Only STANDALONE mode opened its own connection in this method, so only that mode
				// closes it; a session bean stays connected.
				if ("STANDALONE".equals(getPropString("MODE"))) {
					if (pakBean != null) {
						if (pakBean != null) {
							pakBean.disconnectBizLogic();
						}
					}
				}

			}

			// A creation call that returns no instance name counts as a failure and goes through
			// the outer catch like any other error.
			if (piName == null) {
				throw new BizSoloRuntimeException(
						"Failed to create a process instance piName is null..");
			}

		} catch (Throwable th) {
			// The message is keyed by the template name, which is still null if APPLICATION_NAME
			// lookup did not finish; setError keeps the original exception text, but the thrown
			// exception carries only the message.
			String msg = NLog.bsl.getMessage("BM_PW18033", "PAKCreatePI.commit()", new Object[] { ptName
					});
			NLog.bsl.error(msg, th);
			setError(th.toString());
			throw new BizSoloRuntimeException(msg);
		}

		setPropString("bizsite_instanceName", piName);
		setPropString("bizsite_instanceId", piid);
		return 0;
	}

}
