// Stand-in for the BizLogic process server's DOCUMENT dataslot value: a map holding the dataslot's folder id and its documents.
package com.pelvinor.sbm.bizlogic.server.svo;

import com.pelvinor.sbm.dms.svo.DocumentFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentDS extends HashMap<String, Object> {

    public static final String FOLDER_ID = "folderId";
    public static final String DOCUMENTS = "documents";

    public DocumentDS() {
    }

    public DocumentDS(String folderId) {
        if (folderId != null)
            put(FOLDER_ID, folderId);
    }

    /** The id of the folder that holds the documents of the dataslot. */
    public String getDataSlotFolderId() {
        return (String) get(FOLDER_ID);
    }

    public void setDSFolder(DocumentFolder folder) {
        if (folder == null)
            remove(FOLDER_ID);
        else
            put(FOLDER_ID, folder.getId());
    }

    /** The documents of the dataslot (a live list). */
    @SuppressWarnings("unchecked")
    public List<Object> getDocuments() {
        Object documents = get(DOCUMENTS);
        if (!(documents instanceof List)) {
            documents = new ArrayList<Object>();
            put(DOCUMENTS, documents);
        }
        return (List<Object>) documents;
    }

    public void removeDocuments() {
        remove(DOCUMENTS);
    }

    /** True when the dataslot has neither a folder nor documents. */
    public boolean isNull() {
        Object documents = get(DOCUMENTS);
        return getDataSlotFolderId() == null
                && (!(documents instanceof List) || ((List<?>) documents).isEmpty());
    }
}
