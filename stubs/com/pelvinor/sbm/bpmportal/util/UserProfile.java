// Stand-in for the BPM portal's profile of a signed-in user: name, locale and time zone.
package com.pelvinor.sbm.bpmportal.util;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

public class UserProfile implements Serializable {

    private final String userName;
    private final Locale locale;
    private final TimeZone timeZone;

    public UserProfile(String userName, Locale locale, TimeZone timeZone) {
        this.userName = userName;
        this.locale = locale;
        this.timeZone = timeZone;
    }

    public String getUserName() {
        return userName;
    }

    public Locale getLocale() {
        return locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
