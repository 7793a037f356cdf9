// Stand-in for the BPM portal's document receiver: per HTTP session caches of the XML and document dataslot values
// being edited (in memory).
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.server.svo.XML;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocReceiver {

    private static final Map<String, XML> XMLS = new ConcurrentHashMap<String, XML>();
    private static final Map<String, XMLObject> BIZSOLO_XMLS = new ConcurrentHashMap<String, XMLObject>();
    private static final Map<String, DocumentDS> DOCUMENTS = new ConcurrentHashMap<String, DocumentDS>();

    private DocReceiver() {
    }

    private static String key(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts)
            sb.append(p).append('\u0000');
        return sb.toString();
    }

    private static <V> void putOrRemove(Map<String, V> map, String key, V value) {
        if (value == null)
            map.remove(key);
        else
            map.put(key, value);
    }

    public static void addXMLToCache(String sessionId, String instanceId, String dsName, XML xml) {
        putOrRemove(XMLS, key(sessionId, instanceId, dsName), xml);
    }

    public static XML getXmlFromCache(String sessionId, String instanceId, String dsName) {
        return XMLS.get(key(sessionId, instanceId, dsName));
    }

    public static void removeXmlFromCache(String sessionId, String instanceId, String dsName) {
        XMLS.remove(key(sessionId, instanceId, dsName));
    }

    /** Drops the cached XML values of all dataslots of the process instance. */
    public static void removeXmlFromCache(String sessionId, String instanceId) {
        String prefix = key(sessionId, instanceId);
        XMLS.keySet().removeIf(k -> k.startsWith(prefix));
    }

    public static void addBizSoloXMLToCache(String sessionId, String dsName, XMLObject xml) {
        putOrRemove(BIZSOLO_XMLS, key(sessionId, dsName), xml);
    }

    public static XMLObject getBizSoloXMLFromCache(String sessionId, String dsName) {
        return BIZSOLO_XMLS.get(key(sessionId, dsName));
    }

    public static void removeBizSoloXmlFromCache(String sessionId, String dsName) {
        BIZSOLO_XMLS.remove(key(sessionId, dsName));
    }

    public static void addDocumentDSToCache(String sessionId, String dsName, DocumentDS documentDS) {
        putOrRemove(DOCUMENTS, key(sessionId, dsName), documentDS);
    }

    public static DocumentDS getDocumentValue(String sessionId, String dsName) {
        return DOCUMENTS.get(key(sessionId, dsName));
    }
}
