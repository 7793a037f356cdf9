// Stand-in for the BPM platform's user manager: the users of the configuration file umacl.conf
// (a user exists when "user.<name>.password" is set; its attributes are the keys "user.<name>.<attribute>").
package com.tdiinc.userManager;

import com.pelvinor.common.SBM;

public class UserManager {

    static final String CONF = "umacl.conf";

    private UserManager() {
    }

    /**
     * The user of the name, null when no such user is configured; a name that cannot be a user's (empty, or an
     * e-mail address) is an error.
     */
    public static User getUser(String name) {
        if (name == null || name.trim().length() == 0 || name.indexOf('@') >= 0)
            throw new IllegalArgumentException("Not a user name: " + name);
        if (SBM.getParameter(CONF, "user." + name + ".password") == null)
            return null;
        return new User(name);
    }
}
