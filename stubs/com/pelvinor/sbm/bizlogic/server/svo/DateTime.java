// Stand-in for the BizLogic process server's DATETIME dataslot value: a point in time; its text is the milliseconds.
package com.pelvinor.sbm.bizlogic.server.svo;

import java.io.Serializable;
import java.sql.Timestamp;

public class DateTime implements Serializable, Comparable<DateTime> {

    private final long time;

    public DateTime(Timestamp timestamp) {
        this.time = timestamp.getTime();
    }

    public long getTime() {
        return time;
    }

    @Override
    public int compareTo(DateTime other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && ((DateTime) o).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    /** The milliseconds since the epoch, the form the DATETIME dataslots of BizSolo hold. */
    @Override
    public String toString() {
        return String.valueOf(time);
    }
}
