// Stand-in for the BPM portal's date formatter: a point in time shown in a user's locale and time zone (java.text).
package com.pelvinor.sbm.bpmportal.util;

import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PortalDateFormatter {

    private static final PortalDateFormatter SELF = new PortalDateFormatter();

    private PortalDateFormatter() {
    }

    public static PortalDateFormatter self() {
        return SELF;
    }

    /**
     * Formats milliseconds since the epoch with the portal's date (dateOnly) or date and time format of the locale,
     * in the given time zone; an unset time (0 or less) gives an empty string.
     */
    public String getFormattedDate(long time, boolean dateOnly, Locale locale, TimeZone timeZone) {
        if (time <= 0)
            return "";
        Locale l = locale == null ? Locale.getDefault() : locale;
        String pattern = BizManageConfiguration.BizManageResources.getString(l, dateOnly ? "Portal.DateOnlyFormat" : "DateFormat");
        SimpleDateFormat format = new SimpleDateFormat(pattern, l);
        if (timeZone != null)
            format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }
}
