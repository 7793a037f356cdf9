/*
 * List bean for multiple selections: request values replace the whole list, and the presentation
 * is the values joined by a comma and a space.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class BSVector extends BSObject{
  
  public BSVector() {
    setType(BSObject.VECTOR_TYPE);
  }  
  
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
        
    String[] values = BizSoloAPI.getUTFValues(req, getName());
    // handles multiple select; values are only taken when the dynamic marker is present
    String dynamic=BizSoloAPI.getUTFString(req,"_dyn_val_"+getName());
    try{
       if (dynamic==null) return this;
    }
    catch (Exception excp){
       throw excp;
    } 
    Vector valuesVec = getValues();
    
    try{
      if (values != null){
        if (valuesVec != null)
          valuesVec.clear();
        for (int loop = 0; loop < values.length; loop++){
         addValue(new String( (values[loop]) ));
        }
      }else {
        valuesVec.clear();
      }
      
    }catch(Exception excp){
      throw excp;
    }    
    
    return this;
    
  }
  
  public String getPresentation(boolean doEdit,Hashtable presArgs){

    Vector valVec = getValues();
    
    // use modified presentation logic for this object
    if(valVec.size() == 0){
       return "";
    }
    
    String vecStr = valVec.toString();
    // Strips the brackets from Vector.toString, so [a, b] becomes a, b.
    return vecStr.substring(1,vecStr.length() - 1);
  }

}
