// Stand-in for the BPM platform's XML helper (on javax.xml): writes a DOM out as text.
package com.pelvinor.sbm.util.jax;

import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XMLUtil {

    private XMLUtil() {
    }

    /** The node as XML text; outputProperties (javax.xml.transform.OutputKeys) may be null. */
    public static String convertDOMToString(Node node, Properties outputProperties) throws TransformerException {
        Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        if (outputProperties != null)
            t.setOutputProperties(outputProperties);
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(node), new StreamResult(w));
        return w.toString();
    }
}
