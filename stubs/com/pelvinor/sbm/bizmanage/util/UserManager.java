// Stand-in for BizManage's user helper: the locale and time zone of the user signed in with a portal session
// (from the portal's user profile cache; the server's defaults when there is no profile).
package com.pelvinor.sbm.bizmanage.util;

import com.pelvinor.sbm.bpmportal.cache.UserSessionCache;
import com.pelvinor.sbm.bpmportal.util.UserProfile;

import java.util.Locale;
import java.util.TimeZone;

public class UserManager {

    private UserManager() {
    }

    public static Locale getUserLocale(String httpSessionId) {
        UserProfile p = UserSessionCache.self().getUserProfileCache().get(httpSessionId);
        return p == null || p.getLocale() == null ? Locale.getDefault() : p.getLocale();
    }

    public static TimeZone getUserTimeZone(String httpSessionId) {
        UserProfile p = UserSessionCache.self().getUserProfileCache().get(httpSessionId);
        return p == null || p.getTimeZone() == null ? TimeZone.getDefault() : p.getTimeZone();
    }
}
