/*
 * Holds a map of option keys to selection flags, rebuilt from the request, and renders it as plain
 * text in output mode and as an empty string in input mode.
 */
package com.pelvinor.BizSolo.beans;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a BizSolo MAP Object.
 * 
 */
public class BSMap extends BSObject {

  public BSMap() {
    super();
    setType(MAP_TYPE);
  }

  @Override
  public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
    String values[] = BizSoloAPI.getUTFValues(req, getName());
    Map mapValues = null;
    // Works on an insertion-ordered copy, so the stored map is replaced rather than changed in
    // place, and existing keys keep their order.
    if (getValue() == null) {
      mapValues = new LinkedHashMap();
    } else {
      mapValues = new LinkedHashMap((Map) getValue());
    }
    Set keys = mapValues.keySet();
    Iterator iter = keys.iterator();

    // Every existing key is reset to null first, then each submitted value is set to "true"; a
    // submitted value not yet in the map is added at the end. For example, {a=true, b=null} with
    // only b submitted becomes {a=null, b=true}.
    while ((iter != null) && iter.hasNext()) {
      mapValues.put(iter.next(), null);
    }

    if ((values != null) && (values.length > 0)) {
      for (int i = 0; i < values.length; i++) {
        mapValues.put(values[i], Boolean.TRUE.toString());
      }
    }
    setValue(mapValues);
    Log.log("Process request parameter: " + getName() + ", values: " + values, Log.DEBUG);
    return this;
  }

  @Override
  public String getPresentation(boolean inout, Hashtable presArgs) {
    getName();
    Object val = getValue();
    Map value = null;
    if (val != null) {
      value = (HashMap) val;
    }
    presArgs.get("label");
    presArgs.get("locale");
    presArgs.get("appInfo");
    if (!inout) {
      // Output mode returns the map's toString, or null when no value is stored.
      return (val == null) ? null : value.toString();
    } else {
      Log.log("Inside BsMap : getPresentation : return value : ");
      return "";
    }
  }
}
