/*
 * Ignores binding and prints the attribute name to standard output when the object is unbound from
 * an HTTP session.
 */
package com.pelvinor.BizSolo.beans;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class BizSoloSessionListener implements HttpSessionBindingListener
{
    public void valueBound(HttpSessionBindingEvent e)
    {
    }
        
    public void valueUnbound(HttpSessionBindingEvent e)
    {
        String bindingMsg = "UNBINDING: " + e.getName();
        System.out.println(bindingMsg);
	}
}
