/*
 * Holds a dataslot name, with null stored as an empty string, and an ordered, growable list of
 * mapped column names.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Vector;

class DBMappedDataslot {

	private String dsname;

	private final Vector columnList = new Vector();

	public DBMappedDataslot() {
	}

	public String getDSName() {
		return dsname;
	}

	public void setDSName(String dsname) {
		this.dsname = dsname != null ? dsname : "";
	}

	public Vector getColumnList() {
		return columnList;
	}

	public void addColumn(String columnName) {
		columnList.add(columnName);
	}
}
