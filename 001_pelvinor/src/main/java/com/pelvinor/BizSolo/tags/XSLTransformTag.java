/*
 * Applies an XSLT stylesheet to an XML file, writes the result straight to the page output, then
 * deletes the XML file unless told to keep it. The factory is created once per handler instance,
 * while the stylesheet is compiled anew on each doEndTag.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;
import com.tdiinc.common.SBM_Configuration;

import java.io.File;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformTag extends TagSupport{

   private TransformerFactory tfactory = null;
   private Transformer transformer = null;

   private String xml = null,//Document to be transformed.
                  xsl = null,//Stylesheet.
                  keepFile = null;
   private boolean keep = false;
	
	public void release() {
		xml = null;
		xsl = null;
		keepFile = null;
		keep = false;
		super.release();
	}

   public XSLTransformTag() {
      tfactory = TransformerFactory.newInstance();
   }

   public void setKeepFile(String file){
      keepFile = file;
   }

   public void setXml(String xml){
      this.xml = xml;
   }

   public void setXsl(String xsl){
      this.xsl = xsl;
   }

   public int doStartTag() throws JspException {
      if(keepFile !=null){
         // Boolean.valueOf treats only true, in any letter case, as true. Without keepFile, keep
         // keeps its current value, false after construction or release.
         keep = (Boolean.valueOf(keepFile)).booleanValue();
      }
      return SKIP_BODY;
   }

   public int doEndTag() throws JspException {

      // The xml and xsl values are appended to the context real path with no separator added.
      File f = new File(SBM_Configuration.getContextRealPath()
         + xml);//XML file
      StreamSource ss1 = new StreamSource(f);

      JspWriter out = pageContext.getOut();//Stream to be written to
      StreamResult sresult = new StreamResult(out);

      File xslts = new File(SBM_Configuration.getContextRealPath()
         + xsl);

      StreamSource xslt = new StreamSource(xslts);
      
      try {

         Templates templates = tfactory.newTemplates(xslt);
         transformer = templates.newTransformer();
         transformer.transform(ss1, sresult);
         
      } catch(Exception e) {
         // On failure the exception is logged and rethrown, so the deletion below is skipped and
         // the XML file remains.
         Log.log(e.getMessage(), e, 4);
         throw new JspException(e.getMessage());
      }

      if(!keep){
         // A failed delete is only logged at level 3, and the page still continues.
         boolean res = f.delete();
         if(res){
            Log.log("File " + f.getAbsolutePath()+" succesfully deleted", 2);
         }else{
            Log.log("Requested file not deleted " + f.getAbsolutePath(), 3);
         }
      }
      
      return EVAL_PAGE;
   }
}
