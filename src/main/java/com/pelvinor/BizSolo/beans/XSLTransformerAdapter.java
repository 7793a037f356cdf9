package com.pelvinor.BizSolo.beans;

import java.io.File;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformerAdapter extends GenericAction {

	// initial buffer size of the output writer
	public static final int bufSize = 5000;

	@Override
	public int commit() {
		// input xml file name
		String xml = getPropString("xmlIn");

		// input xsl file name
		String xsl = getPropString("xslIn");

		Transformer transformer = null;

		// using transformer factory
		// for getting all transformer
		// and stylesheet options from system
		TransformerFactory tfactory = TransformerFactory.newDefaultInstance();

		// creating source File and
		// linking to the input XML file
		File xmlFile = new File(xml);
		StreamSource source = new StreamSource(xmlFile);

		// creating stylesheet file
		// with the input XSL file
		File xslFile = new File(xsl);
		StreamSource style = new StreamSource(xslFile);

		// declaring a StringWriter object
		// for writing the transformed
		// XML to string buffer
		StringWriter out = new StringWriter(bufSize);

		// stream result object will
		// contain the final transformed result
		StreamResult result = new StreamResult(out);

		try {
			// the factory parses the style sheet into a template,
			// whose transformer does the actual xsl conversion.
			tfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
			Templates template = tfactory.newTemplates(style);
			transformer = template.newTransformer();
			transformer.transform(source, result);

		} catch (Exception ex) {
			// log the failure of the transformation
			Log.log(ex.getMessage(), ex, Log.ERROR);
			return -1;
		}

		// xmlOut is the string which points to the
		// transformed contents of the transformer
		setPropString("xmlOut", out.toString());

		return 0;
	}
}
