/*
 * Collects the parts of a dataslot query: the dataslots, the table names and a restriction
 * expression. The lists only grow, and the getters hand out the live Vectors, so changes a caller
 * makes show up here.
 */
package com.pelvinor.BizSolo.beans;

import java.util.Collection;
import java.util.Vector;

class QueryResult {
	private final Vector dsList = new Vector();
	private final Vector tableList = new Vector();
	private String restriction;

	public QueryResult() {
	}

	// list of Dataslots
	public Vector getDsList() {
		return dsList;
	}

	/**
	 * Appends to the current list rather than replacing it.
	 */
	public void setDsList(Collection c) {
		dsList.addAll(c);
	}

	public void addDs(DBMappedDataslot ds) {
		dsList.add(ds);
	}

	public DBMappedDataslot getDs(int index) {
		return (DBMappedDataslot) dsList.get(index);
	}

	/**
	 * Linear scan in which the first match wins if names repeat. It returns null when no name
	 * matches and throws NullPointerException if dsname is null.
	 */
	public DBMappedDataslot getDs(String dsname) {
		for (int i = 0; i < dsList.size(); i++) {
			DBMappedDataslot crtDs = (DBMappedDataslot) dsList.get(i);
			if (dsname.equals(crtDs.getDSName()))
				return crtDs;
		}
		return null;
	}

	// list of tables
	public Vector getTableList() {
		return tableList;
	}

	public void addTable(String tableName) {
		tableList.add(tableName);
	}

	// restriction expression
	public String getRestriction() {
		return restriction;
	}

	public void setRestriction(String restriction) {
		// null is stored as "", so after any set this never returns null. Before the first set it
		// is still null.
		this.restriction = restriction != null ? restriction : "";
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("DataslotList: ");
		sb.append(dsList.toString());
		sb.append(", TableList: ");
		sb.append(tableList.toString());
		sb.append(", Restriction: ");
		sb.append(restriction);

		return sb.toString();
	}
}
