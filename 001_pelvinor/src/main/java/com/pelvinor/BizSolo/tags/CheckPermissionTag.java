/*
 * Checks an ACL permission when the tag ends and stops the page unless the session user has it.
 * The user id must be in session attribute "BizPass.userID", or a JspException is thrown. The ACL
 * user comes from session attribute "sbmAclUserObj", or is loaded by user id when that attribute
 * is absent. The body is always skipped.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.acl.ACLManager;
import com.pelvinor.acl.impl.SBMACLUser;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CheckPermissionTag extends TagSupport {
    private String application = null;

    private String component = null;

    private String permission = null;

    /**
     * Clears all three attributes so a pooled tag instance never checks against values from an
     * earlier use.
     */
    public void release() {
        application = null;
        component = null;
        permission = null;
        super.release();
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        HttpSession ss = null;
        ss = pageContext.getSession();
        String userId = (String) ss.getAttribute("BizPass.userID");
        if (userId == null) {
            String msg = "User not authenticated. Please authenticate first.";
            Log.log(msg, 4);
            throw new JspException(msg);
        }
        Log.log("UserId=" + userId + ", Component=" + component + ", Application=" + application + ", Permission=" + permission, 1);
        SBMACLUser acl = (SBMACLUser) ss.getAttribute("sbmAclUserObj");
        // The loaded ACL user is not stored back in the session, so every page without
        // "sbmAclUserObj" loads it again.
        if (acl == null)
            acl = SBMACLUser.getSBMACLUser(userId);

        // A denied permission throws JspException and the page is not evaluated further; otherwise
        // EVAL_PAGE lets the rest of the page run.
        if (ACLManager.application.hasPermission(acl, component, application, permission) == false) {
            String err = "Insufficient privileges";
            Log.log(err, 4);
            throw new JspException(err);
        } else {
            Log.log("Permission ok.", 1);
            return EVAL_PAGE;
        }

    }
}
