/*
 * Binds a list dataslot to HTTP form fields such as checkboxes and select boxes, and renders its
 * values as comma-separated text.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class BSVector extends BSObject{

  public BSVector() {
    setType("LIST");
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
	  // handle checkbox and selectbox
	  String[] values = BizSoloAPI.getUTFValues(req, getName());
	  String flagStr = BizSoloAPI.getUTFString(req, "_dyn_val_"+getName());
	  // Without the "_dyn_val_" marker parameter the field was not on the submitted form, so the
	  // list is left untouched.
	  if(flagStr == null)
		 return this;
	  Vector v = getValues();
	  
	  if (values != null) {
		  if (v != null)
			  v.clear();
		  for (int i = 0; i < values.length; i++) {
			  addValue(new String(values[i]));			 
		  }
	  } else { // the checkbox was unchecked
		  v.clear();
	  }
	  
	  return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    Vector v = getValues();
    if(v.isEmpty()){
      return "";
    }
    else{
      String str = v.toString();
      // Strips the brackets from Vector.toString, so [a, b] renders as "a, b".
      return str.substring(1, str.length()-1);
    }
  }
}
