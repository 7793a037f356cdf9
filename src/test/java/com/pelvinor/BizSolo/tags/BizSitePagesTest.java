/*
 * Runs generated and hand-written BizSite JSP pages in an embedded Tomcat and drives them with
 * java.net.http clients, as a signed-in user would. start() opens BizLogicTestApp and writes
 * Request.jsp and Review.jsp, generated from the application's template, plus three hand-written
 * pages into DIR, then starts the server. Each test signs in through the work list and works the
 * pages. Results are checked both in the returned HTML and through WorkItem and ProcessInstance,
 * read back over connect(). The first test creates its instance through the START page; the others
 * start their own work item with startReview, so the tests share only the server and the pages.
 */
package com.pelvinor.BizSolo.tags;

import static com.pelvinor.BizSolo.beans.BizLogicTestApp.APP;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.DIR;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.connect;
import static com.pelvinor.BizSolo.beans.BizLogicTestApp.startReview;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.Server.ProcesGenerator;
import com.pelvinor.BizSolo.beans.BizLogicTestApp;
import com.pelvinor.BizSolo.beans.PAKBizSoloBean;
import com.pelvinor.sbm.bizlogic.server.svo.ProcessInstance;
import com.pelvinor.sbm.bizlogic.server.svo.WorkItem;
import com.pelvinor.sbm.bizsolo.util.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * BizSite pages, run as a user does: signed in on the portal's work list, the BizLogic stand-in deploying the test
 * template, the START page creating an instance and the list opening its work item on the page generated for its step
 * (or on a hand-written page in its place); the workitem tags.
 */
class BizSitePagesTest {

    /**
     * The taglib and the three session beans that each hand-written page declares.
     */
    private static final String HEAD = "<%@taglib uri=\"/BizSolo/common/tlds/bizsolo.tld\" prefix=\"bizsolo\"%>\n"
            + "<jsp:useBean id=\"bean\" class=\"com.pelvinor.BizSolo.beans.Bean\" scope=\"session\"/>\n"
            + "<jsp:useBean id=\"factoryBean\" class=\"com.pelvinor.BizSolo.beans.EPFactoryBean\" scope=\"session\"/>\n"
            + "<jsp:useBean id=\"bizSite\" class=\"com.pelvinor.sbm.bpmportal.bizsite.api.BizSiteBean\" scope=\"session\"/>\n";

    /**
     * Set once in start() and read by every test.
     */
    private static Tomcat tomcat;
    private static String base;
    private static String worklist;

    @BeforeAll
    static void start() throws Exception {
        BizLogicTestApp.open();
        // One page per step is generated from the template with no existing page (null) and saved
        // as <step>.jsp. The first test finds Request.jsp on the work list, and task() lands on
        // Review.jsp.
        for (String step : new String[] { "Request", "Review" }) {
            try (InputStream in = new FileInputStream(new File(DIR, "WEB-INF/template/" + APP + ".swt"))) {
                // getFileCodeFor(0, step) takes the generated code of the first file for the step.
                Files.writeString(new File(DIR, step + ".jsp").toPath(),
                        new ProcesGenerator().generatePage(in, null, step).getFileCodeFor(0, step));
            }
        }
        // Each bracket holds its word only when that tag includes its body, so a page reads for
        // example "[assigned][active]" or "[][active]".
        Files.writeString(new File(DIR, "Task.jsp").toPath(), HEAD + "<bizsolo:initApp name=\"BLTestApp\" mode=\"BizSite\"/>\n"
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
        // Port 0 lets the system choose a free port; the real port is read back from the
        // connector.
        tomcat = WebServer.start(0);
        String sbm = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/";
        base = sbm + "BizSolo/" + APP + "/";
        worklist = sbm + "bpmportal/worklist.jsp";
    }

    @AfterAll
    static void stop() throws Exception {
        // Guards against start() failing before the server was assigned.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
        BizLogicTestApp.close();
    }

    /** A browser of the user, signed in on the work list. */
    private static HttpClient signIn(String user) throws Exception {
        // The cookie manager keeps the portal session between requests, and redirects are
        // followed.
        HttpClient c = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        // Each user's password is the user name plus "pw", for example ann / annpw.
        assertEquals(200, get(c, worklist + "?username=" + user + "&password=" + user + "pw").statusCode());
        return c;
    }

    private static HttpResponse<String> get(HttpClient c, String url) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> post(HttpClient c, String page, Map<String, String> form) throws Exception {
        // Posts the form URL-encoded to a page under the application's base URL.
        return c.send(HttpRequest.newBuilder(URI.create(base + page))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(PageForm.body(form))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Where the work list sends the browser that opens the work item: its step's page, with the portal's parameters. */
    private static String task(HttpClient c, WorkItem wi) throws Exception {
        // A second client shares the signed-in cookies but does not follow redirects, so the 302
        // and its Location header can be read.
        HttpClient once = HttpClient.newBuilder().cookieHandler(c.cookieHandler().get()).build();
        HttpResponse<String> open = get(once, worklist + "?open=" + wi.getID());
        assertEquals(302, open.statusCode(), open.body());
        // Location is resolved against the work list URL in case it is relative.
        return URI.create(worklist).resolve(open.headers().firstValue("Location").get()).toString();
    }

    /** The flow (virtual session) a page was opened in. */
    private static String fiid(HttpResponse<String> page) {
        // The regex spans the whole query, so only the fiid value remains; for example
        // "a=1&fiid=7&b=2" becomes "7". If there is no fiid, the query comes back unchanged.
        return page.uri().getQuery().replaceAll(".*fiid=([^&]*).*", "$1");
    }

    @Test
    void startPageOfTheWorkListCreatesTheInstanceWhoseWorkitemTheListShows() throws Exception {
        HttpClient c = signIn("ann");
        // Picks the link to Request.jsp out of the work list's START entries.
        Matcher start = Pattern.compile("href=\"([^\"]*/" + APP + "/Request.jsp[^\"]*)\"").matcher(get(c, worklist).body());
        assertTrue(start.find());
        HttpResponse<String> page = get(c, URI.create(worklist).resolve(start.group(1)).toString());
        assertEquals(200, page.statusCode(), page.body());
        // The page's form fields for bizsite_createInstance, then the instance name, priority and
        // two dataslot values filled in.
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_createInstance");
        form.put("bizsite_instanceName", "Loan");
        form.put("bizsite_priority", "High");
        form.put("Applicant", "Sam");
        form.put("Amount", "700");
        page = post(c, "Request.jsp", form);
        assertEquals(200, page.statusCode(), page.body());

        // back on the work list
        String list = page.body();
        // After creation, the list holds an entry such as open=<id>">Loan#<n>:Review<, showing
        // that the instance named Loan has reached the Review step.
        Matcher item = Pattern.compile("open=(\\d+)\">Loan#\\d+:Review<").matcher(list);
        assertTrue(item.find(), list);
        WorkItem wi = WorkItem.get(connect("ann"), Long.parseLong(item.group(1)));
        // The Applicant value posted on Request reached the instance.
        assertEquals("Sam", ProcessInstance.get(connect("ann"), wi.getProcessInstanceID()).getDataSlotValue("Applicant"));
    }

    @Test
    void workitemOpenedFromTheListShowsItsValuesAndItsPageSavesAndCompletesIt() throws Exception {
        WorkItem wi = startReview("Rita");
        HttpClient c = signIn("ann");
        HttpResponse<String> page = get(c, task(c, wi));
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Rita") && page.body().contains("Task: " + wi.getName()), page.body());
        // The amount may appear with or without digit grouping.
        assertTrue(page.body().contains("2,500") || page.body().contains("2500"), page.body());

        // saved: back on the work list, where the work item stays open, taken by ann
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_saveTask");
        form.put("Note", "seen");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        // Saving assigns the item to ann and leaves it on her list.
        assertTrue(Pattern.compile(">" + wi.getName() + "</a>\\s*assigned to ann").matcher(page.body()).find(), page.body());
        ProcessInstance pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("seen", pi.getDataSlotValue("Note"));

        // completed: back on the work list, which no longer holds it
        form = PageForm.fields(get(c, task(c, wi)).body(), "bizsite_completeTask");
        // The item is opened again through the list, then completed with Approved set.
        form.put("Approved", "true");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        // The list still renders its heading but no longer holds the item's name.
        assertTrue(page.body().contains("<h3>Tasks</h3>") && !page.body().contains(wi.getName()), page.body());
        pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("true", String.valueOf(pi.getDataSlotValue("Approved")));
    }

    @Test
    void reassignOnTheGeneratedPageHandsTheWorkitemToTheAssigneeNamedAndRefusesTheUserAfter() throws Exception {
        WorkItem wi = startReview("Ivo");
        HttpClient c = signIn("ann");
        // A first save assigns the item to ann, so the reassignment starts from a performer.
        post(c, "Review.jsp", PageForm.fields(get(c, task(c, wi)).body(), "bizsite_saveTask"));
        HttpResponse<String> page = get(c, task(c, wi));
        Map<String, String> form = PageForm.fields(page.body(), "bizsite_reassignTask");
        form.put("bizsite_assigneeName", "bob");
        page = post(c, "Review.jsp", form);
        assertEquals(200, page.statusCode(), page.body());
        // The new performer is read back as bob.
        assertEquals("bob", WorkItem.get(connect("bob"), wi.getID()).getPerformer());

        page = get(c, task(c, wi));
        // Once the item is reassigned, ann opening it gets a 500 and the already-assigned message.
        assertEquals(500, page.statusCode());
        assertTrue(page.body().contains(wi.getName() + " task has been already assigned to bob."), page.body());
    }

    @Test
    void workitemTagsIncludeTheirBodyForAnAssignedActiveWorkitemAndCleanDropsTheCachedOne() throws Exception {
        WorkItem wi = startReview("Quin");
        HttpClient c = signIn("ann");
        // The same URL, portal parameters included, with Task.jsp in place of Review.jsp.
        String tags = task(c, wi).replace("/Review.jsp", "/Task.jsp");
        // Not yet assigned, but active: only the second bracket has its body.
        assertTrue(get(c, tags).body().contains("[][active]"));
        wi.assign("ann");
        assertTrue(get(c, tags).body().contains("[assigned][active]"));
        // Suspending removes the active body.
        wi.suspend();
        assertTrue(get(c, tags).body().contains("[assigned][]"));
        // Resumed, so the page opened next works on an active item.
        wi.resume();

        // the work item a page read stays cached for the session, until cleanApplication drops it
        HttpResponse<String> page = get(c, task(c, wi));
        // The HTTP session id from the cookie store and the BizLogicSID from the page's query
        // together select the bean cached for the item.
        String http = ((CookieManager) c.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(k -> k.getName().equals("JSESSIONID")).findFirst().get().getValue();
        String blsid = page.uri().getQuery().replaceAll(".*BizLogicSID=([^&]*).*", "$1");
        // Changes Applicant directly on the instance, bypassing the page.
        ProcessInstance.updateSlotValue(connect("ann"), wi.getProcessInstanceID(),
                new HashMap<String, Object>(Map.of("Applicant", "Quentin")));
        // The cached copy still shows the old value.
        assertEquals("Quin", PAKBizSoloBean.getInstance(http, blsid, wi.getID()).getInputDataslotValue("Applicant"));
        // Clean.jsp runs in the same flow, through the page's fiid, and drops the cached item, so
        // the next lookup reads the new value.
        assertTrue(get(c, base + "Clean.jsp?fiid=" + fiid(page)).body().contains("cleaned"));
        assertEquals("Quentin", PAKBizSoloBean.getInstance(http, blsid, wi.getID()).getInputDataslotValue("Applicant"));
    }

    @Test
    void transferDSAtThePagesEndCompletesTheWorkitem() throws Exception {
        WorkItem wi = startReview("Pia");
        HttpClient c = signIn("ann");
        // Note arrives as an extra request parameter on the work item's own URL, which is opened
        // on Finish.jsp in place of Review.jsp.
        HttpResponse<String> page = get(c, task(c, wi).replace("/Review.jsp", "/Finish.jsp") + "&Note=checked");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("done"));
        ProcessInstance pi = ProcessInstance.get(connect("ann"), wi.getProcessInstanceID());
        assertEquals("checked", pi.getDataSlotValue("Note"));
        assertTrue(pi.isCompleted());
    }
}
