package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.util.jax.XMLUtil;
import com.pelvinor.sbm.util.jax.XPathUtil;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class can be used to represent XML in variety of ways. It parses the
 * content into an org.w3c.dom.Document internally.
 */
public class XMLObject
{

  /**
   * Stays -1 until set. XMLWrapper always creates objects with 0.
   */
  private long docId = -1;

  private String docName = null;

  private String content = null;

  private Document document = null;

  /**
   * Returns the docId of this XMLObject
   */
  public long getDocId()
  {
    return this.docId;
  }

  public XMLObject(long docId)
  {
    this.docId = docId;

  }

  /**
   * Sets the docId of this XMLObject
   */
  public void setDocId(long docId)
  {
    this.docId = docId;
  }

  /**
   * set the content of this wrapper with the newContent given. It also creates
   * a org.w3c.dom.Document object from the newContent and sets it as internal
   * Document object
   */
  public void setContent(final String newContent)
  {
    // Content is stored before parsing, so getContent returns the text even when parsing fails.
    this.content = newContent;
    // if newContent is null or empty , dont't waste resources on creating doc
    // obj
    if (newContent == null || newContent.length() == 0)
    {
      document = null;
      return;
    }

    try //set the document
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      // external entities resolve to empty content
      builder.setEntityResolver(new EntityResolver()
        {

          @Override
          public InputSource resolveEntity(String publicId, String systemId)
          {
            return new InputSource(new StringReader(""));
          }
        });
      InputSource is = new InputSource(new StringReader(newContent));

      // no base path is available for resolving relative references
      is.setSystemId("");

      // parsing is serialized across all instances
      synchronized (XMLObject.class)
      {
        document = builder.parse(is);
      }
    }
    catch (ParserConfigurationException pcx)
    {
      Log.log("Error ParserConfigurationException" + " in XMLWrapper from setContent :\n "
          + pcx.toString(), Log.ERROR);
    }
    catch (SAXException saxex)
    {
      // A malformed document clears the parsed form.
      document = null;
      Log.log("Error SAXException" + " in XMLWrapper from setContent :\n " + saxex.toString(),
          Log.ERROR);
    }
    catch (IOException ioex)
    {
      Log.log("Error IOException" + " in XMLWrapper from setContent :\n " + ioex.toString(),
          Log.ERROR);
    }
  }

  /**
   * get the content of the document node specified with XPath xpath in internal
   * Document object
   */
  public String getXPathValue(String xpath) throws Exception
  {
    String value = null;
    try
    {
      // Returns null when no document is set or evaluation fails. Failures are logged and never
      // thrown.
      if (document != null)
      {
        value = XPathUtil.evaluateToString(document, xpath, null, null);
        
      }
    }
    catch(Throwable th)
    {
    	Log.log("Exception in "+ "XMLObject" + " from " + "getXPathValue" + " :\n ", new Exception(th), Log.ERROR);
    }
    return value;
  }

  /**
   * set the content given in the document node specified with XPath xpath in
   * internal Document object
   */
  public synchronized void setXPathValue(String xpath, String newValue) throws Exception
  {
    try
    {
      // Does nothing without a document. Any failure is rethrown as a plain Exception carrying
      // only the message text.
      if (document != null)
      {
        document = XPathUtil.setNodeValue(document, xpath, newValue, null, null);
        // Content is re-serialized after each write so getContent matches the changed document.
        this.content = XMLUtil.convertDOMToString(document, null);
        
      }
    }
    catch (Exception e)
    {
      throw new Exception("Exception in setXPathValue:\n" + e.toString());
    }
  }

  public String getContent()
  {
    return content;
  }

  public void setDocName(String docName)
  {
    this.docName = docName;
  }

  public String getDocName()
  {
    return docName;
  }

  @Override
  public String toString()
  {
    String str = "[docId=" + docId + ",docName=" + docName + "content=" + content + "]";
    return str;
  }
}
