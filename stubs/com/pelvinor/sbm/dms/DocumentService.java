// Stand-in for the document management service: folders and documents kept on disk under the
// document root (sbm.docservice.fileservice.documentroot); a folder's id is its path below the root.
package com.pelvinor.sbm.dms;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.dms.svo.DocumentFolder;

import java.io.File;

public class DocumentService {

    private final String name;

    DocumentService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The folder all documents are stored under. */
    public File getDocumentRoot() {
        String root = SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT;
        if (root == null || root.trim().length() == 0)
            throw new IllegalStateException("sbm.docservice.fileservice.documentroot is not configured");
        return new File(root.trim());
    }

    /** Nothing to open for files on disk; kept for the callers' session bracket. */
    public void startSession(DSContext context) {
    }

    public void endSession(DSContext context) {
    }

    public boolean isFolderExistByPath(DSContext context, String path) {
        return new File(getDocumentRoot(), normalize(path)).isDirectory();
    }

    /** The folder at the path (folders separated by '/'); an error if it does not exist. */
    public DocumentFolder getFolderByPath(DSContext context, String path) {
        String id = normalize(path);
        File dir = new File(getDocumentRoot(), id);
        if (!dir.isDirectory())
            throw new IllegalArgumentException("Document folder not found: " + path);
        return new DocumentFolder(id, dir);
    }

    /** Creates the folder at the path and all its missing parents. */
    public DocumentFolder createFolderHierarchy(DSContext context, String path) {
        String id = normalize(path);
        File dir = new File(getDocumentRoot(), id);
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IllegalStateException("Cannot create document folder " + dir);
        return new DocumentFolder(id, dir);
    }

    /** The path as 'a/b/c': no empty, "." or ".." parts. */
    static String normalize(String path) {
        if (path == null)
            throw new IllegalArgumentException("Folder path is null");
        StringBuilder sb = new StringBuilder();
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.length() == 0 || part.equals("."))
                continue;
            if (part.equals(".."))
                throw new IllegalArgumentException("Invalid folder path: " + path);
            if (sb.length() > 0)
                sb.append('/');
            sb.append(part);
        }
        if (sb.length() == 0)
            throw new IllegalArgumentException("Empty folder path");
        return sb.toString();
    }
}
