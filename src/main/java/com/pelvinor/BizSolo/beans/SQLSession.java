/*
 * Opens JDBC connections from the SBMConf default driver, URL and credentials. startSQL opens an
 * auto-commit connection, which getStatement uses and stopSQL closes. startSQL2 opens a separate
 * manual-commit connection in the public field connection2, which stopSQL2 commits and then
 * closes. Calling stop or getStatement before the matching start hits a null connection and throws
 * NullPointerException.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.util.NLog;

public class SQLSession {

	public java.sql.Connection connection2 = null;
	private java.sql.Connection connection = null;
	private final java.sql.PreparedStatement statement = null;

	public SQLSession() {
	}

	public void startSQL() throws java.io.IOException, java.io.FileNotFoundException, ClassNotFoundException,
			java.sql.SQLException {
		try {
			// Loads the driver class so DriverManager can find it.
			Class.forName(SBMConf.SBM_DB_DEFAULT_DRIVER);
		} catch (ClassNotFoundException ce) {
			throw ce;
		}
		try {
			connection = java.sql.DriverManager.getConnection(SBMConf.SBM_DB_DEFAULT_URL,
					SBMConf.SBM_DB_DEFAULT_USER, SBMConf.SBM_DB_DEFAULT_PASSWORD);
			connection.setAutoCommit(true);
		} catch (java.sql.SQLException ex) {
			NLog.portal.error(ex);
			throw ex;
		}
	}

	public void startSQL2() throws java.io.IOException, java.io.FileNotFoundException, ClassNotFoundException,
			java.sql.SQLException {
		connection2 = java.sql.DriverManager.getConnection(SBMConf.SBM_DB_DEFAULT_URL, SBMConf.SBM_DB_DEFAULT_USER,
				SBMConf.SBM_DB_DEFAULT_PASSWORD);
		// Work done on connection2 becomes permanent only at the commit in stopSQL2.
		connection2.setAutoCommit(false);
	}

	public void stopSQL2() throws java.sql.SQLException {
		connection2.commit();
		connection2.close();
	}

	/**
	 * Close failures are logged and not thrown, so this can be called on error paths.
	 */
	public void stopSQL() throws java.sql.SQLException {
		try {
			if (statement != null)
				statement.close();
		} catch (Exception ex) {
			NLog.portal.error(ex);
		}
		try {
			if (connection != null)
				connection.close();
		} catch (Exception ex) {
			NLog.portal.error(ex);
		}
	}

	public java.sql.PreparedStatement getStatement(String query) throws java.sql.SQLException {
		return connection.prepareStatement(query);
	}
}
