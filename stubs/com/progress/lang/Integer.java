// Stand-in for the Progress OpenEdge (ABL) INTEGER value type: a java.lang.Integer value that may be unknown (null).
package com.progress.lang;

public class Integer {

    private final java.lang.Integer value;

    public Integer(java.lang.Integer value) {
        this.value = value;
    }

    /** The value as text; empty for the unknown value. */
    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
