// Stand-in for the platform's configuration access: the folder of the web application (sbm.webappdir).
package com.tdiinc.common;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

public class SBM_Configuration {

    private SBM_Configuration() {
    }

    /** The real path of the web application root, without a trailing separator. */
    public static String getContextRealPath() {
        String dir = SBMConf.SBM_WEBAPPDIR;
        if (dir == null)
            return "";
        return dir.endsWith("/") || dir.endsWith("\\") ? dir.substring(0, dir.length() - 1) : dir;
    }
}
