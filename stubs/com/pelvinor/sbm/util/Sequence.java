// Stand-in for the BPM platform's sequences: named counters kept in a database table (NAME, NEXT_VALUE)
// of the default database of sbmdb.properties; the table is created when missing.
package com.pelvinor.sbm.util;

import com.pelvinor.common.databases.DatabaseManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sequence {

    private static final Map<String, Sequence> SEQUENCES = new ConcurrentHashMap<String, Sequence>();

    private final String name;
    private final String table;

    /** Creates (and registers under its name) the sequence kept in the given table. */
    public Sequence(String name, String table) throws SQLException {
        if (!table.matches("[A-Za-z_][A-Za-z0-9_]*"))
            throw new SQLException("Invalid sequence table name: " + table);
        this.name = name;
        this.table = table;
        try (Connection conn = DatabaseManager.getConnection(null)) {
            createTableIfMissing(conn);
        }
        SEQUENCES.put(name, this);
    }

    /** The sequence created earlier under this name, or null. */
    public static Sequence getSequenceObject(String name) {
        return SEQUENCES.get(name);
    }

    public String getName() {
        return name;
    }

    /** Returns the next number (1, 2, ...) and stores the counter. */
    public synchronized long getNextNumber() throws SQLException {
        try (Connection conn = DatabaseManager.getConnection(null)) {
            boolean auto = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                long next;
                try (PreparedStatement st = conn.prepareStatement("SELECT NEXT_VALUE FROM " + table + " WHERE NAME = ? FOR UPDATE")) {
                    st.setString(1, name);
                    try (ResultSet rs = st.executeQuery()) {
                        next = rs.next() ? rs.getLong(1) : -1;
                    }
                }
                if (next < 0) {
                    next = 1;
                    try (PreparedStatement st = conn.prepareStatement("INSERT INTO " + table + " (NAME, NEXT_VALUE) VALUES (?, ?)")) {
                        st.setString(1, name);
                        st.setLong(2, next + 1);
                        st.executeUpdate();
                    }
                } else {
                    try (PreparedStatement st = conn.prepareStatement("UPDATE " + table + " SET NEXT_VALUE = ? WHERE NAME = ?")) {
                        st.setLong(1, next + 1);
                        st.setString(2, name);
                        st.executeUpdate();
                    }
                }
                conn.commit();
                return next;
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(auto);
            }
        }
    }

    private void createTableIfMissing(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        for (String t : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
            try (ResultSet rs = md.getTables(null, null, t, null)) {
                if (rs.next())
                    return;
            }
        }
        try (Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE " + table + " (NAME VARCHAR(128) NOT NULL PRIMARY KEY, NEXT_VALUE BIGINT NOT NULL)");
        }
    }
}
