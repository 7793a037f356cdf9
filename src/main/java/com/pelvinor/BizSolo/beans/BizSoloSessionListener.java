package com.pelvinor.BizSolo.beans;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This is a listener for HttpSession attribute bind/unbind.
 * It reports when it is unbound from a session.
 */

public class BizSoloSessionListener implements HttpSessionBindingListener {

    // default constructor
    public BizSoloSessionListener() {
        super();
    }


    /**
     * This is invoked when an attribute is attached to the session
     */
    @Override
    public void valueBound(HttpSessionBindingEvent ev) { }
  
/**
     * This is invoked when an attribute is removed from the session
     */

    @Override
    public void valueUnbound(HttpSessionBindingEvent ev) {
        // getName gives the attribute name this listener was stored under; the message goes to
        // standard output, not NLog.
        String msg = "UNBINDING: " + ev.getName();
  
      System.out.println(msg);
    }
 }
