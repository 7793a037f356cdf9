/*
 * Passes one parameter's name, value, msg, Part and Type to the nearest enclosing
 * InvokeWebServiceTag when this tag closes, while that ancestor is still open.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Log;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class WebServOpParamTag extends TagSupport {

  private String
    name,
    value,
    msg,
    Part,
    Type;

  public void release(){
    name = null;
    value = null;
    msg = null;
    Part = null;
    Type = null;
    super.release();
  }

  public void setName(String name){
    this.name = name;
  }

  public void setValue(String value){
    this.value = value;
  }

  public void setMsg(String msg){
    this.msg = msg;
  }

  public void setPart(String Part){
    this.Part = Part;
  }

  public void setType(String Type){
    this.Type = Type;
  }

  public int doEndTag() throws JspException{
    InvokeWebServiceTag parentIWSTag;
    parentIWSTag = (InvokeWebServiceTag)findAncestorWithClass(this, InvokeWebServiceTag.class);
    // Without such an ancestor, the error is logged at level 4 and a JspException aborts the page.
    if( parentIWSTag == null ){
      String errStr = "Found OpParam Tag without InvokeWS Tag as parent/ancestor";
      Log.log(errStr, 4);
      throw new JspException(errStr);
    }

    parentIWSTag.addParamInfo(name, value, msg, Part, Type);

    return EVAL_PAGE;
  }
}
