// Stand-in for BizManage's text helpers: text made safe to put into HTML.
package com.pelvinor.sbm.bizmanage.aim;

public class AimUtil {

    private AimUtil() {
    }

    /** Escapes the HTML special characters &amp; &lt; &gt; " and '. */
    public static String getHtmlSafeString(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
