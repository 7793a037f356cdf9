/*
 * JSP tag that lets the rest of the page render only when the session's user holds a given
 * permission. doEndTag reads the user ID from the session and uses the cached ACL user object, or
 * builds one from that ID. It then asks the ACL application whether that user has the permission
 * on the component and application set through the tag attributes. A missing user ID or a refused
 * check is logged and ends in a JspException.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.acl.ACLManager;
import com.pelvinor.acl.impl.SBMACLUser;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class  CheckPermissionTag extends TagSupport {
  private String application = null;
  private String component = null;
  private String permission = null;

  public void release() {
    this.application = null;
    this.component = null;
    this.permission = null;
    super.release();
  }

  public void setApplication(String val) {
    this.application = val;
  }

  public void setComponent(String val) {
    this.component = val;
  }

  public void setPermission(String val) {
    this.permission = val;
  }

  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    HttpSession session = pageContext.getSession();

    String user = (String)session.getAttribute("BizPass.userID");
    if(user == null) {
      String msg = "User not authenticated. Please authenticate first.";
      Log.log(msg, Log.ERROR);
      throw new JspException(msg);
    }
    Log.log("UserId=" + user + ", Component=" + component + ", Application=" + application + ", Permission=" + permission, Log.DEBUG);
    SBMACLUser aclUser = (SBMACLUser)session.getAttribute("sbmAclUserObj");
    // Without an ACL user cached in the session, one is built from the user ID for this check
    // only; nothing here puts it back in the session.
    if( aclUser == null )
      aclUser = SBMACLUser.getSBMACLUser(user);
    if(!ACLManager.getApplication().hasPermission(aclUser, component, application, permission)) {
      String msg = "Insufficient privileges";
      Log.log(msg, Log.ERROR);
      throw new JspException(msg);
    } else {
      Log.log("Permission ok.", Log.DEBUG);
      return EVAL_PAGE;
    }
  }
}
