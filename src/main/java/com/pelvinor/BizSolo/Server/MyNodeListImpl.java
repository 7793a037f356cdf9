package com.pelvinor.BizSolo.Server;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MyNodeListImpl.java This class is a small NodeList that contains appropriate
 * utility methods.
 * 
 */

class MyNodeListImpl implements NodeList {

    /**
     * Nodes keep insertion order. Duplicates and nulls are accepted.
     */
    private final Vector vector = new Vector();

    public MyNodeListImpl() {
    }

    /**
     * Return the number of items in the list.
     */
    public int getLength() {
        return vector.size();
    }

    /**
     * Return the specified item in the list, or null if the index is out of
     * range.
     * 
     * @param index
     *            Index of the item to return.
     */
    public Node item(int index) {
        // NodeList.item must return null for an index out of range instead of throwing, hence the
        // catch.
        try {
            return (Node) vector.elementAt(index);
        }

        catch (Exception ex) {
            return null;
        }
    }

    public void addNode(Node node) {
        vector.addElement(node);
    }

    public String toString() {
        return vector.toString();
    }
}
