package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Represents options in JSP files which indicate how the file should be
 * interpreted and how (if at all) it should be regenerated.
 */
public class Options {

    /**
     * Option saying whether the file may be regenerated. This is the value of
     * the REGENERATE field. 
     */
    public static final String REGENERATE = "REGENERATE";

    /**
     * This property, if true, says that the user should be warned if the file
     * cannot be regenerated from the model.
     * 
     * It is a boolean option, for example 
     * REGENERATE_WARNING= true
     */
    public static final String REGENERATE_WARNING = "REGENERATE_WARNING";
            
    /**
     * The protocol version. Part of the info stored in
     * the special options comment.
     */
    public static final String VERSION = "VERSION";
    
    /**
     * The roundtrip engineering marker in the options comment.
     */
    public static final String RTE_MARKER = "ROUNDTRIP";

    /**
     * Reads options from a node tree using a searcher.
     */
    public static Options read(final Node node) {
        Options options = new Options();

        node.accept(new SearchVisitor(new Searcher() {
            /**
             * Work out if this is the right comment. 
             */
            public boolean predicate(final Node node) {
                if (node instanceof CharDataNode) {
                    CharDataNode cdn = (CharDataNode) node;
                    boolean result = options.parse(cdn.getCharData());
                    return result;
                }
                return false;
            }
            
            public boolean accumulate() {
                return false;
            }
        }));
        
        return options;
    }

    
    /*=========================================================================
     * Data
     *=========================================================================*/
    
    /**
     * The options stored as text in the comment.
     */
    protected String optionsText;
    /**
     * The options in a convenient form to interrogate: a set of key/value pairs.
     */
    protected Properties options;

    
    /**
     * Set up default options - regeneration allowed without warning, version
     * set to 402.
     */
    protected Options() {
        Properties def = new Properties();
        def.setProperty(REGENERATE, "TRUE");
        def.setProperty(REGENERATE_WARNING, "FALSE");
        def.setProperty(VERSION, "402");
        options = new Properties(def);
    }
    
    /**
     * Return true if the text is an HTML comment, stripping the comment
     * delimiters (including any extra dashes) from it.
     */
    protected boolean isHtmlComment() {
        if (optionsText.startsWith("<!--")) {
            int i = 2;
            while (i < optionsText.length() && optionsText.charAt(i) == '-') {
                i++;
            }
            if (i >= optionsText.length())
                return false;
            optionsText = optionsText.substring(i);
            if (optionsText.endsWith("-->")) {
                int j = optionsText.length() - 2;
                while (j >= 0 && optionsText.charAt(j) == '-') {    
                    j--;
                }
                if (j < 0)
                    return false;
                optionsText = optionsText.substring(0, j + 1);
                return true;
            }
            return false;
        }
        else
            return false;
    }
    
    /** 
     * Return true if this comment is special - where options for roundtrip 
     * engineering are kept. 
     */
    protected boolean isRoundtripEngineering() {
        int i = optionsText.indexOf(RTE_MARKER);
        if (i != -1) {
            i += RTE_MARKER.length();
            optionsText = optionsText.substring(i);
            return true;
        }
        return false;
    }
    
    /**
     * Parse the input string. If it's not an HTML comment, or it is but not 
     * one special to roundtrip engineering, it's ignored.
     */
    protected boolean parse(final String text) {
        if (text == null)
            return false;
        // Trim leading and trailing whitespace & convert to uppercase
        optionsText = text.trim().toUpperCase();

        if (isHtmlComment() && isRoundtripEngineering()) {            
            // Load the comment text as a properties file            
            try {
                options.load(new ByteArrayInputStream(optionsText.getBytes()));
                return true;
            }
            catch (IOException exception) {
                // fall through
            }
        }
        
        // If we can't process this, discard it
        optionsText = null;
        return false;
    }
       
    /**
     * Given an option name, return its value as a boolean. Any value other
     * than "true" (ignoring case) gives false.
     * 
     * @param option the option to check
     * @return the value of that option
     */
    protected boolean getBooleanOption(final String option) {
        boolean result = Boolean.valueOf(options.getProperty(option)).booleanValue();
        return result;
    }
    
    protected String getOption(final String option) {
        String result = options.getProperty(option);
        return result;
    }

    /**
     * Based on the round tripping options, does this file need regenerating?
     */
    public boolean regenerate() {
        return getBooleanOption(REGENERATE);
    }
    
    public boolean regenerateWarning() {
        return getBooleanOption(REGENERATE_WARNING);
    }

    public static void main(String [] args) {
        String comment = "<!-- ROUNDTRIP \nREGENERATE= FALSE-->";
        Options options = new Options();
        if (options.parse(comment)) {
            options.options.list(System.out);
            System.out.println("Merge " + options.getBooleanOption(REGENERATE));
        }
    }

}
