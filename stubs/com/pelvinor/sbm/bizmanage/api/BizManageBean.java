// Stand-in for BizManage's session bean ("bizManage"): the signed-in user, its locale, theme and BizLogic session
// (in memory; the portal fills it on sign-in).
package com.pelvinor.sbm.bizmanage.api;

import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.bizsite.util.HexDecoder;
import com.pelvinor.sbm.bpmportal.util.DateTimeUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BizManageBean implements Serializable {

    private String name;
    private Locale locale;
    private String httpSessionId;
    private Session bizLogicSession;

    public BizManageBean() {
    }

    /** Signs the user in: its name, locale, the portal session id and its BizLogic session. */
    public void setUser(String name, Locale locale, String httpSessionId, Session bizLogicSession) {
        this.name = name;
        this.locale = locale;
        this.httpSessionId = httpSessionId;
        this.bizLogicSession = bizLogicSession;
    }

    /** The name of the signed-in user; null before sign-in. */
    public String getName() {
        return name;
    }

    public Locale getLocale() {
        return locale == null ? Locale.getDefault() : locale;
    }

    public String getHttpSessionId() {
        return httpSessionId;
    }

    public Session getBizLogicSession() {
        return bizLogicSession;
    }

    /** The user's theme: bpmportal.application.theme. */
    public String getAppTheme() {
        return SBMConf.BPMPORTAL_APPLICATION_THEME;
    }

    /** The user's date and time format, in the user's time zone. */
    public SimpleDateFormat getDateFormatter() {
        return DateTimeUtils.getDateFormat(null, null, getLocale(), httpSessionId);
    }

    /** Decodes text sent as the hex digits of its UTF-8 bytes. */
    public String hexDecode(String hex) {
        try {
            return HexDecoder.decode(hex);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
