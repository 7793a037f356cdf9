package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * This class is the session manager and keeps track of http sessions
 * This gives multi window BizSolo apps the ability to share
 * common session object.
 */
 
public class BizSoloSessionManager
{
  // initial capacity 503 (a prime) with a low load factor
  private static Hashtable sessionContainer = new Hashtable(503, (float) 0.49);
  
  /**
  * Add new session into the sessionContainer, replacing any session
  * already stored under the same id.
  */
  public static void addBizSoloSession(String id, HttpSession s)
  { 
    // just to accomodate 'new/replacement' operation
    if( sessionContainer.containsKey(id) ) {
      // put alone would already replace an entry under this id; a null id or session makes
      // Hashtable throw NullPointerException.
      sessionContainer.remove(id);
    }

    // add to bizsolo session container
    sessionContainer.put(id, s);

  }

  /**
  * Retrieves the session object represented by the provided id,
  * otherwise null.
  */
  public static HttpSession getBizSoloSession(String id)
  {
    // Unknown ids give null; a null id throws NullPointerException.
    return (HttpSession)sessionContainer.get(id);
  }

  /**
  *  Removes session from session container 
  * 
  */
  public static void removeBizSoloSession(String id)
  {
    sessionContainer.remove(id);
  }

  /** checks whether BizSolo session is still valid **/
  public static boolean isValidSession(String id)
  {
    // Checks presence in the container only, not whether the stored HttpSession is still live.
    return sessionContainer.containsKey(id);
  }
}
