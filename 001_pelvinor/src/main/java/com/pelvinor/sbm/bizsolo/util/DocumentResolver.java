/*
 * Reads process template XML files and caches two maps for each file path, both built from the
 * DOCUMENT dataslots. One maps each dataslot name to the list of its DataValue texts, and the
 * other maps it to its MultiLine text. Both public getters compare the file's modification time
 * with one shared timestamp cache and call createCache, which parses the file once and fills both
 * maps together. Because of this, a refresh triggered by one getter also leaves the other getter's
 * map current. The caches are static, so every instance shares them.
 */
package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentResolver {

    /**
     * ptPath to a HashMap of dataslot name to an ArrayList of DataValue strings.
     */
    private static final HashMap DOC_MAP = new HashMap();

    /**
     * ptPath to a HashMap of dataslot name to MultiLine text; only dataslots whose MultiLine
     * element has content get an entry.
     */
    private static final HashMap MULTILINE_ATTR_MAP = new HashMap();

    /**
     * ptPath to the last modification time seen. Both getters share it, which works only because
     * createCache always rewrites DOC_MAP and MULTILINE_ATTR_MAP together.
     */
    private static final HashMap TIMESTAMP_MAP = new HashMap();

    /** Document dataslot values of the process template, cached per path */
    public HashMap getDocumentNames(String ptPath) throws IOException,
            SAXException {
        File f = new File(ptPath);
        // If the process template hasn't changed we have no need to create the
        // cache
        Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
        // Zero when the path has never been seen. File.lastModified also returns 0 for a missing
        // file, so a missing file is not marked changed; the null map then forces createCache,
        // whose parse fails with an IOException.
        long fileLM = 0;
        if (lastModified != null)
            fileLM = lastModified.longValue();

        boolean refreshCache = false;
        // Example: with 1000 cached and the file now at 2000, 2000 is stored and the cache is
        // rebuilt; the next call sees 2000 equal 2000 and reuses the map.
        if (fileLM != f.lastModified()) {
            TIMESTAMP_MAP.put(ptPath, new Long(f.lastModified()));
            refreshCache = true;
        }
        HashMap result = (HashMap) DOC_MAP.get(ptPath);

        try {
            if (refreshCache || result == null) {
                // createCache stores its maps instead of returning them, so the result is read
                // back from DOC_MAP afterwards.
                createCache(ptPath);
                // Make sure to return fresh instance of the document
                result = (HashMap) DOC_MAP.get(ptPath);
            }
        } catch (IOException ioe) {
            throw ioe;
        } catch (SAXException saxe) {
            throw saxe;
        }
        return result;
    }

    /**
     * Same staleness check as getDocumentNames, but returns the multiline map for the template.
     */
    public HashMap getMultilineAttributes(String ptPath) throws IOException,
            SAXException {
        File f = new File(ptPath);
        // If the process template hasn't changed we have no need to create the
        // cache
        Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
        long fileLM = 0;
        if (lastModified != null)
            fileLM = lastModified.longValue();

        boolean refreshCache = false;
        if (fileLM != f.lastModified()) {
            TIMESTAMP_MAP.put(ptPath, new Long(f.lastModified()));
            refreshCache = true;
        }
        HashMap result = (HashMap) MULTILINE_ATTR_MAP.get(ptPath);

        try {
            if (refreshCache || result == null) {
                createCache(ptPath);
                // Make sure to return fresh instance of the document
                result = (HashMap) MULTILINE_ATTR_MAP.get(ptPath);
            }
        } catch (IOException ioe) {
            throw ioe;
        } catch (SAXException saxe) {
            throw saxe;
        }
        return result;
    }

    /**
     * Parse errors are logged and rethrown with nothing cached, so the next call tries again. An
     * XPath failure is only logged: the maps built so far are still cached under the current
     * timestamp and are not rebuilt until the file changes.
     */
    private void createCache(String ptPath) throws IOException, SAXException {
        Document dom = null;
        try {
            dom = parseProcessTemplate(ptPath);
        } catch (IOException ioe) {
            NLog.bsl.error("Error occurred in processing " + ptPath);
            NLog.bsl.error(ioe.getMessage());
            throw ioe;
        } catch (SAXException saxe) {
            NLog.bsl.error("Error occurred in parsing " + ptPath);
            NLog.bsl.error(saxe.getMessage());
            throw saxe;
        }
        Element root = dom.getDocumentElement();

        HashMap documentMap = new HashMap();
        HashMap multilineAttrMap = new HashMap();
        try {
            Node node = null;
            // Only Dataslot elements that are direct children of the root and have type DOCUMENT
            // are read.
            NodeList dataslots = XPathAPI.selectNodeList(root,
                    "./Dataslot[@type='DOCUMENT']");
            String path = "./DataValue";
            for (int i = 0; i < dataslots.getLength(); ++i) {
                node = dataslots.item(i);
                String name = ((Element) node).getAttribute("name");
                NodeList docs = XPathAPI.selectNodeList(node, path);
                ArrayList docValList = new ArrayList(dataslots.getLength());
                for (int j = 0; j < docs.getLength(); ++j) {
                    // The first child of a DataValue holds its text; an empty DataValue has none
                    // and is left out of the list.
                    Node n = docs.item(j).getFirstChild();
                    if (n != null)
                        docValList.add(n.getNodeValue());
                }
                // A later dataslot with the same name replaces the earlier one's list.
                documentMap.put(name, docValList);
                // multiline attribute
                Node multiline = XPathAPI.selectSingleNode(node,
                        "./MultiLine");
                if (multiline != null && multiline.getFirstChild() != null)
                    multilineAttrMap.put(name, multiline.getFirstChild()
                            .getNodeValue());
            }
        } catch (TransformerException te) {
            NLog.bsl.error(te.getMessage());
        }
        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl.debug("DocumentResolver:");
            NLog.bsl.debug("  ptPath=" + ptPath);
            NLog.bsl.debug("  document map: " + documentMap);
            NLog.bsl.debug("  multiline map: " + multilineAttrMap);
        }
        DOC_MAP.put(ptPath, documentMap);
        MULTILINE_ATTR_MAP.put(ptPath, multilineAttrMap);
    }

    private Document parseProcessTemplate(String ptPath) throws IOException,
            SAXException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        DocumentBuilder b = null;
        try {
            b = f.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        // Every external entity, such as a DTD named in the DOCTYPE, resolves to empty input, so
        // the parser does not read it.
        b.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String url, String string2) {
                // Eliminates the need to have a connection to the internet.
                return new InputSource(new StringReader(""));
            }
        });
        Document document = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(ptPath);
            document = b.parse(in);
        } catch (IOException ioe) {
            throw ioe;
        } catch (SAXException saxe) {
            throw saxe;
        } finally {
            // Closed in finally so the stream is released on both success and parse failure; null
            // when the file could not be opened.
            if (in != null)
                in.close();
        }
        return document;
    }

    /**
     * Command-line entry that prints the document map for the template path given as the first
     * argument.
     */
    public static void main(String[] args) {
        DocumentResolver bmr = new DocumentResolver();
        try {
            System.out.println(bmr.getDocumentNames(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
