package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * An opening tag carrying its name, attributes and whether it was written self-closed.
 */
public interface ElementStart {
    /**
     * retrieves the name of the element, like "td", "div" .. etc
     * @return the element name
     */
    public String getName();

    /**
     * retrieves the attributes of the element
     * @return the attributes vector
     */
    public Vector getAttributes();

    /**
     * returns whether this element tag was self closed in the markup
     * @return true if the tag was self closed
     */
    public boolean isSelfClosed();
}
