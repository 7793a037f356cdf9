package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * The BasicElementEnd class provides a concrete parser ElementEnd.
 * 
 * 
 * @see ElementEnd
 */
public class BasicElementEnd implements ElementEnd {
    /** The element closing tag start. */
   Token close_tag_start;

    /** The element name. */
   Token name;

    /** The element tag end. */
   Token tag_end;

    /**
   * Construct a closing element given its tokens.
   * 
   * @param close_tag_start
   *            the characters beginning the closing tag.
   * @param name
   *            the name of the element.
   * @param tag_end
   *            the characters ending the closing tag.
   */
   BasicElementEnd(Token close_tag_start, Token name, Token tag_end) {
        // Package-private; instances are made through BasicParseFactories.
        this.close_tag_start = close_tag_start;
        this.name = name;
        this.tag_end = tag_end;
    }

    @Override
    public String getName() {
        // Returns the name token's value. Matching against start tags ignores case.
        return name.getValue();
    }

    @Override
    public String toString() {
        // Rebuilds the end tag from its three tokens, so all of them must be non-null.
        String str = close_tag_start.toString() + name.toString()
                + tag_end.toString();
        return str;
    }
}
