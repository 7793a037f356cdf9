package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Util.java Static helpers of the generator and the runtime: text, file and
 * path utilities.
 */
public class Util {

    private Util() {
    }

    /**
     * Replaces each line break (CR LF, LF or CR) of the text with the given
     * string; null stays null.
     */
    public static String processNewLine(String text, String replacement) {
        if (text == null) {
            return null;
        }
        // CR LF is folded first so that it gives one replacement, not two: "a\r\nb" with "<br>"
        // gives "a<br>b".
        return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", replacement);
    }

    /**
     * Returns the name usable as a file name: each character that is not a
     * letter, a digit or '_' becomes '_' (so "Enter Order" gives "Enter_Order").
     */
    public static String getStrictName(String name) {
        if (name == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Non-ASCII letters count as letters, so "Café" stays "Café". Different names can give
            // the same result: "a b" and "a-b" both give "a_b".
            sb.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /** Creates a new, empty DOM document. */
    public static Document newDocumentInstance() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Escapes a Java expression so that it can be written inside a double
     * quoted JSP attribute value (test="&lt;%= ... %&gt;"): backslash, double
     * quote and the scriptlet delimiters are quoted as the JSP syntax requires.
     */
    public static String escapeText(String text) {
        if (text == null) {
            return null;
        }
        // The backslash is doubled first so that the backslashes added for quotes and delimiters
        // are not doubled again: a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("%>", "%\\>").replace("<%", "<\\%");
    }

    /** Copies a file over the destination; returns false (and logs) on failure. */
    public static boolean copyFile(File source, File dest) {
        try {
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            Log.log("Unable to copy " + source + " to " + dest, ex, Log.ERROR);
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with all its content; returns true if nothing
     * is left of it (also when it did not exist).
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean status = true;
        // listFiles gives null when the folder cannot be read; the folder is then deleted as if it
        // were empty.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // The call comes before "&& status" so that every child is still tried after one
                // fails.
                status = deleteFile(children[i]) && status;
            }
        }
        // A folder whose children were not all removed fails here too, so the failure is logged
        // again for each parent.
        if (!file.delete()) {
            Log.log("Unable to delete " + file, Log.ERROR);
            status = false;
        }
        return status;
    }

    /** Returns the last part of a path ('/' or '\\' separated). */
    public static String extractFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no separator lastIndexOf gives -1, so the whole path is returned; a trailing
        // separator gives "".
        int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(pos + 1);
    }

    /** Returns the stack trace of the throwable as text. */
    public static String throwableToString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Path of the process template of a public web application:
     * &lt;bizsolo.root&gt;/&lt;app&gt;/WEB-INF/template/&lt;app&gt;.&lt;bizsolo.pt.extension&gt;.
     */
    public static String getProcessTemplatePath(String appName) {
        return SBMConf.BIZSOLO_ROOT + "/" + appName + "/WEB-INF/template/" + appName + "."
                + SBMConf.BIZSOLO_PT_EXTENSION;
    }

    /**
     * Path of the process template of a web application; a private one (with
     * a parent BizLogic application) lives in
     * &lt;sbm.webappdir&gt;/ebmsapps/&lt;parentApp&gt;/webapp/&lt;app&gt;/WEB-INF/template/.
     */
    public static String getProcessTemplatePath(String appName, String parentApp) {
        // An empty parent name counts as no parent.
        if (parentApp == null || parentApp.length() == 0) {
            return getProcessTemplatePath(appName);
        }
        return SBMConf.SBM_WEBAPPDIR + "/ebmsapps/" + parentApp + "/webapp/" + appName + "/WEB-INF/template/"
                + appName + "." + SBMConf.BIZSOLO_PT_EXTENSION;
    }
}
