// Stand-in for the BPM portal's hex decoder: text sent as the hex digits of its UTF-8 bytes.
package com.pelvinor.sbm.bpmportal.bizsite.util;

import com.pelvinor.BizSolo.Server.URLHexCoder;

import java.io.UnsupportedEncodingException;

public class HexDecoder {

    private HexDecoder() {
    }

    /** Decodes pairs of hex digits into UTF-8 text; null stays null. */
    public static String decode(String hex) throws UnsupportedEncodingException {
        return URLHexCoder.decode(hex);
    }
}
