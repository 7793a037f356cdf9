package com.pelvinor.BizSolo.beans;

/**
 * A class to create a <CODE>DBTable</CODE> object, which can be used to execute a SQL
 * statement on a BPM table.
 *
 * @see DBTable
 *
 */
public class DBTableFactory extends GenericAction {

	public static String QUERY = "Query";

	/**
	 * Creates an instance of a <CODE>DBTable</CODE> with query set as specified by the <CODE>query</CODE> property.
	 */
	public int commit() {
		String query = getPropString(QUERY);
		DBTable dbtable = new DBTable();
		dbtable.setQuery(query);
		// Each commit builds a fresh DBTable and publishes it under the fixed property name
		// "DBTable".
		setPropBSObject("DBTable", dbtable);
		return 1;
	}
}
