// Stand-in for BizManage's configuration: the mail server, SQL hints for the portal database, and the date formats
// of a locale (bundle "BizManageResources" if present, else sbm.dateformat.date/time, else the locale's own, java.text).
package com.pelvinor.sbm.bizmanage.util;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BizManageConfiguration {

    /** The SMTP host (sbm.smtp.host). */
    public static String mailServer = SBMConf.SBM_SMTP_HOST;

    private BizManageConfiguration() {
    }

    private static String db() {
        String url = SBMConf.SBM_DB_DEFAULT_URL;
        String driver = SBMConf.SBM_DB_DEFAULT_DRIVER;
        return ((url == null ? "" : url) + " " + (driver == null ? "" : driver)).toLowerCase(Locale.ROOT);
    }

    /** True when the portal database (sbm.db.default) is DB2. */
    public static boolean isDB2() {
        return db().contains("db2");
    }

    /** Appends the hint to read past locked rows (SQL Server); other databases need none. */
    public static void addReadPass(StringBuffer query) {
        String db = db();
        if (db.contains("sqlserver") || db.contains("jtds"))
            query.append(" WITH (READPAST)");
    }

    /** Appends DB2's uncommitted-read clause. */
    public static void addUncommittedRead(StringBuffer query) {
        query.append(" WITH UR");
    }

    /** BizManage's texts of a locale; the date formats "DateFormat" and "Portal.DateOnlyFormat" always have a value. */
    public static class BizManageResources {

        private BizManageResources() {
        }

        public static String getString(Locale locale, String key) {
            Locale l = locale == null ? Locale.getDefault() : locale;
            try {
                return ResourceBundle.getBundle("BizManageResources", l).getString(key);
            } catch (MissingResourceException e) {
                // no bundle or no such key: the configured or the locale's own formats
            }
            String date = SBMConf.SBM_DATEFORMAT_DATE;
            String time = SBMConf.SBM_DATEFORMAT_TIME;
            if (date == null || date.trim().length() == 0)
                date = pattern(DateFormat.getDateInstance(DateFormat.SHORT, l), "yyyy-MM-dd").replaceAll("(?<!y)y{1,2}(?!y)", "yyyy");
            if (time == null || time.trim().length() == 0)
                time = pattern(DateFormat.getTimeInstance(DateFormat.SHORT, l), "HH:mm");
            if ("DateFormat".equals(key))
                return date.trim() + " " + time.trim();
            if ("Portal.DateOnlyFormat".equals(key))
                return date.trim();
            throw new MissingResourceException("No BizManage resource " + key, "BizManageResources", key);
        }

        private static String pattern(DateFormat format, String fallback) {
            return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : fallback;
        }
    }
}
