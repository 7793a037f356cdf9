/*
 * Derives a session id from the servlet session id, keeping only characters that are letters or
 * digits.
 */
package com.pelvinor.BizSolo.beans;

import javax.servlet.http.HttpSession;

public class BizSoloSession {

    public BizSoloSession() {
    }

    public static String getSessionID(HttpSession  session) {

	    String id = session.getId();
	    return replaceNonAlphanumerical(id);    
    }	

    // Keeps letters and digits, replaces every other character by its hex code
    private static String replaceNonAlphanumerical(String s)
    {
        // Only the low 8 bits of a replaced character are used, with no zero padding and lowercase
        // digits, so "a.b" becomes "a2eb".
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if  ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') ) {
			sb.append(ch);
		}
            else
                sb.append(Integer.toHexString(ch & 0xFF));
        }
        return sb.toString();
    }
}
