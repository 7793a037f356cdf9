// Stand-in for the BPM platform's permission subject: a user known to the access control lists.
package com.pelvinor.acl.impl;

import java.io.Serializable;

public class SBMACLUser implements Serializable {

    private final String name;

    private SBMACLUser(String name) {
        this.name = name;
    }

    public static SBMACLUser getSBMACLUser(String name) {
        if (name == null)
            throw new IllegalArgumentException("No user name");
        return new SBMACLUser(name);
    }

    public String getName() {
        return name;
    }
}
