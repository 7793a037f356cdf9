package com.pelvinor.BizSolo.Server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Class to parse XML files or InputStreams.
 */
public class XMLReader {

  /**
   * Parse an XML file in the specified encoding and return the document object
   * model.
   * 
   * @param file
   *          the XML file path
   * @param encoding
   *          the file encoding
   * @return the <code>org.w3c.dom.Document</code> object
   * @throws Exception
   *           if an error occurs
   */
  public Document parse(String file, String encoding) throws Exception {
    FileInputStream input = new FileInputStream(file);
    Document document = parse(input, encoding);
    // Close failures are swallowed because the document is already built; such a failure never
    // replaces the parse result.
    try {
      if (null != input) {
        input.close();
      }
    } catch (IOException e) {
    }
    return document;
  }

  /**
   * Parse an XML input stream in the specified encoding and return the document
   * object model.
   * 
   * @param input
   *          the XML input stream
   * @param encoding
   *          the file encoding
   * @return the <code>org.w3c.dom.Document</code> object
   * @throws Exception
   *           if an error occurs
   */
  public Document parse(InputStream input, String encoding) throws Exception {

    // Instantiate error handler.
    XMLErrors errors = new XMLErrors();

    // Instantiate the document builder factory.
    DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();

    // Create the document builder and set error handler.
    DocumentBuilder dBuilder = null;

    // A new factory and builder are made on every call, so each parse gets its own XMLErrors
    // handler and entity resolver.
    dBuilder = dFactory.newDocumentBuilder();
    // Errors and warnings from this parse are reported to this XMLErrors instance.
    dBuilder.setErrorHandler(errors);

    // External entities are resolved to empty content.
    EntityResolver resolver = new EntityResolver() {

      /**
       * @see org.xml.sax.EntityResolver#resolveEntity(String,
       *      java.lang.String)
       */
      public org.xml.sax.InputSource resolveEntity(String publicId,
          String systemId) {
        // Every external entity, including an external DTD subset, is read as empty input, so no
        // file or URL named in the document is opened.
        return new org.xml.sax.InputSource(new StringReader(""));
      }
    };

    dBuilder.setEntityResolver(resolver);

    // Create the input source and set an empty system id.
    InputSource inputSource = new InputSource(input);

    inputSource.setSystemId("");

    // Parse the input source and create the DOM tree.
    Document document = null;

    // Parse failures propagate to the caller as exceptions.
    document = dBuilder.parse(inputSource);

    // Everything is in order, return the document tree.
    return document;
  }

  /**
   * Get the first child by tag name with converted value.
   * 
   * @param node
   *          Node to look-at
   * @param tag
   *          tag name
   * @return node value
   */
  public String getValue(Node node, String tag) {
    // Only the first child with this exact tag name is read; null is returned when no child
    // matches.
    NodeList list = getChildNodesByName(node, tag);

    // Return converted value
    if (list.getLength() > 0)
      return (getValue(list.item(0)));
    else
      return (null);
  } // End method getValue(2 parm).

  /**
   * Get value of attribute 'attr' of node
   * 
   * @param node
   * @param attr
   *          the attrubute
   * @return value of the atribute
   */
  public String getAttrValue(Node node, String attr) {
    // A null node, a null attribute name and a node without attributes, such as a text node, each
    // log their own error code and return null. An absent attribute returns null without logging.
    if (node == null) {
      BizSoloLog.log("BizSolo_ERR_033");
      return null;
    }

    if (attr == null) {
      BizSoloLog.log("BizSolo_ERR_034");
      return null;
    }

    NamedNodeMap nodeList = node.getAttributes();
    if (nodeList == null) {
      BizSoloLog.log("BizSolo_ERR_035", node.getNodeName());
      return null;
    }

    Node aNode = nodeList.getNamedItem(attr);
    if (aNode == null) {
      return null;
    }
    return aNode.getNodeValue();
  } // End method getAttrValue.

  /**
   * Get the value of the supplied node.
   * 
   * @param node
   *          Node to look-at
   * @return node value
   */
  public String getValue(Node node) {
    // Get the first child nodes of the supplied node. This is text.
    NodeList list = ((Element) node).getChildNodes();
    // See if there's anything there.
    if (list.getLength() > 0)
      // Return the trimmed value of the first child.
      return (list.item(0).getNodeValue().trim());
    else
      // nowhere to go
      return (null);
  } // End method getValue(1 parm).

  /**
   * Get all the children of the supplied node with the specified name. Return
   * them in a <code>NodeList</code>. Returns null if the node or its children
   * are null.
   * 
   * @param node
   *          Node to look-at
   * @param name
   *          name of children to return
   * @return children nodes
   */
  public NodeList getChildNodesByName(Node node, String name) {
    // Returns null only for a null node or child list; otherwise a list, possibly empty, of direct
    // children whose name equals name exactly, in document order.
    if (node == null)
      return (null);
    NodeList list = node.getChildNodes();
    if (list == null)
      return (null);

    MyNodeListImpl mList = new MyNodeListImpl();

    // Iterate over all the children of the supplied node.
    for (int i = 0; i < list.getLength(); i++) {
      // Get the next child and check to see if it's what you're looking for.
      if (name.equals(list.item(i).getNodeName()) == true)
        mList.addNode(list.item(i));
    } // End for i.

    // Return children that match list. May be nothing.
    return (mList);
  } // End method getChildNodesByName.

  /**
   * Get the first child node
   * 
   * @param node
   * @param name
   *          child node name
   * @return first child node found
   */
  public Node getFirstChildNode(Node node, String name) {
    // Searches direct children only and returns the first one whose name equals name exactly, or
    // null when none does.
    if (node == null)
      return (null);

    NodeList list = node.getChildNodes();
    if (list == null)
      return (null);

    // Iterate over all the children of the supplied node.
    for (int i = 0; i < list.getLength(); i++) {
      // Get the next child and check to see if it's what you're looking for.
      if (name.equals(list.item(i).getNodeName()) == true)
        return (list.item(i));
    } // End for i.

    return (null); // nothing found
  } // End method getFirstChildNode.

} // End class XMLReader.
