/*
 * Returns data from a subprocess to its parent. doStartTag loads the session Bean and splits
 * dsList. doEndTag consumes the transfer record the caller side left on the Bean and gathers the
 * listed slots plus every key of that record's value map, refreshed from this process. It stores
 * the result back on the Bean with the same parent and child and an empty return address.
 */
package com.pelvinor.BizSolo.tags;

import com.pelvinor.BizSolo.beans.Bean;
import com.pelvinor.BizSolo.beans.DataTransferBean;
import com.pelvinor.BizSolo.beans.DocLocator;
import com.pelvinor.BizSolo.beans.Log;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SetParentDataTag extends TagSupport {
	
	private Bean bean = null;
	private String dsList = null;
	private String[] dslist = new String[0] ;
	
	public SetParentDataTag() {
		super();
	}
	
	public void release() {
		bean = null;
		dsList = null;
		super.release();
	}
	
	public void setDsList(String dsList) {
		this.dsList = dsList;
	}
	
	public int doStartTag() throws JspException {
		HttpSession session = this.pageContext.getSession();		// check if BizSoloBean found in session scope
		try {
			bean = (Bean)session.getAttribute("bean");
			if( bean == null ) throw new JspException("BizSoloBean not found in the session scope");	 		
		} catch(JspException je) {
			throw je;
		}		
		if( dsList != null )
			dslist = dsList.split("[,]");
		
		
		return SKIP_BODY;
	}
	
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		
		// Removing the record means a later call finds none; the isSubprocess flag is cleared only
		// when it reads true.
		DataTransferBean transferBean = bean.removeDataTransferInfo();
		try {
			if("true".equals(bean.getPropString("isSubprocess")))
			   bean.unsetPropObject("isSubprocess");
		} catch(JspException je) {
			throw je;
		}
		
		/*
		 * Without transfer information a standalone app just continues;
		 * anything else is treated as an error: log and throw the exception
		 */
		if(transferBean == null){
			String errString = "Data transfer error. Please check your application";
			try {
				// A standalone application has no caller, so a missing record is normal there and
				// the page continues; otherwise the error is logged at level 4 and raised.
				boolean sbApp = bean.isStandaloneApp();
				if(sbApp)
					return EVAL_PAGE;
			} catch(JspException je) {
				throw je;
			}
			Log.log(errString, 4);
			
			throw new JspException(errString);
		}

		// copy the values in bean object and put it in hashmap
		// re-map the data slots with the values derived from parent
		HashMap hm = new HashMap();
		for (int i = 0; i < dslist.length; i++) {
			String key = dslist[i];
			Object val = bean.getPropObject(key);
			try {
				if(Log.isDebugEnabled())
					Log.log("Prepare to transfer "+key+"'s value to parent process: "+ transferBean.getParent(), 1);
			} catch(JspException je) {
				throw je;
			}

			hm.put(key, val);
		}
		
		Log.log("SetParentDataTag#doEndTag transfering from parent '"+transferBean.getParent()+"' to subprocess '"+transferBean.getChild()+"' ", 1);
		   
		HashMap hashMap = transferBean.getAllValues();
		
		if(hashMap != null)
		{
			// document dataslots keep the folder id set in this process
			Iterator iter = hashMap.keySet().iterator();
			String key;
			// Every key from the caller's map is refreshed from this process. A DocLocator keeps
			// its object but takes the folder id of this process's slot when that slot has one,
			// and any other value is replaced by this process's slot value. For example, {doc:
			// locator with folder F1, amt: 5} becomes {doc: locator with F2, amt: 7} when the
			// local folder is F2 and the local amt is 7. Putting values back under existing keys
			// leaves the key set unchanged, so the iteration is not disturbed.
			while(iter.hasNext()){
				key = (String) iter.next();
				Object value = hashMap.get(key);
				try {
				if(value instanceof DocLocator)
				{
						if(hashMap.containsKey(key)==true && hashMap.get(key) instanceof DocLocator)
				         {
							DocLocator docobj=(DocLocator)hashMap.get(key);
							if(bean.getPropObject(key)!=null && ((DocLocator)bean.getPropObject(key)).getFolderId()!=null){
								docobj.setFolderId(((DocLocator)bean.getPropObject(key)).getFolderId());
								Log.log("SetParentDataTag#doEndTag setting document dataslot '"+key+"' to transfer map vlaue: " +docobj+ ". ", 1);
								hashMap.put(key, docobj);
							}
				         }
				}
					else
						hashMap.put(key, bean.getPropObject(key));
				}catch(JspException je) {
					throw je;
				}
			}
			// Keys from the caller's map override list entries of the same name.
			hm.putAll(hashMap);
		}
		
		Log.log("SetParentDataTag#doEndTag transfering map data :" + hm);
		
		bean.setDataTransferInfo(transferBean.getParent(),transferBean.getChild(),hm,"");
		return EVAL_PAGE;
	}
}
