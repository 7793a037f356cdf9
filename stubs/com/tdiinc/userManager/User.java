// Stand-in for a user of the BPM platform's user manager: its attributes come from umacl.conf ("user.<name>.<attribute>").
package com.tdiinc.userManager;

import com.pelvinor.common.SBM;

import java.util.Properties;

public class User {

    private final String name;

    User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The attribute (its name compared without case), or null. */
    public String getAttribute(String attribute) {
        Properties p = SBM.getProperties(UserManager.CONF);
        String prefix = "user." + name + ".";
        String value = p.getProperty(prefix + attribute);
        if (value == null) {
            for (String k : p.stringPropertyNames()) {
                if (k.length() == prefix.length() + attribute.length() && k.startsWith(prefix)
                        && k.substring(prefix.length()).equalsIgnoreCase(attribute)) {
                    value = p.getProperty(k);
                    break;
                }
            }
        }
        return value == null ? null : value.trim();
    }
}
