// Stand-in for the BPM portal's session helper: the HTTP session of a request.
package com.pelvinor.sbm.bpmportal.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionManagement {

    private SessionManagement() {
    }

    /** The existing session of the request, or null. */
    public static HttpSession getSession(HttpServletRequest request) {
        return request == null ? null : request.getSession(false);
    }
}
