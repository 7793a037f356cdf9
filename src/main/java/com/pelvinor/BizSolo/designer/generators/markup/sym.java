/*
 * Holds sixteen public int constants whose values are 0 through 15, each used once, so a value
 * maps back to exactly one name. ERROR and error are separate constants with different values,
 * because Java names are case-sensitive.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

public class sym {
    public static final int ATTR_VALUE = 11;
    public static final int CLOSE_TAG_START = 14;
    public static final int OPEN_TAG_START = 13;
    public static final int TAG3 = 12;
    public static final int COMMENT3 = 6;
    public static final int TAG_END = 15;
    public static final int COMMENT2 = 2;
    public static final int ERROR = 4;
    public static final int DEFAULT = 8;
    public static final int EOF = 0;
    public static final int ATTR_NAME = 10;
    public static final int TAG = 9;
    public static final int OPERATOR = 5;
    public static final int LITERAL2 = 3;
    public static final int error = 1;
    public static final int JSP = 7;
}
