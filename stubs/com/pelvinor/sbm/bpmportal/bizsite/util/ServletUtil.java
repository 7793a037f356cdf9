// Stand-in for the BPM portal's servlet helpers: the product context of a request and the path of the theme's styles.
package com.pelvinor.sbm.bpmportal.bizsite.util;

import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.util.PortalConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServletUtil {

    private ServletUtil() {
    }

    /** True when the request came in through the PCT product context. */
    public static boolean isPCTLogin(HttpServletRequest request) {
        return PortalConstants.ProductContext.PCT.getContext().equals(request.getContextPath());
    }

    /** &lt;context&gt;/bpmportal/css/&lt;theme&gt;: the theme of the session's BizManage bean, else the configured one. */
    public static String getAppThemePath(HttpServletRequest request) {
        String theme = null;
        HttpSession session = request.getSession(false);
        if (session != null && session.getAttribute("bizManage") instanceof BizManageBean)
            theme = ((BizManageBean) session.getAttribute("bizManage")).getAppTheme();
        if (theme == null)
            theme = SBMConf.BPMPORTAL_APPLICATION_THEME;
        return request.getContextPath() + "/bpmportal/css/" + theme;
    }
}
