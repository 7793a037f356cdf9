// Stand-in for the BPM platform's database helper: SQL adjustments for the kind of the default database.
package com.pelvinor.sbm.util;

import com.pelvinor.sbm.bizsolo.conf.Configuration;

import java.util.Properties;

public class SBMDatabase {

    private SBMDatabase() {
    }

    /** True when the default database (sbmdb.properties) is Progress OpenEdge. */
    public static boolean isOpenEdge() {
        Properties p = Configuration.getLoader().load("sbmdb.properties");
        String name = p.getProperty("sbm.db.default");
        String url = p.getProperty("sbm.db." + name + ".url", "") + p.getProperty("sbm.db." + name + ".driver", "");
        return url.toLowerCase().contains("openedge");
    }

    /** On OpenEdge, lets a query skip rows locked by others (READPAST hint); other databases are left as they are. */
    public static void addReadPastHintOpenEdge(StringBuffer query) {
        if (isOpenEdge())
            query.append(" WITH (READPAST NOWAIT)");
    }
}
