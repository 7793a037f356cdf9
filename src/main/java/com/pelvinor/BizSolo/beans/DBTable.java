/*
 * Renders the result of an SQL query as an HTML fragment. A caller sets the query text, then
 * getHTML emits stylesheet links under the configured web zone's css path and a fixed table layout
 * showing the query text. It adds the rows built by getData. getData opens its own SQLSession,
 * runs the query, and returns either a header row plus one row per record or a single error row.
 * Each of its returns calls stopSQL. setHTML always throws.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.lang.StringEscapeUtils;

public class DBTable extends BSObject 
{

	/**
	 * Computed once at class load from the configured web zone.
	 */
	private static final String CSS_PATH = SBMConf.SBM_WEB_ZONE + "/css";
	private String query = null;

	public DBTable()
	{
	}

	public void setQuery( String query )
	{
		this.query = query;
	}

	private String getQuery()
	{
		return query;
	}

	public String getHTML()
	{
		StringBuffer html = new StringBuffer();

		// Set up the style tags.
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/apptheme01/sbm_app01.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/common.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/input_tags.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/menu.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/portal_faq.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/list_view.css\" type=\"text/css\"/>" );
		html.append( "<link rel=\"stylesheet\" href=\"" + CSS_PATH + "/theme01/details_view.css\" type=\"text/css\"/>" );

		// Process the page content.
		html.append( "<table width=\"100%\" border=\"0\" cellspacing=\"6\" cellpadding=\"0\">" );
		html.append( "  <tr>" );
		html.append( "    <td height=\"10\"></td>" );
		html.append( "  </tr>" );
		html.append( "  <tr>" );
		html.append( "    <td class=\"ButtonDarkBg\">" );
		html.append( "      <table width=\"100%\" cellpadding=\"5\" align=\"center\" cellspacing=\"0\" border=\"0\" bgcolor=\"#F7F8F9\">" );
		html.append( "        <tr>" );
		html.append( "          <td>" );
		html.append( "            <div style=\"height: 600px; width: 100%; overflow: auto; background-color: #F7F8F9\">" );
		html.append( "              Query String: " + getQuery() );
		html.append( "              <br/>" );
		html.append( "              <br/>" );
		html.append( "              <table border=\"0\" cellpadding=\"4\" cellspacing=\"0\" width=\"100%\" class=\"ListTableCellPad\">" );
		// The query runs at render time, so every getHTML call goes to the database again.
		html.append( getData() );
		html.append( "              </table>" );
		html.append( "            </div>" );
		html.append( "          </td>" );
		html.append( "        </tr>" );
		html.append( "      </table>" );
		html.append( "    </td>" );
		html.append( "  </tr>" );
		html.append( "</table>" );

		return html.toString();
	}

	public String setHTML()
	{
		// Always throws UnsupportedOperationException.
		throw new UnsupportedOperationException( "Not supported");
	}

	private String getData()
	{
		ResultSet rs;
		ResultSetMetaData rsmd;
		int columns;
		// A fresh session per call, not shared between calls or instances.
		SQLSession sqlSession = new SQLSession();

		try
		{
			rs = null;
			// If starting the session or executing fails, a single error row is returned; it is
			// still valid row markup for the enclosing table.
			sqlSession.startSQL();
			rs = sqlSession.getStatement( getQuery() ).executeQuery();
		} catch ( Exception ex )
		{
			stopSQL( sqlSession );
			return( "<tr><td>Error: " + ex.getMessage() + "</td></tr>" );
		}

		try
		{
			rsmd = rs.getMetaData();
		} catch ( SQLException ex )
		{
			ex.printStackTrace();
			stopSQL( sqlSession );
			return( "<tr><td>Error: " + ex.getMessage() + "</td></tr>" );
		}

		try
		{
			columns = rsmd.getColumnCount();
		} catch ( SQLException ex )
		{
			ex.printStackTrace();
			stopSQL( sqlSession );
			return( "<tr><td>Error: " + ex.getMessage() + "</td></tr>" );
		}

		StringBuffer data = new StringBuffer();
		data.append( "<tr>" );
		// JDBC column indexes start at 1, hence i + 1; a failure on one name puts its message in
		// that header cell instead of aborting.
		for ( int i = 0; i < columns; i++ )
		{
			data.append( "<td class=\"ColHdr\">" );					
			try
			{
				data.append( rsmd.getColumnName( i + 1 ) );
			} catch ( SQLException ex )
			{
				data.append( ex.getMessage() );
			}
			data.append( "</td>" );
		}
		data.append( "</tr>" );

		// Counts data rows only, to alternate cell styles.
		int count = 0;

		try
		{
			while ( rs.next() )
			{
				data.append( "<tr>" );
				Object col;
				for ( int i = 0; i < columns; i++ )
				{
					col = rs.getObject( i + 1 );

					// The first data row (count 0) gets ValLft and the second ValLftAlt.
					// String.valueOf turns an SQL NULL into the text "null" before escaping.
					if ( count % 2 == 0 ) // even row style
						data.append( "<td class=\"ValLft\">" ).append( StringEscapeUtils.escapeHtml( String.valueOf( col ) ) ).append( "</td>" );
					else // odd row style
						data.append( "<td class=\"ValLftAlt\">" ).append( StringEscapeUtils.escapeHtml( String.valueOf( col ) ) ).append( "</td>" );
				}
				count++;
				data.append( "</tr>" );
			}	
		} catch ( SQLException e )
		{
			// Returning here discards the rows built so far; the finally block still closes the
			// result set and stops the session.
			e.printStackTrace();
			return( "<tr><td>Error: " + e.getMessage() + "</td></tr>" );
		} finally
		{
			// A failure while closing the result set is ignored so the session below is still
			// stopped.
			try
			{
				if (rs != null)
				{
					try 
					{
						rs.close();
					}
					catch (SQLException ex1)
					{
						rs = null;
					}
				}			
			}
			catch(java.lang.UnsupportedOperationException ex2)
			{
			throw ex2;
			}
			
			stopSQL( sqlSession );
		}

		return data.toString();
	}

	/**
	 * Swallows any exception so cleanup cannot replace the string the caller is about to return.
	 */
	private static void stopSQL( SQLSession sqlSession )
	{
		try
		{
			sqlSession.stopSQL();
		}
		catch (Exception ex1){}
	}

}
