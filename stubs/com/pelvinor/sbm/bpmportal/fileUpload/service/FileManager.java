// Stand-in for the BPM portal's store of files uploaded in a session (in memory, by session id and key).
package com.pelvinor.sbm.bpmportal.fileUpload.service;

import com.pelvinor.sbm.bpmportal.fileUpload.bean.FileBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {

    private static final Map<String, Map<String, FileBean>> FILES = new ConcurrentHashMap<String, Map<String, FileBean>>();

    private FileManager() {
    }

    public static void addFile(String sessionId, String key, FileBean file) {
        if (sessionId == null || key == null || file == null)
            return;
        FILES.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<String, FileBean>()).put(key, file);
    }

    /** Drops the files of the session with the given application type and document type. */
    public static void remove(String appType, String docType, String sessionId) {
        Map<String, FileBean> m = sessionId == null ? null : FILES.get(sessionId);
        if (m == null)
            return;
        m.values().removeIf(f -> (appType == null || appType.equals(f.getAppType()))
                && (docType == null || docType.equals(f.getDocType())));
        if (m.isEmpty())
            FILES.remove(sessionId);
    }
}
