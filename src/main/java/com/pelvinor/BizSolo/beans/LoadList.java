/*
 * Loads a list from a database: it runs the SQL in the Query property over JDBC and appends the
 * first column of each row, converted by column type, to the Vector stored under List.
 * DriverClass, JdbcURI and Query are required, while a missing User or Password only logs a
 * warning. load, called through commit, returns 0 on success and -1 on any failure, logging the
 * cause, and closes the connection on every path once one was opened.
 */
package com.pelvinor.BizSolo.beans;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

public class LoadList extends GenericAction {

	private static final String DRIVER_CLASS = "DriverClass";
	private static final String JDBC_URI = "JdbcURI";
	private static final String USER = "User";
	private static final String PASSWD = "Password";
	private static final String QUERY = "Query";
	private static final String LIST_DS = "List";

	public int load() {
		// Read parameters
		Vector v = this.getPropVector(LIST_DS);
		String driverClass = this.getPropString(DRIVER_CLASS);
		String jdbcURI = this.getPropString(JDBC_URI);
		String username = this.getPropString(USER);
		String passwd = this.getPropString(PASSWD);
		String query = this.getPropString(QUERY);

		// Validate
		if (driverClass == null) {
			Log.log("Null DriverClass", Log.ERROR);
			return -1;
		}
		if (jdbcURI == null) {
			Log.log("Null JdbcURI", Log.ERROR);
			return -1;
		}
		if (query == null) {
			Log.log("Null Query", Log.ERROR);
			return -1;
		}
		if (username == null) {
			Log.log("Null User", Log.WARN);
		}
		if (passwd == null) {
			Log.log("Null Password", Log.WARN);
		}

		PreparedStatement st;
		Connection conn = null;
		try {
		try {
			// Step 1
			Class.forName(driverClass);
			// Step 2, Create jdbc connection
			conn = DriverManager.getConnection(jdbcURI, username,
					passwd);
			st = conn.prepareStatement(query);

		} catch (Exception ex) {
			Log.log("Unable to connect to the DB", ex, Log.ERROR);
			return -1;
		}

		// Get the result set
		ResultSet rs;
		try {
			rs = st.executeQuery();
		} catch (Exception ex) {
			Log.log("Unable to get the result set", ex, Log.ERROR);
			return -1;
		}
		// Populate the vector from the first column
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			// Only the first column is read, and its name is looked up again for each row in
			// getDBCellValue; extra columns are ignored.
			String colName = rsmd.getColumnName(1);
			while (rs.next()) {
				Object item = getDBCellValue(rs, colName);
				Log.log(String.valueOf(item), Log.DEBUG);
				// Items are appended to the Vector already stored under List, so earlier contents
				// stay; if List holds no Vector the add fails and load returns -1.
				v.add(item);
			}
		} catch (Exception ex) {
			Log.log("Unable to load list items from the result set", ex,
					Log.ERROR);
			return -1;
		}
		} finally {
			// Also runs on the early -1 returns, so the connection is closed whichever step fails.
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception ex) {
				}
			}
		}

		// Save the vector
		this.setPropVector(LIST_DS, v);

		return 0;
	}

	/**
	 * Converts one cell to text by its SQL type name: text, DATE and TIME types as the driver's
	 * string, exact numbers without trailing zeros, floating types through double, and anything
	 * else through getObject after a warning.
	 */
	private Object getDBCellValue(ResultSet rs, String colName)
			throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int colIndex = rs.findColumn(colName);
		String colType = rsmd.getColumnTypeName(colIndex);
		Log.log("Column Name : " + colName + " Type: " + colType, Log.DEBUG);

		if ("VARCHAR".equalsIgnoreCase(colType) || "CHAR".equalsIgnoreCase(colType)
				|| "VARCHAR2".equalsIgnoreCase(colType)
				|| "DATE".equalsIgnoreCase(colType)
				||colType.startsWith("TIME")) {
			return rs.getString (colIndex);
		} else if ("NUMBER".equalsIgnoreCase(colType) || "NUMERIC".equalsIgnoreCase(colType)
				|| "SMALLINT".equalsIgnoreCase(colType) || "INTEGER".equalsIgnoreCase(colType)
				|| "BIGINT".equalsIgnoreCase(colType) || "DECIMAL".equalsIgnoreCase(colType)) {
			BigDecimal num = rs.getBigDecimal(colIndex);
			// For example 12.500 gives "12.5" and 100 gives "100"; a SQL NULL number gives "0",
			// while a NULL text cell stays null.
			return num == null ? "0" : num.stripTrailingZeros().toPlainString();
		} else if ("REAL".equalsIgnoreCase(colType) || "FLOAT".equalsIgnoreCase(colType)
				|| "DOUBLE".equalsIgnoreCase(colType)) {
			return String.valueOf(rs.getDouble (colIndex));
		} else {
			Log.log("SQL Type " + colType + " cannot be currently converted into an SBM DS Type." +
					"You may get errors later", Log.WARN);
		}
		
        // An unknown type still yields text, and a NULL value gives the string "null".
        return String.valueOf(rs
                .getObject(colIndex));
	}
	
    public int commit() {
        return load();
    }
    

}
