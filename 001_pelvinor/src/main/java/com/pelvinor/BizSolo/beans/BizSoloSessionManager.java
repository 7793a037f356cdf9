/*
 * Process-wide registry mapping session id strings to HttpSession objects in one static Hashtable
 * shared by every caller. An entry stays until removeBizSoloSession is called with its id, and
 * isValidSession only tests whether the id is present.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

public class BizSoloSessionManager {
	private static Hashtable sessionContainer;

	static {
		sessionContainer = new Hashtable(503, 0.49f);
	}

	public static void addBizSoloSession(String sessionid, HttpSession session) {
		if(sessionContainer.containsKey(sessionid))
			sessionContainer.remove(sessionid);
		sessionContainer.put( sessionid, session);
	}	

	public static HttpSession getBizSoloSession(String sessionid) {
		return (HttpSession)sessionContainer.get(sessionid);
	}	

	public static void removeBizSoloSession(String sessionid) {
		sessionContainer.remove(sessionid);
	}	

	public static boolean isValidSession(String sessionid) {
		return sessionContainer.containsKey(sessionid);
	}	
		
}
