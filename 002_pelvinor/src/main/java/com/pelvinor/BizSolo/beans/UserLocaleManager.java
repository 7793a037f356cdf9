package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bpmportal.cache.UserSessionCache;
import com.pelvinor.sbm.bpmportal.util.UserProfile;

import java.util.Locale;

import javax.servlet.ServletRequest;

public class UserLocaleManager {

	public static Locale getBrowserLocale(Bean bizSoloBean, ServletRequest req) {
		Locale locale = null;
		if (bizSoloBean != null) {
			locale = bizSoloBean.getBrowserLocale();
			if (locale != null) {
				Log.log("Using BizSoloBean locale info ... ", 1);
				return locale;
			} else {
				locale = req.getLocale();
				bizSoloBean.setBrowserLocale(locale);
			}
		} else {
			locale = req.getLocale();
			Log.log("Using HttpRequest locale info ... ", 1);
		}
		return locale;
	}

	public static Locale getSBMUserLocale(String httpSessionId) {
		if (httpSessionId == null || httpSessionId.trim().length() == 0)
			throw new RuntimeException("The HTTP Session Id passed cannot be null or empty.");

		UserProfile up = UserSessionCache.self().getUserProfileCache().get(httpSessionId);
		return up.getLocale();
	}

}
