/*
 * Removes the repository records behind DOCUMENT dataslots when the mode is standalone (null or
 * STANDALONE) or at an interactive start step (INTERACTION with no work item). For each DocLocator
 * among the dataslot values that has a folder id and no custom path, it looks up the DocumentDS,
 * then hands all of them to PortalDocumentService in a single removal call.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.dms.DSContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentPurger {

    /**
     * Created eagerly and holds no fields, so one shared instance serves all callers.
     */
    private final static DocumentPurger INSTANCE = new DocumentPurger();

    private DocumentPurger() {
    }

    public static DocumentPurger self() {
        return INSTANCE;
    }

    /**
     * purges all DocLocators (DOCUMENT dataslots) from database if applicable
     * @param dataSlots
     * @param bizSoloMode
     * @param workitem
     */
    public void purge(Map dataSlots,String bizSoloMode,String workitem) {
        // Example: mode INTERACTION with work item w1 is neither standalone nor a start step, so
        // nothing is purged.
        if (!canBePurged(bizSoloMode, workitem))
            return;
        if (dataSlots == null || dataSlots.isEmpty()) {
            return;
        }

        Log.log("Starting to cleanup document and document_folder tables");
        DSContext dsContext = PortalDocumentService.getDSContext();
        List<DocumentDS> documents = new ArrayList<DocumentDS>();
        for (Object dataSlot : dataSlots.values()) {
            if (!(dataSlot instanceof DocLocator))
                continue;

            Log.log("DocumentPurger:");
            Log.log("  Purging a DOCUMENT dataslot...");

            DocLocator locator = (DocLocator)dataSlot;
            DocumentDS documentDS = getDocumentDS(dsContext, locator);
            if (documentDS != null)
                documents.add(documentDS);
        }

        // Runs whenever the map has entries, even if no DocLocator yielded a DocumentDS.
        PortalDocumentService.removeDocumentDS(documents, true);
        Log.log("Document and document_folder tables cleanup is finished");

    }

    private boolean canBePurged(String bizSoloMode,String workitem) {
        return isStandaloneMode(bizSoloMode) || isStartWorkStep(bizSoloMode, workitem);
    }

    private boolean isStartWorkStep(String bizSoloMode,String workitem) {
        return workitem == null && isInteractiveMode(bizSoloMode); 
    }

    private boolean isInteractiveMode(String bizSoloMode) { return "INTERACTION".equals(bizSoloMode);}

    private boolean isStandaloneMode(String bizSoloMode) { return bizSoloMode == null || "STANDALONE".equals(bizSoloMode);}
    
    private DocumentDS getDocumentDS(DSContext dsContext,DocLocator locator) {
        // Locators without a folder id, or with a custom path, contribute nothing.
        if (locator.getFolderId() != null && !locator.isCustomPathSet()) {
            try {
                DocumentDS documentDS = PortalDocumentService.getDocumentDS(locator.getFolderId(), locator.getDsName(), dsContext);
                return documentDS;
            } catch (Exception e) {
                Log.log("Exception in DocumentPurger#getDocumentDS..", e);
                // A failed lookup aborts the whole purge before anything is removed, since removal
                // only happens after the loop.
                throw new RuntimeException("Error when trying to get document ds with folderId=" + locator.getFolderId() + ", dsName=" + locator.getDsName(), e);
            }
        }
        return null;

    }



}
