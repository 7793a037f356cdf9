package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * Representation of an html tag with its attributes. It also records whether
 * the element is self closed, ie &lt;elementtag/&gt;, or closed by &lt;/elementtag&gt;.
 * Both flags default to false.
 *
 */

public class ElementNode extends BasicNode {
    /**
     * Stays null until set or until overrideAttributes needs it; every reader checks for null.
     */
    protected Vector attributes;
    protected boolean isClosed;
    protected boolean selfClosed;
    
    public ElementNode() {
        super();
        isClosed = false;
        selfClosed = false;
    }
    
/**	sets the list of attributes.
*/
    
    public void setAttributes(Vector attributes) {
        this.attributes = attributes;
    }
    
/**
 * returns the list of attributes as a vector.
 */
    public Vector getAttributes() {
        return attributes;
    }
/**
 * sets if this node is closed or not.
 */    
    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }
/**
 * returns if the tag is closed &lt;/elementtag&gt;
 */
    public boolean isClosed() {
        return isClosed;
    }
/**
 * sets if the tag is self closed &lt;elementtag/&gt;
 */
    public void setSelfClosed(boolean selfClosed) {
        this.selfClosed = selfClosed;
    }
    /**
     * returns if the tag is self closed &lt;elementtag/&gt;
     */
    public boolean isSelfClosed() {
        return this.selfClosed;
    }
    
/**
 * Lets the visitor handle this element.
 */
    public void accept(Visitor v) {
        v.visit(this);
    }
/**
 * checks if the list of attributes contains an attribute that is the same as the given one.
 */    
    public boolean hasAttribute(Attribute attr) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                // Uses Attribute.same, not equals, to compare.
                if (((Attribute)attributes.elementAt(i)).same(attr))
                    return true;
            }
        }
        return false;
    }
/**	
 * checks if all of the given attributes are contained in the list of attributes.
 */
    public boolean hasAttributes(Vector attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.size(); i++)
                if (!hasAttribute((Attribute)attrs.elementAt(i)))
                    return false;
        }
        return true;
    }
/**	given an attribute name, returns an attribute, case insensitive
 */
    public Attribute getAttribute(String attrName) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attr = (Attribute)attributes.elementAt(i);
                // First case-insensitive name match wins; attributes with a null name are skipped.
                if (attr.getName() != null && attr.getName().equalsIgnoreCase(attrName))
                    return attr;
            }
        }
        return null;
    }
/**
 * As above returns the attribute Value.
 */
    public String getAttributeValue(String attrName) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attr = (Attribute)attributes.elementAt(i);
                if (attr.getName() != null && attr.getName().equalsIgnoreCase(attrName))
                    return attr.getValue();
            }
        }
        return null;
    }
    
/**
 * removes the attribute with the given name, if present.
 */
    public void removeAttribute(String attrName) {
        Attribute attr = getAttribute(attrName);
        // Only the first attribute with that name is removed.
        if (attr != null)
            attributes.removeElement(attr);
    }
    
/**
 * Takes over the given attributes: values of attributes with the same name are replaced,
 * attributes not yet present are added.
 */
    public void overrideAttributes(Vector newAttrs) {
        
        // The list is created only when there is something to add. An empty newAttrs leaves a null
        // list null, and a null newAttrs throws.
        if (!newAttrs.isEmpty() && attributes == null)
            attributes = new Vector();
        
        for (int i = 0; i < newAttrs.size(); i++) {
            Attribute current = (Attribute)newAttrs.get(i);
            // Attributes already present as the same attribute are left untouched.
            if (!hasAttribute(current)) {
                /*if current exists in attributes, then replace it else add it*/
                Attribute oldAttribute = getAttribute(current.getName());
                if (oldAttribute != null)
                    oldAttribute.setValue(current.getValue());
                else
                    attributes.add(current);
            }
        }
    }
	
    /**
     * Collects the attribute lists of the given elements and returns
     * the attributes they have in common.
     */
    public static Vector intersectAttributes(Vector neighbourElems) {
        Vector vProps = new Vector();
        for (int i = 0; i < neighbourElems.size(); i++) {
            // Null elements and elements without attributes are skipped, so they do not narrow the
            // result.
            if (neighbourElems.get(i) != null) {
                Vector v = ((ElementNode)neighbourElems.get(i)).getAttributes();
                if(v != null)
					vProps.add(v);
            }
        }
        
        Vector[] arrProps = new Vector[vProps.size()];
        for (int i = 0; i < vProps.size(); i++)
            arrProps[i] = (Vector)vProps.get(i);
        
        return intersect(arrProps);
    }
    
    /**
     * returns a vector of attributes that are in common among the given attribute sets.
     */
    private  static Vector intersect(Vector[] arrProps) {
        Vector result = new Vector();
        
        if (arrProps.length == 0)
            return result;
        
        int i = 0;
        // The pivot is the largest set; on a tie the earliest one is kept.
        Vector pivot = arrProps[i];
        int size = pivot.size();
        
        /** search for the largest set .*/
        for (; i < arrProps.length; i++) {
            if (size < arrProps[i].size()) {
                pivot = arrProps[i];
                size = pivot.size();
            }
        }
        
        /** for all the properties in this pivot set */
        for (i = 0; i < pivot.size(); i++) {
            boolean common = true;
            // for all the other property sets
            for (int j = 0; j < arrProps.length; j++) {
                // Compared by identity, so the same Vector listed twice is skipped both times.
                if (arrProps[j] == pivot)
                    continue;
                
                // if the pivot property is missing from
                // the other set, it is not common
                if (!((SetMember)pivot.get(i)).memberOf(arrProps[j].iterator()))
                    common = false;
            }
            if (common)
                result.add(pivot.get(i));
        }
        return result;
    }
}
