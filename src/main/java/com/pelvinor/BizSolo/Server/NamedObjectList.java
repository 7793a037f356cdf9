package com.pelvinor.BizSolo.Server;

import java.util.Vector;

/**
 * NamedObjectList.java This class represents a collection of NamedObjects,
 * encapsulating the underlying vector.
 * 
 */
public class NamedObjectList {

    private final Vector vector = new Vector();

    public NamedObjectList() {
    }

    public NamedObject getItem(int pos) {
        NamedObject obj = null;

        // A position out of range leaves obj null. Both that case and a stored null are logged
        // with the position and return null.
        try {
            obj = (NamedObject) vector.elementAt(pos);
        } catch (Exception ex) {
            // out of range: obj stays null and is logged below
        }

        if (obj == null) {
            BizSoloLog.log("BizSolo_ERR_047", String.valueOf(pos));
        }

        return obj;
    }

    /**
     * Find an item by name with a linear search.
     */
    public NamedObject getItemByName(String name) {

        // With duplicate names, the first match in insertion order is returned.
        if (name == null) {
            return null;
        }

        int i;
        for (i = 0; i < vector.size(); i++) {
            if (name.equals(((NamedObject) vector.elementAt(i)).getName())) {
                return ((NamedObject) vector.elementAt(i));
            }
        }
        return null;
    }

    public void addItem(NamedObject tag) {
        vector.addElement(tag);
    }

    /**
     * Unlike getItem, these throw ArrayIndexOutOfBoundsException for a position out of range.
     */
    public NamedObject removeItem(int n) {
        return (NamedObject) vector.remove(n);
    }

    public NamedObject setItem(int n, NamedObject tag) {
        return (NamedObject) vector.set(n, tag);
    }

    public int size() {
        return vector.size();
    }

    public boolean isEmpty() {
        return (size() == 0);
    }
}
