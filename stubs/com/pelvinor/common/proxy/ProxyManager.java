// Stand-in for the BPM platform's proxy manager: the proxies of a user from umacl.conf, key
// "user.<name>.proxies" = comma-separated user names.
package com.pelvinor.common.proxy;

import com.pelvinor.common.SBM;

import java.util.ArrayList;
import java.util.List;

public class ProxyManager {

    private ProxyManager() {
    }

    /** The proxies of the user (none configured gives an empty list). */
    public static Proxies getProxies(String user) {
        List<String> names = new ArrayList<String>();
        String value = user == null ? null : SBM.getParameter("umacl.conf", "user." + user + ".proxies");
        if (value != null) {
            for (String n : value.split(",")) {
                if (n.trim().length() > 0)
                    names.add(n.trim());
            }
        }
        return new Proxies(user, names);
    }
}
