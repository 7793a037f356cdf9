// Stand-in for the platform's web service invoker: reads a WSDL 1.1 document (messages, port types, SOAP
// bindings and addresses) and sends an operation call as a SOAP 1.1 request over HttpURLConnection.
package com.pelvinor.webservice.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLUtil {

    static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final Map<String, Document> CACHE = new ConcurrentHashMap<String, Document>();

    private final Document wsdl;
    private final String targetNamespace;

    /** Reads the WSDL at the URL; with cache, a WSDL read before for the same URL is used again. */
    public WSDLUtil(String wsdlUrl, boolean cache) throws Exception {
        Document doc = cache ? CACHE.get(wsdlUrl) : null;
        if (doc == null) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            try (InputStream in = new URL(wsdlUrl).openStream()) {
                doc = f.newDocumentBuilder().parse(in);
            }
            CACHE.put(wsdlUrl, doc);
        }
        this.wsdl = doc;
        this.targetNamespace = doc.getDocumentElement().getAttribute("targetNamespace");
    }

    /** The parts of a message: part name to the QName of its type (or element). */
    public Map getParameters(QName messageName) {
        Map<String, QName> parts = new LinkedHashMap<String, QName>();
        Element msg = named(wsdl.getDocumentElement(), WSDL_NS, "message", messageName.getLocalPart());
        if (msg != null)
            for (Element part : children(msg, WSDL_NS, "part")) {
                String ref = part.hasAttribute("type") ? part.getAttribute("type") : part.getAttribute("element");
                parts.put(part.getAttribute("name"), qname(part, ref));
            }
        return parts;
    }

    /** The Java type name for an XML Schema type: int, long, float, double, boolean, java.lang.String, ... */
    public String getJavaType(QName type) {
        String t = type.getLocalPart();
        switch (t) {
        case "int": case "long": case "float": case "double": case "boolean": case "short": case "byte":
            return t;
        case "integer":
            return "java.math.BigInteger";
        case "decimal":
            return "java.math.BigDecimal";
        case "dateTime": case "date":
            return "java.util.Calendar";
        case "string": case "anyURI": case "QName": case "normalizedString": case "token":
            return "java.lang.String";
        default:
            return XSD_NS.equals(type.getNamespaceURI()) ? "java.lang.String" : "java.lang.Object";
        }
    }

    /**
     * Calls the operation with the arguments, in the order of the input message's parts (document style:
     * in the order of the wrapper element's children), and returns the text of the first element of the
     * response, or null when it has none. A SOAP fault is thrown as an exception.
     */
    public Object invoke(String operation, Object[] args) throws Exception {
        Element root = wsdl.getDocumentElement();
        Element service = first(root, WSDL_NS, "service");
        Element port = service == null ? null : first(service, WSDL_NS, "port");
        Element address = port == null ? null : first(port, SOAP_NS, "address");
        if (address == null)
            throw new IllegalStateException("The WSDL has no SOAP address");
        Element binding = named(root, WSDL_NS, "binding", local(port.getAttribute("binding")));
        Element bindingOp = binding == null ? null : named(binding, WSDL_NS, "operation", operation);
        Element soapOp = bindingOp == null ? null : first(bindingOp, SOAP_NS, "operation");
        Element soapBinding = binding == null ? null : first(binding, SOAP_NS, "binding");
        String style = soapOp != null && soapOp.hasAttribute("style") ? soapOp.getAttribute("style")
                : soapBinding != null && soapBinding.hasAttribute("style") ? soapBinding.getAttribute("style") : "document";
        String soapAction = soapOp == null ? "" : soapOp.getAttribute("soapAction");

        Element portTypeOp = null;
        for (Element pt : children(root, WSDL_NS, "portType"))
            if (portTypeOp == null)
                portTypeOp = named(pt, WSDL_NS, "operation", operation);
        if (portTypeOp == null)
            throw new IllegalArgumentException("Operation not in the WSDL: " + operation);
        Element input = first(portTypeOp, WSDL_NS, "input");
        Element msg = named(root, WSDL_NS, "message", local(input.getAttribute("message")));

        Document req = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element env = req.createElementNS(ENV_NS, "soapenv:Envelope");
        req.appendChild(env);
        Element body = req.createElementNS(ENV_NS, "soapenv:Body");
        env.appendChild(body);
        Element wrapper;
        String[] names;
        List<Element> parts = children(msg, WSDL_NS, "part");
        if ("rpc".equals(style) || parts.isEmpty() || !parts.get(0).hasAttribute("element")) {
            wrapper = req.createElementNS(targetNamespace, "ns:" + operation);
            names = new String[parts.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = parts.get(i).getAttribute("name");
        } else {
            QName el = qname(parts.get(0), parts.get(0).getAttribute("element"));
            wrapper = req.createElementNS(el.getNamespaceURI(), "ns:" + el.getLocalPart());
            names = schemaChildren(el.getLocalPart());
        }
        body.appendChild(wrapper);
        for (int i = 0; i < args.length; i++) {
            Element arg = req.createElement(i < names.length ? names[i] : "arg" + i);
            if (args[i] != null)
                arg.setTextContent(String.valueOf(args[i]));
            wrapper.appendChild(arg);
        }
        return send(address.getAttribute("location"), soapAction, req);
    }

    private Object send(String location, String soapAction, Document req) throws Exception {
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        t.transform(new DOMSource(req), new StreamResult(buf));

        HttpURLConnection con = (HttpURLConnection) new URL(location).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = con.getOutputStream()) {
            out.write(buf.toByteArray());
        }
        int code = con.getResponseCode();
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        if (in == null)
            throw new IllegalStateException("HTTP " + code + " from " + location);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document resp;
        try (InputStream is = in) {
            resp = f.newDocumentBuilder().parse(is);
        } finally {
            con.disconnect();
        }
        Element body = first(resp.getDocumentElement(), ENV_NS, "Body");
        Element content = body == null ? null : firstElement(body);
        if (content == null)
            throw new IllegalStateException("No SOAP body in the response (HTTP " + code + ")");
        if ("Fault".equals(content.getLocalName()) && ENV_NS.equals(content.getNamespaceURI())) {
            NodeList fs = content.getElementsByTagName("faultstring");
            throw new Exception("SOAP fault: " + (fs.getLength() > 0 ? fs.item(0).getTextContent() : content.getTextContent()));
        }
        Element ret = firstElement(content);
        return ret == null ? null : ret.getTextContent();
    }

    /** Names of the child elements declared for a global schema element (its complexType sequence). */
    private String[] schemaChildren(String elementName) {
        NodeList all = wsdl.getElementsByTagNameNS(XSD_NS, "element");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (elementName.equals(e.getAttribute("name")) && "schema".equals(e.getParentNode().getLocalName())) {
                NodeList inner = e.getElementsByTagNameNS(XSD_NS, "element");
                String[] names = new String[inner.getLength()];
                for (int j = 0; j < names.length; j++)
                    names[j] = ((Element) inner.item(j)).getAttribute("name");
                return names;
            }
        }
        return new String[0];
    }

    private static QName qname(Element context, String ref) {
        int i = ref.indexOf(':');
        String prefix = i < 0 ? null : ref.substring(0, i);
        String ns = context.lookupNamespaceURI(prefix);
        return new QName(ns == null ? "" : ns, ref.substring(i + 1));
    }

    private static String local(String ref) {
        return ref.substring(ref.indexOf(':') + 1);
    }

    private static Element named(Element parent, String ns, String tag, String name) {
        for (Element e : children(parent, ns, tag))
            if (name.equals(e.getAttribute("name")))
                return e;
        return null;
    }

    private static Element first(Element parent, String ns, String tag) {
        List<Element> list = children(parent, ns, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        return null;
    }

    private static List<Element> children(Element parent, String ns, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))
                list.add((Element) n);
        return list;
    }
}
