// Stand-in for the BPM platform's password service: reads the passwords kept in the configuration files.
package com.pelvinor.sbm.util;

public class PService {

    private static final PService INSTANCE = new PService();

    public static PService self() {
        return INSTANCE;
    }

    /** The passwords are kept in clear: the stored value (or null) is the password. */
    public String decrypt(String value) {
        return value;
    }
}
