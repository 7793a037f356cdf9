/*
 * Declares how parsed tokens become markup objects: attributes, element start and end tags, and
 * JSP code.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

public interface ParseFactories {
    
    public Attribute createAttribute(
            Token name,
            Token equals,
            Token value);
    
    /**
     * Single-token form for an attribute given only by its name, with no equals or value token.
     */
    public Attribute createAttribute(
            Token name);
    
    public ElementStart createElementStart(
            Token open,
            Token name,
            Token close,
            Vector attributes);
    
    /**
     * Same as the form above but without the attributes Vector.
     */
    public ElementStart createElementStart(
            Token open,
            Token name,
            Token close);
    
    public ElementEnd createElementEnd(
            Token open,
            Token name,
            Token close);

    public JspCode createJspCode(
            Token code);

}
