package com.pelvinor.BizSolo.Server;

/**
 * NamedObject.java An object of the generator model (application, page,
 * dataslot, link, action, resource...) that is found by its name in a
 * {@link NamedObjectList}.
 */
public interface NamedObject {

    /**
     * The value a NamedObjectList compares against when an item is looked up by name.
     */
    public String getName();

    public void setName(String name);
}
