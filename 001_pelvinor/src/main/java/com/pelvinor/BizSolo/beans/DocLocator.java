package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.util.Session;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.bpmportal.util.BPMPortalSessionManager;
import com.pelvinor.sbm.dms.DSContext;
import com.pelvinor.sbm.dms.DocumentService;
import com.pelvinor.sbm.dms.DocumentServiceFactory;
import com.pelvinor.sbm.dms.svo.DocumentFolder;
import com.pelvinor.util.NLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;

/**
 * This class contains a single reference, an index if you will, to an attached
 * document dataslot, and uploads files into the folder of that dataslot.
 *
 *
 *                 AppName
 *                    +
 *                    |
 *                    +
 *              ProcInstNo(CaseNo)
 *                    +
 *                    |
 *                    +
 *                 DocDSName
 *
 *
 * Documents are located through a {app, procinst, dsname} folder triplet.
 *
 * <br>
 *
 */
public class DocLocator implements Serializable {

    /**
     * Private data members.
     */
    private String appName = null;
    private String instanceId = null;
    private String dsName = null;
    private String folderId = null;
    private com.pelvinor.sbm.bizlogic.server.svo.DocumentDS documentDS = null;
    private boolean isCustomPathSet = false;
    
    /**
     * Public constructor.
     */
    
    public DocLocator() {
		NLog.bsl.debug("DocLocator:");
		NLog.bsl.debug("  constructed w/o initial values");
    }

    /**
     * The folder id and DocumentDS start out null, so the first upload resolves the folder through
     * retrieveFolderId unless one of them is set first.
     */
    public DocLocator(String appName, String instanceId, String docDSName) {
	    if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("DocLocator:");
			NLog.bsl.debug("  appName=" + appName);
			NLog.bsl.debug("  instanceId=" + instanceId);
			NLog.bsl.debug("  dsName=" + docDSName);
	    }
		this.appName = appName;
		this.instanceId = instanceId;
		this.dsName = docDSName;
    }

    /**
     * Set the application name
     */
    public void setAppName (String appName) {
        this.appName = appName;
    }
    
    /**     
     * Get the application name
     */
    public String getAppName () {
        return appName;
    }
  
    /** 
     * Set the instance id
     */
    public void setInstanceId (String instanceId) {
        this.instanceId = instanceId;
    }
  
    /** 
     * Get the instance id
     */
    public String getInstanceId () {
        return instanceId;
    }
  
    /**
     * Set the dataslot name
     */
    public void setDsName (String dsName) {
        this.dsName = dsName;
    }
  
    /** 
     * Get the dataslot name
     */
    public String getDsName () {
        return dsName;
    }
    
    /** 
     * Set the folder id; the folder id of a set DocumentDS takes precedence
     */
    public void setFolderId(String folderId) {
        this.folderId = folderId;
        // When a DocumentDS is attached and not null-valued, its dataslot folder id replaces the
        // value just stored.
        if((documentDS != null) && (!documentDS.isNull()) 
        		&& (folderId != documentDS.getDataSlotFolderId()))
        	this.folderId = documentDS.getDataSlotFolderId();
    }
  
    
    /**
     * Get the FolderId
     */
    public String getFolderId () {
        return folderId;
    }

    /**
     * Return BizSoloCfgParam SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT + "/" +
     * appName + "/" + instanceId + "/" + docdsName
     * 
     * @return the storage path
     */
    public String getStoragePath () {
        // Example: with root R, app "A", instance "7" and dataslot "D" this gives "R/A/7/D". Null
        // parts appear as the text "null".
        return SBMConf.SBM_DOCSERVICE_FILESERVICE_DOCUMENTROOT
                + "/" + appName + "/" + instanceId + "/" + dsName;
    }

    /**
     * Testing purposes.
     */
    public String toString () {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(super.toString()).append(" [");
        strBuff.append("appName=").append(appName);
        strBuff.append(", instanceId=").append(instanceId);
        strBuff.append(", dsName=").append(dsName);
        strBuff.append(", folderID=").append(folderId);
        strBuff.append(", documentDS=").append(documentDS);
        strBuff.append("]");
        return strBuff.toString();
    }

    /**
     * Reads the given file and checks it into the folder of this dataslot
     * through the DocumentService API. If no folder id is known yet, the
     * folder is retrieved and the file stored in it. Failures are logged.
     */
    public void uploadDocument (File file, String sessionID) {
        // The whole file is buffered in memory before check-in. Every exception is logged and not
        // thrown, so callers cannot tell whether the upload succeeded.
        NLog.bsl.debug("DocLocator#uploadDocument has been invoked for " +
                "'" + this.getDsName() + "' dataslot file :" + file);

        FileInputStream fin = null;
        ByteArrayOutputStream baoutStream = null;

        try {
            /* get the stream from the file */
            fin = new FileInputStream(file);

            /* create a byte stream out of the file stream to upload */
            baoutStream = new ByteArrayOutputStream();

            /* Put the filestream contents into outByteStream
               to be uploaded to the server */
            byte[] buf = new byte[1024];
            int read = -1;
            try {
                do {
                    // Reads at most 1024 bytes per pass. A negative count marks end of stream and
                    // ends the loop.
                    read = fin.read(buf, 0, 1024);
                    if (read < 0) { break;	}
                    baoutStream.write(buf, 0, read);
                    baoutStream.flush();
                } while(true);
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // buffered bytes during check-in below.
                if (baoutStream != null) {
                    try {
                        baoutStream.close(); 
                    } 
                    catch(Exception e1) {}
                }
                if (fin != null) {
                    try {
                        fin.close();
                    } catch(Exception e2) {}
                }
            }

            String path = null;
            // An attached DocumentDS wins over folderId even when its folder id is null. In that
            // case the folder is resolved through retrieveFolderId.
            if (getDocumentDS() != null) {
            	path = getDocumentDS().getDataSlotFolderId();
            } else {
              path = getFolderId();
            }

			DSContext dsContext = null;
			Session sessi = null;
			// Uses the context of the cached portal session when the id maps to one, otherwise the
			// default context.
			if (sessionID != null && (sessi = 
					BPMPortalSessionManager.self()
					.getSessionFromCache(sessionID)) != null) {
				dsContext = PortalDocumentService.getDSContext(sessi);
			} else {
				dsContext = PortalDocumentService.getDSContext();
			}

			/* Check In the attached file to the file server here */
        	if(path != null) {
                /* If the path is not null, check the document into that folder */
                PortalDocumentService.checkInDocument(
                            path, file.getName(), PortalDocumentService.getDocAttrs(),
                            baoutStream.toByteArray(),
                            dsContext);
                // Goes through setFolderId so that a DocumentDS folder id still takes precedence.
                setFolderId(path);
            } else{
                /* If the path is null, retrieve it *and* store the file */
                folderId = retrieveFolderId(file.getName(), 
                                           baoutStream.toByteArray(), dsContext);
            }
        } catch(Exception e) {
	         NLog.bsl.error("DocLocator#uploadDocument for '" +
		                  this.getDsName() + "' dataslot :", e);
        }
    }

    /**
	 * Stores the document in the folder of this dataslot and returns the id
	 * of that folder, or null if this fails.
	 * 
	 * @param filename
	 * @param bytes
	 */
    private String retrieveFolderId(String filename, byte[] bytes, DSContext dsContext) throws Exception{
        // Any Throwable is logged and swallowed, and null is returned. The session started here is
        // always ended in finally.
        String  folderId = null;
        
        DocumentService docService  = null;

        try {
            docService = DocumentServiceFactory.getInstance("PORTALDMS");
            docService.startSession(dsContext);
            
            DocumentFolder docFolder = PortalDocumentService.getFolder(docService, appName, instanceId,
            		dsName, dsContext);
            
            // The document is created before the id is read, so a non-null result means the
            // document was stored.
            docFolder.createDocument(dsContext, filename, bytes);
            folderId = docFolder.getId();
        } catch(Throwable t) {
            NLog.bsl.errorKey("DocLocator.retrieveFolderId()",
			                       new Object[] {getDsName()}, t);
        } finally {
        	docService.endSession(dsContext);
        }

        return folderId;
    }

    public void setDocumentDS(com.pelvinor.sbm.bizlogic.server.svo.DocumentDS docDS) {
        this.documentDS = docDS;
    }
    
    public com.pelvinor.sbm.bizlogic.server.svo.DocumentDS getDocumentDS() {
        return this.documentDS;
    }
    
    public boolean isCustomPathSet() {
        return this.isCustomPathSet;
    }
    
    /**
     * Package-private, so only classes in this package can change the flag.
     */
    void markCustomPathSet(boolean isPathSet) {
        this.isCustomPathSet = isPathSet;
    }
}
