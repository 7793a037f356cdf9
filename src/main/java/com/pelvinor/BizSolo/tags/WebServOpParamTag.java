/*
 * Passes one operation parameter from JSP attributes to the nearest enclosing InvokeWebServiceTag.
 * The setters store the name, value, msg, part and type attributes. At the end tag the five values
 * go to the ancestor's addParamInfo unchanged, possibly null. Without such an ancestor the tag
 * logs an error and throws.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class WebServOpParamTag extends TagSupport
{
  private String name;
  private String value;
  private String msg;
  private String part;
  private String type;
  
  @Override public void release()
  {
    this.name = null;
    this.value = null;
    this.msg = null;
    this.part = null;
    this.type = null;
    super.release();
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  public void setMsg(String msg)
  {
    this.msg = msg;
  }
  
  public void setPart(String part)
  {
    this.part = part;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public int doEndTag() throws JspException
  {
    // The ancestor may sit at any depth, not only as the direct parent.
    final Tag parent = findAncestorWithClass(this,InvokeWebServiceTag.class);
    if(parent == null)
    {
      String message = "Found OpParam Tag without InvokeWS Tag as parent/ancestor";
      Log.log(message, Log.ERROR);
      throw new JspException(message);
    }
    
    final InvokeWebServiceTag wsTag = (InvokeWebServiceTag) parent;
    wsTag.addParamInfo(this.name, this.value,this.msg, this.part, this.type);
    return EVAL_PAGE;
  }
}
