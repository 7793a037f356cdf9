/*
 * Chooses a locale for a user. getUserLocale tries the SBM user's LANGUAGE and COUNTRY attributes
 * first, then the request's locale, then en_US. getBrowserLocale remembers the request locale on a
 * Bean when one is given. getSBMUserLocale reads the locale from the user profile cached under an
 * HTTP session id.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bpmportal.cache.UserSessionCache;
import com.pelvinor.sbm.bpmportal.util.UserProfile;
import com.tdiinc.userManager.User;
import com.tdiinc.userManager.UserManager;

import java.util.Locale;

import javax.servlet.ServletRequest;

public class UserLocaleManager {
	public static Locale getUserLocale(String sbmUserName, ServletRequest req) {
		Locale userLocale = getSBMUserLocaleByName(sbmUserName);
		if (userLocale == null)
			userLocale = getBrowserLocale(null, req);
		if (userLocale == null) {
			Log.log("Unable to get Locale. Using default: en_US", Log.WARN);
			userLocale = new Locale("en", "US");
		}
		return userLocale;
	}

	public static Locale getSBMUserLocaleByName(String uname) {
		if (uname == null)
			return null;
		User sbmUser = UserManager.getUser(uname);
		if (sbmUser == null) {
			Log.log("User <" + uname + "> is not defined in SBM.", Log.WARN);
			return null;
		}
		String userLanguage = sbmUser.getAttribute("LANGUAGE");
		String userCountry = sbmUser.getAttribute("COUNTRY");
		// Language is required, and a missing country becomes "". For example, LANGUAGE "de" with
		// no COUNTRY gives Locale("de", "").
		if (userLanguage == null) {
			Log.log("SBM User <" + uname + "> does not define preferred language", Log.DEBUG);
			return null;
		}
		return new Locale(userLanguage, userCountry == null ? "" : userCountry);
	}


	public static Locale getBrowserLocale(Bean bizSoloBean, ServletRequest req) {
		Locale locale = null;
		// A locale already stored on the bean wins. Otherwise the request locale is stored on it,
		// so later calls reuse it even if later requests differ.
		if (bizSoloBean != null) {
			locale = bizSoloBean.getBrowserLocale();
			if (locale != null) {
				Log.log("Using BizSoloBean locale info ... ", Log.DEBUG);
				return locale;
			} else {
				locale = req.getLocale();
				bizSoloBean.setBrowserLocale(locale);
			}
		} else {
			locale = req.getLocale();
			Log.log("Using HttpRequest locale info ... ", Log.DEBUG);
		}
		return locale;
	}

	public static Locale getSBMUserLocale(String httpSessionId) {
		// An id that is only whitespace is rejected too.
		if (httpSessionId == null || httpSessionId.trim().length() == 0)
			throw new RuntimeException("The HTTP Session Id passed cannot be null or empty.");

		UserProfile up = UserSessionCache.self().getUserProfileCache().get(httpSessionId);
		return up.getLocale();
	}

}
