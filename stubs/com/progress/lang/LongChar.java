// Stand-in for the Progress OpenEdge (ABL) LONGCHAR value type: a String value that may be unknown (null).
package com.progress.lang;

public class LongChar {

    private final String value;

    public LongChar(String value) {
        this.value = value;
    }

    /** The value as text; empty for the unknown value. */
    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
