// Stand-in for the BPM platform's database manager: JDBC connections to the databases named in
// sbmdb.properties (sbm.db.default, sbm.db.<name>.url|user|password|driver).
package com.pelvinor.common.databases;

import com.pelvinor.sbm.bizsolo.conf.Configuration;
import com.pelvinor.sbm.util.PService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class DatabaseManager {

    public static final String DB_PROP_FILE_NAME = "sbmdb.properties";

    private DatabaseManager() {
    }

    /**
     * Opens a connection to the named database; a name that sbmdb.properties does not define (or null)
     * means the default database (sbm.db.default).
     */
    public static Connection getConnection(String name) throws SQLException {
        Properties p = Configuration.getLoader().load(DB_PROP_FILE_NAME);
        if (name == null || p.getProperty("sbm.db." + name + ".url") == null)
            name = p.getProperty("sbm.db.default");
        String url = p.getProperty("sbm.db." + name + ".url");
        if (url == null)
            throw new SQLException("No database configured in " + DB_PROP_FILE_NAME + " (sbm.db.default=" + name + ")");
        String driver = p.getProperty("sbm.db." + name + ".driver");
        if (driver != null && driver.trim().length() > 0) {
            try {
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
        }
        String user = p.getProperty("sbm.db." + name + ".user");
        String password = PService.self().decrypt(p.getProperty("sbm.db." + name + ".password"));
        return DriverManager.getConnection(url.trim(), user, password);
    }
}
