// Stand-in for the BPM platform's XPath helper: evaluates and updates through javax.xml.xpath.
package com.pelvinor.sbm.util.jax;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtil {

    private XPathUtil() {
    }

    /** The string value of the expression on the node; namespaces and variables may be null. */
    public static String evaluateToString(Node node, String expression, NamespaceContext namespaces,
            XPathVariableResolver variables) throws XPathExpressionException {
        return xpath(namespaces, variables).evaluate(expression, node);
    }

    /**
     * Sets the text of every element (or the value of every attribute) the expression selects and
     * returns the document; an expression selecting nothing is an error.
     */
    public static Document setNodeValue(Document document, String expression, String value, NamespaceContext namespaces,
            XPathVariableResolver variables) throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath(namespaces, variables).evaluate(expression, document, XPathConstants.NODESET);
        if (nodes.getLength() == 0)
            throw new XPathExpressionException("No node found for " + expression);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
                n.setTextContent(value);
            else
                n.setNodeValue(value);
        }
        return document;
    }

    private static XPath xpath(NamespaceContext namespaces, XPathVariableResolver variables) {
        XPath xpath = XPathFactory.newDefaultInstance().newXPath();
        if (namespaces != null)
            xpath.setNamespaceContext(namespaces);
        if (variables != null)
            xpath.setXPathVariableResolver(variables);
        return xpath;
    }
}
