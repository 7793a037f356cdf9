package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * A closing tag, identified only by its element name.
 */
public interface ElementEnd {
    /**
     * retrieves the name of the element, like "td", "div" .. etc
     * @return the element name
     */
    public String getName();
}
