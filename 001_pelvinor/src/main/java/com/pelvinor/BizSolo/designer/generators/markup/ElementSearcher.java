/*
 * A Searcher predicate that matches ElementNodes by name and optionally by an attribute. With an
 * attribute it can match presence only, a case-insensitive value, or a supplied comparator. The
 * name-only constructor keeps accumulating every match, while both attribute constructors turn
 * accumulation off, so searches with them stop at the first hit.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * Simple element searcher.
 */
public class ElementSearcher implements Searcher {
    /**
     * Create single element searcher.
     */
    public ElementSearcher(String elementName) {
        this.elemName = elementName;
    }

    /**
     * Create attribute searcher.
     */
    public ElementSearcher(String elementName, String attributeName, String value) {
        this(elementName);
        this.attrName = attributeName;
        this.attrValue = value;
        this.isAccumulating = false;
    }

    /**
     * Create attribute searcher with comparator.
     */
    public ElementSearcher(String elementName, String attributeName, String value, AttrComparator comparator) {
        this(elementName);
        this.attrName = attributeName;
        this.attrValue = value;
        this.isAccumulating = false;
        this.attrComparator = comparator;
    }

    protected boolean isAccumulating = true;
    protected String elemName;
    protected String attrName;
    protected String attrValue;
    protected AttrComparator attrComparator;

    /**
     * Test for similar element.
     */
    protected boolean testElement(ElementNode node) {
        if (node.isNamed(elemName)) {
            // With no attribute name, the element name alone decides the match.
            if (attrName == null) {
                return true;
            } else {
                return testAttribute(node);
            }
        }
        return false;
    }

    /**
     * Test for similar attribute.
     */
    protected boolean testAttribute(ElementNode node) {
        Attribute a = node.getAttribute(attrName);
        if (a != null) {
            // A null requested value makes this a pure presence test.
            if (attrValue == null) {
                return true;
            }
            if (attrComparator != null) {
                // The comparator receives the requested value first and the node's value second.
                return attrComparator.compare(attrValue, a.getValue());
            }
            // A null value on the node compares as unequal, because equalsIgnoreCase returns false
            // for null.
            return attrValue.equalsIgnoreCase(a.getValue());
        }
        return false;
    }

    /**
     * Main predicate.
     */
    public boolean predicate(Node node) {
        // Nodes that are not ElementNodes never match.
        if (node instanceof ElementNode) {
            return (testElement(((ElementNode) node)));
        }
        return false;
    }

    /**
     * Accumulate all or drop out after a first matching.
     */
    public boolean accumulate() {
        return isAccumulating;
    }

    public interface AttrComparator {
        public boolean compare(String requestedAttrValue, String targetAttrValue);
    }
}
