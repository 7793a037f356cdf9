/*
 * Tests the markup package in three ways. Main, HtmlInputStream and HtmlReader run as command-line
 * programs, with their output captured by out(). NodeUtil.parseDocument parses pages, and
 * WriteVisitor writes them back out as a round trip. BizSoloImpl.generatePage merges a hand-edited
 * page with a changed process template. The two generation tests set the static
 * SBMConf.BIZSOLO_USE_XSL_GENERATOR and restore it in finally, so they share that global setting
 * with any other code that reads it.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.designer.BizSoloImpl;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The markup parser (scanner, parser tables), its command-line programs and the designer's round trip. */
class MarkupTest {

    /**
     * The LoanRequest example process, relative to the working directory; both generation tests
     * read it.
     */
    static final Path TEMPLATE = Path.of("webapp/BizSolo/LoanRequest/WEB-INF/template/LoanRequest.swt");

    /**
     * JUnit supplies a new directory for each test and deletes it afterwards.
     */
    @TempDir
    Path tmp;

    /**
     * Unlike Runnable, this lets the lambdas passed to out() throw checked exceptions.
     */
    interface Program { void run() throws Exception; }

    /**
     * Runs the program with stdout redirected to a UTF-8 buffer and stderr discarded. It restores
     * both streams in finally, even on failure, and returns what was printed.
     */
    static String out(Program program) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true, "UTF-8"));
        // Parser diagnostics on stderr are dropped, so only stdout is compared.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            program.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return o.toString("UTF-8");
    }

    static String write(Node doc) {
        StringWriter w = new StringWriter();
        // Writes the tree back to text; equality with the input shows the parser kept every
        // character.
        doc.accept(new WriteVisitor(w));
        return w.toString();
    }

    static InputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void mainPrintsAnUnbalancedPageBackItsTreeOrTheParsersError() throws Exception {
        // Deliberately unbalanced: </td> closes while <b> is open, <p> is never closed, there is a
        // bare "<" followed by a space, and there is a comment.
        String page = "<html><body><table><tr><td>x <b>bold</td>\n</table><p>a < b <!-- note --></body>\n";
        Path file = Files.writeString(tmp.resolve("page.html"), page);
        // Main echoes the page unchanged plus one line separator, despite the broken nesting.
        assertEquals(page + System.lineSeparator(), out(() -> Main.main(new String[] { file.toString() })));
        // The node dump shows the text "x " as one CHARDATA node, with its trailing space.
        assertTrue(out(() -> Main.main(new String[] { "-debugvisit", file.toString() })).contains("CHARDATA{x }"));
        Path empty = Files.writeString(tmp.resolve("empty.html"), "");
        // With no input, Main prints the parser's error in place of a tree.
        assertEquals("Error occurred: Can't recover from previous error(s)",
                out(() -> Main.main(new String[] { empty.toString() })).trim());
    }

    @Test
    void scannerKeepsJspCodeAttributesDirectivesAndScriptBodies() {
        // Covers a JSP directive, the regenerate marker comment, an attribute holding a JSP
        // expression with nested quotes, unquoted and spaced attributes, a valueless attribute, a
        // self-closed input, a ?pattern element, a script containing "<", and a scriptlet.
        String page = "<%@ page import=\"java.util.*\" %>\n<!-- ROUNDTRIP REGENERATE=FALSE -->\n"
                + "<bizsolo:if test=\"<%=bean.get(\"x\") != null%>\">\n<td colspan=5 nowrap\n  class = 'a'>"
                + "<input value=<%= v %>/></td><?pattern expression=\"*\"></?pattern>\n"
                + "<script>if (a<b) x();</script><% int i = 0; %></bizsolo:if>";
        Node doc = NodeUtil.parseDocument(page);
        assertEquals(page, write(doc));
        ElementNode test = (ElementNode) NodeUtil.findDescendantNamed("bizsolo:if", doc);
        // The quotes inside <%= %> do not end the attribute value.
        assertEquals("<%=bean.get(\"x\") != null%>", test.getAttributeValue("test"));
        ElementNode td = (ElementNode) NodeUtil.findDescendantNamed("td", doc);
        assertEquals("5", td.getAttributeValue("colspan"));
        assertEquals("a", td.getAttributeValue("class"));
        // A valueless attribute exists but has a null value, which tells it apart from an empty
        // value.
        assertTrue(td.getAttribute("nowrap") != null && td.getAttributeValue("nowrap") == null);
        ElementNode input = (ElementNode) NodeUtil.findDescendantNamed("input", doc);
        assertTrue(input.isSelfClosed());
        assertEquals("<%= v %>", input.getAttributeValue("value"));
        // The <?pattern> element, found under the name PatternNode.PATTERN_TAG, parses as an
        // ordinary ElementNode.
        assertTrue(NodeUtil.findDescendantNamed(PatternNode.PATTERN_TAG, doc) instanceof ElementNode);
        Node script = NodeUtil.findDescendantNamed("script", doc);
        // The script body stays one CharDataNode; the "<" in "a<b" does not start a tag.
        assertEquals("if (a<b) x();", ((CharDataNode) script.getChildAt(0)).getCharData());
        Vector jsp = NodeUtil.searchNodeByClass(doc, JspNode.class);
        // The search finds exactly one JspNode, the scriptlet; neither the directive nor the
        // expressions inside attribute values are counted.
        assertEquals(1, jsp.size());
        assertEquals("<% int i = 0; %>", ((JspNode) jsp.get(0)).getCode());
        // Options.read picks up the ROUNDTRIP REGENERATE=FALSE comment.
        assertFalse(Options.read(doc).regenerate());
    }

    @Test
    void tagsLeftOpenStillGiveElements() {
        // The getLabel tag lacks its ">" before </td>, and the trailing <a tag stops at end of
        // input.
        Node doc = NodeUtil.parseDocument("<td><bizsolo:getLabel name=\"x\"</td>\n<a href='y' ");
        ElementNode label = (ElementNode) NodeUtil.findDescendantNamed("bizsolo:getLabel", doc);
        assertEquals("x", label.getAttributeValue("name"));
        // The td containing the unfinished tag is still closed by its </td>.
        assertTrue(((ElementNode) label.getParent()).isClosed());
        assertEquals("y", ((ElementNode) NodeUtil.findDescendantNamed("a", doc)).getAttributeValue("href"));
        // An empty page gives a null document here, whereas Main reports an error for it.
        assertNull(NodeUtil.parseDocument(""));
    }

    @Test
    void intersectAttributesKeepsEachCommonAttributeOnce() {
        // Three rows: class='a' is in all three, align in two, valign in one, so only class is
        // common.
        Node doc = NodeUtil.parseDocument("<tr class='a' align='left'></tr><tr class='a' align='left' valign='top'></tr><tr class='a'></tr>");
        Vector rows = new Vector();
        // The document's top-level children are the three tr elements.
        for (int i = 0; i < doc.getChildrenCount(); i++)
            rows.add(doc.getChildAt(i));
        Vector common = ElementNode.intersectAttributes(rows);
        assertEquals(1, common.size());
        assertEquals("class", ((Attribute) common.get(0)).getName());
    }

    @Test
    void htmlReaderAndInputStreamConvertTheBizsiteTagForms() throws Exception {
        Path file = Files.writeString(tmp.resolve("escaped.html"), "<p>&lt;bizsite name=\"x\"&gt; &lt;b&gt;</p>");
        String tag = "<p><bizsite name=\"x\"> &lt;b&gt;</p>";
        // ESCAPE_TO_TAG unescapes only the bizsite tag and leaves &lt;b&gt; escaped; the stream
        // and reader programs give the same text.
        assertEquals(tag, out(() -> HtmlInputStream.main(new String[] { "ESCAPE_TO_TAG", file.toString() })));
        assertEquals(tag, out(() -> HtmlReader.main(new String[] { "ESCAPE_TO_TAG", file.toString() })));
        // The conversions swap angle brackets and braces only around bizsite tags; <b> and {b}
        // pass unchanged.
        assertEquals("{bizsite a} <b>", HtmlReader.filter("<bizsite a> <b>", HtmlReader.TAG_TO_CURLY));
        assertEquals("<bizsite a> {b}", HtmlReader.filter("{bizsite a} {b}", HtmlReader.CURLY_TO_TAG));
        InputStream in = HtmlInputStream.create(stream("<bizsite a>"), HtmlInputStream.TAG_TO_CURLY);
        byte[] b = new byte[64];
        // "<bizsite a>" becomes "{bizsite a}", which is also 11 bytes and arrives in one read; the
        // next read returns -1 at end of stream.
        assertEquals(11, in.read(b, 0, 64));
        assertEquals(-1, in.read(b, 0, 64));
    }

    /**
     * A null page asks for a fresh page; getContent takes the "jsp" content generated for the
     * step.
     */
    static String generate(BizSoloImpl bs, String process, String page, String step) {
        return bs.getContent(bs.generatePage(stream(process), page == null ? null : stream(page), step), "jsp", step);
    }

    @Test
    void generatePageKeepsHandEditsAndFollowsTheProcess() throws Exception {
        // The old value is saved so the finally block can restore it.
        String xsl = SBMConf.BIZSOLO_USE_XSL_GENERATOR;
        SBMConf.BIZSOLO_USE_XSL_GENERATOR = "false"; // the designer's JSP pages, not XSL presentation
        try {
            BizSoloImpl bs = new BizSoloImpl();
            String process = Files.readString(TEMPLATE);
            String page = generate(bs, process, null, "Review");
            // The row generated for the Amount dataslot: a label cell and a read-only data cell.
            String row = "<tr>\n<td class=\"ApSegDataLabel\"><bizsolo:getLabel name=\"Amount\" wsName=\"Review\" mode=\"BizSite\"/></td>\n"
                    + "<td class=\"ApSegDataVal\"><bizsolo:getDS name=\"Amount\" writePerm=\"false\" /></td>\n</tr>\n";
            assertTrue(page.contains(row));
            // The hand edit removes the Amount row and adds a paragraph that uses Amount before
            // </form>.
            String edited = page.replace(row, "").replace("</form>",
                    "<p>Check the amount <bizsolo:getDS name=\"Amount\" writePerm=\"false\" /> twice.</p>\n</form>");
            // The changed process turns the Rate data input into Extra and defines an Extra
            // dataslot ahead of the Request step.
            String changed = process.replace("<Datainput>Rate</Datainput>", "<Datainput>Extra</Datainput>").replace("<AtomicWS name=\"Request\">",
                    "<Dataslot Name=\"Extra\"><DataType>STRING</DataType><Label>Extra</Label></Dataslot>\n<AtomicWS name=\"Request\">");

            String again = generate(bs, changed, edited, "Review");
            // The hand-written paragraph survives; its tag is written back with no space before
            // "/>".
            assertTrue(again.contains("<p>Check the amount <bizsolo:getDS name=\"Amount\" writePerm=\"false\"/> twice.</p>"));
            // The deleted row is not generated again.
            assertFalse(again.contains("<bizsolo:getLabel name=\"Amount\""));
            assertTrue(again.contains("<bizsolo:getLabel name=\"Extra\" wsName=\"Review\" mode=\"BizSite\"/></td>\n"
                    + "<td class=\"ApSegDataVal\"><bizsolo:getDS name=\"Extra\" writePerm=\"false\"/>"));
            assertFalse(again.contains("<bizsolo:getDS name=\"Rate\""));
            // Captures the dso attribute of the PAKGetDS tag. Wrapping it in commas matches whole
            // items only; for example "Amount,Extra" becomes ",Amount,Extra,", which contains
            // ",Extra,".
            java.util.regex.Matcher dso = java.util.regex.Pattern.compile("PAKGetDS\"[^>]*dso=\"([^\"]*)\"").matcher(again);
            assertTrue(dso.find());
            assertTrue(("," + dso.group(1) + ",").contains(",Extra,") && !dso.group(1).contains("Rate"), dso.group(1));

            // The marker comment makes the generator return the page exactly as given.
            String frozen = "<!-- ROUNDTRIP REGENERATE=FALSE -->\n" + edited;
            assertEquals(frozen, generate(bs, changed, frozen, "Review"));

            // A page holding a scriptlet gives the message old_style_jsp, and the generated
            // content drops the scriptlet.
            Object status = bs.generatePage(stream(changed), stream("<html><body><% out.println(\"by hand\"); %></body></html>"), "Review");
            assertEquals("old_style_jsp", bs.getMessageAt(status, 0).getText());
            assertFalse(bs.getContent(status, "jsp", "Review").contains("by hand"));
        } finally {
            SBMConf.BIZSOLO_USE_XSL_GENERATOR = xsl;
        }
    }

    @Test
    void aStartPageGetsItsDataslotTableAfterTheFormsTables() throws Exception {
        String xsl = SBMConf.BIZSOLO_USE_XSL_GENERATOR;
        SBMConf.BIZSOLO_USE_XSL_GENERATOR = "false";
        try {
            // The given page starts with a bizsolo:if before <html>, and its form holds a table of
            // its own.
            String page = generate(new BizSoloImpl(), Files.readString(TEMPLATE),
                    "<bizsolo:if test=\"x\"></bizsolo:if>\n<html><body><form><table class=\"mine\"><tr><td>b</td></tr></table></form></body></html>\n",
                    "Request");
            // The generated dataslot table (ApSegDataTbl) comes after the form's own table.
            assertTrue(page.indexOf("<table class=\"mine\">") < page.indexOf("class=\"ApSegDataTbl\""));
        } finally {
            SBMConf.BIZSOLO_USE_XSL_GENERATOR = xsl;
        }
    }
}
