/*
 * Checks the application registry through BizSoloAPI in two ways: it runs the BizSoloAPITest test
 * drive with its standard output captured, and it registers a scratch application written under
 * webapp/BizSolo. Both tests leave the registry through cleanUp. It unregisters the scratch
 * application and deletes its directory after each test, so a failed run does not leave a record
 * that would make the next registerBizSoloApp call return 6.
 */
package com.pelvinor.BizSolo.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.BizSolo.Server.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The application registry (BizSoloAPI over DBApplicationManagerImpl and the table BIZSOLO_APPS). */
class RegistryTest {

    private static final String EXAMPLE = "LoanRequest";
    private static final String APP = "RegistryTestApp";
    /**
     * A relative path, resolved against the working directory, so the tests expect to run from the
     * project root, where webapp/BizSolo also holds the example.
     */
    private static final File APP_DIR = new File("webapp/BizSolo/" + APP);

    @AfterEach
    void cleanUp() throws Exception {
        BizSoloAPI.unregisterBizSoloApp(APP);
        Util.deleteFile(APP_DIR);
    }

    /** Job 1: the test drive installs the example, lists it, uninstalls it. */
    @Test
    void installsListsAndUninstallsTheExample() throws Exception {
        BizSoloAPI.unregisterBizSoloApp(EXAMPLE);
        assertTrue(list(BizSoloAPI.getBizSoloFileList()).contains(EXAMPLE));

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An autoflushing stream into the buffer captures everything main prints; the finally
        // block restores System.out even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(buf, true));
        try {
            BizSoloAPITest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Splits the output at each heading line; \R matches any line break, and limit -1 keeps
        // trailing empty pieces. Two headings give exactly three pieces, for example "A\nBizSolo
        // List after install\nB\nBizSolo List after uninstall\nC" gives [A, B, C].
        String[] printed = buf.toString().split("BizSolo List after (un)?install\\R", -1);
        assertEquals(3, printed.length, buf.toString());
        // anyMatch with equals needs a whole line equal to the name, so a longer name that only
        // contains it does not count.
        assertTrue(printed[0].lines().anyMatch(EXAMPLE::equals), buf.toString());
        assertTrue(printed[1].lines().anyMatch(EXAMPLE::equals), buf.toString());
        assertFalse(printed[2].lines().anyMatch(EXAMPLE::equals), buf.toString());
    }

    /** Registration by hand: the start page from WEB-INF/<app>.ini, one record per name, and the errors. */
    @Test
    void registersFromTheIniFileOncePerName() throws Exception {
        // A template under WEB-INF/template is enough to list the application, but registering it
        // still returns 6 until the .ini file exists.
        write(APP_DIR, "WEB-INF/template/" + APP + ".swt", "<Process name=\"" + APP + "\"><Label>Registry test</Label>"
                + "<Label locale=\"fr\">Test du registre</Label></Process>");
        assertTrue(list(BizSoloAPI.getBizSoloFileList()).contains(APP));
        assertEquals(6, BizSoloAPI.registerBizSoloApp(APP), "no .ini file");
        assertFalse(BizSoloAPI.appExists(APP));

        // The .ini supplies the startpage value that the one-argument registerBizSoloApp uses.
        write(APP_DIR, "WEB-INF/" + APP + ".ini", "startpage=Start.jsp\n");
        assertEquals(0, BizSoloAPI.registerBizSoloApp(APP));
        assertEquals("Start.jsp", BizSoloAPI.getAppStartURL(APP));
        // The application URL joins /sbm/BizSolo/, the application name and the start page.
        assertEquals("/sbm/BizSolo/" + APP + "/Start.jsp", BizSoloAPI.getBizSoloAppURL(APP));
        assertFalse(list(BizSoloAPI.getBizSoloFileList()).contains(APP));
        // Locale.FRANCE (fr_FR) selects the Label marked locale="fr".
        assertEquals("Test du registre", BizSoloAPI.getApplicationLabel(APP, Locale.FRANCE));
        assertEquals(6, BizSoloAPI.registerBizSoloApp(APP, "Other.jsp"), "registered twice");
        assertEquals("Start.jsp", BizSoloAPI.getAppStartURL(APP));

        assertTrue(BizSoloAPI.unregisterBizSoloApp(APP));
        assertFalse(BizSoloAPI.unregisterBizSoloApp(APP));
        assertNull(BizSoloAPI.getAppStartURL(APP));
        // Once unregistered, the start URL lookup gives null, while building the full application
        // URL throws.
        assertThrows(BizSoloRuntimeException.class, () -> BizSoloAPI.getBizSoloAppURL(APP));
    }

    private static List<String> list(String[] names) {
        return Arrays.asList(names);
    }

    private static void write(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        // Creates WEB-INF and WEB-INF/template as needed; the result of mkdirs is ignored because
        // the directories may already exist.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }
}
