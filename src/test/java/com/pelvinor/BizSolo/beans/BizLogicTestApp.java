package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.sbm.bizlogic.client.BLClientUtil;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessTemplate;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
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
 * The application of the BizLogic tests, BLTestApp: its template (src/test/resources/BLTestApp.swt) under
 * webapp/BizSolo/BLTestApp (removed by close()), the same process deployed to the in-memory BizLogic server (the
 * step Review performed by ann), and the users ann, bob and carl (ann's proxy) in the sign-in configuration.
 */
public final class BizLogicTestApp {

    public static final String APP = "BLTestApp";
    public static final File DIR = new File("webapp/BizSolo/" + APP);
    private static IPropertiesLoader previous;

    private BizLogicTestApp() {
    }

    public static synchronized void open() throws Exception {
        if (previous == null) {
            previous = Configuration.getLoader();
            IPropertiesLoader base = previous;
            Configuration.setLoader(name -> {
                Properties p = base.load(name);
                if ("umacl.conf".equals(name)) {
                    for (String user : new String[] { "ann", "bob", "carl" })
                        p.setProperty("user." + user + ".password", user + "pw");
                    p.setProperty("user.ann.proxies", "carl");
                }
                return p;
            });
        }
        File template = new File(DIR, "WEB-INF/template/" + APP + ".swt");
        template.getParentFile().mkdirs();
        try (InputStream in = BizLogicTestApp.class.getResourceAsStream("/" + APP + ".swt")) {
            Files.copy(in, template.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ProcessTemplate pt = new ProcessTemplate(APP, APP)
                .addDataSlot("Applicant", "STRING", "")
                .addDataSlot("Amount", "LONG", Long.valueOf(1000))
                .addDataSlot("Rate", "DOUBLE", Double.valueOf(3.5))
                .addDataSlot("RequestDate", "DATETIME", null)
                .addDataSlot("Approved", "BOOLEAN", Boolean.FALSE)
                .addDataSlot("Note", "STRING", null);
        pt.addWorkStep("Request", null).addOutput("Applicant", null).addOutput("Amount", null)
                .addOutput("Rate", null).addOutput("RequestDate", null);
        pt.addWorkStep("Review", "ann").addInput("Applicant", null).addInput("Amount", null).addInput("Rate", null)
                .addInput("RequestDate", null).addOutput("Approved", null).addOutput("Note", null)
                .setInstruction("Review the request.").setPriority("High").setDuration(86400000L);
        pt.addWorkStep("Done", null);
        pt.deploy();
    }

    public static synchronized void close() {
        Util.deleteFile(DIR);
        if (previous != null)
            Configuration.setLoader(previous);
        previous = null;
    }

    /** A BizLogic session of the user, known to the portal's session cache (as the portal's sign-in leaves it). */
    public static Session connect(String user) throws Exception {
        Session session = BLClientUtil.getBizLogicServer().connect(user, user + "pw");
        BPMPortalSessionManager.self().addToCache(session);
        return session;
    }

    /** Creates an instance with the start step done: its open work item is the Review of ann. */
    public static WorkItem startReview(String applicant) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("Applicant", applicant);
        values.put("Amount", Long.valueOf(2500));
        ProcessInstance pi = ProcessInstance.create(connect("ann"), APP, null, new HashMap<String, Object>(values), true);
        return pi.getWorkItems().get(0);
    }
}
