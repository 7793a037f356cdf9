// Stand-in for the BPM platform's service locator: tells which application server hosts the code.
package com.pelvinor.sbm.util;

public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator self() {
        return INSTANCE;
    }

    /** True when running inside IBM WebSphere. */
    public boolean isWebsphere() {
        if (System.getProperty("was.install.root") != null)
            return true;
        try {
            Class.forName("com.ibm.websphere.management.AdminServiceFactory");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
