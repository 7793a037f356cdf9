// Stand-in for the BPM portal's document receiver: the servlet BizSite.DocReceiver, which stores the files of a
// multipart POST to .../BizSite.DocReceiver/pt=<hex>/pi=<hex>/ds=bizsite_dataslot_<hex>[/doc=<hex>] in the
// dataslot's folder of the document service (answering "DONE") and hands the dataslot's value to the caller's HTTP
// session (with ?docType=XML the file is the new XML value of the dataslot, kept in the session's caches instead);
// and the per HTTP session caches of the XML and document dataslot values being edited (in memory).
package com.pelvinor.sbm.bpmportal.bizsite.doclets;

import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.sbm.bizlogic.server.svo.DocumentDS;
import com.pelvinor.sbm.bizlogic.server.svo.XML;
import com.pelvinor.sbm.bpmportal.fileUpload.bean.FileBean;
import com.pelvinor.sbm.bpmportal.fileUpload.service.FileManager;
import com.pelvinor.sbm.bpmportal.service.PortalDocumentService;
import com.pelvinor.sbm.dms.DSContext;
import com.pelvinor.sbm.dms.DocumentServiceFactory;
import com.pelvinor.sbm.dms.svo.DocumentFolder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public class DocReceiver extends HttpServlet {

    private static final Map<String, XML> XMLS = new ConcurrentHashMap<String, XML>();
    private static final Map<String, XMLObject> BIZSOLO_XMLS = new ConcurrentHashMap<String, XMLObject>();
    private static final Map<String, DocumentDS> DOCUMENTS = new ConcurrentHashMap<String, DocumentDS>();

    /** Stores the uploaded files (parts with a file name) in the dataslot's folder. */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        DocPath path = DocPath.of(req.getPathInfo(), true, resp);
        if (path == null)
            return;
        if ("XML".equals(req.getParameter("docType"))) {
            receiveXML(req, resp, path);
            return;
        }
        DSContext context = PortalDocumentService.getDSContext();
        DocumentFolder folder = DocumentServiceFactory.getInstance("PORTALDMS").createFolderHierarchy(context, path.folderId());
        int count = 0;
        for (Part part : req.getParts()) {
            String name = part.getSubmittedFileName();
            if (name == null || name.length() == 0)
                continue;
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            try (InputStream in = part.getInputStream()) {
                folder.createDocument(context, name, in.readAllBytes());
            }
            count++;
        }
        if (count == 0) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No file sent");
            return;
        }
        HttpSession session = req.getSession(false);
        if (session != null)
            addDocumentDSToCache(session.getId(), path.ds, PortalDocumentService.getDocumentDS(path.folderId(), path.ds, context));
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().println("DONE");
    }

    /** The XML file sent becomes the XML value of the dataslot in the session's caches (the last part sent counts). */
    private void receiveXML(HttpServletRequest req, HttpServletResponse resp, DocPath path) throws ServletException, IOException {
        HttpSession session = req.getSession(false);
        if (session == null) {
            resp.sendError(HttpServletResponse.SC_FORBIDDEN, "No session");
            return;
        }
        XMLObject xml = null;
        for (Part part : req.getParts()) {
            String name = part.getSubmittedFileName();
            if (name == null || name.length() == 0)
                continue;
            byte[] content;
            try (InputStream in = part.getInputStream()) {
                content = in.readAllBytes();
            }
            xml = new XMLObject(0L);
            xml.setDocName(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1));
            xml.setContent(new String(content, StandardCharsets.UTF_8));
            FileManager.addFile(session.getId(), path.ds, new FileBean(xml.getDocName(), content.length, "XML", "XML", path.ds,
                    "BIZSOLO", content, null, path.pi));
        }
        if (xml == null) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "No file sent");
            return;
        }
        addBizSoloXMLToCache(session.getId(), path.ds, xml);
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().println("DONE");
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
