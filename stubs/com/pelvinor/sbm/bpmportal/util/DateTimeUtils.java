// Stand-in for the BPM portal's date helpers: the date formats of a locale and user, and their translation into
// the formats of the JavaScript calendars (JSCalendar "%" codes, ExtJS letters), on java.text.
package com.pelvinor.sbm.bpmportal.util;

import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.bizmanage.util.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

    private DateTimeUtils() {
    }

    /** The date and time format of the locale, in the time zone of the user signed in with the HTTP session. */
    public static SimpleDateFormat getDateFormat(String appName, String dsName, Locale locale, String httpSessionId) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        SimpleDateFormat format = new SimpleDateFormat(BizManageConfiguration.BizManageResources.getString(l, "DateFormat"), l);
        if (httpSessionId != null)
            format.setTimeZone(UserManager.getUserTimeZone(httpSessionId));
        return format;
    }

    /** The date-only format of the locale. */
    public static SimpleDateFormat getDateOnlyFormat(Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        return new SimpleDateFormat(BizManageConfiguration.BizManageResources.getString(l, "Portal.DateOnlyFormat"), l);
    }

    /** The time (milliseconds since the epoch) in the format; an empty string for no time. */
    public static String formatDate(SimpleDateFormat formatter, Long time) {
        if (time == null)
            return "";
        return formatter.format(new Date(time.longValue()));
    }

    /** A java.text date pattern as a JSCalendar format (%Y, %m, %d, %H, %M, ...). */
    public static String convertToJSCalendarDateFormat(String pattern) {
        return convert(pattern, true);
    }

    /** A java.text date pattern as an ExtJS date format (Y, m, d, H, i, ...). */
    public static String convertToExtJSCalendarDateFormat(String pattern) {
        return convert(pattern, false);
    }

    private static String convert(String pattern, boolean jsCalendar) {
        if (pattern == null)
            return null;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int n = pattern.length();
        while (i < n) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                // quoted text; '' is a single quote
                int j = i + 1;
                if (j < n && pattern.charAt(j) == '\'') {
                    literal(sb, '\'', jsCalendar);
                    i = j + 1;
                    continue;
                }
                while (j < n) {
                    char q = pattern.charAt(j);
                    if (q == '\'') {
                        if (j + 1 < n && pattern.charAt(j + 1) == '\'') {
                            literal(sb, '\'', jsCalendar);
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    literal(sb, q, jsCalendar);
                    j++;
                }
                i = j + 1;
                continue;
            }
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                literal(sb, c, jsCalendar);
                i++;
                continue;
            }
            int j = i;
            while (j < n && pattern.charAt(j) == c)
                j++;
            String code = jsCalendar ? jsCalendarCode(c, j - i) : extCode(c, j - i);
            if (code == null) {
                for (int k = i; k < j; k++)
                    literal(sb, c, jsCalendar);
            } else {
                sb.append(code);
            }
            i = j;
        }
        return sb.toString();
    }

    private static void literal(StringBuilder sb, char c, boolean jsCalendar) {
        if (jsCalendar) {
            sb.append(c == '%' ? "%%" : String.valueOf(c));
        } else {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
    }

    private static String jsCalendarCode(char c, int count) {
        switch (c) {
            case 'y':
            case 'Y':
            case 'u':
                return count == 2 ? "%y" : "%Y";
            case 'M':
            case 'L':
                return count >= 4 ? "%B" : count == 3 ? "%b" : "%m";
            case 'd':
                return count >= 2 ? "%d" : "%e";
            case 'H':
                return count >= 2 ? "%H" : "%k";
            case 'k':
                return "%H";
            case 'h':
                return count >= 2 ? "%I" : "%l";
            case 'K':
                return "%I";
            case 'm':
                return "%M";
            case 's':
                return "%S";
            case 'a':
                return "%p";
            case 'E':
                return count >= 4 ? "%A" : "%a";
            case 'D':
                return "%j";
            default:
                return null;
        }
    }

    private static String extCode(char c, int count) {
        switch (c) {
            case 'y':
            case 'Y':
            case 'u':
                return count == 2 ? "y" : "Y";
            case 'M':
            case 'L':
                return count >= 4 ? "F" : count == 3 ? "M" : count == 2 ? "m" : "n";
            case 'd':
                return count >= 2 ? "d" : "j";
            case 'H':
            case 'k':
                return count >= 2 ? "H" : "G";
            case 'h':
            case 'K':
                return count >= 2 ? "h" : "g";
            case 'm':
                return "i";
            case 's':
                return "s";
            case 'S':
                return "u";
            case 'a':
                return "A";
            case 'E':
                return count >= 4 ? "l" : "D";
            case 'D':
                return "z";
            case 'z':
                return "T";
            case 'Z':
                return "O";
            default:
                return null;
        }
    }
}
