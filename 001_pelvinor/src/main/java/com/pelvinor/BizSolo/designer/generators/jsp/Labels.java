package com.pelvinor.BizSolo.designer.generators.jsp;

public class Labels {

    public static final String GENERATOR = "generator";

    /**
     * Get the string for a label
     * 
     * @return the default string
     * @param key
     *            the label
     * @param dflt
     *            the default string
     */
    public static String get(String key, String dflt) {

	// Callers always get dflt back, whatever key they pass.
	String label = dflt;

	return label;
    }
}
