// Stand-in for the BizLogic process server's application: the versions (templates) deployed under one name.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.Session;

import java.rmi.RemoteException;

public class Application {

    private Application() {
    }

    /** The template deployed last for the application. */
    public static ProcessTemplate getActiveVersion(Session session, String applicationName) throws RemoteException {
        Store.check(session);
        String name = applicationName == null ? null : Store.ACTIVE.get(applicationName);
        ProcessTemplate pt = name == null ? null : Store.TEMPLATES.get(name);
        if (pt == null)
            throw Store.notFound("Application " + applicationName + " has no deployed version");
        return pt;
    }
}
