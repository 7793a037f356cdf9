// Stand-in for the BPM portal's document service: hands document dataslot work on to the document management
// service (com.pelvinor.sbm.dms, "PORTALDMS"), whose folder ids are folder paths.
// A DocumentDS made from a folder carries copies of its documents: maps with "name" (String) and "content" (byte[]).
package com.pelvinor.sbm.bpmportal.service;

import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.dms.DSContext;
import com.pelvinor.sbm.dms.DocumentService;
import com.pelvinor.sbm.dms.DocumentServiceFactory;
import com.pelvinor.sbm.dms.svo.Document;
import com.pelvinor.sbm.dms.svo.DocumentFolder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PortalDocumentService {

    private static final Logger LOG = Logger.getLogger("bpmportal");

    private PortalDocumentService() {
    }

    private static DocumentService service() {
        return DocumentServiceFactory.getInstance("PORTALDMS");
    }

    /** A context without a BizLogic session. */
    public static DSContext getDSContext() {
        return new DSContext(null);
    }

    public static DSContext getDSContext(Session session) {
        return new DSContext(session);
    }

    /** The attributes given to checked-in documents (none). */
    public static Map<String, String> getDocAttrs() {
        return new HashMap<String, String>();
    }

    /**
     * The folder of a document dataslot of a process instance, made when missing:
     * &lt;app&gt;/&lt;instance&gt;/bizsite_dataslot_&lt;dataslot&gt;, where the BizSite document servlets keep them.
     */
    public static DocumentFolder getFolder(DocumentService documentService, String appName, String instanceId, String dsName,
            DSContext context) {
        String path = appName + "/" + instanceId + "/bizsite_dataslot_" + dsName;
        if (documentService.isFolderExistByPath(context, path))
            return documentService.getFolderByPath(context, path);
        return documentService.createFolderHierarchy(context, path);
    }

    /** Stores the document in the folder, replacing one of the same name. */
    public static void checkInDocument(String folderId, String docName, Map<String, String> attributes, byte[] content,
            DSContext context) {
        service().getFolderByPath(context, folderId).createDocument(context, docName, content);
    }

    public static void removeDocument(String folderId, String docName, DSContext context) {
        for (Document d : service().getFolderByPath(context, folderId).getDocuments(context)) {
            if (d.getName().equals(docName) && !d.getFile().delete())
                throw new IllegalStateException("Cannot remove document " + d);
        }
    }

    /** The documents of the folder; none when there is no such folder. */
    public static List<Document> checkOutDocuments(String folderId, DSContext context) {
        if (folderId == null || !service().isFolderExistByPath(context, folderId))
            return new ArrayList<Document>();
        return service().getFolderByPath(context, folderId).getDocuments(context);
    }

    /** The dataslot value of the folder, with copies of its documents. */
    public static DocumentDS getDocumentDS(String folderId, String dsName, DSContext context) {
        DocumentDS ds = new DocumentDS(folderId);
        for (Document d : checkOutDocuments(folderId, context)) {
            Map<String, Object> copy = new HashMap<String, Object>();
            copy.put("name", d.getName());
            try {
                copy.put("content", Files.readAllBytes(d.getFile().toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ds.getDocuments().add(copy);
        }
        return ds;
    }

    /** The dataslot value of a folder at a custom path: the documents stay in the folder. */
    public static DocumentDS getCustomDocumentDS(String folderId, String dsName, DSContext context) {
        return new DocumentDS(folderId);
    }

    /** Removes the documents of the dataslots' folders, and the emptied folders when asked to. */
    public static void removeDocumentDS(List<DocumentDS> documents, boolean removeFolders) {
        if (documents == null)
            return;
        DSContext context = getDSContext();
        for (DocumentDS ds : documents) {
            String folderId = ds == null ? null : ds.getDataSlotFolderId();
            try {
                if (folderId == null || !service().isFolderExistByPath(context, folderId))
                    continue;
                DocumentFolder folder = service().getFolderByPath(context, folderId);
                for (Document d : folder.getDocuments(context))
                    d.getFile().delete();
                File dir = folder.getDirectory();
                if (removeFolders && !dir.delete())
                    LOG.warn("Document folder " + folderId + " not removed");
            } catch (RuntimeException e) {
                LOG.error("Cannot remove the documents of folder " + folderId, e);
            }
        }
    }
}
