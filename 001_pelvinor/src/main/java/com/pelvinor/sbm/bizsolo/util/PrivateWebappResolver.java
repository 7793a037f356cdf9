/*
 * Finds the template file of the private web application that performs a given workstep of a
 * process template. getPath compares the file's modification time with a static timestamp cache.
 * When the file changed or was never read, it rebuilds the workstep-to-webapp map through
 * createCache. It then builds the webapp template path from the directory that precedes
 * processtemplates. Both caches are static and shared by all instances.
 */
package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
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

public class PrivateWebappResolver {

    // workstep name -> private webapp name, per process template path
    private static final HashMap PW_MAP = new HashMap();

    /**
     * ptPath to the last modification time seen, used to decide when PW_MAP must be rebuilt.
     */
    private static final HashMap TIMESTAMP_MAP = new HashMap();

    public String getPath(String ptPath, String wsName) throws IOException,
            SAXException {
        File f = new File(ptPath);
        // If the process template hasn't changed we have no need to create the cache
        Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
        // Zero for an unseen path; File.lastModified also returns 0 for a missing file, and the
        // null map then sends it to createCache, where opening the file fails.
        long fileLM = 0;
        if (lastModified != null)
            fileLM = lastModified.longValue();
        boolean refreshCache = false;
        if (fileLM != f.lastModified()) {
            TIMESTAMP_MAP.put(ptPath, new Long(f.lastModified()));
            refreshCache = true;
        }
        HashMap result = (HashMap) PW_MAP.get(ptPath);
        try {
            if (refreshCache || result == null) {
                // createCache returns the map it stores, so no second lookup is needed.
                result = createCache(ptPath);
            }
        } catch (IOException ioe) {
            throw ioe;
        } catch (SAXException saxe) {
            throw saxe;
        }
        String privateWebapp = (String) result.get(wsName);
        // A workstep without a private webapp entry makes getPath return null.
        if (privateWebapp == null)
            return null;
        // base directory preceding the process templates folder
        String wwPath = ptPath.substring(0, ptPath
                .indexOf("processtemplates"));
        // template of the private webapp: webapp/<name>/WEB-INF/template/<name>.xml
        String privateWebappPath = wwPath + "webapp/"
                + privateWebapp + "/WEB-INF/template/" + privateWebapp
                + ".xml";
        // Example: ptPath /srv/ww/processtemplates/Order.xml with wsName Approve mapped to
        // OrderApp gives /srv/ww/webapp/OrderApp/WEB-INF/template/OrderApp.xml. ptPath must
        // contain "processtemplates", otherwise indexOf returns -1 and substring throws.
        return privateWebappPath;
    }

    /**
     * Parse errors are logged and rethrown with nothing cached. An XPath error is only logged, and
     * the map found so far is still cached and returned.
     */
    private HashMap createCache(String ptPath) throws IOException, SAXException {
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

        HashMap privateWebappMap = new HashMap();

        try {
            Node node = null;
            // retrieve the PerformingApp elements of the worksteps with type WEBAPP.PRIVATE
            NodeList worksteps = XPathAPI.selectNodeList(root, "./AtomicWS/PerformingApp[@type='WEBAPP.PRIVATE']");
            // PerformingApp must be a direct child of an AtomicWS that is itself a direct child of
            // the root; when workstep names repeat, the last one wins.
            for (int i = 0; i < worksteps.getLength(); ++i) {
                node = worksteps.item(i);
                // The first child of PerformingApp carries the webapp name as text; an empty
                // element has none, and its workstep is skipped.
                Node webapp = node.getFirstChild();
                if (webapp != null) {
                    String value = webapp.getNodeValue();
                    // name of the enclosing workstep
                    String workstepName = ((Element) node.getParentNode())
                            .getAttribute("name");
                    // key is the workstep name, value the private webapp name
                    privateWebappMap.put(workstepName, value);
                }
            }
        } catch (TransformerException te) {
            NLog.bsl.error(te.getMessage());
        }
        if (NLog.bsl.isDebugEnabled()) {
            NLog.bsl.debug("PerformerResolver:");
            NLog.bsl.debug("  ptPath=" + ptPath);
            NLog.bsl.debug("  private webapp map: " + privateWebappMap);
        }
        PW_MAP.put(ptPath, privateWebappMap);
        return privateWebappMap;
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
        // Opened before the try, so a missing file throws from here, and the finally close runs
        // only once the stream exists.
        FileInputStream in = new FileInputStream(ptPath);
        try {
            document = b.parse(in);
        } catch (IOException ioe) {
            throw ioe;
        } catch (SAXException saxe) {
            throw saxe;
        } finally {
            in.close();
        }
        return document;
    }

    /**
     * Command-line entry that prints the resolved path for the template path in the first argument
     * and the workstep name in the second.
     */
    public static void main(String[] args) {
        PrivateWebappResolver bmr = new PrivateWebappResolver();
        try {
            System.out.println(bmr.getPath(args[0], args[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
