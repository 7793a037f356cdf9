/*
 * Runs the generated LoanRequest application in an embedded Tomcat and checks, over HTTP, the
 * exact HTML its pages and the bizsolo tags produce, plus how form posts move a flow between
 * steps. The application is generated and the server started once for the class; every test then
 * uses the shared base address. Several tests write temporary JSPs into the application folder,
 * request them and delete them in finally blocks, so later tests see the folder as generated.
 * Posts are built with PageForm: fields reads a fetched page's hidden inputs and submit button,
 * the test sets the visible fields, and post encodes them.
 */
package com.pelvinor.BizSolo.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.util.ApplicationGenerator;
import com.pelvinor.sbm.bizsolo.util.WebServer;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The example application run in the web server: its generated pages, hand-written pages with the tags, flows. */
class RuntimePagesTest {

    /**
     * Relative to the working directory: the generated application folder, where the temporary
     * pages are written.
     */
    private static final File APP = new File("webapp/BizSolo/LoanRequest");
    /**
     * Prefix for hand-written pages: an error page, the bizsolo tag library, a session bean and
     * initApp for LoanRequest, which sends the first request to the flow's own address before the
     * page itself is served.
     */
    private static final String HEAD = "<%@page errorPage=\"/BizSolo/common/jsp/expcontroller.jsp\"%>\n"
            + "<%@taglib uri=\"/BizSolo/common/tlds/bizsolo.tld\" prefix=\"bizsolo\"%>\n"
            + "<jsp:useBean id=\"bean\" class=\"com.pelvinor.BizSolo.beans.Bean\" scope=\"session\"/>\n"
            + "<bizsolo:initApp name=\"LoanRequest\"/>\n";

    /**
     * Shared by every test; set in start and shut down in stop.
     */
    private static Tomcat tomcat;
    private static String base;

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
     * own cookie jar and thus its own server session; redirects are followed so a response is the
     * final page.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeAll
    static void start() throws Exception {
        // The pages must exist on disk before the server starts serving the folder.
        ApplicationGenerator.main(new String[] { "-i", "LoanRequest" });
        // Port 0 lets the operating system choose a free port; the real port is read back from the
        // connector for base.
        tomcat = WebServer.start(0);
        base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/BizSolo/LoanRequest/";
    }

    @AfterAll
    static void stop() throws Exception {
        // Null when start failed before the server was assigned.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    void startPageShowsEachDataslotWithItsWidgetAndDefault() throws Exception {
        HttpResponse<String> r = get("Request.jsp");
        String page = r.body();
        assertEquals(200, r.statusCode(), page);
        // The response URI is the one after redirects, so this checks that the start page was
        // redirected to an address carrying a flow instance id.
        assertTrue(r.uri().getQuery().startsWith("fiid="), r.uri().toString());
        assertTrue(page.contains("<Label for=\"LoanType\">Loan type</Label>"), page);
        // the required field is marked for the form check that runs on submit
        assertTrue(page.contains("<input type=\"text\" name=\"Applicant\"  id=\"Applicant\" size=\"20\" maxlength=\"20\" alt=\"blank\""), page);
        assertTrue(page.contains("<SCRIPT SRC=\"/sbm/bpmportal/javascript/validate.js\"></SCRIPT>\n<form method=\"post\" name=\"form\" onSubmit=\"return validate();\""), page);
        assertTrue(page.contains("<select name=\"LoanType\" class=\"ApInptSelect\">\n<option value=\"Car\" selected >Car</option>\n"
                + "<option value=\"House\" >House</option>\n<option value=\"Other\" >Other</option>"), page);
        // The default amount is shown with digit grouping, 1000 as "1,000".
        assertTrue(page.contains("name=\"Amount\" value=\"1,000\""), page);
        assertTrue(page.contains("name=\"Rate\" value=\"3.5\""), page);
        assertTrue(page.contains("name=\"Fee\" id=\"Fee\" value=\"12.50\""), page);
        // the date field: no validation kept from the number fields before it (pooled tag handler)
        assertTrue(page.contains("<input type=\"text\" name=\"RequestDate\" id=\"RequestDate\" value=\"\" size=\"20\" class"), page);
        assertTrue(page.contains("<input type=\"radio\" name=\"Purpose\" value=\"Buy\" class=\"ApInptRadio\" checked >Buy"), page);
        assertTrue(page.contains("<input type=\"radio\" name=\"Purpose\" value=\"Repair\" class=\"ApInptRadio\">Repair"), page);
        assertTrue(page.contains("<input type=\"checkbox\" name=\"Insurance\" value=\"Life\" class=\"ApInptChkBox\" checked >Life"), page);
        assertTrue(page.contains("<textarea name=\"Comment\" rows=\"4\" cols=\"20\" class=\"ApInptTxtArea\">None yet</textarea>"), page);
        assertTrue(page.contains("href=\"/sbm/bpmportal/css/cx/cx-master.css\""), page);
    }

    @Test
    void submittingStoresTheValuesAndFollowsTheLinkWhoseConditionHolds() throws Exception {
        Map<String, String> form = PageForm.fields(get("Request.jsp").body(), "Submit");
        form.put("Applicant", "Ann");
        form.put("LoanType", "House");
        // Not a number: the server answers 500 and must not move on to the review step; the same
        // map is reused below with only Amount corrected.
        form.put("Amount", "12abc");
        form.put("Rate", "4.25");
        form.put("Fee", "99.90");
        form.put("Purpose", "Build");
        form.put("Insurance", "Home");
        form.put("Comment", "Soon");
        HttpResponse<String> refused = post("Request.jsp", form);
        assertEquals(500, refused.statusCode());
        assertFalse(refused.body().contains("Review the request."), refused.body());

        form.put("Amount", "25000");
        String review = post("Request.jsp", form).body();
        assertTrue(review.contains("Review the request."), review);
        assertTrue(review.contains("<td class=\"ApSegDataVal\">Ann</td>"), review);
        assertTrue(review.contains("<option value=\"House\" selected >House</option>"), review);
        // The posted "25000" comes back grouped as "25,000".
        assertTrue(review.contains("<td class=\"ApSegDataVal\">25,000</td>"), review);
        assertTrue(review.contains("<td class=\"ApSegDataVal\">Build</td>"), review);
        assertTrue(review.contains("<td class=\"ApSegDataVal\">Home</td>"), review);
        assertTrue(review.contains("readOnly=\"true\" class=\"ApInptTxtArea\">Soon</textarea>"), review);

        // refused: the unconditional link back to the start, which starts the application over
        Map<String, String> decision = PageForm.fields(review, "Submit");
        // With Approved false the flow takes the link back to the start.
        decision.put("Approved", "false");
        HttpResponse<String> back = post("Request.jsp", decision);
        assertTrue(back.body().contains("Enter the loan you ask for."), back.body());
        // The amount is back at its default, showing that the application started over instead of
        // keeping the earlier values.
        assertTrue(back.body().contains("name=\"Amount\" value=\"1,000\""), back.body());
    }

    @Test
    void handWrittenPageRendersWhatEachTagComputes() throws Exception {
        File css = new File(APP, "css/tags.print.css"); // a name with two dots
        // The css folder may not exist yet in a freshly generated application.
        css.getParentFile().mkdirs();
        // An empty file is enough; the getHttpPath assertion expects its path under css/.
        Files.writeString(css.toPath(), "");
        write("Tags.jsp", HEAD + "<bizsolo:initDS name=\"Applicant\" value='Ann \"A\"'/>\n"
                + "<% pageContext.setAttribute(\"bpmportal.page.locale\", java.util.Locale.US); %>\n"
                + "<bizsolo:link rel=\"stylesheet\"/>\n"
                + "[<bizsolo:label name=\"LoanType\" type=\"dataslot\" workstepName=\"Request\"/>]"
                + "[<bizsolo:value name=\"Fee\"/>][<bizsolo:value name=\"Applicant\" output=\"javascript\"/>]\n"
                + "<bizsolo:option name=\"LoanType\" value=\"Car\">Car</bizsolo:option><bizsolo:option name=\"LoanType\" value=\"House\"/>\n"
                + "<bizsolo:radio name=\"Purpose\" value=\"Buy\"/><bizsolo:checkbox name=\"Insurance\" value=\"Home\"/>\n"
                + "[<bizsolo:getResource name=\"ReviewHours\" wsName=\"Review\" writePerm=\"false\"/>]"
                + "[<bizsolo:getResourceLabel name=\"ReviewHours\" wsName=\"Review\"/>]"
                + "[<bizsolo:resourceValue name=\"ReviewHours\" wsName=\"Review\"/>]"
                + "[<bizsolo:getLabel name=\"NoSuchLabel\" type=\"RESOURCE\"/>][<bizsolo:getLabel name=\"NoSuchLabel\" type=\"RESOURCE\" resClass=\"bizsolo\"/>]\n"
                + "<bizsolo:getHttpPath id=\"path\" pageName=\"tags.print.css\" appName=\"LoanRequest\"/>[<%= path %>]\n"
                + "<bizsolo:generateId id=\"uid\"/>[<%= uid.length() > 10 %>][<bizsolo:getParameter name=\"HTTPAlias\"/>]\n"
                + "<bizsolo:pageInstruction value=\"@Comment\"/>\n<bizsolo:getApplicationResources baseName=\"bizsolo\"/>\n");
        try {
            // the first request is sent to the flow's own address by initApp, the second is the page
            HttpResponse<String> r = get("Tags.jsp");
            String page = r.body();
            assertEquals(200, r.statusCode(), page);
            assertTrue(page.contains("<link rel=\"stylesheet\" type=\"text/css\" href=\"/sbm/bpmportal/css/cx/cx-styles.css\" />"), page);
            // Expected: the label, the Fee default, and the Applicant value as a JavaScript string
            // with its inner quotes escaped: ["Ann \"A\""].
            assertTrue(page.contains("[Loan type][12.50][[\"Ann \\\"A\\\"\"]]"), page);
            assertTrue(page.contains("<option name=\"LoanType\" value=\"Car\" selected>Car</option>"
                    + "<option name=\"LoanType\" value=\"House\"></option>"), page);
            assertTrue(page.contains("<input type=\"radio\" name=\"Purpose\" value=\"Buy\" checked/>"
                    + "<input type=\"checkbox\" name=\"Insurance\" value=\"Home\"/>"), page);
            // Resource ReviewHours on Review gives 2 and its label; an unknown label falls back to
            // its own name, with or without resClass.
            assertTrue(page.contains("[2][Review hours][2][NoSuchLabel][NoSuchLabel]"), page);
            assertTrue(page.contains("[/sbm/BizSolo/LoanRequest/css/tags.print.css]"), page);
            // The generated id is longer than ten characters, and the HTTPAlias parameter is
            // "/sbm/BizSolo".
            assertTrue(page.contains("[true][/sbm/BizSolo]"), page);
            // @Comment makes the instruction show the value of the Comment dataslot, whose default
            // is "None yet".
            assertTrue(page.contains("<td class=\"ApSegDataLabel\">None yet</td><p>"), page);
            assertTrue(page.contains("sbm.i18n.properties['bizsolo'] = {") && page.contains("'bizsolo.label.submit':'Submit'"), page);
        } finally {
            // Removed even when an assertion fails, so the next run and the other tests see the
            // folder as generated.
            new File(APP, "Tags.jsp").delete();
            css.delete();
        }
    }

    @Test
    void valuesWithMarkupAreShownAsTheirText() throws Exception {
        // Applicant holds <, & and double quotes; Note is initialized from @Applicant, so the same
        // text reaches the page a second way.
        write("Esc.jsp", HEAD + "<bizsolo:initDS name=\"Applicant\" value='a<b & \"c\"'/><bizsolo:initDS name=\"Note\" value=\"@Applicant\"/>\n"
                + "[<bizsolo:getDS name=\"Applicant\" writePerm=\"false\"/>][<bizsolo:getDS name=\"Note\" type=\"text\" writePerm=\"false\"/>]"
                + "[<bizsolo:value name=\"Applicant\"/>]<bizsolo:pageInstruction value=\"@Applicant\"/>\n"
                + "<bizsolo:getDS name=\"Applicant\" type=\"text\"/>\n"
                + "<bizsolo:getDS name=\"Insurance\" type=\"checkbox\" required=\"true\" validationType=\"checkbox|*|*\"/>\n");
        try {
            String page = get("Esc.jsp").body();
            // Each markup character is written as its entity: < as &lt;, & as &amp;, " as &quot;.
            String text = "a&lt;b &amp; &quot;c&quot;";
            // getDS read-only, getDS read-only as text, value, and pageInstruction all show the
            // escaped text.
            assertTrue(page.contains("[" + text + "][" + text + "][" + text + "]<td class=\"ApSegDataLabel\">" + text + "</td>"), page);
            assertTrue(page.contains("name=\"Applicant\"  id=\"Applicant\" value=\"" + text + "\""), page);
            // With required="true" the checkbox's validation type "checkbox|*|*" is rendered with
            // 1 in its second part.
            assertTrue(page.contains("class=\"ApInptChkBox\" alt=\"checkbox|1|*\""), page);
        } finally {
            new File(APP, "Esc.jsp").delete();
        }
    }

    @Test
    void twoFlowsInOneBrowserSessionKeepTheirOwnValues() throws Exception {
        // Same client, hence one browser session, yet each visit to the start page opens a new
        // flow with its own fiid.
        Map<String, String> first = PageForm.fields(get("Request.jsp").body(), "Submit");
        Map<String, String> second = PageForm.fields(get("Request.jsp").body(), "Submit");
        assertFalse(first.get("fiid").equals(second.get("fiid")));
        for (Map<String, String> form : java.util.List.of(first, second)) {
            form.put("Applicant", form == first ? "Alice" : "Bob");
            form.put("Amount", "1");
            assertEquals(200, post("Request.jsp", form).statusCode());
        }
        // Each flow's Review step, addressed by its fiid, shows only the applicant posted in that
        // flow.
        assertTrue(get("Request.jsp?crtPage=Review&fiid=" + first.get("fiid")).body().contains(">Alice</td>"));
        assertTrue(get("Request.jsp?crtPage=Review&fiid=" + second.get("fiid")).body().contains(">Bob</td>"));

        // the old HttpSession API is kept per flow too
        write("Values.jsp", "<% if (request.getParameter(\"note\") != null) session.putValue(\"note\", request.getParameter(\"note\")); %>"
                + "[<%= session.getValue(\"note\") %>][<%= java.util.Arrays.asList(session.getValueNames()).contains(\"note\") %>]");
        try {
            assertTrue(get("Values.jsp?note=one&fiid=" + first.get("fiid")).body().contains("[one][true]"));
            assertTrue(get("Values.jsp?note=two&fiid=" + second.get("fiid")).body().contains("[two][true]"));
            // Read after the second flow stored "two": the first flow still sees "one", so session
            // values are kept per fiid.
            assertTrue(get("Values.jsp?fiid=" + first.get("fiid")).body().contains("[one][true]"));
        } finally {
            new File(APP, "Values.jsp").delete();
        }
    }

    @Test
    void pooledTagHandlersStartEachUseClean() throws Exception {
        // the same initDS handler serves both tags: the second must not keep the value the first read from the request
        write("Pool.jsp", HEAD + "<bizsolo:initDS name=\"Applicant\" param=\"a\"/><bizsolo:initDS name=\"Comment\" param=\"c\"/>"
                + "[<bizsolo:value name=\"Applicant\"/>|<bizsolo:value name=\"Comment\"/>]\n"
                + "<bizsolo:initDS name=\"NoBO\" type=\"BUSINESSOBJECT\" value=\"x\"/><bizsolo:initDS name=\"Note\" type=\"STRING\" value=\"z\"/>"
                + "<bizsolo:initDS name=\"NoList\" type=\"LIST\"/>[<bizsolo:value name=\"Note\"/>][<bizsolo:value name=\"NoList\"/>]");
        try {
            // Only parameter a is sent, so Applicant is x and Comment is empty.
            assertTrue(get("Pool.jsp?a=x").body().contains("[x|]"));
            HttpResponse<String> r = get("Pool.jsp?c=y");
            assertEquals(200, r.statusCode(), r.body());
            // Applicant is empty although the handler read x for it on the previous request; Note
            // shows z and the empty list shows nothing, with a BUSINESSOBJECT dataslot on the page
            // not stopping it.
            assertTrue(r.body().contains("[|y]\n[z][]"), r.body());
        } finally {
            new File(APP, "Pool.jsp").delete();
        }
    }

    @Test
    void applyXslWritesTheXmlTransformedAndDeletesIt() throws Exception {
        File xml = new File(APP, "order.xml"), xsl = new File(APP, "order.xsl");
        Files.writeString(xml.toPath(), "<order><item>Pen</item></order>");
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\">[<xsl:value-of select=\"order/item\"/>]</xsl:template></xsl:stylesheet>");
        write("Xsl.jsp", HEAD + "<bizsolo:applyXSL xml=\"/BizSolo/LoanRequest/order.xml\" xsl=\"/BizSolo/LoanRequest/order.xsl\"/>");
        try {
            assertTrue(get("Xsl.jsp").body().contains("[Pen]"));
            // The tag deletes the XML file after applying the stylesheet; the stylesheet is
            // removed in finally.
            assertFalse(xml.exists());
        } finally {
            new File(APP, "Xsl.jsp").delete();
            xml.delete();
            xsl.delete();
        }
    }

    @Test
    void jspGeneratorStepKeepsItsFlowAndTheValuesTheirForm() throws Exception {
        // a START step made by the JSP generator: a DATETIME default given as text, a DECIMAL(8,2)
        File app = new File("webapp/BizSolo/Trip");
        // The Trip application is generated from this template, written under its WEB-INF/template
        // folder.
        File template = new File(app, "WEB-INF/template/Trip.swt");
        template.getParentFile().mkdirs();
        Files.writeString(template.toPath(), """
                <Process name="Trip" type="BIZSOLO">
                 <Dataslot Name="Name"><Label>Name</Label><DataType>STRING</DataType></Dataslot>
                 <Dataslot Name="Due"><Label>Due</Label><DataType>DATETIME</DataType><DataValue>2026-03-01 07:45:00</DataValue></Dataslot>
                 <Dataslot Name="Price"><Label>Price</Label><DataType>DECIMAL</DataType><Storage type="DECIMAL" precision="8" scale="2"/></Dataslot>
                 <AtomicWS name="Enter"><AtomicType>START</AtomicType><PerformingApp type="jsp"/>
                  <Format input="Name" type="text" editable="true"/><Format input="Due" type="date" editable="true"/>
                  <Format input="Price" type="field" editable="true"/></AtomicWS>
                 <AtomicWS name="Show"><AtomicType>ACTIVITY</AtomicType><Datainput>Name</Datainput><Datainput>Due</Datainput>
                  <Datainput>Price</Datainput></AtomicWS>
                 <AtomicWS name="Done"><AtomicType>END</AtomicType></AtomicWS>
                 <Link Name="Go" type="SUBMIT" value="Submit"><Source>Enter</Source><Target>Show</Target></Link>
                 <Link Name="End" type="SUBMIT"><Source>Show</Source><Target>Done</Target></Link>
                </Process>""");
        try {
            // Generates Trip next to LoanRequest while the server runs; the finally block removes
            // it again.
            ApplicationGenerator.main(new String[] { "-i", "Trip" });
            // The relative path climbs from LoanRequest's base to the Trip application.
            String enter = get("../Trip/Enter.jsp").body();
            assertTrue(enter.contains("name=\"Due\" id=\"Due\" value=\"2026-03-01 07:45:00\""), enter);
            Map<String, String> form = PageForm.fields(enter, "Submit");
            // A non-ASCII name checks that the UTF-8 encoded form value comes back unchanged.
            form.put("Name", "Lindström");
            form.put("Due", "2026-03-01 07:45:00");
            // Three decimals for a scale of 2: the next step shows 12.35.
            form.put("Price", "12.345");
            // the form hands on its flow (fiid): the next step shows what was typed, rounded to the scale
            String show = post("../Trip/Enter.jsp", form).body();
            assertTrue(show.contains(">Lindström</td>") && show.contains(">12.35</td>") && show.contains(">2026-03-01 07:45:00</td>"), show);
        } finally {
            // Deletes the whole Trip folder, template and generated pages alike.
            com.pelvinor.BizSolo.Server.Util.deleteFile(app);
        }
    }

    /**
     * Overwrites any file of that name in the application folder.
     */
    private static void write(String name, String content) throws Exception {
        Files.writeString(new File(APP, name).toPath(), content);
    }

    private HttpResponse<String> get(String path) throws Exception {
        // The path is appended to base as text, so it may carry a query or climb with "..".
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, Map<String, String> form) throws Exception {
        // The form content type lets the server read the body as request parameters.
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(PageForm.body(form))).build(), HttpResponse.BodyHandlers.ofString());
    }
}
