/*
 * Exercises page actions as they run inside JSP pages, backed by real services started once for
 * the class. Before any test runs, start() fills a table in the default database, starts a
 * GreenMail SMTP server and a small SOAP server, and prepares the application folder with a
 * compiled custom action, mapping files and XSL data, then starts Tomcat. Most tests write a page
 * made of HEAD plus tag markup, fetch it, and assert on the values it prints. The last tests call
 * EPFactoryBean, ClassLoaderManager, WebServAdapter and LoadList directly. The servers, the
 * cookie-keeping client (and so one server session) and the table rows are shared by every test,
 * and stop() tears them down and deletes the folder.
 */
package com.pelvinor.BizSolo.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelvinor.BizSolo.Server.WebServOperationParam;
import com.pelvinor.sbm.adapters.framework.ManagedAdapter;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bizsolo.util.WebServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;

import jakarta.mail.internet.MimeMessage;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Page actions run by executeAction / invokeWS from the pages of a small application made for the test. */
class ActionsTest {

    /**
     * Must match the folder name and the initApp name in HEAD.
     */
    static final String APP = "ActionsTest";
    static final Path APP_DIR = Path.of("webapp/BizSolo", APP);
    /**
     * The servers are set in start(), used by the tests and shut down in stop().
     */
    static Tomcat tomcat;
    static GreenMail smtp;
    static HttpServer soap;
    /**
     * Points at the SOAP server's /calc context with ?wsdl. A GET there returns the WSDL.
     */
    static String wsdlUrl;
    /**
     * One client for every page request. Its cookies keep a single server session, so the
     * session-scoped bean persists from one page to the next.
     */
    static final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * Prefixed to every page: imports, the bizsolo tag library, the session-scoped bean and
     * factoryBean, and initApp for this application.
     */
    static final String HEAD = """
            <%@page import="com.pelvinor.BizSolo.beans.*,com.pelvinor.BizSolo.gel.*,java.util.*" contentType="text/html;charset=UTF-8"%>
            <%@taglib uri="/BizSolo/common/tlds/bizsolo.tld" prefix="bizsolo"%>
            <jsp:useBean id="bean" class="com.pelvinor.BizSolo.beans.Bean" scope="session"/>
            <jsp:useBean id="factoryBean" class="com.pelvinor.BizSolo.beans.EPFactoryBean" scope="session"/>
            <bizsolo:initApp name="ActionsTest" />
            """;

    @BeforeAll
    static void start() throws Exception {
        // Uses the default SBM database settings, the same ones the pages' mapping and JDBC
        // actions reach.
        try (Connection c = db(); Statement s = c.createStatement()) {
            // Dropping first lets reruns start from the same three rows: pen 1.5, ink 3.25, pad
            // 0.5.
            s.execute("DROP TABLE IF EXISTS ACTIONS_ITEM");
            s.execute("CREATE TABLE ACTIONS_ITEM(ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE DOUBLE)");
            s.execute("INSERT INTO ACTIONS_ITEM VALUES (1,'pen',1.5),(2,'ink',3.25),(3,'pad',0.5)");
        }
        // Port 0 picks a free port. Tests read the real one through getSmtp().getPort().
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        smtp.start();
        // Listens on loopback on a free port. Requests to /calc go to soapCall.
        soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        soap.createContext("/calc", ActionsTest::soapCall);
        soap.start();
        wsdlUrl = "http://127.0.0.1:" + soap.getAddress().getPort() + "/calc?wsdl";

        Path classes = APP_DIR.resolve("WEB-INF/classes");
        Files.createDirectories(APP_DIR.resolve("WEB-INF/template"));
        // A minimal template with a process and no steps, enough for initApp to find the
        // application.
        Files.writeString(APP_DIR.resolve("WEB-INF/template/" + APP + ".swt"), "<Process name=\"ActionsTest\" type=\"BIZSOLO\"/>");
        // Compiled into the application's WEB-INF/classes so pages can name actions.Greeting. Its
        // commit returns 7, which later shows up as res.
        compile(classes, "actions.Greeting", """
                package actions;
                public class Greeting extends com.pelvinor.BizSolo.beans.GenericAction {
                    public int commit() { setPropString("Greeting", "Hello, " + getPropString("Name")); return 7; }
                }""");
        // Two queries. The first reads NAME for the row whose ID equals the ItemId dataslot. The
        // second reads every PRICE above 1 into Prices.
        Files.writeString(classes.resolve("items.xml"), """
                <DBMap>
                 <ParametricQuery><Dataslot name="ItemName"><Column>NAME</Column></Dataslot><Table>ACTIONS_ITEM</Table><Restriction>ID = @ItemId</Restriction></ParametricQuery>
                 <ParametricQuery><Dataslot name="Prices"><Column>ACTIONS_ITEM.PRICE</Column></Dataslot><Table>ACTIONS_ITEM</Table><Restriction>PRICE &gt; 1</Restriction></ParametricQuery>
                </DBMap>""");
        // A query with no dataslot, used by delete_row to remove the row with ID equal to ItemId.
        Files.writeString(classes.resolve("delete.xml"), """
                <DBMap><ParametricQuery><Table>ACTIONS_ITEM</Table><Restriction>ID = @ItemId</Restriction></ParametricQuery></DBMap>""");
        Files.writeString(APP_DIR.resolve("WEB-INF/loan.xml"), "<loan><amount>500</amount></loan>");
        // Doubles the amount, so the loan file's 500 becomes <total>1000</total>.
        Files.writeString(APP_DIR.resolve("WEB-INF/double.xsl"), """
                <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
                <xsl:output omit-xml-declaration="yes"/>
                <xsl:template match="/loan"><total><xsl:value-of select="amount * 2"/></total></xsl:template>
                </xsl:stylesheet>""");
        tomcat = WebServer.start(0);
    }

    @AfterAll
    static void stop() throws Exception {
        // Each resource is checked for null because start() may have failed before creating it.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
        if (smtp != null)
            smtp.stop();
        if (soap != null)
            soap.stop(0);
        if (Files.exists(APP_DIR))
            try (Stream<Path> files = Files.walk(APP_DIR)) {
                // Paths are sorted in reverse so every file and subfolder is deleted before the
                // folder that holds it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
    }

    /**
     * Opens a new connection on each call. Callers close it with try-with-resources.
     */
    static Connection db() throws Exception {
        return DriverManager.getConnection(SBMConf.SBM_DB_DEFAULT_URL, SBMConf.SBM_DB_DEFAULT_USER, SBMConf.SBM_DB_DEFAULT_PASSWORD);
    }

    static void compile(Path out, String className, String source) throws Exception {
        // javac wants a public class in a file of the same simple name. For example,
        // "actions.Greeting" gives Greeting.java in a fresh temporary folder.
        Path src = Files.createTempDirectory("action").resolve(className.substring(className.lastIndexOf('.') + 1) + ".java");
        Files.writeString(src, source);
        Files.createDirectories(out);
        // The classpath is the location GenericAction was loaded from, so the compiled source can
        // extend it.
        String cp = new File(GenericAction.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The null streams let the compiler use the standard ones. A return value of 0 means the
        // compile succeeded.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", out.toString(), src.toString()));
    }

    /** Writes the page into the test application and opens it. */
    static String page(String name, String body, String query) throws Exception {
        // The page file is overwritten each time, so a test can reuse a name with a new body.
        Files.writeString(APP_DIR.resolve(name + ".jsp"), HEAD + body);
        URI uri = URI.create("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/sbm/BizSolo/" + APP + "/" + name + ".jsp"
                + (query == null ? "" : "?" + query));
        HttpResponse<String> r = http.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 fails the test, with the body as the message.
        assertEquals(200, r.statusCode(), r.body());
        return r.body();
    }

    /** A small SOAP 1.1 service: add(a, b) returns a + b, join(p1..pN) returns the texts joined with ",". */
    static void soapCall(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String reply;
        // A GET serves the WSDL from the test resources with @PORT@ replaced by this server's
        // port, so the service endpoint points back here.
        if ("GET".equals(ex.getRequestMethod())) {
            reply = new String(ActionsTest.class.getResourceAsStream("/actions/calc.wsdl").readAllBytes(), StandardCharsets.UTF_8)
                    .replace("@PORT@", String.valueOf(soap.getAddress().getPort()));
        } else {
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                // Namespace awareness is needed for getElementsByTagNameNS to find the SOAP 1.1
                // Body.
                f.setNamespaceAware(true);
                Element body = (Element) f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement()
                        .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
                // The first element inside Body is the operation. Its local name picks add or
                // join.
                Element op = first(body);
                StringBuilder joined = new StringBuilder();
                long sum = 0;
                // Each child element of the operation is an argument, taken in document order. For
                // join, "v1" and "v2" give "v1,v2". For add, 20 and 22 sum to 42.
                for (Element arg = first(op); arg != null; arg = next(arg)) {
                    joined.append(joined.length() == 0 ? "" : ",").append(arg.getTextContent());
                    if ("add".equals(op.getLocalName()))
                        sum += Long.parseLong(arg.getTextContent());
                }
                // Only add returns the sum. Any other operation returns the joined texts.
                String result = "add".equals(op.getLocalName()) ? String.valueOf(sum) : joined.toString();
                // The reply element is named after the operation plus Response, with the value in
                // result, the part the pages map to their output dataslots.
                reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><ns:"
                        + op.getLocalName() + "Response xmlns:ns=\"urn:calc\"><result>" + result + "</result></ns:"
                        + op.getLocalName() + "Response></soapenv:Body></soapenv:Envelope>";
            } catch (Exception e) {
                // The handler may only throw IOException, so parse failures are wrapped.
                throw new java.io.IOException(e);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The body is fully built first, so its exact length is sent with the headers.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Skips text and whitespace nodes. Returns null when the parent has no element child.
     */
    static Element first(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    /**
     * Like first, but it starts after the given node. It ends the argument loop by returning null.
     */
    static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    // ---- the jobs, each from a page

    @Test
    void vectorOpsAndFactoriesFromAPage() throws Exception {
        // The list changes step by step: [a, b] becomes [a, b, c] after add, [z, a, b, c] after
        // insert at 0, and [z, y, b, c] after set at 1. get at 1 reads y. It becomes [z, y, c]
        // after removing b and [y, c] after removeAt 0, so size is 2.
        String out = page("vector", """
                <bizsolo:initDS name="L" type="LIST" value="a|b"/>
                <bizsolo:initDS name="C" value="c"/><bizsolo:initDS name="Z" value="z"/><bizsolo:initDS name="Y" value="y"/>
                <bizsolo:initDS name="B" value="b"/><bizsolo:initDS name="Got"/>
                <bizsolo:initDS name="I0" type="LONG" value="0"/><bizsolo:initDS name="I1" type="LONG" value="1"/>
                <bizsolo:initDS name="N" type="LONG"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="add" dsi="L@List,C@Element" dso="L@List"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="insert" dsi="L@List,I0@Index,Z@Element" dso="L@List"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="set" dsi="L@List,I1@Index,Y@Element" dso="L@List"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="get" dsi="L@List,I1@Index" dso="Got@Element"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="remove" dsi="L@List,B@Element" dso="L@List"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="removeAt" dsi="L@List,I0@Index" dso="L@List"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.VectorOps" perfMethod="size" dsi="L@List" dso="N@Size"/>
                list=<%= bean.getPropObject("L") %> got=<%= bean.getPropObject("Got") %> size=<%= bean.getPropObject("N") %> res=<%= bean.getPropLong("res") %>
                <bizsolo:initDS name="Url" value="http://localhost/loans"/><bizsolo:initDS name="Text" value="Loans"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.URLDataslotFactory" perfMethod="commit" dsi="Url,Text@Label" dso="Link@URLDataslot"/>
                link=<%= bean.getPropBSObject("Link") %>
                <bizsolo:initDS name="Query" value="SELECT NAME FROM ACTIONS_ITEM ORDER BY ID"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBTableFactory" perfMethod="commit" dsi="Query" dso="Table@DBTable"/>
                table=<%= bean.getPropBSObject("Table").getHTML() %>
                <% javax.sql.rowset.CachedRowSet rows = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
                   SQLSession sql = new SQLSession();
                   sql.startSQL();
                   rows.populate(sql.getStatement("SELECT NAME, PRICE FROM ACTIONS_ITEM WHERE ID < 3 ORDER BY ID").executeQuery());
                   sql.stopSQL();
                   bean.setPropObject("Source", rows); %>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DsPrototypeFactory" dsClassName="com.pelvinor.BizSolo.beans.BSCachedRowSet" perfMethod="commit" dsi="Source@rowSet" dso="Rows"/>
                rows=<bizsolo:displayresultset name="Rows"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DsPrototypeFactory" dsClassName="java.lang.String" perfMethod="commit" dsi="Source@rowSet" dso="Bad,BadError@error"/>
                bad=<%= bean.getPropObject("BadError") %> res=<%= bean.getPropLong("res") %>
                """, null);
        // res holds the result of the last action, and 0 means it succeeded.
        assertTrue(out.contains("list=[y, c] got=y size=2 res=0"), out);
        assertTrue(out.contains("link=<a href=\"http://localhost/loans\" target=\"_blank\">Loans</a>"), out);
        // The table's HTML starts with the query it ran and lists the names in ID order.
        assertTrue(out.contains("Query String: SELECT NAME FROM ACTIONS_ITEM ORDER BY ID") && out.matches("(?s).*table=.*>pen<.*>ink<.*>pad<.*"), out);
        assertTrue(out.matches("(?s).*rows=<table.*NAME.*PRICE.*pen.*1\\.5.*ink.*3\\.25.*</table>.*"), out);
        // java.lang.String cannot serve as the custom dataslot class, so the error dataslot gets
        // the failure text and res becomes 1.
        assertTrue(out.contains("bad=\nUnknown exception while creating/initializing customDS. See logfile res=1"), out);
    }

    @Test
    void dbTableShowsCellsAsText() throws Exception {
        String out = page("dbtable", """
                <bizsolo:initDS name="Query" value="SELECT 'a<b' AS V"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBTableFactory" perfMethod="commit" dsi="Query" dso="Table@DBTable"/>
                table=<%= bean.getPropBSObject("Table").getHTML() %>
                """, null);
        // A cell value with < must be escaped in the table HTML, not written as markup.
        assertTrue(out.contains("<td class=\"ValLft\">a&lt;b</td>"), out);
    }

    @Test
    void jdbcActionsFromAPage() throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            // MERGE adds row 9 whether or not an earlier run left it, so the delete steps below
            // always start with it present.
            s.execute("MERGE INTO ACTIONS_ITEM VALUES (9,'old',0.1)");
        }
        // Driver, Url, User and Password are declared without values. Their values come in the
        // query string built after the page.
        String out = page("jdbc", """
                <bizsolo:initDS name="Driver"/><bizsolo:initDS name="Url"/><bizsolo:initDS name="User"/><bizsolo:initDS name="Password"/>
                <bizsolo:initDS name="Query" value="SELECT NAME FROM ACTIONS_ITEM ORDER BY ID"/>
                <% bean.setPropVector("Names", new Vector()); %>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.LoadList" perfMethod="load" dsi="Driver@DriverClass,Url@JdbcURI,User,Password,Query,Names@List" dso="Names@List"/>
                names=<%= bean.getPropObject("Names") %> res=<%= bean.getPropLong("res") %>
                <bizsolo:initDS name="Prices" value="SELECT CAST(P AS DECIMAL(10,2)) FROM (VALUES (1.50), (2.00), (NULL)) T(P)"/>
                <% bean.setPropVector("PriceList", new Vector()); %>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.LoadList" perfMethod="load" dsi="Driver@DriverClass,Url@JdbcURI,User,Password,Prices@Query,PriceList@List" dso="PriceList@List"/>
                priceList=<%= bean.getPropObject("PriceList") %>
                <bizsolo:initDS name="Map" value="items.xml"/><bizsolo:initDS name="Conn" value="sbmdb.properties"/>
                <bizsolo:initDS name="App" value="ActionsTest"/><bizsolo:initDS name="ItemId" type="LONG" value="2"/>
                <bizsolo:initDS name="ItemName"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBMapper" perfMethod="read_ds" dsi="Map@mapFileName,Conn@connInfoFileName,App@appName,ItemId" dso="ItemName,Prices"/>
                item=<%= bean.getPropObject("ItemName") %> prices=<%= bean.getPropObject("Prices") %> read=<%= bean.getPropLong("res") %>
                <bizsolo:initDS name="NoId" type="LONG" value="99"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBMapper" perfMethod="read_ds" dsi="Map@mapFileName,Conn@connInfoFileName,App@appName,NoId@ItemId" dso="ItemName"/>
                noRow=<%= bean.getPropObject("ItemName") %> read=<%= bean.getPropLong("res") %>
                <bizsolo:initDS name="Delete" value="delete.xml"/><bizsolo:initDS name="OldId" type="LONG" value="9"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBMapper" perfMethod="delete_row" dsi="Delete@mapFileName,Conn@connInfoFileName,App@appName,OldId@ItemId" dso="error"/>
                deleted=<%= bean.getPropLong("res") %>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DBMapper" perfMethod="delete_row" dsi="Delete@mapFileName,Conn@connInfoFileName,App@appName,OldId@ItemId" dso="error"/>
                again=<%= bean.getPropLong("res") %> error=<%= bean.getPropObject("error") %>
                """, "Driver=" + SBMConf.SBM_DB_DEFAULT_DRIVER + "&Url=" + URLEncoder.encode(SBMConf.SBM_DB_DEFAULT_URL, StandardCharsets.UTF_8)
                + "&User=" + SBMConf.SBM_DB_DEFAULT_USER + "&Password=");
        // LoadList appends the names in ID order, including the row 9 added above.
        assertTrue(out.contains("names=[pen, ink, pad, old] res=0"), out);
        // Shows how each DECIMAL row is listed: 1.50 as 1.5, 2.00 as 2 and the NULL row as 0.
        assertTrue(out.contains("priceList=[1.5, 2, 0]"), out);
        // ItemId 2 reads ink. The PRICE > 1 query gives 1.5 and 3.25 in that order.
        assertTrue(out.contains("item=ink prices=[1.5, 3.25] read=0"), out);
        // With no row for ID 99, read_ds reports -1 and ItemName keeps the earlier ink.
        assertTrue(out.contains("noRow=ink read=-1"), out);
        assertTrue(out.contains("deleted=0"), out);
        // The second delete finds no row 9, so it reports -1 and prints no success text.
        assertTrue(out.contains("again=-1 error=") && !out.contains("succesfully"), out);
        // The row must really be gone from the database, not only reported as deleted.
        try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM ACTIONS_ITEM WHERE ID = 9")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }
    }

    /**
     * All six inputs are declared empty and filled from the query string. A failure goes to the
     * error dataslot.
     */
    static final String EMAIL_PAGE = """
            <bizsolo:initDS name="From"/><bizsolo:initDS name="To"/><bizsolo:initDS name="Subject"/>
            <bizsolo:initDS name="Body"/><bizsolo:initDS name="Host"/><bizsolo:initDS name="Port"/>
            <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.Email" perfMethod="commit" dsi="From@Source,To@Destination,Subject,Body,Host,Port" dso="error"/>
            res=<%= bean.getPropLong("res") %> error=<%= bean.getPropObject("error") %>
            """;

    @Test
    void emailFromAPage() throws Exception {
        // Has no To parameter. Each request adds its own destination, or none for the failure
        // case.
        String base = "From=loans@localhost&Subject=Loan&Body=Approved&Host=127.0.0.1&Port=" + smtp.getSmtp().getPort();
        // The SMTP server is shared by the whole class, so messages are counted from this point.
        int before = smtp.getReceivedMessages().length;
        String out = page("email", EMAIL_PAGE, base + "&To=ann@localhost");
        assertTrue(out.contains("res=0"), out);
        // Mail delivery may lag the page response, so the test waits up to five seconds for the
        // message.
        assertTrue(smtp.waitForIncomingEmail(5000, before + 1));
        MimeMessage mail = smtp.getReceivedMessages()[before];
        assertEquals("Loan", mail.getSubject());
        assertEquals("ann@localhost", mail.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(mail).contains("Approved"));

        out = page("email", EMAIL_PAGE, base);
        // Without a destination the action reports -1 with this error, and no mail is sent, as the
        // next line checks.
        assertTrue(out.contains("res=-1 error=\n(Email) Invalid email destination"), out);
        assertEquals(before + 1, smtp.getReceivedMessages().length);
    }

    @Test
    void emailFromTheCommandLine() throws Exception {
        // System.out is swapped for a buffer to capture what main prints, and always restored in
        // finally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Email.main(new String[] { "127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "loans@localhost", "bob@localhost", "Hi", "Text" });
        } finally {
            System.setOut(stdout);
        }
        // The command line prints the result code 0 and a null error.
        assertEquals("Rez: 0 Error: null", buf.toString().trim());
        assertTrue(Stream.of(smtp.getReceivedMessages()).anyMatch(m -> GreenMailUtil.getHeaders(m).contains("To: bob@localhost")));
    }

    @Test
    void xslTransformFromAPage() throws Exception {
        // The file paths are relative to the working directory, the same one where start() wrote
        // the files.
        String out = page("xslt", """
                <bizsolo:initDS name="Xml" value="webapp/BizSolo/ActionsTest/WEB-INF/loan.xml"/>
                <bizsolo:initDS name="Xsl" value="webapp/BizSolo/ActionsTest/WEB-INF/double.xsl"/><bizsolo:initDS name="Out"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.XSLTransformerAdapter" perfMethod="commit" dsi="Xml@xmlIn,Xsl@xslIn" dso="Out@xmlOut"/>
                out=<%= bean.getPropObject("Out") %>
                <bizsolo:initDS name="Xsl" value="webapp/BizSolo/ActionsTest/WEB-INF/missing.xsl"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.XSLTransformerAdapter" perfMethod="commit" dsi="Xml@xmlIn,Xsl@xslIn" dso="Out@xmlOut"/>
                missing=<%= bean.getPropObject("Out") %> res=<%= bean.getPropLong("res") %>
                """, null);
        assertTrue(out.contains("out=<total>1000</total>"), out);
        // A missing stylesheet gives res -1 and leaves Out at its earlier value.
        assertTrue(out.contains("missing=<total>1000</total> res=-1"), out);
    }

    @Test
    void customActionAndAdapterFromAPage() throws Exception {
        // Greeting writes "Hello, Ann" and returns 7. The second action maps A to stringA and B to
        // stringB going in, and stringB to A and stringA to B coming out, so the values come back
        // swapped.
        String out = page("custom", """
                <bizsolo:initDS name="Name" value="Ann"/><bizsolo:initDS name="Greeting"/>
                <bizsolo:executeAction epClassName="actions.Greeting" perfMethod="commit" dsi="Name" dso="Greeting"/>
                greeting=<%= bean.getPropObject("Greeting") %> res=<%= bean.getPropLong("res") %>
                <bizsolo:initDS name="A" value="left"/><bizsolo:initDS name="B" value="right"/>
                <bizsolo:executeAction epClassName="com.pelvinor.BizSolo.beans.DummyBizLogic_TestEP" perfMethod="callMe" dsi="A@stringA,B@stringB" dso="A@stringB,B@stringA"/>
                swapped=<%= bean.getPropObject("A") %>,<%= bean.getPropObject("B") %> res=<%= bean.getPropLong("res") %>
                """, null);
        assertTrue(out.contains("greeting=Hello, Ann res=7"), out);
        assertTrue(out.contains("swapped=right,left res=0"), out);
    }

    @Test
    void webServiceFromAPage() throws Exception {
        // formatted puts wsdlUrl in place of %1$s, so the JSP scriptlet marks are written as %%.
        // The @X-style values name the dataslots to send and fill.
        String out = page("ws", """
                <bizsolo:initDS name="X" type="LONG" value="20"/><bizsolo:initDS name="Y" type="LONG" value="22"/>
                <bizsolo:initDS name="Sum" type="LONG"/>
                <bizsolo:invokeWS serviceName="Calc" wsdl="%1$s" operation="add">
                <bizsolo:OpParam name="arg1" value="@X" msg="tns:addRequest" part="a" type="INPUT"/>
                <bizsolo:OpParam name="arg2" value="@Y" msg="tns:addRequest" part="b" type="INPUT"/>
                <bizsolo:OpParam name="retVal" value="@Sum" msg="tns:addResponse" part="result" type="OUTPUT"/>
                </bizsolo:invokeWS>
                <bizsolo:initDS name="Z" type="LONG" value="5"/><bizsolo:initDS name="Sum2" type="LONG"/>
                <bizsolo:invokeWS serviceName="Calc" wsdl="%1$s" operation="add">
                <bizsolo:OpParam name="arg1" value="@Z" msg="tns:addRequest" part="a" type="INPUT"/>
                <bizsolo:OpParam name="retVal" value="@Sum2" msg="tns:addResponse" part="result" type="OUTPUT"/>
                </bizsolo:invokeWS>
                sum=<%%= bean.getPropObject("Sum") %%> sum2=<%%= bean.getPropObject("Sum2") %%>
                """.formatted(wsdlUrl), null);
        // the second call on the page (one handler serves both) sends and sets only its own params
        assertTrue(out.contains("sum=42 sum2=5"), out);
    }

    @Test
    void gelToolsFromAPage() throws Exception {
        // In the JSP code, @ names a dataslot, % a GEL variable, and a leading backslash a
        // literal. The worked values are 1200 × 2.5 = 3000.0, sum 1200 + 2.5 + 7.5 = 1210.0, and
        // avg (2.5 + 7.5) / 2 = 5.0. 86400000 ms is one day after the epoch, so the year is 1970.
        String out = page("gel", """
                <bizsolo:initDS name="Amount" type="LONG" value="1200"/><bizsolo:initDS name="Rate" type="DOUBLE" value="2.5"/>
                <bizsolo:initDS name="Code" value="AB-12"/><bizsolo:initDS name="Total" type="DOUBLE"/><bizsolo:initDS name="Note"/>
                <% GELTools gel = new GELTools(bean);
                   gel.putVar("limit", "1000");
                   gel.copy(gel.calculate("@Amount", "*", "@Rate"), "@Total");
                   gel.copy("\\\\done", "%state");
                   gel.copy("%state", "@Note"); %>
                over=<%= gel.compare("@Amount", ">", "%limit") %> same=<%= gel.compare("@Code", "eq", "\\\\AB-12") %>
                len=<%= gel.compareLength("@Code", "==", "5") %> total=<%= bean.getPropObject("Total") %>
                sum=<%= gel.sum("@Amount", "@Rate", "7.5") %> avg=<%= gel.avg("@Rate", "7.5") %> min=<%= gel.min("@Amount", "@Rate") %> max=<%= gel.max("@Amount", "@Rate") %>
                match=<%= gel.match("\\\\[A-Z]+-\\\\d+", "@Code") %> empty=<%= gel.isEmpty("@Note") %>,<%= gel.isEmpty("\\\\ ") %>
                year=<%= gel.toCalendar(gel.getValue("\\\\86400000")).get(Calendar.YEAR) %> note=<%= bean.getPropObject("Note") %> var=<%= gel.getVar("state") %>
                """, null);
        assertTrue(out.contains("over=true same=true"), out);
        assertTrue(out.contains("len=true total=3000.0"), out);
        assertTrue(out.contains("sum=1210.0 avg=5.0 min=2.5 max=1200.0"), out);
        assertTrue(out.contains("match=true empty=false,true"), out);
        assertTrue(out.contains("year=1970 note=done var=done"), out);
    }

    // ---- rules and error paths the jobs rest on

    static Bean bean() {
        // Puts the bean in the ActionsTest context, the same application the pages use, for the
        // direct action calls below.
        Bean b = new Bean();
        b.addAppContext(APP);
        b.setPropString("__webAppName", APP);
        return b;
    }

    static void execute(String wsName, Bean b, String cls, String method, String dsi, String dso) throws Exception {
        // The dsi and dso lists are split on commas as the page tags give them. The call runs in
        // STANDALONE mode.
        new EPFactoryBean().executeAction(wsName, b, dsi.split(","), dso.split(","), cls, null, method, null, null, "STANDALONE");
    }

    /** A managed adapter: reports its process context and doubles its input. */
    public static class Doubler extends ManagedAdapter {
        public Integer run() {
            // Reads WorkstepName from the process context and doubles the in value. For example,
            // step Review with 21 gives "Review:42". The return value 3 becomes res.
            setOutputDataslot("out", getProcessContextData().get("WorkstepName") + ":" + 2 * Long.parseLong("" + getAllInputDataslots().get("in")));
            return 3;
        }
    }

    @Test
    void actionsAreDispatchedByType() throws Exception {
        Bean b = bean();
        b.setPropLong("N", 21L);
        execute("Review", b, Doubler.class.getName(), "run", "N@in", "Out@out");
        assertEquals("Review:42", b.getPropObject("Out"));
        assertEquals(3L, b.getPropLong("res"));
        // The same managed adapter with no workstep name throws instead of running.
        assertThrows(BizSoloRuntimeException.class, () -> execute(null, b, Doubler.class.getName(), "run", "N@in", "Out@out"));
        // java.lang.Object is not an action type the factory knows, so it refuses it by type.
        Exception e = assertThrows(BizSoloRuntimeException.class, () -> execute(null, b, "java.lang.Object", "toString", "N", "N"));
        assertTrue(e.getMessage().startsWith("Unknown adapter type"), e.getMessage());
        // A missing class is reported as ClassNotFoundException with its name quoted.
        e = assertThrows(ClassNotFoundException.class, () -> execute(null, b, "actions.Missing", "commit", "N", "N"));
        assertEquals("'actions.Missing' class not found!", e.getMessage());
    }

    @Test
    void bizSoloClassLoaderTakesTheFirstCopyAndReportsMissingClasses(@TempDir Path dir) throws Exception {
        // The same class is compiled twice, once into each folder, differing only in what toString
        // returns.
        String src = "package shared; public class Twice { public String toString() { return \"%s\"; } }";
        compile(dir.resolve("common"), "shared.Twice", src.formatted("common"));
        compile(dir.resolve("app"), "shared.Twice", src.formatted("app"));
        // The repositories are listed with common first, then app. The loaded class is expected to
        // come from common.
        Vector repositories = new Vector(java.util.List.of(dir.resolve("common").toFile(), dir.resolve("app").toFile()));
        Class c = ClassLoaderManager.loadBizSoloClass("shared.Twice", APP, repositories);
        assertEquals("common", c.getDeclaredConstructor().newInstance().toString());
        // A second load returns the very same Class object, not a fresh copy.
        assertSame(c, ClassLoaderManager.loadBizSoloClass("shared.Twice", APP, repositories));
        assertThrows(ClassNotFoundException.class, () -> ClassLoaderManager.loadBizSoloClass("shared.Missing", APP, repositories));
    }

    @Test
    void webServiceArgumentsKeepTheirNumericOrder() throws Exception {
        WebServAdapter ws = new WebServAdapter();
        ws.setPropString("wsdlUrl", wsdlUrl);
        ws.setPropString("serviceOperation", "join");
        // Eleven arguments make the order matter. Sorted as text, arg10 and arg11 would fall
        // between arg1 and arg2, but the joined result must run v1 through v11.
        for (int i = 1; i <= 11; i++)
            ws.setPropObject("arg" + i, new WebServOperationParam("arg" + i, "v" + i, "tns:joinRequest", "p" + i));
        assertEquals(0, ws.bind());
        assertEquals("v1,v2,v3,v4,v5,v6,v7,v8,v9,v10,v11", ws.getPropObject("retVal"));
    }

    @Test
    void loadListClosesItsConnection() throws Exception {
        // A separate in-memory H2 database. This connection stays open so the database lives while
        // LoadList opens its own connections to it.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:loadlist", "sa", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE ACTIONS_ITEM(ID INT)");
            // Sessions are counted before the loads so any connection LoadList leaves open shows
            // up as an extra.
            int before = sessions(c);
            LoadList list = new LoadList();
            list.setPropString("DriverClass", "org.h2.Driver");
            list.setPropString("JdbcURI", "jdbc:h2:mem:loadlist");
            list.setPropString("User", "sa");
            list.setPropString("Password", "");
            list.setPropString("Query", "SELECT ID FROM ACTIONS_ITEM");
            list.setPropVector("List", new Vector());
            assertEquals(0, list.load());
            list.setPropString("Query", "SELECT NOTHING FROM ACTIONS_ITEM");
            // A column that does not exist makes the load fail with -1.
            assertEquals(-1, list.load());
            // An equal count shows that both loads, the failing one too, closed their connections.
            assertEquals(before, sessions(c));
        }
    }

    static int sessions(Connection c) throws Exception {
        // H2 lists one row per open session in INFORMATION_SCHEMA.SESSIONS.
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
