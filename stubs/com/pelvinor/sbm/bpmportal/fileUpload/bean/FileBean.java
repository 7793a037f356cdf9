// Stand-in for the BPM portal's uploaded file (its application and document types are read).
package com.pelvinor.sbm.bpmportal.fileUpload.bean;

import java.io.Serializable;

public class FileBean implements Serializable {

    private final String docType;
    private final String appType;

    public FileBean(String fileName, long fileSize, String contentType, String docType, String refKey, String appType,
            byte[] content, String filePath, String instanceId) {
        this.docType = docType;
        this.appType = appType;
    }

    public String getDocType() {
        return docType;
    }

    public String getAppType() {
        return appType;
    }
}
