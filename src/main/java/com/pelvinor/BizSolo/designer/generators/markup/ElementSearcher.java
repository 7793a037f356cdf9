package com.pelvinor.BizSolo.designer.generators.markup;

/**
 * This is used to search html elements for a given element tag name and its attribute name, their values. 
 *
 */

public class ElementSearcher implements Searcher {
    protected String elemName;
    protected String attrName;
    protected String attrValue;
    protected boolean isAccumulating;
    protected AttrComparator attrComparator;
    
    public ElementSearcher(String elemName) {
        this.elemName = elemName;
        this.isAccumulating = true;
    }
    
    /**
     * With attribute criteria the searcher stops accumulating: accumulate() returns true only for
     * the name-only constructor.
     */
    public ElementSearcher(String elemName, String attrName, String attrValue) {
        this(elemName);
        this.attrName = attrName;
        this.attrValue = attrValue;
        this.isAccumulating = false;
    }
    
    public ElementSearcher(String elemName, String attrName, String attrValue, AttrComparator attrComparator) {
        this(elemName);
        this.attrName = attrName;
        this.attrValue = attrValue;
        this.isAccumulating = false;
        this.attrComparator = attrComparator;
    }
    
    
    /**
     * Receives the expected value first and the actual attribute value second.
     */
    public interface AttrComparator {
        boolean compare(String expected, String actual);
    }
    
    protected boolean testElement(ElementNode elem) {
        if (elem.isNamed(elemName)) {
            // With no attribute name, the element name alone decides the match.
            if (attrName == null)
                return true;
            else
                return testAttribute(elem);
        } else
            return false;
    }
    /**
     * checks for the given attribute which is passed to the constructor to match in list of attribute for a given html element
     */
    protected boolean testAttribute(ElementNode elem) {
        Attribute attr = elem.getAttribute(attrName);
        // A null expected value means the attribute only has to be present. A comparator, when
        // given, replaces the default case-insensitive equality.
        if (attr != null)
            if (attrValue == null)
                return true;
            else if (attrComparator != null)
                return attrComparator.compare(attrValue, attr.getValue());
            else
                return attrValue.equalsIgnoreCase(attr.getValue());
        else
            return false;
        
    }
    
    
    /**
     * checks whether the given node is an element matching this searcher.
     */
    public boolean predicate(Node node) {
        if (node instanceof ElementNode)
            return testElement((ElementNode)node);
        else
            return false;
    }
    
    public boolean accumulate() {
        return isAccumulating;
    }
    
}
