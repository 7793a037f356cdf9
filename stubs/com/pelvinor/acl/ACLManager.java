// Stand-in for the BPM platform's access control: permissions from umacl.conf, key
// "acl.<application>.<component>.<permission>" = comma-separated user names, or "*" for every user.
package com.pelvinor.acl;

import com.pelvinor.acl.impl.SBMACLUser;
import com.pelvinor.common.SBM;

public class ACLManager {

    private static final ACLManager APPLICATION = new ACLManager();

    private ACLManager() {
    }

    /** The access control of applications. */
    public static ACLManager getApplication() {
        return APPLICATION;
    }

    public boolean hasPermission(SBMACLUser user, String component, String application, String permission) {
        if (user == null)
            return false;
        String users = SBM.getParameter("umacl.conf", "acl." + application + "." + component + "." + permission);
        if (users == null)
            return false;
        for (String u : users.split(",")) {
            String t = u.trim();
            if (t.equals("*") || t.equals(user.getName()))
                return true;
        }
        return false;
    }
}
