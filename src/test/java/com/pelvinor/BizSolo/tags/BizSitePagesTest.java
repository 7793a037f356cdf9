package com.pelvinor.BizSolo.tags;

import static com.pelvinor.BizSolo.beans.BizLogicTestApp.DIR;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.connect;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.startReview;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.beans.BizLogicTestApp;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** BizSite pages: a work item's page generated for a step of the BizLogic process, and the workitem tags. */
class BizSitePagesTest {

    private static final String HEAD = "<%@taglib uri=\"/BizSolo/common/tlds/bizsolo.tld\" prefix=\"bizsolo\"%>\n"
            + "<jsp:useBean id=\"bean\" class=\"com.pelvinor.BizSolo.beans.Bean\" scope=\"session\"/>\n"
            + "<jsp:useBean id=\"factoryBean\" class=\"com.pelvinor.BizSolo.beans.EPFactoryBean\" scope=\"session\"/>\n"
            + "<jsp:useBean id=\"bizSite\" class=\"com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean\" scope=\"session\"/>\n";

    private static Tomcat tomcat;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        BizLogicTestApp.open();
        for (String step : new String[] { "Request", "Review" }) {
            try (InputStream in = new FileInputStream(new File(DIR, "WEB-INF/template/" + BizLogicTestApp.APP + ".swt"))) {
                Files.writeString(new File(DIR, step + ".jsp").toPath(),
                        new ProcesGenerator().generatePage(in, null, step).getFileCodeFor(0, step));
            }
        }
        // the portal opens a task: its BizSite bean holds the user's BizLogic session, the session the task's id
        Files.writeString(new File(DIR, "Task.jsp").toPath(), HEAD
                + "<% bizSite.setUser(request.getParameter(\"user\"), null, com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager"
                + ".self().getSessionFromCache(request.getParameter(\"BizLogicSID\")));\n"
                + "   session.setAttribute(\"bizsite_taskId\", Long.valueOf(request.getParameter(\"workitemId\"))); %>\n"
                + "<bizsolo:initApp name=\"BLTestApp\" mode=\"BizSite\"/>\n"
                + "[<bizsolo:isAssigned>assigned</bizsolo:isAssigned>]"
                + "[<bizsolo:isNotSuspended>active</bizsolo:isNotSuspended>]\n");
        // a page after a work item's page, in the same flow
        Files.writeString(new File(DIR, "Clean.jsp").toPath(), HEAD + "<bizsolo:cleanApplication/>cleaned\n");
        // a hand-written work item page that hands its outputs on at its end
        Files.writeString(new File(DIR, "Finish.jsp").toPath(), HEAD
                + "<bizsolo:initApp name=\"BLTestApp\" mode=\"BizSite\"/>\n"
                + "<bizsolo:initDS name=\"Approved\" type=\"BOOLEAN\"/>\n<bizsolo:initDS name=\"Note\" type=\"STRING\"/>\n"
                + "<bizsolo:executeAction epClassName=\"com.pelvinor.BizSolo.beans.PAKGetDS\" perfMethod=\"commit\" mode=\"BizSite\"/>\n"
                + "<bizsolo:setDS name=\"Note\"/>\ndone\n<bizsolo:transferDS/>\n");
        tomcat = WebServer.start(0);
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/BizSolo/" + BizLogicTestApp.APP + "/";
    }

    @AfterAll
    static void stop() throws Exception {
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
        BizLogicTestApp.close();
    }

    private static HttpClient client(CookieManager cookies) {
        return HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static HttpClient client() {
        return client(new CookieManager());
    }

    private static HttpResponse<String> get(HttpClient c, String page, String query) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + page + "?" + query)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient c, String page, Map<String, String> form) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + page))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(PageForm.body(form))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The flow (virtual session) a page was opened in. */
    private static String fiid(HttpResponse<String> page) {
        return page.uri().getQuery().replaceAll(".*fiid=([^&]*).*", "$1");
    }

    /** The parameters the portal opens a work item's page with. */
    private static String open(WorkItem wi, Session session) throws Exception {
        return "workitemName=" + URLEncoder.encode(URLHexCoder.encode(wi.getName()), StandardCharsets.UTF_8)
                + "&workitemId=" + wi.getID() + "&BizLogicSID=" + session.getID();
    }

    @Test
    void generatedStartPageCreatesTheInstance() throws Exception {
        Session ann = connect("ann");
        long previous = startReview("Olga").getProcessInstanceID();
        HttpClient c = client();
        HttpResponse<String> page = get(c, "Request.jsp", "BizLogicSID=" + ann.getID());
        assertEquals(200, page.statusCode(), page.body());
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_createInstance");
        form.put("bizsite_instanceName", "Loan");
        form.put("bizsite_priority", "High");
        form.put("Applicant", "Sam");
        form.put("Amount", "700");
        page = post(c, "Request.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        ProcessInstance pi = ProcessInstance.get(ann, previous + 1);
        assertEquals("Loan#" + pi.getID(), pi.getName());
        assertEquals("Sam", pi.getDataSlotValue("Applicant"));
        assertTrue(pi.getWorkItems().get(0).getName().endsWith(":Review"));
    }

    @Test
    void generatedPageShowsTheWorkitemAndItsSubmitCompletesIt() throws Exception {
        WorkItem wi = startReview("Rita");
        HttpClient c = client();
        // the portal's BizSite bean holds ann's BizLogic session: the page needs no BizLogicSID
        get(c, "Task.jsp", open(wi, connect("ann")) + "&user=ann");
        HttpResponse<String> page = get(c, "Review.jsp", open(wi, connect("ann")).replaceAll("&BizLogicSID=.*", ""));
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Rita") && page.body().contains("Task: " + wi.getName()), page.body());
        assertTrue(page.body().contains("2,500") || page.body().contains("2500"), page.body());

        // saved: the work item stays open
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_saveTask");
        form.put("Note", "seen");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        ProcessInstance pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("seen", pi.getDataSlotValue("Note"));
        assertFalse(WorkItem.get(connect("ann"), wi.getID()).isCompleted());

        form = PageForm.fields(page.body(), "bizsite_completeTask");
        form.put("Approved", "true");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("true", String.valueOf(pi.getDataSlotValue("Approved")));
        assertThrows(RemoteException.class, () -> WorkItem.get(connect("ann"), wi.getID()));
    }

    @Test
    void reassignOnTheGeneratedPageHandsTheWorkitemToTheAssigneeNamed() throws Exception {
        WorkItem wi = startReview("Ivo");
        HttpClient c = client();
        HttpResponse<String> page = get(c, "Review.jsp", open(wi, connect("ann")) + "&bizsite_user=" + URLHexCoder.encode("ann"));
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_reassignTask");
        form.put("bizsite_assigneeName", "bob");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        assertEquals("bob", WorkItem.get(connect("bob"), wi.getID()).getPerformer());
    }

    @Test
    void workitemTagsIncludeTheirBodyForAnAssignedActiveWorkitemAndCleanDropsTheCachedOne() throws Exception {
        WorkItem wi = startReview("Quin");
        Session ann = connect("ann");
        String query = open(wi, ann);
        HttpClient c = client();
        assertTrue(get(c, "Task.jsp", query + "&user=ann").body().contains("[assigned][active]"));
        WorkItem.get(ann, wi.getID()).suspend();
        assertTrue(get(c, "Task.jsp", query + "&user=ann").body().contains("[assigned][]"));
        WorkItem.get(ann, wi.getID()).resume();

        // the work item a page read stays cached for the session, until cleanApplication drops it
        CookieManager cookies = new CookieManager();
        HttpClient browser = client(cookies);
        String flow = "fiid=" + fiid(get(browser, "Review.jsp", query));
        String http = cookies.getCookieStore().getCookies().stream().filter(k -> k.getName().equals("JSESSIONID"))
                .findFirst().get().getValue();
        ProcessInstance.updateSlotValue(ann, wi.getProcessInstanceID(), new HashMap<String, Object>(Map.of("Applicant", "Quentin")));
        String blsid = String.valueOf(ann.getID());
        assertEquals("Quin", PAKBizSoloBean.getInstance(http, blsid, wi.getID()).getInputDataslotValue("Applicant"));
        assertTrue(get(browser, "Clean.jsp", flow).body().contains("cleaned"));
        assertEquals("Quentin", PAKBizSoloBean.getInstance(http, blsid, wi.getID()).getInputDataslotValue("Applicant"));

        // the next step's item is available to anyone, not assigned
        WorkItem.get(ann, wi.getID()).complete();
        WorkItem next = ProcessInstance.get(ann, wi.getProcessInstanceID()).getWorkItems().get(0);
        assertTrue(get(c, "Task.jsp", open(next, ann) + "&user=ann").body().contains("[][active]"));
    }

    @Test
    void transferDSAtThePagesEndCompletesTheWorkitem() throws Exception {
        WorkItem wi = startReview("Pia");
        HttpClient c = client();
        HttpResponse<String> page = get(c, "Finish.jsp", open(wi, connect("ann")) + "&Note=" + "checked");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("done"));
        ProcessInstance pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("checked", pi.getDataSlotValue("Note"));
        assertFalse(pi.getWorkItems().isEmpty());
        assertTrue(pi.getWorkItems().get(0).getName().endsWith(":Done"));
    }
}
