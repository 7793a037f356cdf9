/*
 * Adapts an Iterator to the older Enumeration interface by forwarding each call, and keeps a
 * reference to the FlowSession it was created for.
 */
package com.pelvinor.sbm.bizsolo.util.session;

class FlowSessionClosure
    implements java.util.Enumeration
{

    FlowSessionClosure(FlowSession flowsession, java.util.Iterator iterator)
    {
        flowSession = flowsession;
        this.iterator = iterator;
    }

    public boolean hasMoreElements()
    {
        return iterator.hasNext();
    }

    public Object nextElement()
    {
        return iterator.next();
    }

    final java.util.Iterator iterator;
    final FlowSession flowSession;
}
