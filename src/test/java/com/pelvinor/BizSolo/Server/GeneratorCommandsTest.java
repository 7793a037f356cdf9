/*
 * Runs the page generator's command-line programs in-process on the example template and checks
 * what they print. The run helper swaps System.out and System.err for UTF-8 buffers and returns
 * both texts. Separate tests cover printing a workstep page, reporting a missing template,
 * resolving document dataslots and locating a private web app template.
 */
package com.pelvinor.BizSolo.Server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.sbm.bizsolo.util.DocumentResolver;
import com.pelvinor.sbm.bizsolo.util.PrivateWebappResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The page generator's command-line programs, run on the example's template as the README runs them. */
class GeneratorCommandsTest {

    /**
     * The path is relative to the working directory, and GeneratorTest reuses it as its source
     * template.
     */
    static final String TEMPLATE = "webapp/BizSolo/LoanRequest/WEB-INF/template/LoanRequest.swt";

    /**
     * Lets lambdas that throw checked exceptions be passed to run, which Runnable would not allow.
     */
    interface Main { void run() throws Exception; }

    /**
     * Returns {stdout, stderr}. If main throws, the exception propagates and nothing is returned.
     */
    static String[] run(Main main) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        // Both streams are autoflushing, so text printed before main returns is already in the
        // buffers.
        System.setOut(new PrintStream(o, true, "UTF-8"));
        System.setErr(new PrintStream(e, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { o.toString("UTF-8"), e.toString("UTF-8") };
    }

    @Test
    void designerCallPrintsTheWorkstepPage() throws Exception {
        String page = run(() -> BLDesignerCall.main(new String[] { TEMPLATE, "Review" }))[0];
        for (String ds : new String[] { "Applicant", "LoanType", "Amount", "Rate", "Fee", "RequestDate", "Approved" }) {
            assertTrue(page.contains("<bizsolo:initDS name=\"" + ds + "\""), ds);
            assertTrue(page.contains("<bizsolo:getDS name=\"" + ds + "\""), ds);
        }
        // Amount is shown read-only on the Review page, so its getDS carries writePerm="false".
        assertTrue(page.contains("<bizsolo:getDS name=\"Amount\" writePerm=\"false\""));
        assertTrue(page.contains("<bizsolo:executeAction epClassName=\"com.pelvinor.BizSolo.beans.PAKSetDS\""));
        assertTrue(page.contains("<bizsolo:getLabel name=\"Approved\" wsName=\"Review\""));
        assertTrue(page.contains("ErrorCode: 0"));
    }

    @Test
    void designerCallReportsAMissingFile() throws Exception {
        // The test expects a missing template to be reported on stderr, index 1, and not thrown.
        String err = run(() -> BLDesignerCall.main(new String[] { "missing.swt", "Review" }))[1];
        assertTrue(err.startsWith("Invalid file / file not found : missing.swt"));
    }

    @Test
    void documentResolverListsTheDocumentsOfEachDocumentDataslot(@TempDir Path dir) throws Exception {
        // The output is a map from each DOCUMENT dataslot to its document names, printed as
        // {name=[values]}.
        assertEquals("{Contract=[terms.txt]}", run(() -> DocumentResolver.main(new String[] { TEMPLATE }))[0].trim());
        Path pt = dir.resolve("NoMulti.xml");
        // A minimal process with one DOCUMENT dataslot and a single DataValue must give the same
        // map as the example.
        Files.writeString(pt, "<Process name=\"NoMulti\"><Dataslot name=\"Contract\" type=\"DOCUMENT\">"
                + "<DataValue>terms.txt</DataValue></Dataslot></Process>");
        assertEquals("{Contract=[terms.txt]}", run(() -> DocumentResolver.main(new String[] { pt.toString() }))[0].trim());
    }

    @Test
    void privateWebappResolverGivesThePrivateWebappTemplate(@TempDir Path dir) throws Exception {
        Path pt = dir.resolve("processtemplates/Claims.xml");
        Files.createDirectories(pt.getParent());
        Files.writeString(pt, "<Process name=\"Claims\"><AtomicWS name=\"Enter\">"
                + "<PerformingApp type=\"WEBAPP.PRIVATE\">ClaimForm</PerformingApp></AtomicWS></Process>");
        String out = run(() -> PrivateWebappResolver.main(new String[] { pt.toString(), "Enter" }))[0];
        // With pt = dir/processtemplates/Claims.xml and the private web app ClaimForm, the result
        // is dir/webapp/ClaimForm/WEB-INF/template/ClaimForm.xml, which sits beside the template's
        // folder. The expected text mixes File.separator with forward slashes.
        assertEquals(dir + File.separator + "webapp/ClaimForm/WEB-INF/template/ClaimForm.xml", out.trim());
    }
}
