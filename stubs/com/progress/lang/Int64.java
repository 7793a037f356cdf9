// Stand-in for the Progress OpenEdge (ABL) INT64 value type: a java.lang.Long value that may be unknown (null).
package com.progress.lang;

public class Int64 {

    private final java.lang.Long value;

    public Int64(java.lang.Long value) {
        this.value = value;
    }

    /** The value as text; empty for the unknown value. */
    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
