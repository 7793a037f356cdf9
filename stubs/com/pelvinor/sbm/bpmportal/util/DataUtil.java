// Stand-in for the BPM portal's data helper: the script include of the portal's decimal field widget.
package com.pelvinor.sbm.bpmportal.util;

public class DataUtil {

    private DataUtil() {
    }

    /** The script tag loading the decimal field widget of the portal's JavaScript library. */
    public static String getDecimalFieldIncludes(String appTheme, String contextPath) {
        return "<script type=\"text/javascript\" src=\"" + (contextPath == null ? "" : contextPath)
                + "/bpmportal/javascript/ext/ux/DecimalField.js\"></script>\n";
    }
}
