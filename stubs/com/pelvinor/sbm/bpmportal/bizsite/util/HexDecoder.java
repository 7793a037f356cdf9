// Stand-in for the BPM portal's hex decoder: text sent as the hex digits of its UTF-8 bytes.
package com.pelvinor.sbm.bpmportal.bizsite.util;

import java.io.UnsupportedEncodingException;

public class HexDecoder {

    private HexDecoder() {
    }

    /** Decodes pairs of hex digits into UTF-8 text; null stays null. */
    public static String decode(String hex) throws UnsupportedEncodingException {
        if (hex == null)
            return null;
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new IllegalArgumentException("Not a hex digit in: " + hex);
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return new String(bytes, "UTF-8");
    }
}
