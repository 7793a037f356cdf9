// Stand-in for the BPM portal's session set-up: puts the BizManage bean ("bizManage") of the user in each new HTTP
// session, as the portal does on sign-in (here no user is signed in: the bean has the session id, the browser's
// locale is used and the configured theme).
package com.pelvinor.sbm.bpmportal.web;

import com.pelvinor.sbm.bizmanage.api.BizManageBean;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class PortalSessionListener implements HttpSessionListener {

    public void sessionCreated(HttpSessionEvent se) {
        BizManageBean bizManage = new BizManageBean();
        bizManage.setUser(null, null, se.getSession().getId(), null);
        se.getSession().setAttribute("bizManage", bizManage);
    }

    public void sessionDestroyed(HttpSessionEvent se) {
    }
}
