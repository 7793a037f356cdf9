/*
 * Collects the state of one generation run: the application, an exit code, a list of
 * GeneratorMessage entries with error or warning severity, and two lists of FileInfo records (JSP
 * and presentation XML) matched by wsName. A file must be registered with addFileName before its
 * code, generation flag or generate-once flag can be set, because those setters only update
 * entries already in the list. getFileList maps a type constant to its list and gives null for any
 * other type, such as TYPE_XSL, so the per-file methods then do nothing or return their default.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

public class GeneratorStatus {
    /**
     * Exit code values; ERROR and WARNING are also the severities given to messages by
     * addErrorMessage and addWarningMessage.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;

    /**
     * File-type selectors; only TYPE_JSP and TYPE_XML_PRESENTATION map to a list, so TYPE_XSL
     * never holds files here.
     */
    public static final int TYPE_JSP = 0;
    public static final int TYPE_XML_PRESENTATION = 1;
    public static final int TYPE_XSL = 2;

    private Application application;
    private int exitCode;
    private Vector messagesList = new Vector();

    private InputStream oldPageStream;

    /**
     * Final and never replaced, unlike jspFileList, which setJspFileList swaps for the caller's
     * own vector.
     */
    private final Vector presentationXmlFileList = new Vector();
    private Vector jspFileList = new Vector();

    private String startUrl;

    public void setApplication(Application app) {
        application = app;
    }

    public Application getApplication() {
        return application;
    }

    public void setExitCode(int code) {
        exitCode = code;
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * The vector is kept as given, so later adds go into the caller's object; it must hold only
     * GeneratorMessage entries, since the readers cast each element.
     */
    public void setMessageList(Vector messages) {
        messagesList = messages;
    }

    public void addErrorMessage(String msg) {
        messagesList.add(new GeneratorMessage(msg, ERROR));
    }

    public void addWarningMessage(String msg) {
        messagesList.add(new GeneratorMessage(msg, WARNING));
    }

    public Vector getMessageList() {
        return messagesList;
    }

    /**
     * Any failure in the lookup, such as an index out of range or a non-GeneratorMessage element,
     * is logged and turned into an empty string instead of an exception.
     */
    public String getMessageAt(int index) {
        GeneratorMessage msg = null;
        try
        {
            msg = (GeneratorMessage)messagesList.get(index);
        } catch (Exception e)
        {
            Log.log("Index ot of bounds:"+index,Log.ERROR);
            return "";
        }
        return msg.getMessage();
    }

    /**
     * On a failed lookup this returns ERROR, so a bad index reads as an error-severity message.
     */
    public int getMessageTypeAt(int index) {
        GeneratorMessage msg = null;
        try
        {
            msg = (GeneratorMessage)messagesList.get(index);
        } catch (Exception e)
        {
            Log.log("Index ot of bounds:"+index,Log.ERROR);
            return ERROR;
        }
        return msg.getSeverity();
    }

    /**
     * With no messages at all, the text depends only on whether exitCode is ERROR.
     */
    public String getLastError() {
        int count = messagesList.size();
        if(count == 0)
            return (exitCode == ERROR) ? "Unknown error.Please contact support" : "No error has occured";

        // Scans backward from the newest message and stops at the first ERROR. Example: [error A,
        // warning B] checks B at 1, then A at 0, returning A. With only warnings, i ends at -1 and
        // getMessageAt(-1) logs and returns an empty string.
        int i = count-1;
        GeneratorMessage msg = null;
        for(;i>=0;i--) {
            msg = (GeneratorMessage)messagesList.get(i);
            if(msg.getSeverity() == ERROR)
                break;
        }
        return getMessageAt(i);
    }

    public void resetMessageList() {
        messagesList.clear();
    }

    public int getMessageCount() {
        return messagesList.size();
    }

    /**
     * Warnings are not counted; messages [error, warning, error] give 2.
     */
    public int getErrorCount() {
        int count = 0;
        GeneratorMessage msg = null;
        for(int i=0;i<messagesList.size();i++) {
            msg = (GeneratorMessage)messagesList.get(i);
            if(msg.getSeverity() == ERROR)
                count++;
        }
        return count;
    }

    public void setJspFileList(Vector list) {
        jspFileList = list;
    }

    public Vector getJspFileList() {
        return jspFileList;
    }

    /**
     * Any type other than the two listed returns 0.
     */
    public int getFileCount(int type) {
        if(TYPE_JSP == type) {
            return jspFileList.size();
        } else if(TYPE_XML_PRESENTATION == type) {
            return presentationXmlFileList.size();
        }
        return 0;
    }

    /**
     * An index outside the chosen list throws from elementAt; an unknown type returns null without
     * touching either list.
     */
    public File getFileAt(int type, int index) throws ArrayIndexOutOfBoundsException {
        FileInfo finfo = null;
        if(TYPE_JSP == type) {
            finfo = (FileInfo)jspFileList.elementAt(index);
        } else if(TYPE_XML_PRESENTATION == type) {
            finfo = (FileInfo)presentationXmlFileList.elementAt(index);
        }

        if(finfo != null) {
            return finfo.file;
        }
        return null;
    }

    /**
     * Linear search returning the file of the first entry whose wsName matches; null for a null
     * name, an unknown type or no match.
     */
    public File getFileFor(int type, String wsName) {
        if(wsName == null)
            return null;

        Vector v = getFileList(type);

        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    return finfo.file;
            }
        }
        return null;
    }

    /**
     * Same search as getFileFor but returns the code string, which is also null when the matched
     * entry never had code set.
     */
    public String getFileCodeFor(int type, String wsName) {
        if(wsName == null)
            return null;

        Vector v = getFileList(type);

        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    return finfo.codeString;
            }
        }
        return null;
    }

    /**
     * Each call appends a new entry with generationRequested true, even for a wsName already
     * present; lookups then return the first match while the setters update every match. An
     * unknown type is ignored.
     */
    public void addFileName(int type, String wsName, String fileName) {
        Vector v = getFileList(type);

        if(v != null) {
            FileInfo finfo = new FileInfo();
            finfo.type = type;
            finfo.wsName = wsName;
            finfo.fileName = fileName;
            finfo.file = new File(fileName);
            finfo.generationRequested = true;
            v.add(finfo);
        }
    }

    /**
     * Updates every entry with a matching wsName and creates none; unlike the getters, a null
     * wsName here throws NullPointerException.
     */
    public void addFileCode(int type, String wsName, String codeString) {
        Vector v = getFileList(type);

        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    finfo.codeString = codeString;
            }
        }
    }

    /**
     * Same loop as addFileCode: every matching entry is updated, and nothing happens when none
     * matches.
     */
    public void setGenerationRequested(int type, String wsName, boolean flag) {
        Vector v = getFileList(type);
        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    finfo.generationRequested = flag;
            }
        }
    }

    /**
     * Returns the flag of the first match; with no match, including for an unknown type, it logs
     * at INFO and reports false.
     */
    public boolean isGenerationRequested(int type, String wsName) {
        Vector v = getFileList(type);

        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    return finfo.generationRequested;
            }
        }
        Log.log("No "+getTypeName(type)+" file will be generated for "+wsName, Log.INFO);
        return false;
    }

    public void setGenerateOnce(int type, String wsName, boolean flag) {
        Vector v = getFileList(type);
        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    finfo.generateOnce = flag;
            }
        }
    }

    /**
     * False when no entry matches or the type is unknown.
     */
    public boolean isGenerateOnce(int type, String wsName) {
        Vector v = getFileList(type);

        FileInfo finfo = null;
        if(v != null) {
            for(int i = 0; i < v.size(); i++) {
                finfo = (FileInfo)v.get(i);
                if(finfo != null && wsName.equals(finfo.wsName))
                    return finfo.generateOnce;
            }
        }

        return false;
    }

    public void setStartURL(String startName) {
        startUrl = startName;
    }

    public String getStartURL() {
        return startUrl;
    }

    /**
     * The stream is stored as given; nothing here opens, reads or closes it.
     */
    public void setOldPageStream(InputStream oldPageStream) {
        this.oldPageStream = oldPageStream;
    }

    public InputStream getOldPageStream() {
        return oldPageStream;
    }

    /**
     * Every per-file method except getFileCount and getFileAt goes through here and checks for the
     * null returned for unknown types.
     */
    private Vector getFileList(int type) {
        Vector v = null;

        if(TYPE_JSP == type) {
            v = jspFileList;
        } else if(TYPE_XML_PRESENTATION == type) {
            v = presentationXmlFileList;
        }
        return v;
    }

    /**
     * Used only for the log line in isGenerationRequested; unknown types give an empty label.
     */
    private String getTypeName(int type) {
        if(type == TYPE_JSP)
            return "JSP";
        else if(type == TYPE_XML_PRESENTATION)
            return "XML";
        else
            return "";
    }
}
