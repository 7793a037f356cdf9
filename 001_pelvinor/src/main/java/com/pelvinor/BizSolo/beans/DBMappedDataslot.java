package com.pelvinor.BizSolo.beans;

import java.util.Vector;

/** Class that represents a mapping between a dataslot and a database column or
* columns.
 */
class DBMappedDataslot {
    private String dsname;
    private Vector columnList = new Vector();

    public DBMappedDataslot() {
    }

    public String getDSName() {
	return dsname;
    }

    public void setDSName(String dsn) {
	// Null is stored as an empty string.
	dsname = dsn != null ? dsn : "";
    }

    public Vector getColumnList() {
	// Returns the live list, so changes made by callers alter this mapping.
	return columnList;
    }

    public void addColumn(String colName) {
	columnList.add(colName);
    }
}
