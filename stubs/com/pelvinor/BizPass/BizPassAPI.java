// Stand-in for the BizPass sign-in service: accepts the users of umacl.conf ("user.<name>.password"), given as HTTP
// basic credentials or as the request parameters "username" and "password"; the signed-in user is kept in the session.
package com.pelvinor.BizPass;

import com.pelvinor.common.SBM;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BizPassAPI {

    private BizPassAPI() {
    }

    /**
     * True when the session is signed in, or the request signs in a configured user (the session then holds
     * "BizPass.userID" and "BizPass.userPassword"); otherwise asks the browser for credentials (401) and returns false.
     */
    public static boolean guardLogin(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(true);
        if (session.getAttribute("BizPass.userID") != null)
            return true;
        String user = null;
        String password = null;
        String auth = request.getHeader("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    user = pair.substring(0, colon);
                    password = pair.substring(colon + 1);
                }
            } catch (IllegalArgumentException e) {
                // not base64: no credentials
            }
        }
        if (user == null) {
            user = request.getParameter("username");
            password = request.getParameter("password");
        }
        if (user != null && password != null && password.equals(SBM.getParameter("umacl.conf", "user." + user + ".password"))) {
            session.setAttribute("BizPass.userID", user);
            session.setAttribute("BizPass.userPassword", password);
            return true;
        }
        if (!response.isCommitted()) {
            response.setHeader("WWW-Authenticate", "Basic realm=\"SBM\"");
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return false;
    }
}
