// Stand-in for the BPM portal's general helpers: session ids, the BizManage bean of the running request, XSRF
// tokens, theme style sheets, a logger of message keys and an exception factory.
package com.pelvinor.sbm.bpmportal.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class PortalUtil {

    private static final PortalUtil SELF = new PortalUtil();
    private static final ThreadLocal<Object> BIZ_MANAGE = new ThreadLocal<Object>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String XSRF_TOKEN_NAME = "xsrf_token";

    private final PortalLogger logger = new PortalLogger();
    private final ExceptionService exceptionService = new ExceptionService();

    private PortalUtil() {
    }

    public static PortalUtil self() {
        return SELF;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /** The id the portal keys a user's caches with: the session attribute "sessionId", else the HTTP session id. */
    public static String getSessionId(HttpSession session) {
        if (session == null)
            return null;
        String id = (String) session.getAttribute("sessionId");
        return id == null ? session.getId() : id;
    }

    public static String getSessionId(HttpServletRequest request) {
        return getSessionId(request.getSession(false));
    }

    /** The BizManage bean of the request being run by this thread. */
    public static ThreadLocal<Object> getBizManageThreadLocal() {
        return BIZ_MANAGE;
    }

    /** The XSRF token of the session (made on first use): keys xsrf_token_name and xsrf_token_value. */
    public static Map<String, String> getXSRFToken(HttpServletRequest request, HttpServletResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        HttpSession session = request.getSession(false);
        if (session == null)
            return map;
        String token;
        synchronized (session) {
            token = (String) session.getAttribute(XSRF_TOKEN_NAME);
            if (token == null) {
                byte[] b = new byte[16];
                RANDOM.nextBytes(b);
                StringBuilder sb = new StringBuilder();
                for (byte x : b)
                    sb.append(String.format("%02x", x & 0xff));
                token = sb.toString();
                session.setAttribute(XSRF_TOKEN_NAME, token);
            }
        }
        map.put("xsrf_token_name", XSRF_TOKEN_NAME);
        map.put("xsrf_token_value", token);
        return map;
    }

    /** The link tag of the ExtJS 4 style sheet of the theme. */
    public static String getAppThemeCssIncludes(String appTheme, String contextPath) {
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + (contextPath == null ? "" : contextPath)
                + "/bpmportal/css/" + (isEmpty(appTheme) ? "default" : appTheme.trim()) + "/ext-theme.css\" />\n";
    }

    public PortalLogger getLogger() {
        return logger;
    }

    public ExceptionService getExceptionService() {
        return exceptionService;
    }

    /** Logs message keys with the method and arguments they were raised for (log4j category "bpmportal"). */
    public static class PortalLogger {

        private final Logger log = Logger.getLogger("bpmportal");

        public boolean isDebugEnabled() {
            return log.isDebugEnabled();
        }

        public void debugKey(String key, String method, Object[] args) {
            if (log.isDebugEnabled())
                log.debug(text(key, method, args));
        }

        public void infoKey(String key, String method, Object[] args) {
            log.info(text(key, method, args));
        }

        public void warnKey(String key, String method, Object[] args) {
            log.warn(text(key, method, args));
        }

        public void errorKey(String key, String method, Object[] args) {
            log.error(text(key, method, args));
        }

        public void errorKey(String key, String method, Throwable th, Object[] args) {
            log.error(text(key, method, args), th);
        }

        private static String text(String key, String method, Object[] args) {
            return key + " [" + method + "]" + (args == null || args.length == 0 ? "" : " " + Arrays.deepToString(args));
        }
    }

    /** Makes the portal's exceptions for message keys. */
    public static class ExceptionService {

        public Exception createException(String key, String method, Throwable cause) {
            return new PortalException(key, key + " [" + method + "]" + (cause == null ? "" : ": " + cause), cause);
        }
    }
}
