/*
 * Reads configuration from a document: read walks the node tree and hands the text of each
 * character-data node to parse, which accepts only an HTML comment containing the ROUNDTRIP marker
 * and loads the text after the marker as Java properties. Any key the comment omits falls back to
 * the defaults set in the constructor, so regenerate() is true and regenerateWarning() false when
 * nothing is found.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

public class Options 
{
    public static final String RTE_MARKER = "ROUNDTRIP"; // Roundtrip Engineering Marker
    public static final String VERSION = "VERSION"; // internal property
    // user configurable options
    public static final String REGENERATE = "REGENERATE";
    public static final String REGENERATE_WARNING = "REGENERATE_WARNING";

    protected String optionsText;
    protected Properties options;

    public static Options read(Node document) {
        final Options options = new Options();
        SearchVisitor sv = new SearchVisitor(new Searcher() {
                public boolean predicate(Node node) {
                    if (node instanceof CharDataNode) {
                        // A node counts as found only when its text parsed as an options comment.
                        return options.parse(((CharDataNode)node).getCharData());
                    }
                    return false;
                }
                public boolean accumulate() { return false; }
            });
        document.accept(sv);
        return options;
    }

    protected Options() {
        final Properties defaults = new Properties();
        defaults.setProperty(Options.REGENERATE, "TRUE");
        defaults.setProperty(Options.REGENERATE_WARNING, "FALSE");
        defaults.setProperty(Options.VERSION, "402");
        // Passing defaults into the constructor makes getProperty fall back to them, while load
        // only writes to the outer table.
        this.options = new Properties(defaults);
    }

    // <!-- ... --> is a valid HTML comment
    protected boolean isHtmlComment() {
        if (optionsText.startsWith("<!--")) {
            // clean all leading '-'s
            int i = 2;
            while (i < optionsText.length() && optionsText.charAt(i) == '-') i++;
            if (i >= optionsText.length()) return false;
            optionsText = optionsText.substring(i);

            if (optionsText.endsWith("-->")) {
                // Starts at the dash before the closing '>' and walks back over dashes, so " X-->"
                // becomes " X".
                int j = optionsText.length()-2;
                while (j >= 0 && optionsText.charAt(j) == '-') j--;
                if (j < 0) return false;
                optionsText = optionsText.substring(0,j+1);
                return true;
            }
        }
        return false;
    }

    protected boolean isRoundtripEngineering() {
        int index = optionsText.indexOf(RTE_MARKER);
        if (index != -1) {
            optionsText = optionsText.substring(optionsText.indexOf(RTE_MARKER)+
                                                RTE_MARKER.length());
            return true;
        }
        else return false;
    }
    protected boolean parse(String text) {
        if (text == null) return false;
        optionsText = text.trim().toUpperCase(); // upper-cased so keys and values match case-insensitively
        if (isHtmlComment() && isRoundtripEngineering()) {
            try {
                // With "<!-- ROUNDTRIP \nREGENERATE= FALSE-->", the text loaded is " \nREGENERATE=
                // FALSE", which sets REGENERATE to FALSE.
                options.load(new ByteArrayInputStream((optionsText).getBytes()));
                return true;
            }
            catch (IOException e) { }
        }
        // Clearing the text on failure keeps no half-stripped comment behind.
        optionsText = null;
        return false;
    }

    protected boolean getBooleanOption(String key) {
        // Boolean.valueOf ignores case, so the upper-cased "TRUE" reads as true and a missing key
        // as false.
        return Boolean.valueOf(options.getProperty(key)).booleanValue();
    }

    protected String getOption(String key) { return options.getProperty(key); }

    public boolean regenerate() { return getBooleanOption(REGENERATE); }
    public boolean regenerateWarning() { return getBooleanOption(REGENERATE_WARNING); }

    public static void main(String args[]) {
        String content = new String("<!-- ROUNDTRIP \nREGENERATE= FALSE-->");
        Options opt = new Options();
        if (opt.parse(content)) {
            opt.options.list(System.out);
            System.out.println("Merge "+opt.getBooleanOption(Options.REGENERATE));
        }
    }
}
