/*
 * Tests DOCUMENT and XML dataslots on two levels: direct calls to AddDocument, DocumentAPI,
 * DocumentPurger, UtilityBean and Bean against the document root folder, and pages of the
 * generated LoanRequest application served by an embedded Tomcat. startServer must run first. It
 * picks a free port, installs a configuration loader that points the document server URL at that
 * port, checks that the configuration took the new URL, starts the server and clears the folders
 * left by earlier runs. folder() maps a path into the document root and names() lists a folder in
 * sorted order. The HTTP helpers drive the pages with one cookie-keeping client per test and read
 * the script arguments that the pages embed.
 */
package com.pelvinor.BizSolo.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.Server.URLHexCoder;
import com.pelvinor.BizSolo.Server.Util;
import com.pelvinor.BizSolo.tags.PageForm;
import com.pelvinor.BizSolo.util.ApplicationGenerator;
import com.pelvinor.sbm.bizsolo.conf.ClassPathPropertiesLoader;
import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.bizsolo.conf.NullPropertiesLoader;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bizsolo.util.WebServer;
import com.pelvinor.sbm.bizsolo.util.session.FlowSession;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DOCUMENT and XML dataslots: documents put, moved and purged as the runtime's callers do it, XML values by XPath. */
class DocumentsTest {

    /**
     * Shared with the page tests, which look up a flow's HTTP session in the server's /sbm
     * context.
     */
    static Tomcat tomcat;
    static String docServer;

    /**
     * The server the pages and the document calls go to; the configuration is read as shipped but for the
     * server's URL (the server reads it as it starts, so its free port is found first).
     */
    @BeforeAll
    static void startServer() throws Exception {
        int port;
        // Port 0 asks the system for a free loopback port. The socket is closed again right away
        // so Tomcat can bind that port afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        docServer = "http://localhost:" + port + "/sbm";
        // Every file is read from the class path as shipped. Only bizsolo.conf has its document
        // server URL replaced.
        Configuration.setLoader(new NullPropertiesLoader() {
            @Override
            protected Properties init(String file, Properties p) {
                p.putAll(new ClassPathPropertiesLoader().load(file));
                if ("bizsolo.conf".equals(file))
                    p.setProperty("bizsolo.doc.server.url", docServer);
                return p;
            }
        });
        // If the configuration had been read before the loader was set, SBMConf would still hold
        // the old URL and this check fails.
        assertEquals(docServer, SBMConf.BIZSOLO_DOC_SERVER_URL, "the configuration was read before the test started");
        tomcat = WebServer.start(port);
        // Removes folders left by a previous run, so the listings and existence checks start from
        // nothing.
        Util.deleteFile(folder("DocApp"));
        Util.deleteFile(folder("loans"));
    }

    @AfterAll
    static void stopServer() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    static File folder(String path) {
        // Resolved against the document service's configured root folder.
        return new File(SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT, path);
    }

    static String[] names(File dir) {
        // File.list returns null for a missing path or one that is not a directory, and that null
        // is passed on. Any other listing is sorted, so the assertions do not depend on file
        // system order.
        String[] names = dir.list();
        if (names == null)
            return null;
        Arrays.sort(names);
        return names;
    }

    @Test
    void addDocumentPutsTheFileIntoTheDataslotFolder(@TempDir Path tmp) throws Exception {
        Path file = Files.writeString(tmp.resolve("offer.txt"), "Offer 1");
        AddDocument action = new AddDocument();
        action.setPropString("ptName", "DocApp");
        action.setPropString("bizsite_instanceName", "u1");
        action.setPropString("docDsName", "Contract");
        action.setPropString("filePath", file.toString());
        // The file is copied to <app>/<instance>/bizsite_dataslot_<dataslot> under the root, here
        // DocApp/u1/bizsite_dataslot_Contract.
        assertEquals(AddDocument.SUCCESS, action.commit());
        assertEquals("Offer 1", Files.readString(new File(folder("DocApp/u1/bizsite_dataslot_Contract"), "offer.txt").toPath()));

        // A missing source file, and then a missing dataslot name, each make commit return FAILURE
        // instead of throwing.
        action.setPropString("filePath", tmp.resolve("missing.txt").toString());
        assertEquals(AddDocument.FAILURE, action.commit());
        action.unsetPropObject("docDsName");
        assertEquals(AddDocument.FAILURE, action.commit());
    }

    @Test
    void transferDocReplacesTheTargetDocumentsAndCleanDocRemovesThem() throws Exception {
        File src = folder("DocApp/t1/bizsite_dataslot_A");
        File dest = folder("DocApp/t2/bizsite_dataslot_B");
        src.mkdirs();
        dest.mkdirs();
        Files.writeString(new File(src, "a.txt").toPath(), "a");
        Files.writeString(new File(src, "b.txt").toPath(), "b");
        Files.writeString(new File(dest, "old.txt").toPath(), "old");
        // The target's own old.txt is dropped, and the two source files take its place.
        assertTrue(DocumentAPI.transferDoc("DocApp", "t1", "A", "DocApp", "t2", "B"));
        assertEquals(Arrays.asList("a.txt", "b.txt"), Arrays.asList(names(dest)));

        // no source folder: nothing to hand on, the target is emptied
        assertTrue(DocumentAPI.transferDoc("DocApp", "none", "A", "DocApp", "t2", "B"));
        assertEquals(0, names(dest).length);

        // a file that cannot be copied (the first listed, so not the last one copied) fails the transfer
        Files.writeString(new File(src, "c.txt").toPath(), "c");
        // A non-empty directory named like the first listed source file sits where that file would
        // be copied, so the copy fails.
        new File(dest, src.list()[0] + "/keep").mkdirs();
        assertFalse(DocumentAPI.transferDoc("DocApp", "t1", "A", "DocApp", "t2", "B"));

        // cleanDoc removes the target dataslot folder and also its instance folder t2, while the
        // source folder stays.
        assertTrue(DocumentAPI.cleanDoc(new DocLocator("DocApp", "t2", "B")));
        assertFalse(folder("DocApp/t2").exists());
        assertTrue(src.isDirectory());
    }

    @Test
    void purgeRemovesTheDocumentFoldersOfAStandaloneFlowOnly() throws Exception {
        DocLocator kept = new DocLocator("DocApp", "p1", "Contract");
        File dir = folder("DocApp/p1/bizsite_dataslot_Contract");
        dir.mkdirs();
        Files.writeString(new File(dir, "x.txt").toPath(), "x");
        // The folder id is the dataslot folder's path relative to the document root.
        kept.setFolderId("DocApp/p1/bizsite_dataslot_Contract");
        Map<String, Object> dataSlots = new HashMap<String, Object>();
        dataSlots.put("Contract", kept);
        dataSlots.put("Applicant", "Ann");

        // In INTERACTION mode nothing is removed. In STANDALONE mode a locator marked with a
        // custom path is kept, and only an unmarked one has its folder deleted. The plain string
        // Applicant is skipped.
        DocumentPurger.self().purge(dataSlots, "INTERACTION", "Approve#1");
        assertTrue(new File(dir, "x.txt").exists());
        kept.markCustomPathSet(true);
        DocumentPurger.self().purge(dataSlots, "STANDALONE", null);
        assertTrue(new File(dir, "x.txt").exists());

        kept.markCustomPathSet(false);
        DocumentPurger.self().purge(dataSlots, "STANDALONE", null);
        assertFalse(dir.exists());
    }

    static Bean beanOf(String app) {
        // A page bean of the given application with no BizLogic session or work item.
        Bean bean = new Bean();
        bean.addAppContext(app);
        bean.setPropString("__webAppName", app);
        return bean;
    }

    @Test
    void xmlDataslotValuesAreReadAndChangedByXPath() throws Exception {
        Bean bean = beanOf("LoanRequest");
        // The wrapper supplies its own XMLObject, which is changed in place, so updates made
        // through the bean show in xml.
        XMLWrapper ds = new XMLWrapper();
        ds.setName("Order");
        XMLObject xml = (XMLObject) ds.getValue();
        xml.setContent("<order><item qty=\"2\">Pen</item></order>");
        bean.setPropObject("Order", ds);

        // XPath results come back as text, both for element content such as Pen and for an
        // attribute such as qty.
        assertEquals("Pen", bean.getXMLDataSlotValue("Order", "/order/item"));
        bean.updateXMLDataSlotValue("Order", "/order/item/@qty", "3");
        assertEquals("3", xml.getXPathValue("/order/item/@qty"));
        assertTrue(xml.getContent().contains("qty=\"3\""));
        // errors are logged: an expression that selects nothing, a missing dataslot
        bean.updateXMLDataSlotValue("Order", "/order/none", "x");
        assertEquals("", bean.getXMLDataSlotValue("Nothing", "/order/item"));

        // Malformed content reads as an empty string through the bean. Empty content makes the
        // XMLObject itself return null, while the bean still returns an empty string.
        xml.setContent("<order><item>");
        assertEquals("", bean.getXMLDataSlotValue("Order", "/order/item"));
        xml.setContent("");
        assertNull(xml.getXPathValue("/order/item"));
        assertEquals("", bean.getXMLDataSlotValue("Order", "/order/item"));
    }

    @Test
    void setDocumentPathGivesTheDataslotAFolderFromDataslotValues() {
        Bean bean = beanOf("LoanRequest");
        BSDocument ds = new BSDocument();
        ds.setName("Contract");
        // The locator starts in instance u9 with no custom folder, which canSetDocumentPath
        // accepts.
        ds.setValue(new DocLocator("LoanRequest", "u9", "Contract"));
        bean.setPropObject("Contract", ds);
        bean.setPropString("Applicant", "Ann Lee");
        bean.setPropObject("Amount", Long.valueOf(1200));

        assertTrue(UtilityBean.canSetDocumentPath("Contract", bean));
        // Each ${name} is replaced by that property's value, so Applicant Ann Lee and Amount 1200
        // give loans/Ann Lee/1200, created under the root. The last argument decides what happens
        // on refusal: true returns null and false throws, as the calls below show.
        DocLocator locator = UtilityBean.setDocumentPath("Contract", "loans/${Applicant}/${Amount}", bean, false);
        assertEquals("loans/Ann Lee/1200", locator.getFolderId());
        assertTrue(locator.isCustomPathSet());
        assertTrue(folder("loans/Ann Lee/1200").isDirectory());

        // once a folder is set it stays
        assertFalse(UtilityBean.canSetDocumentPath("Contract", bean));
        assertNull(UtilityBean.setDocumentPath("Contract", "other", bean, true));
        assertThrows(RuntimeException.class, () -> UtilityBean.setDocumentPath("Contract", "other", bean, false));
        // not a DOCUMENT dataslot; a path naming a dataslot without value
        assertThrows(RuntimeException.class, () -> UtilityBean.canSetDocumentPath("Applicant", bean));
        Bean other = beanOf("LoanRequest");
        BSDocument ds2 = new BSDocument();
        ds2.setName("Contract");
        ds2.setValue(new DocLocator("LoanRequest", "u10", "Contract"));
        other.setPropObject("Contract", ds2);
        // This bean has no Applicant property, so the path cannot be filled in and setDocumentPath
        // throws.
        assertThrows(RuntimeException.class, () -> UtilityBean.setDocumentPath("Contract", "loans/${Applicant}", other, false));
    }

    // ---- pages of the running example application ----

    static HttpClient client() {
        // Each client keeps its own cookies, so its JSESSIONID ties all its requests to one HTTP
        // session. Redirects are followed.
        return HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    static HttpResponse<String> send(HttpClient http, HttpRequest.Builder request) throws Exception {
        HttpResponse<String> r = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 fails the test, with the response body as the message.
        assertEquals(200, r.statusCode(), r.body());
        return r;
    }

    static HttpResponse<String> get(HttpClient http, String url) throws Exception {
        return send(http, HttpRequest.newBuilder(URI.create(url)));
    }

    /** Posts a file as a browser's file field "files" does. */
    static String postFile(HttpClient http, String url, String name, String content) throws Exception {
        // The multipart body uses the fixed boundary XyZ, which the Content-Type header names. The
        // reply is trimmed so that it compares exactly with DONE.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n";
        return send(http, HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "multipart/form-data; boundary=XyZ")
                .POST(HttpRequest.BodyPublishers.ofString(body))).body().trim();
    }

    /** Submits the example's Request page (the flow of pageUrl) and returns the next page. */
    static String submitRequest(HttpClient http, String pageUrl, String page) throws Exception {
        // Starts from the page's own fields for the Submit button, so its hidden flow fields go
        // back to the server, then fills in the visible inputs.
        Map<String, String> form = PageForm.fields(page, "Submit");
        form.putAll(Map.of("Applicant", "Ann", "LoanType", "Car", "Amount", "1000", "Rate", "3.5", "Fee", "12.50"));
        return send(http, HttpRequest.newBuilder(URI.create(pageUrl)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(PageForm.body(form)))).body();
    }

    /** The quoted arguments of the page's first call of the script function (as the browser reads them). */
    static List<String> scriptArgs(String page, String function) {
        // Finds the call by the function name followed by an opening double quote and takes it up
        // to the first closing parenthesis. HTML entities are undone first, then each
        // double-quoted argument is unescaped as a JavaScript string, so f("a","b\"c") gives a and
        // b"c.
        int start = page.indexOf(function + "(\"");
        assertTrue(start >= 0, function + " not on the page");
        String call = StringEscapeUtils.unescapeHtml4(page.substring(start, page.indexOf(')', start)));
        List<String> args = new ArrayList<String>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(call);
        while (m.find())
            args.add(StringEscapeUtils.unescapeEcmaScript(m.group(1)));
        return args;
    }

    @Test
    void documentDataslotPageAttachesAndListsDocuments() throws Exception {
        // Runs the application generator for LoanRequest before its page is requested.
        ApplicationGenerator.main(new String[] { "-i", "LoanRequest" });
        HttpClient http = client();
        HttpResponse<String> start = get(http, docServer + "/BizSolo/LoanRequest/Request.jsp");
        String page = start.body();
        // Argument 0 is the dataslot's field name. Arguments 2 and 3 are posted back as pt and pi
        // as they stand, and argument 3 is hex-decoded to find the instance folder.
        List<String> a = scriptArgs(page, "openDocAttWin");
        assertEquals("bizsite_dataslot_Contract", a.get(0));
        assertTrue(page.contains("function openDocAttWin("));

        // the template's default document is in the dataslot's folder; a file is attached in the page's flow
        File dir = folder("LoanRequest/" + URLHexCoder.decode(a.get(3)) + "/bizsite_dataslot_Contract");
        assertEquals(Arrays.asList("terms.txt"), Arrays.asList(names(dir)));
        // The upload goes to DocReceiver with pt, pi and the encoded dataslot in the path, and the
        // start page's query string appended.
        assertEquals("DONE", postFile(http, docServer + "/BizSite.DocReceiver/pt=" + a.get(2) + "/pi=" + a.get(3)
                + "/ds=bizsite_dataslot_" + URLHexCoder.encode("Contract") + "?" + start.uri().getQuery(), "offer.txt", "Offer 7"));

        // the next page shows both, read-only
        String review = submitRequest(http, start.uri().toString(), page);
        assertEquals("true", scriptArgs(review, "openDocAttWin").get(6));
        // The template's terms.txt and the uploaded offer.txt are both in the folder, in sorted
        // order.
        assertEquals(Arrays.asList("offer.txt", "terms.txt"), Arrays.asList(names(dir)));
    }

    @Test
    void xmlDataslotPageTakesAnUploadedFile() throws Exception {
        ApplicationGenerator.main(new String[] { "-i", "LoanRequest" });
        HttpClient http = client();
        HttpResponse<String> start = get(http, docServer + "/BizSolo/LoanRequest/Request.jsp");
        // Here argument 0 is the plain application name, so it is encoded for the URL. Argument 3
        // is the file name, empty before any upload. Argument 7 is the flow id sent as fiid, and
        // argument 8 is the instance.
        List<String> a = scriptArgs(start.body(), "fileUploadUtil");
        assertEquals(Arrays.asList("LoanRequest", "Details", ""), Arrays.asList(a.get(0), a.get(2), a.get(3)));
        String fiid = a.get(7), instance = a.get(8);
        // The upload names the flow by fiid and gives docType XML, unlike the document upload,
        // which passed the page's query string.
        assertEquals("DONE", postFile(http, docServer + "/BizSite.DocReceiver/pt=" + URLHexCoder.encode(a.get(0)) + "/pi="
                + URLHexCoder.encode(instance) + "/ds=bizsite_dataslot_" + URLHexCoder.encode("Details") + "?docType=XML&fiid=" + fiid,
                "order.xml", "<order><item qty=\"2\">Pen</item></order>"));

        String review = submitRequest(http, start.uri().toString(), start.body());
        // After the submit, argument 3 of the Review page's call carries the uploaded file's name.
        assertEquals("order.xml", scriptArgs(review, "fileUploadUtil").get(3));
        // the flow's session bean holds the XML: its values are read by XPath
        String id = ((CookieManager) http.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("JSESSIONID")).findFirst().get().getValue();
        // The session is found through the /sbm context's session manager. The flow's proxy
        // session, chosen by fiid, holds the page bean.
        HttpSession session = ((Context) tomcat.getHost().findChild("/sbm")).getManager().findSession(id).getSession();
        Bean bean = (Bean) FlowSession.getProxySession(session, fiid).getAttribute("bean");
        assertEquals("Pen", bean.getXMLDataSlotValue("Details", "/order/item"));
        assertEquals("2", bean.getXMLDataSlotValue("Details", "/order/item/@qty"));
    }
}
