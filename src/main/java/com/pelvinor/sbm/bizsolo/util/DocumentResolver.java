/*
 * Reads a process template XML file and caches two maps per file path, built from its DOCUMENT
 * data slots. One maps each slot name to the list of its DataValue texts, the other maps it to its
 * MultiLine text. Both getters compare the file's current modification time with the one stored in
 * TIMESTAMP_MAP, and call createCache when it differs or when their map is missing. createCache
 * parses the file through parseProcessTemplate and replaces both maps together. Because the
 * timestamp entry is shared, a rebuild triggered by either getter also refreshes the other
 * getter's map.
 */
package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Resolves process template document variables from a given process template.
 */
public class DocumentResolver {
  /** Maps a process template path to a Map instance. */
  private static final Map DOC_MAP = new HashMap();
  /** Maps a process template path to a Map instance. */
  private static final Map MULTILINE_ATTR_MAP = new HashMap();
  /** Maps a process template path to a timestamp. */
  private static final Map TIMESTAMP_MAP = new HashMap();

  /**
   * Returns process template document variables and their values from a given process
   * template. The returned map consists of following key/value pairs. <ul>
   * <li> key:String -- the document name
   * <li> value:List -- a list of one or more strings storing each document value.
   * </ul>
   * @param ptPath the absolute path to a process template file
   * @return A Map instance.
   */
  public Map getDocumentNames(String ptPath) throws IOException, SAXException {
    File file = new File(ptPath);
    // An unseen path counts as timestamp 0. For example, a file modified at 5000 gives 0 != 5000,
    // so 5000 is stored and the cache rebuilt; a later call with the file unchanged finds 5000 ==
    // 5000 and reuses the map.
    Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
    long timestamp = (lastModified != null) ? lastModified.longValue() : 0;
    boolean rebuild = false;
    if (timestamp != file.lastModified()) {
      TIMESTAMP_MAP.put(ptPath, new Long(file.lastModified()));
      rebuild = true;
    }
    Map map = (HashMap) DOC_MAP.get(ptPath);
    if (rebuild || map == null) {
      try {
        createCache(ptPath);
        // Read back from DOC_MAP because createCache stores its maps rather than returning them.
        map = (HashMap) DOC_MAP.get(ptPath);
      } catch (IOException e) {
        throw e;
      } catch (SAXException e) {
        throw e;
      }
    }
    return map;
  } 

  public Map getMultilineAttributes(String ptPath) throws IOException, SAXException {
    File file = new File(ptPath);
    Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
    long timestamp = (lastModified != null) ? lastModified.longValue() : 0;
    boolean rebuild = false;
    // This uses the same TIMESTAMP_MAP entry as getDocumentNames, so if that method already
    // recorded the current time, only a missing map causes a rebuild here.
    if (timestamp != file.lastModified()) {
      TIMESTAMP_MAP.put(ptPath, new Long(file.lastModified()));
      rebuild = true;
    }
    Map map = (HashMap) MULTILINE_ATTR_MAP.get(ptPath);
    if (rebuild || map == null) {
      try {
        createCache(ptPath);
        map = (HashMap) MULTILINE_ATTR_MAP.get(ptPath);
      } catch (IOException e) {
        throw e;
      } catch (SAXException e) {
        throw e;
      }
    }
    return map;
  } 

  private void createCache(String ptPath) throws IOException, SAXException {
    Document doc = null;
    try {
      doc = parseProcessTemplate(ptPath);    
    } catch (IOException e) {
      NLog.bsl.error("Error occurred in processing " + ptPath);
      NLog.bsl.error(e.getMessage());
      throw e;
    } catch (SAXException e) {
      NLog.bsl.error("Error occurred in parsing " + ptPath);
      NLog.bsl.error(e.getMessage());
      throw e;
    }
    Element root = doc.getDocumentElement();
    Map map = new HashMap();
    Map multilineAttrMap = new HashMap();
    try {
      NodeList list = null;
      // Only direct Dataslot children of the root with type DOCUMENT are read. For example,
      // <Dataslot name="contract"
      // type="DOCUMENT"><DataValue>a.pdf</DataValue><DataValue/></Dataslot> yields contract ->
      // [a.pdf]; the empty DataValue is skipped because it has no child node.
      String exp = "./Dataslot[@type='DOCUMENT']";
      list = XPathAPI.selectNodeList(root, exp);
      exp = "./DataValue";
      for (int i = 0; i < list.getLength(); i++) {
        Node node = list.item(i);
        String dsName = ((Element) node).getAttribute("name");
        NodeList dvList = XPathAPI.selectNodeList(node, exp);
        List al = new ArrayList(list.getLength());
        for (int j = 0; j < dvList.getLength(); j++) {
          Node dvNode = dvList.item(j);
          Node child = dvNode.getFirstChild();
          if (child != null) {
            al.add(child.getNodeValue());
          }
        }
        // A repeated slot name overwrites the earlier slot's list.
        map.put(dsName, al);

        //added for multiline attrib
        Node multilineNode = XPathAPI.selectSingleNode(node, "./MultiLine");
        // A slot with no MultiLine element, or an empty one, gets no entry in the multiline map.
        if (multilineNode != null && multilineNode.getFirstChild() != null) {
          multilineAttrMap.put(dsName,  multilineNode.getFirstChild().getNodeValue());
        }
        
      }
    } catch (TransformerException e) {
      // An XPath failure is logged and not rethrown, so the slots collected before it are still
      // cached.
      NLog.bsl.error(e.getMessage());
    } 
    if (NLog.bsl.isDebugEnabled()) {
      NLog.bsl.debug("DocumentResolver:");
      NLog.bsl.debug("  ptPath=" + ptPath);
      NLog.bsl.debug("  document map: " + map);
      NLog.bsl.debug("  multiline map: " + multilineAttrMap);
    }
    // Stored only after the whole template is processed; a read or parse failure above leaves the
    // previous maps in place.
    DOC_MAP.put(ptPath, map);
    MULTILINE_ATTR_MAP.put(ptPath, multilineAttrMap);
  } 

  private Document parseProcessTemplate(String ptPath) throws IOException, SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = null;
    Document document = null;
    try {
      builder = factory.newDocumentBuilder();
      // use an empty string reader to ignore DTD
      builder.setEntityResolver(new EntityResolver() {
        // Every external entity, whatever its public or system id, resolves to empty input, so the
        // parser does not open referenced DTD files.
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        } 
      });
      // try-with-resources closes the stream whether parsing succeeds or throws.
      try (InputStream is = new FileInputStream(ptPath)) {
        document = builder.parse(is);
      }
    } catch (ParserConfigurationException e) {
      // A builder configuration failure is only logged, and the method then returns null.
      NLog.bsl.error("Error occurred creating DocumentBuilder, context(DocumentResolver.parseProcessTemplate(S))", e);
    } catch (IOException e) {
      throw e;
    } catch (SAXException e) {
      throw e;
    } 
    return document;
  } 

  /**
   * Prints the document-name map for the template path given as the first argument.
   */
  public static void main(String[] args) throws Exception {
    DocumentResolver dr = new DocumentResolver();
    System.out.println(dr.getDocumentNames(args[0]));
  } 
}
