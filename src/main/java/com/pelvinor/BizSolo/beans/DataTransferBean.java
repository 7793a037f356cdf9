/*
 * Holds a map from dataslot name to value together with three process names: parent, child and
 * return page. setValue and the three name setters reject a null name or key by logging an error
 * and leaving the state unchanged. clear is therefore the only way to set the names back to null.
 * getAllValues returns the internal map itself, so changes a caller makes to it show up in the
 * bean.
 */
package com.pelvinor.BizSolo.beans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * class storing details for dataslot values passed to the subprocess and any
 * return values passed back.
 */
public class DataTransferBean {
    private HashMap data = new HashMap();
    private String parent;
    private String child;
    private String returnPage;

    public DataTransferBean() {
    }

    public Object getValue(String dsName) {
	if (dsName == null) {
	    Log.log("DataTransferBean: null name not allowed as key", Log.ERROR);
	    return null;
	}

	Object ret = data.get(dsName);
	return ret;
    }

    public void setValue(String dsName, Object value) {
	if (dsName == null) {
	    Log.log("DataTransferBean: null name not allowed as key", Log.ERROR);
	    return;
	}

	// Replacing an existing value is allowed; it is only logged at debug level.
	if (data.containsKey(dsName)) {
	    Log.log("DataTransferBean: Replacing old value for " + dsName, Log.DEBUG);
	}

	data.put(dsName,value);
    }

    /**
     * Copies entries straight into the map, without the null-key check or replacement logging done
     * by setValue.
     */
    public void setAllValues(Map map) {
	data.putAll(map);
    }

    public HashMap getAllValues() {
	return data;
    }

    public String getParent() {
	return parent;
    }

    public void setParent(String name) {
	if (name == null) {
	    Log.log("A parent process name must be specified", Log.ERROR);
	    return;
	}

	parent = name;
    }

    public String getChild() {
	return child;
    }

    public void setChild(String name) {
	if (name == null) {
	    Log.log("A child process name must be specified", Log.ERROR);
	    return;
	}

	child = name;
    }    

    public String getReturnPage() {
	return returnPage;
    }

    public void setReturnPage(String name) {
	if (name == null) {
	    Log.log("A returnPage process name must be specified", Log.ERROR);
	    return;
	}

	returnPage = name;
    }     
    
    public void clear() {
	parent = null;
	child = null;
	returnPage = null;
	data.clear();
    }

    /**
     * Custom toString() implementation listing the process names and the
     * dataslot values.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        
        sb.append("DataTransferBean [parent=");
        sb.append(parent);
        sb.append(" child=");
        sb.append(child);
        sb.append(" returnPage=");
        sb.append(returnPage);
        sb.append(" subprocess dataslot values=");
        
        // empty suppresses the separator before the first entry. With parent P, child C and data
        // {x=1}, the result is "DataTransferBean [parent=P child=C returnPage=null subprocess
        // dataslot values={x=1}]" followed by a newline. Entry order follows HashMap iteration.
        boolean empty = true;
        sb.append("{");
        String tmpKey = null;
        Object tmpValue = null;
        for (Iterator i = data.keySet().iterator(); i.hasNext(); ) {
            tmpKey = (String)i.next();
            tmpValue = data.get( tmpKey );
            // A null value is printed as "(null)", because calling toString on it below would
            // otherwise fail.
            if (null == tmpValue) {
                tmpValue = "(null)";
            }
            
            if (empty) {
                empty = false;
            } else {
                sb.append(", ");
            }
            
            sb.append( tmpKey );
            sb.append( "=" );
            sb.append( tmpValue.toString() );
        }
        sb.append("}]");
        sb.append("\n");
        
        return sb.toString();
    }
}
