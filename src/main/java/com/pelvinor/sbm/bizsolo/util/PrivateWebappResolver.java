package com.pelvinor.sbm.bizsolo.util;

import com.pelvinor.util.NLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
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
 * Resolves private webapp template paths from a given process template.
 */
public class PrivateWebappResolver {

	/** Maps a process template path to a Map instance. */
	private static final Map PW_MAP = new HashMap();
	/** Maps a process template path to a timestamp. */
	private static final Map TIMESTAMP_MAP = new HashMap();

	/**
	 * Returns the path to the template of the private webapp that performs the
	 * given atomic webservice step of a process template.
	 * 
	 * @param ptPath
	 *            the absolute path to a process template file 
	 * @param wsName
	 * 			  webservice name
	 * @return the private webapp template path, or null if the step has no
	 *         private webapp.
	 */
	public String getPath(String ptPath, String wsName)
			throws IOException, SAXException {
		// The cache is keyed by ptPath and rebuilt when the file's lastModified no longer matches
		// the stored value. On the first call no value is stored yet, so the template is parsed.
		File file = new File(ptPath);
		Long lastModified = (Long) TIMESTAMP_MAP.get(ptPath);
		long timestamp = (lastModified != null) ? lastModified.longValue() : 0;
		boolean rebuild = false;
		if (timestamp != file.lastModified()) {
			TIMESTAMP_MAP.put(ptPath, new Long(file.lastModified()));
			rebuild = true;
		}
		Map map = (HashMap) PW_MAP.get(ptPath);
		if (rebuild || map == null) {
			try {
				map = createCache(ptPath);
			} catch (IOException e) {
				throw e;
			} catch (SAXException e) {
				throw e;
			}
		}
		// This is null when the webservice step has no private performing webapp.
		String pwName = (String) map.get(wsName);
		if (pwName == null)
			return null;
		
		// ptPath must contain "processtemplates", and it is cut at the first occurrence. Example:
		// "/a/app/processtemplates/p.xml" with pwName "pw" gives
		// "/a/app/webapp/pw/WEB-INF/template/pw.xml".
		ptPath = ptPath.substring(0, ptPath.indexOf("processtemplates"));
		ptPath = ptPath + "webapp/" + pwName + "/WEB-INF/template/" + pwName + ".xml";
		
		return ptPath;
	}

	/**
	 * Maps each AtomicWS name attribute to the text of its private PerformingApp. A repeated name
	 * keeps the last value found.
	 */
	private Map createCache(String ptPath) throws IOException, SAXException {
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
		try {
			NodeList list = null;
			String exp = "./AtomicWS/PerformingApp[@type='WEBAPP.PRIVATE']";
			// The path is relative to the root, so only AtomicWS elements that are direct children
			// of the root are read.
			list = XPathAPI.selectNodeList(root, exp);
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				Node childNode = node.getFirstChild();
				if (childNode != null) {
					String name = childNode.getNodeValue();
					Node parentNode = node.getParentNode();
					String parentName = ((Element) parentNode).getAttribute("name");
					map.put(parentName, name);
				}
			}
		} catch (TransformerException e) {
			NLog.bsl.error(e.getMessage());
		}
		if (NLog.bsl.isDebugEnabled()) {
			NLog.bsl.debug("PerformerResolver:");
			NLog.bsl.debug("  ptPath=" + ptPath);
			NLog.bsl.debug("  private webapp map: " + map);
		}
		// The map is stored even when empty, so an unchanged template is not parsed again.
		PW_MAP.put(ptPath, map);
		return map;
	}

	private Document parseProcessTemplate(String ptPath) throws IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document document = null;
		try {
			builder = factory.newDocumentBuilder();
			// use an empty string reader to ignore DTD
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			try (InputStream is = new FileInputStream(ptPath)) {
				document = builder.parse(is);
			}
		} catch (ParserConfigurationException e) {
			NLog.bsl.error("Error occurred creating DocumentBuilder, context(PrivateWebappResolver.parseProcessTemplate(S))", e);
		} catch (IOException e) {
			throw e;
		} catch (SAXException e) {
			throw e;
		}
		return document;
	}

	/**
	 * Takes args[0] as the template path and args[1] as the webservice name.
	 */
	public static void main(String[] args) {
		PrivateWebappResolver dr = new PrivateWebappResolver();
		try {
			System.out.println(dr.getPath(args[0], args[1]));
		} catch (Exception e) {
			System.out.println("Error occurred: " + e.getMessage());
		}
	}
}
