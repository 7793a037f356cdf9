/*
 * Reads and changes the application registry held in the BIZSOLO_APPS table, reached through the
 * "SBMPortals" connection from DatabaseManager. Each public method opens its own connection, runs
 * one prepared statement and closes the result set, statement and connection in a finally block,
 * so no connection or other state is kept between calls. The read queries start from the fixed
 * SELECT constants and are passed through the BizManageConfiguration and SBMDatabase helpers
 * before they are prepared. Only getInstalledApps throws on a database failure. The other methods
 * log the failure and return false or null.
 */
package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.common.databases.DatabaseManager;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;
import com.pelvinor.sbm.util.SBMDatabase;
import com.pelvinor.util.NLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**A default application manager extracts the registered application info from the database */
public class DBApplicationManagerImpl implements ApplicationManager{

	/**
	 * The SELECT constants are prefixes only: the lookups append a WHERE clause after the
	 * read-pass helper has run on them.
	 */
	private static final String SELECT_NAMES="SELECT NAME FROM BIZSOLO_APPS";
	private static final String SELECT_URLS="SELECT START_URL FROM BIZSOLO_APPS";

	/**
	 * Returns every NAME in the table, or an empty set if the table has no rows. A failure is
	 * logged under BizSolo_ERR_003 and raised as BizSoloRuntimeException, so callers never get a
	 * partly filled set.
	 */
	public Set getInstalledApps(){
		Connection conn = null;
		PreparedStatement st =null;
        ResultSet rs = null;
        // A synchronized HashSet, so any repeated NAME values appear once in the result.
        Set apps = Collections.synchronizedSet(new HashSet());
        try{
        	conn = DatabaseManager.getConnection("SBMPortals");
	        StringBuffer sb = new StringBuffer(SELECT_NAMES);
	        // The buffer is handed to each helper in turn: read-pass, then the DB2-only
	        // uncommitted-read step, then the OpenEdge hint. The lookup methods below use the same
	        // order, with the WHERE clause placed after read-pass.
	        BizManageConfiguration.addReadPass(sb);
	        if (BizManageConfiguration.isDB2()) {
		        BizManageConfiguration.addUncommittedRead(sb);
		    }

	        // Set read past hint for OpenEdge
			SBMDatabase.addReadPastHintOpenEdge(sb);

            st = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
            rs = st.executeQuery();
            while(rs.next()){
            	apps.add(rs.getString(1));
            }
        }
        catch(Exception e){
        	BizSoloLog.log("BizSolo_ERR_003", e);
	    	throw new BizSoloRuntimeException(BizSoloLog.getMessage("BizSolo_ERR_003"));
        }
        finally{
        	// Each close has its own try so that a failure on one still lets the later ones run.
        	// Resources are closed in the reverse of the order they were opened.
        	try {
	            if (rs != null)
	                rs.close();
	        } catch (SQLException e) {
                    NLog.portal.error(e);
	        }

        	try {
	            if (st != null)
	                st.close();
	        } catch (SQLException e) {
                    NLog.portal.error(e);
	        }

        	try {
	            if (conn != null)
	                conn.close();
	        } catch (SQLException e) {
                    NLog.portal.error(e);
	        }
        }
		return apps;
	}

	/**
	 * Interrogate the BizSolo manager to check whether the application
	 *	is known to the system.
	 *
	 * @param appName the application name
	 * @return true if the application with appName has been registered already
	 * <br>    false otherwise
	 */
	public boolean isAppInstalled(String appName) {
				boolean found = false;

				Connection conn = null;
				PreparedStatement st = null;
				ResultSet rs = null;
				// The query is built before the try, so an exception from a helper goes to the
				// caller instead of being logged here.
				StringBuffer query = new StringBuffer(SELECT_NAMES);
				BizManageConfiguration.addReadPass(query);
				// The parameter is bound with setString, so the name is never pasted into the SQL
				// text.
				query.append(" WHERE NAME= ?");
				if (BizManageConfiguration.isDB2()) {
				    BizManageConfiguration.addUncommittedRead(query);
				}

				// Set read past hint for OpenEdge
				SBMDatabase.addReadPastHintOpenEdge(query);

				try {
					conn = DatabaseManager.getConnection("SBMPortals");

					st = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);

							st.setString(1,appName);
					rs = st.executeQuery();
					// Any matching row is enough. How many rows match does not change the result.
					if (rs.next())
						found = true;
				} catch (Exception e) {
					// Errors are logged and swallowed, so false means either that the name is not
					// registered or that the lookup failed.
					Log.log("Unable to check application existence: ", e, Log.ERROR);
				} finally {
					try {
						if (rs != null)
							rs.close();
					} catch (SQLException e) {
                            NLog.portal.error(e);
					}
					try {
						if (st != null)
							st.close();
					} catch (SQLException e) {
                            NLog.portal.error(e);
					}
					try {
						if (conn != null)
							conn.close();
					} catch (SQLException e) {
                            NLog.portal.error(e);
					}
				}
				return (found);
			}

	/**
	 * Register an application and its start URL in the database.
	 *
	 * @param appName the application name
	 * @param startURL the start URL of the application
	 * @return true if exactly one application record has been inserted
	 * <br>    false otherwise
	 */
	public boolean addApplication(String appName, String startURL) {
			boolean res = false;
			// The VALUES list has no column list, so the two parameters bind to the table's
			// columns in their declared order: name first, then start URL.
			StringBuffer query = new StringBuffer("INSERT INTO BIZSOLO_APPS VALUES (?, ?)");

			Connection conn = null;
			PreparedStatement st = null;
			try {
				conn = DatabaseManager.getConnection("SBMPortals");

				st = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				st.setString(1,appName);
				st.setString(2,startURL);

				// Only a count of exactly 1 gives true. A count of 0 or any other value logs a
				// warning and leaves the result false.
				int rowCount = st.executeUpdate();
				if(rowCount == 1)
					res = true;
				else if (rowCount == 0)
					Log.log("Unable to insert application record into the database. Application <"
							+ appName + "> not registered.", Log.WARN);
				else
					Log.log("Application <" + appName + "> is already registered.", Log.WARN);

				st.close();
			} catch (Exception e) {
				// Any exception, including one from prepare or bind, is logged and gives false.
				// The finally block still releases the connection.
				Log.log("Unable to register application: ", e, Log.ERROR);
			} finally {
				try {
					if (st != null)
						st.close();
				} catch (SQLException e) {
                        NLog.portal.error(e);
				}
				try {
					if (conn != null)
						conn.close();
				} catch (SQLException e) {
                        NLog.portal.error(e);
				}
			}
			return(res);
		}

	/**
	 * Remove an installed application from the server
	 * @param appName configured application name of the application
	 * @return true if the application has been removed
	 */
	public boolean removeApplication(String appName) {
			boolean res = false;
			// Removes every row with this NAME. The result is true only when exactly one row was
			// deleted. For example, a name with no row gives a count of 0, a warning and false.
			StringBuffer query = new StringBuffer("DELETE FROM BIZSOLO_APPS WHERE NAME= ?");
			Connection conn = null;
			PreparedStatement st = null;
			try {
				conn = DatabaseManager.getConnection("SBMPortals");

				st = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);

				st.setString(1,appName);

				int rowCount = st.executeUpdate();
				if(rowCount == 1)
					res = true;
				else if (rowCount == 0)
					Log.log("Unable to delete application record from the database. Application <"
							+ appName + "> not unregistered.", Log.WARN);
				else
					Log.log("Application <" + appName + "> was not registered.", Log.WARN);
			} catch (Exception e) {
				Log.log("Unable to de-register application: ", e, Log.ERROR);
			} finally {
				try {
					if (st != null)
						st.close();
				} catch (SQLException e) {
                            NLog.portal.error(e);
				}
				try {
					if (conn != null)
						conn.close();
				} catch (SQLException e) {
                            NLog.portal.error(e);
				}
			}
			return(res);
		}


	/**
	 * Returns START_URL from the first matching row. It returns null when no row matches, when the
	 * stored URL is null or when the query fails, and callers cannot tell these cases apart.
	 */
	public String getAppStartURL(String appName) {

		String url = null;

		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		StringBuffer query = new StringBuffer(SELECT_URLS);
		BizManageConfiguration.addReadPass(query);
		query.append(" WHERE NAME= ?");
		if (BizManageConfiguration.isDB2()) {
		    BizManageConfiguration.addUncommittedRead(query);
		}

		// Set read past hint for OpenEdge
		SBMDatabase.addReadPastHintOpenEdge(query);

		try {
			conn = DatabaseManager.getConnection("SBMPortals");

			st = conn.prepareStatement(query.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);

					st.setString(1,appName);
			rs = st.executeQuery();
			if (rs.next())
				url = rs.getString(1);
		} catch (Exception e) {
			Log.log("Unable to check application existence: ", e, Log.ERROR);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
                            NLog.portal.error(e);
			}
			try {
				if (st != null)
					st.close();
			} catch (SQLException e) {
                            NLog.portal.error(e);
			}
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
                            NLog.portal.error(e);
			}
		}
		return (url);
	}
}
