/*
 * Holds one markup element: a Vector of Attribute objects and two flags that the visitors use to
 * choose between ">", "/>" and an explicit closing tag. The attribute Vector stays null until it
 * is set or filled by overrideAttributes, and every reader checks for null. Name lookups are
 * case-insensitive and return the first hit. Presence checks instead use Attribute.same. A static
 * helper finds the attributes shared by several elements through SetMember.memberOf.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Vector;

/**
 * Element node.
 */
public class ElementNode extends BasicNode {
    protected Vector attributes;

    public void setAttributes(Vector attrs) {
        this.attributes = attrs;
    }

    public Vector getAttributes() {
        return attributes;
    }

    protected boolean isClosed = false;

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean isClosed() {
        return isClosed;
    }

    protected boolean selfClosed = false;

    public void setSelfClosed(boolean closed) {
        this.selfClosed = closed;
    }

    public boolean isSelfClosed() {
        return selfClosed;
    }

    /**
     * Dispatch.
     */
    public void accept(Visitor vv) {
        vv.visit(this);
    }

    /**
     * Attribute presence predicate.
     */
    public boolean hasAttribute(Attribute attr) {
        if (attributes != null) {
            for (int _i = 0; _i < attributes.size(); _i++) {
                if (((Attribute) attributes.elementAt(_i)).same(attr)) {
                    return (true);
                }
            }
        }
        return (false);
    }

    /**
     * Attribute presence predicate.
     */
    public boolean hasAttributes(Vector attr) {
        // A null or empty request vector returns true, because there is nothing to miss.
        if (attr != null) {
            for (int _i = 0; _i < attr.size(); _i++) {
                if (!hasAttribute((Attribute) attr.elementAt(_i))) {
                    return (false);
                }
            }
        }
        return (true);
    }

    /**
     * Get the named attribute.
     */
    public Attribute getAttribute(String name) {
        if (attributes != null) {
            for (int _i = 0; _i < attributes.size(); _i++) {
                Attribute attr = (Attribute) attributes.elementAt(_i);
                // Attributes with a null name are skipped, and when names repeat, only the first
                // case-insensitive match is returned.
                if (attr.getName() != null && attr.getName().equalsIgnoreCase(name)) {
                    return attr;
                }
            }
        }

        return null;
    }

    /**
     * Get the named attribute's value.
     */
    public String getAttributeValue(String name) {
        if (attributes != null) {
            for (int _i = 0; _i < attributes.size(); _i++) {
                Attribute attr = (Attribute) attributes.elementAt(_i);
                if (attr.getName() != null && attr.getName().equalsIgnoreCase(name)) {
                    return attr.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Remove attribute.
     */
    public void removeAttribute(String name) {
        // Only the first attribute with that name is removed, and nothing happens when none
        // exists.
        Attribute attr = getAttribute(name);
        if (attr != null) {
            attributes.removeElement(attr);
        }
    }

    /**
     * Override attributes.
     */
    public void overrideAttributes(Vector ovr) {
        // ovr must be non-null; the list is created only when there is something to add.
        if (ovr.size() > 0 && attributes == null) {
            attributes = new Vector();
        }
        for (int _i = 0; _i < ovr.size(); _i++) {
            Attribute attr = (Attribute) ovr.get(_i);
            // An attribute that already exists by same() is skipped, one with the same name has
            // its value overwritten in place, and anything else has the override object itself
            // appended.
            if (hasAttribute(attr)) {
                continue;
            }
            Attribute old = getAttribute(attr.getName());
            if (old != null) {
                old.setValue(attr.getValue());
            } else {
                attributes.add(attr);
            }
        }
    }

    /**
     * Find common attributes.
     * @param nodes Vector of ElementNodes
     * @return common attributes
     */
    public static Vector intersectAttributes(Vector nodes) {
        Vector v = new Vector();
        for (int _i = 0; _i < nodes.size(); _i++) {
            // Null entries and elements without attributes are skipped rather than emptying the
            // result; any non-null entry must be an ElementNode.
            if (nodes.get(_i) != null) {
                Vector vv = ((ElementNode) nodes.get(_i)).getAttributes();
                if (vv != null) {
                    v.add(vv);
                }
            }
        }
        Vector[] vv = new Vector[v.size()];
        for (int _i = 0; _i < v.size(); _i++) {
            vv[_i] = (Vector) v.get(_i);
        }
        return intersect(vv);
    }

    // Intersect the vectors of SetMember objects.
    private static Vector intersect(Vector[] v) {
        Vector rez = new Vector();
        if (v.length == 0) {
            return rez;
        }
        // The largest vector becomes the candidate set (the first one on ties), so the result
        // holds objects from it; for example, with sizes 2 and 3, each of the 3 is checked against
        // the 2.
        Vector contr = v[0];
        int m = contr.size();
        for (int _i = 0; _i < v.length; _i++) {
            if (m < v[_i].size()) {
                contr = v[_i];
                m = contr.size();
            }
        }
        for (int i = 0; i < contr.size(); i++) {
            boolean common = true;
            for (int j = 0; j < v.length; j++) {
                // The candidate vector is skipped by reference, and every element must be a
                // SetMember.
                if (v[j] != contr && !((SetMember) contr.get(i)).memberOf(v[j].iterator())) {
                    common = false;
                    break;
                }
            }
            if (common) {
                rez.add(contr.get(i));
            }
        }
        return rez;
    }
}
