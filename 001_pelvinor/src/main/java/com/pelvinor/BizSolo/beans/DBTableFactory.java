/*
 * Reads the Query property, wraps it in a new DBTable and stores that as the DBTable property.
 */
package com.pelvinor.BizSolo.beans;

public class DBTableFactory extends GenericAction
{
	public static String QUERY = "Query";

	public int commit()
	{
		String query = getPropString( QUERY );
		DBTable table = new DBTable();
		table.setQuery( query );
		setPropBSObject( "DBTable", table );

		return( 1 );	
	}

}
