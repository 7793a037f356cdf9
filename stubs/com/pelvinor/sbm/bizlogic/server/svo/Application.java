// Stand-in for the BizLogic process server's application: the versions (templates) deployed under one name.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.bizlogic.util.Session;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Application {

    private Application() {
    }

    /** The template deployed last for the application. */
    public static ProcessTemplate getActiveVersion(Session session, String applicationName) throws RemoteException {
        Store.check(session);
        Store.deploy(applicationName);
        String name = applicationName == null ? null : Store.ACTIVE.get(applicationName);
        ProcessTemplate pt = name == null ? null : Store.TEMPLATES.get(name);
        if (pt == null)
            throw Store.notFound("Application " + applicationName + " has no deployed version");
        return pt;
    }

    /** The names of the deployed applications, the BIZLOGIC applications of the BizSolo folder deployed first. */
    public static List<String> getApplicationNames(Session session) throws RemoteException {
        Store.check(session);
        File[] apps = new File(SBMConf.BIZSOLO_WEBAPPDIR).listFiles();
        for (File app : apps == null ? new File[0] : apps)
            Store.deploy(app.getName());
        return new ArrayList<String>(new TreeSet<String>(Store.ACTIVE.keySet()));
    }
}
