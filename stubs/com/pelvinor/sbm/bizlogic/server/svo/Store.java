// Stand-in for the BizLogic process server's repository: deployed templates, process instances and open work items, in memory.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.BizLogicException;
import com.pelvinor.sbm.bizlogic.util.Session;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.ejb.EJBException;

final class Store {

    static final Map<String, ProcessTemplate> TEMPLATES = new ConcurrentHashMap<String, ProcessTemplate>();
    /** application name -> name of its active (last deployed) template */
    static final Map<String, String> ACTIVE = new ConcurrentHashMap<String, String>();
    static final Map<Long, ProcessInstance> INSTANCES = new ConcurrentHashMap<Long, ProcessInstance>();
    /** open work items; a completed one is removed */
    static final Map<Long, WorkItem> WORKITEMS = new ConcurrentHashMap<Long, WorkItem>();

    static final AtomicLong PI_IDS = new AtomicLong();
    static final AtomicLong WI_IDS = new AtomicLong();
    static final AtomicLong XML_IDS = new AtomicLong();

    private Store() {
    }

    static void check(Session session) throws RemoteException {
        if (session == null || !session.isConnected())
            throw error("Invalid BizLogic session " + session);
    }

    static RemoteException error(String message) {
        return remote(new BizLogicException(message));
    }

    static RemoteException notFound(String message) {
        return remote(new BizLogicException(BizLogicException.NOT_FOUND, message));
    }

    /**
     * The server's error as the client gets it through the EJB container: a RemoteException whose innermost cause
     * carries the text of the server's exception, "com.pelvinor.sbm.bizlogic.util.BizLogicException: (code) message".
     */
    private static RemoteException remote(BizLogicException e) {
        return new RemoteException(e.getMessage(), new EJBException(e.toString()));
    }

    /** The template of this name, else the active version of the application of this name. */
    static ProcessTemplate template(String name) throws RemoteException {
        ProcessTemplate pt = name == null ? null : TEMPLATES.get(name);
        if (pt == null && name != null && ACTIVE.containsKey(name))
            pt = TEMPLATES.get(ACTIVE.get(name));
        if (pt == null)
            throw notFound("Process template " + name + " does not exist");
        return pt;
    }
}
