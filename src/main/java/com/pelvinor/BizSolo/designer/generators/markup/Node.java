/*
 * Defines a tree node with an id, a name, a parent and ordered children, along with operations to
 * insert, remove, reorder and move children to another node. It also provides lookups by name, by
 * attribute and by Searcher predicate, plus Visitor traversal. Two int constants distinguish tag
 * nodes from character data.
 */
package com.pelvinor.BizSolo.designer.generators.markup;

import java.util.Iterator;
import java.util.Vector;

public interface Node
{
	public final static int TAG      = 1;
	public final static int CHARDATA = 2;


    public int getId();

    public void setId(int id);


    public String getName();

    public void setName(String newName);


    public Node getParent();

    public void setParent(Node parent);


    public void addChild(Node child);

    public void addChildren(Iterator newChildren);

    public Node getChildAt(int index);

    public int getChildrenCount();
    
    public Node[] getChildren();
    
    public void setChildren(Node[] nodes);

    public Node[] getSiblings();


    public void removeFromParent();

    public void removeChild(Node child);

    public void removeChildren();

    public void reorderChildren(Object[] map, NodeUtil.Comparator comp);


    /**
     * Matcher.findFocus runs a SearchVisitor over the pattern tree through this method.
     */
    public void accept(Visitor v); 
    
    /**
     * Matcher.matchNode calls this on the pattern node with the target node's name.
     */
    public boolean isNamed(String name);
    
    public void transferChildren(Node dst);
    
    public void transferChildrenAfter(Node dst, int dstChildNo);
    
    public void transferChildrenAt(Node dst, int dstIdx);
    
    public ElementNode transferElement(Node dst); 

    public void insertChildAt(Node child, int index);
    
    public Node getChildElementAt(int index);
    
    public int getChildIndex(Node child);
    
    public boolean replaceChild(Node oldChild, Node newChild);

    public int findChildNamedIndex(String name,int index);
    
    public int findChildNamedIndex(String name);
    
    public Node findChildNamed(String name, int childNo);
    
    public Node findChildNamed(String name);
    
    public Node findFirstChildNamed(String name);
    
    public Node findSecondChildNamed(String name);
    
    public Node findLastChildNamed(String name);
    
    public ElementNode findElementByAttr(String name, String attrName, String attrVal);
    
    /**
     * The Searcher's predicate decides which descendants are collected, as the anonymous Searcher
     * in Matcher.findFocus does.
     */
    public Vector findDescendants(Searcher sh);
    
    public Node findDescendant(Searcher sh);
    
    public Vector findElements(String name);

    public ElementNode findElement(String name);

    public int getHeight();

    public void dump();
}
