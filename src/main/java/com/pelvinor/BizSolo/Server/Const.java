package com.pelvinor.BizSolo.Server;

/**
 * Class Const
 * Constants needed in the <b>server</b> package
 */
public interface Const {
    /**
     * The getters return this in place of null fields.
     */
    final public static String ES = "";
    final public static String NL = "\n";
    /**
     * Wraps dataslot names and constant values in generated JSP code.
     */
    final public static String Q  = "\"";
    final public static String C  = ";";
    final public static String COMMA  = ",";
    final public static String DOT  = ".";
    final public static String HR = "<hr>";
    final public static String BR = "<br>";
    final public static String TR = "<tr>\n";
    final public static String TR2= "</tr>\n";
    final public static String TD = "<td>";
    final public static String TD2= "</td>\n";
    final public static String TH = "<th>";
    final public static String TH2= "</th>\n";
    /**
     * Open and close delimiters of a JSP scriptlet.
     */
    final public static String JT = "<%";
    final public static String JT2= "%>";
    final public static String TEXTAREA="<textarea>";
    final public static String TEXTAREA2="</textarea>\n";
    final public static String PRE="<pre>";
    final public static String PRE2="</pre>";
    final public static String REM="<!-- ";
    final public static String REM2=" -->";

    final public static String JAVASCRIPT	= "JavaScript";
    final public static String JAVAAPPLET  = "JavaApplet";

    /** Start the server in BIZSOLO mode */
    final static int STANDALONE_MODE 	   = 0;
	/** Start the server in BIZSOLO &lt;-&gt; BizSite communication mode */
	final static int BIZSITE_INTERACTION_MODE 	   = 1;
    /** Start the server in BIZSITE SLAVE (remote) mode */
    final static int BIZSITE_SLAVE_MODE   = 2;
}
