package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.tdiinc.common.SBM_Configuration;

import java.io.File;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/*
 * This class transforms an XML file with an XSLT style sheet file and writes
 * the result to the page. Both paths are taken relative to the context real
 * path. Unless keepFile is "true", the XML file is deleted afterwards.
 */

public class XSLTransformTag extends TagSupport
{
	private TransformerFactory tfactory = null;
	private Transformer transformer = null;
	private String xml = null;
	private String xsl = null;
	private String keepFile = null;
	private boolean keep = false;

	public  void release()
	{
		this.xml = null;
		this.xsl = null;
		this.keepFile = null;
		this.keep = false;
		super.release();
	}
	
	public XSLTransformTag()  
	{
		// Created once per handler instance and reused each time a pooled handler runs.
		this.tfactory = TransformerFactory.newInstance();
	}

	public void setKeepFile(String val)
	{
		this.keepFile = val;
	}
	
	public void setXml(String val)
	{
		this.xml = val;
	}

	public void setXsl(String val)
	{
		this.xsl = val;
	}

	public int doStartTag() throws JspException
	{
		// Only "true", in any case, keeps the file. Any other value deletes it. When keepFile is
		// unset, keep holds the value from release, which is false.
		if(this.keepFile != null) this.keep = Boolean.valueOf(this.keepFile);
		return SKIP_BODY; 
	}

	public int doEndTag() throws JspException
	{
		// Paths are joined with no separator. For example, real path "/srv/app" and xml
		// "data/x.xml" give "/srv/appdata/x.xml", so xml must begin with one when the real path
		// lacks it.
		File xmlFile = new File(SBM_Configuration.getContextRealPath()+xml);
		StreamSource source = new StreamSource(xmlFile);
		Writer out = pageContext.getOut();
		StreamResult result = new StreamResult(out);
		File xslFile = new File(SBM_Configuration.getContextRealPath()+xsl);
		StreamSource style = new StreamSource(xslFile);	
		try
		{
			// The stylesheet is compiled again on every use.
			Templates template = this.tfactory.newTemplates(style);
			this.transformer = template.newTransformer();
			// transform the
			// source XML to the page output
			this.transformer.transform(source, result);
		} 
		catch(Exception ex)
		{
			Log.log(ex.getMessage(), ex, Log.ERROR);
			throw new JspException(ex.getMessage());
		}

		// Deletion is reached only after a successful transform. A failed transform throws above
		// and leaves the XML file in place.
		if( !this.keep)
		{
			boolean deleteStatus = xmlFile.delete();
			if(deleteStatus) Log.log("File " + xmlFile.getAbsolutePath() + " succesfully deleted", Log.INFO);
			else 			   Log.log("Requested file not deleted " + xmlFile.getAbsolutePath(), Log.WARN);
		}
		return EVAL_PAGE; // EVAL_PAGE suggests to evaluate the remaining JSP page.
	}
}
