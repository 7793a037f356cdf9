// Stand-in for the BPM portal's string helpers.
package com.pelvinor.sbm.bpmportal.util;

import com.pelvinor.BizSolo.Server.Util;

public class UtilManager {

    private UtilManager() {
    }

    /** Replaces each line break (CR LF, CR or LF) by the two characters backslash and n. */
    public static String escapeLineFeed(String value) {
        return Util.processNewLine(value, "\\n");
    }
}
