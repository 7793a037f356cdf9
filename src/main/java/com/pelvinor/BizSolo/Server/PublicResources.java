package com.pelvinor.BizSolo.Server;

import java.util.Vector;

/**
 * PublicResources.java Names and values shared by the generator and the
 * runtime: system dataslots, session bean property names and the application
 * and document types.
 */
public class PublicResources {

    /**
     * The BizLogic system dataslots a page may show; the generator declares them
     * as read-only STRING dataslots (STARTTIME holds milliseconds as text).
     */
    public static final Vector SYSDS = new Vector();

    static {
        // Filled once, when the class loads. The vector is public and can be changed, so anything
        // added elsewhere counts as a system dataslot for every later caller.
        SYSDS.addElement("PROCESSINSTANCENAME");
        SYSDS.addElement("PRIORITY");
        SYSDS.addElement("STARTTIME");
    }

    /**
     * Value of the bean property "WebApp" for a private web application (one
     * performed inside a BizLogic process); also the bean property set to
     * "true" when the running application has a parent application.
     */
    public static final String IS_PRIVATE_WEBAPP = Boolean.TRUE.toString();

    /** Value of the bean property "WebApp" for a public (stand-alone) web application. */
    public static final String IS_PUBLIC_WEBAPP = Boolean.FALSE.toString();

    /** Bean property holding the run mode (STANDALONE, INTERACTION, SLAVE). */
    public static final String MODE = "MODE";

    /** Bean property set to "true" when the application runs as a subprocess. */
    public static final String IS_BIZSOLO_SUBPROCESS = "isSubprocess";

    /** Kind of application a document belongs to. */
    public enum APP_TYPE { BIZSOLO, BIZLOGIC }

    /** Kind of document kept for an application. */
    public enum DOC_TYPE { XML }
}
