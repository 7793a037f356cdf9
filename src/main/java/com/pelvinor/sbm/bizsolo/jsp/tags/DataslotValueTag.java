/*
 * JSP tag that writes a dataslot's value from the session bean into the page, HTML-escaped. A
 * dotted name whose prefix is a known dataslot is read as a business object property and written
 * directly. Otherwise the dataslot type decides how the value is read: a list element by index,
 * XML content, a datetime, or, with output "javascript", a JavaScript array of string values.
 * Decimal, double and long values are then localized for the chosen locale. With valueType
 * "label", newlines become line breaks and array output drops its quotes.
 */
package com.pelvinor.sbm.bizsolo.jsp.tags;

import com.pelvinor.BizSolo.beans.BSBusinessObject;
import com.pelvinor.BizSolo.beans.BSCheckBox;
import com.pelvinor.BizSolo.beans.BSObject;
import com.pelvinor.BizSolo.beans.BSSelect;
import com.pelvinor.BizSolo.beans.BSString;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UserLocaleManager;
import com.pelvinor.BizSolo.beans.XMLObject;
import com.pelvinor.sbm.bizmanage.api.BizManageBean;
import com.pelvinor.sbm.bpmportal.util.DateTimeUtils;
import com.pelvinor.sbm.bpmportal.util.PortalUtil;
import com.pelvinor.util.NLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DataslotValueTag extends TagSupport {

  private static final String VALUE_AS_LABEL    = "label" ;
  private static final String OUTPUT_AS_JAVASCRIPT = "javascript"; 
  private String valueType = null;
  private String name = null;
  private String index = null;
  private String output = null;
  
  public void setName(String val) { name = val; }
  public void setIndex(String val) { index = val; }
  public String getName() { return name; }
  public String getIndex() { return index; }
  public void setValueType(String val) { valueType = val; }
  public String getValueType() {return valueType; }
  public String getOutput() { return output; }
  public void setOutput(String val) { output = val; }

  public int doStartTag() throws JspException {
    NLog.bsl.debug("<bizsolo:value>  begin doStartTag() for " + name);
    HttpSession session = pageContext.getSession();
    HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
    Locale locale = null ;
    Bean bean = (Bean) session.getAttribute("bean");
    BSObject bsObj;
    BizManageBean bizManage = (BizManageBean)session.getAttribute("bizManage");
    SimpleDateFormat formatter ;

    JspWriter out = pageContext.getOut();
    // Business Object property as dataslot
    if(StringUtils.contains(name, ".") && bean.getPropBSObject(StringUtils.substringBefore(name, ".")) != null){
      BSBusinessObject bsObj1 ;
      try{
        String boName = StringUtils.substringBefore(name, ".");
        bsObj1 = (BSBusinessObject)bean.getPropBSObject(boName) ;
        String value = bsObj1.getBusinessObjectPropertyValue(name);
        out.write(value==null?"":value) ;
        return SKIP_BODY;
      }catch(Exception e){
        NLog.bsl.error("Exception DataslotValueTag#doStartTag  ", e);
        throw new JspException(e.getMessage());
      }
    }
    bsObj = bean.getPropBSObject(name);
    if (bsObj == null) {
      NLog.bsl.warn("<bizsolo:value>  dataslot, " + name + ", not found.");
      return SKIP_BODY;
    }
    if (NLog.bsl.isDebugEnabled()) {
      NLog.bsl.debug("<bizsolo:value>  dataslot name: " + name);
      NLog.bsl.debug("<bizsolo:value>  index: " + index);
      NLog.bsl.debug("<bizsolo:value>  bean contents: " + String.valueOf(bean));
      NLog.bsl.debug("<bizsolo:value>  BSObject: " + String.valueOf(bsObj));
    }
    // A dataslot with no type writes nothing.
    String type = bsObj.getType();
    if (type == null) {
      return SKIP_BODY;
    }
    try {
      int i;
      Object obj = null;
      Vector<Object> v;
      try {
        // The locale comes from the manage bean when it has a non-empty name, otherwise from the
        // browser locale. It is used both for STARTTIME formatting and for the numeric
        // localization below.
        if (bizManage != null && !PortalUtil.isEmpty(bizManage.getName())) {
          locale = bizManage.getLocale();
        } else {
          locale = UserLocaleManager.getBrowserLocale(bean, req);
        }
        String sysDsName = bsObj.getName();
        Object strVal = bsObj.getValue(); //  system dataslots
        // System dataslot STARTTIME: null or "0" becomes an empty string. Any other value is
        // parsed as a long and replaced, in the dataslot itself, by a formatted date. The format
        // is keyed by the manage bean's session id when present, otherwise by this session's id. A
        // non-numeric value ends in a JspException.
        if ("STARTTIME".equals(sysDsName)) {
          if (strVal == null || "0".equals(strVal)) {
            bsObj.setValue("");
          } else {
            String appName = bean.getPropString("__webAppName");
            formatter = DateTimeUtils.getDateFormat(appName, sysDsName, locale, bizManage != null ? bizManage.getHttpSessionId() : session.getId());
            Object dtObj = DateTimeUtils.formatDate (formatter, Long.valueOf(strVal.toString()));
            bsObj.setValue(dtObj);
          }
        }
      }catch(Exception e){
        Log.log("Exception in DataslotValueTag#doStartTag: " +e.getMessage(),  e, Log.ERROR);
        throw new javax.servlet.jsp.JspException(e.getMessage());
      }
      if (type.equals("DOCUMENT")) {
        out.write("Document (not implemented yet)");
      }
      else if (type.equals("LIST")) {
        // LIST: an unset index becomes "0" and is stored in the field until release. An index past
        // the end, such as 5 on three values, logs an error and prints empty. A non-numeric index
        // throws NumberFormatException out of this method.
        v = bsObj.getValues();
        if (!v.isEmpty()) {
          if (index == null) {
            index = "0";
          }
          i = Integer.parseInt(index);
          try {
            obj = v.elementAt(i);
          } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            NLog.bsl.error("Index out of bounds: [dataslot=" + name + ", index=" + i + "]");
          }
        }
      }
      else if (type.equals("XML")) {
        // XML: the value must be an XMLObject; its content is what gets printed.
        XMLObject xmlObj = (XMLObject) (bsObj.getValue());
        obj = xmlObj.getContent();
      }else if(type.equals("DATETIME")){
        // A stored "0" means no date and prints empty; any other value, possibly already
        // formatted, prints as it is.
        Object objValue = bsObj.getValue(); // may hold a formatted date
        try{
          obj = objValue ; // if date does not get formatted
          if(objValue != null && "0".equals(objValue)){
            obj = "";
          }
        }catch(Throwable th){
          obj = objValue ; 
        }
      }else if(type.equals("STRING") && !bsObj.getChoices().isEmpty() && 
          (bsObj instanceof BSSelect || bsObj instanceof BSCheckBox || bsObj instanceof BSString) 
          && OUTPUT_AS_JAVASCRIPT.equalsIgnoreCase(output)){
        // STRING with choices and output "javascript": values a and b write ["a","b"], or a,b when
        // valueType is label. obj stays null here, so the final write adds only an empty string.
        v = bsObj.getValues(); 
        out.write(getMultiValueAsArray(v)) ;
      }else if(type.equals("STRING") && bsObj.getChoices().isEmpty() && 
                 (bsObj instanceof BSSelect || bsObj instanceof BSCheckBox || bsObj instanceof BSString) && 
                  OUTPUT_AS_JAVASCRIPT.equalsIgnoreCase(output)){
        // Without choices, only a BSString with a value gives a one-element array; every other
        // case writes an empty JavaScript array.
        if(bsObj instanceof BSString && bsObj.getValue() != null)
          out.write(getSingleValueAsArray((String)bsObj.getValue())) ;
        else
        out.write("new Array()") ;
      }else {
        obj = bsObj.getValue();
      }
      // A missing value or the literal "<NULL>" prints as empty.
      if (obj == null || obj.equals("<NULL>")) {
        obj = "";
      }

      // DECIMAL and DOUBLE always print their localized form, while LONG does so only when the
      // held value is actually a Long.
      if (type.equals("DECIMAL")) {
        obj = bsObj.getLocalizedValue(locale) ;
      }
      if("DOUBLE".equals(type)){
        obj = bsObj.getLocalizedValue(locale) ;
      }
      if("LONG".equals(type)){
    	  if(obj instanceof Long){
    		  obj = bsObj.getLocalizedValue(locale) ;
    	  }
      }

      // For labels the newlines are swapped after escaping, so the inserted <br/> tags survive as
      // markup.
      String text = StringEscapeUtils.escapeHtml4(String.valueOf(obj));
      out.write(VALUE_AS_LABEL.equals(getValueType()) ? text.replaceAll("\n", "<br/>") : text);
    } catch (IOException e) {
      throw new javax.servlet.jsp.JspException(e.getMessage());
    }
    NLog.bsl.debug("<bizsolo:value>  end doStartTag()");
    return SKIP_BODY;
  }

  public void release() {
    super.release();
    output = null ;
    name = null;
    index = null;
  }
  private boolean isLabel(){
    return VALUE_AS_LABEL.equals(getValueType()) ;
  }
  
  /**
   * Wraps the value in double quotes for JavaScript unless the tag renders a label; escaping is
   * left to the caller.
   */
  private String getValueWithQuotes(String val){
      if (!isLabel()) {
        val = '"' + val + '"';
      }
      return val ;
  }
  
  /**
   * Joins the values with commas, each one quoted unless shown as a label.
   */
  private String getMultivalueAsString(Vector v){
    StringBuilder sb = new StringBuilder() ;
   
    String value ;
    if(v != null && !v.isEmpty()){
      for(int i=0; i < v.size(); i++){
        // Each element is cast to String; null elements are skipped.
        value = (String)v.elementAt(i)  ;
        if(value != null){
          sb.append(getValueWithQuotes(isLabel() ? StringEscapeUtils.escapeHtml4(value) : StringEscapeUtils.escapeEcmaScript(value))) ;
          if(i !=  v.size()-1) sb.append(",") ;
        }
      }
    }
    return sb.toString();
  }
  
  /**
   * Labels get a bare comma list; otherwise the list is wrapped in brackets to form a JavaScript
   * array literal.
   */
  private String getMultiValueAsArray(Vector v){
    StringBuilder sb = new StringBuilder("");
    if(!isLabel()) sb.append("[") ;
    sb.append(getMultivalueAsString(v)) ;
    if(!isLabel()) sb.append("]");
    return sb.toString() ;
  }
  
  /**
   * Escapes for ECMAScript even for labels; a label gets brackets without quotes, e.g. [abc].
   */
  private String getSingleValueAsArray(String value){
    StringBuilder sb = new StringBuilder("[");
    
    sb.append(getValueWithQuotes(StringEscapeUtils.escapeEcmaScript(value))).append("]") ;
    return sb.toString();
  }
  
  
}
