// Stand-in for the BPM portal's string helpers.
package com.pelvinor.sbm.bpmportal.util;

public class UtilManager {

    private UtilManager() {
    }

    /** Replaces each line break (CR LF, CR or LF) by the two characters backslash and n. */
    public static String escapeLineFeed(String value) {
        if (value == null)
            return null;
        return value.replace("\r\n", "\\n").replace('\r', '\n').replace("\n", "\\n");
    }
}
