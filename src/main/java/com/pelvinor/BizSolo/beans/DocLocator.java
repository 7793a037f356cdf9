/*
 * Identifies where a document dataslot's files live (application name, process instance id,
 * dataslot name) and, optionally, which repository folder holds them, either as a plain folder id
 * or through an attached DocumentDS whose folder wins. getStoragePath joins the three names under
 * the configured document root. uploadDocument reads a local file into memory and picks a
 * document-service context from the cached session, or a default one. It then checks the bytes
 * into the known folder, or falls back to retrieveFolderId, which finds or creates the document by
 * name and records the folder id. setDocumentDS must come before setFolderId for the dataslot's
 * folder to take precedence.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.dms.DSContext;
import com.pelvinor.sbm.dms.DocumentService;
import com.pelvinor.sbm.dms.DocumentServiceFactory;
import com.pelvinor.sbm.dms.svo.Document;
import com.pelvinor.sbm.dms.svo.DocumentFolder;
import com.pelvinor.util.NLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.List;

/**
 * DocLocator is a data slot class that describes the location of the documents
 * associated with a ProcessInstance for a particular DataSlot.
 * 
 * The storage path of the documents is
 * 
 * SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT/appName/instanceId/dsName
 * 
 */

public class DocLocator implements Serializable {
	private String appName = null;
	private String instanceId = null;
	private String dsName = null;
	/**
	 * Repository folder id; uploadDocument fills it after a check-in, and DocumentPurger only
	 * looks up locators where it is non-null.
	 */
	private String folderId = null;
	private DocumentDS documentDS = null;
	/**
	 * flag to determine whether custom location for the document is set through
	 * DocLocator
	 */
	private boolean isCustomPathSet = false;

	/**
	 * Constructor for DocLocator class.
	 */
	public DocLocator() {
		NLog.bsl.debug("DocLocator:");
		NLog.bsl.debug("  constructed w/o initial values");
	}

	/**
	 * Constructor for DocLocator class.
	 */
	public DocLocator(String appName, String instanceId, String dsName) {
		// Guarded so the concatenated debug strings are only built when debug logging is on.
		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("DocLocator:");
			NLog.bsl.debug("  appName=" + appName);
			NLog.bsl.debug("  instanceId=" + instanceId);
			NLog.bsl.debug("  dsName=" + dsName);
		}

		this.appName = appName;
		this.instanceId = instanceId;
		this.dsName = dsName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

    public String getInstanceId() {
        return instanceId;
    }

	public void setDsName( String dsName ) {
		this.dsName = dsName;
	}

	public String getDsName() {
		return dsName;
	}

    /** The folder of a non-null document dataslot takes precedence over the given id. */
    public void setFolderId( String id ) {
        folderId = id;
        // The dataslot's folder replaces the given id only when a non-null-valued DocumentDS is
        // already attached and its folder id is not the very same String object; a DocumentDS
        // attached later does not change an id stored here.
        if ( (documentDS != null) && !documentDS.isNull() && ( id != documentDS.getDataSlotFolderId() ) ) {
            folderId = documentDS.getDataSlotFolderId();
        }
    }

    public String getFolderId() {
        return folderId;
    }

    /**
     * Get the storage path of document
     *
     * @return String storage path
     */
    public String getStoragePath() {
        // Nulls print as "null"; for example, root /docs, appName Orders, instanceId 42 and dsName
        // files give /docs/Orders/42/files, with no bizsite_dataslot_ prefix unlike the
        // directories DocumentAPI uses.
        return SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT +
               "/" + appName + "/" + instanceId + "/" + dsName;
    }

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

                // Starts with Object.toString, so the class name and identity hash precede the
                // field values.
                sb.append(super.toString()).append(" [appName=").append(appName).append(", instanceId=");
                sb.append(instanceId).append(", dsName=").append(dsName).append(", folderID=").append(folderId);
                sb.append(", documentDS=").append(documentDS).append("]");

        return sb.toString();
	}

	/**
	 * Method for puting a local file into document repository
	 */
	public void uploadDocument( File file, String blSid ) {
        NLog.bsl.debug( "DocLocator#uploadDocument has been invoked for '" + getDsName() + "' dataslot file :" + file );
        FileInputStream input = null;
        ByteArrayOutputStream bos = null;
        String folder = null;
        try{
            // The whole file is buffered in memory because both check-in paths take a byte array.
            input = new FileInputStream( file );
            bos = new ByteArrayOutputStream();
            byte[] content = new byte[1024];
            int bytesRead = -1;
            try {
                // read returns -1 only at end of stream, so each pass copies exactly the bytes
                // just read.
                while ( (bytesRead = input.read( content, 0, 1024 )) >= 0 ) {
                    bos.write( content, 0, bytesRead );
                    bos.flush();
                }
            } finally {
                if (bos != null)
                    try{ bos.close(); }catch(Exception e){}
                if (input != null)
                    try{ input.close(); }catch(Exception e){}
            }
        // An attached DocumentDS supplies the folder even when folderId holds another value;
        // folder can still end up null.
        if ( getDocumentDS() != null )
            folder = getDocumentDS().getDataSlotFolderId();
        else
            folder = getFolderId();
        DSContext context = null;
        Session session = null;
        // The session-bound context is used only when an id is given and the session cache still
        // holds it.
        if (blSid != null && ( ( session = BPMPortalSessionManager.self().getSessionFromCache(blSid) ) != null ) )
            context = PortalDocumentService.getDSContext(session);
        else
            context = PortalDocumentService.getDSContext();
        if ( folder != null ) {
            PortalDocumentService.checkInDocument(folder, file.getName(), PortalDocumentService.getDocAttrs(), bos.toByteArray(), context);
            // Recording the folder goes through setFolderId, so the DocumentDS precedence rule
            // applies here too.
            setFolderId( folder );
        } else
            folderId = retrieveFolderId( file.getName(), bos.toByteArray(), context );
        } catch ( Exception ex ) {
            NLog.bsl.error( "DocLocator#uploadDocument for '" + getDsName() + "' dataslot :" , ex );
        }
    }

    /**
     * Opens a PORTALDMS session, replaces the content of the first document whose name equals
     * documentName exactly or creates a new one, and returns the folder id; any Throwable is
     * logged and null returned, and the session is ended whenever a service was obtained.
     */
    private String retrieveFolderId (String documentName, byte[] bytes, DSContext context) throws Exception {
        DocumentFolder folder = null;
        Document document = null;
        DocumentService documentService = null;
        String folderId = null;

        try {
            documentService = DocumentServiceFactory.getInstance( "PORTALDMS" );
            documentService.startSession(context);
            folder = PortalDocumentService.getFolder( documentService, appName, instanceId, dsName, context);
            List<Document> documentList = folder.getDocuments(context);
            boolean isFound = false;
            for (int ix=0; ix < documentList.size(); ix++) {
                document = documentList.get(ix);
                if (document != null && document.getName().equals(documentName)) {
                    document.updateContent(context, bytes);
                    isFound = true;
                    break;
                }
            }
            if (!isFound)
                document = folder.createDocument(context, documentName, bytes);
            folderId = folder.getId();
        } catch (Throwable e) {
            NLog.bsl.errorKey( "DocLocator.retrieveFolderId()", new Object[] { getDsName() }, e );
        } finally {
            if(documentService != null)
                documentService.endSession(context);
        }
        return folderId;
    }

    public void setDocumentDS( DocumentDS value ) {
        documentDS = value;
    }
    public DocumentDS getDocumentDS(){
        return documentDS;
    }

    /**
     * To determine whether custom location for the document is set through DocLocator
     *
     * @return   boolean custom path flag
     */
    public boolean isCustomPathSet() {
        return isCustomPathSet;
    }

    /**
     * Package-private, so only classes in this package can set the flag; DocumentPurger skips
     * locators that have it set.
     */
    void markCustomPathSet(boolean isCustomPathSet) {
        this.isCustomPathSet = isCustomPathSet;
    }
}
