/*
 * Prepares the hand-off of data from the current application to a subprocess. doStartTag loads the
 * session Bean, splits dsList, resolves the parent and child names and builds the return address.
 * doEndTag then copies the listed data slots into a map and stores parent, child, map and return
 * address on the Bean through setDataTransferInfo. The fields filled in doStartTag are read again
 * in doEndTag, so the two must run in that order on the same instance.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.Server.PublicResources;
import com.pelvinor.BizSolo.beans.ApplicationContext;
import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.Log;
import com.pelvinor.BizSolo.beans.UtilityBean;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang.StringUtils;

public class SetCallerDataTag extends TagSupport {

  private Bean bean = null;
  private String parent = null,
  			child = null,
  			dsList = null;
  
  private String[] dslist = new String[0] ;
  private String returnPage = null;

  public SetCallerDataTag(){
    super();
  }

  public void release(){
    bean = null;
    parent = null;
    child = null;
    dsList = null;
    returnPage = null;
    super.release();
  }

  public void setParentApp(String parent){
    this.parent = parent;
  }

  public void setChildApp(String child){
    this.child = child;
  }

  public void setDsList(String dsList){
    this.dsList = dsList;
  }

  public void setReturnPage(String returnPage){
    this.returnPage = returnPage;
  }

  public int doStartTag() throws JspException {
    HttpSession session = pageContext.getSession();
    // check if BizSoloBean found in session scope
    try {
      bean = (Bean)session.getAttribute("bean");
      if( bean == null ){
        throw new JspException("BizSoloBean not found in the session scope");
      }   
    } catch(JspException je) {
      throw je;
    }
    
    // Entries are separated by commas, so a@b,c gives two entries. When the attribute is absent
    // the list keeps its current value, which starts as an empty array.
    if( dsList != null ) {
      dslist = dsList.split("[,]");
    }
    
    try {
      // With no parentApp attribute, the current web application name from the __webAppName slot
      // is used.
      if(parent == null)
        parent = bean.getPropString("__webAppName");
    } catch(JspException je) {
      throw je;
    }
    
    // childApp must be set because it is dereferenced here. A value containing @ names a data slot
    // instead of a literal: @target takes the first non-empty token, target, and uses that slot's
    // value, unwrapping a com.progress.lang.Character to its string.
    if( child.indexOf("@") >= 0 ){
      StringTokenizer st = new StringTokenizer(child, "@");
      if( st.hasMoreTokens() ){
        String val = st.nextToken();
        Object val_obj = null;
        try{
          val_obj = bean.getPropObject(val);
          if(val_obj instanceof com.progress.lang.Character)
            child = ((com.progress.lang.Character)val_obj).getValue();
          else
            child = bean.getPropString(val);
        }
        catch(JspException je) {
          throw je;
        }
      }
    }
    
    try{
      // Prefixes the configured HTTPAlias and the parent name: alias /x, parent P and returnPage
      // done.jsp give /x/P/done.jsp.
      returnPage = UtilityBean.getConfigParameter("HTTPAlias") + "/" + parent + "/" + returnPage;
      if(Log.isDebugEnabled())
        Log.log("<" + parent + ">: set return address for subprocess <" + child + "> to:" + returnPage, 1);
    }
    catch(JspException je) {
      throw je;
    }
    
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    // perform data transfer to child process
    // copy the bean values into a hashmap and hand it to the bean object
    // re-map the data slots with the values derived from parent
    
    HashMap hm = new HashMap();
    HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
    Object val = null;

    for (int i = 0; i < dslist.length; i++) {
      String val_key = dslist[i],
	       val_destname = null;
      val = null;
      // An entry source@dest sends the value of slot source under the name dest, while a plain
      // entry keeps its own name, so a@b,c yields {b: value of a, c: value of c}.
      if( val_key.indexOf("@") >= 0 ){
        String val_source = null;

        StringTokenizer st = new StringTokenizer(val_key, "@");
        if( st.hasMoreTokens() )
          val_source = st.nextToken();
        if( st.hasMoreTokens() )
          val_destname = st.nextToken();
        val = bean.getPropObject(val_source);
        try{
          if(Log.isDebugEnabled())
            Log.log("Prepare to transfer " + val_source + "'s value to subprocess: " + child, 1);
        }
        catch(JspException je){
          throw je;
        }
        hm.put(val_destname, val);
      }
      else {
        val = bean.getPropObject(val_key);
        try{
          if(Log.isDebugEnabled())
            Log.log("Prepare to transfer " + val_key + "'s value to subprocess: " + child, 1);
        }
        catch(JspException je){
          throw je;
        }
        hm.put(val_key, val);
      }
    }
    
    ApplicationContext appContext = bean.getCurrentAppContext();
    // For a private web app the return address is rebuilt under the context path. With context
    // /ctx, ptName T and returnPage /x/P/done.jsp, the text after the first P is /done.jsp, giving
    // /ctx/ebmsapps/T/webapp/P/done.jsp.
    boolean privateWebApp = Boolean.TRUE.toString().equals(appContext.getPropString(PublicResources.IS_PRIVATE_WEBAPP));
    if (privateWebApp) {
      StringBuffer buffer = new StringBuffer(request.getContextPath());
      buffer.append("/ebmsapps/").append(appContext.getPropString("ptName")).append("/webapp/");
      buffer.append(parent).append(StringUtils.substringAfter(returnPage, parent));
      returnPage = buffer.toString();
    }
    
    bean.setDataTransferInfo(parent, child, hm,returnPage);

    return EVAL_PAGE;
 }
}
