// Stand-in for the BPM platform's password service: reads the passwords kept in the configuration files.
package com.pelvinor.sbm.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PService {

    /** Prefix of a password stored Base64-encoded; any other value is the plain password. */
    public static final String ENCODED_PREFIX = "{base64}";

    private static final PService INSTANCE = new PService();

    public static PService self() {
        return INSTANCE;
    }

    /** Returns the clear password of a stored value; null stays null. */
    public String decrypt(String value) {
        if (value == null)
            return null;
        if (value.startsWith(ENCODED_PREFIX))
            return new String(Base64.getDecoder().decode(value.substring(ENCODED_PREFIX.length()).trim()), StandardCharsets.UTF_8);
        return value;
    }
}
