/*
 * Manages two independent JDBC connections built from the default SBMConf driver settings.
 * startSQL opens an auto-committing connection that getStatement and stopSQL use. startSQL2 opens
 * a second connection whose changes are committed by hand, and stopSQL2 commits and closes it.
 * Each start must come before its matching stop or use.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.sbm.bizsolo.util.SBMConf;
import com.pelvinor.util.NLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLSession {
	public Connection connection2 = null;
	private Connection connection = null;
	private PreparedStatement statement = null;

	public void startSQL() throws IOException, FileNotFoundException,
			ClassNotFoundException, SQLException {
		try {
			Class.forName(SBMConf.SBM_DB_DEFAULT_DRIVER);
		} catch (ClassNotFoundException e) {
			throw e;
		}
		try {
			this.connection = DriverManager.getConnection(
					SBMConf.SBM_DB_DEFAULT_URL, SBMConf.SBM_DB_DEFAULT_USER,
					SBMConf.SBM_DB_DEFAULT_PASSWORD);

			// With auto-commit on, each statement commits as soon as it runs.
			this.connection.setAutoCommit(true);
		} catch (SQLException se) {
			NLog.portal.error(se);
			throw se;
		}
	}

	public void startSQL2() throws IOException, FileNotFoundException,
			ClassNotFoundException, SQLException {
		this.connection2 = DriverManager.getConnection(
				SBMConf.SBM_DB_DEFAULT_URL, SBMConf.SBM_DB_DEFAULT_USER,
				SBMConf.SBM_DB_DEFAULT_PASSWORD);

		// Changes made through connection2 stay pending until stopSQL2 commits them.
		this.connection2.setAutoCommit(false);
	}

	public void stopSQL2() throws SQLException {
		// Commit runs before close; if commit throws, close is skipped and the connection stays
		// open.
		this.connection2.commit();
		this.connection2.close();
	}

	public void stopSQL() throws SQLException {
		// Each close is attempted on its own, and a failure is logged rather than thrown, so the
		// connection is still closed when the statement close fails.
		try {
			if (this.statement != null)
				this.statement.close();
		} catch (Exception se) {
			NLog.portal.error(se);
		}try {
			if (this.connection != null)
				this.connection.close();
		} catch (Exception se) {
			NLog.portal.error(se);
		}
	}

	public PreparedStatement getStatement(String sql) throws SQLException {
		// Needs a prior startSQL; the new statement is not stored in the statement field, so
		// stopSQL does not close it.
		return this.connection.prepareStatement(sql);
	}
}
