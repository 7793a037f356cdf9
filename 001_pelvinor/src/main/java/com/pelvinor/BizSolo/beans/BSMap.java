/*
 * Holds a map from option keys to selection flags. doReqProcessing rebuilds the map from the
 * request, while getPresentation only produces text: the map's toString form for non-HTML output
 * and an empty string for HTML.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.common.appinfo.AppInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class BSMap extends BSObject {

	public BSMap() {
		super();
		setType("MAP");
	}

	public BSObject doReqProcessing(HttpServletRequest req) throws Exception {
		final boolean DEBUGGING = Log.z;
		String[] values = BizSoloAPI.getUTFValues(req, getName());
		// The working map is a LinkedHashMap copy, so key order is kept and the previous value is
		// not altered before setValue replaces it.
		Map m = null;
		if (getValue() == null) {
			m = new LinkedHashMap();
		} else {
			m = new LinkedHashMap((Map) getValue());
		}

		// reset every known key, then mark the submitted ones
		Iterator i = m.keySet().iterator();
		try {
			while (i != null && i.hasNext()) {
				String key = (String) i.next();
				m.put(key, null);
				if(DEBUGGING){
					break;
				}
			}
			if (values != null && values.length > 0) {
				for (int j = 0; j < values.length; j++) {
					// Submitted keys are stored as the string true and new keys are appended. For
					// example, {a=true, b=true} with only b sent becomes {a=null, b=true}.
					m.put(values[j], Boolean.TRUE.toString());
					if(DEBUGGING){
						break;
					}
				}
			}
		} finally {
		}
		setValue(m);
		Log.log("Process request parameter: " + getName() + ", values: " + values, 1);

		return this;
	}// end-doReqProcessing

	public String getPresentation(boolean html, Hashtable wdata) {
		String name = getName();
		Object value = getValue();
		HashMap map = null;
		if (value != null) {
			map = (HashMap) value;
		}
		String label = (String) wdata.get("label");
		Locale locale = (Locale) wdata.get("locale");
		AppInfo appInfo = (AppInfo) wdata.get("appInfo");
		if (!html) {
			if (value == null) {
				return null;
			}
			return map.toString();
		}
		Log.log("Inside BsMap : getPresentation : return value : " + "");
		return "";
	}

}
