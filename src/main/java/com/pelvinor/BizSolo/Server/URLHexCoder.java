package com.pelvinor.BizSolo.Server;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * URLHexCoder.java Encodes a text as the hexadecimal digits of its UTF-8
 * bytes (two per byte), a form that passes unchanged through URLs and forms;
 * {@link #decode(String)} gives the text back.
 */
public class URLHexCoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private URLHexCoder() {
    }

    public static String encode(String text) throws UnsupportedEncodingException {
        if (text == null) {
            return null;
        }
        // UTF-8 is always present, so the declared exception is not thrown here. An empty text
        // gives "".
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask comes after the shift because bytes are signed: "é" gives bytes C3 A9 and
            // the text "c3a9", in lower case.
            sb.append(DIGITS[(bytes[i] >> 4) & 0xF]).append(DIGITS[bytes[i] & 0xF]);
        }
        return sb.toString();
    }

    /**
     * @throws IllegalArgumentException if the text is not an even number of
     *             hexadecimal digits.
     */
    public static String decode(String hex) {
        if (hex == null) {
            return null;
        }
        // Checked first, so a trailing lone digit is reported rather than dropped. An empty text
        // decodes to "".
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Upper-case digits are accepted too, so "C3A9" decodes like "c3a9".
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Not a hex encoded value: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        // Bytes that are not valid UTF-8 are not rejected; each bad sequence decodes to U+FFFD.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
