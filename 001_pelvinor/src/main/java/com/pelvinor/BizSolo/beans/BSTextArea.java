/*
 * Text-area widget that copies the submitted parameter into its first value and renders a textarea
 * whose body is the HTML-escaped value.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * BSTextArea Class
 * Methods to set and get a BSTextArea object
 * 
 */

public class BSTextArea extends BSObject {

	public BSTextArea()
	{
		setType(BSObject.TEXTAREA_TYPE);
	}
	public BSObject doReqProcessing(HttpServletRequest req) throws Exception{
    
    String value = BizSoloAPI.getUTFString(req, getName());
    
    try{
			
      if(value != null){
        setValue(value);
      }
    }catch(Exception excp){
      throw excp;
    }
    return this;
	}
	
	public String getPresentation(boolean doEdit,Hashtable presArgs)
	{
    String required = (String)presArgs.get("required");
		String defType = (String)presArgs.get("label");
    String styleClass = (String)presArgs.get("styleClass");
    String valType = (String)presArgs.get("validationType");
    String validationType = (String)presArgs.get("validationType");
    
    // Required fields get a validation type for the client. A trailing |bok marker is cut off, so
    // email|bok becomes email, and an empty or missing type becomes blank. Fields that are not
    // required keep the configured type unchanged.
    if("true".equals(required) && ((valType!=null) && valType.endsWith("|bok"))) {
      validationType = valType.substring(0,valType.indexOf("|bok"));    		
    } else if("true".equals(required) && (valType==null || valType.length()==0)) {
      validationType = "blank";
    }
        
    if(styleClass == null) styleClass = "ApInptTxtArea";
		
		StringBuffer buf = new StringBuffer();
    String name = getName();
    
		// The rows and cols entries are written from the table as given; read-only mode sets
		// readOnly rather than disabled, so the text can still be selected.
		buf.append("<textarea").
			append(" name=\"").append(name).append("\"").
      append(" rows=\"").append(presArgs.get("rows")).append("\"").
      append(" cols=\"").append(presArgs.get("cols")).append("\"").
      append((!doEdit)?" readOnly=\"true\"":"");
      // validation type is passed to the client through the alt attribute
      if (validationType != null && validationType.length() != 0) {
        buf.append(" alt=\"").append(validationType).append("\"");
      }   
     
      buf.append(" class=\"").append(styleClass).append("\"").
			append(">");
		String val =((String)getValue());
		// A null value leaves the element's body empty.
		if(val!=null) buf.append(StringEscapeUtils.escapeHtml(val));
		buf.append("</textarea>");
		return buf.toString();
	}
}
