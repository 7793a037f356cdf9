/*
 * Parses XML from a file or a stream into a DOM document and offers helpers that read child
 * elements, attribute values and text from the resulting nodes. The file overload opens a stream,
 * hands it to the stream overload and then closes it. The stream overload installs an XMLErrors
 * handler and an entity resolver that answers every external entity with empty content, so DTDs
 * and external entities are not fetched. The node helpers match child names exactly and return
 * null when nothing matches.
 */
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

public class XMLReader {

    //parse with file
    public Document parse(String filename, String DTDFile) throws Exception {
        // An IOException while closing is ignored, and the parsed document is still returned.
        FileInputStream is = new FileInputStream(filename);
        Document doc = parse(is, DTDFile);
        try {
            if (null != is)
                is.close();
        } catch (IOException ioe) {}
        return doc;
    }

    //parse with buffer
    public Document parse(InputStream is, String DTDFile) throws Exception {
        XMLErrors errors = new XMLErrors();
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        docBuilder.setErrorHandler(errors);
        // external entities and DTDs resolve to empty content
        docBuilder.setEntityResolver(new EntityResolver()
        {
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
        InputSource source = new InputSource(is);
        source.setSystemId("");
        Document doc = docBuilder.parse(source);

        return doc;
    }


    /**
     * Returns the trimmed text of the first child element with this name, or null when no child
     * matches.
     */
    public String getValue(Node node, String name) {
        NodeList nodelist = getChildNodesByName(node, name);
        if (nodelist.getLength() > 0) {
            Node node2 = nodelist.item(0);
            return getValue(node2);
        }
        return null;
    }

    /**
     * A null node, null attribute name, or a node with no attribute map (anything but an element)
     * logs a coded error and returns null. A missing attribute returns null without logging.
     */
    public String getAttrValue(Node node,String attr) {
        if(node == null) {
            BizSoloLog.log("BizSolo_ERR_033");
            return null;
        }
        if(attr == null) {
            BizSoloLog.log("BizSolo_ERR_034");
            return null;
        }
        NamedNodeMap nnm = node.getAttributes();
        if(nnm == null) {
            BizSoloLog.log("BizSolo_ERR_035", node.getNodeName());
            return null;
        }
        Node n = nnm.getNamedItem(attr);
        if(n == null)
            return null;
        return n.getNodeValue();
    }

	/**
	 * The node is cast to Element, and only its first child's value is read and trimmed, so "<a> x
	 * </a>" gives "x". A node with no children gives null.
	 */
	public String getValue(Node node) {
		Element element = (Element) node;
		NodeList nodelist = element.getChildNodes();
		if (nodelist.getLength()>0)
			return nodelist.item(0).getNodeValue().trim();
		else return null;
	}

    /**
     * Collects direct children whose node name equals the given name exactly (case-sensitive),
     * keeping document order. Grandchildren are not searched, and a node with no match gives an
     * empty list.
     */
    public NodeList getChildNodesByName(Node node, String name)
    {
        if(node==null)
            return null;


        NodeList mynodelist = node.getChildNodes();
        if(mynodelist==null)
            return null;

        MyNodeListImpl mylist = new MyNodeListImpl();
        for (int i=0; i<mynodelist.getLength(); i++) {
            if (name.equals(mynodelist.item(i).getNodeName())) {
                mylist.addNode(mynodelist.item(i));
            }
        }
        return mylist;
    }
    /**
     * Same exact name match as above, but stops at the first matching direct child and returns it,
     * or null.
     */
    public Node getFirstChildNode(Node node, String name)
    {
		if(node==null) return null;
        NodeList mynodelist = node.getChildNodes();
		if(mynodelist==null) return null;

		for (int i=0; i<mynodelist.getLength(); i++) {
            if (name.equals(mynodelist.item(i).getNodeName())) {
                return mynodelist.item(i);
            }
        }
		return null;
    }
}
