package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.XMLReader;
import com.pelvinor.BizSolo.util.BizSoloUtil;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.sbm.util.SBMDatabase;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBMapper extends GenericAction {

	private Vector parametricResultList = new Vector();

	private static String jdbcDriver = "";

	/**
	 * No rows have been affected for a certain query
	 */
	private static int NO_ROWS = 0;

	private static String XSD_FILE = "dbmap.xsd";

	protected DBMapper() {
	}

	/**
	 * Unsupported methods for DBMapper
	 */
	public int commit() {
		Log.log("Unimplemented method. Please use read_ds() or write_ds()",
				Log.ERROR);
		return 0;
	}

	public int read_ds() {

		String mapFileName = getPropString("mapFileName");
		String connInfoFileName = getPropString("connInfoFileName");
		String appName = getPropString("appName");

		// Basic error checking of input passed to this method
		if (mapFileName == null) {
			Log
					.log(
							"JDBC: Unspecified map info file name. Aborting ...",
							Log.ERROR);
			return -1;
		}

		if (connInfoFileName == null) {
			Log
					.log(
							"JDBC: Unspecified connection info file name. Aborting ...",
							Log.ERROR);
			return -1;
		}

		if (appName == null) {
			Log.log("JDBC: Unspecified application name. Aborting ...", Log.ERROR);
			return -1;
		}

		// Get <QueryResult>'s
		parametricResultList = getXMLData(appName, mapFileName, XSD_FILE);

		int i;
		boolean errorFlag;
		QueryResult parametricResult;
		ResultSet rs = null;
		PreparedStatement st = null;
		String query;
		List<Object> queryParams;
		Connection conn;
		int rstype;

		try {
			Class.forName(SBMConf.SBM_DB_DEFAULT_DRIVER);
			conn = DriverManager.getConnection(SBMConf.SBM_DB_DEFAULT_URL,
					SBMConf.SBM_DB_DEFAULT_USER,
					SBMConf.SBM_DB_DEFAULT_PASSWORD);
			errorFlag = false;

		} catch (Exception ex) {
			Log.log("Unable to connect to the DB", ex, Log.ERROR);
			return -1;
		}

		// This will process each <QueryResult> found in the list
		for (i = 0; i < parametricResultList.size(); i++) {
			parametricResult = (QueryResult) parametricResultList.get(i);
			queryParams = new ArrayList<Object>();
			query = getSelectQuery(parametricResult, queryParams);
			Log.log("Query to be executed : " + query, Log.INFO);
			if (query == null) {
				Log
						.log(
								"Unable to construct query from parametric query ["
										+ parametricResult.toString()
										+ "]. Data NOT read from the database",
								Log.ERROR);
				errorFlag = true;
				continue;
			}

			// Execute the query
			try {
				st = conn.prepareStatement(query,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				bindParameters(st, queryParams);
				rs = st.executeQuery();

			} catch (Exception ex) {
				Log.log("Unable to get the result set corresponding to "
						+ "parametric result [" + parametricResult.toString()
						+ "]", ex, Log.ERROR);
				errorFlag = true;
				continue;
			}

			// Get the ResultSet Type (JDBC1/2)
			rstype = 0;

			try {
				rstype = rs.getType();
			} catch (Exception ex) {
				Log.log("Unable to determine resultSet type. "
						+ "Assuming JDBC 2.0 ...", ex, Log.WARN);
			}

			if (Log.isDebugEnabled())
				Log.log("ResultSet type: " + rstype, Log.DEBUG);

			// Process the ResultSet
			if (rstype == ResultSet.TYPE_FORWARD_ONLY) {
				if (!processJDBC1ResultSet(rs, parametricResult))
					errorFlag = true;
			} else {
				if (!processJDBC2ResultSet(rs, parametricResult))
					errorFlag = true;
			}

			// Release resources
			BizSoloUtil.closeResources(rs, st, null);
		} // END for
		BizSoloUtil.closeResources(null, null, conn);

		// Finished looping through all the QueryResults
		if (errorFlag) {
			setError("The data was read from the database but errors have "
					+ "occured. Please check the BizSolo logfile for more "
					+ "info.");
			return -1;
		} else
			return 0;

	}

	/**
	 * Generate a select query. It will produce a list of column names linked
	 * to the DS found in the Dataslot list and a list of the Table objects
	 * linked to this Query. These lists will be combined to form a SELECT
	 * statement.
	 */
	private String getSelectQuery(QueryResult parametricResult) {
		return getSelectQuery(parametricResult, new ArrayList<Object>());
	}

	/**
	 * Generates a select query whose restriction values are represented by
	 * placeholders; the values to bind are added to params in order.
	 */
	private String getSelectQuery(QueryResult parametricResult,
			List<Object> params) {
		StringBuffer query = new StringBuffer("SELECT ");
		int i, j;
		boolean firstItem = true;

		// Process the list of Dataslot's elements
		for (i = 0; i < parametricResult.getDsList().size(); i++) {
			DBMappedDataslot crtDs = parametricResult.getDs(i);
			Vector columnList = crtDs.getColumnList();
			for (j = 0; j < columnList.size(); j++) {
				if (firstItem)
					firstItem = false;
				else
					query.append(",");
				query.append(columnList.get(j));
			}
		}

		// Process Table elements
		query.append(" FROM ");

		Vector tableList = parametricResult.getTableList();
		firstItem = true;
		for (i = 0; i < tableList.size(); i++) {
			if (firstItem)
				firstItem = false;
			else
				query.append(",");
			query.append(tableList.get(i));
			BizManageConfiguration.addReadPass(query);
		}

		// Process Restriction if provided
		String restriction = parametricResult.getRestriction();

		if (!("".equals(restriction))) {
			query.append(" WHERE ");
			query.append(getParsedContent(restriction, params));
		}

		// If using DB2 add CS for uncommitted reads
		if (BizManageConfiguration.isDB2()) {
			BizManageConfiguration.addUncommittedRead(query);
		}

		// If using OE, add some read-past hints
		SBMDatabase.addReadPastHintOpenEdge(query);

		return query.toString();
	}

	/**
	 * This method will process the JDBC result set. It will make use of
	 * getDBCellValue to retrieve the data from the result set. Then, it will
	 * determine whether to add this data to the hash, or to create a new entry
	 * in the hash (Hash, key: columnName, value: Vector (columnValues)) (if the
	 * result set has more than one column, it will be transformed to an Record
	 * type which is currently not yet supported by SBM).
	 * 
	 * The whole result set will be read at once by this function and exported.
	 */
	private boolean processJDBC1ResultSet(ResultSet rs,
			QueryResult parametricResult) {
		boolean retVal = true;
		int i;
		Hashtable hash = new Hashtable();
		int numberOfDs = parametricResult.getDsList().size();

		try {
			if (!rs.next()) {
				Log.log("No value returned by the result set", Log.WARN);
				retVal = false;
				return retVal;
			}

			for (i = 0; i < numberOfDs; i++) {
				DBMappedDataslot crtDs = parametricResult.getDs(i);
				Vector columnList = crtDs.getColumnList();
				if (columnList.size() > 1) {
					Log
							.log(
									"SBM does not implement Record type at this "
											+ "moment. Mapped SBM dataslot ["
											+ crtDs.getDSName()
											+ "] will not be updated.", Log.ERROR);
					retVal = false;
					return retVal;
				}

				String colName = (String) columnList.get(0); // only one
				Object tmp;
				Vector v = new Vector();

				// Next, we need to add the cell value to the hash
				tmp = getDBCellValue(rs, colName);
				v.add(tmp);
				hash.put(colName, v);

				// Done processing the current dataslot

				if (Log.isDebugEnabled())
					Log.log(
							"Name/Value pair retrieved from the DB: " + colName
									+ ", " + rs.getObject(colName), Log.DEBUG);

			} // Done with the first row of the result set

			// Either all the columns are different, or some of them are
			// similar.
			// We can have up to Dataslot.size() columns, if all are different
			// If some are similar, then they represent an array
			// Get the columns names from the result set metadata
			ResultSetMetaData rsmd = rs.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();

			while (rs.next()) {
				if (numberOfColumns > 1) {
					Log
							.log(
									"ERROR: Unable to map a table to a dataslot "
											+ "(yet). Skipping current query "
											+ "...", Log.ERROR);
					return false;
				}

				String colName = rsmd.getColumnName(1);
				Vector v;
				Object tmp;

				v = (Vector) (hash.get(colName));
				tmp = getDBCellValue(rs, colName);
				v.add(tmp);
				hash.put(colName, v);
			}

		} catch (Exception ex) {
			Log.log("Error while processing the ResultSet", ex, Log.ERROR);
			return false;
		}

		for (i = 0; i < numberOfDs; i++) {
			DBMappedDataslot crtDs = parametricResult.getDs(i);
			Vector columnList = crtDs.getColumnList();

			String dsname = crtDs.getDSName();
			String colName = (String) (columnList.get(0));

			Vector v = (Vector) (hash.get(colName));

			/**
			 * Vector size = 1 implies one row in the result set; otherwise
			 * the whole Vector is exported
			 */
			Object returnValue = null;
			if (v.size() == 1)
				returnValue = v.get(0);
			else
				returnValue = v;

			if (Log.isDebugEnabled())
				Log.log("About to export to bean: " + dsname + ", "
						+ returnValue.toString(), Log.DEBUG);

			setPropObject(dsname, returnValue);
		}

		return retVal;
	}

	/**
	 * This method will process the JDBC2 (scrollable) result set and export
	 * the values to the mapped dataslots.
	 */
	private boolean processJDBC2ResultSet(ResultSet rs,
			QueryResult parametricResult) {
		boolean retVal = true;
		int i;
		/**
		 * Get the row count for the result set. Depending on this, a
		 * determination probably needs to be made whether the result should be
		 * mapped to a DS or an array
		 */
		int rowCount = 0;

		try {
			rowCount = getRowCount(rs);
			if (rowCount == 0) {
				Log.log("No value returned by the result set", Log.WARN);
				return false;
			}

			int dsCount = parametricResult.getDsList().size();

			if (rowCount == 1) {
				rs.next();

				for (i = 0; i < dsCount; i++) {
					DBMappedDataslot crtDs = parametricResult.getDs(i);
					Vector columnList = crtDs.getColumnList();
					String dsname = crtDs.getDSName();

					if (columnList.size() == 1) {
						String colName = getColumnName((String) columnList.get(0));

						Object colValue = getDBCellValue(rs, colName);

						if (Log.isDebugEnabled())
							Log.log("About to export to bean: " + dsname + ", "
									+ colValue, Log.DEBUG);

						setPropObject(dsname, colValue);

					} else {
						Log
								.log(
										"SBM does not implement Record type at this "
												+ "moment. Mapped SBM dataslot ["
												+ dsname
												+ "] will not be updated.", Log.ERROR);
						retVal = false; // Does not prohibit us from trying other
						// dataslots
						// with other queries
					}

				}
			} else if (dsCount == 1) {
				DBMappedDataslot crtDs = parametricResult.getDs(0);
				Vector columnList = crtDs.getColumnList();
				String dsname = crtDs.getDSName();

				if (columnList.size() == 1) {
					String colName = getColumnName((String) columnList.get(0));
					Object colValue;
					Vector v = new Vector();

					while (rs.next()) {
						// Return Objects for the time being
						colValue = getDBCellValue(rs, colName);
						v.add(colValue);
					}
					Log.log("About to export to bean: " + dsname + ", "
							+ v.toString(), Log.DEBUG);
					setPropObject(dsname, v);
				} else {
					Log
							.log(
									"SBM does not implement Record type at this "
											+ "moment. Mapped SBM dataslot ["
											+ dsname
											+ "] will not be updated.", Log.ERROR);
					retVal = false; // Does not prohibit us from trying other
					// dataslots
					// with other queries
				}
			} else {
				Log.log("ERROR: Unable to map a table to a dataslot (yet). "
						+ "Skipping current query ...", Log.ERROR);
				retVal = false;
			}
		} catch (Exception ex) {
			Log
					.log(
							"Exception while processing result set from parametricResult ["
									+ parametricResult.toString() + "]", ex,
							Log.ERROR);
			retVal = false;
			// Does not prohibit us from trying other queries because of a
			// problem with the result set
		}

		return retVal;
	}

	/**
	 * Generates a parametric update query.
	 * 
	 * Update a column value with the value of a dataslot Append the elements of
	 * the update list to an UPDATE query
	 */
	private String getUpdateQuery(QueryResult parametricResult,
			Hashtable dbColTypes) {
		StringBuffer query = new StringBuffer("UPDATE ");
		int i, j;

		String tableName = (String) parametricResult.getTableList().get(0);
		int dsCount = parametricResult.getDsList().size();
		String restriction = parametricResult.getRestriction();

		query.append(tableName);
		query.append(" SET ");

		boolean firstItem = true;
		for (i = 0; i < dsCount; i++) {
			DBMappedDataslot crtDs = parametricResult.getDs(i);
			Vector columnList = crtDs.getColumnList();
			String dsname = crtDs.getDSName();

			for (j = 0; j < columnList.size(); j++) {
				String colName = getColumnName((String) columnList.get(j));
				if (firstItem)
					firstItem = false;
				else
					query.append(",");
				query.append(colName);
				query.append("=");

				String colType = (String) (dbColTypes.get(colName));
				Object dsValue = getPropObject(dsname);
				String insertValue = getInsertValue(colType, dsValue);
				query.append(insertValue);

				if (Log.isDebugEnabled())
					Log.log("UpdateColumn: " + tableName + "." + colName
							+ " of type: " + colType + " with value: "
							+ insertValue + " extracted from dataslot: "
							+ dsname, Log.DEBUG);

			}
		}

		// Process Restriction
		if (!("".equals(restriction))) {
			query.append(" WHERE ");
			query.append(getParsedContent(restriction));
		}

		return query.toString();
	}

	private boolean updateJDBC2ResultSet(ResultSet rs,
			QueryResult parametricResult, boolean updateMultiple)
			throws Exception {

		boolean retVal = true;
		boolean columnError = false;
		boolean rowError = false;

		int rowCount = getRowCount(rs);
		if (rowCount > 1 && !updateMultiple) {
			Log
					.log(
							"Instructed to update one row, found multiple rows which match restriction. no update will be performed",
							Log.WARN);
			return false;
		}

		String tableName = (String) (parametricResult.getTableList().get(0));

		Hashtable dbColTypes = new Hashtable();
		/**
		 * Retrieve the SQL types only once
		 */
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			dbColTypes.put(rsmd.getColumnName(i), rsmd.getColumnTypeName(i));
		}

		while (rs.next()) {
			// Read next row
			// Process the dataslots in the current QueryResult
			for (int j = 0; j < parametricResult.getDsList().size(); j++) {
				DBMappedDataslot crtDs = parametricResult.getDs(j);
				Vector columnList = crtDs.getColumnList();
				String dsname = crtDs.getDSName();

				// Process the columns in the current dataslot
				for (int k = 0; k < columnList.size(); k++) {
					String colName = getColumnName((String) columnList.get(k));
					String colType = (String) (dbColTypes.get(colName));
					Object dsValue = getPropObject(dsname);

					if (Log.isDebugEnabled())
						Log.log("UpdateColumn: " + tableName + "." + colName
								+ " of type: " + colType + " with value: "
								+ dsValue + " extracted from dataslot: "
								+ dsname, Log.DEBUG);

					columnError = updateColumn(rs, colName, colType, dsValue);

					if (columnError) {
						rowError = true;
					}

				}
			}

			if (rowError) {
				Log.log("Cancelling row updates due to column error ...", Log.WARN);
				rs.cancelRowUpdates();
			} else
				rs.updateRow();

			retVal = rowError;
		}

		return retVal;
	}

	/**
	 * Update the value of columns pointed by ResultSet rs with a value
	 * extracted from the dataslot attribute
	 */
	private boolean updateColumn(ResultSet rs, String colName, String colType,
			Object value) {
		boolean errorFlag = false;
		try {
			if (value == null)
				rs.updateNull(colName);
			else if ("CHAR".equals(colType) || "VARCHAR".equals(colType)
					|| "VARCHAR2".equals(colType))
				rs.updateString(colName, value.toString());
			else if ("NUMBER".equals(colType) || "NUMERIC".equals(colType))
				rs.updateObject(colName, value);
			else if ("SMALLINT".equals(colType))
				rs.updateObject(colName, value);
			else if ("INTEGER".equals(colType))
				rs.updateInt(colName, Integer.parseInt(value.toString()));
			else if ("BIGINT".equals(colType) || "DECIMAL".equals(colType))
				rs.updateObject(colName, value);
			else if ("REAL".equals(colType) || "DOUBLE".equals(colType))
				rs.updateDouble(colName, Double.valueOf(value.toString())
						.doubleValue());
			else if ("FLOAT".equals(colType))
				rs.updateFloat(colName, Float.valueOf(value.toString())
						.floatValue());
			else
				Log.log("Unknown SQL type: " + colType, Log.WARN);

		} catch (Exception ex) {
			Log.log("Exception while updating column: " + colName, ex, Log.ERROR);
			errorFlag = true;
		}
		return errorFlag;
	}

	/**
	 * This method is used when a dynamic JDBC statement is to be executed using
	 * the JDBC1 mechanism. It converts the value to be inserted according to
	 * the SQL type of the column.
	 */
	private String getInsertValue(String colType, Object value) {
		String retVal = null;

		boolean doubleApo = (value != null);

		if (!doubleApo)
			return retVal;

		if ("CHAR".equals(colType) || "VARCHAR".equals(colType)
				|| "VARCHAR2".equals(colType))
			retVal = ("'" + doubleApostrophe(value.toString()) + "'");
		else if ("NUMBER".equals(colType) || "NUMERIC".equals(colType)
				|| "SMALLINT".equals(colType) || "INTEGER".equals(colType)
				|| "BIGINT".equals(colType) || "DECIMAL".equals(colType)
				|| "REAL".equals(colType) || "DOUBLE".equals(colType)
				|| "FLOAT".equals(colType))
			retVal = value.toString();
		else {
			Log
					.log(
							"SBM JDBCAdapter does not support SQL type: "
									+ colType
									+ " yet. Attempt generic conversion to a string...",
							Log.WARN);
			retVal = value.toString();
		}

		return retVal;
	}

	/**
	 * Implements the deletion of rows from a database. A DELETE statement is
	 * executed for each parametric query in the map file; each query must
	 * define exactly one table.
	 */
	public int delete_row() {

		String mapFileName = getPropString("mapFileName");
		String connInfoFileName = getPropString("connInfoFileName");
		String appName = getPropString("appName");

		// Basic error checking of input passed to this method
		if (mapFileName == null) {
			Log
					.log(
							"JDBC: Unspecified map info file name. Aborting ...",
							Log.ERROR);
			return -1;
		}

		if (connInfoFileName == null) {
			Log
					.log(
							"JDBC: Unspecified connection info file name. Aborting ...",
							Log.ERROR);
			return -1;
		}

		if (appName == null) {
			Log.log("JDBC: Unspecified application name. Aborting ...", Log.ERROR);
			return -1;
		}

		// Get <QueryResult>'s
		parametricResultList = getXMLData(appName, mapFileName, XSD_FILE);

		PreparedStatement st = null;
		Connection conn;

		// Connect to the database
		// Get the connection information from SBMConf
		try {
			Class.forName(SBMConf.SBM_DB_DEFAULT_DRIVER);
			conn = DriverManager.getConnection(SBMConf.SBM_DB_DEFAULT_URL,
					SBMConf.SBM_DB_DEFAULT_USER,
					SBMConf.SBM_DB_DEFAULT_PASSWORD);
			conn.setAutoCommit(false);

		} catch (Exception ex) {
			Log.log("Unable to connect to the DB", ex, Log.ERROR);
			return -1;
		}

		boolean transactionError = false;
		boolean errorFlag = false;

		/**
		 * updateCount contains the update count of each executed DELETE
		 * statement
		 */
		String deleteStmt;
		ArrayList<Integer> updateCount = new ArrayList<Integer>();
		boolean transaction = false;

		// Execute a DELETE statement for each parametric query
		for (int i = 0; i < parametricResultList.size(); i++) {
			QueryResult parametricResult = (QueryResult) (parametricResultList
					.get(i));
			if (parametricResult.getTableList().size() != 1) {
				Log
						.log(
								"Incorrect parametric query definition: exactly one <Table> element is allowed for DELETE. This parametric statement is ignored: "
										+ parametricResult.toString(), Log.ERROR);
				errorFlag = true;
			} else {
				List<Object> deleteParams = new ArrayList<Object>();
				deleteStmt = getDeleteStatement(parametricResult, deleteParams);

				if (Log.isDebugEnabled())
					Log.log("Delete statement: " + deleteStmt, Log.DEBUG);
				try {
					if (st != null)
						st.close();

					st = conn.prepareStatement(deleteStmt,
							ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_READ_ONLY);
					bindParameters(st, deleteParams);
					updateCount.add(st.executeUpdate());
				} catch (SQLException e) {
					Log.log("Error while executing DELETE statement: "
							+ deleteStmt, e, Log.ERROR);
					errorFlag = true;
				}
			}
		}

		for (int i = 0; i < updateCount.size(); i++) {
			if (updateCount.get(i) == DBMapper.NO_ROWS) { // no rows are deleted
				QueryResult parametricResult = (QueryResult) (parametricResultList
						.get(i));
				Log.log("No rows were deleted from table: "
						+ parametricResult.getTableList().get(0), Log.WARN);
				errorFlag = true;
				// Was this delete within a transaction?
				if (transaction) {
					Log
							.log(
									"This DELETE statement is part of a transaction. The rest of the transaction is skipped",
									Log.WARN);
					transactionError = true;
					break;
				}
			}
		}

		// Process results of the transaction
		if (transactionError) {
			try {
				conn.rollback();
			} catch (Exception ex) {
				Log.log("Error while executing rollback", ex, Log.ERROR);
			}

			String error = "Error while executing transaction. No changes are committed";
			Log.log(error, Log.ERROR);
			setError(error);
			return -1;
		} else {
			try {
				// This is the commit for non transaction operations
				// There will be no rollback () if some operations have failed
				conn.commit();

				if (errorFlag)
					setError("Errors have occured while executing the DELETE "
							+ "statement. Please check the BizSolo logfile "
							+ "for more info.");
			} catch (Exception ex) {
				Log.log("Unknown exception while committing data.", ex,
						Log.ERROR);
				return -1;
			}
		}

		// Resource release
		BizSoloUtil.closeResources(null, st, conn);

		if (errorFlag)
			return -1;

		setError("All DELETE operations have been succesfully executed");
		return 0;
	}

	/**
	 * DELETE operations accept only one table defined in the <QueryResult>
	 * element
	 */
	String getDeleteStatement(QueryResult parametricResult) {
		StringBuffer query = new StringBuffer("DELETE FROM ");
		String tableName;

		Vector tableList = parametricResult.getTableList();
		if (tableList.size() > 1)
			Log.log("Only the first table in the table list will be used "
					+ "for DELETE", Log.WARN);
		tableName = (String) (tableList.get(0));
		query.append(tableName);

		String restriction = parametricResult.getRestriction();
		if (!("".equals(restriction))) {
			query.append(" WHERE ");
			query.append(getParsedContent(restriction));
		}
		return query.toString();
	}

	/**
	 * Builds the DELETE statement with placeholders for the restriction
	 * values; the values to bind are added to params in order.
	 */
	private String getDeleteStatement(QueryResult parametricResult,
			List<Object> params) {
		StringBuffer query = new StringBuffer("DELETE FROM ");
		String tableName;

		Vector tableList = parametricResult.getTableList();
		if (tableList.size() > 1)
			Log.log("Only the first table in the table list will be used "
					+ "for DELETE", Log.WARN);
		tableName = (String) (tableList.get(0));
		query.append(tableName);

		String restriction = parametricResult.getRestriction();
		if (!("".equals(restriction))) {
			query.append(" WHERE ");
			query.append(getParsedContent(restriction, params));
		}
		return query.toString();
	}

	/**
	 * Parses the restriction string, replacing each @name that has a value
	 * with a placeholder and adding the value to params.
	 */
	private String getParsedContent(String restriction, List<Object> params) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(restriction, " \t\n\r\f=)",
				true);

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if (token.charAt(0) == '@') {
				String name = token.substring(1);
				Object tmpVal = getPropObject(name);
				if (tmpVal != null) {
					sb.append("?");
					params.add(tmpVal);
				} else {
					if (Log.isDebugEnabled())
						Log.log("Unable to get value associated with <" + name
								+ ">", Log.ERROR);
					sb.append(name);
				}
			} else
				sb.append(token);
		}

		String tmp = sb.toString();
		if (Log.isDebugEnabled())
			Log.log("Real restriction is: " + tmp + " with values " + params,
					Log.DEBUG);
		return tmp;
	}

	private static void bindParameters(PreparedStatement st,
			List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof String)
				st.setString(i + 1, (String) value);
			else
				st.setObject(i + 1, value);
		}
	}

	/**
	 * Generates the XML document for parsing XML The result is a Vector
	 * containing a list of QueryResult objects This Vector will be looped for
	 * each Select/Update/Delete operation The actual execution of an update or
	 * select can lead to params being read or updated
	 */
	private Vector getXMLData(String appName, String mapFileName,
			String mappingDTD) {
		Vector xmlData = new Vector();

		InputStream is = null;
		XMLReader xmlReader = new XMLReader();

		try {
			URL fileUrl = ClassLoaderManager.getBizSoloResource(mapFileName,
					appName);

			if (fileUrl == null)
				Log.log("Unable to find " + mapFileName, Log.ERROR);
			else {
				is = fileUrl.openStream();
				if (is == null)
					Log.log("Unable to open stream for: " + mapFileName,
							Log.ERROR);
			}
		} catch (Exception ex) {
			Log.log("Unknown error while trying find/open xml file "
					+ mapFileName, ex, Log.ERROR);
			return xmlData;
		}

		Document doc;
		try {
			doc = xmlReader.parse(is, mappingDTD);
		} catch (Exception ex) {
			Log.log("Unknown error while parsing xml file " + mapFileName, ex,
					Log.ERROR);
			return xmlData;
		}

		// Document node and data list variable definitions
		Node node;
		NodeList dsmaplist, dslist, tablelist, columnlist;
		node = doc.getDocumentElement();

		// Read all <ParametricQuery> nodes
		dsmaplist = xmlReader.getChildNodesByName(node, "ParametricQuery");

		// Loop through all <ParametricQuery> elements
		for (int i = 0; i < dsmaplist.getLength(); i++) {
			QueryResult result = new QueryResult();

			node = dsmaplist.item(i);

			// Read all <Dataslot> elements
			dslist = xmlReader.getChildNodesByName(node, "Dataslot");

			// Loop through all <Dataslot> elements
			for (int j = 0; j < dslist.getLength(); j++) {
				// Create a new Dataslot for each <Dataslot> node element
				Node dsnode = dslist.item(j);
				DBMappedDataslot dsmap = new DBMappedDataslot();

				// Set the name of the current Dataslot
				dsmap.setDSName(xmlReader.getAttrValue(dsnode, "name"));
				columnlist = xmlReader.getChildNodesByName(dsnode, "Column");

				// Loop through all <Column> elements
				for (int k = 0; k < columnlist.getLength(); k++) {
					dsmap.addColumn(xmlReader.getValue(columnlist.item(k)));
				}

				// Add the current Dataslot to the list
				result.addDs(dsmap);
			}

			// Add table elements
			tablelist = xmlReader.getChildNodesByName(node, "Table");

			// Loop through all <Table> elements
			for (int j = 0; j < tablelist.getLength(); j++) {
				result.addTable(xmlReader.getValue(tablelist.item(j)));
			}

			result.setRestriction(xmlReader.getValue(node, "Restriction"));

			xmlData.add(result);
		}

		return xmlData;
	}

	/**
	 * Reads the value of the given column from the current row of the result
	 * set, converting it according to the SQL type of the column.
	 */
	private Object getDBCellValue(ResultSet rs, String colName)
			throws Exception {

		ResultSetMetaData rsmd = rs.getMetaData();
		int ix = rs.findColumn(colName);

		String colType = rsmd.getColumnTypeName(ix);

		Log.log("Column Name : " + colName + " Type: " + colType, Log.DEBUG);

		/** Character, date and time columns are read as strings */
		if ("VARCHAR".equalsIgnoreCase(colType)
				|| "CHAR".equalsIgnoreCase(colType)
				|| "VARCHAR2".equalsIgnoreCase(colType)
				|| "DATE".equalsIgnoreCase(colType)
				|| colType.startsWith("TIME"))
			return rs.getString(ix);
		else if ("INTEGER".equals(colType) || "SMALLINT".equals(colType)
				|| "BIGINT".equals(colType))
			return (String.valueOf(rs.getLong(ix)));
		else if ("NUMBER".equals(colType)) {
			String retValue;
			int scale = rsmd.getScale(ix);
			if (scale > 0) {
				retValue = String.valueOf(rs.getDouble(ix));
				String tmp;
				tmp= retValue.substring(retValue.indexOf(".") + 1);
				for (int i=0;i< 2-tmp.length();i++){
					retValue=retValue + "0";
				}
			}
			else
				retValue = String.valueOf(rs.getLong(ix));

			Log.log("scale is " + scale + ", retValue is " + retValue,
					Log.DEBUG);

			return retValue;
		} else if ("DECIMAL".equals(colType) || "NUMERIC".equals(colType))
			return (String.valueOf(rs.getDouble(ix)));
		else if ("REAL".equals(colType) || "FLOAT".equals(colType)
				|| "DOUBLE".equals(colType))
			return (String.valueOf(rs.getDouble(ix)));
		else {
			Log.log("SQL Type " + colType + " cannot be currently converted "
					+ "into an SBM DS Type." + "You may get errors later", Log.WARN);
			return rs.getObject(ix);
		}
	}

	/**
	 * This function will parse the restriction string and replace the @ by the
	 * property name that follows. i.e: @Credit will be replaces by the value
	 * associated with the property Credit found in the SBM DS
	 */
	private String getParsedContent(String restriction) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(restriction, " \t\n\r\f=)",
				true);

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// Here, we suppose we do have a valid token
			if (token.charAt(0) == '@') {
				String name = token.substring(1);
				Object tmpVal = getPropObject(name);
				if (tmpVal != null) {
					if (tmpVal instanceof String) {
						sb.append("'");
						sb.append(doubleApostrophe((String) tmpVal));
						sb.append("'");
					} else
						sb.append(tmpVal.toString());
				} else {
					if (Log.isDebugEnabled())
						Log.log("Unable to get value associated with <" + name
								+ ">", Log.ERROR);
					sb.append(name);
				}
			} else
				sb.append(token);
		}

		String tmp = sb.toString();
		if (Log.isDebugEnabled())
			Log.log("Real restriction is: " + tmp, Log.DEBUG);
		return tmp;
	}

	/**
	 * Jumps to the last line of the result set and saves the row number
	 * corresponding to this row in the rowCount variable
	 */
	private int getRowCount(ResultSet rs) {

		int rowCount = 0;

		try {
			if (!rs.last())
				rowCount = 0;
			else {
				rowCount = rs.getRow();
				rs.beforeFirst();
			}
		} catch (Exception ex) {
			Log.log("Unable to determine the row count in the result set", ex,
					Log.ERROR);
		}
		return rowCount;
	}

	/**
	 * Returns the column name from a fully qualified column name
	 */
	private String getColumnName(String qualifiedColName) {
		if (qualifiedColName == null)
			return null;
		int index = qualifiedColName.indexOf('.');
		return (index < 0) ? qualifiedColName : qualifiedColName
				.substring(index + 1);
	}

	private static String doubleApostrophe(String _orig) {
		return _orig.replaceAll("'", "''");
	}

}
