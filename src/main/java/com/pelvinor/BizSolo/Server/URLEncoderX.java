package com.pelvinor.BizSolo.Server;

import java.nio.charset.StandardCharsets;

/**
 * URLEncoderX.java Encodes a (relative) URL such as
 * "page.jsp?crtApp=My App&amp;crtPage=Start": the characters that give the URL
 * its structure (/ ? &amp; = # : ; , and the like) and the '%' of an existing
 * escape are kept, every other character that may not appear in a URL (space,
 * quotes, &lt; &gt;, non-ASCII...) is written as %XX of its UTF-8 bytes.
 */
public class URLEncoderX {

    private static final String KEPT = "-_.~!*'()/?&=#:;,+$@[]%";
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private URLEncoderX() {
    }

    public static String encode(String url) {
        if (url == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (KEPT.indexOf(c) >= 0 && (c != '%' || isEscape(url, i)))) {
                sb.append(c);
            } else {
                int end = i + 1;
                // A surrogate pair is encoded as one code point, which takes four UTF-8 bytes. A
                // lone surrogate is encoded by itself.
                if (Character.isHighSurrogate(c) && end < url.length() && Character.isLowSurrogate(url.charAt(end))) {
                    end++;
                }
                byte[] bytes = url.substring(i, end).getBytes(StandardCharsets.UTF_8);
                for (int j = 0; j < bytes.length; j++) {
                    // The mask undoes the sign extension of the byte: "é" is C3 A9 and becomes
                    // %C3%A9.
                    sb.append('%').append(DIGITS[(bytes[j] >> 4) & 0xF]).append(DIGITS[bytes[j] & 0xF]);
                }
                // Moves past a low surrogate as well; the loop's i++ then lands after the pair.
                i = end - 1;
            }
        }
        return sb.toString();
    }

    private static boolean isEscape(String s, int i) {
        return i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                && Character.digit(s.charAt(i + 2), 16) >= 0;
    }
}
