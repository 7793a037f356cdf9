/*
 * Drop-down widget that stores the submitted parameter as its first value and renders a select
 * element whose options come from the choices list.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * BSSelect Class
 * Methods to set and get a BSSelect object
 * 
 */

public class BSSelect extends BSObject {

	public BSSelect()
	{
		setType(BSObject.SELECT_TYPE);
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
	
	/**
	 * When not editing, the same markup is produced with the disabled attribute, so the choices
	 * stay visible. The option equal to the current value is marked selected, and a null value
	 * selects none. Labels come from getLocalizedOptionLabel, which falls back to the option text.
	 */
	public String getPresentation(boolean doEdit,Hashtable presArgs)
	{
		Vector choices= getChoices();
		String curOption =(String)getValue();
		String name = getName();
		String styleClass = (String)presArgs.get("styleClass");
		Locale appLocale = (Locale)presArgs.get("locale");
		AppInfo appInfo = (AppInfo)presArgs.get("appInfo");
    
    StringBuffer buf = new StringBuffer(); 
    buf.append("<select name=\"").append(name).append("\"");
    if(styleClass == null) styleClass = "ApInptSelect";
		buf.append(" class=\"").append(styleClass).append("\"").
		append((!doEdit)?" disabled":"" ).append(">").append("\n");
		for(int i = 0;i<choices.size();i++) {
		  String option = (String)choices.get(i);
      buf.append("<option value=\"").append(option).append("\"");
      if(curOption != null && curOption.equals(option))
        buf.append(" selected");
      
      buf.append(" >").append(getLocalizedOptionLabel(appInfo,getName(),option,appLocale))
      	.append("</option>").append("\n");
		}
		buf.append("</select>");
		return buf.toString();
	}
}
