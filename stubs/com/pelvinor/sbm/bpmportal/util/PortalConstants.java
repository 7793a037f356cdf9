// Stand-in for the BPM portal's constants: the web contexts of the products and the ExtJS 3 theme style sheets.
package com.pelvinor.sbm.bpmportal.util;

public class PortalConstants {

    private PortalConstants() {
    }

    /** The web context each product is served under. */
    public enum ProductContext {
        SBM("/sbm"), PCT("/pct");

        private final String context;

        ProductContext(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }
    }

    /** The ExtJS 3 style sheet of each application theme. */
    public static class AppThemesExtv3 {

        private AppThemesExtv3() {
        }

        /** xtheme-&lt;theme&gt;.css, or ext-all.css when no theme is given. */
        public static String getAppThemeCssName(String appTheme) {
            if (appTheme == null || appTheme.trim().length() == 0)
                return "ext-all.css";
            return "xtheme-" + appTheme.trim() + ".css";
        }
    }
}
