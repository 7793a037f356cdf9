/*
 * Builds a DOM document with a "presentation" root and one "ds" element per dataslot name on the
 * page, then writes it as indented UTF-8 XML to the caller's writer. For each name it looks up the
 * dataslot in the application list and uses the page's format info, or the dataslot's own format
 * info when the page has none. The dataslot type (DOCUMENT, DECIMAL, XML or any other) decides
 * which child elements are added, and a label and required flag follow for every type. A null or
 * empty value adds no element. The method returns false if building the document or serializing it
 * fails.
 */
package com.pelvinor.BizSolo.Server;

import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.io.FileWriter;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLGenerator
{
	/**
	 * The mode argument matters only for DOCUMENT dataslots, where it decides the "mode" child.
	 * The writer is not closed here, so the caller keeps ownership of it.
	 */
	public static boolean generateHTMLData(Page page, FileWriter writer, NamedObjectList appdslist, int mode)
	{
		Ds ds = null;
		Element dsElem = null, tmpElem = null;
		Text textNode = null;
		Document doc = null;

		try
		{
			// If this fails, nothing has been written to the writer yet and the method returns
			// false.
			doc = Util.newDocumentInstance();
		}
		catch (Exception ex)
		{
            Log.log("Unable to generate the XML data for page: " + page.getName(), ex, Log.ERROR);
			return false;
		}

		Element root = doc.createElement("presentation");
		doc.appendChild(root);
		
		Vector pagedslist = page.dslist;
		DsFormatInfo dsFormatInfo;
		// Elements are appended in the page's list order, and a name listed twice yields two "ds"
		// elements.
		for(int i = 0; i < pagedslist.size(); i++)
		{
			String dsname = (String) pagedslist.get(i);
			ds = (Ds) appdslist.getItemByName(dsname);
			dsFormatInfo = page.getFormatInfo(dsname);
			// Page-level presentation takes priority, and the dataslot's own format info is the
			// fallback.
			if(dsFormatInfo == null) {
                if(Log.isDebugEnabled())
                	Log.log("No page presentation found for dataslot: "+dsname +"in page "+page.getName()+". Using default ds presentation", Log.DEBUG);
                
				//Using default dspresentation
				dsFormatInfo = ds.getFormatInfo();
			}

			dsElem = doc.createElement("ds");
			root.appendChild(dsElem);
			dsElem.setAttribute("name", dsname);
            // The attribute holds the text "true" or "false" from the page's editable flag for
            // this name.
            dsElem.setAttribute("editable", String.valueOf(page.isEditable(dsname)));

			// The type tests ignore case, so "document" also matches, and only one of the four
			// branches runs per dataslot.
			if("DOCUMENT".equalsIgnoreCase(ds.getType()))
			{
				tmpElem = doc.createElement("interface");
				textNode = doc.createTextNode(SBMConf.BIZSOLO_DOC_INTERFACE);
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);

				tmpElem = doc.createElement("codebase");
				textNode = doc.createTextNode(SBMConf.BIZSOLO_DOC_APPLET_CODEBASE);
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);

				String docServerUrl = SBMConf.BIZSOLO_DOC_SERVER_URL;
				if ( (docServerUrl != null) && (docServerUrl.length() != 0) )
				{
					tmpElem = doc.createElement("docServerUrl");
					textNode = doc.createTextNode(docServerUrl);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}


                // Standalone mode emits no "mode" element, BIZSITE_INTERACTION_MODE emits
                // INTERACTION, and any other mode value emits SLAVE.
                if( mode != Const.STANDALONE_MODE ) {
                    tmpElem = doc.createElement("mode");
                    textNode = (mode == Const.BIZSITE_INTERACTION_MODE) ? doc.createTextNode("INTERACTION") : doc.createTextNode("SLAVE");

                    tmpElem.appendChild(textNode);
                    dsElem.appendChild(tmpElem);
                }

				String multiLine = ds.getMultiLine();
				if ( (multiLine != null) && (multiLine.length() != 0) )
				{
					tmpElem = doc.createElement("multiline");
					textNode = doc.createTextNode(multiLine);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String appendWith = ds.getAppendWith();
				if ( (appendWith != null) && (appendWith.length() != 0) )
				{
					tmpElem = doc.createElement("appendWith");
					textNode = doc.createTextNode(appendWith);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}
			}

			else if("DECIMAL".equalsIgnoreCase(ds.getType()))
			{
				String precision = ds.getPrecision();
				if ( (precision != null) && (precision.length() != 0) )
				{
					tmpElem = doc.createElement("precision");
					textNode = doc.createTextNode(precision);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String scale = ds.getScale();
				if ( (scale != null) && (scale.length() != 0) )
				{
					tmpElem = doc.createElement("scale");
					textNode = doc.createTextNode(scale);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}
			}

			else if ("XML".equalsIgnoreCase(ds.getType()))
			{
				// XML dataslots always get fixed rows 8 and cols 40 and ignore the format info's
				// size, length, height and width.
				tmpElem = doc.createElement("rows");
				textNode = doc.createTextNode("8");
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);

				tmpElem = doc.createElement("cols");
				textNode = doc.createTextNode("40");
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);
			}

			else
			{
				String size = dsFormatInfo.getSize();
				if ( (size != null) && (size.length() != 0) )
				{
					tmpElem = doc.createElement("size");
					textNode = doc.createTextNode(size);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String maxlength = dsFormatInfo.getLength();
				if ( (maxlength != null) && (maxlength.length() != 0) )
				{
					tmpElem = doc.createElement("maxlength");
					textNode = doc.createTextNode(maxlength);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String height = dsFormatInfo.getHeight();
				if ( (height != null) && (height.length() != 0) )
				{
					// Height maps to a "rows" element and width to a "cols" element, the same
					// names the XML branch uses.
					tmpElem = doc.createElement("rows");
					textNode = doc.createTextNode(height);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String width = dsFormatInfo.getWidth();
				if ( (width != null) && (width.length() != 0) )
				{
					tmpElem = doc.createElement("cols");
					textNode = doc.createTextNode(width);
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}

				String password = dsFormatInfo.getPassword();
				if ( (password != null) && (password.length() != 0) )
				{
					tmpElem = doc.createElement("password");
					// The value is upper-cased, so "true" is written as "TRUE".
					textNode = doc.createTextNode(password.toUpperCase());
					tmpElem.appendChild(textNode);
					dsElem.appendChild(tmpElem);
				}
			}

			// Label and required are added for every dataslot type, after the type-specific
			// children.
			String label = dsFormatInfo.getLabel();
			if ( (label != null) && (label.length() != 0) )
			{
				tmpElem = doc.createElement("label");
				textNode = doc.createTextNode(label);
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);
			}

			String required = dsFormatInfo.getRequired();
			if ( (required != null) && (required.length() != 0) )
			{
				tmpElem = doc.createElement("required");
				textNode = doc.createTextNode(required);
				tmpElem.appendChild(textNode);
				dsElem.appendChild(tmpElem);
			}
		}

		try
		{
			// Serialization is the only step that touches the writer, and any exception here is
			// logged and reported as false.
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			format.setVersion("1.0");
			format.setEncoding("UTF-8");
			XMLSerializer serializer = new XMLSerializer(writer, format);
			serializer.serialize(doc);
			return true;
		}
		catch (Exception ex)
		{
            Log.log("Unable to serialize XML document", ex, Log.ERROR);
			return false;
		}
	}
}
