/*
 * Checks that a process template (.swt) becomes a generated web application, through the
 * command-line generators, the designer calls, the IBizSolo interface and a running Tomcat. Each
 * test that needs its own application calls copyExample, which writes a renamed and edited copy of
 * the shared example template under the relative webapp/BizSolo root, and deletes that folder in a
 * finally block. The generated controller and pages are checked as text. One test then serves them
 * with Tomcat and walks them with a cookie-keeping HttpClient, posting the form of each page in
 * turn.
 */
package com.pelvinor.BizSolo.Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.designer.BizSoloImpl;
import com.pelvinor.BizSolo.tags.PageForm;
import com.pelvinor.BizSolo.util.ApplicationGenerator;
import com.pelvinor.interfaces.foundation.bizsolo.IBizSolo;
import com.pelvinor.interfaces.foundation.messages.IMessage;
import com.pelvinor.sbm.bizsolo.util.WebServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Vector;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Generating, installing and uninstalling a web application through the generator's entry points. */
class GeneratorTest {

    /**
     * Reuses the path that GeneratorCommandsTest defines, so both test classes generate from the
     * same example template.
     */
    static final String TEMPLATE = GeneratorCommandsTest.TEMPLATE;
    /**
     * Relative path, resolved against the working directory of the test run. The generators are
     * called with bare application names and are expected to find them under this folder.
     */
    static final Path ROOT = Path.of("webapp/BizSolo");

    static String read(Path p) throws Exception {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    /** Writes the example's template as application {@code app} under the BizSolo root, edited by {@code from -> to}. */
    static Path copyExample(String app, String from, String to) throws Exception {
        // The generators look for the template at <app>/WEB-INF/template/<app>.swt. For example,
        // app "GenKeep" gives webapp/BizSolo/GenKeep/WEB-INF/template/GenKeep.swt.
        Path t = ROOT.resolve(app + "/WEB-INF/template/" + app + ".swt");
        Files.createDirectories(t.getParent());
        // The process name is changed first and the caller's edit second. Callers pass "" and ""
        // to get an unchanged copy: String.replace("", "") puts nothing between the characters, so
        // the text stays the same apart from the new name.
        Files.writeString(t, read(Path.of(TEMPLATE)).replace("name=\"LoanRequest\"", "name=\"" + app + "\"").replace(from, to));
        return ROOT.resolve(app);
    }

    @Test
    void applicationGeneratorWritesTheControllerThePagesAndTheTimestamp() throws Exception {
        // The first element of what run captures is the text searched for the success message. The
        // error test below reads the second element.
        String out = GeneratorCommandsTest.run(() -> ApplicationGenerator.main(new String[] { "-i", "LoanRequest" }))[0];
        assertTrue(out.contains("JSPs have been generated for LoanRequest"));
        Path app = ROOT.resolve("LoanRequest");
        // A successful run leaves both a timestamp file and a WEB-INF/classes folder. The
        // broken-template test relies on the timestamp being absent after a failure.
        assertTrue(Files.exists(app.resolve("timestamp")) && Files.isDirectory(app.resolve("WEB-INF/classes")));
        String controller = read(app.resolve("Request.jsp"));
        // The doubled escapes in the Java literal become \" inside the JSP expression. The
        // expected text shows the default Request step running initApp only when activityMode is
        // not procReq.
        assertTrue(controller.contains("<bizsolo:ifCrtWS name=\"Request\" isDefault=\"true\" >\n<bizsolo:if test=\"<%= ! \\\"procReq\\\".equals(request.getParameter(\\\"activityMode\\\")) %>\" >\n<bizsolo:initApp name=\"LoanRequest\" />"));
        assertTrue(controller.contains("<bizsolo:forwardURL page=\"Request.jsp?crtApp=LoanRequest&crtPage=Review\" />"));
        assertTrue(controller.contains("<bizsolo:setDS name=\"Approved\"  />"));
        assertTrue(controller.contains("<jsp:forward page=\"Review.jsp\" />\n</bizsolo:ifCrtWS>\n<bizsolo:ifCrtWS name=\"Done\" >"));
        // A forward URL built without a page name would show up as crtPage=null.
        assertFalse(controller.contains("crtPage=null"));
        assertTrue(read(app.resolve("Review.jsp")).contains("<input type=hidden name=\"crtPage\" value=\"Review\">"));
    }

    @Test
    void aTemplateWithAnErrorIsReportedAndGetsNoTimestamp() throws Exception {
        // Each pair is a from/to edit that breaks the template. The first clears the Rate name.
        // The second moves a link's Source from Request to Review.
        String[][] errors = { { "Name=\"Rate\"", "Name=\"\"" }, { "<Source>Request</Source>", "<Source>Review</Source>" } };
        for (String[] e : errors) {
            // Both cases reuse the name GenBroken. The finally deletes the folder, so the second
            // case starts from a fresh copy.
            Path app = copyExample("GenBroken", e[0], e[1]);
            try {
                String err = GeneratorCommandsTest.run(() -> ApplicationGenerator.main(new String[] { "-i", "GenBroken" }))[1];
                assertTrue(err.contains("Error occured in generating JSPs for GenBroken"), err);
                assertFalse(Files.exists(app.resolve("timestamp")));
            } finally {
                Util.deleteFile(app.toFile());
            }
        }
    }

    @Test
    void allButTheExcludedApplicationsAreGenerated() throws Exception {
        // Empty edits, so both are plain renamed copies of the example.
        Path app = copyExample("GenAll", "", ""), skipped = copyExample("GenSkipped", "", "");
        try {
            // The names after -e are excluded from -all. The assertions expect neither excluded
            // name, nor the common folder under the root, to appear in the output.
            String out = GeneratorCommandsTest.run(() -> ApplicationGenerator.main(new String[] { "-all", "-e", "GenSkipped", "LoanRequest" }))[0];
            assertTrue(out.contains("JSPs have been generated for GenAll"), out);
            assertFalse(out.contains("GenSkipped") || out.contains("LoanRequest") || out.contains("common"), out);
            // The skipped application must get no controller page at all, not just no message.
            assertTrue(Files.exists(app.resolve("Request.jsp")) && !Files.exists(skipped.resolve("Request.jsp")));
        } finally {
            Util.deleteFile(app.toFile());
            Util.deleteFile(skipped.toFile());
        }
    }

    @Test
    void uninstallRemovesThePagesAndKeepsTheChangedOnes() throws Exception {
        Path app = copyExample("GenUninstall", "", "");
        try {
            // Called with only the application name, it generates the application. With -u added
            // (below), it uninstalls it.
            ProcesGenerator.main(new String[] { "GenUninstall" });
            Path review = app.resolve("Review.jsp");
            // Moving Review.jsp's modification time a minute past now makes it newer than the
            // install. The uninstall then treats it as a changed page and keeps a copy under
            // jsp.bak instead of only deleting it.
            review.toFile().setLastModified(System.currentTimeMillis() + 60000);
            ProcesGenerator.main(new String[] { "GenUninstall", "-u" });
            assertFalse(Files.exists(app.resolve("Request.jsp")) || Files.exists(review) || Files.exists(app.resolve("timestamp")));
            // Exactly one backup folder is expected, holding only the changed page.
            File[] bak = app.resolve("jsp.bak").toFile().listFiles();
            assertEquals(1, bak.length);
            assertTrue(new File(bak[0], "Review.jsp").exists());
            // Uninstalling an application that was never installed reports exit code 1.
            assertEquals(1, new ProcesGenerator().uninstallApp("GenNotInstalled").getExitCode());
        } finally {
            Util.deleteFile(app.toFile());
        }
    }

    @Test
    void designerAndPrivateWebAppCallsGenerateIntoTheFolderGiven(@TempDir Path dir) throws Exception {
        // The arguments are the template and an output root. The application lands in a folder
        // named after the process, LoanRequest.
        String out = GeneratorCommandsTest.run(() -> BSDesignerCall.main(new String[] { TEMPLATE, dir.toString() }))[0];
        assertTrue(out.contains("Page: Request. Generation requested: true"), out);
        // Only Request is requested for generation, so Review.jsp must not be written (checked
        // below).
        assertTrue(out.contains("Page: Review. Generation requested: false"));
        assertTrue(out.contains("ErrorCode: 0") && out.contains("Errors: []"));
        assertTrue(Files.exists(dir.resolve("LoanRequest/Request.jsp")));
        assertFalse(Files.exists(dir.resolve("LoanRequest/Review.jsp")));

        // The parent application's webapp folder is created first. The private web app is expected
        // under it.
        Files.createDirectories(dir.resolve("Parent/webapp"));
        out = GeneratorCommandsTest.run(() -> PrivateWebAppCall.main(new String[] { TEMPLATE, dir.toString(), "Parent" }))[0];
        assertTrue(out.contains("ErrorCode: 0"), out);
        Path app = dir.resolve("Parent/webapp/LoanRequest");
        // A private web app names its parent in initApp.
        assertTrue(read(app.resolve("Request.jsp")).contains("<bizsolo:initApp name=\"LoanRequest\" parentApp=\"Parent\" />"));
        assertTrue(Files.exists(app.resolve("Review.jsp")));
        // No LoanRequest.ini is expected for a private web app.
        assertFalse(Files.exists(app.resolve("WEB-INF/LoanRequest.ini")));
        // Given only two arguments, the call prints its usage text instead of generating.
        assertTrue(GeneratorCommandsTest.run(() -> PrivateWebAppCall.main(new String[] { TEMPLATE, "x" }))[0].contains("<rootDir> <parentApp>"));
    }

    @Test
    void bizSoloImplServesTheDesignerThroughIBizSolo(@TempDir Path dir) throws Exception {
        IBizSolo bs = new BizSoloImpl();
        // The template is read from a stream and written under dir.
        Object st = bs.generateApplication(new FileInputStream(TEMPLATE), dir.toFile(), null, new String[0]);
        assertFalse(bs.isError(st));
        File page = bs.getFileFor(st, IBizSolo.FILE_TYPE_JSP, "Review");
        // The file reported for the Review page is the one written under the target folder.
        assertEquals(dir.resolve("LoanRequest/Review.jsp").toFile().getAbsoluteFile(), page.getAbsoluteFile());
        assertEquals(read(page.toPath()), bs.getContent(st, IBizSolo.FILE_TYPE_JSP, "Review"));
        // DS_TYPE_LONG maps to 2. DS_TYPE_URL has no mapping and gives -1.
        assertEquals(2, bs.getDataslotType(IBizSolo.DS_TYPE_LONG));
        assertEquals(-1, bs.getDataslotType(IBizSolo.DS_TYPE_URL));

        // No output folder is passed here, and the page text is read back from the returned
        // status.
        st = bs.generatePage(new FileInputStream(TEMPLATE), null, "Review");
        assertTrue(bs.getContent(st, IBizSolo.FILE_TYPE_JSP, "Review").contains("<bizsolo:getDS name=\"Approved\""));
        // The process has no step named Nope, so the status carries an error.
        st = bs.generatePage(new ByteArrayInputStream("<Process name=\"P\"/>".getBytes()), null, "Nope");
        assertTrue(bs.isError(st));
        // The last message holds the failure. Its type 2 and its text are checked below.
        IMessage msg = bs.getMessageAt(st, bs.getMessageCount(st) - 1);
        assertEquals(2, msg.getType());
        assertTrue(msg.getText().startsWith("Unable to find AtomicWS with name: Nope"));

        // main takes the same template and output root as the designer call.
        BizSoloImpl.main(new String[] { TEMPLATE, dir.resolve("main").toString() });
        assertTrue(Files.exists(dir.resolve("main/LoanRequest/Request.jsp")));
    }

    @Test
    void bizSiteGenBuildsABizLogicPageFromInternalDataslots() {
        Vector<InternalDataslot> ds = new Vector<>();
        ds.add(new InternalDataslot("Amount", 2, Long.valueOf(5), "", true, "", false, true));
        ds.add(new InternalDataslot("Color", 0, "red", "red|blue", true, "", false, false));
        // Generates one page from the two dataslots above. The code read back shows the combo
        // initialised with its choices and Amount written with writePerm false.
        GeneratorStatus st = BizSiteGen.generateJSP(null, "Check", "Check.jsp", ds, 2, "Orders", "Check it", true, true, true, true, true);
        assertEquals(0, st.getExitCode());
        String code = st.getFileCodeFor(0, "Check");
        assertTrue(code.contains("<bizsolo:initDS name=\"Color\" type=\"combo\" value=\"red\" choices=\"red|blue\" />"));
        assertTrue(code.contains("<bizsolo:getDS name=\"Amount\" writePerm=\"false\""));
        assertTrue(code.contains("epClassName=\"com.pelvinor.BizSolo.beans.PAKSetDS\" perfMethod=\"commit\" mode=\"BizSite\" dsi=\"Color\""));
        // A file name with two dots, Check.x.jsp, is refused with this error instead of being
        // generated.
        st = BizSiteGen.generateJSP(null, "Check", "Check.x.jsp", ds, 2, "Orders", "", true, true, true, true, true);
        assertEquals("Multiple extensions are not allowed for the generated file", st.getLastError());
        st = BizSiteGen.generateJSP(null, "Start", "Start.jsp", ds, 1, "Orders", "Say \"yes\"", true, true, true, true, true);
        // The instruction Say "yes" is embedded in a Java declaration, so its quotes come out
        // escaped as \".
        assertTrue(st.getFileCodeFor(0, "Start").contains("<%! String instruction = \"Say \\\"yes\\\"\"; %>"));
    }

    @Test
    void aFileNameThatNoPageHasFindsNoPage() {
        PageList pages = new PageList();
        Page review = new Page();
        review.setFileName("Review");
        pages.addItem(review);
        assertEquals(review, pages.getItemByFileName("Review"));
        // A name that no page has gives null, not an exception.
        assertNull(pages.getItemByFileName("Missing"));
    }

    @Test
    void aTextSubmitLinkAndAKeptPageSurviveRegenerating() throws Exception {
        // Turns the SUBMIT link into a TEXT link with submit="true" and an empty label.
        Path app = copyExample("GenKeep", "<Link Name=\"SubmitRequest\" type=\"SUBMIT\" value=\"Submit\">\n        <Label>Submit</Label>",
                "<Link Name=\"SubmitRequest\" type=\"TEXT\" submit=\"true\">\n        <Label></Label>");
        try {
            ApplicationGenerator.main(new String[] { "-i", "GenKeep" });
            // The submit control's name is expected to carry the Java hashCode of the link name
            // SubmitRequest.
            assertTrue(read(app.resolve("Request.jsp")).contains("SB_Name=" + "SubmitRequest".hashCode()));
            // The page starts with the generate="false" marker (31 characters), so the two é begin
            // at byte 1023. In UTF-8 the first é spans bytes 1023 and 1024. The file must still
            // come back unchanged.
            String kept = "<!--bizsolo generate=\"false\"-->" + "a".repeat(992) + "\u00e9\u00e9 kept\n";
            Files.writeString(app.resolve("Review.jsp"), kept, StandardCharsets.UTF_8);
            ApplicationGenerator.main(new String[] { "-i", "GenKeep" });
            // Regenerating leaves the marked page exactly as it was written.
            assertEquals(kept, read(app.resolve("Review.jsp")));
        } finally {
            Util.deleteFile(app.toFile());
        }
    }

    @Test
    void theXslPagesAreWalkedWithTheButtonsOfTheirLinks() throws Exception {
        // the start step's SUBMIT link is labelled Send; the review shows its dataslots by its own Formats (4.0 style)
        Path app = copyExample("GenWalk", "<Label>Submit</Label>", "<Label>Send</Label>");
        Path template = app.resolve("WEB-INF/template/GenWalk.swt");
        // Swaps the review step's plain data output for Format elements: Applicant as a textarea
        // and Approved as an editable boolean.
        Files.writeString(template, read(template).replace("<Dataoutput>Approved</Dataoutput>",
                "<Format input=\"Applicant\" type=\"textarea\"/><Format input=\"Approved\" type=\"boolean\" editable=\"true\"/>"));
        ApplicationGenerator.main(new String[] { "-i", "GenWalk" });
        // Port 0 takes any free port. The real port is read back from the connector below.
        Tomcat tomcat = WebServer.start(0);
        try {
            // The CookieManager keeps one server session across the requests, and redirects are
            // followed so the final page is the one returned.
            HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
            String page = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/sbm/BizSolo/GenWalk/Request.jsp";
            HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(page)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode(), r.body());
            // A quote in the fiid parameter must come back HTML-escaped inside the hidden field's
            // value.
            assertTrue(http.send(HttpRequest.newBuilder(URI.create(page + "?fiid=a%22b")).build(), HttpResponse.BodyHandlers.ofString())
                    .body().contains("name=\"fiid\" value=\"a&quot;b\""));
            for (String ds : new String[] { "Applicant", "LoanType", "Amount", "Rate", "Fee", "RequestDate" }) {
                assertTrue(r.body().contains("name=\"" + ds + "\""), ds + "\n" + r.body());
            }
            // The fields are read from the first page's form, with Send as the button, because the
            // edit above relabelled the start step's submit link.
            Map<String, String> form = PageForm.fields(r.body(), "Send");
            // The flow id is kept to check the final redirect target.
            String flow = form.get("fiid");
            form.put("Applicant", "Ann");
            r = post(http, page, form);
            assertTrue(r.body().contains("Review the request.") && r.body().contains("<textarea name=\"Applicant\""), r.body());

            // the condition holds: the end step, which sends the browser to the start page of its flow
            form = PageForm.fields(r.body(), "Submit");
            form.put("Approved", "true");
            r = post(http, page, form);
            // After the end step the browser lands on the start page of the same flow, identified
            // by the original fiid.
            assertEquals(page + "?fiid=" + flow, r.uri().toString());
            assertTrue(r.body().contains("Enter the loan you ask for."), r.body());
        } finally {
            // The server is stopped and destroyed before the generated folder is deleted.
            tomcat.stop();
            tomcat.destroy();
            Util.deleteFile(app.toFile());
        }
    }

    /**
     * Posts the fields as an URL-encoded form body, the way a browser submits the page.
     */
    private static HttpResponse<String> post(HttpClient http, String url, Map<String, String> form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(PageForm.body(form))).build(), HttpResponse.BodyHandlers.ofString());
    }
}
