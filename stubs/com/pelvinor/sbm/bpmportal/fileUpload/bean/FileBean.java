// Stand-in for the BPM portal's uploaded file: name, size, types, owner keys and content.
package com.pelvinor.sbm.bpmportal.fileUpload.bean;

import java.io.Serializable;

public class FileBean implements Serializable {

    private final String fileName;
    private final long fileSize;
    private final String contentType;
    private final String docType;
    private final String refKey;
    private final String appType;
    private final byte[] content;
    private final String filePath;
    private final String instanceId;

    public FileBean(String fileName, long fileSize, String contentType, String docType, String refKey, String appType,
            byte[] content, String filePath, String instanceId) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.contentType = contentType;
        this.docType = docType;
        this.refKey = refKey;
        this.appType = appType;
        this.content = content;
        this.filePath = filePath;
        this.instanceId = instanceId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDocType() {
        return docType;
    }

    public String getRefKey() {
        return refKey;
    }

    public String getAppType() {
        return appType;
    }

    public byte[] getContent() {
        return content;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getInstanceId() {
        return instanceId;
    }
}
