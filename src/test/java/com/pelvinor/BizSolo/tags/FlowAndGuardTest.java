/*
 * Builds two scratch applications, FlowParent and FlowChild, by writing their templates and JSP
 * pages under webapp/BizSolo. It registers both with Start.jsp and starts an embedded Tomcat.
 * stop() stops the server, unregisters both applications and deletes their directories. Tests
 * drive the pages with clients that keep cookies and follow redirects. They cover the parent
 * handing values to the child and getting a result back, the child started on its own, and the
 * secureId, guardLogin and checkPermission guard tags. The flow tests carry the fiid query
 * parameter to End.jsp so it runs in the flow that the child's Start.jsp opened.
 */
package com.pelvinor.BizSolo.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.beans.BizSoloAPI;
import com.pelvinor.sbm.bizsolo.util.WebServer;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Flows between two applications (setCallerData, getParentData, setParentData, getCallerData) and the guard tags. */
class FlowAndGuardTest {

    /**
     * The taglib alone, without the bean, is used for NoBean.jsp.
     */
    private static final String TAGLIB = "<%@taglib uri=\"/BizSolo/common/tlds/bizsolo.tld\" prefix=\"bizsolo\"%>\n";
    private static final String HEAD = TAGLIB
            + "<jsp:useBean id=\"bean\" class=\"com.pelvinor.BizSolo.beans.Bean\" scope=\"session\"/>\n";
    /**
     * Relative paths, resolved against the working directory.
     */
    private static final File PARENT = new File("webapp/BizSolo/FlowParent");
    private static final File CHILD = new File("webapp/BizSolo/FlowChild");

    private static Tomcat tomcat;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Both processes share Customer (default nobody) and Decision (default open); each adds
        // its own LONG with default 0, Amount in the parent and Sum in the child.
        String ds = "<Dataslot name=\"Customer\"><DataType>STRING</DataType><DataValue>nobody</DataValue><Format type=\"field\"/></Dataslot>"
                + "<Dataslot name=\"Decision\"><DataType>STRING</DataType><DataValue>open</DataValue><Format type=\"field\"/></Dataslot>";
        write(PARENT, "WEB-INF/template/FlowParent.swt", "<Process name=\"FlowParent\">" + ds
                + "<Dataslot name=\"Amount\"><DataType>LONG</DataType><DataValue>0</DataValue></Dataslot></Process>");
        write(CHILD, "WEB-INF/template/FlowChild.swt", "<Process name=\"FlowChild\">" + ds
                + "<Dataslot name=\"Sum\"><DataType>LONG</DataType><DataValue>0</DataValue></Dataslot></Process>");
        // the parent hands Customer and Amount (as Sum) to the child and starts it; Back.jsp is its return page
        write(PARENT, "Start.jsp", HEAD + "<bizsolo:initApp name=\"FlowParent\"/>\n"
                + "<% bean.setPropString(\"Customer\", request.getParameter(\"customer\"));"
                + " bean.setPropLong(\"Amount\", request.getParameter(\"amount\")); %>\n"
                + "<bizsolo:setCallerData parentApp=\"FlowParent\" childApp=\"FlowChild\" dsList=\"Customer,Amount@Sum\" returnPage=\"Back.jsp\"/>\n"
                + "<bizsolo:redirectURL application=\"FlowChild\"/>\n");
        // Pulls Decision back from the child and prints the three values, for example "parent: Ann
        // 500 approved".
        write(PARENT, "Back.jsp", HEAD + "<bizsolo:getCallerData parentApp=\"FlowParent\" childApp=\"FlowChild\" dsList=\"Decision\"/>\n"
                + "parent: <%= bean.getPropString(\"Customer\") %> <%= bean.getPropLong(\"Amount\") %> <%= bean.getPropString(\"Decision\") %>\n");
        // the child takes its parent's values at its start, hands Decision back at its end and returns (as generated)
        write(CHILD, "Start.jsp", HEAD + "<bizsolo:initApp name=\"FlowChild\"/>\n<bizsolo:getParentData dsList=\"Customer,Sum\"/>\n"
                + "child: <%= bean.getPropString(\"Customer\") %> <%= bean.getPropLong(\"Sum\") %>\n");
        // End.jsp redirects only when returnPage is set, which happens when the parent started the
        // child; otherwise it falls through to "child ends alone".
        write(CHILD, "End.jsp", HEAD + "<% bean.setPropString(\"Decision\", request.getParameter(\"decision\")); %>\n"
                + "<bizsolo:setParentData dsList=\"Decision\"/>\n<% String retAddr = bean.getPropString(\"returnPage\"); %>\n"
                + "<% if (retAddr != null) { %><bizsolo:redirectURL page=\"<%= retAddr %>\"/><% } %>\nchild ends alone\n");
        // two calls stacked on one page: the values come back from the transfer made for FlowChild
        write(PARENT, "Twice.jsp", HEAD + "<bizsolo:initApp name=\"FlowParent\"/>\n<% bean.setPropString(\"Customer\", \"Ann\"); %>\n"
                + "<bizsolo:setCallerData parentApp=\"FlowParent\" childApp=\"FlowChild\" dsList=\"Customer\" returnPage=\"Back.jsp\"/>\n"
                + "<bizsolo:setCallerData parentApp=\"FlowOther\" childApp=\"FlowThird\" dsList=\"Customer\" returnPage=\"Back.jsp\"/>\n"
                + "<% bean.setPropString(\"Customer\", \"Bob\"); bean.addAppContext(\"FlowChild\"); %>\n"
                + "<bizsolo:getCallerData parentApp=\"FlowParent\" childApp=\"FlowChild\" dsList=\"Customer\"/>\n"
                + "[<%= bean.getPropString(\"Customer\") %>]\n");
        // hand-written pages with the guard tags
        write(PARENT, "NoBean.jsp", TAGLIB + "<bizsolo:secureId/>\nsecured\n");
        // The guards run in order: session bean, then sign-in, then permission. The page prints
        // the user id and whether a BizLogicSID is in the session.
        write(PARENT, "Install.jsp", HEAD + "<bizsolo:secureId/>\n<bizsolo:guardLogin/>\n"
                + "<bizsolo:checkPermission application=\"BizSolo\" component=\"Applications\" permission=\"Install\"/>\n"
                + "installing as <%= session.getAttribute(\"BizPass.userID\") %> <%= session.getAttribute(\"BizLogicSID\") != null %>\n");
        // No guardLogin here, so a client that never signed in reaches checkPermission
        // unauthenticated.
        write(PARENT, "Permit.jsp", HEAD + "<bizsolo:checkPermission application=\"BizSolo\" component=\"Applications\" permission=\"Install\"/>\n"
                + "permitted\n");
        // Both return 0 on success; the start page is given explicitly because neither application
        // has an .ini file.
        assertEquals(0, BizSoloAPI.registerBizSoloApp("FlowParent", "Start.jsp"));
        assertEquals(0, BizSoloAPI.registerBizSoloApp("FlowChild", "Start.jsp"));
        // Port 0 lets the system choose a free port.
        tomcat = WebServer.start(0);
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/BizSolo/";
    }

    @AfterAll
    static void stop() throws Exception {
        // Guards against start() failing before the server was assigned.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
        // The registrations are removed before their directories are deleted.
        BizSoloAPI.unregisterBizSoloApp("FlowParent");
        BizSoloAPI.unregisterBizSoloApp("FlowChild");
        Util.deleteFile(PARENT);
        Util.deleteFile(CHILD);
    }

    /** Job 2: parent to child and back, the values crossing both ways. */
    @Test
    void childTakesTheParentsValuesAndHandsItsResultBack() throws Exception {
        HttpClient c = client();
        // "Amount@Sum" hands the parent's Amount to the child's Sum, so after the redirect
        // FlowChild/Start.jsp prints "child: Ann 500".
        HttpResponse<String> page = get(c, "FlowParent/Start.jsp?customer=Ann&amount=500");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.uri().getPath().endsWith("/FlowChild/Start.jsp"), page.uri().toString());
        assertTrue(page.body().contains("child: Ann 500"), page.body());

        String fiid = page.uri().getQuery().replaceAll(".*fiid=([^&]*).*", "$1");
        // The same fiid keeps returnPage, so End.jsp redirects back to FlowParent/Back.jsp.
        page = get(c, "FlowChild/End.jsp?decision=approved&fiid=" + fiid);
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.uri().getPath().endsWith("/FlowParent/Back.jsp"), page.uri().toString());
        assertTrue(page.body().contains("parent: Ann 500 approved"), page.body());

        // A fresh client with its own session. Customer is "Bob" when getCallerData runs, so
        // "[Ann]" shows the value comes from the first transfer, not from the bean or the second
        // transfer.
        page = get(client(), "FlowParent/Twice.jsp");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("[Ann]"), page.body());
    }

    /** The child started on its own keeps its defaults and ends without returning. */
    @Test
    void childStartedAloneKeepsItsDefaultsAndEndsInPlace() throws Exception {
        HttpClient c = client();
        // With no parent, both values keep their template defaults: nobody and 0.
        HttpResponse<String> page = get(c, "FlowChild/Start.jsp");
        assertTrue(page.body().contains("child: nobody 0"), page.body());
        String fiid = page.uri().getQuery().replaceAll(".*fiid=([^&]*).*", "$1");
        page = get(c, "FlowChild/End.jsp?decision=approved&fiid=" + fiid);
        assertEquals(200, page.statusCode(), page.body());
        // With no returnPage, End.jsp stays in place.
        assertTrue(page.body().contains("child ends alone"), page.body());
    }

    /** Job 3: no bean, not signed in, signed in with and without the permission. */
    @Test
    void guardTagsLetOnlyASignedInPermittedUserThrough() throws Exception {
        // With no session bean, secureId fails the page with a 500.
        HttpResponse<String> page = get(client(), "FlowParent/NoBean.jsp");
        assertEquals(500, page.statusCode());
        assertTrue(page.body().contains("BizSoloBean not found in the session scope"), page.body());

        HttpClient c = client();
        page = get(c, "FlowParent/Install.jsp");
        // Not signed in gives a 401, and the rest of the page is not rendered.
        assertEquals(401, page.statusCode());
        assertFalse(page.body().contains("installing"), page.body());
        // A wrong password also gives 401.
        assertEquals(401, get(c, "FlowParent/Install.jsp?username=admin&password=wrong").statusCode());
        page = get(c, "FlowParent/Install.jsp?username=admin&password=admin");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("installing as admin true"), page.body());
        // The same client, without credentials, stays signed in through its session cookie.
        assertTrue(get(c, "FlowParent/Install.jsp").body().contains("installing as admin true"), "signed in for the session");

        // guest signs in but lacks the Install permission, which gives a 500.
        page = get(client(), "FlowParent/Install.jsp?username=guest&password=guest");
        assertEquals(500, page.statusCode());
        assertTrue(page.body().contains("Insufficient privileges"), page.body());
        // A fresh client that never signed in.
        page = get(client(), "FlowParent/Permit.jsp");
        assertEquals(500, page.statusCode());
        assertTrue(page.body().contains("User not authenticated"), page.body());
    }

    private static HttpClient client() {
        // A new CookieManager per client gives each test its own session.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static HttpResponse<String> get(HttpClient c, String path) throws Exception {
        // Paths are relative to /sbm/BizSolo/.
        return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        // Creates the parent directories as needed; the result is ignored because they may already
        // exist.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }
}
