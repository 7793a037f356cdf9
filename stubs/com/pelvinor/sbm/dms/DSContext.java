// Stand-in for the document service's call context: who works with the documents (a BizLogic session, or null).
package com.pelvinor.sbm.dms;

public class DSContext {

    private final Object session;

    public DSContext(Object session) {
        this.session = session;
    }

    /** The session the calls are made for; null when none. */
    public Object getSession() {
        return session;
    }
}
