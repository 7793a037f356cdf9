package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.sbm.bizlogic.client.BLClientUtil;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.util.BLConstants;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.bizsolo.conf.IPropertiesLoader;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The applications of the BizLogic tests, BLTestApp and BLTypes: their templates (src/test/resources/<app>.swt) put
 * under webapp/BizSolo/<app>/WEB-INF/template (removed by close()), where the BizLogic stand-in deploys them, and the
 * users ann, bob, carl (ann's proxy) and dora (language French, no country) in the sign-in configuration.
 */
public final class BizLogicTestApp {

    public static final String APP = "BLTestApp";
    public static final File DIR = new File("webapp/BizSolo/" + APP);
    private static final String[] APPS = { APP, "BLTypes" };
    /**
     * The loader that was in place before open() wrapped it. Null means no wrapper is installed,
     * so a later open() wraps again and close() has nothing to restore.
     */
    private static IPropertiesLoader previous;

    private BizLogicTestApp() {
    }

    public static synchronized void open() throws Exception {
        // Only the first open() installs the wrapper. Later calls only copy the templates again,
        // so the wrapper never wraps itself and close() can restore the original loader.
        if (previous == null) {
            previous = Configuration.getLoader();
            // The lambda reads this local, not the field, because close() sets the field to null
            // while the wrapper may still be in use.
            IPropertiesLoader base = previous;
            Configuration.setLoader(name -> {
                Properties p = base.load(name);
                if ("umacl.conf".equals(name)) {
                    // Every password is the user's name plus "pw", including dora's; connect()
                    // relies on this rule.
                    for (String user : new String[] { "ann", "bob", "carl" })
                        p.setProperty("user." + user + ".password", user + "pw");
                    p.setProperty("user.ann.proxies", "carl");
                    p.setProperty("user.dora.password", "dorapw");
                    p.setProperty("user.dora.LANGUAGE", "fr");
                }
                return p;
            });
        }
        for (String app : APPS) {
            File template = new File("webapp/BizSolo/" + app + "/WEB-INF/template/" + app + ".swt");
            // Files.copy does not create missing parent folders.
            template.getParentFile().mkdirs();
            // A missing resource gives a null stream, and the copy then fails.
            try (InputStream in = BizLogicTestApp.class.getResourceAsStream("/" + app + ".swt")) {
                // Replacing the file lets open() run again over templates that are already in
                // place.
                Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static synchronized void close() {
        for (String app : APPS)
            Util.deleteFile(new File("webapp/BizSolo/" + app));
        // The loader is restored only if open() wrapped it. Clearing the field lets the next
        // open() wrap afresh.
        if (previous != null)
            Configuration.setLoader(previous);
        previous = null;
    }

    /** A BizLogic session of the user, known to the portal's session cache (as the portal's sign-in leaves it). */
    public static Session connect(String user) throws Exception {
        // The password follows the rule set in open(): the user's name plus "pw".
        Session session = BLClientUtil.getBizLogicServer().connect(user, user + "pw");
        BPMPortalSessionManager.self().addToCache(session);
        return session;
    }

    /** Creates an instance (priority High) with the start step done: its open work item is the available Review. */
    public static WorkItem startReview(String applicant) throws Exception {
        // Map.of gives immutable maps, so each one is copied into a HashMap before it is passed
        // on.
        ProcessInstance pi = ProcessInstance.create(connect("ann"), APP,
                new HashMap<String, Object>(Map.of(BLConstants.single().PRIORITY, "High")),
                new HashMap<String, Object>(Map.of("Applicant", applicant, "Amount", Long.valueOf(2500))), true);
        // Relies on the open work item being the first one listed.
        return pi.getWorkItems().get(0);
    }
}
